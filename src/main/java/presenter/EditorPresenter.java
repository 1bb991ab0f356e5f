package presenter;

import android.content.Intent;
import android.util.Size;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.ExportVipCheckEvent;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.menu.EditMenuManager;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WordsKeyframe;
import com.aldatro.video.utils.DimensionUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.pribelio.sdk.composition.AVCompositionTrackSegment;
import com.pribelio.sdk.composition.AVMutableComposition;
import com.pribelio.sdk.composition.AVMutableCompositionTrack;
import com.pribelio.sdk.composition.AVPlayerItem;
import com.pribelio.sdk.composition.VideoExporter;
import com.pribelio.sdk.core.RenderSize;
import com.pribelio.sdk.preview.VideoPreviewController;
import com.pribelio.sdk.preview.VideoPreviewView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import export.ExportTaskManager;
import keyframe.KeyframeController;
import timeline.TimelineCallback;
import timeline.TimelineManager;
import tools.ToolListener;

/**
 * Editor session on the in-repo SDK: the project's composition on the SDK (TimelineManager), played
 * in the screen's VideoPreviewView, with the play time, the selection (followed on the screen's
 * event bus), the tools and the undo history. Play state and time go to the screen's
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
    protected final List<ToolListener> tools = new ArrayList<>();

    private final EventBus eventBus;
    private TimelineManager timeline;
    private long currentTimeUs;
    private boolean playing;
    private MediaAsset selectedAsset;
    private VideoTextEntity selectedText;
    private ToolListener activeTool;
    private int toolIndex = -1;
    private VideoEffects selectedEffects;
    // the play head follows the timeline's scroll (no seek of its own) while this is set
    private boolean seeking;
    private boolean touching;
    private boolean moving;
    private boolean interactive = true;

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
        JFTBaseActivity activity = keyframeController == null ? null : keyframeController.getActivity();
        this.eventBus = activity == null ? null : activity.getEventBus();
        if (eventBus != null && !eventBus.isRegistered(this)) eventBus.register(this);
        EditMenuManager.getInstance().setComposition(composition);
        if (keyframeHelper != null) {
            keyframeHelper.setAssetStart(asset -> getEditor().getAssetTimeRange(asset).getStartTimeL());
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
        bindTimeline();
    }

    // ===== composition =====

    public TimelineManager getEditor() {
        return timeline;
    }

    public TimelineManager getTimelineManager() {
        return timeline;
    }

    public AVMutableCompositionTrack getCompositionTrack() {
        return timeline.getVideoTrack();
    }

    public VideoPreviewController getPlayerController() {
        return previewController;
    }

    /** Builds the SDK composition again from the project's and shows it from the current time. */
    public void reload() {
        timeline = new TimelineManager(composition, renderSize, this::refresh);
        if (previewView != null && renderSize != null) {
            previewController.configureAsync(previewView, timeline.getComposition(),
                    new RenderSize(renderSize.getWidth(), renderSize.getHeight()), 30);
        }
    }

    public void reloadComposition() {
        reload();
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
        return timeline.getComposition();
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
        return timeline.getDuration();
    }

    public KeyframeController getKeyframeController() {
        return keyframeHelper;
    }

    /** Moves the play head; mode 0 is a plain seek. */
    public void seekTo(long timeUs, int mode) {
        long duration = getDuration();
        currentTimeUs = Math.max(0, duration > 0 ? Math.min(timeUs, duration) : timeUs);
        previewController.seekTo(currentTimeUs);
        if (keyframeHelper != null) keyframeHelper.setCurrentTime(currentTimeUs);
        if (callback != null) callback.onTimeChanged(currentTimeUs, duration);
    }

    public void play() {
        if (getDuration() > 0 && currentTimeUs >= getDuration()) seekTo(0, 0);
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

    public void resume() {
        refresh();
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
        if (keyframeHelper != null) keyframeHelper.setCurrentTime(timeUs);
        if (callback != null) callback.onTimeChanged(timeUs, totalUs > 0 ? totalUs : getDuration());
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

    // ===== the timeline under the preview =====

    /** Lays the composition's assets out on the screen's timeline at the zoom of the moment. */
    public void bindTimeline() {
        if (timelineEditor == null) return;
        timelineEditor.bindComposition(composition, composition.getAssets(),
                timelineEditor.getResources().getDisplayMetrics().widthPixels / 2, 1, new TimelineEditorLayout.TimelineDataProvider() {
                    @Override
                    public TimeRange getAssetRange(MediaAsset asset) {
                        return timeline.getAssetTimeRange(asset);
                    }

                    @Override
                    public long getDuration() {
                        return EditorPresenter.this.getDuration();
                    }

                    @Override
                    public long getCurrentTime() {
                        return currentTimeUs;
                    }

                    @Override
                    public long[] getAssetTimes(MediaAsset asset) {
                        TimeRange range = timeline.getAssetTimeRange(asset);
                        return new long[]{range.getStartTimeL(), range.getEndTimeL()};
                    }

                    @Override
                    public TimeRange getTextRange(VideoTextEntity text) {
                        return timeline.getTextTimeRange(text);
                    }

                    @Override
                    public boolean isSeparatorActive(int index) {
                        return false;
                    }
                });
    }

    /** Seeks; with scrollTimeline the timeline scrolls to the new play head too. */
    public void seekTo(long timeUs, int mode, boolean scrollTimeline) {
        seekTo(timeUs, mode);
        if (scrollTimeline && timelineEditor != null) {
            seeking = true;
            timelineEditor.scrollTo(DimensionUtils.timeToPixels(currentTimeUs, timelineEditor.getContext()), 0);
            seeking = false;
        }
    }

    /** The user scrolled the timeline to timeUs: the preview shows that time. */
    public void seekToTimeline(long timeUs) {
        seekTo(timeUs, 0);
    }

    /** Moves the play head without a seek of the preview (a seek is under way). */
    public void setTimeLine(long timeUs, int mode) {
        currentTimeUs = Math.max(0, timeUs);
        if (keyframeHelper != null) keyframeHelper.setCurrentTime(currentTimeUs);
    }

    /** After a zoom: the timeline and the preview go back to the time of before. */
    public void restoreTime(long timeUs) {
        seekTo(timeUs, 0, true);
    }

    public boolean isSeeking() {
        return seeking;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    public boolean isTouching() {
        return touching;
    }

    public boolean isMoving() {
        return moving;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    /** A touch on the preview ended: the selected item no longer moves. */
    public void onTouchEnd() {
        touching = false;
        moving = false;
    }

    /** Whether the preview takes touches for editing. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /** The keyframe marks of the timeline follow the play head. */
    public void refreshEditLayout() {
        if (timelineEditor != null) timelineEditor.refreshKeyFrameView();
    }

    public VideoEffects getSelectedEffects() {
        return selectedEffects;
    }

    // ===== edits =====

    /** Puts the picked media after the asset at index (-1: first) and plays the new composition. */
    public void insertMediaAssets(int index, List<LocalMedia.DeliveryModel> media, boolean select) {
        recordUndo("添加素材");
        List<MediaAsset> assets = composition.getAssets();
        int at = Math.max(0, Math.min(index + 1, assets.size()));
        List<MediaAsset> added = new ArrayList<>();
        for (LocalMedia.DeliveryModel model : media) {
            MediaAsset asset = new MediaAsset(model.localPath, TimelineUtils.getDefaultTimeRange(model.localPath), composition.editorDirectory);
            asset.setOriginPath(model.originPath);
            assets.add(at + added.size(), asset);
            added.add(asset);
        }
        composition.refreshAllRelativeAssetTime();
        reload();
        bindTimeline();
        if (select && !added.isEmpty() && eventBus != null) {
            eventBus.post(new SelectedAsset(added.get(0)));
        }
    }

    /** The picked music plays from the play head (lyrics, when given, go with it). */
    public void addMusic(MediaFileHelper.FileInfo info, String lyrics) {
        if (info == null) return;
        recordUndo("添加音乐");
        MediaAssetsComposition.AttachedMusic music = new MediaAssetsComposition.AttachedMusic();
        music.startTime = currentTimeUs / 1000000.0;
        music.musicTrimRange.setStartTime(0);
        music.musicTrimRange.setDuration(info.duration * 1000);
        music.music.setUrl(info.path, composition.editorDirectory);
        music.music.name = info.name;
        music.music.hifiMusicId = info.label;
        music.music.duration = (int) Math.ceil((double) info.duration / 1000);
        if (lyrics != null && !lyrics.isEmpty()) {
            music.musicText.formatLrcText(currentTimeUs, currentTimeUs + music.musicTrimRange.getDurationL(), lyrics);
        }
        composition.getAttachedMusic().add(music);
        reload();
        if (eventBus != null) eventBus.post(new ExportVipCheckEvent());
    }

    /** Fits the selected main asset (or every one) to the canvas: filling it, or its other side. */
    public boolean applyRotation(boolean applyToAll, boolean isFill) {
        if (selectedAsset == null) return false;
        Size canvas = previewView != null && previewView.getWidth() > 0
                ? new Size(previewView.getWidth(), previewView.getHeight()) : renderSize;
        if (applyToAll) {
            for (MediaAsset asset : composition.getAssets()) {
                composition.scaleToFullScree(asset, canvas, isFill);
                timeline.updateAsset(asset);
            }
        } else {
            composition.scaleToFullScree(selectedAsset, canvas, isFill);
            timeline.updateAsset(selectedAsset);
        }
        refresh();
        return true;
    }

    /** A keyframe of the selected asset or text at the play head, with its look of the moment. */
    public void addKeyframe() {
        if (selectedAsset != null) {
            AVCompositionTrackSegment segment = timeline.findSegment(selectedAsset);
            if (segment == null) return;
            recordUndo("关键帧");
            MediaAsset.Metadata metadata = selectedAsset.getMetadata();
            Keyframe keyframe = new Keyframe();
            keyframe.time = Math.max(0, currentTimeUs - segment.getTargetStartTimeUs()) / 1000000.0 * selectedAsset.speed
                    + selectedAsset.range.getStartTime();
            keyframe.center = new Point(metadata.center.x, metadata.center.y);
            keyframe.opacity = (float) selectedAsset.videoAdjust.getOpacity();
            keyframe.rotation = metadata.getRotation();
            keyframe.scale = metadata.scale;
            selectedAsset.keyframes.add(keyframe);
            selectedAsset.sort();
            timeline.updateAsset(selectedAsset);
            if (keyframeHelper != null) keyframeHelper.markAssetKeyframe(selectedAsset);
        } else if (selectedText != null) {
            TimeRange range = timeline.getTextTimeRange(selectedText);
            if (!range.contains(currentTimeUs)) return;
            recordUndo("关键帧");
            WordsKeyframe keyframe = new WordsKeyframe();
            keyframe.setTimeL(currentTimeUs);
            WordsKeyframe current = selectedText.getPlayKeyframeInfo(currentTimeUs);
            if (current != null) {
                keyframe.setFontSizeInPercent(current.getFontSizeInPercent());
                keyframe.rotation = current.rotation;
                keyframe.center = current.center;
            }
            selectedText.getKeyframes().add(keyframe);
            timeline.updateText(selectedText);
            if (keyframeHelper != null) keyframeHelper.markTextKeyframe(selectedText);
        } else {
            return;
        }
        refresh();
        if (eventBus != null) eventBus.post(new RebuildAllKeyframeView());
        if (callback != null) callback.onKeyframeChanged();
    }

    public void removeKeyframe(Keyframe keyframe) {
        if (selectedAsset != null) {
            recordUndo("关键帧");
            selectedAsset.keyframes.remove(keyframe);
            selectedAsset.sort();
            timeline.updateAsset(selectedAsset);
        } else if (selectedText != null) {
            recordUndo("关键帧");
            selectedText.getKeyframes().remove(keyframe);
            timeline.updateText(selectedText);
        } else {
            return;
        }
        if (keyframeHelper != null) keyframeHelper.setSelectedKeyframe(null);
        refresh();
        if (eventBus != null) eventBus.post(new RebuildAllKeyframeView());
        if (callback != null) callback.onKeyframeChanged();
    }

    /** A screen the editor opened returned: each tool takes the result it asked for. */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (ToolListener tool : tools) {
            tool.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ===== export =====

    /**
     * The export settings changed. The resolution panel estimates the file size itself from its
     * settings and the duration it was shown with, so the session has nothing to recompute.
     */
    public void refreshFileSize() {
    }

    /** Writes the composition to the export folder as name.mp4 at the chosen resolution and frame rate. */
    public void startExport(String name, ParamsSettingBean settings) {
        JFTBaseActivity activity = keyframeHelper == null ? null : keyframeHelper.getActivity();
        if (activity == null) return;
        pause();
        int longSide = settings != null && settings.compileVideoRes > 0 ? settings.compileVideoRes : 1920;
        int fps = settings != null && settings.compileFps > 0 ? settings.compileFps : 30;
        String path = new File(MediaFileHelper.getExportDir(activity), name + ".mp4").getAbsolutePath();
        ExportTaskManager.getInstance().start(timeline.getComposition(), TemplatePresenter.exportSize(renderSize, longSide), fps, path,
                new VideoExporter.ExportListener() {
                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onComplete(String outputPath) {
                        MainThreadHelper.getInstance().runOnMain(() -> activity.showToast(outputPath));
                    }

                    @Override
                    public void onError(Exception error) {
                        LogUtils.error("EditorPresenter", error);
                    }
                });
    }

    // ===== selection =====

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelected(SelectedAsset selection) {
        selectedAsset = selection.selectedMediaAsset;
        selectedText = selectedAsset == null ? selection.entity : null;
        selectedEffects = selectedAsset == null && selectedText == null ? selection.selectedVideoEffects : null;
        if (keyframeHelper != null) keyframeHelper.setSelectedAsset(selection);
        if (activeTool != null) activeTool.setTarget(getSelectedItem());
    }

    public SelectedAsset getSelection() {
        if (selectedAsset != null) return new SelectedAsset(selectedAsset);
        if (selectedText != null) return new SelectedAsset(selectedText);
        return SelectedAsset.createEmpty();
    }

    /** The selected asset, else the selected text, else null. */
    public Object getSelectedItem() {
        return selectedAsset != null ? selectedAsset : selectedText;
    }

    public MediaAsset getSelectedAsset() {
        return selectedAsset;
    }

    public VideoTextEntity getSelectedText() {
        return selectedText;
    }

    public VideoTextEntity getSelectedTextEntity() {
        return selectedText;
    }

    public TimeRange getSelectedTimeRange() {
        return timeline.getTimeRange(getSelectedItem());
    }

    // ===== tools =====

    /** Adds a tool; the screen finds it by its class. */
    public void addTool(ToolListener tool) {
        tools.add(tool);
    }

    public ToolListener getHandler(Class<? extends ToolListener> type) {
        for (ToolListener tool : tools) {
            if (type.isInstance(tool)) return tool;
        }
        return null;
    }

    /** NONE closes every tool panel that is open. */
    public void showPanel(PanelType type) {
        if (type != PanelType.NONE) return;
        for (ToolListener tool : tools) {
            if (tool.getPanel() != null && tool.getPanel().isShowing()) tool.getPanel().dismiss();
        }
    }

    public List<ToolListener> getToolListeners() {
        return tools;
    }

    public ToolListener getActiveTool() {
        return activeTool;
    }

    public int getToolIndex() {
        return toolIndex;
    }

    /** The tool at this index of the screen's tool bar becomes the active one (if there is one). */
    public void setToolIndex(int index) {
        toolIndex = index;
        activeTool = index >= 0 && index < tools.size() ? tools.get(index) : null;
        if (activeTool != null) activeTool.setTarget(getSelectedItem());
        if (callback != null) callback.onToolSelected(index);
    }

    // ===== history =====

    /** Keeps the composition as it is before an edit, so undo can bring it back. */
    public void recordUndo(String tag) {
        CompositionHistoryManager.Companion.getInstance().pushComposition(composition, tag);
    }

    public void recordAction(String tag) {
        recordUndo(tag);
    }

    /** Brings back the state before the last edit; the buttons show what is left to undo and redo. */
    public void undo(ImageView undoView, ImageView redoView) {
        if (CompositionHistoryManager.Companion.getInstance().undo(composition, (canUndo, canRedo) -> showHistory(undoView, redoView, canUndo, canRedo)) != null) {
            reload();
        }
    }

    public void redo(ImageView undoView, ImageView redoView) {
        if (CompositionHistoryManager.Companion.getInstance().redo(composition, (canUndo, canRedo) -> showHistory(undoView, redoView, canUndo, canRedo)) != null) {
            reload();
        }
    }

    private static kotlin.Unit showHistory(ImageView undoView, ImageView redoView, boolean canUndo, boolean canRedo) {
        if (undoView != null) {
            undoView.setEnabled(canUndo);
            undoView.setAlpha(canUndo ? 1f : 0.5f);
        }
        if (redoView != null) {
            redoView.setEnabled(canRedo);
            redoView.setAlpha(canRedo ? 1f : 0.5f);
        }
        return kotlin.Unit.INSTANCE;
    }

    public void release() {
        if (eventBus != null && eventBus.isRegistered(this)) eventBus.unregister(this);
        previewController.release();
    }

    public void destroy() {
        release();
    }
}
