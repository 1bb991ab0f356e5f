package com.aldatro.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Shows a cut-out foreground with two actions: make an ID photo from it, or save it. Either
 * button closes the dialog first, then calls the listener.
 */
public class ForegroundPreviewDialog extends Dialog {

    public interface ForegroundActionListener {
        void onLicencePhoto();

        void save();
    }

    private final ImageView imageView;
    private ForegroundActionListener listener;

    public ForegroundPreviewDialog(@NonNull Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        Button licence = new Button(context);
        licence.setText("制作证件照");
        licence.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onLicencePhoto();
            }
        });
        Button save = new Button(context);
        save.setText("保存");
        save.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.save();
            }
        });
        buttons.addView(licence, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setActionListener(ForegroundActionListener listener) {
        this.listener = listener;
    }
}
