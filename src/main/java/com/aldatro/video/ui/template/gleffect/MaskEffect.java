/*
 * Draws a layer mask by setting shader uniforms from the mask keyframe at the current effect time
 * and binding a mask image as a texture. The constructor decodes a default drawable as the mask
 * bitmap, and onProgramLinked caches every uniform location. setRenderContext must be called
 * before setUniforms can do more than the base class, since the keyframe time comes from the
 * render context. The mask texture is built lazily, rebuilt whenever the frame size changes, and
 * deleted on release.
 */
package com.aldatro.video.ui.template.gleffect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.bitmap.BitmapUtil;
import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.mask.effect.MaskEffectBase;
import com.aldatro.video.ui.template.model.LayerMask;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsCustomVideoFx;

public class MaskEffect extends ShaderEffect {

    protected LayerMask layerMask;

    private MediaAsset mediaAsset;

    private int sizeXLocation;
    private int sizeYLocation;
    private int rotationLocation;
    private int offsetXLocation;
    private int offsetYLocation;
    private int scaleLocation;
    private int featherLocation;
    private int reverseLocation;

    private int maskTextureId = -1;
    private int maskTextureLocation;

    private NvsCustomVideoFx.RenderContext renderContext;
    /**
     * Frame size the current mask texture was fitted to; it stays null until the first setUniforms
     * call that has a render context and bitmap.
     */
    private Size lastSize;
    private Bitmap maskBitmap;
    protected Rect rect;
    public MaskEffect(LayerMask layerMask, MediaAsset mediaAsset, Rect rect) {
        super(TextureMaskShader.Companion.getSource());
        this.layerMask = layerMask;
        this.mediaAsset = mediaAsset;
        this.rect = rect;
        this.maskBitmap = BitmapFactory.decodeResource(JFTBaseApplication.instance.getResources(), R.drawable.bg_default_mask);
    }


    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);
        // Without a render context there is no effect time to pick a keyframe, so only the base
        // uniforms are set.
        if (renderContext == null) return;
        if(maskBitmap == null) return;
        // A new frame size deletes the old texture and resets the texture id so the bitmap is
        // fitted again to the new size below.
        if(lastSize != null){
            if((lastSize.getWidth() != frameSize.getWidth()) ||  (lastSize.getHeight() != frameSize.getHeight())){
                if (maskTextureId > 0) {
                    GLES20.glDeleteTextures(1, new int[]{maskTextureId}, 0);
                }
                maskTextureId = -1;
                lastSize = frameSize;
            }
        }else{
            // The first call stores a copy of the size; the texture id is still -1 at that point,
            // so the texture is built just below.
            lastSize = new Size(frameSize.getWidth(), frameSize.getHeight());
        }
        // An id of 0 or below means no texture yet; the fitted bitmap goes to updateTexture with
        // the old id, and the returned id is kept for later frames.
        if (maskTextureId <= 0){
            Bitmap sourceBitmap = this.maskBitmap;
            // Reverse masks pad the fitted bitmap with 0, which is transparent, instead of opaque
            // black.
            int backgroundColor = layerMask.isReverse ? 0 : Color.BLACK;
            Bitmap bitmap = BitmapUtil.fitBitmapToSize(new com.aldatro.video.ui.template.model.Size(frameSize.getWidth(), frameSize.getHeight()), sourceBitmap, backgroundColor);
            maskTextureId = MediaUtils2.updateTexture(bitmap, maskTextureId);
        }
        MaskEffectBase maskEffect = new MaskEffectBase("", layerMask, mediaAsset, rect);
        // The keyframe time is relative to the effect start. For example, effectTime 3000 with
        // effectStartTime 1000 samples the keyframe at 2000.
        LayerMask.Keyframe keyframe = maskEffect.keyframeAt(renderContext.effectTime - renderContext.effectStartTime);
        // Rotation is shifted by 180 before it reaches the shader, so a keyframe rotation of 0 is
        // sent as -180.
        GLES20.glUniform1f(rotationLocation, keyframe.rotation - 180);

        GLES20.glUniform1f(offsetXLocation, (float) keyframe.realCenterOffset.x);

        GLES20.glUniform1f(offsetYLocation, (float) keyframe.realCenterOffset.y);

        // Both size uniforms use the larger keyframe side times 0.9, which keeps the shape square.
        // For example, a 400x300 keyframe gives sizeX = sizeY = 360.
        float extend = (float) Math.max(keyframe.size.w, keyframe.size.h);
        float scale = 0.9f;
        GLES20.glUniform1f(sizeXLocation, extend * scale);

        GLES20.glUniform1f(sizeYLocation, extend * scale);

        GLES20.glUniform1f(scaleLocation, keyframe.scale);

        GLES20.glUniform1f(reverseLocation, layerMask.isReverse ? 1 : 0);

        GLES20.glUniform1f(featherLocation, keyframe.feather);

        // Texture unit 2 here must match the integer 2 given to the maskImageTexture sampler
        // below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
        GLES20.glUniform1i(maskTextureLocation, 2);
    }

    @Override
    public void release() {
        super.release();
        if (maskTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{maskTextureId}, 0);
            maskTextureId = -1;
        }
    }

    @Override
    public void onProgramLinked(int programId) {
        super.onProgramLinked(programId);
        rotationLocation = GLES20.glGetUniformLocation(programId, "rotation");
        offsetXLocation = GLES20.glGetUniformLocation(programId, "offsetX");
        offsetYLocation = GLES20.glGetUniformLocation(programId, "offsetY");
        sizeXLocation = GLES20.glGetUniformLocation(programId, "sizeX");
        sizeYLocation = GLES20.glGetUniformLocation(programId, "sizeY");
        scaleLocation = GLES20.glGetUniformLocation(programId, "scale");
        reverseLocation = GLES20.glGetUniformLocation(programId, "isReverse");
        featherLocation = GLES20.glGetUniformLocation(programId, "feather");
        maskTextureLocation = GLES20.glGetUniformLocation(programId, "maskImageTexture");
    }

    public void setRenderContext(NvsCustomVideoFx.RenderContext renderContext) {
        this.renderContext = renderContext;
    }
}
