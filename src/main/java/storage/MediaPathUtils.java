package storage;

import com.base.basetoolutilsmodule.file.FileUtils;

import java.io.File;

/**
 * Folders of the files the AI tools write.
 */
public class MediaPathUtils {
    /** Folder of the images the AI tools save, under the app's root folder. */
    public static String getAiImageDir() {
        return FileUtils.getRootDir() + "ai_image/";
    }

    public static String joinPath(String dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }
}
