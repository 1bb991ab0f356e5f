package com.aldatro.video.ui.edit.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

/** A saved two-cell video collage reopens with both cells filled (no picker on them); from the home cell, collages of picked videos export. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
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

    /** The picker the touched cell opened: the index-th medium picked; then the cell shows it (a tap no longer opens the picker). */
    private static void pick(PuzzleActivity screen, int cells, int index, int cell) throws Exception {
        MyCustomPic2SelectActivity picker = Robolectric.buildActivity(MyCustomPic2SelectActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        waitFor(() -> MediaPickerTest.listedCount(grid) > 0);
        MediaPickerTest.showAll(picker, grid, cells);
        MediaPickerTest.check(grid, index);
        touch(picker.findViewById(R.id.picture_tv_ok));
        waitFor(() -> !screen.puzzleView.getDrawRects().get(cell).clickable);
    }

    /** After a pause (the taps' guards, as after a user's pause), a finger on the view. */
    private static void touch(View view) throws Exception {
        HomeCells.clearTapGuards();
        HomeCells.touch(view);
    }

    /** A finger on the cell's centre, through the window. */
    private static void touchCell(PuzzleActivity screen, int index) throws Exception {
        PuzzleView.PuzzleCell cell = screen.puzzleView.getDrawRects().get(index);
        int[] at = new int[2];
        screen.puzzleView.getLocationInWindow(at);
        HomeCells.clearTapGuards();
        HomeCells.touch(screen, at[0] + cell.bounds.centerX(), at[1] + cell.bounds.centerY());
    }

    /** The cell at the centre of the grid (a point on a shared edge belongs to the right or lower cell). */
    private static int centreCell(PuzzleView grid) {
        for (int i = 0; i < grid.getDrawRects().size(); i++) {
            if (grid.getDrawRects().get(i).bounds.contains(grid.getWidth() / 2f, grid.getHeight() / 2f)) {
                return i;
            }
        }
        throw new AssertionError("no cell at the grid's centre");
    }

    /**
     * Home cell 31, rows × columns typed in its popup, each cell touched and given the picker's next item (with tools: the
     * play bar, export settings, timeline, a cell's selection, its frame and 删除 on the menu), then 导出 and close: the mp4 written.
     */
    private File exportCollage(MainV3Activity main, String rows, String cols, int cells, boolean tools) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeCells.tap(main, 31);
        View grids = shadowOf(app).getLatestPopupWindow().getContentView();
        HomeCells.touch(grids.findViewById(R.id.toggle_view));
        EditText rowsInput = grids.findViewById(R.id.rows_input);
        HomeCells.touch(rowsInput);
        rowsInput.setText(rows);
        EditText colsInput = grids.findViewById(R.id.cols_input);
        HomeCells.touch(colsInput);
        colsInput.setText(cols);
        HomeCells.touch(grids.findViewById(R.id.confirm_button));
        ActivityController<PuzzleActivity> opened = Robolectric.buildActivity(PuzzleActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        PuzzleActivity screen = opened.get();
        PuzzleView grid = screen.puzzleView;
        waitFor(() -> screen.editor != null && grid.getDrawRects().size() == cells
                && grid.getDrawRects().get(0).bounds.width() > 0 && !grid.isLayoutRequested());

        // the cell at the grid's centre, then each empty cell, touched where it shows
        int centre = centreCell(grid);
        touch(grid);
        pick(screen, cells, 0, centre);
        for (int i = 1; i < cells; i++) {
            int cell = 0;
            while (!grid.getDrawRects().get(cell).clickable) {
                cell++;
            }
            touchCell(screen, cell);
            pick(screen, cells, i, cell);
        }

        if (tools) {
            // play order reversed and back, play and pause, the export settings opened and closed, the timeline tapped
            ImageView order = screen.findViewById(R.id.iv_order);
            for (boolean reverse : new boolean[]{true, false}) {
                touch(screen.findViewById(R.id.ll_play_order));
                assertEquals(reverse, order.getTag());
            }
            for (boolean playing : new boolean[]{true, false}) {
                touch(screen.findViewById(R.id.iv_video_play));
                assertEquals(playing, screen.editor.isPlaying());
            }
            for (int shown : new int[]{View.VISIBLE, View.GONE}) {
                touch(screen.findViewById(R.id.ll_resolution));
                assertEquals(shown, screen.findViewById(R.id.v_resolution).getVisibility());
            }
            touch(screen.findViewById(R.id.mTimeLineEditorLayout));

            // the preview's centre is the cells' divider: nothing selected; a tap on the centre cell selects its clip and
            // shows its frame (its edge handle on the divider); a tap on the selected cell lets it go
            View frameParent = screen.findViewById(R.id.rl_drag_parent);
            ViewGroup frame = screen.findViewById(R.id.drag_layout);
            touch(screen.findViewById(R.id.mPreviewView));
            assertNull(screen.editor.getSelectedMediaAsset());
            touchCell(screen, centre);
            assertNotNull(screen.editor.getSelectedMediaAsset());
            assertTrue(frame.isShown());
            for (int i = 0; i < frame.getChildCount(); i++) {
                if (frame.getChildAt(i).isShown()) {
                    touch(frame.getChildAt(i)); // an edge handle of the frame
                }
            }
            touch(frameParent);
            touchCell(screen, centre);
            assertNull(screen.editor.getSelectedMediaAsset());
            assertFalse(frameParent.isShown());
            // reversed, a cell selected and let go keeps the reversed order; back to normal, the same keeps the normal one
            for (int played : new int[]{1, 0}) {
                touch(screen.findViewById(R.id.ll_play_order));
                touchCell(screen, centre);
                assertNotNull(screen.editor.getSelectedMediaAsset());
                touchCell(screen, centre);
                assertEquals(played, screen.mediaComposition.getPuzzle().getPlayOrder());
            }

            // selected again, 删除 empties the cell; touched, it takes a clip again
            touchCell(screen, centre);
            RecyclerView menu = screen.findViewById(R.id.menuView);
            for (int i = 0; i < menu.getChildCount(); i++) {
                if ("删除".contentEquals(((TextView) menu.getChildAt(i).findViewById(R.id.tv)).getText())) {
                    touch(menu.getChildAt(i));
                }
            }
            waitFor(() -> grid.getDrawRects().get(centre).clickable);
            touch(grid);
            pick(screen, cells, 0, centre);
        }

        android.app.Dialog before = ShadowDialog.getLatestDialog();
        touch(screen.findViewById(R.id.btn_output));
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ImageTipDialog);
        File[] written = new File(MediaFileHelper.getCacheSubDirPath(app, "jy_export_videos")).listFiles((dir, name) -> name.endsWith(".mp4"));
        Arrays.sort(written, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        assertEquals(screen.editor.getTimeline().getDuration() / 1e6, Double.parseDouble(TestMedia.probe(written[0]).get("duration")), 0.1);
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.iv_close));
        // close: the draft is kept and the screen ends
        touch(screen.findViewById(R.id.iv_close));
        waitFor(screen::isFinishing);
        opened.pause().stop().destroy();
        return written[0];
    }

    @Test
    public void fromTheHomeCellCollagesOfPickedVideosExportAsLongAsTheCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        // ButterKnife's tap guard (the screen's and the picker's tabs) outlives a test whose last tap was not followed by its re-enabling
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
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
            File sideBySide = exportCollage(main, "1", "2", 2, true);
            assertEquals(5.0, Double.parseDouble(TestMedia.probe(sideBySide).get("duration")), 0.1);

            // 2×2: three videos and a picture; a collage of more than two cells exports for a user who has bought VIP
            UserSession.getInstance().setVipLocally(true);
            TestMedia.video(new File(store.add(camera, "three.mp4", "video/mp4", 160, 90, 3000)), 160, 90, 3);
            store.add(camera, "photo.png", "image/png", 64, 48, 0);
            assertEquals(5.0, Double.parseDouble(TestMedia.probe(exportCollage(main, "2", "2", 4, false)).get("duration")), 0.1);
        } finally {
            UserSession.getInstance().setVipLocally(false);
            server.stop();
        }
    }
}
