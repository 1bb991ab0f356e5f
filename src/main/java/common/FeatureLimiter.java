package common;

import com.base.basemodule.cache.DataCache;

/**
 * Counts the free uses of a paid feature, per key, in the app's cache.
 */
public class FeatureLimiter {
    private static final String PREFIX = "feature_uses_";

    /**
     * True when the free uses of key are used up (max or more counted); otherwise this use is
     * counted and false is returned.
     */
    public static boolean canUse(String key, long max) {
        DataCache cache = DataCache.getInstance();
        long used = cache.getLong(PREFIX + key);
        if (used >= max) {
            return true;
        }
        cache.putLong(PREFIX + key, used + 1);
        return false;
    }
}
