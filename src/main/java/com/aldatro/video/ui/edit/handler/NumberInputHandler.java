/*
 * Shows a bottom panel with one numeric text field, limits typing to whole numbers or to decimals
 * with at most two places, and passes the typed text to the edit target through
 * InputCallback.onTextConfirmed. setInputType and setInitialText must be called before
 * showEditMenu, because initViews reads them when it binds the field. showEditMenu inflates the
 * panel through the base class, binds the views, installs the input filter and registers a
 * keyboard-height watcher on the window's decor view. While the keyboard is up, the content area
 * is sized to the keyboard's height. When the keyboard hides, non-empty text is delivered and the
 * panel is reset, which unregisters the watcher.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.KeyBoardEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.KeyboardHeightWatcher;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberInputHandler<T extends NumberInputHandler.InputCallback> extends BaseEditHandler<T> {
    /**
     * Matches "0" or digits with no leading zero, so "007" is refused while "70" passes.
     */
    private final String integerPattern = "^(0|[1-9][0-9]*)$"; // 匹配整数
    /**
     * Matches a lone "-" so a negative number can be started, then "-" followed by digits with no
     * leading zero; "-0" and "-05" are refused.
     */
    private final String negativeIntegerPattern = "^(-|-[1-9][0-9]*)$"; // 匹配负整数
    /**
     * Digits, optionally followed by "." and at most two more digits; "3." passes while typing is
     * still under way, "3.456" and ".5" do not.
     */
    private final String decimalPattern = "^[0-9]+(\\.|\\.[0-9]{1,2})?$";

    private RelativeLayout headerLayout;
    private RelativeLayout contentContainer;
    private EditText inputField;
    private ImageView clearButton;
    private ImageView confirmButton;
    private KeyboardHeightWatcher keyboardHelper;
    /**
     * TYPE_CLASS_NUMBER selects integer mode for the hint and the filter; any other value selects
     * decimal mode.
     */
    private int inputType = InputType.TYPE_CLASS_NUMBER;
    /**
     * Applied in initViews only when non-empty.
     */
    private String initialText = "";

    public NumberInputHandler(EditState storyboard, RelativeLayout container, TimelineHandler<T> timeline) {
        super(storyboard, container, timeline);
    }

    /**
     * Must run after super.showEditMenu, because it looks views up in contentView.
     */
    private void initViews() {
        headerLayout = contentView.findViewById(R.id.root_header);
        contentContainer = contentView.findViewById(R.id.root_container);
        inputField = contentView.findViewById(R.id.et_content);
        clearButton = contentView.findViewById(R.id.iv_clear);
        confirmButton = contentView.findViewById(R.id.iv_correct);

        inputField.setInputType(inputType);
        if (initialText.length() > 0) {
            inputField.setText(initialText);
            // Puts the cursor after the preset text so typing appends to it.
            inputField.setSelection(initialText.length());
        }

        if (inputType == InputType.TYPE_CLASS_NUMBER) {
            inputField.setHint("请输入整数");
        } else {
            inputField.setHint("请输入小数(保留小数点后两位)");
        }

        // setFilters replaces the field's whole filter array, so this one filter is the only one
        // in force.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The check builds the text that would result from replacing dest[dstart, dend)
                // with source. Returning "" rejects the edit; returning source keeps it.
                String allText = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length()).toString();
                // An edit that empties the field is always kept, because matchesPattern rejects
                // the empty string.
                if (allText.length() == 0) {
                    return source;
                }

                // Reads inputType on every keystroke, so a later setInputType changes filtering
                // but not the hint or the field's input type. Example: "12" plus "a" gives "12a",
                // which matches neither pattern and is dropped; "" plus "-" gives "-", which the
                // negative pattern accepts.
                if (inputType == InputType.TYPE_CLASS_NUMBER) {
                    boolean isInteger = matchesPattern(integerPattern, allText);
                    boolean isNegativeInteger = matchesPattern(negativeIntegerPattern, allText);
                    if (!isInteger && !isNegativeInteger) {
                        return "";
                    }
                    return source;
                }

                // Example: "1.2" plus "3" gives "1.23" and is kept; typing "4" next gives "1.234"
                // and is dropped.
                boolean hasMatch = matchesPattern(decimalPattern, allText);
                return hasMatch ? source : "";
            }
        };
        inputField.setFilters(filters);
    }

    /**
     * matches() needs the whole input to fit the pattern, and the pattern is compiled again on
     * each call.
     */
    private static boolean matchesPattern(String pattern, String input) {
        if (input.length() == 0) {
            return false;
        }
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    /**
     * The layout listener added here is removed again in resetView and finishAction.
     */
    private void initKeyboardHelper() {
        keyboardHelper = new KeyboardHeightWatcher(getActivity2(), new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                adjustLayoutHeight(keyboardHeight);
            }

            @Override
            public void onKeyboardHidden() {
                // Empty text is not reported. resetView then also removes the layout listener.
                String text = getText();
                if (editTarget != null && !text.isEmpty()) {
                    ((InputCallback) editTarget).onTextConfirmed(text);
                }
                resetView();
            }
        });
        getActivity2().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardHelper.getLayoutListener());
    }

    /**
     * Hides the soft keyboard for the input field, then posts a KeyBoardEvent flagged true on the
     * event bus.
     */
    private void showKeyboard() {
        MediaUtils2.hideKeyboardIfNotNull(inputField);
        getEventBus().post(new KeyBoardEvent(true));
    }

    /**
     * Makes the panel exactly header plus content tall. Example: a header 120 px high and a
     * keyboard 800 px high give a content area of 800 and a panel of 920. contentView's parameters
     * are cast to RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
     */
    private void adjustLayoutHeight(int contentHeight) {
        if (contentContainer == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = contentContainer.getLayoutParams();
        layoutParams2.height = contentHeight;
        contentContainer.setLayoutParams(layoutParams2);

        if (contentView != null) {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            containerParams.height = layoutParams.height + layoutParams2.height;
            contentView.setLayoutParams(containerParams);
        }
    }

    /**
     * Hides the keyboard before the base class finishes the panel, then drops the layout listener.
     */
    @Override
    protected void finishAction(PanelCallback panelCallback) {
        showKeyboard();
        super.finishAction(panelCallback);
        if (keyboardHelper != null) {
            getActivity2().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardHelper.getLayoutListener());
        }
    }

    @Override
    public void resetView() {
        if (keyboardHelper != null) {
            getActivity2().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardHelper.getLayoutListener());
        }
        super.resetView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_text_bottom_number;
    }

    /**
     * After the base apply step, non-empty text is sent to the edit target as well.
     */
    @Override
    protected void onAfterApply() {
        super.onAfterApply();
        String text = getText();
        if (editTarget != null && !text.isEmpty()) {
            ((InputCallback) editTarget).onTextConfirmed(text);
        }
    }

    /**
     * super.showEditMenu has to come first so contentView exists for initViews. Focus and the
     * keyboard are requested 300 ms later on the main thread.
     */
    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        initViews();
        initKeyboardHelper();
        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                inputField.setFocusable(true);
                inputField.setFocusableInTouchMode(true);
                MediaUtils2.showKeyboard(inputField);
            }
        }, 300L);
    }

    /**
     * Valid only after showEditMenu has bound inputField.
     */
    public String getText() {
        return inputField.getText().toString();
    }

    /**
     * Read by initViews and, on every edit, by the input filter.
     */
    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    /**
     * Implemented by the edit target; it receives the text when the keyboard hides and after
     * apply.
     */
    public interface InputCallback extends TimelineHost {
        void onTextConfirmed(String text);
    }
}
