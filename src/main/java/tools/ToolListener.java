package tools;

import panel.EditPanel;

/**
 * A tool of the editors on the in-repo SDK (text, layers, canvas, adjust …): what it works on and
 * its panel. The screen can pass a second tool to open inside it.
 */
public class ToolListener {
    private final EditPanel panel;
    private Object target;
    private int secondTool = -1;

    public ToolListener(EditPanel panel) {
        this.panel = panel;
    }

    public EditPanel getPanel() {
        return panel;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public int getSecondTool() {
        return secondTool;
    }

    public void setSecondTool(int secondTool) {
        this.secondTool = secondTool;
    }
}
