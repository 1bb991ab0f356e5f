package com.pribelio.sdk.license

import android.content.Context
import android.util.Base64

/**
 * JNI wrapper for the native license verifier.
 *
 * When no license was installed explicitly, the first status or render-guard query
 * installs the license read from the `jy_license.lic` asset (or none, if absent).
 */
object LicenseManager {

    /**
     * Volatile so the unlocked read in ensureInstalled sees a flag set under the lock by another
     * thread.
     */
    @Volatile
    private var installed = false

    init {
        LicenseManagerNatives.loadLibrary("ffmpegdecoder")
    }

    enum class Status {
        OK,
        NO_LICENSE,
        MALFORMED,
        BAD_SIGNATURE,
        PACKAGE_MISMATCH,
        CERT_MISMATCH,
        NOT_YET_VALID,
        EXPIRED,
        CLOCK_ROLLBACK;

        companion object {
            /**
             * Native status codes map to entries by ordinal, so entry order must match them;
             * unknown codes become NO_LICENSE instead of throwing.
             */
            fun fromOrdinal(ordinal: Int): Status =
                values().getOrElse(ordinal) { NO_LICENSE }
        }
    }

    /** Asset read when no license bytes were installed explicitly. */
    private const val LICENSE_ASSET_NAME = "jy_license.lic"

    /** Verify and arm protected APIs with caller-supplied signed license bytes. */
    @JvmStatic
    @Synchronized
    fun init(licenseBytes: ByteArray) {
        // The native return code is ignored and installed is set whatever the verifier decided;
        // the outcome is read back through status.
        nativeInstall(licenseBytes)
        installed = true
    }

    /** Base64 convenience variant of [init]; undecodable input installs an empty license. */
    @JvmStatic
    fun init(licenseBase64: String) {
        val bytes = try {
            Base64.decode(licenseBase64, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            // Undecodable text does not throw; zero bytes go to the verifier, whose verdict is
            // read back through status.
            byteArrayOf()
        }
        init(bytes)
    }

    /**
     * Installs the license read from the `jy_license.lic` asset, passing [context]
     * to the native verifier.
     */
    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        nativeInstallWithContext(context, readLicenseFromAssets(context))
        installed = true
    }

    @JvmStatic
    @Synchronized
    fun init(context: Context, licenseBase64: String) {
        val bytes = try {
            Base64.decode(licenseBase64, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            byteArrayOf()
        }
        nativeInstallWithContext(context, bytes)
        installed = true
    }

    @JvmStatic
    val status: Status
        get() {
            ensureInstalled()
            return Status.fromOrdinal(nativeStatus())
        }

    /**
     * Installs the license lazily if needed, then lets native code fill [out].
     */
    @JvmStatic
    fun renderGuard(out: FloatArray) {
        ensureInstalled()
        nativeRenderGuard(out)
    }

    private fun ensureInstalled() {
        // Double-checked locking: the unlocked read skips the monitor once installed, and the
        // re-check stops two first callers from both installing.
        if (installed) return
        synchronized(this) {
            if (!installed) {
                // A null result (no application found or no asset) is still passed on and
                // installed is set, so the lookup is not retried.
                nativeInstall(readLicenseFromAssets())
                installed = true
            }
        }
    }

    /**
     * Best-effort asset read without an explicit [Context]. Not reliable for all
     * entry paths; callers should pass [Context] when possible.
     */
    private fun readLicenseFromAssets(): ByteArray? {
        val app = runCatching {
            // Any reflection failure or a non-Context result yields null rather than throwing.
            Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication")
                .invoke(null)
        }.getOrNull() as? Context ?: return null
        return readLicenseFromAssets(app)
    }

    private fun readLicenseFromAssets(context: Context): ByteArray? =
        runCatching {
            context.assets.open(LICENSE_ASSET_NAME).use { it.readBytes() }
        }.getOrNull()

    // ---------------------------------------------------------------- JNI ----
    private fun nativeInstall(licenseBytes: ByteArray?): Int = LicenseManagerNatives.nativeInstall(licenseBytes)
    private fun nativeInstallWithContext(context: Context, licenseBytes: ByteArray?): Int =
        LicenseManagerNatives.nativeInstallWithContext(context, licenseBytes)
    private fun nativeStatus(): Int = LicenseManagerNatives.nativeStatus()
    private fun nativeRenderGuard(out: FloatArray) = LicenseManagerNatives.nativeRenderGuard(out)
}
