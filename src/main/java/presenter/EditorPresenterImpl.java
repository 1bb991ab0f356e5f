package presenter;

import android.util.Size;
import android.widget.RelativeLayout;

import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.pribelio.sdk.preview.VideoPreviewView;

import keyframe.KeyframeController;
import timeline.TimelineCallback;

/** The editor session as the screens built on a plain JFTBaseActivity name it. */
public class EditorPresenterImpl extends EditorPresenter {
    public EditorPresenterImpl(KeyframeController keyframeController, VideoPreviewView previewView,
                               RelativeLayout videoLayout, TimelineEditorLayout timelineEditor,
                               TemplateMediaAssetsComposition composition, Size screenSize, Size renderSize,
                               TimelineCallback callback) {
        super(keyframeController, previewView, videoLayout, timelineEditor, composition, screenSize, renderSize, callback);
    }
}
