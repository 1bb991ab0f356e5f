/*
 * RelativeLayout item that shows a bitmap and a text label in two child views it creates itself,
 * and keeps an arbitrary tag object the caller can attach and read back. The URL image path loads
 * asynchronously through Glide with request options built once per view. The Bitmap overload and
 * setText switch content synchronously. setText hides the image, while both image setters only
 * empty the text and leave the text view's visibility unchanged.
 */
package com.aldatro.video.ui.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.aldatro.video.ui.edit.imagefix.EditItemType;

public class EditToolItemView extends RelativeLayout {

    private String name = "";

    private String hint = "";

    private long totalDuration;

    private long startMillis=0l;

    private long endMillis =0L;

    private EditItemType type=EditItemType.TEXT;

    private Object tagObject;

    /**
     * Both children are created during field initialization, before either constructor body runs,
     * so getContext() already returns the context passed to super.
     */
    private ImageView imageView = new ImageView(getContext());

    private TextView textView = new TextView(getContext());

    private long lastTimeMillis =-1l;

    /**
     * The signature is the millisecond this view was created and takes part in Glide's cache key.
     * Views created at different times therefore never share cached results, while repeated loads
     * within one view do. Disk caching is switched off entirely.
     */
    private RequestOptions requestOptions = new RequestOptions().signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * The image is added before the text, so the text is drawn on top wherever they overlap. No
     * layout rules are given, so both get default RelativeLayout params and sit at the top-left.
     */
    public EditToolItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        addView(imageView);
        addView(textView);
    }

    public EditToolItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        addView(imageView);
        addView(textView);
    }

    /**
     * Returns whatever was last passed to setTagObject, or null if it was never called.
     */
    public Object getTagObject() {
        return this.tagObject;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


    }

    /**
     * 设置图片
     */
    public void setImage(String url) {
        // On load the text is cleared before the bitmap is set, so the item never shows both.
        Glide.with(getContext())
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        textView.setText("");
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(VISIBLE);

                    }
                });
    }

    /**
     * @param tagObject 设置的对象
     */
    public void setTagObject(Object tagObject) {
        this.tagObject = tagObject;
    }

    /**
     * 设置文字
     */
    @SuppressLint("SetTextI18n")
    public void setText(String text) {
        // Hides the image and shows the text. A null text is displayed as "null" because of the
        // string concatenation.
        imageView.setVisibility(GONE);
        textView.setVisibility(VISIBLE);

        textView.setText("" + text);
    }

    /**
     * 设置总时长
     */
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }


    /**
     * Synchronous counterpart of the URL loader. A null bitmap clears the image but still makes
     * the image view visible.
     */
    public void setImage(Bitmap bmp) {
        textView.setText("");
        imageView.setImageBitmap(bmp);
        imageView.setVisibility(VISIBLE);

    }
}
