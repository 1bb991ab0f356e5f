/*
 * Asks for a single confirmation. The confirm button closes the sheet and then calls
 * ConfirmListener.onConfirm, while cancel or a backdrop tap only closes it.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class ConfirmPopWindow extends BasePopWindow {

    public interface ConfirmListener {
        void onConfirm();
    }

    private ConfirmListener listener;

    private Button btnConfirm, btnCancel;

    public ConfirmPopWindow(Context context, ConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.popwindow_confirm;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying. listener is read at click time because it is
                // assigned after the base constructor runs bindListeners.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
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
        // In this layout the confirm button is the view with id btnLocal. The mask is black at
        // 127/255 alpha, about 50% dark.
        btnConfirm = contentView.findViewById(R.id.btnLocal);
        btnCancel = contentView.findViewById(R.id.btnCancel);
        setMaskColor(Color.parseColor("#7F000000"));
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }
}
