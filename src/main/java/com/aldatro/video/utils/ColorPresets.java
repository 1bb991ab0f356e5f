package com.aldatro.video.utils;

/** Colour-matrix presets of the picture editor. */
public class ColorPresets {
    /** The 4x5 identity colour matrix: colours stay as they are. */
    public static final float[] DEFAULT_MATRIX = {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};
}
