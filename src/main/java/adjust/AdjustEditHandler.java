package adjust;

import panel.EditPanel;
import tools.ToolListener;

/** The adjust tool of the editors on the in-repo SDK. */
public class AdjustEditHandler extends ToolListener {
    public AdjustEditHandler(EditPanel panel) {
        super(panel);
    }

    public EditPanel getAdjustPanel() {
        return getPanel();
    }
}
