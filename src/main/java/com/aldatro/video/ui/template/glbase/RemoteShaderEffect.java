package com.aldatro.video.ui.template.glbase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pass of a text animation shader (the effect's own shader file or one of the built-in sources).
 * Besides the input it gets the text's width and height, the time and duration of the animation,
 * the loop length, and the images listed at construction, the first as sampler "shader" and the
 * others as "shader1", "shader2", and so on. renderWithTime draws into the texture made by
 * ensureTexture.
 */
public class RemoteShaderEffect extends ShaderEffect {
    private final List<String> imagePaths;
    private final String shaderPath;
    private int[] imageTextures = new int[0];
    private int[] imageLocations = new int[0];

    private float textWidth;
    private float textHeight;
    private float loopDuration;
    private float time;
    private float duration;

    private int textWidthLocation;
    private int textHeightLocation;
    private int loopDurationLocation;
    private int timeLocation;
    private int durationLocation;

    /**
     * A shader loaded from shaderPath, with no images.
     */
    public RemoteShaderEffect(String shaderPath, String fragmentShader) {
        super(fragmentShader);
        this.shaderPath = shaderPath;
        this.imagePaths = Collections.emptyList();
    }

    public RemoteShaderEffect(List<String> imagePaths, String fragmentShader) {
        super(fragmentShader);
        this.shaderPath = null;
        this.imagePaths = imagePaths != null ? new ArrayList<>(imagePaths) : Collections.emptyList();
    }

    public void setTextWidth(float textWidth) {
        this.textWidth = textWidth;
    }

    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    public void setLoopDuration(float loopDuration) {
        this.loopDuration = loopDuration;
    }

    /**
     * Draws inputTexture into this pass's texture at the given time of an animation lasting
     * duration (one unit for both).
     */
    public void renderWithTime(int inputTexture, float time, float duration) {
        this.time = time;
        this.duration = duration;
        int textureId = getTextureId();
        if (textureId <= 0) {
            return;
        }
        Size size = new Size(textureWidth, textureHeight);
        render(inputTexture, textureId, size, size);
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);
        GLES20.glUniform1f(textWidthLocation, textWidth);
        GLES20.glUniform1f(textHeightLocation, textHeight);
        GLES20.glUniform1f(loopDurationLocation, loopDuration);
        GLES20.glUniform1f(timeLocation, time);
        GLES20.glUniform1f(durationLocation, duration);
        for (int i = 0; i < imageTextures.length; i++) {
            // Units 1 up hold the images; unit 0 holds the input.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextures[i]);
            GLES20.glUniform1i(imageLocations[i], 1 + i);
        }
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);
        textWidthLocation = GLES20.glGetUniformLocation(program, "textWidth");
        textHeightLocation = GLES20.glGetUniformLocation(program, "textHeight");
        loopDurationLocation = GLES20.glGetUniformLocation(program, "loopDuration");
        timeLocation = GLES20.glGetUniformLocation(program, "time");
        durationLocation = GLES20.glGetUniformLocation(program, "duration");
        deleteImages();
        imageTextures = new int[imagePaths.size()];
        imageLocations = new int[imagePaths.size()];
        for (int i = 0; i < imagePaths.size(); i++) {
            imageTextures[i] = loadImage(imagePaths.get(i));
            imageLocations[i] = GLES20.glGetUniformLocation(program, i == 0 ? "shader" : "shader" + i);
        }
    }

    private static int loadImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return 0;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        return ids[0];
    }

    private void deleteImages() {
        for (int texture : imageTextures) {
            if (texture > 0) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
        }
        imageTextures = new int[0];
    }

    @Override
    public void release() {
        deleteImages();
        super.release();
    }

    @Override
    public String toString() {
        return "RemoteShaderEffect{" + (shaderPath != null ? shaderPath : imagePaths) + '}';
    }
}
