/*
 * Runs on a background thread, queued by StickerHandler, to copy a sticker's source into the
 * composition's editor directory under "stickers". On a copy result of 0 it sets sticker.uri to
 * that copy, relative to the editor directory. It then parses GIF metadata against the same
 * directory and posts a GifLoadTask to the main thread, which reads this task's fields. A missing
 * source or a failed copy leaves uri unchanged, and the parse and posting still happen.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Sticker;
import com.aldatro.video.utils.MainThreadHelper;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

 class StickerFileTask implements Runnable {

    final StickerHandler handler;
    final String path;
    final Sticker sticker;
    final String url;
    /**
     * Null means addGifSticker derives the size from the editor and halves the scale.
     */
    final Point size;
    final Point center;

    StickerFileTask(StickerHandler handler, String path, Sticker sticker, String url, Point size, Point center) {
        this.handler = handler;
        this.path = path;
        this.sticker = sticker;
        this.url = url;
        this.size = size;
        this.center = center;
    }

    @Override
    public void run() {
        // A path that does not exist skips copying entirely.
        if (new File(this.path).exists()) {
            if (!new File(this.path).isDirectory()) {
                // A single file goes into a subfolder named by FilenameUtils.getBaseName(path). The stored uri points
                // at that subfolder, not at the file.
                String fileUri = FileUtils.joinPaths(handler.getComposition2().editorDirectory, "stickers", FilenameUtils.getBaseName(this.path), FileUtils.getFileName(this.path));
                int resultCode = FileUtils.copyFile(this.path, fileUri);
                if (0 == resultCode) {
                    sticker.uri = FileUtils.joinPaths("stickers", FilenameUtils.getBaseName(this.path));
                }
            } else {
                // A directory is copied as one folder named after its last path component, and uri
                // points at that folder.
                String fileUri = FileUtils.joinPaths(handler.getComposition2().editorDirectory, "stickers", FileUtils.getFileName(this.path));
                int resultCode = FileUtils.copyDirectory(this.path, fileUri);
                if (0 == resultCode) {
                    sticker.uri = FileUtils.joinPaths("stickers", FileUtils.getFileName(this.path));
                }
            }
        }

        // Runs whether or not a copy happened, so metadata depends on whatever uri the sticker
        // holds at this point.
        Sticker.GifMetadata gifMetadata = sticker.parseToGifMetadata(handler.getComposition2().editorDirectory);

        // View and layer work must happen on the main thread, so the result is handed over there.
        MainThreadHelper.getInstance().runOnMain(new GifLoadTask(this, gifMetadata));
    }
}
