/*
 * Builds a blurred copy of each frame and hands it to the mosaic blur shader together with a
 * layer's display rectangle. onRender runs blurPassA and then blurPassB, which reads blurPassA's
 * output, using a strength taken from the layer's keyframes. It then calls the superclass render.
 * applyUniforms binds blurPassB's texture to unit 2 and uploads the rectangle in normalized
 * coordinates counted from the bottom.
 */
package com.aldatro.video.ui.edit.handler.effects;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.template.effect.RenderConfig;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.glbase.FactorShaderEffect;
import com.aldatro.video.ui.template.shader.MosaicShaders;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Rect;
import com.meicam.sdk.NvsCustomVideoFx;

public class MosaicEffect extends ShaderFilter {

    private final MosaicLayer layer;
    private final FactorShaderEffect blurPassA;
    private final FactorShaderEffect blurPassB;
    private final Size size;
    private int blurTextureLocation;
    private int xLocation;
    private int yLocation;
    private int widthLocation;
    private int heightLocation;

    public MosaicEffect(MosaicLayer layer, Size size) {
        super(MosaicShaders.Companion.getBlurSource());
        this.blurPassA = new FactorShaderEffect(RenderConfig.defaults.getPrimaryConfig());
        this.blurPassB = new FactorShaderEffect(RenderConfig.defaults.getSecondaryConfig());
        this.layer = layer;
        this.size = size;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        // The blurred texture is put on unit 2 and the sampler uniform is set to 2; these two must
        // change together.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurPassB.getTextureId());
        GLES20.glUniform1i(blurTextureLocation, 2);
        // The rectangle is normalized by the size given at construction, while the blur passes use
        // the input frame size. For example, x = 270 in a stored width of 1080 becomes 0.25.
        Rect displayRect = layer.displayRect(size, context.effectTime);
        Rect normalized = new Rect(displayRect.x / size.getWidth(), displayRect.y / size.getHeight(),
                displayRect.width / size.getWidth(), displayRect.height / size.getHeight());
        // GL texture coordinates start at the bottom
        normalized.y = (float) (1.0 - normalized.y - normalized.height);
        // A rectangle that starts 0.1 from the top and is 0.2 high is uploaded with y = 1 - 0.1 -
        // 0.2 = 0.7.
        GLES20.glUniform1f(xLocation, normalized.x);
        GLES20.glUniform1f(yLocation, normalized.y);
        GLES20.glUniform1f(widthLocation, normalized.width);
        GLES20.glUniform1f(heightLocation, normalized.height);
    }

    @Override
    public void fetchUniformLocations(int programId) {
        super.fetchUniformLocations(programId);
        blurTextureLocation = GLES20.glGetUniformLocation(programId, "blurTexture");
        xLocation = GLES20.glGetUniformLocation(programId, "x");
        yLocation = GLES20.glGetUniformLocation(programId, "y");
        widthLocation = GLES20.glGetUniformLocation(programId, "width");
        heightLocation = GLES20.glGetUniformLocation(programId, "height");
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        blurPassA.release();
        blurPassB.release();
    }

    @Override
    public void onInit() {
        super.onInit();
        blurPassA.initBuffer();
        blurPassB.initBuffer();
    }

    @Override
    public void onPreloadResources() {
        super.onPreloadResources();
        blurPassA.initialize();
        blurPassB.initialize();
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext context) {
        // The keyframed intensity is treated as a percentage and scaled by 3, so an intensity of
        // 50 gives 0.5 * 3 = 1.5 for both passes.
        float blur = KeyframeEditor.interpolateIntensity(this.layer.asset.keyframes, context.effectTime, this.layer.numOfGrid) / 100f * 3f;
        blurPassA.factor = blur;
        blurPassB.factor = blur;
        // This local hides the size field, so the intermediate textures follow the input frame and
        // not the size given at construction.
        Size size = new Size(context.inputVideoFrame.width, context.inputVideoFrame.height);
        blurPassA.ensureTexture(size.getWidth(), size.getHeight());
        blurPassA.render(context.inputVideoFrame.texId, blurPassA.getTextureId(), size, size);
        blurPassB.ensureTexture(size.getWidth(), size.getHeight());
        // blurPassB's texture, which applyUniforms binds, is filled for this frame before
        // super.onRender runs.
        blurPassB.render(blurPassA.outputTexture, blurPassB.getTextureId(), size, size);
        super.onRender(context);
    }
}
