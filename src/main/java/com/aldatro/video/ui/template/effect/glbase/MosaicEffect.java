package com.aldatro.video.ui.template.effect.glbase;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.shader.MosaicShaders;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Pixel mosaic over a mosaic layer's rectangle: square cells (pixellate) or triangular tiles
 * (crystallize), the cell count following the layer's keyframed grid size.
 */
public class MosaicEffect extends ShaderFilter {
    private final MosaicLayer layer;
    private final Size size;
    private int factorLocation;
    private int xLocation;
    private int yLocation;
    private int widthLocation;
    private int heightLocation;

    public MosaicEffect(MosaicLayer layer, Size size) {
        super(MosaicLayer.MosaicType.crystallize.getValue().equals(layer.mosaicType)
                ? MosaicShaders.getTilePixelateSource() : MosaicShaders.getGridPixelateSource());
        this.layer = layer;
        this.size = size;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        float grid = KeyframeEditor.interpolateIntensity(layer.asset.keyframes, context.effectTime, layer.numOfGrid);
        GLES20.glUniform1f(factorLocation, grid);
        // The rect is in pixels of the construction-time size; the shader takes 0..1 with y up.
        Rect rect = layer.displayRect(size, context.effectTime);
        float width = rect.width / size.getWidth();
        float height = rect.height / size.getHeight();
        GLES20.glUniform1f(xLocation, rect.x / size.getWidth());
        GLES20.glUniform1f(yLocation, 1f - rect.y / size.getHeight() - height);
        GLES20.glUniform1f(widthLocation, width);
        GLES20.glUniform1f(heightLocation, height);
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        factorLocation = GLES20.glGetUniformLocation(program, "factor");
        xLocation = GLES20.glGetUniformLocation(program, "x");
        yLocation = GLES20.glGetUniformLocation(program, "y");
        widthLocation = GLES20.glGetUniformLocation(program, "width");
        heightLocation = GLES20.glGetUniformLocation(program, "height");
    }
}
