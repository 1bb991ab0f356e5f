// Stand-in for Androids' ClickUtils (com.github.1993hzw:Androids, not served): a guard against repeated taps.
package cn.forward.androids.utils;

import android.os.SystemClock;

public class ClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    /** True when the previous accepted click was less than 500 ms ago; otherwise this click is accepted. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
