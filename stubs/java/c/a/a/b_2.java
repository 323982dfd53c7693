/* Stand-in: Material Dialogs' DialogAction under the obfuscated name the app calls (see c.a.a.f_2). */
package c.a.a;

public enum b_2 {
    POSITIVE, NEUTRAL, NEGATIVE
}
