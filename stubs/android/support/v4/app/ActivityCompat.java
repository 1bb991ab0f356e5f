// Stand-in for the old support library's android.support.v4.app.ActivityCompat (com.android.support:support-v4,
// not in this build): arouter-api 1.5.2 is not jetified and starts activities through these statics, which
// AndroidX's ActivityCompat serves.
package android.support.v4.app;

public class ActivityCompat extends androidx.core.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
