package com.aldatro.video.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.aldatro.video.model.HWRenderParamsBean;

/**
 * Form for one render image: name, src, position, size, pivot, angles and the needChange flag.
 * On save the entries are written into the same ImageParams object (an empty or non-numeric
 * number field keeps the old value) and the listener gets that object.
 */
public class ImageParamsEditor {

    public interface OnParamsChangedListener {
        void onParamsChanged(HWRenderParamsBean.ImageParams params);
    }

    private static final String[] NUMBER_FIELDS = {"x", "y", "w", "h", "pivotX", "pivotY", "angle", "angleX", "angleY"};
    private final Context context;
    private OnParamsChangedListener listener;

    public ImageParamsEditor(Context context) {
        this.context = context;
    }

    public void setOnParamsChangedListener(OnParamsChangedListener listener) {
        this.listener = listener;
    }

    public void showParams(HWRenderParamsBean.ImageParams params) {
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText name = field(form, "name", params.name, InputType.TYPE_CLASS_TEXT);
        EditText src = field(form, "src", params.src, InputType.TYPE_CLASS_TEXT);
        int[] values = numbers(params);
        EditText[] numberViews = new EditText[NUMBER_FIELDS.length];
        for (int i = 0; i < NUMBER_FIELDS.length; i++) {
            numberViews[i] = field(form, NUMBER_FIELDS[i], String.valueOf(values[i]),
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        CheckBox needChange = new CheckBox(context);
        needChange.setText("needChange");
        needChange.setChecked(params.needChange);
        form.addView(needChange);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(form);
        new AlertDialog.Builder(context)
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    params.name = name.getText().toString();
                    params.src = src.getText().toString();
                    for (int i = 0; i < NUMBER_FIELDS.length; i++) {
                        values[i] = parseOr(numberViews[i].getText().toString(), values[i]);
                    }
                    apply(params, values);
                    params.needChange = needChange.isChecked();
                    if (listener != null) {
                        listener.onParamsChanged(params);
                    }
                })
                .show();
    }

    private EditText field(LinearLayout form, String hint, String value, int inputType) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setText(value);
        form.addView(editText);
        return editText;
    }

    static int parseOr(String text, int fallback) {
        if (TextUtils.isEmpty(text)) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Number fields in {@link #NUMBER_FIELDS} order. */
    static int[] numbers(HWRenderParamsBean.ImageParams p) {
        return new int[]{p.x, p.y, p.w, p.h, p.pivotX, p.pivotY, p.angle, p.angleX, p.angleY};
    }

    static void apply(HWRenderParamsBean.ImageParams p, int[] v) {
        p.x = v[0];
        p.y = v[1];
        p.w = v[2];
        p.h = v[3];
        p.pivotX = v[4];
        p.pivotY = v[5];
        p.angle = v[6];
        p.angleX = v[7];
        p.angleY = v[8];
    }
}
