package com.aldatro.video.ui.picselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.edit.VEditorActivity;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.ui.quickshear.QuickShearActivity;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.base.basemodule.cache.DataCache;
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

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The media picker, opened by a "pick media" step, lists the device's media and hands the picked items back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MediaPickerTest {
    private Application app;
    private AppServerStandIn server;
    private TestMediaStore store;
    private File camera;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        store = TestMediaStore.install();
        camera = new File(app.getExternalFilesDir(null), "Camera");
        camera.mkdirs();
        HomeCells.clearTapGuards();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // real time for the pickers' background work; the simulated clock no further than before
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The media a grid lists (without its camera cell). */
    public static int listedCount(RecyclerView grid) {
        return grid.getAdapter() == null ? -1 : ((MyCustomPictureImageGridAdapter) grid.getAdapter()).getSize();
    }

    /** The grid's cell of the index-th medium (after the camera cell, where there is one), as its window lays it out. */
    static View cell(RecyclerView grid, int index) {
        int position = ((MyCustomPictureImageGridAdapter) grid.getAdapter()).isShowCamera() ? index + 1 : index;
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Touches the check box of the index-th medium. */
    public static void check(RecyclerView grid, int index) throws ReflectiveOperationException {
        HomeCells.touch(cell(grid, index).findViewById(R.id.btnCheck));
    }

    /** A pick of both kinds opens on the videos: shows all, once the list has come in (its loading dialog gone). */
    public static void showAll(MyCustomPic2SelectActivity picker, RecyclerView grid, int count) throws Exception {
        HomeCells.touch(picker.findViewById(R.id.tv_all));
        waitFor(() -> !picker.loadingDialog.isShowing() && listedCount(grid) == count);
    }

    /** The path of the first medium the grid lists. */
    private static String first(RecyclerView grid) {
        MyCustomPictureImageGridAdapter adapter = (MyCustomPictureImageGridAdapter) grid.getAdapter();
        return adapter.getSize() == 0 ? null : adapter.getData().get(0).getRealPath();
    }

    @Test
    public void homeStartCreatingPicksDeviceMediaIntoTheEditorInTheOrderTapped() throws Exception {
        String photo = store.add(camera, "photo.png", "image/png", 64, 48, 0);
        String clip = store.add(camera, "clip.mp4", "video/mp4", 1280, 720, 3000);

        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeCells.touch(main.findViewById(R.id.ll_chuangzuo));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MyCustomPic2SelectActivity.class.getName(), intent.getComponent().getClassName());

        MyCustomPic2SelectActivity picker = Robolectric.buildActivity(MyCustomPic2SelectActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        waitFor(() -> listedCount(grid) == 1);
        // the pictures, the videos, then all
        HomeCells.touch(picker.findViewById(R.id.tv_pic));
        waitFor(() -> photo.equals(first(grid)));
        HomeCells.touch(picker.findViewById(R.id.tv_video));
        waitFor(() -> clip.equals(first(grid)));
        showAll(picker, grid, 2);
        // newest first: the clip, then the photo; picked photo first
        check(grid, 1);
        check(grid, 0);
        // the selection strip shows both picks side by side
        RecyclerView strip = picker.findViewById(R.id.selected_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, strip.getChildCount());
        VEditorActivity.pendingMedia = null;
        HomeCells.touch(picker.findViewById(R.id.picture_tv_ok));
        // the result comes back once the picked files are prepared off the main thread
        waitFor(() -> VEditorActivity.pendingMedia != null);

        List<String> picked = new ArrayList<>();
        for (LocalMedia.DeliveryModel m : VEditorActivity.pendingMedia) {
            picked.add(m.originPath);
        }
        assertEquals(List.of(photo, clip), picked);
    }

    @Test
    public void theTransitionChosenInThePickerSettingsIsPutBetweenTheClipsTheEditorImports() throws Exception {
        String first = store.add(camera, "first.png", "image/png", 64, 48, 0);
        String second = store.add(camera, "second.png", "image/png", 64, 48, 0);
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeCells.touch(main.findViewById(R.id.ll_chuangzuo));
        MyCustomPic2SelectActivity picker = Robolectric.buildActivity(MyCustomPic2SelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // the settings button of the editor's import opens the transition settings
        View settings = picker.findViewById(R.id.picture_right);
        assertEquals(View.VISIBLE, settings.getVisibility());
        HomeCells.touch(settings);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomTranslationActivity.class.getName(), intent.getComponent().getClassName());
        CustomTranslationActivity screen = Robolectric.buildActivity(CustomTranslationActivity.class, intent).setup().get();
        RecyclerView transitions = screen.findViewById(R.id.transitionList);
        shadowOf(Looper.getMainLooper()).idle();
        // after the "random" entry come the base transitions, dissolve first
        HomeCells.touch(transitions.findViewHolderForAdapterPosition(1).itemView);
        screen.finish();

        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        // the videos are loaded (the picker's loading dialog is closed): there are none
        waitFor(() -> picker.loadingDialog != null && !picker.loadingDialog.isShowing() && listedCount(grid) == 0);
        showAll(picker, grid, 2);
        check(grid, 1);
        check(grid, 0);
        VEditorActivity.pendingMedia = null;
        HomeCells.touch(picker.findViewById(R.id.picture_tv_ok));
        // the result comes back once the picked files are prepared off the main thread
        waitFor(() -> VEditorActivity.pendingMedia != null);

        // the editor makes a clip of each imported file and puts the chosen transition between them
        List<MediaAsset> assets = new ArrayList<>();
        for (LocalMedia.DeliveryModel m : VEditorActivity.pendingMedia) {
            assets.add(new MediaAsset(m.localPath, new TimeRange(0, 3), null));
        }
        assertEquals(first, VEditorActivity.pendingMedia.get(0).originPath);
        CustomTranslationActivity.applyTransitions(assets);
        assertEquals(MediaAsset.ClipTranslationType.dissolve, assets.get(0).videoTranslationPair.tail);
        assertEquals(MediaAsset.ClipTranslationType.dissolve, assets.get(1).videoTranslationPair.header);
        // half the default strength 0.5
        assertEquals(0.25, assets.get(0).videoTranslationPair.tailDuration, 1e-6);
    }

    @Test
    public void theQuickCutTakesSeveralVideos() throws Exception {
        String first = store.add(camera, "first.mp4", "video/mp4", 1280, 720, 3000);
        String second = store.add(camera, "second.mp4", "video/mp4", 1280, 720, 4000);
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeCells.tap(main, 38);
        MyCustomPic2SelectActivity picker = Robolectric.buildActivity(MyCustomPic2SelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        waitFor(() -> listedCount(grid) == 2);
        check(grid, 0);
        check(grid, 1);
        QuickShearActivity.assetPaths = null;
        HomeCells.touch(picker.findViewById(R.id.picture_tv_ok));
        waitFor(() -> QuickShearActivity.assetPaths != null);
        assertEquals(2, QuickShearActivity.assetPaths.size());
        assertTrue(QuickShearActivity.assetPaths.containsAll(List.of(first, second)));
    }
}
