/* Stand-in for the runtime-permission helper's callback (see c.d.a.b_2). */
package c.d.a;

import java.util.List;

public final class d_2 {

    private d_2() {
    }

    /** Answers whether every permission was granted, and one result per permission. */
    public interface a_2 {
        void a(boolean allGranted, List<c.d.a.e.a_2> permissions);
    }
}
