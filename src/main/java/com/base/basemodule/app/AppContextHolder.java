package com.base.basemodule.app;

import android.content.Context;

/**
 * The application context for the company modules; the application sets both fields (the same
 * context) when it starts.
 */
public class AppContextHolder {

    public static Context appContext;

    public static Context context;

}
