/*
 * Scroll view that takes thumbnails from an NvsIconGenerator through IconCallback and reports when
 * no pending icon is left waiting. pendingIcons maps a task id, written as a decimal string, to
 * the ImageView awaiting it. onIconReady sets the bitmap, removes the entry and then asks
 * checkAllLoaded whether to fire CheckCallback.onComplete.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meicam.sdk.NvsIconGenerator;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JYThumbnailView extends HorizontalScrollView implements NvsIconGenerator.IconCallback {

    private SequenceDesc sequenceDesc;
    private CheckCallback checkCallback;
    private TextView label;
    /**
     * Keys are task ids turned into strings with "" + taskId; entries are removed as soon as their
     * icon arrives.
     */
    private ConcurrentHashMap<String, PendingIcon> pendingIcons = new ConcurrentHashMap<>();
    private NvsIconGenerator iconGenerator = new NvsIconGenerator();

    public JYThumbnailView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }


    public JYThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JYThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after every onIconReady, even for a task id with no entry. An empty map counts as fully
     * loaded and fires onComplete.
     */
    private void checkAllLoaded() {
        boolean loaded = true;
        Set<Map.Entry<String, PendingIcon>> entries = pendingIcons.entrySet();
        for (Map.Entry<String, PendingIcon> entry : entries) {
            if (!entry.getValue().loaded) {
                loaded = false;
                break;
            }
        }
        if (loaded) {
            if (checkCallback != null) {
                checkCallback.onComplete();
            }
        }
    }

    public CheckCallback getCheckCallback() {
        return checkCallback;
    }

    public SequenceDesc getSequenceDesc() {
        return sequenceDesc;
    }

    @Override
    public void onIconReady(Bitmap bitmap, long timestamp, long taskId) {
        // The lookup key must match the string form used for the entries, or the bitmap is dropped
        // and only the completion check runs.
        PendingIcon pendingIcon = pendingIcons.get("" + taskId);
        if (pendingIcon != null) {
            pendingIcon.imageView.setImageBitmap(bitmap);
            pendingIcon.loaded = true;
            pendingIcons.remove("" + taskId);
        }
        checkAllLoaded();
    }

    public void setCheckCallback(CheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    public void setSequenceDesc(SequenceDesc sequenceDesc) {
    }


    /**
     * The label is shown only while selected, and only if one exists.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (label != null) {
            label.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static class SequenceDesc {}

    public interface CheckCallback {
        void onComplete();
    }

    /**
     * Pairs a waiting ImageView with a loaded flag, which starts false.
     */
    private static class PendingIcon {
        public ImageView imageView;
        public boolean loaded = false;
    }
}
