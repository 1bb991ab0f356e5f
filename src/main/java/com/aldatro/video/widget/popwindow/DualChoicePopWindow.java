/*
 * Presents two choices and a cancel button. Either choice closes the sheet and then calls the
 * matching DualChoiceListener method, and cancel only closes. Callers may hide the first button or
 * change the second one's text after construction, because the views exist once the base
 * constructor returns.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class DualChoicePopWindow extends BasePopWindow {

    public interface DualChoiceListener {
        void onFirstChosen();
        void onSecondChosen();
    }

    private DualChoiceListener listener;

    private Button btnFirst, btnSecond, btnCancel;

    public DualChoicePopWindow(Context context, DualChoiceListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.popwindow_dual_choose;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {
        // listener is read at click time because it is assigned only after this method has run in
        // the base constructor. A null listener makes a tap only close the sheet.
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onFirstChosen();
                }
            }
        });
        btnSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onSecondChosen();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    protected void findViews(View contentView) {
        btnFirst = contentView.findViewById(R.id.btnLocal);
        btnSecond = contentView.findViewById(R.id.btnRecord);
        btnCancel = contentView.findViewById(R.id.btnCancel);
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    /**
     * GONE removes the button from layout, so the remaining buttons close the gap. No method here
     * shows it again.
     */
    public void hideFirstButton() {
        if (btnFirst != null) {
            btnFirst.setVisibility(View.GONE);
        }
    }

    /**
     * Can be called any time after construction, since btnSecond is assigned during the base
     * constructor.
     */
    public void setSecondButtonText(String text) {
        if (btnSecond != null) {
            btnSecond.setText(text);
        }
    }
}
