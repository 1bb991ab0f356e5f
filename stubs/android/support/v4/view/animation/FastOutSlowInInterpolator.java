// Stand-in for the old support library's android.support.v4.view.animation.FastOutSlowInInterpolator (not in this
// build): refresh-header-material 2.1.0 is not jetified and animates its spinner with it; AndroidX's does the work.
package android.support.v4.view.animation;

public class FastOutSlowInInterpolator extends androidx.interpolator.view.animation.FastOutSlowInInterpolator {
}
