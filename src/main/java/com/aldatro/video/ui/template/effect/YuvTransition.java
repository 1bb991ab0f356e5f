package com.aldatro.video.ui.template.effect;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Remote shader transition that also reads an image of the transition package (a wipe mask or
 * texture), bound as "transTexture".
 */
public class YuvTransition extends SizeTransition {
    private final String imagePath;
    private int imageTexture;
    private int transTextureLocation;

    public YuvTransition(String fragmentShader, String imagePath) {
        super(fragmentShader);
        this.imagePath = imagePath;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        if (imageTexture <= 0) {
            imageTexture = OverlayShaders.upload(BitmapFactory.decodeFile(imagePath), imageTexture);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE22);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        GLES20.glUniform1i(transTextureLocation, 22);
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        transTextureLocation = GLES20.glGetUniformLocation(program, "transTexture");
    }

    @Override
    public void onCleanup() {
        GlPrograms.deleteTexture(imageTexture);
        imageTexture = 0;
        super.onCleanup();
    }
}
