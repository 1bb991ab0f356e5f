/*
 * Caches one GL texture for the last image path loaded, shared through the INSTANCE singleton. It
 * also records the image size from the first path it sees.
 */
package com.aldatro.video.ui.template.model;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.utils.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

public class TextTextureResolver {
    public static final TextTextureResolver INSTANCE = new TextTextureResolver();

    public List<String> frames = new ArrayList<>();
    private int textureId = -1;
    private String texturePath = "";

    private Size imageSize;

    private void ensureSize(String path) {
        // The size is read only once, so later paths keep the first image's size.
        if (imageSize == null) {
            imageSize = MediaUtils2.getImageSize(path);
        }
    }

    public void cleanup() {
        if (this.textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
            this.textureId = 0;
        }
    }

    public Size getImageSize() {
        return imageSize;
    }

    public int getImageTexture(String imagePath) {
        this.ensureSize(imagePath);
        // The texture is reused only when the path matches and the id is positive. After cleanup
        // sets the id to 0, the next call reloads the image.
        if (imagePath.equals(this.texturePath) && this.textureId > 0) {
            return this.textureId;
        }
        int id = MediaUtils2.loadTexture(imagePath, this.textureId);
        this.textureId = id;
        this.texturePath = imagePath;
        return id;
    }
}
