package com.aldatro.video.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldatro.video.model.HWRenderParamsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for one keyframe animation of a render image. Besides name, delay (ms) and repeat, it
 * takes the keyframes, one a line: the time (ms) first, then the type's values, separated by
 * commas or spaces: Alpha "time a", Position "time x y", Rotation "time angle", Size "time w h",
 * Sources "time src". Lines that don't hold whole numbers in that shape are skipped. On save the
 * listener gets the new params object of the type's class.
 */
public class AnimationEditorDialog {

    public enum AnimationType {
        Alpha, Position, Rotation, Size, Sources
    }

    public interface AnimationListener {
        void onAnimationAdded(AnimationType type, HWRenderParamsBean.BaseAnimationParams animationParams);
    }

    private final Context context;
    private final AnimationType type;
    private AnimationListener listener;

    public AnimationEditorDialog(Context context, AnimationType type) {
        this.context = context;
        this.type = type;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText name = field(form, "name", InputType.TYPE_CLASS_TEXT);
        EditText delay = field(form, "delay", InputType.TYPE_CLASS_NUMBER);
        EditText repeat = field(form, "repeat", InputType.TYPE_CLASS_NUMBER);
        EditText items = field(form, "time,value...", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        items.setMinLines(3);
        new AlertDialog.Builder(context)
                .setTitle(type.name())
                .setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    HWRenderParamsBean.BaseAnimationParams params = build(type, items.getText().toString());
                    params.name = name.getText().toString();
                    params.delay = ImageParamsEditor.parseOr(delay.getText().toString(), 0);
                    params.repeat = ImageParamsEditor.parseOr(repeat.getText().toString(), 0);
                    if (listener != null) {
                        listener.onAnimationAdded(type, params);
                    }
                })
                .show();
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        form.addView(editText);
        return editText;
    }

    /** Params of type's class with the keyframes parsed from text (see the class comment). */
    static HWRenderParamsBean.BaseAnimationParams build(AnimationType type, String text) {
        List<long[]> rows = new ArrayList<>();
        int values = type == AnimationType.Position || type == AnimationType.Size ? 2 : 1;
        for (String line : text.split("\n")) {
            String[] parts = line.trim().split("[,\\s]+");
            if (parts.length != values + 1) {
                continue;
            }
            try {
                long[] row = new long[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    row[i] = Long.parseLong(parts[i]);
                }
                rows.add(row);
            } catch (NumberFormatException e) {
                // not a keyframe line
            }
        }
        switch (type) {
            case Alpha: {
                HWRenderParamsBean.AlphaAnimationParams p = new HWRenderParamsBean.AlphaAnimationParams();
                p.items = new ArrayList<>();
                for (long[] r : rows) p.items.add(new HWRenderParamsBean.AlphaAnimationParams.AlphaItem((int) r[1], r[0]));
                return p;
            }
            case Position: {
                HWRenderParamsBean.PositionAnimationParams p = new HWRenderParamsBean.PositionAnimationParams();
                p.items = new ArrayList<>();
                for (long[] r : rows) p.items.add(new HWRenderParamsBean.PositionAnimationParams.PositionItem((int) r[1], (int) r[2], r[0]));
                return p;
            }
            case Rotation: {
                HWRenderParamsBean.RotationAnimationParams p = new HWRenderParamsBean.RotationAnimationParams();
                p.items = new ArrayList<>();
                for (long[] r : rows) p.items.add(new HWRenderParamsBean.RotationAnimationParams.RotationItem((int) r[1], r[0]));
                return p;
            }
            case Size: {
                HWRenderParamsBean.SizeAnimationParams p = new HWRenderParamsBean.SizeAnimationParams();
                p.items = new ArrayList<>();
                for (long[] r : rows) p.items.add(new HWRenderParamsBean.SizeAnimationParams.SizeItem((int) r[1], (int) r[2], r[0]));
                return p;
            }
            default: {
                HWRenderParamsBean.SourcesAnimationParams p = new HWRenderParamsBean.SourcesAnimationParams();
                p.items = new ArrayList<>();
                for (long[] r : rows) {
                    HWRenderParamsBean.SourcesAnimationParams.SourcesItem item = new HWRenderParamsBean.SourcesAnimationParams.SourcesItem();
                    item.time = r[0];
                    item.src = (int) r[1];
                    p.items.add(item);
                }
                return p;
            }
        }
    }
}
