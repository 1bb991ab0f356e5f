// Stand-in for the obfuscated toast helper b.p.d_2 (not served; by its calls and its neighbour b.k.a = XXPermissions,
// most likely com.hjq:toast's ToastUtils): shows one toast at a time on the main thread, and cancels it.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    private ToastUtils() {
    }

    /** Replaces the toast on screen, if any, with this text. */
    public static void show(CharSequence text) {
        MAIN.post(() -> {
            Application app = application();
            if (app == null) return;
            if (current != null) current.cancel();
            current = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            current.show();
        });
    }

    /** Takes the toast on screen away. */
    public static void cancel() {
        MAIN.post(() -> {
            if (current != null) {
                current.cancel();
                current = null;
            }
        });
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
