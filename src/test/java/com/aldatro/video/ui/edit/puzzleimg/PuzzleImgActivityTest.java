package com.aldatro.video.ui.edit.puzzleimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.edit.puzzleimg.editor.PuzzleImgPanel;
import com.aldatro.video.ui.edit.puzzleimg.render.PuzzleBitmapRenderer;
import com.aldatro.video.ui.edit.puzzleimg.widget.PuzzleDragView;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.ui.picselect.TestMediaStore;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.widget.ImageTipDialog;
import com.base.basemodule.cache.DataCache;
import com.elvalia.croppylib.main.CroppyActivity;
import com.widget.BubbleSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The image collage from the home tool, touched through the window on a phone's screen: two pictures into the
 * cells, their layouts, borders, a cell's menu, the tools' panels, the export settings, the export, leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleImgActivityTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new install: the settings (and so the first start's copy of the app's files) begin empty
        resetStatic(DataCache.class, "prefs", DataCache.getInstance(), null);
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        HomeCells.clearTapGuards();
    }

    @After
    public void tearDown() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // the tap guard is static: the next test's clock starts again near 0
        HomeCells.clearTapGuards();
    }

    private static void resetStatic(Class<?> owner, String name, Object on, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(on, value);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The list's item at that place once the list lays it out on the screen. */
    private static View item(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Touches the tool of that type in the tool bar under the timeline. */
    private static void tool(PuzzleImgActivity screen, int type) throws Exception {
        RecyclerView menu = screen.findViewById(R.id.menuRV);
        List<VevEditorBean> tools = VevEditBean.getInstance().getImgPuzzle(screen);
        for (int i = 0; i < tools.size(); i++) {
            if (tools.get(i).getType() == type) {
                HomeCells.touch(item(menu, i));
                return;
            }
        }
        throw new AssertionError("no tool " + type);
    }

    private static void touch(PuzzleImgActivity screen, int id) throws Exception {
        HomeCells.touch(screen.findViewById(id));
    }

    /** A touch after a user's pause: longer than a double tap's window and the tap guard's 500 ms. */
    private static void touchLater(PuzzleImgActivity screen, int id) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(500, ViewConfiguration.getDoubleTapTimeout())));
        touch(screen, id);
    }

    /** Two fingers on a cell's frame, 100 px apart, spread to 200 and turned a quarter, held there over two moves. */
    @Test
    public void aPinchScalesAndTurnsTheCellFrameAsFarAsTheFingers() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(host);
        PuzzleDragView frame = new PuzzleDragView(host, null);
        parent.addView(frame, new RelativeLayout.LayoutParams(400, 400));
        host.setContentView(parent);
        frame.setCanMove(true);
        frame.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, 0));
        frame.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -100, 0));
        frame.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 200));
        frame.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 200));
        assertEquals(2f, frame.getScaleX(), 1e-3f);
        assertEquals(-90f, frame.getRotation(), 1e-3f);
    }

    /** The first finger at (200, 200); a second one (dx, dy) from it, unless both are 0. */
    private static MotionEvent fingers(int action, float dx, float dy) {
        int count = dx == 0 && dy == 0 ? 1 : 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 200 + i * dx;
            at[i].y = 200 + i * dy;
        }
        return MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void twoPicturesTakeTheChosenLayoutsCellsAndTheCollageExports() throws Exception {
        TestMediaStore store = TestMediaStore.install();
        File camera = new File(app.getExternalFilesDir(null), "Camera");
        camera.mkdirs();
        store.add(camera, "a.png", "image/png", 64, 48, 0);
        store.add(camera, "b.png", "image/png", 48, 64, 0);

        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.tap(main, 36);
        ActivityController<PuzzleImgActivity> opened = Robolectric.buildActivity(PuzzleImgActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible();
        PuzzleImgActivity screen = opened.get();
        waitFor(() -> screen.controller != null);
        // the canvas starts from the transparent picture the app's start put in its files
        assertEquals(1.0, screen.mediaComposition.customRatio, 1e-9);

        // the picture panel lists the device's two pictures; a touch puts each into a cell
        RecyclerView pictures = screen.findViewById(R.id.image_list);
        waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 2);
        HomeCells.touch(item(pictures, 0));
        // the picked picture shows its count; the one not picked shows none
        assertEquals("1", ((TextView) item(pictures, 0).findViewById(R.id.text_count)).getText().toString());
        assertTrue(item(pictures, 0).findViewById(R.id.text_count).isShown());
        assertFalse(item(pictures, 1).findViewById(R.id.text_count).isShown());
        HomeCells.touch(item(pictures, 1));
        RecyclerView layouts = screen.findViewById(R.id.border_color);
        assertEquals(2, layouts.getAdapter().getItemCount());
        Field shapes = PuzzleImgPanel.class.getDeclaredField("puzzleModel");
        shapes.setAccessible(true);
        PuzzleImgModel model = (PuzzleImgModel) shapes.get(screen.controller.findHandler(PuzzleImgPanel.class));
        assertEquals(2, model.getShapeModes().size());
        assertEquals(0.5, model.getShapeModes().get(1).getPath().getPoints().get(0).x, 1e-9); // side by side
        // 随机 takes one of the layouts for two; 文件夹 shows the device's folders, the one shown closes them; 删除 asks
        touch(screen, R.id.random_range_layout);
        assertEquals(2, model.getShapeModes().size());
        touch(screen, R.id.text_folder_name);
        HomeCells.touch(item(screen.findViewById(R.id.folder_list), 0));
        assertTrue(pictures.isShown());
        touch(screen, R.id.remove_layout);
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        assertEquals(2, model.getShapeModes().size());

        // the second layout stacks them: the second cell's top edge is the middle
        HomeCells.touch(item(layouts, 1));
        List<Point> lower = model.getShapeModes().get(1).getPath().getPoints();
        assertEquals(0.0, lower.get(0).x, 1e-9);
        assertEquals(0.5, lower.get(0).y, 1e-9);
        assertEquals(0.75, model.getShapeModes().get(1).getCenter().y, 1e-9);

        // the border tab's sliders set the gaps and the corners; the other tabs show their pages
        touch(screen, R.id.tab_border);
        touch(screen, R.id.seek_bar_inner_padding);
        touch(screen, R.id.seek_bar_outer_padding);
        touch(screen, R.id.seek_bar_corner);
        assertTrue(model.getInnerPadding() > 0 && model.getOutPadding() > 0 && model.getCorners() > 0);
        touch(screen, R.id.tab_color);
        touch(screen, R.id.tab_shape);

        // a touch on the canvas picks the cell there (the middle line belongs to the lower one) and shows its menu
        // (the engine draws the collage into each frame it shows, which is where the cells' hit test looks; the
        // stand-in engine draws none, so the test draws the frame)
        PuzzleBitmapRenderer.getInstance().render(model, screen.mediaComposition.getVideoPreviewSize());
        touchLater(screen, R.id.rl_video);
        PuzzleImgModel.ShapeMode cell = PuzzleBitmapRenderer.getInstance().getSelectedShape();
        assertSame(model.getShapeModes().get(1), cell);
        assertTrue(screen.findViewById(R.id.dragLayout).isShown());
        touch(screen, R.id.flipVerticalButton);
        touch(screen, R.id.flipHorizontalButton);
        touch(screen, R.id.rotateButton);
        assertTrue(cell.getFlipX() && cell.getFlipY());
        assertEquals(-90f, cell.getRotation(), 0f);
        touch(screen, R.id.cropButton);
        assertEquals(CroppyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        touch(screen, R.id.replaceButton);
        assertEquals(MyCustomPic2SelectActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // a second touch on the picked cell lets it go; the empty preview under the canvas clears the selection
        touchLater(screen, R.id.rl_drag_parent);
        assertNull(PuzzleBitmapRenderer.getInstance().getSelectedShape());
        touch(screen, R.id.id_PreviewView);
        assertEquals(View.INVISIBLE, screen.rlDragParent.getVisibility());
        // swap shows the cells over the canvas; a touch there (the middle: the picked cell itself, whose picture
        // stays) swaps and closes them
        touchLater(screen, R.id.rl_video);
        String upper = model.getShapeModes().get(0).getFilePath();
        touch(screen, R.id.switchButton);
        ViewGroup swap = screen.findViewById(R.id.switchLayout);
        HomeCells.touch(swap.getChildAt(0));
        assertEquals(0, swap.getChildCount());
        assertEquals(upper, model.getShapeModes().get(0).getFilePath());
        // delete takes the cell's picture out
        touchLater(screen, R.id.rl_video);
        touch(screen, R.id.deleteButton);
        assertEquals(1, model.getShapeModes().size());

        // the panel's own buttons close it; the timeline and the tools show again
        touch(screen, R.id.close);
        HomeCells.touch(screen.findViewById(R.id.id_timeline_EditorLayout));
        // the tools open their panels over them again (border, colour, adjust, shape), and each panel's buttons close it
        ViewGroup panels = screen.findViewById(R.id.rl_edit_parent);
        int[] tools = {105, 94, 16, 92};
        int[] ends = {R.id.apply, R.id.back, R.id.close_edit, R.id.confirm_edit};
        for (int i = 0; i < ends.length; i++) {
            tool(screen, tools[i]);
            touch(screen, R.id.clear_asset);
            touch(screen, ends[i]);
            assertEquals(0, panels.getChildCount());
        }

        // the export settings: each resolution and frame rate moves its slider there, a touch on a slider moves it too
        touch(screen, R.id.ll_resolution);
        BubbleSeekBar sizes = screen.findViewById(R.id.sb_resolution);
        BubbleSeekBar rates = screen.findViewById(R.id.sb_fps);
        int[] presets = {R.id.ll_480, R.id.ll_720, R.id.ll_1080, R.id.ll_2k, R.id.ll_24, R.id.ll_25, R.id.ll_30, R.id.ll_50, R.id.ll_60};
        int[] at = {0, 33, 66, 100, 0, 25, 50, 75, 100};
        for (int i = 0; i < presets.length; i++) {
            touch(screen, presets[i]);
            assertEquals(at[i], (i < 4 ? sizes : rates).getProgress());
        }
        assertEquals("2k/4k", ((TextView) screen.findViewById(R.id.tv_resolution)).getText().toString());
        touch(screen, R.id.sb_resolution);
        touch(screen, R.id.sb_fps);
        assertEquals(50, sizes.getProgress());
        assertEquals(50, rates.getProgress());
        // the notes open over them; the dimmed area under them closes them (the timeline holds an ll_content too)
        touch(screen, R.id.ll_tip);
        Dialog tip = ShadowDialog.getLatestDialog();
        HomeCells.touch(tip.findViewById(R.id.tv_sure));
        assertFalse(tip.isShowing());
        View settings = screen.findViewById(R.id.v_resolution);
        HomeCells.touch(settings.findViewById(R.id.ll_content));
        assertFalse(settings.isShown());

        File exported = new File(FileUtils.getTmpDownloadDir(), "imgs");
        touchLater(screen, R.id.btn_output);
        // the saved picture's dialog shows once the picture is written
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImageTipDialog);
        // and shows the picture in place of its placeholder colour
        ImageView saved = ShadowDialog.getLatestDialog().findViewById(R.id.riv_touxiang);
        waitFor(() -> saved.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, exported.list().length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(exported, exported.list()[0]).getPath(), size);
        assertTrue(size.outWidth > 1);
        assertEquals(size.outWidth, size.outHeight); // the square canvas

        // leaving a collage that holds pictures asks first, then deletes its folder
        File folder = new File(screen.templateFile);
        assertTrue(folder.isDirectory());
        touch(screen, R.id.iv_close);
        Dialog exit = ShadowDialog.getLatestDialog();
        HomeCells.touch(exit.findViewById(R.id.tv_sure));
        assertFalse(folder.exists());
        assertTrue(screen.isFinishing());
        opened.pause().stop().destroy();
    }
}
