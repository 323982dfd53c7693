/* Stand-in: OkHttp 3's Call under an obfuscated name (h.e); hands on to okhttp3. See h.w. */
package h;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class e {

    private final OkHttpClient client;
    private final z request;

    e(OkHttpClient client, z request) {
        this.client = client;
        this.request = request;
    }

    /** execute(): a request with a missing address or form value fails here, with an IOException. */
    public b0 j() throws IOException {
        // Builds a fresh okhttp3 call each time, so calling j() twice never throws, where OkHttp
        // refuses a second execute on one call.
        return new b0(client.newCall(request.toRequest()).execute());
    }
}
