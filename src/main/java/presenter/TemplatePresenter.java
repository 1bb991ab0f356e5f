package presenter;

import android.text.TextUtils;
import android.util.Size;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.ExportController;
import com.aldatro.video.ui.template.timeline.TemplatePlayer;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaScanUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ImageTipDialog;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.pribelio.sdk.composition.AVCompositionTrackSegment;
import com.pribelio.sdk.composition.AVMutableComposition;
import com.pribelio.sdk.composition.AVPlayerItem;
import com.pribelio.sdk.composition.VideoExporter;
import com.pribelio.sdk.core.RenderSize;
import com.pribelio.sdk.preview.VideoPreviewController;
import com.pribelio.sdk.preview.VideoPreviewView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timeline.TimelineManager;

/**
 * The template editor's player on the in-repo SDK: the template's composition on the SDK
 * (TimelineManager), played in the screen's VideoPreviewView, its play time and its export. Play
 * state and time go to the attached listeners (times in µs).
 */
public class TemplatePresenter {
    private static final String TAG = "TemplatePresenter";
    private final JFTBaseActivity activity;
    private final TemplateMediaAssetsComposition composition;
    private final VideoPreviewView previewView;
    private final RelativeLayout videoLayout;
    private final Size renderSize;
    private final VideoPreviewController previewController = new VideoPreviewController();
    private final List<TemplatePlayer.PlaybackStateListener> listeners = new ArrayList<>();
    private TimelineManager timeline;
    // The assets' files and ranges the SDK composition was built from.
    private String builtFrom;
    private long currentTimeUs;
    private boolean playing;

    public TemplatePresenter(JFTBaseActivity activity, TemplateMediaAssetsComposition composition, VideoPreviewView previewView,
                             RelativeLayout videoLayout, Size renderSize) {
        this.activity = activity;
        this.composition = composition;
        this.previewView = previewView;
        this.videoLayout = videoLayout;
        this.renderSize = renderSize;
        previewController.setListener(new AVPlayerItem.PlayerStatusListener() {
            @Override
            public void onProgress(long timeUs, long totalUs) {
                MainThreadHelper.getInstance().runOnMain(() -> onTime(timeUs, totalUs));
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                MainThreadHelper.getInstance().runOnMain(() -> onPlayState(isPlaying));
            }

            @Override
            public void onCompleted() {
                MainThreadHelper.getInstance().runOnMain(() -> onEnd());
            }
        });
        build();
    }

