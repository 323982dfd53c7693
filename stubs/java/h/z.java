/* Stand-in: OkHttp 3's Request under the obfuscated name the app calls (h.z); hands on to okhttp3. See h.w. */
package h;

import java.io.IOException;
import java.net.URL;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class z {

    private final String url;
    private final q body;

    z(String url, q body) {
        this.url = url;
        this.body = body;
    }

    Request toRequest() throws IOException {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // A null or unparseable address fails only at execute, with an IOException, where OkHttp's
        // Request.Builder throws an IllegalArgumentException or IllegalStateException while the
        // request is built.
        if (httpUrl == null) {
            throw new IOException("the request has no valid address: " + url);
        }
        Request.Builder builder = new Request.Builder().url(httpUrl);
        if (body != null) {
            builder.post(body.toFormBody());
        }
        return builder.build();
    }

    /** Request.Builder */
    public static class a_2 {
        private String url;
        private q body;

        /** url(String) */
        public a_2 g(String url) {
            this.url = url;
            return this;
        }

        /** url(URL) */
        public a_2 h(URL url) {
            this.url = url == null ? null : url.toString();
            return this;
        }

        /** post(body) */
        public a_2 e(q body) {
            this.body = body;
            return this;
        }

        /** build() */
        public z a() {
            return new z(url, body);
        }
    }
}
