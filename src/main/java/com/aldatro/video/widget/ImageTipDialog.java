/*
 * Shows a non-cancelable tip dialog that previews a url either as an image or, for other files, as
 * the file name, with cancel, confirm, detail and close controls. showImage both fills the preview
 * and shows the dialog, so callers set the callback and any extra views in getContainer before
 * calling it. Cancel and confirm notify the callback before dismissing, detail dismisses before
 * notifying, and close only dismisses.
 */
package com.aldatro.video.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.base.networkmodule.request.ImageLoader;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;

import org.apache.commons.io.FilenameUtils;

/**
 * 图片提示对话框
 */
public class ImageTipDialog extends Dialog {

    private ImageView image;
    private ImageView closeButton;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView textView;
    private TextView detailButton;
    private FrameLayout frameContainer;

    private String imageUrl;

    private ImageTipCallback callback;

    /**
     * Each method maps to one button; the close icon has no callback method.
     */
    public interface ImageTipCallback { void cancel(); void onConfirm(); void onDetail(); }

    public ImageTipDialog(@NonNull Context context) { super(context, 2131951902); initView(context); }

    private void initView(Context context) {
        View dialogCustomView = LayoutInflater.from(context).inflate(2131493537, null);
        this.image = dialogCustomView.findViewById(2131297950);
        this.closeButton = dialogCustomView.findViewById(2131297150);
        this.cancelButton = dialogCustomView.findViewById(2131296600);
        this.confirmButton = dialogCustomView.findViewById(2131296618);
        this.textView = dialogCustomView.findViewById(2131298567);
        this.detailButton = dialogCustomView.findViewById(2131296656);
        this.frameContainer = dialogCustomView.findViewById(2131296471);
        this.setContentView(dialogCustomView);
        // Not cancelable, so the back key does nothing and only the controls or the caller can
        // close the dialog.
        this.setCancelable(false);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));
        detailButton.setOnClickListener(v -> onDetailClick(v));
    }

    private void onCancelClick(View v) { if (callback != null) callback.cancel();dismiss(); }
    private void onConfirmClick(View v) { if (callback != null) callback.onConfirm();dismiss(); }
    private void onCloseClick(View v) { dismiss(); }
    private void onDetailClick(View v) { dismiss();if (callback!=null) callback.onDetail(); }

    /**
     * Exposes the frame so callers can place their own views inside the dialog body.
     */
    public FrameLayout getContainer() { return frameContainer; }
    public void setCallback(ImageTipCallback callback) { this.callback = callback; }

    public void showImage(String url) {
        this.imageUrl = url;
        // Returns without showing when there is no context or the Activity is destroyed, because
        // adding a window for a destroyed Activity fails; the url is still stored first.
        if (getContext() == null) { return;}
        if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed()) { return; }
        // Video and image files load into the image view. Any other url hides the image and shows
        // the text from FilenameUtils.getName(url). If image is null nothing is loaded, but show() still runs.
        if (image != null)
            if (MediaFileHelper.isVideoFile(url) || com.base.basetoolutilsmodule.file.FileUtils.isImageFile(url))
                ImageLoader.loadImageWithSize(getContext(), image, url, 2131231727, 2131231727);
            else {
                // Nothing in this class makes the image view visible again, so once it is hidden,
                // a later showImage call on the same dialog leaves it hidden.
                image.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                // getName keeps only the part after the last path separator, so a url ending in
                // /docs/report.pdf shows report.pdf.
                textView.setText(FilenameUtils.getName(url));
            }
        show();
    }
}
