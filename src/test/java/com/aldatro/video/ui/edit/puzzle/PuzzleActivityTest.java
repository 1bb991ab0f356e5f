package com.aldatro.video.ui.edit.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.alibaba.android.arouter.launcher.ARouter;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** B11: a saved two-cell video collage reopens with both cells filled (no picker on them), and export starts. */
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
    public void reopensTheCollageWithItsCellsFilledAndStartsTheExport() throws Exception {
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

        screen.findViewById(R.id.btn_output).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("开始导出", ShadowToast.getTextOfLatestToast());
    }
}
