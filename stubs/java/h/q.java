/* Stand-in: OkHttp 3's FormBody under the obfuscated name the app calls (h.q); hands on to okhttp3. See h.w. */
package h;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class q {

    private final List<String> names;
    private final List<String> values;

    q(List<String> names, List<String> values) {
        this.names = names;
        this.values = values;
    }

    FormBody toFormBody() throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < names.size(); i++) {
            // A null value fails only at execute, with an IOException, where OkHttp's
            // FormBody.Builder.add throws a NullPointerException as soon as it is given one.
            if (values.get(i) == null) {
                throw new IOException("the form value " + names.get(i) + " is missing");
            }
            builder.add(names.get(i), values.get(i));
        }
        return builder.build();
    }

    /** FormBody.Builder */
    public static class a_2 {
        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();

        /** add(name, value) */
        public a_2 a(String name, String value) {
            names.add(name);
            values.add(value);
            return this;
        }

        /** build() */
        public q b() {
            return new q(names, values);
        }
    }
}
