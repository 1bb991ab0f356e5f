/*
 * Adds stickers to the puzzle-image edit as new layers on the composition. Picking is handed to a
 * StickerHandler2 created on first use, whose chosen id is treated as the sticker URL.
 * ParseStickerTask parses the sticker on a background thread, then posts LoadStickerTask to the
 * main thread. LoadStickerTask uses the parsed frames if there are any. Otherwise it renders a PAG
 * file into a temporary PAGView, saves a snapshot as a PNG frame, and then adds the layer.
 * addStickerLayer builds the layer from the middle frame, registers it with the composition and
 * the editor, and posts it as the new selection.
 */
package com.aldatro.video.ui.edit.puzzleimg.editor;

import android.view.View;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.StickerHandler2;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Sticker;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;

import org.greenrobot.eventbus.EventBus;
import org.libpag.PAGFile;
import org.libpag.PAGView;

import java.io.File;

public class PuzzleImgStickerHandler extends BaseEditHandler<TimelineHost> {
    public PuzzleImgStickerHandler(EditState buttons, RelativeLayout bottomOperationBar, TimelineHandler<TimelineHost> timelineView) {
        super(buttons, bottomOperationBar, timelineView);
    }

    /**
     * Created once in showEditMenu and reused on later shows.
     */
    private StickerHandler2<StickerHandler2.StickerCallback> pickerHandler;

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        if(pickerHandler == null) {
            pickerHandler = new StickerHandler2<>(editState, container, createEditCallback(new StickerHandler2.StickerCallback() {
                @Override
                public void insertSticker(String id, String name, int time) {
                    addStickerFromUrl(id);
                }
            }));
        }
        // Alignment is reset before every show, and the picker receives the current selection.
        pickerHandler.setAlignBottom(false);
        pickerHandler.showEditMenu(getSelection());
    }

    private void addStickerFromUrl(String url) {
        // Both size and center are (0.5, 0.5), so the size-from-resolution branch in
        // addStickerLayer is not taken on this path.
        addSticker(url, new Point(0.5, 0.5),  new Point(0.5, 0.5));
    }

    private void addSticker(String url, Point size, Point center) {
        Sticker sticker = new Sticker();
        sticker.url = url;
        ParseStickerTask task = new ParseStickerTask(this, sticker, url, size, center);
        // Parsing runs off the main thread. The layer itself is added later on the main thread by
        // LoadStickerTask.
        MainThreadHelper.getInstance().runOnBackground(task);
    }

    /**
     * Must run on the main thread, since it changes views and the editor. A non-null pagView is
     * the temporary capture view and is removed first.
     */
    final void addStickerLayer(Sticker sticker, Sticker.GifMetadata metadata, Point size, Point center, PAGView pagView) {
        if(pagView != null) {
            contentView.removeView(pagView);
        }
        recordEdit("添加贴纸");
        int index = metadata.frames.size();
        // 取中间帧
        final String activeFrame = metadata.frames.get(index >= 2 ? index / 2 : 0);
        // Every new sticker layer covers the range 0 to 3,000,000 microseconds, which is 3
        // seconds.
        TimeRange range = TimeRange.fromMicrosecond(0, 3 * 1000 * 1000L);
        MediaAsset asset = new MediaAsset(activeFrame, range, getComposition2().editorDirectory, MediaAsset.AssetType.PINP);
        if(center != null){
            asset.metadata.center = center;
        }
        LayerAssetComposition layerAssetComposition = new LayerAssetComposition(asset, true);
        // Only non-static stickers keep their Sticker object. A static image becomes a plain image
        // layer.
        if(!FileUtils.isStaticImageFile(sticker.url)) {
            layerAssetComposition.sticker = sticker;
        }
        if(size == null) {
            android.util.Size resolution = getEditor().getResolutionSize();
            // Without a given size, the asset's scale at the editor resolution is halved: a scale
            // of (0.8, 0.6) becomes (0.4, 0.3).
            layerAssetComposition.size = KeyframeEditor.getAssetScale(asset, resolution);
            layerAssetComposition.size = new Point(layerAssetComposition.size.x / 2, layerAssetComposition.size.y / 2);
        } else {
            layerAssetComposition.size = size;
        }
        getComposition2().layers.add(layerAssetComposition);

        // The current time in microseconds becomes seconds, so 2,500,000 becomes 2.5.
        double currentTime = getCurrentTime() / 1e6;
        layerAssetComposition.showingTime = currentTime;
        getEditor().addLayer(layerAssetComposition);
        EventBus.getDefault().post(new SelectedAsset(asset));
    }

    /**
     * Carries the handler and the sticker arguments across the hop from the background thread to
     * the main thread.
     */
    static class ParseStickerTask implements Runnable {
        final PuzzleImgStickerHandler handler;
        final Sticker sticker;
        final String url;
        final Point size;
        final Point center;

        ParseStickerTask(PuzzleImgStickerHandler handler, Sticker sticker, String url, Point size, Point center) {
            this.handler = handler;
            this.sticker = sticker;
            this.url = url;
            this.size = size;
            this.center = center;
        }

        @Override
        public void run() {
            // Parsing happens here, on the background thread. The result may be null, and
            // LoadStickerTask checks for that.
            Sticker.GifMetadata metadata = sticker.parseToGifMetadata(handler.getComposition2().editorDirectory);
            MainThreadHelper.getInstance().runOnMain(new LoadStickerTask(this, metadata));
        }
    }

    static class LoadStickerTask implements Runnable {
        final ParseStickerTask parseTask;
        final Sticker.GifMetadata metadata;

        LoadStickerTask(ParseStickerTask parseTask, Sticker.GifMetadata metadata) {
            this.parseTask = parseTask;
            this.metadata = metadata;
        }

        /**
         * Removes itself on the first flush, so it is notified only once.
         */
        static class FlushListenerRemover implements PAGView.PAGFlushListener {
            final LoadStickerTask task;
            final PAGView view;

            FlushListenerRemover(LoadStickerTask task, PAGView view) {
                this.task = task;
                this.view = view;
            }

            @Override
            public void onFlush() {
                view.removePAGFlushListener(this);
            }
        }

        private void saveFrameAndAdd(String url, PAGView view, Sticker.GifMetadata metadata, Sticker sticker, Point size, Point center) {
            // The folder comes from a hash of the URL and the file name from a hash of the current
            // time, so each capture normally gets a new file name.
            String filePath = FileUtils.getMovieUnzipDownloadDir() + "/" + HashUtils.md5Lower16(url) + "/" + HashUtils.md5Upper16(System.currentTimeMillis() + "") + ".png";
            File file = new File(filePath);
            if(!file.exists()) {
                // The snapshot goes through a temporary cache file, is copied to the final path,
                // and the cache copy is deleted. The new frame is then appended so addStickerLayer
                // can pick it.
                String cachePath = FileUtils.saveCacheBitmap(view.getBitmap());
                FileUtils.copyFile(cachePath, filePath);
                FileUtils.deleteFileOrDirectory(cachePath);

                metadata.frames.add(filePath);
                parseTask.handler.addStickerLayer(sticker, metadata, size, center, view);
            }
        }

        @Override
        public void run() {
            try {
                // Parsed frames take priority over PAG. Null metadata, or metadata with no frames
                // and no PAG, adds nothing.
                if(metadata != null && !metadata.frames.isEmpty()) {
                    parseTask.handler.addStickerLayer(parseTask.sticker, metadata, parseTask.size, parseTask.center, null);
                } else if(metadata != null && metadata.isHasPag()) {
                    PAGView pagView = new PAGView(parseTask.handler.getActivity2());
                    PAGFile pagFile = PAGFile.Load(metadata.getPagUri());
                    // The view is sized to the PAG file's own width and height and centered in the
                    // content view.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pagFile.width(), pagFile.height());
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    pagView.setLayoutParams(layoutParams);
                    pagView.setVisibility(View.VISIBLE);
                    parseTask.handler.contentView.addView(pagView);
                    // With infinite repeat and the progress set to 0.99, the flush draws a frame
                    // near the end of the animation for the snapshot.
                    pagView.setRepeatCount(-1);
                    pagView.setPath(pagFile.path());
                    pagView.setVideoEnabled(true);
                    pagView.setProgress(0.99f);
                    pagView.flush();
                    pagView.addPAGFlushListener(new FlushListenerRemover(this, pagView));
                    // The bitmap is captured on the main thread 200 ms after the flush, not right
                    // away.
                    MainThreadHelper.getInstance().runOnMainDelayed(() -> {
                        saveFrameAndAdd(parseTask.url, pagView, metadata, parseTask.sticker, parseTask.size, parseTask.center);
                    }, 200L);
                }
            } catch (Exception e) {
                // Any failure in this step is only logged, and no layer is added.
                LogUtils.exception(parseTask.handler.logTag, e);
            }
        }
    }
}
