package com.aldatro.video.model;

/**
 * Parameter block of a template effect, overlay or transition entry; filePath is relative to the
 * template's folder.
 */
public class Parameter {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }
}
