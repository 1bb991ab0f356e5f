package com.aldatro.video.ui.editor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.aldatro.video.base.JFTBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Temporary crop pictures are cleared where they were saved; a text file is read and let go; files are renamed; caches are found. */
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

    @Test
    public void readingATextFileLeavesNoFileOpen() throws Exception {
        File text = File.createTempFile("config", ".json");
        Files.write(text.toPath(), "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 20; i++) {
            assertEquals("{\"a\":1}\n", FileUtils.readTextFile(text.getPath()));
        }

        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open += text.toPath().toRealPath().equals(fd.toPath().toRealPath()) ? 1 : 0;
            } catch (java.io.IOException closedMeanwhile) {
                // another thread's descriptor closed while the list was read
            }
        }
        assertEquals(0, open);
    }

    @Test
    public void aFileWithoutAnExtensionIsRenamed() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        File file = new File(folder, "voice");
        assertTrue(file.createNewFile());

        String renamed = FileUtils.renameFile(file.getPath(), "greeting");

        assertEquals(new File(folder, "greeting").getPath(), renamed);
        assertTrue(new File(renamed).exists());
    }

    @Test
    public void theCacheRootIsTheInternalCacheWhenNoExternalCacheIsThere() {
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        assertEquals(context.getCacheDir().getPath(), FileUtils.getCacheRootPath(context));
    }
}
