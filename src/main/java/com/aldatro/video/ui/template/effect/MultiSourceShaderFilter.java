package com.aldatro.video.ui.template.effect;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.aldatro.video.ui.template.model.RemoteEffects;
import com.meicam.sdk.NvsCustomVideoFx;

import java.util.ArrayList;
import java.util.List;

/**
 * One pass of a remote multi-pass effect. Besides the incoming frame it reads the outputs of the
 * passes its shader lists as sources (textureResolver turns a source id into a texture; "0" is the
 * first pass), bound as "source0", "source1", ... in list order, and the shader's images, bound as
 * "shader", "shader1", ... Its own output stays readable through getOutputTexture.
 */
public class MultiSourceShaderFilter extends ShaderFilter {
    /** Whether the pass takes the frame coming from the pass before it. */
    public enum InputMode {
        NONE,
        INCOMING
    }

    public interface TextureResolver {
        int resolve(String sourceId);
    }

    public interface ImagesProvider {
        List<String> getImages();
    }

    private final RemoteEffects.ShaderInfo shaderInfo;
    private final InputMode inputMode;
    public TextureResolver textureResolver;
    private ImagesProvider imagesProvider;
    private final List<Integer> imageTextures = new ArrayList<>();
    private final List<Integer> imageLocations = new ArrayList<>();
    private final List<Integer> sourceLocations = new ArrayList<>();

    public MultiSourceShaderFilter(String fragmentShader, RemoteEffects.ShaderInfo shaderInfo, InputMode inputMode) {
        super(fragmentShader);
        this.shaderInfo = shaderInfo;
        this.inputMode = inputMode;
    }

    public void setImagesProvider(ImagesProvider imagesProvider) {
        this.imagesProvider = imagesProvider;
    }

    public RemoteEffects.ShaderInfo getShaderInfo() {
        return shaderInfo;
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    public int getOutputTexture() {
        return getTextureId();
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        int unit = 1;
        List<String> sources = shaderInfo.getSources();
        for (int i = 0; i < sourceLocations.size() && i < sources.size(); i++, unit++) {
            int texture = textureResolver != null ? textureResolver.resolve(sources.get(i)) : 0;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(sourceLocations.get(i), unit);
        }
        for (int i = 0; i < imageTextures.size(); i++, unit++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextures.get(i));
            GLES20.glUniform1i(imageLocations.get(i), unit);
        }
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        sourceLocations.clear();
        for (int i = 0; i < shaderInfo.getSources().size(); i++) {
            sourceLocations.add(GLES20.glGetUniformLocation(program, "source" + i));
        }
        deleteImages();
        List<String> images = imagesProvider != null ? imagesProvider.getImages() : null;
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                imageTextures.add(OverlayShaders.upload(BitmapFactory.decodeFile(images.get(i)), 0));
                imageLocations.add(GLES20.glGetUniformLocation(program, i == 0 ? "shader" : "shader" + i));
            }
        }
    }

    private void deleteImages() {
        for (int texture : imageTextures) {
            GlPrograms.deleteTexture(texture);
        }
        imageTextures.clear();
        imageLocations.clear();
    }

    @Override
    public void onCleanup() {
        deleteImages();
        super.onCleanup();
    }
}
