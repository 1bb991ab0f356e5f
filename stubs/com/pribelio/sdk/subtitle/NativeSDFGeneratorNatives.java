/*
 * Stand-in for libsdfgenerator.so (JNI functions of NativeSDFGenerator), which can't be had here.
 * No font face can be opened (handle 0), so GlyphAtlas uses its own Paint-drawn bitmap glyphs;
 * nothing after opening a face is reached.
 */
package com.pribelio.sdk.subtitle;

public final class NativeSDFGeneratorNatives {
    private NativeSDFGeneratorNatives() {
    }

    public static long initFace(String fontPath) {
        return 0L;
    }
}
