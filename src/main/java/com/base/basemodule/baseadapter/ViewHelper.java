/*
 * Base for helpers that look up child views under one root and set them through chained calls.
 * findView caches each lookup by id in views, which the subclass must create before first use, and
 * getRootView supplies the root. Setters cast the found view to the type they need and return this
 * as T, so a subclass declared as ViewHelper of itself keeps its own type through the chain. The
 * unsuffixed setter names forward to the ones ending in 2.
 */
package com.base.basemodule.baseadapter;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Description: 缓存子控件并提供链式设置控件属性的辅助类
 */
public abstract class ViewHelper<T> {
    /**
     * Id-to-view cache for one root; it stays valid only while the helper stays bound to the same
     * root view.
     */
    protected SparseArray<View> views;


    /**
     * 获取缓存的view
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V findView(int viewId) {
        // A missing id yields null from findViewById, which is stored; SparseArray.get returns
        // null for it too, so the search repeats on each call and callers get null.
        View view = views.get(viewId);
        if (view == null) {
            view = getRootView().findViewById(viewId);
            views.put(viewId, view);
        }

        // Unchecked cast: a view of the wrong type throws ClassCastException where the caller
        // assigns it, e.g. setText2 on an ImageView id.
        return (V) view;
    }

    public abstract View getRootView();

    /**
     * 通过ViewId获取控件
     */
    public <V extends View> V getView(int viewId) {
        // The target type comes from the assignment, as in TextView t = getView(id).
        return (V) this.findView(viewId);
    }


    public T setBackgroundColor2(int viewId, int color) {
        final View view = findView(viewId);
        view.setBackgroundColor(color);
        return (T) this;
    }

    public T setBackgroundRes(int viewId, int backgroundRes) {
        final View view = findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return (T) this;
    }

    /**
     * 控件的点击监听
     */
    public T setOnClickListener2(int viewId, View.OnClickListener clickListener) {
        final View view = findView(viewId);
        view.setOnClickListener(clickListener);
        return (T) this;
    }

    /**
     * 控件的长按监听
     */
    public T setOnLongClickListener2(int viewId, View.OnLongClickListener clickListener) {
        final View view = findView(viewId);
        view.setOnLongClickListener(clickListener);
        return (T) this;
    }

    /**
     * 控件的选中状态监听
     */
    public T setOnCheckedChangeListener2(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        final CompoundButton view = findView(viewId);
        view.setOnCheckedChangeListener(listener);
        return (T) this;
    }

    /**
     * 设置控件是否可见
     */
    public T setVisible(int viewId, boolean visible) {
        final View view = findView(viewId);
        // false means GONE, so the view gives up its space; there is no INVISIBLE option here.
        view.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        return (T) this;
    }


    public T setTextColor2(int viewId, int textColor) {
        final TextView view = findView(viewId);
        view.setTextColor(textColor);
        return (T) this;
    }

    /**
     * 设置字符串
     */
    public T setText2(int viewId, CharSequence text) {
        final TextView view = findView(viewId);
        view.setText(text);
        return (T) this;
    }


    /**
     * 设置TextView的字体大小,单位是SP
     *
     * @param viewId      控件id
     * @param newTextSize 新的字体大小
     */
    public T setTextSize2(int viewId, int newTextSize) {
        final TextView view = findView(viewId);
        // TextView.setTextSize(float) takes scaled pixels, so 14 gives 14sp; the int widens to
        // float.
        view.setTextSize(newTextSize);
        return (T) this;
    }
    public T setChecked2(int viewId, boolean checked) {
        // The CompoundButton and CheckedTextView branches both end in setChecked; any other view
        // must implement Checkable or the last cast throws ClassCastException.
        final View view = findView(viewId);
        // view could be a CompoundButton, a CheckedTextView or another Checkable
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        } else if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(checked);
        } else {
            ((Checkable) view).setChecked(checked);
        }

        return (T) this;
    }


    /**
     * 设置ImageView的图片资源
     */
    public T setImageResource2(int viewId, int resId) {
        ImageView ivBitmap = findView(viewId);
        ivBitmap.setImageResource(resId);
        return (T) this;
    }


    /**
     * 设置ImageView的Bitmap
     */
    public T setImageBitmap2(int viewId, Bitmap bitmap) {
        ImageView ivBitmap = findView(viewId);
        ivBitmap.setImageBitmap(bitmap);
        return (T) this;
    }

    /**
     * getItemView and getConvertView are other names for the root view.
     */
    public View getItemView() {
        return getRootView();
    }

    public View getConvertView() {
        return getRootView();
    }

    /**
     * The plain-named setters forward to the 2-suffixed ones, so a subclass overriding a 2 method
     * changes both.
     */
    public T setText(int viewId, CharSequence text) {
        return setText2(viewId, text);
    }

    public T setTextColor(int viewId, int textColor) {
        return setTextColor2(viewId, textColor);
    }

    public T setImageResource(int viewId, int resId) {
        return setImageResource2(viewId, resId);
    }

    public T setChecked(int viewId, boolean checked) {
        return setChecked2(viewId, checked);
    }

    public T setOnClickListener(int viewId, View.OnClickListener clickListener) {
        return setOnClickListener2(viewId, clickListener);
    }

    public T setOnLongClickListener(int viewId, View.OnLongClickListener clickListener) {
        return setOnLongClickListener2(viewId, clickListener);
    }

    public T setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        return setOnCheckedChangeListener2(viewId, listener);
    }
}
