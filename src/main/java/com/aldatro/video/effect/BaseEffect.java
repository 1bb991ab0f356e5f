/*
 * Base for shader effects drawn on GPU textures. apply does no drawing: it returns an Output whose
 * timeMapper renders a frame on demand from an input texture id, using the Input captured when
 * apply ran. Subclasses change behaviour through prepare, outputSize, applyParams and
 * shouldAnimate.
 */
package com.aldatro.video.effect;

import android.util.Size;

import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;

/**
 * Shader-based effect. prepare must run before release or the mapper returned by apply is used,
 * because both use composition directly.
 */
public class BaseEffect implements Effect {

    protected RemoteShaderEffect composition;
    public String assetPath;
    public String assetName;

    /**
     * assetPath and assetName are read only by prepare, which joins them into the path of the
     * shader source file.
     */
    public BaseEffect(String path, String name) {
        assetPath = path;
        assetName = name;
    }

    public BaseEffect() {
    }

    private int renderFrame(Input input, Output output, int inputTextureID) {
        composition.setTextWidth(input.startIndex);
        composition.setTextHeight(input.endIndex);
        composition.setLoopDuration(input.fraction);
        // The composition's texture is sized to the output, which subclasses may make larger than
        // the input through outputSize.
        composition.ensureTexture(output.size.getWidth(), output.size.getHeight());
        applyParams(input);
        // When shouldAnimate is false time runs backwards, so progress 200 of 1000 renders time
        // 800.
        if (shouldAnimate()) {
            composition.renderWithTime(inputTextureID, input.progress, input.duration);
        } else {
            composition.renderWithTime(inputTextureID, input.duration - input.progress, input.duration);
        }
        return composition.getTextureId();
    }

    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, outputSize(input));
        // The lambda keeps a reference to input, so later changes to its fields show up in frames
        // rendered afterwards.
        output.timeMapper = (i) -> renderFrame(input, output, i);
        return output;
    }

    protected Size outputSize(Input input) {
        return input.size;
    }

    /**
     * Hook called on every render after the texture is sized and before drawing; empty here.
     */
    protected void applyParams(Input input) {

    }

    public boolean shouldAnimate() {
        return true;
    }

    public void release() {
        composition.release();
    }

    public void prepare() {
        String path = FileUtils.joinPaths(assetPath, assetName);
        String fullShader = FileUtils.readTextFile(path);
        composition = new RemoteShaderEffect(path, fullShader);
        composition.init();
    }

    public void onFinish() {
    }

    /**
     * Unlike release, this tolerates prepare never having run.
     */
    public void dispose() {
        if (composition != null) {
            composition.releaseTexture();
        }
    }
}
