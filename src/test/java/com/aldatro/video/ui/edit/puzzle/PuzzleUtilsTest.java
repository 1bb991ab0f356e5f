package com.aldatro.video.ui.edit.puzzle;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Collage cells: pictures fill the cells of a new 1080x1080 collage with equal gaps and cover each cell. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleUtilsTest {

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
    public void picturesFillTheCellsLeftToRightWithEqualGapsAndCoverTheirCell() throws Exception {
        JFTBaseActivity<?> activity = Robolectric.buildActivity(JFTBaseActivity.class).get();
        PuzzleUtils.clearRectMap();
        Rect[][] halves = {{new Rect(0f, 0f, 0.5f, 1f), new Rect(0.5f, 0f, 0.5f, 1f)}};
        TemplateMediaAssetsComposition collage = PuzzleUtils.createComposition(activity, halves);
        collage.getPuzzle().setBorderWidth(27); // gap unit D = 2 * 27 / 1080 = 0.05
        assertEquals(2, PuzzleUtils.emptySlotCount(collage));

        File dir = JFTBaseApplication.instance.getFilesDir();
        PuzzleUtils.addMediaList(collage, new ArrayList<>(Arrays.asList(picture(dir, "a.png"), picture(dir, "b.png"))),
                collage.getPuzzle().getTempRealRect().get(0));

        assertEquals(2, collage.getLayers().size());
        assertEquals(1, PuzzleUtils.emptySlotCount(collage)); // never below 1
        float d = 0.05f;
        float cellWidth = 0.5f - 3 * d / 4; // outer edge insets D/2, the seam D/4
        MediaAsset left = collage.getLayers().get(0).getAsset();
        MediaAsset right = collage.getLayers().get(1).getAsset();
        assertEquals(d / 2 + cellWidth / 2, left.metadata.center.x, 1e-4);
        assertEquals(0.5f + d / 4 + cellWidth / 2, right.metadata.center.x, 1e-4);
        assertEquals(0.5f, left.metadata.center.y, 1e-4);
        // the gap between the cells equals the gap at the canvas edge
        assertEquals(d / 2, (right.metadata.center.x - cellWidth / 2) - (left.metadata.center.x + cellWidth / 2), 1e-4);
        // a 400x200 picture in a cell 0.4625 x 0.95 of 1080: the height decides the scale, the width is cropped
        float scale = (int) ((1 - d) * 1080) / 200f;
        assertEquals(scale, left.metadata.scale, 1e-4);
        assertEquals((int) (cellWidth * 1080) / 400f / scale, left.metadata.getCroppedRect().width, 1e-3);
        assertEquals(1f, left.metadata.getCroppedRect().height, 1e-4);
        LayerAssetComposition layer = collage.getLayers().get(0);
        assertEquals(PuzzleUtils.getRectOfLayer(layer), collage.getPuzzle().getTempRealRect().get(0));
    }

    @Test
    public void withNoCellTouchedEveryPictureTakesAnEmptyCell() throws Exception {
        JFTBaseActivity<?> activity = Robolectric.buildActivity(JFTBaseActivity.class).get();
        PuzzleUtils.clearRectMap();
        Rect[][] halves = {{new Rect(0f, 0f, 0.5f, 1f), new Rect(0.5f, 0f, 0.5f, 1f)}};
        TemplateMediaAssetsComposition collage = PuzzleUtils.createComposition(activity, halves);
        File dir = JFTBaseApplication.instance.getFilesDir();
        PuzzleUtils.addMediaList(collage, new ArrayList<>(Arrays.asList(picture(dir, "a.png"), picture(dir, "b.png"))), null);
        assertEquals(2, collage.getLayers().size());
    }

    @Test
    public void oneAfterAnotherTheCollageLastsAsLongAsItsClipsTogether() throws Exception {
        JFTBaseActivity<?> activity = Robolectric.buildActivity(JFTBaseActivity.class).get();
        PuzzleUtils.clearRectMap();
        Rect[][] halves = {{new Rect(0f, 0f, 0.5f, 1f), new Rect(0.5f, 0f, 0.5f, 1f)}};
        TemplateMediaAssetsComposition collage = PuzzleUtils.createComposition(activity, halves);
        File dir = JFTBaseApplication.instance.getFilesDir();
        LocalMedia a = picture(dir, "a.png");
        LocalMedia b = picture(dir, "b.png");
        a.setDuration(2000);
        b.setDuration(3000);
        PuzzleUtils.addMediaList(collage, new ArrayList<>(Arrays.asList(a, b)), collage.getPuzzle().getTempRealRect().get(0));
        PuzzleUtils.applyPlayOrder(collage, 1);
        PuzzleUtils.applyPlayOrder(collage, 1); // each later edit applies the order again
        assertEquals(5_000_000L, collage.getAssets().get(0).getRange().getDurationL());
    }
}
