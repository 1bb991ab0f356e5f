package presenter;

import android.util.Size;
import android.widget.RelativeLayout;

import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.base.basetoolutilsmodule.file.FileUtils;
import com.pribelio.sdk.composition.AVAsset;
import com.pribelio.sdk.composition.AVMediaType;
import com.pribelio.sdk.composition.AVMutableComposition;
import com.pribelio.sdk.composition.AVMutableCompositionTrack;
import com.pribelio.sdk.composition.AVPlayerItem;
import com.pribelio.sdk.composition.TimePitchAlgorithm;
import com.pribelio.sdk.core.RenderSize;
import com.pribelio.sdk.core.Transform;
import com.pribelio.sdk.preview.VideoPreviewController;
import com.pribelio.sdk.preview.VideoPreviewView;

import keyframe.KeyframeController;
import timeline.TimelineCallback;

/**
 * Editor session on the in-repo SDK: turns the project's composition into an AVMutableComposition
 * (the main assets one after another on a video track), plays it in the screen's VideoPreviewView,
 * keeps the play time and the selection, and reports play state and time to the screen's
 * TimelineCallback. Times are in µs.
 */
public class EditorPresenter {
    /** Panels a screen shows below its preview. */
    public enum PanelType {
        NONE, TEXT, IMAGE
    }

    public final KeyframeController keyframeHelper;
    protected final VideoPreviewView previewView;
    protected final RelativeLayout videoLayout;
    protected final TimelineEditorLayout timelineEditor;
    protected TemplateMediaAssetsComposition composition;
    protected final Size screenSize;
    protected final Size renderSize;
    protected final TimelineCallback callback;
    protected final VideoPreviewController previewController = new VideoPreviewController();

    private AVMutableComposition avComposition;
    private long currentTimeUs;
    private long durationUs;
    private boolean playing;
    private MediaAsset selectedAsset;
    private VideoTextEntity selectedText;

    public EditorPresenter(KeyframeController keyframeController, VideoPreviewView previewView,
                           RelativeLayout videoLayout, TimelineEditorLayout timelineEditor,
                           TemplateMediaAssetsComposition composition, Size screenSize, Size renderSize,
                           TimelineCallback callback) {
        this.keyframeHelper = keyframeController;
        this.previewView = previewView;
        this.videoLayout = videoLayout;
        this.timelineEditor = timelineEditor;
        this.composition = composition;
        this.screenSize = screenSize;
        this.renderSize = renderSize;
        this.callback = callback;
        if (keyframeHelper != null) {
            keyframeHelper.setAssetStart(this::getAssetStartUs);
        }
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
        reload();
    }

    // ===== composition =====

    /** The main assets one after another on one video track; images last their range. */
    public static AVMutableComposition buildComposition(TemplateMediaAssetsComposition composition) {
        AVMutableComposition avComposition = new AVMutableComposition();
        AVMutableCompositionTrack track = avComposition.addMutableTrack(AVMediaType.VIDEO, null);
        long at = 0;
        for (MediaAsset asset : composition.getAssets()) {
            String path = composition.getUrl(asset);
            long start = asset.range.getStartTimeL();
            long duration = asset.range.getDurationL();
            if (duration <= 0) continue;
            float speed = asset.speed == null || asset.speed <= 0 ? 1f : asset.speed;
            AVAsset avAsset = asset.getMediaType() == MediaAsset.MediaType.VIDEO && !FileUtils.isImageFile(path)
                    ? AVAsset.Companion.withVideo(path, asset.getVideoRawDuration(), com.pribelio.sdk.composition.AVDecoderType.AUTO)
                    : AVAsset.Companion.withImage(path, duration);
            track.insertTimeRange(new com.pribelio.sdk.core.TimeRange(start, duration), avAsset, at, speed,
                    Transform.Companion.getIDENTITY(), (float) asset.videoAdjust.getOpacity(), asset.volume / 100f,
                    null, TimePitchAlgorithm.TimeStretch);
            at += (long) (duration / speed);
        }
        return avComposition;
    }

