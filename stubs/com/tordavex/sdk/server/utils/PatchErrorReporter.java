// Stand-in for the hot-patch server's error reporter (the renamed Tinker server client's reporter),
// which is not part of the sources. There is no patch server here: each report is logged and
// dropped, as the real reporter does when the server can't be reached.
package com.tordavex.sdk.server.utils;

import android.util.Log;

import java.io.File;

public final class PatchErrorReporter {
    private static final String TAG = "PatchErrorReporter";

    private PatchErrorReporter() {
    }

    public static void reportLoadFailure(int code) {
        Log.w(TAG, "load failure " + code + " (no patch server)");
    }

    public static void reportPatchFailure(File patchFile, int code) {
        Log.w(TAG, "patch failure " + code + " for " + patchFile + " (no patch server)");
    }

    public static void reportVersionChanged(String version) {
        Log.i(TAG, "patch version " + version + " (no patch server)");
    }
}
