package com.aldatro.video.ui.edit.neweditor.handler.text;

import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import panel.EditPanel;
import tools.ToolListener;

/** The text tool of the editors on the in-repo SDK: the text it edits shows in its panel. */
public class TextEditHandler extends ToolListener {
    public TextEditHandler(EditPanel panel) {
        super(panel);
    }

    public EditPanel getTextPanel() {
        return getPanel();
    }

    /** A text is open in the panel. */
    public boolean isTextEditing() {
        return getTarget() instanceof VideoTextEntity && getPanel() != null && getPanel().isShowing();
    }

    /** The user is typing into the open text. */
    public boolean isInputActive() {
        return isTextEditing();
    }

    /** Posted when a text is picked on the preview; refresh only updates what is open. */
    public static class TextSelectedEvent extends BaseEvent {
        public final VideoTextEntity entity;
        public final boolean refresh;

        public TextSelectedEvent(VideoTextEntity entity, boolean refresh) {
            this.entity = entity;
            this.refresh = refresh;
        }
    }
}
