/*
 * Draws a magnifier over each frame in two passes. A factor pass blurs the input into its own
 * texture. A ring-shader pass is then given that blurred texture and renders from the original
 * input into the output frame. Both passes use the fixed size given at construction, not the frame
 * size. The lifecycle hooks call the superclass first, then set up, initialize and release both
 * passes.
 */
package com.aldatro.video.ui.edit.handler.effects;

import android.util.Size;

import com.aldatro.video.ui.edit.imagefix.CircleShaders;
import com.aldatro.video.ui.template.effect.RenderConfig;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.glbase.FactorShaderEffect;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.meicam.sdk.NvsCustomVideoFx;

public class MagnifierEffect extends ShaderFilter {
    private final VideoEffects.Magnifier magnifier;
    private final FactorShaderEffect blurPass;
    private final com.aldatro.video.ui.template.effect.glbase.MagnifierEffect magnifierPass;
    private final Size size;

    public MagnifierEffect(VideoEffects.Magnifier magnifier, Size size) {
        blurPass = new FactorShaderEffect(RenderConfig.defaults.getPrimaryConfig());

        this.magnifier = magnifier;
        this.size = size;
        magnifierPass = new com.aldatro.video.ui.template.effect.glbase.MagnifierEffect(CircleShaders.Companion.getRingShader(), magnifier);
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        blurPass.release();
        magnifierPass.release();
    }

    @Override
    public void onInit() {
        super.onInit();
        blurPass.initBuffer();
        magnifierPass.initBuffer();
    }

    @Override
    public void onPreloadResources() {
        super.onPreloadResources();
        blurPass.initialize();
        magnifierPass.initialize();
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext context) {
        super.onRender(context);
        // Without a magnifier only the superclass render runs and both passes are skipped.
        if (magnifier == null) return;
        blurPass.ensureTexture(size.getWidth(), size.getHeight());
        // Strength is the magnifier's blur times 4, so a blur of 0.5 gives a factor of 2.
        blurPass.factor = magnifier.blur * 4f;
        blurPass.render(context.inputVideoFrame.texId, blurPass.getTextureId(), size, size);
        magnifierPass.ensureTexture(size.getWidth(), size.getHeight());
        // This must be set before the magnifier pass renders, so that the pass holds this frame's
        // blurred texture when it draws.
        magnifierPass.setBlurredTexture(blurPass.outputTexture);
        magnifierPass.render(context.inputVideoFrame.texId, context.outputVideoFrame.texId, size, size);
    }
}
