package com.aldatro.video.ui.edit.imagefix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.TestMedia;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.widget.InputDialog;
import com.elvalia.croppylib.main.CroppyActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The home tools that run FFmpeg commands on a picked video, on small real videos the test makes with FFmpeg. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConvertToolsTest {
    private Application app;
    private AppServerStandIn server;
    private MainV3Activity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_VIDEO");
        main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        PictureSelectionConfig.destroy();
        server.stop();
    }

    private static List<LocalMedia> picked(File video) {
        LocalMedia media = new LocalMedia();
        media.setPath(video.getPath());
        media.setRealPath(video.getPath());
        media.setMimeType("video/mp4");
        return Collections.singletonList(media);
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

    /** Scrolls the list to the row and touches it as it shows. */
    private static void touchRow(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.touch(list.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void tool5CompressesThePickedVideoToThePresetsWidth() throws Exception {
        File video = TestMedia.video(new File(app.getFilesDir(), "walk.mp4"), 640, 360, 1);
        HomeCells.tap(main, 5);
        PictureSelectionConfig.listener.onResult(picked(video));
        PopupWindow presets = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = presets.getContentView().findViewById(R.id.listView);
        touchRow(list, 3); // 标清: 480 wide
        HomeCells.touch(presets.getContentView().findViewById(R.id.btnConfirm));

        until(() -> ShadowToast.showedToast("压缩完成"));
        Map<String, String> out = TestMedia.probe(new File(MediaFileHelper.getCacheDirPath(main),
                HashUtils.md5Lower16(video.getPath()) + ".mp4"));
        assertEquals("480", out.get("width"));
        assertEquals("270", out.get("height"));
        assertEquals("h264,aac", out.get("codecs"));
    }

    @Test
    public void tool6ExtractsTheAudioOfThePickedVideoInEachFormatAndSharesIt() throws Exception {
        File video = TestMedia.video(new File(app.getFilesDir(), "walk.mp4"), 160, 90, 1);
        String[][] formats = {{R.id.mp3Button + "", "mp3", "mp3"}, {R.id.wavButton + "", "wav", "pcm_s16le"},
                {R.id.m4aButton + "", "m4a", "aac"}};
        for (String[] format : formats) {
            HomeCells.tap(main, 6);
            HomeCells.touch(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(Integer.parseInt(format[0])));
            PictureSelectionConfig.listener.onResult(picked(video));
            until(() -> {
                Intent next = shadowOf(app).getNextStartedActivity();
                return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
            });
            File[] written = new File(MediaFileHelper.getCacheDirPath(main), "audio").listFiles((dir, name) -> name.endsWith("." + format[1]));
            assertEquals(1, written.length);
            Map<String, String> audio = TestMedia.probe(written[0]);
            assertEquals(format[2], audio.get("codecs"));
            assertEquals(1.0, Double.parseDouble(audio.get("duration")), 0.1);
        }
    }

    @Test
    public void tool26CropsThePickedVideoToTheRectangleChosenOnItsFrame() throws Exception {
        File video = TestMedia.video(new File(app.getFilesDir(), "walk.mp4"), 320, 240, 1);
        TestMedia.decodable(video);
        HomeCells.tap(main, 26);
        PictureSelectionConfig.listener.onResult(picked(video));
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        until(() -> (crop[0] = shadowOf(main).getNextStartedActivityForResult()) != null && crop[0].requestCode == 10021);
        CroppyActivity screen = Robolectric.buildActivity(CroppyActivity.class, crop[0].intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView ratios = screen.findViewById(R.id.recyclerViewAspectRatios);
        touchRow(ratios, 1); // 1:1
        HomeCells.touch(screen.findViewById(R.id.imageViewApply));
        shadowOf(main).receiveResult(crop[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // the cropped video is saved and offered for sharing with its path
        until(() -> ShadowDialog.getLatestDialog() instanceof InputDialog && ShadowDialog.getLatestDialog().isShowing());
        File[] cropped = new File(MediaFileHelper.getCacheDirPath(main)).listFiles((dir, name) -> name.matches("[0-9A-F]{8}\\.mp4"));
        assertEquals(1, cropped.length);
        Map<String, String> out = TestMedia.probe(cropped[0]);
        assertEquals("240", out.get("width"));
        assertEquals("240", out.get("height"));
    }

    @Test
    public void tool27ConvertsTheVideoPickedFromTheAlbumToMp4() throws Exception {
        File video = TestMedia.video(new File(app.getFilesDir(), "walk.mkv"), 160, 90, 1);
        HomeCells.tap(main, 27);
        ShadowActivity.IntentForResult[] album = new ShadowActivity.IntentForResult[1];
        until(() -> (album[0] = shadowOf(main).getNextStartedActivityForResult()) != null && album[0].requestCode == 10010);
        shadowOf(main).receiveResult(album[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        String saved = app.getString(R.string.media_saved_to_album);
        until(() -> ShadowToast.showedToast(saved));
        File[] converted = new File(FileUtils.getTmpDownloadDir()).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, converted.length);
        Map<String, String> out = TestMedia.probe(converted[0]);
        assertTrue(out.get("format_name"), out.get("format_name").contains("mp4"));
        assertEquals("h264,aac", out.get("codecs"));
    }

    @Test
    public void tool28JoinsThePersonCutOutOfEachFrameIntoATransparentWebm() throws Exception {
        File video = TestMedia.video(new File(app.getFilesDir(), "walk.mp4"), 96, 64, 1);
        TestMedia.decodable(video);
        HomeCells.tap(main, 28);
        PictureSelectionConfig.listener.onResult(picked(video));

        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存："));
        File webm = new File(ShadowToast.getTextOfLatestToast().substring("已保存：".length()));
        Map<String, String> out = TestMedia.probe(webm);
        assertTrue(out.get("format_name"), out.get("format_name").contains("webm"));
        assertEquals("vp9,opus", out.get("codecs"));
        assertEquals("96", out.get("width"));
    }
}
