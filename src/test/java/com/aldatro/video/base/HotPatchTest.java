package com.aldatro.video.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The app's start sets up Tinker: a patch that fails to apply is reported through the app's patch reporter to the patch server. */
@RunWith(RobolectricTestRunner.class)
public class HotPatchTest {

    private static boolean reported(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PatchErrorReporter")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPatchThatFailsToApplyIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Tinker keeps its one instance in statics, which outlive each test's application in this JVM: clear them
        // and start the application again, as a new process starts it
        for (String name : new String[]{"sInstance", "sInstalled"}) {
            Field field = Tinker.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("sInstalled") ? (Object) false : null);
        }
        app.onCreate();

        // a file that is no signed patch of this app, as the patch server's client would hand it on
        File patch = new File(app.getFilesDir(), "patch.apk");
        Files.write(patch.toPath(), new byte[]{1, 2, 3});
        TinkerInstaller.onReceiveUpgradePatch(app, patch.getPath());
        // Tinker binds its foreground helper service first, then starts the patch service
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !service.getComponent().getClassName().equals(TinkerPatchService.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service);
        Robolectric.buildService(TinkerPatchService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 500 && !reported(patch.getPath()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowLog.getLogsForTag("PatchErrorReporter").toString(), reported("patch failure -2"));
    }
}
