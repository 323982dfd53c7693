/*
 * Stand-in for the app's string decoder, under the name the app calls. The app's hidden strings
 * (R.string.princ1, aggr1, aggd1) are never decoded: this stand-in decodes nothing and b() answers
 * null, so every request to the app's own server ends in the app's failure path.
 */
package k.a.a;

public class b_2 {

    private b_2() {
    }

    /** Makes a decoder from a key, a salt and an initialisation vector. */
    public static b_2 c(String key, String salt, byte[] iv) {
        return new b_2();
    }

    /** Decodes nothing: answers null. */
    public String b(String text) {
        return null;
    }
}
