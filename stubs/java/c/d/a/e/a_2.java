/* Stand-in for the runtime-permission helper's result of one permission (see c.d.a.b_2). */
package c.d.a.e;

public class a_2 {

    public final String name;
    public final boolean granted;

    public a_2(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
