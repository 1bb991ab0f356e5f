/*
 * Runs one nearest-seed propagation pass over a texture whose texels hold encoded seed coordinates
 * or all-zero for no seed. Each fragment compares its own seed with eight neighbours at stepSize
 * pixels away and keeps whichever is closest to its pixel centre. compile must run with a current
 * GL context before draw, and release deletes the program so compile can be called again. The
 * full-screen quad buffer comes from DistanceFieldGL and is shared with the other distance-field
 * passes.
 */
package com.pribelio.sdk.subtitle;

import android.opengl.GLES20;

import com.pribelio.sdk.opengl.OpenGLHelper;

import java.nio.Buffer;

public final class SubtitleJfaShader {
    /**
     * Each channel is rounded back to a byte, so x = r*256 + g - 1 (r=0, g=6 gives x=5). An
     * all-zero texel is treated as empty and scores 1e20, so any real seed beats it. Neighbour
     * lookups are clamped to the texture edge, and the seed's +0.5 matches the pixel centres
     * produced by vTexCoord*uTextureSize.
     */
    private final String frag =
            "\n"
                    + "        precision highp float;\n"
                    + "        varying vec2 vTexCoord;\n"
                    + "        uniform sampler2D uSeedTexture;\n"
                    + "        uniform vec2 uTexelSize;\n"
                    + "        uniform vec2 uTextureSize;\n"
                    + "        uniform float uStepPx;\n"
                    + "        bool isValid(vec4 p) { return dot(p, vec4(1.0)) > 0.0; }\n"
                    + "        vec2 decodeCoord(vec4 p) {\n"
                    + "            vec4 b = floor(p * 255.0 + vec4(0.5));\n"
                    + "            return vec2(b.r * 256.0 + b.g, b.b * 256.0 + b.a) - vec2(1.0);\n"
                    + "        }\n"
                    + "        float dsq(vec4 p, vec2 px) {\n"
                    + "            if (!isValid(p)) return 1.0e20;\n"
                    + "            vec2 seed = decodeCoord(p) + vec2(0.5);\n"
                    + "            vec2 d = px - seed; return dot(d, d);\n"
                    + "        }\n"
                    + "        void main() {\n"
                    + "            vec2 pixel = vTexCoord * uTextureSize;\n"
                    + "            vec4 best = texture2D(uSeedTexture, vTexCoord);\n"
                    + "            float bestD = dsq(best, pixel);\n"
                    + "            for (int y = -1; y <= 1; y++) {\n"
                    + "                for (int x = -1; x <= 1; x++) {\n"
                    + "                    vec2 off = vec2(float(x), float(y)) * uStepPx * uTexelSize;\n"
                    + "                    vec4 s = texture2D(uSeedTexture, clamp(vTexCoord + off, vec2(0.0), vec2(1.0)));\n"
                    + "                    float d = dsq(s, pixel);\n"
                    + "                    if (d < bestD) { bestD = d; best = s; }\n"
                    + "                }\n"
                    + "            }\n"
                    + "            gl_FragColor = best;\n"
                    + "        }\n"
                    + "    ";

    /**
     * GL program handle, 0 before compile and after release.
     */
    private int program;

    /**
     * Must run on the thread that owns the GL context, and the vertex and fragment shaders are
     * linked under the label passed last.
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
                gl.loadShader(GLES20.GL_FRAGMENT_SHADER, this.frag), "jfa");
    }

    /**
     * Draws into whatever framebuffer is bound, with inputTexture on unit 0. width and height must
     * be the texture size in pixels and nonzero, since they become reciprocals; with width 512 and
     * stepSize 4, neighbours sit 4/512 apart in texture space.
     */
    public final void draw(int inputTexture, int width, int height, float stepSize) {
        OpenGLHelper.Companion.ensureDefaultVertexState("SubtitleDistanceField");
        GLES20.glUseProgram(this.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "uSeedTexture"), 0);
        // Converts the pixel step into texture-space offsets for the neighbour lookups.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(this.program, "uTexelSize"), 1.0f / width, 1.0f / height);
        // Lets the shader turn vTexCoord into pixel units, the same units as the decoded seed
        // coordinates.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(this.program, "uTextureSize"), width, height);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(this.program, "uStepPx"), stepSize);
        // A location of -1 means the attribute is absent from the linked program, so the vertex
        // array setup and teardown are skipped.
        int position = GLES20.glGetAttribLocation(this.program, "aPosition");
        if (position >= 0) {
            GLES20.glEnableVertexAttribArray(position);
            // The shared quad buffer is rewound before being passed, because the attribute pointer
            // reads from its current position.
            DistanceFieldGL gl = DistanceFieldGL.INSTANCE;
            ((Buffer) gl.getFullscreenQuad()).position(0);
            // A stride of 8 bytes is two floats per vertex.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, gl.getFullscreenQuad());
        }
        // Four vertices cover the whole target.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disables the array again so the enabled attribute does not carry over into later draws
        // with other programs.
        if (position >= 0) {
            GLES20.glDisableVertexAttribArray(position);
        }
    }

    /**
     * Returns 0 until compile has run or after release.
     */
    public final int getProgram() {
        return this.program;
    }

    /**
     * Zeroing the handle makes repeated calls harmless and prevents deleting the same program
     * twice.
     */
    public final void release() {
        int program = this.program;
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            this.program = 0;
        }
    }
}
