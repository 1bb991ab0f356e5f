package com.aldatro.video.ui.template.glbase;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.model.Rect;

/**
 * Copies the part of the input inside rect (0..1 of the input, origin at the top left) to the
 * whole target. A null rect copies all of it.
 */
public class RectCropEffect extends ShaderEffect {
    private static final String CROP_SHADER = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec4 cropRect;\n"
            + "void main() {\n"
            + "    vec2 uv = vec2(cropRect.x + textureCoordinate.x * cropRect.z,\n"
            + "                   1.0 - cropRect.y - cropRect.w + textureCoordinate.y * cropRect.w);\n"
            + "    gl_FragColor = texture2D(inputImageTexture, uv);\n"
            + "}\n";

    public Rect rect;
    private int cropRectLocation;

    public RectCropEffect() {
        super(CROP_SHADER);
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);
        Rect crop = rect != null ? rect : new Rect();
        GLES20.glUniform4f(cropRectLocation, crop.x, crop.y, crop.width, crop.height);
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);
        cropRectLocation = GLES20.glGetUniformLocation(program, "cropRect");
    }
}
