package com.aldatro.video.ui.edit.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.TestMedia;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.picselect.MediaPickerTest;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.ui.picselect.TestMediaStore;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ImageTipDialog;
import com.base.basemodule.cache.DataCache;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.alibaba.android.arouter.launcher.ARouter;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** B11: a saved two-cell video collage reopens with both cells filled (no picker on them); from the home cell, collages of picked videos export. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class PuzzleActivityTest {

    private static LocalMedia picture(File dir, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.GREEN);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        return media;
    }

    @Test
    public void reopensTheCollageWithItsCellsFilled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RoutesInBuild.register();
        // the collage as the home tool makes and saves it, with a picture put in each cell
        JFTBaseActivity<?> home = Robolectric.buildActivity(JFTBaseActivity.class).get();
        PuzzleUtils.clearRectMap();
        TemplateMediaAssetsComposition collage = PuzzleUtils.createComposition(home, PuzzleLayouts.getInstance().createUniformGrid(1, 2));
        File dir = app.getFilesDir();
        PuzzleUtils.addMediaList(collage, new ArrayList<>(Arrays.asList(picture(dir, "a.png"), picture(dir, "b.png"))),
                collage.getPuzzle().getTempRealRect().get(0));
        CompositionHistoryManager.Companion.getInstance().saveComposition(collage, null, true);
        PuzzleUtils.clearRectMap();

        ARouter.getInstance().build("/ui/edit/ActivityPuzzle").withString("type_template_file", collage.editorDirectory).navigation(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        PuzzleActivity screen = Robolectric.buildActivity(PuzzleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 1500 && screen.editor == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(screen.editor);
        assertEquals(2, screen.puzzleView.getDrawRects().size());
        for (PuzzleView.PuzzleCell cell : screen.puzzleView.getDrawRects()) {
            assertFalse(cell.clickable); // a filled cell opens no picker
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Home cell 31, rows × columns typed in its popup, each cell tapped and given the picker's next item, then 导出: the mp4 written. */
    private File exportCollage(MainV3Activity main, String rows, String cols, int cells) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeCells.tap(main, 31);
        PopupWindow grids = shadowOf(app).getLatestPopupWindow();
        grids.getContentView().findViewById(R.id.toggle_view).performClick();
        ((EditText) grids.getContentView().findViewById(R.id.rows_input)).setText(rows);
        ((EditText) grids.getContentView().findViewById(R.id.cols_input)).setText(cols);
        grids.getContentView().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<PuzzleActivity> opened = Robolectric.buildActivity(PuzzleActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        PuzzleActivity screen = opened.get();
        waitFor(() -> screen.editor != null && screen.puzzleView.getDrawRects().size() == cells
                && screen.puzzleView.getDrawRects().get(0).bounds.width() > 0);

        for (int i = 0; i < cells; i++) {
            PuzzleView.PuzzleCell cell = screen.puzzleView.getDrawRects().get(i);
            HomeCells.clearTapGuards();
            long at = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent touch = MotionEvent.obtain(at, at, action, cell.bounds.centerX(), cell.bounds.centerY(), 0);
                screen.puzzleView.dispatchTouchEvent(touch);
                touch.recycle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            MyCustomPic2SelectActivity picker = Robolectric.buildActivity(MyCustomPic2SelectActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            RecyclerView grid = picker.findViewById(R.id.picture_recycler);
            waitFor(() -> MediaPickerTest.listedCount(grid) > 0);
            picker.findViewById(R.id.tv_all).performClick();
            waitFor(() -> MediaPickerTest.listedCount(grid) == cells);
            MediaPickerTest.check(grid, i);
            picker.findViewById(R.id.picture_tv_ok).performClick();
            // the cell shows its medium: tapping it no longer opens the picker
            int filled = i;
            waitFor(() -> !screen.puzzleView.getDrawRects().get(filled).clickable);
        }

        android.app.Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btn_output).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ImageTipDialog);
        File[] written = new File(MediaFileHelper.getCacheSubDirPath(app, "jy_export_videos")).listFiles((dir, name) -> name.endsWith(".mp4"));
        Arrays.sort(written, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        assertEquals(screen.editor.getTimeline().getDuration() / 1e6, Double.parseDouble(TestMedia.probe(written[0]).get("duration")), 0.1);
        opened.pause().stop().destroy();
        return written[0];
    }

    @Test
    public void fromTheHomeCellCollagesOfPickedVideosExportAsLongAsTheCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        AppServerStandIn server = AppServerStandIn.start(app);
        try {
            RoutesInBuild.register();
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
            TestMediaStore store = TestMediaStore.install();
            File camera = new File(app.getExternalFilesDir(null), "Camera");
            camera.mkdirs();
            TestMedia.video(new File(store.add(camera, "two.mp4", "video/mp4", 160, 90, 2000)), 160, 90, 2);
            TestMedia.video(new File(store.add(camera, "five.mp4", "video/mp4", 160, 90, 5000)), 160, 90, 5);
            MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            // 1×2: the two videos side by side play together, as long as the longer one
            File sideBySide = exportCollage(main, "1", "2", 2);
            assertEquals(5.0, Double.parseDouble(TestMedia.probe(sideBySide).get("duration")), 0.1);

            // 2×2: three videos and a picture; a collage of more than two cells exports for a user who has bought VIP
            UserSession.getInstance().setVipLocally(true);
            TestMedia.video(new File(store.add(camera, "three.mp4", "video/mp4", 160, 90, 3000)), 160, 90, 3);
            store.add(camera, "photo.png", "image/png", 64, 48, 0);
            assertEquals(5.0, Double.parseDouble(TestMedia.probe(exportCollage(main, "2", "2", 4)).get("duration")), 0.1);
        } finally {
            UserSession.getInstance().setVipLocally(false);
            server.stop();
        }
    }
}
