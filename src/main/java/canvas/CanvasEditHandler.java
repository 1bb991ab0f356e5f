package canvas;

import panel.EditPanel;
import tools.ToolListener;

/** The canvas tool of the editors on the in-repo SDK. */
public class CanvasEditHandler extends ToolListener {
    public CanvasEditHandler(EditPanel panel) {
        super(panel);
    }

    public EditPanel getCanvasPanel() {
        return getPanel();
    }
}
