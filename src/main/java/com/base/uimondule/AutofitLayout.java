/*
 * Frame layout that attaches an AutofitHelper to each added child so the child's text shrinks to
 * fit. The helper is configured from the layout's own sizeToFit, minTextSize and precision
 * attributes, which the constructors read once and addView then applies to every child as it
 * arrives.
 */
package com.base.uimondule;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.WeakHashMap;

import me.grantland.widget.AutofitHelper;

/**
 * 自适应层
 *
 */
public class AutofitLayout extends FrameLayout {
    /**
     * With weak keys, an entry can be dropped once its TextView is no longer referenced elsewhere,
     * so the map keeps each helper reachable only while its view lives.
     */
    private WeakHashMap<View, AutofitHelper> childLayouts = new WeakHashMap<>();

    private boolean sizeToFit;
    private float minTextSize, precision;

    public AutofitLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        boolean fit = true;
        // A value of -1 marks minTextSize and precision as unset. addView applies only positive
        // values and otherwise leaves AutofitHelper's defaults in place.
        int minSize = -1;
        float textPrecision = -1;
        if (attrs != null) {
            // Reuses the AutofitTextView styleable, so the layout accepts the same attributes as
            // that view. Without attrs, sizeToFit defaults to true.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView,
                    defStyle, 0);
            fit = array.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
            minSize = array.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, -1);
            textPrecision = array.getFloat(R.styleable.AutofitTextView_precision, -1);
            array.recycle();
        }
        sizeToFit = fit;
        minTextSize = minSize;
        precision = textPrecision;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every child is cast to TextView after it has been added, so adding any other view type
        // throws ClassCastException.
        TextView textView = (TextView) child;
        AutofitHelper helper = AutofitHelper.create(textView).setEnabled(sizeToFit);
        if (precision > 0)
            helper.setPrecision(precision);
        if (minTextSize > 0)
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        childLayouts.put(textView, helper);
    }
}
