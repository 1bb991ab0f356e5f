/*
 * Holds a private vertex shader that passes full-screen quad positions through unchanged and
 * derives a texture coordinate for each one.
 */
package com.pribelio.sdk.subtitle;

/**
 * Shared full-screen vertex shader source for the subtitle distance-field passes.
 */
public final class SubtitleDistanceFieldKt {
    /**
     * Maps each position from the -1..1 range to 0..1, so corner (-1,-1) samples texture origin
     * (0,0) and corner (1,1) samples (1,1).
     */
    private static final String DF_VERTEX =
            "\n"
                    + "    attribute vec2 aPosition;\n"
                    + "    varying vec2 vTexCoord;\n"
                    + "    void main() {\n"
                    + "        gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                    + "        vTexCoord = aPosition * 0.5 + 0.5;\n"
                    + "    }\n";
}
