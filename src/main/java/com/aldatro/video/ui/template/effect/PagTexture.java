package com.aldatro.video.ui.template.effect;

import org.libpag.PAGFile;
import org.libpag.PAGPlayer;
import org.libpag.PAGScaleMode;
import org.libpag.PAGSurface;

/**
 * Draws a PAG file at a given progress into a texture of the frame's size, for the PAG overlay
 * effects. All calls run on the render thread.
 */
final class PagTexture {
    private final String path;
    private PAGFile file;
    private PAGPlayer player;
    private int texture;
    private int width;
    private int height;

    PagTexture(String path) {
        this.path = path;
    }

    /** The file's own duration in microseconds, 0 when it can't be loaded. */
    long fileDuration() {
        return load() ? file.duration() : 0;
    }

    private boolean load() {
        if (file == null) {
            file = PAGFile.Load(path);
        }
        return file != null;
    }

    /** Returns the texture holding the frame at progress (0..1), or 0 when the file can't load. */
    int render(double progress, int width, int height) {
        if (!load() || width <= 0 || height <= 0) {
            return 0;
        }
        if (player == null) {
            player = new PAGPlayer();
        }
        if (texture <= 0 || width != this.width || height != this.height) {
            texture = GlPrograms.allocTexture(texture, width, height);
            this.width = width;
            this.height = height;
            if (player.getSurface() != null) {
                player.getSurface().release();
            }
            player.setSurface(PAGSurface.FromTexture(texture, width, height, false));
            player.setComposition(file);
            player.setScaleMode(PAGScaleMode.Zoom);
        }
        player.setProgress(Math.max(0, Math.min(1, progress)));
        player.flush();
        return texture;
    }

    void release() {
        if (player != null) {
            if (player.getSurface() != null) {
                player.getSurface().release();
            }
            player.release();
            player = null;
        }
        GlPrograms.deleteTexture(texture);
        texture = 0;
    }
}
