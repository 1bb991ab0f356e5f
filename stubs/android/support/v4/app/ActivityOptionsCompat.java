// Stand-in for the old support library's android.support.v4.app.ActivityOptionsCompat (not in this build):
// arouter-api 1.5.2 takes it in Postcard.withOptionsCompat and reads toBundle(), served by AndroidX's class.
package android.support.v4.app;

public class ActivityOptionsCompat extends androidx.core.app.ActivityOptionsCompat {
    protected ActivityOptionsCompat() {
    }
}
