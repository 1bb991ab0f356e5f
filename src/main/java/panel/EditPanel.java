package panel;

import android.view.View;
import android.view.ViewGroup;

/** A tool's panel shown in a container of the editor screen below the preview. */
public class EditPanel {
    private final ViewGroup container;
    private final View content;

    public EditPanel(ViewGroup container, View content) {
        this.container = container;
        this.content = content;
    }

    public void show() {
        if (content.getParent() == null) container.addView(content);
        content.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return content.getParent() == container && content.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        container.removeView(content);
    }
}
