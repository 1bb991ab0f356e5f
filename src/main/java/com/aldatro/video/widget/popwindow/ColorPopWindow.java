/*
 * Offers three fixed colors as a bottom sheet and reports the chosen one through ColorListener as
 * an ARGB int. Cancel closes the sheet without a callback. Unlike most sheets here, each color
 * handler notifies the listener before dismissing.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class ColorPopWindow extends BasePopWindow {

    public interface ColorListener {
        void onColorSelected(int color);
    }

    private ColorListener listener;
    private Button btnWhite, btnRed, btnBlue, btnCancel;

    public ColorPopWindow(Context context, ColorListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.popwindow_color;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {
        // Color.parseColor turns six-digit hex into an opaque ARGB int, so "#F9001C" arrives as
        // 0xFFF9001C. listener is checked at click time because it is assigned after the base
        // constructor has run this method.
        btnWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onColorSelected(Color.parseColor("#ffffff"));
                }
                dismiss();
            }
        });
        btnRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onColorSelected(Color.parseColor("#F9001C"));
                }
                dismiss();
            }
        });
        btnBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onColorSelected(Color.parseColor("#0090FA"));
                }
                dismiss();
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
        btnWhite = contentView.findViewById(R.id.btnWhite);
        btnRed = contentView.findViewById(R.id.btnRed);
        btnBlue = contentView.findViewById(R.id.btnBlue);
        btnCancel = contentView.findViewById(R.id.btnCancel);
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }
}
