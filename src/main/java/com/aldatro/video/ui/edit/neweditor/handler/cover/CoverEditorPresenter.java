package com.aldatro.video.ui.edit.neweditor.handler.cover;

import android.graphics.Bitmap;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.imagefix.EditModels;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.view.CoverTimelineLayout;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.pribelio.sdk.composition.AVAsset;
import com.pribelio.sdk.composition.AVMediaType;
import com.pribelio.sdk.composition.AVMutableComposition;
import com.pribelio.sdk.core.RenderSize;
import com.pribelio.sdk.preview.VideoPreviewView;

import java.util.List;

import keyframe.KeyframeController;
import presenter.EditorPresenter;
import timeline.TimelineCallback;

/**
 * The editor session of the cover screen. Mode 0 takes the cover from a frame of the video (the
 * play head on the cover timeline), mode 1 from an album image shown in the preview. The cover
 * texts are drawn over the preview in the overlay container.
 */
public class CoverEditorPresenter extends EditorPresenter {

    /** What the cover screen shows of the session. */
    public interface Callback {
        void onCoverImageLoaded(String file);

        void onProgressChanged(long currentTime, long duration);

        void onPlayCompleted();

        void onPlayPaused();

        RelativeLayout getTextContainer();

        void onPlayStarted();
    }

    private final CoverTimelineLayout coverTimeline;
    private final Callback coverCallback;
    private RelativeLayout overlayContainer;
    private String coverImage;
    private int coverMode;

    public CoverEditorPresenter(KeyframeController keyframeController, VideoPreviewView previewView, RelativeLayout previewContainer,
                                CoverTimelineLayout coverTimeline, TemplateMediaAssetsComposition composition,
                                Size screenSize, Size renderSize, Callback callback) {
        super(keyframeController, previewView, previewContainer, coverTimeline, composition, screenSize, renderSize, toTimelineCallback(callback));
        this.coverTimeline = coverTimeline;
        this.coverCallback = callback;
    }

    private static TimelineCallback toTimelineCallback(Callback callback) {
        return new TimelineCallback() {
            @Override
            public RelativeLayout getPreviewLayout() {
                return callback.getTextContainer();
            }

            @Override
            public RelativeLayout getTimelineLayout() {
                return null;
            }

            @Override
            public RelativeLayout getKeyframeLayout() {
                return null;
            }

            @Override
            public ViewGroup getCenterView(com.aldatro.video.model.EnumCenterItemType itemType) {
                return null;
            }

            @Override
            public android.widget.ScrollView getScrollView() {
                return null;
            }

            @Override
            public void onTimeChanged(long currentTime, long duration) {
                callback.onProgressChanged(currentTime, duration);
            }

            @Override
            public void onTimeDragging(long duration, long currentTime) {
                callback.onProgressChanged(currentTime, duration);
            }

            @Override
            public void onPlayStart() {
                callback.onPlayStarted();
            }

            @Override
            public void onPreviewStop() {
                callback.onPlayPaused();
            }

            @Override
            public void onPreviewEnd() {
                callback.onPlayCompleted();
            }

            @Override
            public void onKeyframeChanged() {
            }

            @Override
            public void onToolSelected(int type) {
            }
        };
    }

    public void setOverlayContainer(RelativeLayout overlayContainer) {
        this.overlayContainer = overlayContainer;
    }

    /** Shows the main assets on the cover timeline, the cover texts, and the first frame. */
    public void init() {
        coverTimeline.bindComposition(composition, composition.getAssets(), 0, 0.1f, new TimelineEditorLayout.TimelineDataProvider() {
            @Override
            public TimeRange getAssetRange(MediaAsset asset) {
                return getEditor().getAssetTimeRange(asset);
            }

            @Override
            public long getDuration() {
                return CoverEditorPresenter.this.getDuration();
            }

            @Override
            public long getCurrentTime() {
                return getCurrentTimeUs();
            }

            @Override
            public long[] getAssetTimes(MediaAsset asset) {
                TimeRange range = getEditor().getAssetTimeRange(asset);
                return new long[]{range.getStartTimeL(), range.getEndTimeL()};
            }

            @Override
            public TimeRange getTextRange(VideoTextEntity text) {
                return text.getTimeRange();
            }

            @Override
            public boolean isSeparatorActive(int index) {
                return false;
            }
        });
        refreshTexts();
        seekTo(0, 0);
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshTexts();
    }

    /** Draws each cover text at its place over the preview. */
    public void refreshTexts() {
        if (overlayContainer == null || renderSize == null) return;
        overlayContainer.removeAllViews();
        for (VideoTextEntity entity : composition.coverVideoTextEntities) {
            EditModels.CallbackBundle drawn = TextRenderer.getInstance().renderText(entity, composition.editorDirectory, renderSize, 0f, 0f);
            Bitmap bitmap = drawn.overlayBitmap;
            ImageView view = new ImageView(overlayContainer.getContext());
            view.setImageBitmap(bitmap);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            overlayContainer.addView(view, lp);
            view.setTranslationX((float) (entity.getPosition().x * renderSize.getWidth() - bitmap.getWidth() / 2f));
            view.setTranslationY((float) (entity.getPosition().y * renderSize.getHeight() - bitmap.getHeight() / 2f));
            view.setRotation((float) Math.toDegrees(entity.getAngle()));
        }
    }

    /** 0: a frame of the video; 1: the album image. */
    public void setCoverMode(int mode) {
        coverMode = mode;
        if (mode == 1) {
            pause();
            showCoverImage();
        } else {
            reload();
            seekTo(getCurrentTimeUs(), 0);
        }
    }

    public int getCoverMode() {
        return coverMode;
    }

    public void setCoverImage(String path) {
        coverImage = path;
        if (coverMode == 1) showCoverImage();
    }

    // The album image alone on the preview.
    private void showCoverImage() {
        if (coverImage == null || previewView == null || renderSize == null) return;
        AVMutableComposition image = new AVMutableComposition();
        image.addMutableTrack(AVMediaType.VIDEO, null).insertTimeRange(new com.pribelio.sdk.core.TimeRange(0, 500000),
                AVAsset.Companion.withImage(coverImage, 500000), 0, 1f, com.pribelio.sdk.core.Transform.Companion.getIDENTITY(),
                1f, 1f, null, com.pribelio.sdk.composition.TimePitchAlgorithm.TimeStretch);
        previewController.configureAsync(previewView, image, new RenderSize(renderSize.getWidth(), renderSize.getHeight()), 30);
    }

    /** Opens the album for count image(s); the picked one becomes the cover image. */
    public void selectImage(int count) {
        JFTBaseActivity activity = keyframeHelper.getActivity();
        MediaFileUtils.pickImage(activity, count, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result == null || result.isEmpty()) return;
                String path = result.get(0).getRealPath();
                setCoverImage(path);
                coverCallback.onCoverImageLoaded(path);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void setPaused(boolean paused) {
        if (paused) pause();
        else play();
    }

    public boolean isPaused() {
        return !isPlaying();
    }

    public void togglePlay() {
        togglePlayback();
    }

    public void stopPlayback() {
        pause();
        previewController.stopPreview();
    }

    public long getCurrentPosition() {
        return getCurrentTimeUs();
    }
}
