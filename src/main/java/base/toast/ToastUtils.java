package base.toast;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.basemodule.app.AppContextHolder;

/**
 * Short toasts from any thread, shown with the application context.
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String message) {
        if (TextUtils.isEmpty(message) || AppContextHolder.appContext == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContextHolder.appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(AppContextHolder.appContext, message, Toast.LENGTH_SHORT).show());
        }
    }
}
