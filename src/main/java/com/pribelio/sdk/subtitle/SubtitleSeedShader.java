/*
 * Builds the seed texture for the distance-field passes by reading the alpha of a mask texture in
 * one full-screen draw. Texels with alpha below 0.5 become all-zero, which the propagation pass
 * treats as empty. Every other texel stores its own pixel coordinate plus one, split into high and
 * low bytes. The compile, draw and release order is the same as in the propagation shader.
 */
package com.pribelio.sdk.subtitle;

import android.opengl.GLES20;

import com.pribelio.sdk.opengl.OpenGLHelper;

import java.nio.Buffer;

public final class SubtitleSeedShader {
    /**
     * A fragment at x 300 gives coord 301, so hx=1 and lx=45, and the decoder recovers 1*256+45-1
     * = 300. The +1 keeps pixel (0,0) from encoding as the empty all-zero value. The target must
     * keep 8 bits per channel for the bytes to survive.
     */
    private final String frag =
            "\n"
                    + "        precision highp float;\n"
                    + "        varying vec2 vTexCoord;\n"
                    + "        uniform sampler2D uMaskTexture;\n"
                    + "        void main() {\n"
                    + "            float sdf = texture2D(uMaskTexture, vTexCoord).a;\n"
                    + "            if (sdf < 0.5) { gl_FragColor = vec4(0.0); return; }\n"
                    + "            vec2 coord = floor(gl_FragCoord.xy) + vec2(1.0);\n"
                    + "            float hx = floor(coord.x / 256.0); float lx = coord.x - hx * 256.0;\n"
                    + "            float hy = floor(coord.y / 256.0); float ly = coord.y - hy * 256.0;\n"
                    + "            gl_FragColor = vec4(hx, lx, hy, ly) / 255.0;\n"
                    + "        }\n"
                    + "    ";

    /**
     * GL program handle, 0 before compile and after release.
     */
    private int program;

    /**
     * Needs a current GL context and must be called before draw.
     */
    public final void compile() {
        DistanceFieldGL gl = DistanceFieldGL.INSTANCE;
        this.program = gl.link(gl.loadShader(GLES20.GL_VERTEX_SHADER,
                "\n"
                        + "    attribute vec2 aPosition;\n"
                        + "    varying vec2 vTexCoord;\n"
                        + "    void main() {\n"
                        + "        gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                        + "        vTexCoord = aPosition * 0.5 + 0.5;\n"
                        + "    }\n"),
                gl.loadShader(GLES20.GL_FRAGMENT_SHADER, this.frag), "seed");
    }

    /**
     * No size uniforms are set, because gl_FragCoord already gives each pixel's integer position
     * in the bound target.
     */
    public final void draw(int inputTexture) {
        OpenGLHelper.Companion.ensureDefaultVertexState("SubtitleDistanceField");
        GLES20.glUseProgram(this.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "uMaskTexture"), 0);
        int position = GLES20.glGetAttribLocation(this.program, "aPosition");
        if (position >= 0) {
            GLES20.glEnableVertexAttribArray(position);
            // Rewinds the shared quad buffer so the attribute pointer starts at the first vertex.
            DistanceFieldGL gl = DistanceFieldGL.INSTANCE;
            ((Buffer) gl.getFullscreenQuad()).position(0);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, gl.getFullscreenQuad());
        }
        // Four vertices cover the whole target.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Leaves the attribute disabled for whatever draws next.
        if (position >= 0) {
            GLES20.glDisableVertexAttribArray(position);
        }
    }

    public final int getProgram() {
        return this.program;
    }

    /**
     * Zeroing the handle makes repeated calls harmless and allows compile again.
     */
    public final void release() {
        int program = this.program;
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            this.program = 0;
        }
    }
}
