package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;

import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Background of the main track: the output of a blur pass (the clip's own frame, cropped and
 * blurred), scaled to cover the frame, shown wherever the clip is transparent.
 */
public class ReferenceSizeTransition extends ShaderFilter {
    private static final String SHADER = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D backgroundTexture;\n"
            + "uniform float inputWidth;\n"
            + "uniform float inputHeight;\n"
            + "uniform float backgroundWidth;\n"
            + "uniform float backgroundHeight;\n"
            + "void main() {\n"
            + "    vec4 frame = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    if (backgroundWidth > 0.0 && backgroundHeight > 0.0) {\n"
            + "        float scale = max(inputWidth / backgroundWidth, inputHeight / backgroundHeight);\n"
            + "        uv = (uv - 0.5) * vec2(inputWidth, inputHeight) / (vec2(backgroundWidth, backgroundHeight) * scale) + 0.5;\n"
            + "    }\n"
            + "    vec4 background = texture2D(backgroundTexture, uv);\n"
            + "    gl_FragColor = vec4(mix(background.rgb, frame.rgb, frame.a), 1.0);\n"
            + "}\n";

    private final ShaderEffect reference;
    private int backgroundLocation;
    private int backgroundWidthLocation;
    private int backgroundHeightLocation;

    public ReferenceSizeTransition(ShaderEffect reference) {
        super(SHADER);
        this.reference = reference;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE22);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, reference.outputTexture);
        GLES20.glUniform1i(backgroundLocation, 22);
        GLES20.glUniform1f(backgroundWidthLocation, reference.getTextureWidth());
        GLES20.glUniform1f(backgroundHeightLocation, reference.getTextureHeight());
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        backgroundLocation = GLES20.glGetUniformLocation(program, "backgroundTexture");
        backgroundWidthLocation = GLES20.glGetUniformLocation(program, "backgroundWidth");
        backgroundHeightLocation = GLES20.glGetUniformLocation(program, "backgroundHeight");
    }
}
