package com.aldatro.video.ui.edit.handler.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Size;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.WatermarkingEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The watermark pictures the watermark panel's grid shows and the preview lays over the video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkRendererTest {
    private static final Size VIDEO = new Size(720, 1280);

    private static WatermarkingEntity preset(WatermarkingEntity.WatermarkingType type) {
        for (WatermarkingEntity preset : WatermarkingTemplates.createTemplates(VIDEO)) {
            if (preset.getType() == type) return preset;
        }
        throw new AssertionError(type);
    }

    private static Bitmap render(WatermarkingEntity watermark) {
        TemplateMediaAssetsComposition composition = new TemplateMediaAssetsComposition();
        composition.setVideoPreviewSize(VIDEO);
        return WatermarkRenderer.getInstance().renderWatermarkBitmap(composition, watermark, new Size(160, 160));
    }

    /** The box around the picture's drawn pixels. */
    private static Rect inked(Bitmap picture) {
        Rect box = new Rect(picture.getWidth(), picture.getHeight(), -1, -1);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (picture.getPixel(x, y) >>> 24 != 0) box.union(x, y);
            }
        }
        return box;
    }

    /** The grid's vertical watermarks stand their characters one under another, not all on one spot. */
    @Test
    public void aVerticalWatermarksCharactersStandOneUnderAnother() {
        for (WatermarkingEntity.WatermarkingType type : new WatermarkingEntity.WatermarkingType[]{
                WatermarkingEntity.WatermarkingType.Watermarking08, WatermarkingEntity.WatermarkingType.Watermarking09}) {
            Rect drawn = inked(render(preset(type)));
            // four 40 px characters, one under another
            assertTrue(type + " drawn " + drawn, drawn.height() > 120);
        }
    }

    /** A watermark with a margin is drawn whole within it: its background fills all but an even margin. */
    @Test
    public void aPaddedWatermarkIsDrawnInTheMiddle() {
        Bitmap picture = render(preset(WatermarkingEntity.WatermarkingType.Watermarking12));
        Rect drawn = inked(picture);
        assertEquals(drawn.left, picture.getWidth() - 1 - drawn.right, 1);
        assertEquals(drawn.top, picture.getHeight() - 1 - drawn.bottom, 1);
    }

    /** A framed or crossed watermark whose text colour is empty still renders, its lines in the text's colour. */
    @Test
    public void aWatermarkWithAnEmptyTextColourStillRenders() {
        for (WatermarkingEntity.WatermarkingType type : new WatermarkingEntity.WatermarkingType[]{
                WatermarkingEntity.WatermarkingType.Watermarking02, WatermarkingEntity.WatermarkingType.Watermarking04}) {
            WatermarkingEntity watermark = preset(type);
            watermark.setTextColor("");
            assertTrue(type + " drew nothing", inked(render(watermark)).width() > 0);
        }
    }

    /** A watermark with a font file is drawn in that font: its letters take another width than the default font's. */
    @Test
    public void aWatermarksFontFileIsUsed() throws Exception {
        File font = new File(JFTBaseApplication.instance.getFilesDir(), "SHRIMP.ttf");
        try (InputStream in = JFTBaseApplication.instance.getAssets().open("SHRIMP.ttf")) {
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        WatermarkingEntity plain = preset(WatermarkingEntity.WatermarkingType.Watermarking01);
        plain.setText("Water");
        WatermarkingEntity styled = preset(WatermarkingEntity.WatermarkingType.Watermarking01);
        styled.setText("Water");
        styled.setFontPath(font.getPath());
        assertNotEquals(inked(render(plain)).width(), inked(render(styled)).width());
    }
}
