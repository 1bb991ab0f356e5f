/*
 * Shows a bottom action sheet with four action buttons, each of which closes the window and then
 * calls one ActionListener method, plus a cancel button that only closes it. Views are looked up
 * in findViews and wired in bindListeners. Both run inside the BasePopWindow constructor, before
 * listener is assigned, so each click handler reads listener only when tapped and skips the call
 * if it is null. Callers can reveal two optional rows after construction, the extra action and the
 * secondary action. Each row takes a plain click listener that runs after the window has been
 * dismissed.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class ActionPopWindow extends BasePopWindow {


    /**
     * Callback for the four actions. Which button fires which method is set in bindListeners, not
     * by the order of declaration here.
     */
    public interface ActionListener {
        void onActionA();
        void onActionB();
        void onActionC();
        void onActionD();
    }

    private ActionListener listener;

    private Button btnFirst, btnSecond, btnThird, btnFourth, btnFifth, secondaryButton;
    private View dividerView, extraView, secondaryView;

    private boolean hideDivider = true;

    public ActionPopWindow(Context context, ActionListener listener) {
        super(context);
        this.listener = listener;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.popwindow_action;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {
        // Buttons map by layout id, not by position: btnLocal fires onActionC, btnRecord fires
        // onActionA, btnClose fires onActionD, btnFavorite fires onActionB, and btnCancel only
        // dismisses.
        btnFirst.setOnClickListener(view -> onActionCClick(view));
        btnSecond.setOnClickListener(view -> onActionAClick(view));
        btnThird.setOnClickListener(view -> onActionDClick(view));
        btnFourth.setOnClickListener(view -> onCancelClick(view));
        btnFifth.setOnClickListener(view -> onActionBClick(view));
    }

    @Override
    protected void findViews(View contentView) {
        btnFirst = contentView.findViewById(R.id.btnLocal);
        btnSecond = contentView.findViewById(R.id.btnRecord);
        btnFourth = contentView.findViewById(R.id.btnCancel);
        btnThird = contentView.findViewById(R.id.btnClose);
        btnFifth = contentView.findViewById(R.id.btnFavorite);
        dividerView = contentView.findViewById(R.id.dividerView);

        secondaryView = contentView.findViewById(R.id.secondaryView);
        extraView = contentView.findViewById(R.id.extraView);

        secondaryButton = contentView.findViewById(R.id.btnSetAsDefault);


        // A black mask at 127/255 alpha, about 50% dark, drawn by the base class's backdrop view.
        setMaskColor(Color.parseColor("#7F000000"));

        dividerView.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    /**
     * Dismisses before notifying. listener is read at click time because it is set only after the
     * base constructor has bound this handler.
     */
    private void onActionBClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onActionB();
        }
    }

    /**
     * Dismisses first, so the window is closed before the caller's handler runs. A null handler
     * just closes the window.
     */
    private void dismissThenDispatchExtra(View.OnClickListener secondClickListener, View view) {
        dismiss();
        if (secondClickListener != null) {
            secondClickListener.onClick(view);
        }
    }

    public void showExtraAction(View.OnClickListener secondClickListener) {
        if (extraView != null) {
            extraView.setVisibility(View.VISIBLE);
        }
        Button button = extraView.findViewById(R.id.btnExtraAction);
        if (button != null) {
            button.setOnClickListener(view -> dismissThenDispatchExtra(secondClickListener, view));
        }
    }
    /**
     * Same order as dismissThenDispatchExtra: close the window, then run the caller's handler if
     * one was given.
     */
    private void dismissThenDispatchSecondary(View.OnClickListener secondClickListener, View view) {
        dismiss();
        if (secondClickListener != null) {
            secondClickListener.onClick(view);
        }
    }

    /**
     * Reveals the secondary row and routes its button to secondClickListener after dismissal.
     * Calling this again replaces the earlier listener, because a view keeps only one click
     * listener.
     */
    public void showSecondaryAction(View.OnClickListener secondClickListener) {
        if (secondaryView != null) {
            secondaryView.setVisibility(View.VISIBLE);
        }
        if (secondaryButton != null) {
            secondaryButton.setOnClickListener(view -> dismissThenDispatchSecondary(secondClickListener, view));
        }
    }

    /**
     * Like the other action handlers, this closes first and then notifies, and a null listener
     * makes the tap only close the sheet.
     */
    private void onActionCClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onActionC();
        }
    }

    private void onActionAClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onActionA();
        }
    }

    private void onActionDClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onActionD();
        }
    }

    public void setDividerVisible(boolean visible) {
        hideDivider = visible;
        if (dividerView != null) {
            dividerView.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
        }
    }
}
