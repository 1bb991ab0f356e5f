package com.aldatro.video.ui.edit.imagefix;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an animation package folder (a downloaded text animation: config and its resources).
 */
public class AnimFileReader {

    /** The files the package folder holds, sorted by name; empty when the folder is missing. */
    public static List<File> read(String folder) {
        List<File> files = new ArrayList<>();
        File[] list = new File(folder).listFiles();
        if (list != null) {
            Arrays.sort(list);
            files.addAll(Arrays.asList(list));
        }
        return files;
    }
}
