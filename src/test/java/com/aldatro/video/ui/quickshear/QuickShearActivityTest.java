package com.aldatro.video.ui.quickshear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.base.basemodule.cache.DataCache;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/**
 * The text-based quick cut from the home tool: the picked video is previewed and its sound, compiled by the engine,
 * is uploaded to the server (stand-in) for the transcript. The transcript request is a POST, which stops at the key
 * the code hides: no transcript comes back, so the list stays empty (the rest of the job: TranscriptCutRulesTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a video file must not decode as a picture
public class QuickShearActivityTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** A video file of the given length (ms) as the media store reports it. */
    static File video(Application app, String name, long ms) throws Exception {
        File video = new File(app.getFilesDir(), name);
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        return video;
    }

    /**
     * Opens the screen; the draft it makes takes a copy of the video, which the engine reads (the stand-in retriever
     * knows files by path, so the copy is given the video's length before the preview is laid out).
     */
    static QuickShearActivity open(Intent intent, File video, long ms) throws Exception {
        ActivityController<QuickShearActivity> screen = Robolectric.buildActivity(QuickShearActivity.class, intent).create().start().resume();
        File drafts = new File(video.getParentFile(), "drafts");
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            File[] made = drafts.listFiles();
            File copy = made == null || made.length == 0 ? null : new File(made[0], "assets/" + video.getName());
            if (copy != null && copy.isFile()) {
                ShadowMediaMetadataRetriever.addMetadata(copy.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                ShadowMediaMetadataRetriever.addMetadata(copy.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                break;
            }
            Thread.sleep(10);
        }
        return screen.visible().get();
    }

    static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(10); // lets the upload thread post its answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the screen as run does until done holds, for at most 20 s. */
    static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            run(100);
        }
        assertTrue(done.call());
    }

    @Test
    public void thePickedVideoIsPreviewedAndItsSoundUploadedForTheTranscript() throws Exception {
        File video = video(app, "talk.mp4", 6000);
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.tap(main, 38);
        LocalMedia picked = new LocalMedia();
        picked.setRealPath(video.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));
        // one of the three free uses is taken
        assertEquals(1, new DataCache().getInt("quick_shear_times_key"));
        Intent intent = null;
        for (int i = 0; i < 500 && (intent == null || !intent.getComponent().getClassName().equals(QuickShearActivity.class.getName())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        QuickShearActivity shear = open(intent, video, 6000);
        // the preview is built, then its sound compiled and uploaded
        File audioDir = new File(app.getCacheDir(), "appserver/oss/audioDir");
        runUntil(() -> audioDir.list() != null && audioDir.list().length > 0);

        // the preview holds the video, 6 s long
        assertEquals("0:06", ((TextView) shear.findViewById(R.id.tv_total_time)).getText().toString());
        // its sound went to the server's storage as an m4a
        File[] uploaded = new File(app.getCacheDir(), "appserver/oss/audioDir").listFiles();
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0].getName().endsWith(".m4a"));
        // the transcript request stops at the hidden key: nothing is listed, recognition keeps waiting
        assertEquals(0, ((RecyclerView) shear.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shear.findViewById(R.id.btn_output).isEnabled());
    }
}
