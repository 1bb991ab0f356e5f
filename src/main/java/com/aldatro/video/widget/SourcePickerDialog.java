package com.aldatro.video.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * Asks for the source (an image path or url) of a render item. Confirming a non-empty entry hands
 * it to the listener as a {@link PickedSource}; an empty one is ignored.
 */
public class SourcePickerDialog {

    public static class PickedSource {
        public final String path;

        public PickedSource(String path) {
            this.path = path;
        }
    }

    public interface OnSourcePickedListener {
        void onSourcePicked(PickedSource source);
    }

    private final Context context;
    private OnSourcePickedListener listener;

    public SourcePickerDialog(Context context) {
        this.context = context;
    }

    public void setOnSourcePickedListener(OnSourcePickedListener listener) {
        this.listener = listener;
    }

    public void show() {
        EditText input = new EditText(context);
        input.setHint("src");
        new AlertDialog.Builder(context)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String path = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(path) && listener != null) {
                        listener.onSourcePicked(new PickedSource(path));
                    }
                })
                .show();
    }
}
