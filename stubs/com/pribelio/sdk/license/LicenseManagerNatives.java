/*
 * Stand-in for the license verifier in libffmpegdecoder.so (JNI functions of LicenseManager),
 * which can't be had here. LicenseManager keeps its logic and calls these methods where it
 * declared external functions. The verifier's key is not here, so this stand-in refuses every
 * license: no bytes give NO_LICENSE, any bytes give BAD_SIGNATURE. Nothing passes it.
 */
package com.pribelio.sdk.license;

import android.content.Context;

public final class LicenseManagerNatives {
    /** Status ordinals of LicenseManager.Status. */
    private static final int NO_LICENSE = 1;
    private static final int BAD_SIGNATURE = 3;

    private static volatile int status = NO_LICENSE;

    private LicenseManagerNatives() {
    }

    /** The stand-in is plain Java: there is no library to load. */
    public static void loadLibrary(String name) {
    }

    public static int nativeInstall(byte[] licenseBytes) {
        status = licenseBytes == null || licenseBytes.length == 0 ? NO_LICENSE : BAD_SIGNATURE;
        return status;
    }

    public static int nativeInstallWithContext(Context context, byte[] licenseBytes) {
        return nativeInstall(licenseBytes);
    }

    public static int nativeStatus() {
        return status;
    }

    /** Leaves out untouched: a refused license arms no protected output. */
    public static void nativeRenderGuard(float[] out) {
    }
}
