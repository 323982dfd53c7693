/*
 * Stand-in: Material Dialogs' MaterialDialog (with its Builder and SingleButtonCallback) under the
 * obfuscated names the app calls; it hands every call on to com.afollestad.materialdialogs 0.9.6.0.
 */
package c.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;

public class f_2 extends MaterialDialog {

    protected f_2(d_2 builder) {
        super(builder);
    }

    /** getCustomView() */
    public View r() {
        return getCustomView();
    }

    /** getView() */
    public View u() {
        return getView();
    }

    /** getActionButton(which) */
    public MDButton g(b_2 which) {
        return getActionButton(DialogAction.valueOf(which.name()));
    }

    /** SingleButtonCallback */
    public interface m_2 {
        void a(f_2 dialog, b_2 which);
    }

    /** MaterialDialog.Builder */
    public static class d_2 extends MaterialDialog.Builder {

        public d_2(Context context) {
            super(context);
        }

        private static SingleButtonCallback callback(final m_2 callback) {
            return new SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    callback.a((f_2) dialog, b_2.valueOf(which.name()));
                }
            };
        }

        private static GravityEnum gravity(e_2 gravity) {
            return GravityEnum.valueOf(gravity.name());
        }

        /** title(res) */
        public d_2 L(int title) {
            title(title);
            return this;
        }

        /** title(text) */
        public d_2 M(CharSequence title) {
            title(title);
            return this;
        }

        /** content(text) */
        public d_2 i(CharSequence content) {
            content(content);
            return this;
        }

        /** content(res) */
        public d_2 g(int content) {
            content(content);
            return this;
        }

        /** positiveText(res) */
        public d_2 G(int text) {
            positiveText(text);
            return this;
        }

        /** positiveText(text) */
        public d_2 H(CharSequence text) {
            positiveText(text);
            return this;
        }

        /** negativeText(res) */
        public d_2 x(int text) {
            negativeText(text);
            return this;
        }

        /** negativeText(text) */
        public d_2 y(CharSequence text) {
            negativeText(text);
            return this;
        }

        /** onPositive */
        public d_2 D(m_2 callback) {
            onPositive(callback(callback));
            return this;
        }

        /** onNegative */
        public d_2 B(m_2 callback) {
            onNegative(callback(callback));
            return this;
        }

        /** customView(layout, wrapInScrollView) */
        public d_2 k(int layout, boolean wrapInScrollView) {
            customView(layout, wrapInScrollView);
            return this;
        }

        /** cancelable */
        public d_2 e(boolean cancelable) {
            cancelable(cancelable);
            return this;
        }

        /** titleGravity */
        public d_2 N(e_2 gravity) {
            titleGravity(gravity(gravity));
            return this;
        }

        /** buttonsGravity */
        public d_2 w(e_2 gravity) {
            buttonsGravity(gravity(gravity));
            return this;
        }

        /** contentGravity */
        public d_2 j(e_2 gravity) {
            contentGravity(gravity(gravity));
            return this;
        }

        /** icon */
        public d_2 p(Drawable icon) {
            icon(icon);
            return this;
        }

        /** show() */
        public f_2 I() {
            f_2 dialog = new f_2(this);
            dialog.show();
            return dialog;
        }
    }
}
