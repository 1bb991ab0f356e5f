package com.aldatro.video.ui.edit.puzzleimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.puzzle.PuzzleLayouts;
import com.aldatro.video.ui.edit.puzzle.PuzzleUtils;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

/** E1: the image collage opens from the home tool on the default picture; leaving it unsaved deletes its folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class PuzzleImgActivityTest {

    @Test
    public void opensOnTheDefaultPictureAndLeavingDeletesTheUnsavedCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the transparent background picture the installed app keeps in its files (nothing in the tree writes it)
        Bitmap background = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "bg_trans.png"))) {
            background.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Method register = Class.forName("com.aldatro.video.ui.RoutesInBuild").getDeclaredMethod("register");
        register.setAccessible(true);
        register.invoke(null);
        // as home tool 36 does
        JFTBaseActivity<?> home = Robolectric.buildActivity(JFTBaseActivity.class).get();
        MediaAssetsComposition composition = PuzzleUtils.createComposition(home, PuzzleLayouts.getInstance().createUniformGrid(1, 1));
        ARouter.getInstance().build("/ui/edit/ActivityPuzzleImg").withString("type_template_file", composition.editorDirectory).navigation(app);
        shadowOf(Looper.getMainLooper()).idle();
        PuzzleImgActivity screen = Robolectric.buildActivity(PuzzleImgActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 1500 && screen.controller == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(screen.controller);
        assertEquals(1, screen.mediaComposition.getAssets().size());
        assertEquals(3.0, screen.mediaComposition.getAssets().get(0).getRange().getDuration(), 1e-9);
        assertEquals(1.0, screen.mediaComposition.customRatio, 1e-9); // the square picture sets the canvas
        File folder = new File(screen.templateFile);
        assertTrue(folder.isDirectory());

        screen.findViewById(R.id.iv_close).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.tv_sure).performClick();
        assertFalse(folder.exists());
        assertTrue(screen.isFinishing());
    }
}