    /** Where the asset starts on the timeline (µs), or 0 when it is not a main asset. */
    public long getAssetStartUs(MediaAsset asset) {
        long at = 0;
        for (MediaAsset a : composition.getAssets()) {
            if (a == asset) return at;
            float speed = a.speed == null || a.speed <= 0 ? 1f : a.speed;
            at += (long) (a.range.getDurationL() / speed);
        }
        return 0;
    }

    /** The asset's place on the timeline. */
    public TimeRange getAssetTimeRange(MediaAsset asset) {
        float speed = asset.speed == null || asset.speed <= 0 ? 1f : asset.speed;
        return TimeRange.fromMicrosecond(getAssetStartUs(asset), (long) (asset.range.getDurationL() / speed));
    }

    /** Builds the SDK composition again from the project's and shows it from the current time. */
    public void reload() {
        avComposition = buildComposition(composition);
        durationUs = avComposition.durationUs();
        if (previewView != null && renderSize != null) {
            previewController.configureAsync(previewView, avComposition,
                    new RenderSize(renderSize.getWidth(), renderSize.getHeight()), 30);
        }
    }

    /** The preview draws the composition again after an edit of its properties. */
    public void refresh() {
        previewController.refreshComposition();
        if (previewView != null) previewView.renderCurrentFrame();
    }

    public void refreshPreview() {
        refresh();
    }

    public AVMutableComposition getComposition() {
        return avComposition;
    }

    public TemplateMediaAssetsComposition getMediaComposition() {
        return composition;
    }

    public Size getRenderSize() {
        return renderSize;
    }

    // ===== time and playback =====

    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    public long getCurrentTime() {
        return currentTimeUs;
    }

    public long getDuration() {
        return durationUs;
    }

    public KeyframeController getKeyframeController() {
        return keyframeHelper;
    }

    /** Moves the play head; mode 0 is a plain seek. */
    public void seekTo(long timeUs, int mode) {
        currentTimeUs = Math.max(0, durationUs > 0 ? Math.min(timeUs, durationUs) : timeUs);
        previewController.seekTo(currentTimeUs);
        if (keyframeHelper != null) keyframeHelper.setCurrentTime(currentTimeUs);
        if (callback != null) callback.onTimeChanged(currentTimeUs, durationUs);
    }

    public void play() {
        if (durationUs > 0 && currentTimeUs >= durationUs) seekTo(0, 0);
        previewController.startPreview();
        onPlayState(true);
    }

    public void pause() {
        previewController.pausePreview();
        onPlayState(false);
    }

    public void pauseEditing() {
        pause();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void togglePlayback() {
        if (playing) pause();
        else play();
    }

    private void onTime(long timeUs, long totalUs) {
        currentTimeUs = timeUs;
        if (totalUs > 0) durationUs = totalUs;
        if (keyframeHelper != null) keyframeHelper.setCurrentTime(timeUs);
        if (callback != null) callback.onTimeChanged(timeUs, durationUs);
    }

    private void onPlayState(boolean isPlaying) {
        if (playing == isPlaying) return;
        playing = isPlaying;
        if (callback == null) return;
        if (isPlaying) callback.onPlayStart();
        else callback.onPreviewStop();
    }

    private void onEnd() {
        playing = false;
        if (callback != null) callback.onPreviewEnd();
    }

    // ===== selection and history =====

    public MediaAsset getSelectedAsset() {
        return selectedAsset;
    }

    public VideoTextEntity getSelectedText() {
        return selectedText;
    }

    public VideoTextEntity getSelectedTextEntity() {
        return selectedText;
    }

    public void setSelectedAsset(MediaAsset asset) {
        this.selectedAsset = asset;
        this.selectedText = null;
    }

    public void setSelectedText(VideoTextEntity entity) {
        this.selectedText = entity;
        this.selectedAsset = null;
    }

    /** Keeps the composition as it is before an edit, so undo can bring it back. */
    public void recordUndo(String tag) {
        CompositionHistoryManager.Companion.getInstance().pushComposition(composition, tag);
    }

    public void release() {
        previewController.release();
    }

    public void destroy() {
        release();
        if (keyframeHelper != null) keyframeHelper.setAssetStart(asset -> 0L);
    }
}
