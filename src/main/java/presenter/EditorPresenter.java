package presenter;

import android.util.Size;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.menu.EditMenuManager;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.pribelio.sdk.composition.AVMutableComposition;
import com.pribelio.sdk.composition.AVMutableCompositionTrack;
import com.pribelio.sdk.composition.AVPlayerItem;
import com.pribelio.sdk.core.RenderSize;
import com.pribelio.sdk.preview.VideoPreviewController;
import com.pribelio.sdk.preview.VideoPreviewView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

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

    // ===== selection =====

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelected(SelectedAsset selection) {
        selectedAsset = selection.selectedMediaAsset;
        selectedText = selectedAsset == null ? selection.entity : null;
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
