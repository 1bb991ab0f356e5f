package com.aldatro.video.ui.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.TestMedia;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.utils.HashUtils;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Tool 7: the picked video becomes a GIF through a preset (its frame rate and width), or through preset 0's
 * custom GIF screen, which converts it whole when nothing is cropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class GifCustomActivityTest {
    private Application app;
    private AppServerStandIn server;
    private File video;
    private MainV3Activity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        // the grid and the picker each drop a second tap for a while (static; the clocks start alike in each test)
        for (Field last : new Field[]{com.aldatro.video.utils.ClickGuard.class.getDeclaredField("lastClickTime"),
                com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime")}) {
            last.setAccessible(true);
            last.setLong(null, 0L);
        }
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        video = TestMedia.video(new File(app.getFilesDir(), "walk.mp4"), 320, 240, 1);
        main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        // the picker lets go of its launch's listeners when it closes; here it never opened
        PictureSelectionConfig.destroy();
        server.stop();
    }

    /** Idles the main looper while the app's threads and FFmpeg work, until done or a minute has passed. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (long end = System.currentTimeMillis() + 60000; !met && System.currentTimeMillis() < end; met = done.getAsBoolean()) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(met);
    }

    /** Tool 7's cell, the picked video, and the preset's button in the popup that follows. */
    private void pickWithPreset(int presetButton) throws ReflectiveOperationException {
        HomeCells.tap(main, 7);
        LocalMedia picked = new LocalMedia();
        picked.setRealPath(video.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));
        PopupWindow presets = shadowOf(app).getLatestPopupWindow();
        assertTrue(presets.isShowing());
        HomeCells.touch(presets.getContentView().findViewById(presetButton));
    }

    @Test
    public void presetTwoConvertsTheVideoTo240PixelsWide() throws Exception {
        pickWithPreset(R.id.btnLevel2);

        until(() -> ShadowToast.showedToast("请至文件管理器JYMusic文件夹下查看"));
        Map<String, String> gif = TestMedia.probe(new File(FileUtils.getTmpDownloadDir(), HashUtils.md5Lower16(video.getPath()) + ".gif"));
        assertEquals("gif", gif.get("codecs"));
        assertEquals("240", gif.get("width"));
        assertEquals("180", gif.get("height"));
    }

    @Test
    public void theSavedGifGoesToTheGalleryAsAGif() throws Exception {
        pickWithPreset(R.id.btnLevel2);
        // both saves' scans are done once the toast and the save dialog show
        until(() -> ShadowToast.showedToast("请至文件管理器JYMusic文件夹下查看")
                && ShadowDialog.getLatestDialog() instanceof com.aldatro.video.widget.InputDialog);
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/gif"));
        assertFalse(ShadowMediaScannerConnection.getSavedMimeTypes().contains("video/mp4"));
    }

    @Test
    public void presetZeroOpensTheCustomGifScreenWhichConvertsTheWholeVideo() throws Exception {
        pickWithPreset(R.id.btnLevel0);
        Intent[] opened = new Intent[1];
        until(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null && opened[0].getComponent() != null
                && opened[0].getComponent().getClassName().equals(GifCustomActivity.class.getName()));
        Intent intent = opened[0];
        assertEquals(video.getPath(), intent.getStringExtra("videoUrl"));

        GifCustomActivity gif = Robolectric.buildActivity(GifCustomActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = gif.findViewById(R.id.sizeTextView);
        assertTrue(name.getText().toString().startsWith("walk.mp4 "));
        assertEquals("100.0% (320 x 240)", ((TextView) gif.findViewById(R.id.rateTextView)).getText().toString());

        HomeCells.touch(gif.findViewById(R.id.actionButton));
        until(() -> ShadowToast.showedToast("请至文件管理器JYMusic文件夹下查看"));
        Map<String, String> out = TestMedia.probe(new File(MediaFileHelper.getExportDir(gif), HashUtils.md5Lower16(video.getPath()) + ".gif"));
        assertEquals("gif", out.get("codecs"));
        assertEquals("320", out.get("width"));
        HomeCells.touch(gif.findViewById(R.id.iv_close));
        assertTrue(gif.isFinishing());
    }
}
