/*
 * Offers five script types as buttons plus a cancel view. Each type button dismisses the popup and
 * then passes the matching ScriptType to the listener if one is set. ScriptType carries two
 * strings: getValue returns a short identifier and toString returns the display label. Views are
 * found in findViews and wired in bindListeners, which must come after it.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.aldatro.video.R;

public class ScriptTypePopup extends BasePopWindow {

    public enum ScriptType {
        ORAL("oral"),
        RED_BOOK("redBook"),
        GOODS("goods"),
        TITLE("title"),
        OTHER("other");
        
        /**
         * Holds the identifier form, such as "oral" or "redBook", which is distinct from the label
         * returned by toString.
         */
        final String value;
        ScriptType(String value) {
            this.value = value;
        }
        
        public String getValue() {
            return value;
        }
        /**
         * Any code that prints a ScriptType or concatenates it into a string shows this label
         * rather than the constant name. Every constant has a case, so the initial empty string is
         * never returned.
         */
        @NonNull
        @Override
        public String toString() {
            String desc = "";
            switch (this) {
                case ORAL:
                    desc = "口播脚本";
                    break;
                case RED_BOOK:
                    desc = "小红书风格文案";
                    break;
                case GOODS:
                    desc = "营销带货脚本";
                    break;
                case TITLE:
                    desc = "爆款标题生成";
                    break;
                case OTHER:
                    desc = "其他";
                    break;
            }
            return desc;
        }
    }

    public interface ScriptTypeListener {
        void onScriptTypeSelected(ScriptType scriptType);
    }

    private ScriptTypeListener listener;
    
    private Button oralButton;
    private Button redBookButton;
    private Button goodsButton;
    private Button titleButton;
    private Button otherButton;
    /**
     * Typed as View rather than Button, so the cancel element only needs to be some clickable view
     * in the layout.
     */
    private View cancelView;

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.pop_script_type_layout;
    }

    @Override
    protected void findViews(View contentView) {
        oralButton = contentView.findViewById(R.id.orallButton);
        redBookButton = contentView.findViewById(R.id.redBookButton);
        goodsButton = contentView.findViewById(R.id.goodsButton);
        titleButton = contentView.findViewById(R.id.titleButton);
        otherButton = contentView.findViewById(R.id.otherButton);
        cancelView = contentView.findViewById(R.id.cancelButton);
    }

    @Override
    protected void initContent() {
    }

    @Override
    protected void bindListeners() {
        oralButton.setOnClickListener(this::onOralClick);
        redBookButton.setOnClickListener(this::onRedBookClick);
        goodsButton.setOnClickListener(this::onGoodsClick);
        titleButton.setOnClickListener(this::onTitleClick);
        otherButton.setOnClickListener(this::onOtherClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    public ScriptTypePopup(Context context, ScriptTypeListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * For example, tapping oralButton dismisses first and then delivers ScriptType.ORAL, whose
     * getValue is "oral".
     */
    private void onOralClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onScriptTypeSelected(ScriptType.ORAL);
        }
    }

    private void onRedBookClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onScriptTypeSelected(ScriptType.RED_BOOK);
        }
    }

    private void onGoodsClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onScriptTypeSelected(ScriptType.GOODS);
        }
    }

    private void onTitleClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onScriptTypeSelected(ScriptType.TITLE);
        }
    }


    private void onOtherClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onScriptTypeSelected(ScriptType.OTHER);
        }
    }

    /**
     * Cancel dismisses without notifying the listener.
     */
    private void onCancelClick(View view) {
        dismiss();
    }
}
