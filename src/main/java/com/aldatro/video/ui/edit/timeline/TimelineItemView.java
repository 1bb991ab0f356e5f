/*
 * Hosts the timeline's center area, inflated from one layout. It holds eight wrapper
 * LinearLayouts, one per item type, plus a main play layout and two scroll views. Callers fetch a
 * wrapper with getLayoutForType to place item views in it. setAllWidths gives every wrapper one
 * width, releaseItems has every ItemView inside update its widths, and showLayoutForType shows one
 * wrapper at a time.
 */
package com.aldatro.video.ui.edit.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldatro.video.R;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.ui.edit.view.ItemView;
import com.aldatro.video.ui.edit.view.ObservableScrollView;

public class TimelineItemView extends FrameLayout {
    private LinearLayout textEmojiLayout;
    private LinearLayout effectLayout;
    private LinearLayout bitmapLayout;
    private LinearLayout mosaicLayout;
    private LinearLayout watermarkLayout;
    private LinearLayout musicLayout;
    private LinearLayout pipLayout;
    private LinearLayout shaperLayout;

    /**
     * Play area, hidden by showLayoutForType only for MainView.
     */
    private RelativeLayout mainLayout;
    private ObservableScrollView observableScrollView;
    private ScrollView scrollView;

    public TimelineItemView(@NonNull Context context) {
        super(context);

        initViews();
    }

    public TimelineItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimelineItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // Inflating with a null root drops the layout file's root layout params, so addView below
        // gives the root this FrameLayout's default params.
        ViewGroup parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.center_item_view, null);
        // Clipping is turned off here and on this view itself, so item views may draw outside
        // their parents' bounds.
        parent.setClipChildren(false);

        textEmojiLayout = parent.findViewById(R.id.textLayout);
        effectLayout = parent.findViewById(R.id.effectsLayout);
        bitmapLayout = parent.findViewById(R.id.pictureLayout);
        mosaicLayout = parent.findViewById(R.id.mosaicLayout);
        watermarkLayout = parent.findViewById(R.id.watermarkLayout);
        musicLayout = parent.findViewById(R.id.musicLayout);
        pipLayout = parent.findViewById(R.id.pipLayout);
        shaperLayout = parent.findViewById(R.id.shaperLayout);
        mainLayout = parent.findViewById(R.id.MainPlayLayout);
        observableScrollView = parent.findViewById(R.id.observableScrollView);
        scrollView = parent.findViewById(R.id.scrollView);

        addView(parent);

        this.setClipChildren(false);
    }

    /**
     * 重置所有item view的宽度
     *
     * @param parent 父容器
     */
    private void releaseItemViews(ViewGroup parent) {
        int childCount = parent.getChildCount();

        if (childCount <= 0) {
            return;
        }

        // Depth-first walk: each ItemView is told to update its widths and is not searched
        // further, any other ViewGroup is searched recursively, and plain views are skipped.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ItemView) {
                ((ItemView) child).updateLayoutWidths();
            } else if (child instanceof ViewGroup) {
                releaseItemViews((ViewGroup) child);
            }
        }
    }

    /**
     * 更新layout宽度
     *
     * @param layout 包含视图列表的layout
     * @param width layout新宽度
     */
    private void setLayoutWidth(LinearLayout layout, int width) {
        // The cast requires each wrapper's parent in the layout file to be a RelativeLayout; any
        // other params class throws ClassCastException. Setting the params back requests a layout
        // with the new width.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();

        layoutParams.width = width;
        layout.setLayoutParams(layoutParams);
    }

    /**
     * 设置所有的视图wrapper宽度
     *
     * @param width layout新宽度
     */
    public void setAllWidths(int width) {
        // All eight wrappers get the same width, while the main layout and the scroll views keep
        // theirs.
        setLayoutWidth(musicLayout, width);
        setLayoutWidth(textEmojiLayout, width);
        setLayoutWidth(pipLayout, width);
        setLayoutWidth(effectLayout, width);
        setLayoutWidth(bitmapLayout, width);
        setLayoutWidth(shaperLayout, width);
        setLayoutWidth(mosaicLayout, width);
        setLayoutWidth(watermarkLayout, width);
    }

    /**
     * 根据类型返回对应的视图wrapper
     *
     * @param type wrapper类型
     * @return 视图wrapper
     */
    public ViewGroup getLayoutForType(EnumCenterItemType type) {
        // Switching on a null type throws NullPointerException. MainView and any type not listed
        // return null, so callers must check the result before adding views to it.
        switch (type) {
            case TextEmojiView:
                return textEmojiLayout;
            case EffectView:
                return effectLayout;
            case BitmapView:
                return bitmapLayout;
            case MosaicView:
                return mosaicLayout;
            case MusicView:
                return musicLayout;
            case ShaperView:
                return shaperLayout;
            case PInPView:
                return pipLayout;
            case WatermarkingView:
                return watermarkLayout;
            default:
                return null;
        }
    }

    /**
     * 重置所有视图wrapper中item view的宽度
     */
    public void releaseItems() {
        releaseItemViews(textEmojiLayout);
        releaseItemViews(effectLayout);
        releaseItemViews(bitmapLayout);
        releaseItemViews(mosaicLayout);
        releaseItemViews(musicLayout);
        releaseItemViews(pipLayout);
        releaseItemViews(shaperLayout);
        releaseItemViews(watermarkLayout);
    }

    /**
     * 只显示传入类型的wrapper
     *
     * @param type 要显示wrapper的类型
     */
    public void showLayoutForType(EnumCenterItemType type) {
        // For a wrapper type only its own wrapper is VISIBLE and the rest are GONE. For MainView,
        // null or any unlisted type, all eight are GONE.
        textEmojiLayout.setVisibility(type == EnumCenterItemType.TextEmojiView ? View.VISIBLE : View.GONE);
        effectLayout.setVisibility(type == EnumCenterItemType.EffectView ? View.VISIBLE : View.GONE);
        bitmapLayout.setVisibility(type == EnumCenterItemType.BitmapView ? View.VISIBLE : View.GONE);
        mosaicLayout.setVisibility(type == EnumCenterItemType.MosaicView ? View.VISIBLE : View.GONE);
        musicLayout.setVisibility(type == EnumCenterItemType.MusicView ? View.VISIBLE : View.GONE);
        pipLayout.setVisibility(type == EnumCenterItemType.PInPView ? View.VISIBLE : View.GONE);
        shaperLayout.setVisibility(type == EnumCenterItemType.ShaperView ? View.VISIBLE : View.GONE);
        watermarkLayout.setVisibility(type == EnumCenterItemType.WatermarkingView ? View.VISIBLE : View.GONE);

        // The main layout works the other way round: it is hidden only for MainView and shown for
        // every other value, null included.
        if (type == EnumCenterItemType.MainView) {
            mainLayout.setVisibility(View.GONE);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scroll views from the inflated layout, exposed so callers can follow or drive scrolling.
     */
    public ObservableScrollView getObservableScrollView() {
        return observableScrollView;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
