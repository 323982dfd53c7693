/* Stand-in: ToastCompat under the obfuscated name the app calls; hands on to me.drakeet.support.toast 1.1.0. */
package g.a.a.a;

import android.content.Context;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;

public final class c_2 {

    private c_2() {
    }

    /** makeText(context, text, duration) */
    public static Toast a(Context context, CharSequence text, int duration) {
        return ToastCompat.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return ToastCompat.makeText(context, resId, duration);
    }
}
