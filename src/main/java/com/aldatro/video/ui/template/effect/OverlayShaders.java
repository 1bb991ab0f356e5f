package com.aldatro.video.ui.template.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Shader sources and a texture upload shared by the template's overlay effects.
 */
final class OverlayShaders {
    private OverlayShaders() {
    }

    /**
     * Lays overlayTexture (stretched over the frame, rows top first) over the frame by its alpha,
     * scaled by opacity.
     */
    static final String OVERLAY = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D overlayTexture;\n"
            + "uniform float opacity;\n"
            + "void main() {\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 over = texture2D(overlayTexture, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n"
            + "    float a = over.a * opacity;\n"
            + "    vec3 rgb = over.a > 0.0 ? over.rgb / over.a : over.rgb;\n"
            + "    gl_FragColor = vec4(mix(base.rgb, rgb, a), max(base.a, a));\n"
            + "}\n";

    /**
     * Uploads bitmap into texture (a new one when texture is 0 or less) and recycles it. Returns
     * the texture, or the old one when bitmap is null.
     */
    static int upload(Bitmap bitmap, int texture) {
        if (bitmap == null) {
            return texture;
        }
        if (texture <= 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        return texture;
    }
}
