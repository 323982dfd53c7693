/* Stand-in: commons-io's FilenameUtils under the obfuscated name the app calls; hands on to org.apache.commons.io. */
package j.a.a.a;

import org.apache.commons.io.FilenameUtils;

public final class b_2 {

    private b_2() {
    }

    /** getExtension */
    public static String b(String fileName) {
        return FilenameUtils.getExtension(fileName);
    }

    /** getName */
    public static String c(String fileName) {
        return FilenameUtils.getName(fileName);
    }
}
