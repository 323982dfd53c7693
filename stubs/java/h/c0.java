/* Stand-in: OkHttp 3's ResponseBody under an obfuscated name (h.c0); hands on to okhttp3. See h.w. */
package h;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class c0 {

    private final ResponseBody body;

    c0(ResponseBody body) {
        this.body = body;
    }

    /** string() */
    public String u0() throws IOException {
        return body.string();
    }

    /** byteStream() */
    public InputStream e() {
        return body.byteStream();
    }

    /** contentLength() */
    public long s() {
        return body.contentLength();
    }
}
