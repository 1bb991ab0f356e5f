package com.aldatro.video.utils;

import org.apache.commons.io.FilenameUtils;

/** File-name parts of a path or address. */
public class FileNameUtils {

    public static String getName(String path) {
        return FilenameUtils.getName(path);
    }

    public static String getBaseName(String path) {
        return FilenameUtils.getBaseName(path);
    }

    public static String getExtension(String path) {
        return FilenameUtils.getExtension(path);
    }

    public static String removeExtension(String path) {
        return FilenameUtils.removeExtension(path);
    }

    /** The folder a downloaded zip is unpacked into: its file name without ".zip", as the editors look it up. */
    public static String getCacheName(String fileName) {
        return fileName.replaceAll("\\.zip", "");
    }
}