    /** The listener hears the play state and time from now on. */
    public void attach(TemplatePlayer.PlaybackStateListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void detach(TemplatePlayer.PlaybackStateListener listener) {
        listeners.remove(listener);
    }

    /** The canvas the template's texts are sized for. */
    public Size getFontSize() {
        return renderSize;
    }

    // ===== composition =====

    private void build() {
        timeline = new TimelineManager(composition, renderSize, this::redraw);
        builtFrom = signature();
        if (previewView != null && renderSize != null) {
            previewController.configureAsync(previewView, timeline.getComposition(),
                    new RenderSize(renderSize.getWidth(), renderSize.getHeight()), 30);
        }
    }

    private String signature() {
        StringBuilder sb = new StringBuilder();
        for (MediaAsset asset : composition.getAssets()) {
            sb.append(composition.getUrl(asset)).append('|').append(asset.range.getStartTime()).append('|')
                    .append(asset.range.getDuration()).append('|').append(System.identityHashCode(asset.metadata.croppedRect)).append('\n');
        }
        return sb.toString();
    }

    private void redraw() {
        previewController.refreshComposition();
        if (previewView != null) previewView.renderCurrentFrame();
    }

    /** Shows the composition as it is now: built again when its media were replaced or cropped. */
    public void refresh() {
        if (!TextUtils.equals(builtFrom, signature())) {
            build();
            previewController.seekTo(currentTimeUs);
        } else {
            redraw();
        }
    }

    /** A text's properties changed. */
    public void updateTextEntity(VideoTextEntity entity, boolean rebuild) {
        if (!timeline.updateText(entity) && rebuild) {
            timeline.rebuildText(entity, false);
        }
    }

    public TimeRange getTimeRange(VideoTextEntity entity) {
        return timeline.getTextTimeRange(entity);
    }

    public AVCompositionTrackSegment findSegment(MediaAsset asset) {
        return timeline.findSegment(asset);
    }

    // ===== time and playback =====

    public long getCurrentTime() {
        return currentTimeUs;
    }

    public long getDuration() {
        return timeline.getDuration();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long timeUs) {
        long duration = getDuration();
        currentTimeUs = Math.max(0, duration > 0 ? Math.min(timeUs, duration) : timeUs);
        previewController.seekTo(currentTimeUs);
        for (TemplatePlayer.PlaybackStateListener l : new ArrayList<>(listeners)) l.onPositionChanged(currentTimeUs, duration);
    }

    public void play() {
        if (getDuration() > 0 && currentTimeUs >= getDuration()) seekTo(0);
        previewController.startPreview();
        onPlayState(true);
    }

    public void pause() {
        previewController.pausePreview();
        onPlayState(false);
    }

    /** Plays on from the current position unless already playing. */
    public void resume() {
        if (!playing) play();
    }

    public void togglePlayback() {
        if (playing) pause();
        else play();
    }

    /** Shows the asset in the preview: playback stops on the asset's first frame. */
    public void selectAsset(MediaAsset asset) {
        pause();
        AVCompositionTrackSegment segment = findSegment(asset);
        if (segment != null) seekTo(segment.getTargetStartTimeUs());
    }

    private void onTime(long timeUs, long totalUs) {
        currentTimeUs = timeUs;
        long duration = totalUs > 0 ? totalUs : getDuration();
        for (TemplatePlayer.PlaybackStateListener l : new ArrayList<>(listeners)) l.onPositionChanged(timeUs, duration);
    }

    private void onPlayState(boolean isPlaying) {
        if (playing == isPlaying) return;
        playing = isPlaying;
        for (TemplatePlayer.PlaybackStateListener l : new ArrayList<>(listeners)) {
            if (isPlaying) l.onPlaybackStarted();
            else l.onPlaybackPaused();
        }
    }

    private void onEnd() {
        playing = false;
        for (TemplatePlayer.PlaybackStateListener l : new ArrayList<>(listeners)) l.onPlaybackEnded();
    }

    public void release() {
        listeners.clear();
        previewController.release();
    }

    // ===== export =====

    public void export(String name, ParamsSettingBean params) {
        exportWithHeaderFooter(name, params, true, true, null);
    }

    public void exportWithHeaderFooter(String name, ParamsSettingBean params, boolean saveToGallery, boolean showResult,
                                       ExportController.ExportListener listener) {
        pause();
        exportComposition(activity, timeline.getComposition(), renderSize, name, params, saveToGallery, showResult, listener);
    }

    /**
     * Exports the composition to <cache>/jy_export_videos/<name>.mp4 at the chosen resolution (the
     * longer side) and frame rate. saveToGallery copies the video to the gallery; showResult shows
     * the result dialog afterwards.
     */
    public static void exportComposition(JFTBaseActivity activity, AVMutableComposition composition, Size renderSize, String name,
                                         ParamsSettingBean params, boolean saveToGallery, boolean showResult,
                                         ExportController.ExportListener listener) {
        String outputPath = MediaFileHelper.getCacheSubDirPath(JFTBaseApplication.instance, "jy_export_videos") + "/"
                + (TextUtils.isEmpty(name) ? UUID.randomUUID().toString() : name) + ".mp4";
        int fps = params != null && params.compileFps > 0 ? params.compileFps : 30;
        RenderSize size = exportSize(renderSize, params != null && params.compileVideoRes > 0 ? params.compileVideoRes
                : Math.max(renderSize.getWidth(), renderSize.getHeight()));
        MProgressBarDialog progressDialog = MediaUtils2.buildLoadingDialog(activity);
        VideoExporter exporter = new VideoExporter(composition, size, fps);
        progressDialog.setOnCancelListener(() -> {
            exporter.cancel();
            if (listener != null) listener.onCancel();
        });
        progressDialog.showProgress(0, 100, "导出中请保持屏幕点亮\n不要锁屏或切换程序");
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        exporter.export(outputPath, new VideoExporter.ExportListener() {
            @Override
            public void onProgress(float progress) {
                MainThreadHelper.getInstance().runOnMain(() -> progressDialog.showProgress((int) (progress * 100), 100,
                        "导出中请保持屏幕点亮\n不要锁屏或切换程序"));
            }

            @Override
            public void onComplete(String path) {
                if (saveToGallery) MediaSaveHelper.saveVideoFile(path, activity);
                MainThreadHelper.getInstance().runOnMain(() -> {
                    exportEnded(activity, progressDialog);
                    if (listener != null) listener.onSuccess(path);
                    if (showResult) showResult(activity, path);
                });
            }

            @Override
            public void onError(Exception error) {
                LogUtils.error(TAG, error);
                MainThreadHelper.getInstance().runOnMain(() -> {
                    exportEnded(activity, progressDialog);
                    activity.showToast("导出出错，请重新选择合适的导出配置参数");
                    if (listener != null) listener.onFailed();
                });
            }
        }, false);
    }

    /** The render size scaled so its longer side is longSide, both sides even. */
    static RenderSize exportSize(Size renderSize, int longSide) {
        float scale = longSide / (float) Math.max(renderSize.getWidth(), renderSize.getHeight());
        int width = Math.round(renderSize.getWidth() * scale);
        int height = Math.round(renderSize.getHeight() * scale);
        return new RenderSize(width - width % 2, height - height % 2);
    }

    private static void exportEnded(JFTBaseActivity activity, MProgressBarDialog progressDialog) {
        progressDialog.dismiss();
        if (activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private static void showResult(JFTBaseActivity activity, String path) {
        ImageTipDialog resultDialog = new ImageTipDialog(activity);
        resultDialog.setCallback(new ImageTipDialog.ImageTipCallback() {
            @Override
            public void onConfirm() {
                resultDialog.dismiss();
                MediaScanUtils.INSTANCE.openVideo(activity, path);
            }

            @Override
            public void onDetail() {
                MediaUtils2.shareFileToWeChat(path, new java.io.File(path).getName());
            }

            @Override
            public void cancel() {
                resultDialog.dismiss();
            }
        });
        resultDialog.setOnShowListener(dialog -> activity.loadBannerAd(resultDialog.getContainer(), UserSession.getInstance().getAdText(8), 300, 45));
        resultDialog.showImage(path);
    }
}
