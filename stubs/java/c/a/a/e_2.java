/* Stand-in: Material Dialogs' GravityEnum under the obfuscated name the app calls (see c.a.a.f_2). */
package c.a.a;

public enum e_2 {
    START, CENTER, END
}
