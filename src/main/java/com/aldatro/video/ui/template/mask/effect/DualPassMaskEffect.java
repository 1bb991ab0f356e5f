/*
 * Renders a mask in two passes that run after the base filter's own render. First a MaskEffect
 * draws the input frame into its own texture. Then a LookupTextureEffect built on
 * TextureBlendShader is handed that texture and draws the input frame into the output frame. Both
 * helper effects follow this filter's lifecycle: buffers are set up in onInit, shaders in
 * onPreloadResources, and both are released in onCleanup.
 */
package com.aldatro.video.ui.template.mask.effect;

import android.util.Size;

import com.aldatro.video.ui.editor.shader.TextureBlendShader;
import com.aldatro.video.ui.template.gleffect.LookupTextureEffect;
import com.aldatro.video.ui.template.gleffect.MaskEffect;
import com.aldatro.video.ui.template.gleffect.TextureMaskShader;
import com.aldatro.video.ui.template.model.LayerMask;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Rect;
import com.meicam.sdk.NvsCustomVideoFx;

public class DualPassMaskEffect extends MaskEffectBase {
    private final MaskEffect primaryPass;
    private final LookupTextureEffect rectPass = new LookupTextureEffect(TextureBlendShader.Companion.getSource());

    public DualPassMaskEffect(LayerMask mask, MediaAsset media, Rect cropAdjustRect) {
        super(TextureMaskShader.Companion.getSource(), mask, media, cropAdjustRect);
        primaryPass = new MaskEffect(mask, media, cropAdjustRect);
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        primaryPass.release();
        rectPass.release();
    }

    @Override
    public void onInit() {
        super.onInit();
        primaryPass.initBuffer();
        rectPass.initBuffer();
    }

    @Override
    public void onPreloadResources() {
        super.onPreloadResources();
        primaryPass.initialize();
        rectPass.initialize();
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext ctx) {
        super.onRender(ctx);
        // With no mask, both passes are skipped, leaving only what the base render produced.
        if (mask == null) return;
        Size size = new Size(ctx.inputVideoFrame.width, ctx.inputVideoFrame.height);
        //第一阶段渲染
        primaryPass.ensureTexture(size.getWidth(), size.getHeight());
        primaryPass.setRenderContext(ctx);
        primaryPass.render(ctx.inputVideoFrame.texId, primaryPass.getTextureId(), size, size);
        //第二阶段渲染
        rectPass.ensureTexture(size.getWidth(), size.getHeight());
        // The second pass reads the first pass's output texture, so the first pass must render
        // before this one.
        rectPass.setTextureId(primaryPass.outputTexture);
        rectPass.render(ctx.inputVideoFrame.texId, ctx.outputVideoFrame.texId, size, size);
    }
}
