/*
 * Holds a mutable global scale factor, defaulting to 1, and two fixed subdirectory paths under
 * AppDirs.APP_DIR.
 */
package com.aldatro.video.utils;

import com.base.networkmodule.request.AppDirs;

public class PathConfig {

    public static float scale = 1.0f;

    /**
     * 扫描文件目录
     */
    public static final String SCANNER_DIR =
            AppDirs.APP_DIR + "/scannerFile";
    /**
     * 图片目录
     */
    public static final String PIC_DIR = AppDirs.APP_DIR + "/pic";
}
