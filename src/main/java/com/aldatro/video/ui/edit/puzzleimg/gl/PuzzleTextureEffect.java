/*
 * Renders the puzzle model into a collage bitmap on every applyUniforms pass, uploads it into one
 * GL texture reused across frames, and binds it on unit 12 for the shader's "newTexture" sampler.
 * fetchUniformLocations must run first so uniformLocation is valid. onCleanup deletes the texture
 * and resets collageTextureId to -1, so the next pass generates a new one.
 */
package com.aldatro.video.ui.edit.puzzleimg.gl;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Size;

import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.ui.edit.puzzleimg.render.PuzzleBitmapRenderer;
import com.aldatro.video.ui.template.effect.RenderConfig;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.meicam.sdk.NvsCustomVideoFx;

public class PuzzleTextureEffect extends ShaderFilter {

    private int uniformLocation;
    /**
     * -1 means no texture yet, so the next upload generates one; 0 is what uploadTexture returns
     * when it has nothing bound.
     */
    private int collageTextureId = -1;
    private PuzzleImgModel model;
    private Size size;

    public PuzzleTextureEffect(PuzzleImgModel model,Size viewSize) {
        super(RenderConfig.defaults.getFrameWidth(), RenderConfig.defaults.getFrameHeight());
        this.model = model;
        this.size = viewSize;
    }

    /**
     * Reuses textureId when it is zero or more and otherwise generates a name. It returns 0
     * without uploading when the name is 0, and deletes the texture and returns 0 when the bitmap
     * is null.
     */
    private int uploadTexture(Bitmap bitmap, int textureId) {
        int[] textures = new int[1];
        if (textureId < 0) {
            glGenTextures(1, textures, 0);
        } else {
            textures[0] = textureId;
        }
        if (textures[0] == 0) {
            return 0;
        }
        if (bitmap == null) {
            glDeleteTextures(1, textures, 0);
            return 0;
        }

        glBindTexture(GL_TEXTURE_2D, textures[0]);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);

        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        glGenerateMipmap(GL_TEXTURE_2D);
        // The bitmap is recycled here, so callers cannot use it after the upload.
        bitmap.recycle();
        glBindTexture(GL_TEXTURE_2D, 0);
        return textures[0];
    }


    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext renderContext) {
        super.applyUniforms(renderContext);


        if (model != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE12);
            Bitmap bitmapMiddle = PuzzleBitmapRenderer.getInstance().render(model,size);
            collageTextureId = uploadTexture(bitmapMiddle, collageTextureId);
            // uploadTexture unbinds before returning, so the texture is bound again on unit 12;
            // the uniform takes the unit index 12, not the texture name.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, collageTextureId);
            GLES20.glUniform1i(uniformLocation, 12);
        }
    }

    @Override
    public void fetchUniformLocations(int programId) {
        uniformLocation = GLES20.glGetUniformLocation(programId, "newTexture");
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        // Skips both -1 (never uploaded) and 0 (failed upload).
        if (collageTextureId > 0) {
            int[] textures = new int[1];
            textures[0] = collageTextureId;
            glDeleteTextures(1, textures, 0);
            collageTextureId = -1;
        }
    }
}
