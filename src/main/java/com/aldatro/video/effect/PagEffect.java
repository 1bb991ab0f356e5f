/*
 * Plays a PAG animation over a video frame. prepare loads the file at assetPath/assetName with
 * scaled time stretching. apply returns an Output whose timeMapper works out the animation
 * progress for each frame and makes the GL context current. It then binds an output texture
 * surface sized to the input, puts the input texture into the file's last image slot, renders and
 * returns the output texture id. The player, the output texture and the size persist between
 * frames, and release frees them.
 */
package com.aldatro.video.effect;

import android.opengl.GLES20;

import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.effect.DraftManager;

import org.libpag.PAGFile;
import org.libpag.PAGImage;
import org.libpag.PAGPlayer;
import org.libpag.PAGScaleMode;
import org.libpag.PAGSurface;
import org.libpag.PAGTimeStretchMode;

public class PagEffect extends BaseEffect  {

    /**
     * Id of the texture the PAG surface draws into, or -1 when none exists.
     */
    private int outputTextureId = -1;
    private PAGFile file;
    private PAGPlayer player;
    /**
     * Size of the latest input, set before each draw and compared in bindSurface to decide whether
     * the surface must be rebuilt.
     */
    private int width;
    private int height;

    public PagEffect(String path, String name){
        super(path, name);
    }

    @Override
    public void prepare() {
        file = PAGFile.Load(FileUtils.joinPaths(assetPath, assetName));
        file.setTimeStretchMode(PAGTimeStretchMode.Scale);
    }

    private int renderInput(Input input, int inputTextureID) {
        width = input.size.getWidth();
        height = input.size.getHeight();
        float loopLength = input.fraction;

        // A positive fraction is a loop length: progress 5 with length 2 gives 5 % 2 = 1, so
        // progress 0.5 within the loop. Otherwise the ratio of progress to duration is used.
        if (loopLength > 0) {
            float length = input.progress % loopLength;
            float progress = length / loopLength;
            return drawFrame(file, inputTextureID, progress);
        } else {
            return drawFrame(file, inputTextureID, input.getProgressRatio());
        }
    }

    private int drawFrame(PAGFile file, int textureID, float progress) {
        // Without a loaded file the input texture is returned unchanged.
        if (this.file == null) {
            return textureID;
        }
        if (player == null) {
            player = new PAGPlayer();
        }
        DraftManager.getInstance().makeCurrent();
        bindSurface(player, this.file, width, height);
        // The incoming frame replaces the file's last image slot on every draw.
        file.replaceImage(file.numImages() - 1, PAGImage.FromTexture(textureID, GLES20.GL_TEXTURE_2D, width, height, false));
        player.setProgress(progress);
        player.setScaleMode(PAGScaleMode.Zoom);
        player.flush();
        // outputTextureId holds the texture created in bindSurface, which the surface draws into.
        return outputTextureId;
    }

    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, input.size);
        output.timeMapper = (i) -> renderInput(input, i);
        return output;
    }

    @Override
    public void release() {
        if (outputTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{outputTextureId}, 0);
            outputTextureId = -1;
        }
        if (player != null) {
            if (player.getSurface() != null) {
                player.getSurface().release();
            }
            player.release();
        }
    }

    public void bindSurface(PAGPlayer player, PAGFile composition, int width, int height) {
        // The surface is rebuilt only when there is no output texture, no surface, or the input
        // size changed; otherwise the same texture is reused frame after frame.
        if (outputTextureId <= 0 || player.getSurface() == null || player.getSurface().width() != width || player.getSurface().height() != height) {
            // The old texture is deleted before a new one is created at the new size.
            if (outputTextureId >= 0) {
                GLES20.glDeleteTextures(1, new int[]{outputTextureId}, 0);
                outputTextureId = -1;
            }

            outputTextureId = DraftManager.getInstance().createTexture(width, height);
            PAGSurface surface = PAGSurface.FromTexture(outputTextureId, width, height, false);
            player.setSurface(surface);
            player.setComposition(composition);
        }
    }
}
