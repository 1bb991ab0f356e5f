// Stand-in for the old support library's android.support.v4.app.Fragment (not in this build): arouter-api 1.5.2
// checks a FRAGMENT route's instance against it before setting its arguments.
package android.support.v4.app;

public class Fragment extends androidx.fragment.app.Fragment {
}
