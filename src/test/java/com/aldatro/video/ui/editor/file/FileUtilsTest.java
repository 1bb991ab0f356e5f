package com.aldatro.video.ui.editor.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.aldatro.video.base.JFTBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Temporary crop pictures are cleared where they were saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUtilsTest {
    @Test
    public void clearingAPrefixDeletesOnlyThosePictures() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File crop = new File(FileUtils.saveImageWithPrefix(bitmap, "crop_img"));
        File other = new File(FileUtils.saveImage(bitmap));
        assertTrue(crop.exists());

        FileUtils.deleteImagesWithPrefix("crop_img");

        assertFalse(crop.exists());
        assertTrue(other.exists());
    }
}
