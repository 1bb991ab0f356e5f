/*
 * Blurs each video frame with a strength that follows the keyframed "blur" adjust value of the
 * composition. In onRender the input texture goes through blurPassH into its own texture, and that
 * result goes through blurPassV into its texture. The output pass then copies the result into the
 * host's output frame. The lifecycle hooks call the superclass first, then set up buffers,
 * initialize and release all three passes.
 */
package com.aldatro.video.ui.edit.handler.effects;

import android.util.Size;

import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.template.effect.RenderConfig;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.glbase.FactorShaderEffect;
import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoAdjust;
import com.meicam.sdk.NvsCustomVideoFx;

public class BlurEffect extends ShaderFilter {
    private final FactorShaderEffect blurPassH;
    private final FactorShaderEffect blurPassV;
    private final ShaderEffect outputPass;
    private final TemplateMediaAssetsComposition composition;
    private final VideoAdjust adjust;

    public BlurEffect(TemplateMediaAssetsComposition composition, VideoAdjust adjust) {
        super(RenderConfig.defaults.getPrimaryConfig());

        outputPass = new ShaderEffect(RenderConfig.defaults.getOutputConfig());
        blurPassH = new FactorShaderEffect(RenderConfig.defaults.getPrimaryConfig());
        blurPassV = new FactorShaderEffect(RenderConfig.defaults.getSecondaryConfig());
        this.composition = composition;
        this.adjust = adjust;
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        blurPassH.release();
        blurPassV.release();
        outputPass.release();
    }

    @Override
    public void onInit() {
        super.onInit();
        blurPassH.initBuffer();
        blurPassV.initBuffer();
        outputPass.initBuffer();
    }

    @Override
    public void onPreloadResources() {
        super.onPreloadResources();
        blurPassH.initialize();
        blurPassV.initialize();
        outputPass.initialize();
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext context) {
        // The adjust value sampled at the effect time is scaled by 1.5, so a value of 10 gives a
        // factor of 15 for both passes.
        float radius = (float) KeyframeEditor.getAdjustValueAt(composition, adjust, context.effectTime, "blur") * 1.5f;
        blurPassH.factor = radius;
        blurPassV.factor = radius;
        // The size is taken from the input frame on each render, so each pass's texture is ensured
        // at the current frame dimensions just before that pass writes to it.
        Size size = new Size(context.inputVideoFrame.width, context.inputVideoFrame.height);
        blurPassH.ensureTexture(size.getWidth(), size.getHeight());
        blurPassH.render(context.inputVideoFrame.texId, blurPassH.getTextureId(), size, size);
        blurPassV.ensureTexture(size.getWidth(), size.getHeight());
        // This pass reads blurPassH's outputTexture, so it must run after the first render call.
        blurPassV.render(blurPassH.outputTexture, blurPassV.getTextureId(), size, size);
        // super.onRender is never called, so the output pass alone writes the host's output
        // texture.
        outputPass.render(blurPassV.getTextureId(), context.outputVideoFrame.texId, size, size);
    }
}
