package com.aldatro.video.ui.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.fragments.home.HomeFragment;
import com.aldatro.video.model.ToolCell;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;

/**
 * D3 (tool 7): the picked video goes to the GIF screen through preset 0; the screen shows the video, and the
 * conversion hands it to ffmpeg (whose stand-in fails, so the screen reports it and takes the button back).
 */
@RunWith(RobolectricTestRunner.class)
public class GifCustomActivityTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        // the picker opens once per 800 ms of the clock, which starts again with each test
        Field lastClick = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        server = AppServerStandIn.start(app);
        Method register = Class.forName("com.aldatro.video.ui.RoutesInBuild").getDeclaredMethod("register");
        register.setAccessible(true);
        register.invoke(null);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        // the picker lets go of its launch's listeners when it closes; here it never opened
        PictureSelectionConfig.destroy();
        server.stop();
    }

    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void toolSevenPresetZeroOpensTheCustomGifScreenOnThePickedVideo() throws Exception {
        File video = new File(app.getCacheDir(), "walk.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");

        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        settle(500);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.ll_frame_layout);
        ((HomeFragment) home).onToolClick(new View(main), new ToolCell(0, "GIF", 7, false));
        LocalMedia picked = new LocalMedia();
        picked.setRealPath(video.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));
        PopupWindow presets = shadowOf(app).getLatestPopupWindow();
        assertTrue(presets.isShowing());
        presets.getContentView().findViewById(R.id.btnLevel0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GifCustomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getPath(), intent.getStringExtra("videoUrl"));

        GifCustomActivity gif = Robolectric.buildActivity(GifCustomActivity.class, intent).setup().visible().get();
        settle(1500);
        TextView name = gif.findViewById(R.id.sizeTextView);
        assertTrue(name.getText().toString().startsWith("walk.mp4 "));

        View convert = gif.findViewById(R.id.actionButton);
        convert.performClick();
        assertTrue(!convert.isEnabled());
        for (long end = System.currentTimeMillis() + 20000; !convert.isEnabled() && System.currentTimeMillis() < end; ) {
            settle(50);
        }
        assertTrue(convert.isEnabled());
        assertEquals("转换异常", ShadowToast.getTextOfLatestToast());
    }
}
