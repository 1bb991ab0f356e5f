package com.aldatro.video.ui.edit.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.aldatro.video.R;
import com.aldatro.video.TestMedia;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.picselect.MediaPickerTest;
import com.aldatro.video.base.JFTBaseApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.networkmodule.request.RequestManager;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** Tool 22: audio to text; one free use, then VIP; the picked video's sound is uploaded for the transcript. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class AudioTextActivityTest {

    @Before
    public void setUp() throws Exception {
        RoutesInBuild.register();
        for (String key : new String[]{"has_use_audio_text", "has_login_to_new_page3"}) {
            JFTBaseApplication.instance.getSettings().remove(key);
        }
        // ButterKnife's click debounce is a static flag that an earlier test's looper may have left off
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @Test
    public void theFirstPickIsFreeAndTheNextAsksAGuestToSignIn() throws Exception {
        ARouter.getInstance().build("/ui/same/AudioTextActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        AudioTextActivity screen = Robolectric.buildActivity(AudioTextActivity.class, intent).setup().get();

        HomeCells.touch(screen.findViewById(R.id.btn_link));
        assertEquals("没有复制内容", ShadowToast.getTextOfLatestToast());

        View submit = screen.findViewById(R.id.btn_submit);
        HomeCells.touch(submit);
        assertTrue(screen.getSharedConfig().getBoolean("has_use_audio_text"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the import choices close on 取消; the button takes a tap again a second after its last
        HomeCells.touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCancel));
        MediaPickerTest.waitFor(submit::isClickable);
        HomeCells.touch(submit);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("UserAgreementActivity"));
    }

    /** The app logged that RequestManager.post failed: the RSA key it encrypts with is hidden. */
    static boolean stoppedAtPost() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (StackTraceElement at : item.throwable != null ? item.throwable.getStackTrace() : new StackTraceElement[0]) {
                if (at.getClassName().equals(RequestManager.class.getName()) && at.getMethodName().equals("post")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theSoundOfAVideoPickedFromTheHomeToolIsUploadedForItsTranscript() throws Exception {
        AppServerStandIn server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        try {
            File video = TestMedia.video(new File(RuntimeEnvironment.getApplication().getFilesDir(), "talk.mp4"), 160, 90, 2);
            MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
            // the grid and the picker each drop a second tap for a while (static; the clocks start alike in each test)
            for (java.lang.reflect.Field last : new java.lang.reflect.Field[]{com.aldatro.video.utils.ClickGuard.class.getDeclaredField("lastClickTime"),
                    com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime")}) {
                last.setAccessible(true);
                last.setLong(null, 0L);
            }
            HomeCells.tap(main, 22);
            Intent intent = null;
            for (int i = 0; i < 500 && (intent == null || intent.getComponent() == null
                    || !intent.getComponent().getClassName().equals(AudioTextActivity.class.getName())); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals(AudioTextActivity.class.getName(), intent.getComponent().getClassName());
            AudioTextActivity screen = Robolectric.buildActivity(AudioTextActivity.class, intent).setup().get();
            HomeCells.touch(screen.findViewById(R.id.btn_submit));
            HomeCells.touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnLocal));
            LocalMedia picked = new LocalMedia();
            picked.setRealPath(video.getPath());
            ShadowLog.clear();
            PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));

            // its sound, extracted to M4A, reaches the upload; the transcript's POST then stops at the hidden key
            for (long end = System.currentTimeMillis() + 60000; !stoppedAtPost() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertTrue(stoppedAtPost());
            File[] uploaded = new File(RuntimeEnvironment.getApplication().getCacheDir(), "appserver/oss/audioDir").listFiles();
            assertEquals(1, uploaded.length);
            Map<String, String> audio = TestMedia.probe(uploaded[0]);
            assertEquals("aac", audio.get("codecs"));
            assertEquals(2.0, Double.parseDouble(audio.get("duration")), 0.1);
        } finally {
            PictureSelectionConfig.destroy();
            server.stop();
        }
    }
}
