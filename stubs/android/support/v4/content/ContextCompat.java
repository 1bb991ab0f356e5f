// Stand-in for the old support library's android.support.v4.content.ContextCompat (com.android.support:support-v4,
// not in this build): SmartRefreshLayout's refresh-header-material 2.1.0 (the only build served) is not jetified
// and reads its colours through this static, which AndroidX's ContextCompat serves.
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
    protected ContextCompat() {
    }
}
