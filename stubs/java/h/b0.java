/* Stand-in: OkHttp 3's Response under the obfuscated name the app calls (h.b0); hands on to okhttp3. See h.w. */
package h;

import okhttp3.Response;

public class b0 {

    private final Response response;

    b0(Response response) {
        this.response = response;
    }

    /** body() */
    public c0 e() {
        return new c0(response.body());
    }
}
