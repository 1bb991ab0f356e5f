/*
 * EditText that notifies an optional OnPasteListener when the paste action of the text context
 * menu is chosen, then lets the normal handling run.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasteEditText extends EditText {

    private OnPasteListener pasteListener;
    public TextWatcher textWatcher;

    public PasteEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The callback fires before the super call inserts the clipboard text, so the listener
        // runs with the text as it was before the paste; the return value is always the base
        // class's.
        if (id == android.R.id.paste) {
            if (pasteListener != null) {
                pasteListener.onPaste();
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public void setOnPasteCallback(OnPasteListener onPasteCallback) {
        pasteListener = onPasteCallback;
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPasteListener {
        public void onPaste();
    }

}
