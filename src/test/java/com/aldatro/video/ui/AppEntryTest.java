package com.aldatro.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.MediaScanUtils;
import com.aldatro.video.widget.CardMessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The ways into the app that its manifest declares: the launcher, files opened from other apps, shared exports. */
@RunWith(RobolectricTestRunner.class)
public class AppEntryTest {

    @Test
    public void launcherOpensTheSplashAndOpenedFilesReachTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals("com.aldatro.video.ui.SplashActivity", only(app, launcher));
        // IntentImporter (run by MainV3Activity) takes audio, draft packages and fonts opened from other apps
        for (String type : new String[]{"audio/mpeg", "application/zip", "font/ttf"}) {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files/1"), type).setPackage(app.getPackageName());
            assertEquals(type, "com.aldatro.video.ui.MainV3Activity", only(app, view));
        }
    }

    @Test
    public void sharedExportsGoOutAsFileProviderUris() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an export in the app's cache (MediaSaveHelper) and a draft's file
        File export = new File(MediaFileHelper.getExportDir(app), "out.mp4");
        File draft = new File(app.getFilesDir(), "drafts/1/clip.mp4");
        for (File file : new File[]{export, draft}) {
            file.getParentFile().mkdirs();
            file.createNewFile();
            MediaScanUtils.INSTANCE.shareVideo(app, file.getPath());
            Intent chooser = shadowOf(app).getNextStartedActivity();
            Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", uri.getScheme());
            assertEquals("com.aldatro.video.fileProvider", uri.getAuthority());
        }
    }

    @Test
    public void aDraftPackageThatCannotBeReadEndsItsLoadingWithAMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServerStandIn server = AppServerStandIn.start(app);
        try {
            // a draft package opened from another app, whose file is gone when the app reads it
            Uri gone = Uri.parse("content://com.aldatro.video.fileProvider/files/shared/trip.jy.zip");
            Robolectric.buildActivity(MainV3Activity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(gone, "application/zip")).setup();
            for (long end = System.currentTimeMillis() + 20000; !ShadowToast.showedToast("导入草稿失败") && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertTrue(ShadowToast.showedToast("导入草稿失败"));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog instanceof CardMessageDialog && dialog.isShowing());
            }
        } finally {
            server.stop();
        }
    }

    private static String only(Application app, Intent intent) {
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        return found.get(0).activityInfo.name;
    }
}
