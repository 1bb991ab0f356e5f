/*
 * Overlays a grain texture whose strength is keyframed. The constructor decodes a bitmap resource
 * and records its size. fetchUniformLocations uploads the bitmap as a GL texture and looks up four
 * uniforms. applyUniforms sets intensity from the "particle" keyframe value, binds the texture to
 * unit 27 and passes the bitmap size. onCleanup deletes the texture and zeroes its id. The texture
 * only exists after fetchUniformLocations, so that call has to come before applyUniforms for a
 * valid texture to be bound.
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
 * 颗粒
 */
public class ParticleEffect extends ShaderFilter {

    private VideoAdjust adjust;
    private TemplateMediaAssetsComposition composition;
    private int particleTextureId;
    /**
     * Kept after decoding because the GL texture is created later, in fetchUniformLocations,
     * rather than in the constructor.
     */
    private Bitmap particleBitmap;
    private int intensityLocation;
    private int particleTextureLocation;
    private int particleWidthLocation;
    private int particleHeightLocation;
    private int bitmapWidth;
    private int bitmapHeight;

    public ParticleEffect(TemplateMediaAssetsComposition composition, VideoAdjust adjust) {
        super(EffectKeys.KEYS.particle());
        this.adjust = adjust;
        this.composition = composition;
        Resources res = JFTBaseApplication.instance.getResources();
        // BitmapFactory.decodeResource returns null when it cannot decode the resource, so the
        // getHeight call below would then throw.
        particleBitmap = BitmapFactory.decodeResource(res, R.mipmap.icon_effect_3);
        bitmapHeight = particleBitmap.getHeight();
        bitmapWidth = particleBitmap.getWidth();
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        if (adjust != null) {
            GLES20.glUniform1f(intensityLocation, (float) KeyframeEditor.getAdjustValueAt(composition, adjust, context.effectTime, "particle"));
            // Texture unit 27 and the sampler value 27 must match. VignetteEffect uses the same
            // unit, which works because each filter binds its own texture right before its
            // uniforms are applied.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE27);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, particleTextureId);
            GLES20.glUniform1i(particleTextureLocation, 27);
            // The pixel size is passed as floats, so the shader receives the grain image's real
            // width and height.
            GLES20.glUniform1f(particleWidthLocation, bitmapWidth);
            GLES20.glUniform1f(particleHeightLocation, bitmapHeight);
        }
    }

    @Override
    public void fetchUniformLocations(int programId) {
        super.fetchUniformLocations(programId);
        // Created here because this callback already issues GL calls on the program, so a GL
        // context is current. The constructor has no such guarantee.
        particleTextureId = MediaUtils2.createTextureFromBitmap(particleBitmap);
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
        particleTextureLocation = GLES20.glGetUniformLocation(programId, "particleTexture");
        particleWidthLocation = GLES20.glGetUniformLocation(programId, "particleWidth");
        particleHeightLocation = GLES20.glGetUniformLocation(programId, "particleHeight");
    }

    @Override
    public void onCleanup() {
        // Zeroing the id after deleting it makes a repeated cleanup harmless, because GL ignores a
        // delete of texture 0.
        GLES20.glDeleteTextures(1, new int[]{particleTextureId}, 0);
        particleTextureId = 0;
        super.onCleanup();
    }
}
