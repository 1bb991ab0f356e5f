// Stand-in for the Aliyun one-click phone-number sign-in SDK (vendor AARs, on no registry). There
// is no carrier network here, so a token is never got: every request fails through the listener.
package com.nirvana.tools.core;

import android.content.Context;

public final class ComponentSdkCore {
    private static Context applicationContext;

    private ComponentSdkCore() {
    }

    /** Called by the sign-in helper when it is first asked for. */
    public static void init(Context context) {
        if (applicationContext == null && context != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
