/*
 * Masks a frame with a sticker image. The constructor reads the image's pixel size from its file.
 * On the first applyUniforms call, the image is loaded into a GL texture and its id is kept. Each
 * applyUniforms call then binds that texture to unit 2 and sends the interpolated keyframe's
 * rotation, real center offset and real size, along with the image width and height.
 * fetchUniformLocations fills the location fields that applyUniforms writes to, so it must run
 * first for the current program.
 */
package com.aldatro.video.ui.template.mask.effect;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.gleffect.StickerMaskShader;
import com.aldatro.video.ui.template.model.LayerMask;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * 自定义贴纸形状蒙版效果
 */
public class TextureMaskEffect extends MaskEffectBase {
    //旋转
    private int rotationLoc;
    //水平偏移
    private int offsetXLoc;
    //垂直偏移
    private int offsetYLoc;
    //矩形水平
    private int sizeXLoc;
    //矩形垂直
    private int sizeYLoc;
    //texture loc
    private int maskTextureLoc;
    //图片宽
    private int maskWidthLoc;
    //图片高
    private int maskHeightLoc;
    /**
     * GL texture id of the sticker image; -1 means it has not been loaded yet.
     */
    private int textureId9 = -1;
    private Size maskSize = new Size(0, 0);
    private String texturePath = "";

    public TextureMaskEffect(LayerMask mask, String stickerPath, MediaAsset media, Rect cropAdjustRect) {
        super(StickerMaskShader.Companion.getSource(), mask, media, cropAdjustRect);
        texturePath = stickerPath;
        // The image size is read once, from the file, and later sent as maskWidth and maskHeight.
        this.maskSize = MediaUtils2.getImageSize(stickerPath);
    }

    private void bindMaskTexture() {
        // Loads only while the id is negative, so after a load that returns a non-negative id,
        // later frames reuse that texture instead of reloading it.
        if (textureId9 < 0) {
            textureId9 = MediaUtils2.loadTexture(texturePath, textureId9);
        }
    }

    /**
     * 准备渲染参数
     */
    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext ctx) {
        super.applyUniforms(ctx);
        bindMaskTexture();
        // Texture unit 2 here must match the value 2 given to maskTexture below; changing one
        // without the other makes the shader sample the wrong texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId9);
        GLES20.glUniform1i(maskTextureLoc, 2);
        LayerMask.Keyframe kf = keyframeAt(ctx.effectTime - ctx.effectStartTime);
        GLES20.glUniform1f(rotationLoc, kf.rotation);
        GLES20.glUniform1f(offsetXLoc, (float) kf.realCenterOffset.x);
        GLES20.glUniform1f(offsetYLoc, (float) kf.realCenterOffset.y);
        GLES20.glUniform1f(sizeXLoc, (float) kf.realSize.w);
        GLES20.glUniform1f(sizeYLoc, (float) kf.realSize.h);
        // The image's own pixel dimensions are sent alongside the crop-adjusted mask size, so the
        // shader receives both.
        GLES20.glUniform1f(maskWidthLoc, (float) maskSize.getWidth());
        GLES20.glUniform1f(maskHeightLoc, (float) maskSize.getHeight());
    }

    @Override
    public void fetchUniformLocations(int programId) {
        super.fetchUniformLocations(programId);
        maskTextureLoc = GLES20.glGetUniformLocation(programId, "maskTexture");
        rotationLoc = GLES20.glGetUniformLocation(programId, "rotation");
        offsetXLoc = GLES20.glGetUniformLocation(programId, "offsetX");
        offsetYLoc = GLES20.glGetUniformLocation(programId, "offsetY");
        sizeXLoc = GLES20.glGetUniformLocation(programId, "sizeX");
        sizeYLoc = GLES20.glGetUniformLocation(programId, "sizeY");
        maskWidthLoc = GLES20.glGetUniformLocation(programId, "maskWidth");
        maskHeightLoc = GLES20.glGetUniformLocation(programId, "maskHeight");
    }
}
