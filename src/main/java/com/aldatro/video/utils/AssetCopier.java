package com.aldatro.video.utils;

import android.content.Context;

import com.base.basetoolutilsmodule.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies bundled files out of the app's assets. */
public class AssetCopier {
    private static final String TAG = "AssetCopier";

    /** Copies each file of the assets folder into destDir (files already there are kept). */
    public static void copyAssets(Context context, String assetDir, String destDir) {
        try {
            String[] names = context.getAssets().list(assetDir);
            if (names == null) {
                return;
            }
            new File(destDir).mkdirs();
            for (String name : names) {
                File target = new File(destDir, name);
                if (target.exists()) {
                    continue;
                }
                try (InputStream in = context.getAssets().open(assetDir + "/" + name);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }
}
