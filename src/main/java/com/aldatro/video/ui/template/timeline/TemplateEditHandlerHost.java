/*
 * Hosts the text-editing tools for a template preview, built on the shared playback handler base.
 * The constructor creates a plain text edit handler and a PAG-capable text list handler on the
 * edit target's content layout, and registers both as child handlers. applyTextEntity sends an
 * entity to one handler or the other, depending on whether it carries PAG content.
 * stopActiveHandlers resets only the handler whose content is currently shown, while resetView
 * resets every child and then empties the child list.
 */
package com.aldatro.video.ui.template.timeline;

import android.util.Size;
import android.widget.RelativeLayout;

import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.TextEditHandler2;
import com.aldatro.video.ui.edit.handler.TextListHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.ZoomableTimelineHost;
import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.TemplatePlayer;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.meicam.sdk.NvsLiveWindowExt;

public class TemplateEditHandlerHost<T extends ZoomableTimelineHost> extends AbstractPlaybackHandler<T, TemplatePlayer> {

    private TextEditHandler2<TextEditHandler2.TextEditCallback> textHandler;
    private TextListHandler<?> pagHandler;

    public TemplateEditHandlerHost(EditState editState, TemplatePlayer playback, NvsLiveWindowExt liveWindowExt, RelativeLayout playbackViewContainer, TimelineEditorLayout timelineEditor,  Size windowViewSize, Size canvasSize, T target) {
        super(editState, playback, liveWindowExt, playbackViewContainer, timelineEditor, windowViewSize, canvasSize, target);
        // The three entity callbacks have no body, so updates, additions and removals reported by
        // the text handler cause no further action here. Adding the handler to childHandlers lets
        // resetView reach it.
        textHandler = new TextEditHandler2<>(this.editState, editTarget.getContentLayout(), createEditCallback(new TextEditHandler2.TextEditCallback() {
            @Override
            public void updateEntity(VideoTextEntity entity) {

            }

            @Override
            public void addEntity(VideoTextEntity entity) {

            }

            @Override
            public void removeEntity(VideoTextEntity entity) {

            }
        }));
        childHandlers.add(textHandler);
        // The PAG list handler gets an empty TimelineHost passed through createEditCallback, the
        // same wrapping used for the text handler's callback.
        pagHandler = new TextListHandler<>(this.editState, editTarget.getContentLayout(), createEditCallback(new TimelineHost() {

        }));
        childHandlers.add(pagHandler);

    }

    /**
     * Both handlers are null-checked and reset only while their content is shown. Calling this
     * when nothing is open does nothing.
     */
    public void stopActiveHandlers() {
        if (textHandler != null && textHandler.isContentShown()) {
            textHandler.resetView();
        }
        if (pagHandler != null && pagHandler.isContentShown()) {
            pagHandler.resetView();
        }
    }


    @Override
    public void resetView() {
        super.resetView();
        for (BaseEditHandler<?> item : childHandlers) {
            item.resetView();
        }
        // Clearing means a second resetView no longer resets the children. The textHandler and
        // pagHandler fields still hold them, so applyTextEntity and stopActiveHandlers keep
        // working.
        childHandlers.clear();
    }

    /** Redraws the preview after the composition's compile frame rate changed. */
    public void refreshCompileFps() {
        compositor.refreshTimeline();
    }

    /**
     * A null entity is ignored. If the target handler already shows content, the call returns
     * without replacing it. The PAG path also passes textHandler to bindAsset, which links the two
     * handlers.
     */
    public void applyTextEntity(VideoTextEntity entity) {
        if (entity == null) return;
        if (entity.hasPag()) {
            if (pagHandler.isContentShown()) return;
            pagHandler.bindAsset(new SelectedAsset(entity), textHandler);
        } else {
            if (textHandler.isContentShown()) return;
            textHandler.showEditMenu(new SelectedAsset(entity));
        }
    }
}
