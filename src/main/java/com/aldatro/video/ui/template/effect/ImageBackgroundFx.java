package com.aldatro.video.ui.template.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.edit.handler.water.WatermarkRenderer;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.WatermarkingEntity;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Still watermark: the watermark drawn by WatermarkRenderer laid over the frame by the given
 * shader (tiled, brick-offset, aligned or rotated, see WatermarkingEntity.getFragmentString), at
 * the watermark's alpha.
 */
public class ImageBackgroundFx extends ShaderFilter {
    private final TemplateMediaAssetsComposition composition;
    private final WatermarkingEntity entity;
    private int texture;
    private int textureWidth;
    private int textureHeight;
    private int bgTextureLocation;
    private int upSideDownLocation;
    private int typeLocation;
    private int isPatternLocation;
    private int bgWidthLocation;
    private int bgHeightLocation;
    private int alphaLocation;

    public ImageBackgroundFx(TemplateMediaAssetsComposition composition, WatermarkingEntity entity, String fragmentShader) {
        super(fragmentShader);
        this.composition = composition;
        this.entity = entity;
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
        GLES20.glActiveTexture(GLES20.GL_TEXTURE27);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(bgTextureLocation, 27);
        GLES20.glUniform1i(upSideDownLocation, 0);
        GLES20.glUniform1i(typeLocation, 1);
        GLES20.glUniform1i(isPatternLocation, entity.isPattenImage() ? 1 : 0);
        GLES20.glUniform1f(bgWidthLocation, textureWidth);
        GLES20.glUniform1f(bgHeightLocation, textureHeight);
        GLES20.glUniform1f(alphaLocation, entity.getAlpha());
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        bgTextureLocation = GLES20.glGetUniformLocation(program, "bgImgTexture");
        upSideDownLocation = GLES20.glGetUniformLocation(program, "upSideDown");
        typeLocation = GLES20.glGetUniformLocation(program, "type");
        isPatternLocation = GLES20.glGetUniformLocation(program, "isPattenImage");
        bgWidthLocation = GLES20.glGetUniformLocation(program, "bgWidth");
        bgHeightLocation = GLES20.glGetUniformLocation(program, "bgHeight");
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha");
    }

    @Override
    public void onCleanup() {
        GlPrograms.deleteTexture(texture);
        texture = 0;
        super.onCleanup();
    }
}
