package com.aldatro.video.ui.edit.puzzleimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.edit.puzzleimg.editor.PuzzleImgPanel;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.picselect.TestMediaStore;
import com.aldatro.video.ui.template.model.Point;
import com.base.basemodule.cache.DataCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** E1 the image collage from the home tool: its layouts for two pictures, the pictures into the cells, the export, leaving. */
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
        resetStatic(com.aldatro.video.utils.ClickGuard.class, "lastClickTime", null, 0L);
        resetStatic(cn.forward.androids.utils.ClickUtils.class, "lastClickTime", null, 0L);
    }

    @After
    public void tearDown() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // the tap guard is static: the next test's clock starts again near 0
        resetStatic(cn.forward.androids.utils.ClickUtils.class, "lastClickTime", null, 0L);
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

    /** The list's item at that place, the list laid out as on the screen. */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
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

        // the picture panel lists the device's two pictures; a tap puts each into a cell
        RecyclerView pictures = screen.findViewById(R.id.image_list);
        waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 2);
        item(pictures, 0).performClick();
        item(pictures, 1).performClick();
        RecyclerView layouts = screen.findViewById(R.id.border_color);
        assertEquals(2, layouts.getAdapter().getItemCount());
        Field shapes = PuzzleImgPanel.class.getDeclaredField("puzzleModel");
        shapes.setAccessible(true);
        PuzzleImgModel model = (PuzzleImgModel) shapes.get(screen.controller.findHandler(PuzzleImgPanel.class));
        assertEquals(2, model.getShapeModes().size());
        assertEquals(0.5, model.getShapeModes().get(1).getPath().getPoints().get(0).x, 1e-9); // side by side

        // the second layout stacks them: the second cell's top edge is the middle
        item(layouts, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Point> lower = model.getShapeModes().get(1).getPath().getPoints();
        assertEquals(0.0, lower.get(0).x, 1e-9);
        assertEquals(0.5, lower.get(0).y, 1e-9);
        assertEquals(0.75, model.getShapeModes().get(1).getCenter().y, 1e-9);

        File exported = new File(FileUtils.getTmpDownloadDir(), "imgs");
        screen.findViewById(R.id.btn_output).performClick();
        waitFor(() -> exported.list() != null && exported.list().length == 1);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(exported, exported.list()[0]).getPath(), size);
        assertTrue(size.outWidth > 1);
        assertEquals(size.outWidth, size.outHeight); // the square canvas

        // leaving a collage that holds pictures asks first, then deletes its folder
        File folder = new File(screen.templateFile);
        assertTrue(folder.isDirectory());
        screen.findViewById(R.id.iv_close).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.tv_sure).performClick();
        assertFalse(folder.exists());
        assertTrue(screen.isFinishing());
        opened.pause().stop().destroy();
    }
}
