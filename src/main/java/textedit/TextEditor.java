package textedit;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetHeaderModel;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

import keyframe.KeyframeController;

/**
 * Text editing panel of the screens on the in-repo SDK: an input over the given container that writes the typed text
 * into the bound text entity as it changes and tells the host; the done button closes it and runs onDone.
 */
public class TextEditor {
    /** What the host hears of the edited text. */
    public interface Listener extends TimelineHost {
        void onEntityUpdated(VideoTextEntity entity);

        void onEntityRemoved(VideoTextEntity entity);

        void onEntityChanged(VideoTextEntity entity);
    }

    /** Runs when the user closes the panel with the done button. */
    public Runnable onDone;
    private final KeyframeController keyframeController;
    private final RelativeLayout container;
    private final TimelineHandler<Listener> timeline;
    private int styleMode;
    private VEditorStyleSetHeaderModel.TextStyleType textStyle;
    private final List<VEditorStyleSetHeaderModel.TextStyleType> styleList = new ArrayList<>();
    private LinearLayout panel;
    private EditText input;
    private VideoTextEntity entity;

    public TextEditor(KeyframeController keyframeController, RelativeLayout container, TimelineHandler<Listener> timeline) {
        this.keyframeController = keyframeController;
        this.container = container;
        this.timeline = timeline;
    }

    public void setStyleMode(int styleMode) {
        this.styleMode = styleMode;
    }

    public void setTextStyle(VEditorStyleSetHeaderModel.TextStyleType textStyle) {
        this.textStyle = textStyle;
    }

    public void setStyleList(List styles) {
        styleList.clear();
        for (Object style : styles) {
            styleList.add((VEditorStyleSetHeaderModel.TextStyleType) style);
        }
    }

    public EditText getInput() {
        return input;
    }

    /** Opens the panel on the asset's text entity, its current text in the input. */
    public void bindAsset(SelectedAsset asset) {
        entity = asset.entity;
        keyframeController.setSelectedAsset(asset);
        if (panel == null) {
            buildPanel();
        }
        String text = entity.getText() == null ? "" : entity.getText();
        input.setText(text);
        input.setSelection(text.length());
        input.requestFocus();
        MediaUtils2.showKeyboard(input);
    }

    private void buildPanel() {
        panel = new LinearLayout(container.getContext());
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setBackgroundColor(Color.parseColor("#CC000000"));
        input = new EditText(container.getContext());
        input.setTextColor(Color.WHITE);
        panel.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView done = new TextView(container.getContext());
        done.setText(R.string.finish);
        done.setTextColor(Color.WHITE);
        done.setPadding(24, 24, 24, 24);
        done.setOnClickListener(v -> close());
        panel.addView(done);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (entity == null) return;
                entity.setText(s.toString());
                entity.lastUpdateTime = System.currentTimeMillis();
                timeline.getHost().onEntityUpdated(entity);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(panel, lp);
    }

    private void close() {
        MediaUtils2.hideKeyboardIfNotNull(input);
        release();
        if (onDone != null) {
            onDone.run();
        }
    }

    /** Takes the panel off the container. */
    public void release() {
        if (panel != null) {
            container.removeView(panel);
            panel = null;
            input = null;
        }
    }
}
