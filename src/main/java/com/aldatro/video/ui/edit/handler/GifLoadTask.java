/*
 * Turns the parsed metadata of a new sticker into a layer on the main thread. When frame images
 * already exist, they go straight to the handler's addGifSticker. When there are none but the
 * metadata has a PAG animation, it builds a temporary PAGView centred in the handler's content
 * view, seeks it near the end and renders it. After 200 ms it saves the view's bitmap as a png
 * frame, adds it to the frames and calls addGifSticker with the view so the handler can remove it.
 * Null metadata, or no frames and no PAG, adds nothing.
 */
package com.aldatro.video.ui.edit.handler;

import android.view.View;
import android.widget.RelativeLayout;

import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Sticker;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.HashUtils;

import java.io.File;

import org.libpag.PAGFile;
import org.libpag.PAGView;

 class GifLoadTask implements Runnable {
    private final Sticker.GifMetadata metadata;
    private final StickerFileTask task;

    GifLoadTask(StickerFileTask task, Sticker.GifMetadata metadata) {
        this.task = task;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        // Frames were already extracted, so no rendering is needed and no view is passed for
        // removal.
        if (this.metadata != null && !metadata.frames.isEmpty()) {
            this.task.handler.addGifSticker(this.task.sticker, this.metadata,
                    this.task.size, this.task.center, null);
        } else if (this.metadata != null && metadata.isHasPag()) {
            // Reached only with non-null metadata and an empty frame list, so the snapshot below
            // becomes the sole frame. The view is sized to the PAG file's own width and height.
            final PAGView pagView = new PAGView(this.task.handler.getActivity2());
            PAGFile file = PAGFile.Load(metadata.getPagUri());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(file.width(),
                    file.height());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            pagView.setLayoutParams(layoutParams);
            pagView.setVisibility(View.VISIBLE);
            this.task.handler.contentView.addView(pagView);
            pagView.setRepeatCount(-1);
            pagView.setPath(file.path());
            pagView.setVideoEnabled(true);
            // Seeks to 99% of the animation and flushes, so a frame is drawn before the delayed
            // getBitmap call reads it.
            pagView.setProgress(0.99f);
            pagView.flush();
            pagView.addPAGFlushListener(new PagFlushListener(this, pagView));
            // capture a rendered frame of the PAG animation after a short delay
            final long delayMillis = 200;
            MainThreadHelper.getInstance().runOnMainDelayed(() -> addFrameAndNotify(task.url, pagView, metadata, task.sticker, task.size, task.center), delayMillis);

        }
    }

    /**
     * Writes the png under the movie unzip directory, in a folder named by the lower 16-char md5
     * of the url and a file named by the upper 16-char md5 of the current time, so each call
     * normally gets a new name and the exists check passes. The bitmap goes to a cache file, is
     * copied to that path, and the cache copy is deleted. With one frame in the list,
     * addGifSticker picks index 0.
     */
    private void addFrameAndNotify(String url, PAGView pagView, Sticker.GifMetadata metadata, Sticker sticker, Point size, Point center) {
        String filePath = FileUtils.getMovieUnzipDownloadDir() + "/" + HashUtils.md5Lower16(url) + "/" + HashUtils.md5Upper16("" + System.currentTimeMillis()) + ".png";
        if (!new File(filePath).exists()) {
            String cachedUrl = FileUtils.saveCacheBitmap(pagView.getBitmap());
            FileUtils.copyFile(cachedUrl, filePath);
            FileUtils.deleteFileOrDirectory(cachedUrl);
            metadata.frames.add(filePath);
            task.handler.addGifSticker(sticker, metadata,
                    size, center, pagView);
        }

    }
}
