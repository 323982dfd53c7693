/* Stand-in: commons-io's FileUtils under the obfuscated name the app calls; hands on to org.apache.commons.io. */
package j.a.a.a;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public final class a_2 {

    private a_2() {
    }

    /** contentEquals */
    public static boolean b(File file1, File file2) throws IOException {
        return FileUtils.contentEquals(file1, file2);
    }

    /** copyFile */
    public static void c(File source, File destination) throws IOException {
        FileUtils.copyFile(source, destination);
    }
}
