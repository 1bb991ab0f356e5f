package panel;

import android.util.Size;
import android.widget.RelativeLayout;

import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.TemplatePlayer;
import com.aldatro.video.widget.InputDialog;
import com.pribelio.sdk.preview.VideoPreviewView;

import keyframe.KeyframeController;
import presenter.TemplatePresenter;
import timeline.TimelineCallback;

/**
 * The template editor's text tool over its player: plays and pauses, reports the play state and
 * time to the screen (TimelineCallback) and the keyframes, and opens a replaceable text for
 * editing its words (times in µs).
 */
public class TextToolPanel {
    private final KeyframeController keyframes;
    private final TemplatePresenter presenter;
    private final TimelineCallback callback;
    private InputDialog textDialog;

    private final TemplatePlayer.PlaybackStateListener playbackListener = new TemplatePlayer.PlaybackStateListener() {
        @Override
        public void onPositionChanged(long position, long duration) {
            if (keyframes != null) keyframes.setCurrentTime(position);
            if (callback != null) callback.onTimeChanged(position, duration);
        }

        @Override
        public void onPlaybackEnded() {
            if (callback != null) callback.onPreviewEnd();
        }

        // Paused.
        @Override
        public void onPlaybackPaused() {
            if (callback != null) callback.onPreviewStop();
        }

        // Playing.
        @Override
        public void onPlaybackStarted() {
            if (callback != null) callback.onPlayStart();
        }
    };

    public TextToolPanel(KeyframeController keyframes, TemplatePresenter presenter, VideoPreviewView previewView,
                         RelativeLayout videoLayout, TimelineEditorLayout timelineEditor, Size screenSize, Size canvasSize,
                         TimelineCallback callback) {
        this.keyframes = keyframes;
        this.presenter = presenter;
        this.callback = callback;
        presenter.attach(playbackListener);
    }

    /** The play button: plays, or pauses while playing. */
    public void play() {
        presenter.togglePlayback();
    }

    public void refresh() {
        presenter.refresh();
    }

    public long getCurrentTime() {
        return presenter.getCurrentTime();
    }

    public long getDuration() {
        return presenter.getDuration();
    }

    /** Opens the text for editing its words; nothing happens while a text is open. */
    public void editEntity(VideoTextEntity entity) {
        if (entity == null || (textDialog != null && textDialog.isShowing())) return;
        presenter.pause();
        textDialog = new InputDialog(keyframes.getActivity(), new InputDialog.InputCallback() {
            @Override
            public void sure(String result) {
                entity.setText(result);
                presenter.updateTextEntity(entity, true);
                presenter.refresh();
                keyframes.getActivity().getEventBus().post(new RefreshRectPositionEvent());
                closeEditing();
            }

            @Override
            public void cancel() {
                closeEditing();
            }
        }, InputDialog.DialogType.INPUT, false);
        textDialog.setInputText(entity.getText());
        textDialog.show();
    }

    public void closeEditing() {
        if (textDialog != null && textDialog.isShowing()) textDialog.dismiss();
        textDialog = null;
    }

    public void release() {
        closeEditing();
        presenter.detach(playbackListener);
    }
}
