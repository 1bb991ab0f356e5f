package layer;

import panel.EditPanel;
import tools.ToolListener;

/** The layer tool of the editors on the in-repo SDK. */
public class LayerEditHandler extends ToolListener {
    public LayerEditHandler(EditPanel panel) {
        super(panel);
    }

    public EditPanel getLayerPanel() {
        return getPanel();
    }
}
