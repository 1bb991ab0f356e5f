package com.aldatro.video.ui.template.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.aldatro.video.ui.template.model.MediaAsset;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Transition between two picture-in-picture clips drawn over the timeline: over its window the
 * last frame of the first clip (fromFilePath) fades into the first frame of the next one
 * (toFilePath).
 */
public class CrossFadeTransition extends ShaderFilter {
    private static final String SHADER = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D fromTexture;\n"
            + "uniform sampler2D toTexture;\n"
            + "uniform float progress;\n"
            + "void main() {\n"
            + "    vec2 uv = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 over = mix(texture2D(fromTexture, uv), texture2D(toTexture, uv), progress);\n"
            + "    gl_FragColor = vec4(mix(base.rgb, over.rgb, over.a), max(base.a, over.a));\n"
            + "}\n";

    private final MediaAsset.ClipTranslationPair.TransInfo transInfo;
    private int fromTexture;
    private int toTexture;
    private int fromLocation;
    private int toLocation;
    private int progressLocation;

    public CrossFadeTransition(MediaAsset.ClipTranslationPair.TransInfo transInfo) {
        super(SHADER);
        this.transInfo = transInfo;
    }

    /**
     * 0 at the start of the window, 1 at its end.
     */
    static float progress(long time, long start, long duration) {
        if (duration <= 0) {
            return 1f;
        }
        return Math.max(0f, Math.min(1f, (time - start) / (float) duration));
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        if (fromTexture <= 0) {
            fromTexture = OverlayShaders.upload(copy(transInfo.fromFilePath), fromTexture);
        }
        if (toTexture <= 0) {
            toTexture = OverlayShaders.upload(copy(transInfo.toFilePath), toTexture);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE20);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fromTexture);
        GLES20.glUniform1i(fromLocation, 20);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE21);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toTexture);
        GLES20.glUniform1i(toLocation, 21);
        GLES20.glUniform1f(progressLocation, progress(context.effectTime, transInfo.startTime, transInfo.duration));
    }

    /** The bitmaps stay with the pair; the upload recycles its copy. */
    private static Bitmap copy(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        fromLocation = GLES20.glGetUniformLocation(program, "fromTexture");
        toLocation = GLES20.glGetUniformLocation(program, "toTexture");
        progressLocation = GLES20.glGetUniformLocation(program, "progress");
    }

    @Override
    public void onCleanup() {
        GlPrograms.deleteTexture(fromTexture);
        GlPrograms.deleteTexture(toTexture);
        fromTexture = 0;
        toTexture = 0;
        super.onCleanup();
    }
}
