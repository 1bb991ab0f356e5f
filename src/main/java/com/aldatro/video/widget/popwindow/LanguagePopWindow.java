/*
 * Shows a menu of five recognition languages plus a cancel button, and passes the chosen Language
 * to a LanguageListener. Each language button closes the popup first and then reports its enum
 * constant, while cancel only closes it. The background is not dimmed; instead a semi-transparent
 * black mask color is set when the views are found. The Language enum pairs a display label with a
 * code string for whoever receives the choice.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class LanguagePopWindow extends BasePopWindow {

    /**
     * Fixed at construction and may be null, in which case any button only closes the popup.
     */
    private final LanguageListener listener;

    private Button buttonZhPY;
    private Button buttonCa;
    private Button buttonJa;
    private Button buttonTh;
    private Button buttonZhDialect;
    private Button buttonCancel;

    public LanguagePopWindow(Context context, LanguageListener listener) {
        super(context);
        this.listener = listener;
    }

    /*
     * ------------------------------------------------------------------------------------------------------------------
     * event handlers
     * ------------------------------------------------------------------------------------------------------------------ */
    private void onZhPYClick(View v) {
        // The popup closes before the listener runs, so the callback can assume it is gone.
        dismiss();
        if (listener != null) {
            listener.onLanguageSelected(Language.zh_PY);
        }
    }

    private void onCaClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onLanguageSelected(Language.ca);
        }
    }

    private void onJaClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onLanguageSelected(Language.ja);
        }
    }

    private void onThClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onLanguageSelected(Language.th);
        }
    }

    private void onZhDialectClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onLanguageSelected(Language.zh_dialect);
        }
    }

    /**
     * Closes without calling the listener, so a cancel reports nothing.
     */
    private void onCancelClick(View v) {
        dismiss();
    }

    /*
     * ------------------------------------------------------------------------------------------------------------------
     * overrides
     * ------------------------------------------------------------------------------------------------------------------ */

    @Override
    protected int getContentLayoutRes() {
        return R.layout.dialog_language;
    }

    @Override
    public boolean shouldDimBackground() {
        // No dimming here; the mask color set in findViews() is used instead.
        return false;
    }

    @Override
    protected void bindListeners() {
        // Each button gets its own handler; all of them close the popup, and only the five
        // language buttons report a value.
        buttonZhPY.setOnClickListener(v -> onZhPYClick(v));
        buttonCa.setOnClickListener(v -> onCaClick(v));
        buttonJa.setOnClickListener(v -> onJaClick(v));
        buttonTh.setOnClickListener(v -> onThClick(v));
        buttonZhDialect.setOnClickListener(v -> onZhDialectClick(v));
        buttonCancel.setOnClickListener(v -> onCancelClick(v));
    }

    @Override
    protected void findViews(View contentView) {
        buttonZhPY = contentView.findViewById(R.id.btn_zh_py);
        buttonCa = contentView.findViewById(R.id.btn_ca);
        buttonJa = contentView.findViewById(R.id.btn_ja);
        buttonTh = contentView.findViewById(R.id.btn_th);
        buttonZhDialect = contentView.findViewById(R.id.btn_zh_dialect);
        buttonCancel = contentView.findViewById(R.id.button_cancel);
        // The mask is set alongside the view lookup, so it applies from the first display.
        setMaskColor(Color.parseColor("#7F000000"));
    }

    @Override
    protected void initContent() {

    }

    /**
     * Each constant holds a Chinese display label and a code string; the listener receives the
     * constant and reads whichever it needs.
     */
    public enum Language {
        zh_PY("中英粤", "16k_zh-PY"), //中英粤 16k_zh-PY
        ca("粤语", "16k_ca"), //粤语 16k_ca
        ja("日语", "16k_ja"), //日语 16k_ja
        th("泰语", "16k_th"), //泰语 16k_th
        zh_dialect("大陆方言", "16k_zh_dialect"); //大陆方言16k_zh_dialect

        final String name;
        final String code;

        Language(String name, String code) {
            this.name = name;
            this.code = code;
        }

        /**
         * Returns the display label, not Enum.name(), which for this constant would be the
         * identifier such as zh_PY.
         */
        public String getName() {
            return name;
        }

        /**
         * The code string stored with the constant, for example "16k_ca" for ca.
         */
        public String getCode() {
            return code;
        }
    }

    /**
     * Receives exactly one language per selection; a cancel triggers no call.
     */
    public interface LanguageListener {
        void onLanguageSelected(Language language);
    }
}
