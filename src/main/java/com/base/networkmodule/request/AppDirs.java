package com.base.networkmodule.request;

import android.os.Environment;

public class AppDirs {
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sampleapp";
}
