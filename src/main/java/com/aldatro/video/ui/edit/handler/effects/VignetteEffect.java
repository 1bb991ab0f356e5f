/*
 * Applies a vignette by sampling a prepared mask image, with strength taken from the "vignetting"
 * keyframe value. The constructor decodes the mask bitmap. fetchUniformLocations turns the bitmap
 * into a GL texture and finds the intensity and sampler uniforms. applyUniforms binds that texture
 * on unit 27 for each frame. onCleanup deletes the texture, so the filter's uses must fall between
 * fetchUniformLocations and onCleanup.
 */
package com.aldatro.video.ui.edit.handler.effects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.imagefix.EffectKeys;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoAdjust;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * 晕影
 */
public class VignetteEffect extends ShaderFilter {

    private VideoAdjust adjust;
    private TemplateMediaAssetsComposition composition;
    private int vignettingTextureId;
    private Bitmap vignettingBitmap;
    private int intensityLocation;
    private int vignettingTextureLocation;

    public VignetteEffect(TemplateMediaAssetsComposition composition, VideoAdjust adjust) {
        super(EffectKeys.KEYS.vignetting());
        this.adjust = adjust;
        this.composition = composition;
        Resources res = JFTBaseApplication.instance.getResources();
        // The decoded bitmap stays in a field until fetchUniformLocations uploads it, since no GL
        // context is guaranteed while the constructor runs.
        vignettingBitmap = BitmapFactory.decodeResource(res, R.mipmap.shader_vignetting);
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        if (adjust != null) {
            // The keyframe value is passed to the shader unscaled, unlike several of the types in
            // AdjustEffect.
            GLES20.glUniform1f(intensityLocation, (float) KeyframeEditor.getAdjustValueAt(composition, adjust, context.effectTime, "vignetting"));
            // This shares texture unit 27 with ParticleEffect. The bind happens on every frame, so
            // the sampler always reads this filter's own mask.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE27);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vignettingTextureId);
            GLES20.glUniform1i(vignettingTextureLocation, 27);
        }
    }

    @Override
    public void fetchUniformLocations(int programId) {
        super.fetchUniformLocations(programId);
        vignettingTextureId = MediaUtils2.createTextureFromBitmap(vignettingBitmap);
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
        vignettingTextureLocation = GLES20.glGetUniformLocation(programId, "vignettingTexture");
    }

    @Override
    public void onCleanup() {
        // Zeroing the id after deleting it makes a second cleanup delete texture 0, which GL
        // ignores.
        GLES20.glDeleteTextures(1, new int[]{vignettingTextureId}, 0);
        vignettingTextureId = 0;
        super.onCleanup();
    }
}
