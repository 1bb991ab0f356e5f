/*
 * Paints the mask shader's background with the asset's shapeBackColor. On every frame,
 * applyUniforms parses that colour string into an ARGB int and splits it into four channels, each
 * normalised to 0..1. It uploads them to the bg_a, bg_r, bg_g and bg_b uniforms, whose locations
 * fetchUniformLocations looks up.
 */
package com.aldatro.video.ui.edit.handler.effects;

import android.graphics.Color;
import android.opengl.GLES20;

import com.aldatro.video.ui.edit.imagefix.ImageShaders;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * 背景颜色特效
 */
public class BackgroundColorEffect extends ShaderFilter {

    private MediaAsset asset;

    public BackgroundColorEffect(MediaAsset asset) {
        super(ImageShaders.Companion.getMaskShader());
        this.asset=asset;
    }

    private int bgAlphaLocation;
    private int bgRedLocation;
    private int bgGreenLocation;
    private int bgBlueLocation;

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        if (asset != null) {
            // Color.parseColor accepts "#RRGGBB" (alpha becomes 255) or "#AARRGGBB", and throws
            // IllegalArgumentException for strings it does not recognise. The string is parsed
            // again on every frame, so a change to shapeBackColor shows up on the next render.
            int color = Color.parseColor(asset.shapeBackColor);
            // The unsigned shift >>> keeps alpha positive even when the top bit is set. For
            // 0x80FF0000 this gives a=128/255≈0.502, r=1, g=0 and b=0. The other channels are
            // masked before shifting, so the signed >> is enough for them.
            float a = ((color&0xff000000) >>> 24)/255f;
            GLES20.glUniform1f(bgAlphaLocation, a);
            float r = ((color&0x00ff0000) >> 16)/255f;
            GLES20.glUniform1f(bgRedLocation, r);
            float g = ((color&0x0000ff00) >> 8)/255f;
            GLES20.glUniform1f(bgGreenLocation, g);
            float b = ((color&0x000000FF))/255f;
            GLES20.glUniform1f(bgBlueLocation, b);
        }

    }

    @Override
    public void fetchUniformLocations(int programId) {
        super.fetchUniformLocations(programId);
        bgAlphaLocation = GLES20.glGetUniformLocation(programId, "bg_a");
        bgRedLocation = GLES20.glGetUniformLocation(programId, "bg_r");
        bgGreenLocation = GLES20.glGetUniformLocation(programId, "bg_g");
        bgBlueLocation = GLES20.glGetUniformLocation(programId, "bg_b");
    }
}
