/*
 * Shows a cancelable preview dialog with a close button that dismisses it and an action button
 * that appears only once a listener is supplied. showImage does nothing while the dialog is
 * already showing, so repeated calls neither change nor re-show it.
 */
package com.aldatro.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.aldatro.video.base.JFTBaseActivity;

public class ImagePreviewDialog extends Dialog {

    private ImageView closeButton;
    private ImageView actionButton;

    public ImagePreviewDialog(@NonNull Context context) {
        super(context, 2131951902);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(2131493073, null);
        closeButton = view.findViewById(2131297253);
        actionButton = view.findViewById(2131297280);
        setContentView(view);
        setCancelable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewDialog.this.dismiss();
            }
        });
    }

    /**
     * A null listener is ignored entirely: the button keeps its layout visibility and any
     * previously set listener stays.
     */
    public void setActionListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(listener);
    }


    public void showImage(JFTBaseActivity mContext, Bitmap pic) {
        // The early return stops a second call from re-showing or changing the dialog while it is
        // still visible.
        if (isShowing()) {
            return;
        }
        if (pic != null && closeButton != null) {
            closeButton.setImageBitmap(pic);
        }
        show();
    }
}
