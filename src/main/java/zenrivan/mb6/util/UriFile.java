/*
 * Pairs a content Uri with the context whose ContentResolver opens it. from rejects a null Uri up
 * front, and openStream turns a null stream from the resolver into a FileNotFoundException. Each
 * call opens a new stream, which the caller must close.
 */
package zenrivan.mb6.util;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** A file behind a content Uri (the FileProvider's copy of a downloaded watch face). */
public class UriFile {

    private final Uri uri;
    private final Context context;

    private UriFile(Uri uri, Context context) {
        this.uri = uri;
        this.context = context;
    }

    public static UriFile from(Uri uri, Context context) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("no file to read");
        }
        return new UriFile(uri, context);
    }

    public InputStream openStream() throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }
}
