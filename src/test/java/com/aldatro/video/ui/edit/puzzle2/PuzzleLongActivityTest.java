package com.aldatro.video.ui.edit.puzzle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.model.PuzzleLongEntity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.edit.puzzle2.view.PuzzleLongView;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.widget.CardMessageDialog;
import com.aldatro.video.widget.ImageTipDialog;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A long image stacks the picked pictures top to bottom at the export width, or side by side, and is saved as one JPEG. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleLongActivityTest {

    private static String picture(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** As the home tool does after the picker: the paths, then the route; the screen once its first picture is drawn. */
    private static PuzzleLongActivity open() throws Exception {
        PuzzleLongActivity screen = launch().get();
        waitForPictures(screen.findViewById(R.id.puzzleLongView));
        return screen;
    }

    private static ActivityController<PuzzleLongActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RoutesInBuild.register();
        File dir = app.getFilesDir();
        PuzzleLongActivity.selectedImagePaths = new ArrayList<>(Arrays.asList(picture(dir, "top.png", Color.RED), picture(dir, "bottom.png", Color.BLUE)));
        ARouter.getInstance().build("/ui/func/PuzzleLongActivity").navigation(app);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(PuzzleLongActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** Waits until the view shows all its pictures (loaded off the main thread), each laid out at its place. */
    private static void waitForPictures(PuzzleLongView view) throws Exception {
        Field loaded = PuzzleLongView.class.getDeclaredField("bitmapCache");
        loaded.setAccessible(true);
        Map<?, ?> shown = (Map<?, ?>) loaded.get(null);
        Field pictures = PuzzleLongView.class.getDeclaredField("entities");
        pictures.setAccessible(true);
        for (long end = System.currentTimeMillis() + 20000; (!shown.keySet().containsAll(PuzzleLongActivity.selectedImagePaths)
                || view.renderToBitmap() == null || view.getWidth() == 0 || view.isLayoutRequested()
                || ((List<PuzzleLongEntity>) pictures.get(view)).stream().anyMatch(picture -> picture.distRect == null))
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps save and reads the long image written once its tip dialog shows. */
    private static Bitmap save(PuzzleLongActivity screen) throws Exception {
        HomeCells.clearTapGuards();
        HomeCells.touch(screen.findViewById(R.id.next_button));
        File imgs = new File(FileUtils.getTmpDownloadDir() + "imgs/");
        // the save is done when its tip dialog shows
        for (long end = System.currentTimeMillis() + 20000; !(ShadowDialog.getLatestDialog() instanceof ImageTipDialog) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File[] saved = imgs.listFiles((d, n) -> n.endsWith("_result.jpg"));
        assertNotNull(saved);
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    @Test
    public void stacksThePicturesAtTheExportWidthAndSavesTheLongImage() throws Exception {
        PuzzleLongActivity screen = open();
        // a picture touched shows its menu, all five cells (替换 to 删除) side by side on the screen
        PuzzleLongView view = screen.findViewById(R.id.puzzleLongView);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        HomeCells.touch(screen, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 4f);
        RecyclerView menu = screen.findViewById(R.id.menu_view);
        for (long end = System.currentTimeMillis() + 20000; (menu.getWidth() == 0 || menu.isLayoutRequested()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, menu.getChildCount());
        Bitmap result = save(screen);
        // two 400x200 pictures at the 1280 export width: 640 high each
        assertEquals(1280, result.getWidth());
        assertEquals(1280, result.getHeight());
        assertEquals(Color.RED, nearest(result.getPixel(640, 320)));
        assertEquals(Color.BLUE, nearest(result.getPixel(640, 960)));
        // the saved image's dialog closed, close ends the screen
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.iv_close));
        HomeCells.touch(screen.findViewById(R.id.iv_close));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void horizontalPutsThePicturesSideBySideAtTheExportHeight() throws Exception {
        PuzzleLongActivity screen = open();
        HomeCells.clearTapGuards();
        HomeCells.touch(screen.findViewById(R.id.rb_h));
        waitForPictures(screen.findViewById(R.id.puzzleLongViewH));
        Bitmap result = save(screen);
        // two 400x200 pictures at the 1280 export height: 2560 wide each
        assertEquals(5120, result.getWidth());
        assertEquals(1280, result.getHeight());
        assertEquals(Color.RED, nearest(result.getPixel(1280, 640)));
        assertEquals(Color.BLUE, nearest(result.getPixel(3840, 640)));
    }

    @Test
    public void afterASaveTheViewStillShowsEachPictureInItsPlace() throws Exception {
        PuzzleLongActivity screen = open();
        save(screen);
        PuzzleLongView view = screen.findViewById(R.id.puzzleLongView);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.RED, nearest(shown.getPixel(view.getWidth() / 2, view.getHeight() / 4)));
        assertEquals(Color.BLUE, nearest(shown.getPixel(view.getWidth() / 2, view.getHeight() * 3 / 4)));
    }

    @Test
    public void aScreenMadeAnewAsThePhoneTurnsStillShowsThePictures() throws Exception {
        ActivityController<PuzzleLongActivity> screen = launch();
        waitForPictures(screen.get().findViewById(R.id.puzzleLongView));
        PuzzleLongView view = screen.recreate().get().findViewById(R.id.puzzleLongView);
        waitForPictures(view);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.RED, nearest(shown.getPixel(view.getWidth() / 2, view.getHeight() / 4)));
        assertEquals(Color.BLUE, nearest(shown.getPixel(view.getWidth() / 2, view.getHeight() * 3 / 4)));
    }

    @Test
    public void aScreenRestoredAfterTheAppWasClosedInTheBackgroundOpensWithoutAPictureAndItsSaveEndsTheLoading() throws Exception {
        ActivityController<PuzzleLongActivity> first = launch();
        android.os.Bundle state = new android.os.Bundle();
        first.saveInstanceState(state);
        PuzzleLongActivity.selectedImagePaths = null; // the new process has no picked paths
        PuzzleLongActivity screen = Robolectric.buildActivity(PuzzleLongActivity.class, first.getIntent()).setup(state).get();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_imgs)).getAdapter().getItemCount());
        // with nothing to save, the save's loading shows and goes again
        HomeCells.clearTapGuards();
        HomeCells.touch(screen.findViewById(R.id.next_button));
        for (long end = System.currentTimeMillis() + 5000; !(ShadowDialog.getLatestDialog() instanceof CardMessageDialog
                && !ShadowDialog.getLatestDialog().isShowing()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the loading is still up", ShadowDialog.getLatestDialog() instanceof CardMessageDialog);
        assertFalse("the loading is still up", ShadowDialog.getLatestDialog().isShowing());
    }

    /** JPEG shifts colours a little: the pure colour nearest the pixel. */
    private static int nearest(int pixel) {
        return Color.rgb(Color.red(pixel) > 127 ? 255 : 0, Color.green(pixel) > 127 ? 255 : 0, Color.blue(pixel) > 127 ? 255 : 0);
    }
}
