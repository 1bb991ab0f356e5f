package com.aldatro.video.ui.template.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.edit.handler.water.WatermarkRenderer;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.WatermarkingEntity;
import com.aldatro.video.ui.template.shader.ShaderSources;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Moving watermark (types 06 to 08): the watermark drawn by WatermarkRenderer travels over the
 * frame along the type's path, one round every animationDuration seconds.
 */
public class WatermarkFx extends ShaderFilter {
    private final TemplateMediaAssetsComposition composition;
    private final WatermarkingEntity entity;
    private int texture;
    private int textureWidth;
    private int textureHeight;
    private int watermarkTextureLocation;
    private int watermarkWidthLocation;
    private int watermarkHeightLocation;
    private int animationDurationLocation;
    private int animationTypeLocation;
    private int alphaLocation;

    public WatermarkFx(TemplateMediaAssetsComposition composition, WatermarkingEntity entity) {
        super(ShaderSources.Companion.getWatermarkShader());
        this.composition = composition;
        this.entity = entity;
    }

    /** The path the shader follows: 1 diagonal, 2 down and up, 8 a four-point round. */
    static int animationType(WatermarkingEntity.WatermarkingType type) {
        if (type == WatermarkingEntity.WatermarkingType.Watermarking06) {
            return 1;
        }
        if (type == WatermarkingEntity.WatermarkingType.Watermarking07) {
            return 2;
        }
        return 8;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        if (texture <= 0) {
            Bitmap bitmap = WatermarkRenderer.getInstance().renderWatermarkBitmap(composition, entity,
                    new Size(context.outputVideoFrame.width, context.outputVideoFrame.height));
            if (bitmap != null) {
                textureWidth = bitmap.getWidth();
                textureHeight = bitmap.getHeight();
            }
            texture = OverlayShaders.upload(bitmap, texture);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE22);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(watermarkTextureLocation, 22);
        GLES20.glUniform1f(watermarkWidthLocation, textureWidth);
        GLES20.glUniform1f(watermarkHeightLocation, textureHeight);
        GLES20.glUniform1f(animationDurationLocation, entity.animationDuration);
        GLES20.glUniform1i(animationTypeLocation, animationType(entity.getType()));
        GLES20.glUniform1f(alphaLocation, entity.getAlpha());
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        watermarkTextureLocation = GLES20.glGetUniformLocation(program, "watermarkTexture");
        watermarkWidthLocation = GLES20.glGetUniformLocation(program, "watermarkWidth");
        watermarkHeightLocation = GLES20.glGetUniformLocation(program, "watermarkHeight");
        animationDurationLocation = GLES20.glGetUniformLocation(program, "animationDuration");
        animationTypeLocation = GLES20.glGetUniformLocation(program, "animationType");
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha");
    }

    @Override
    public void onCleanup() {
        GlPrograms.deleteTexture(texture);
        texture = 0;
        super.onCleanup();
    }
}
