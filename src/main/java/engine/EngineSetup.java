package engine;

import com.aldatro.video.base.JFTBaseApplication;
import com.pribelio.sdk.license.LicenseManager;

/**
 * One-time setup of the in-repo SDK before an editor on it opens: installs the SDK's license from
 * the app's assets (the SDK's verifier decides what it allows).
 */
public class EngineSetup {
    private static boolean prepared;

    public static synchronized void prepare() {
        if (prepared || JFTBaseApplication.instance == null) return;
        LicenseManager.init(JFTBaseApplication.instance);
        prepared = true;
    }
}
