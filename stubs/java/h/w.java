/*
 * Stand-in: OkHttp 3's OkHttpClient under the obfuscated name the app calls (h.w).
 * It hands every call on to the served okhttp3 library. A request whose address or a form
 * value is missing (the app's hidden strings are never decoded) is still built, and fails
 * when it is executed (e.j()) with an IOException, as a request to an unreachable server does.
 */
package h;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class w {

    final OkHttpClient client;

    public w() {
        this(new OkHttpClient());
    }

    w(OkHttpClient client) {
        this.client = client;
    }

    /** newBuilder() */
    public a_2 r() {
        return new a_2(client.newBuilder());
    }

    /** newCall(request) */
    public e t(z request) {
        return new e(client, request);
    }

    /** OkHttpClient.Builder */
    public static class a_2 {
        private final OkHttpClient.Builder builder;

        a_2(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /** connectTimeout */
        public a_2 b(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a_2 c(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** build() */
        public w a() {
            return new w(builder.build());
        }
    }
}
