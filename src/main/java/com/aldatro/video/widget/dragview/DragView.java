/*
 * A RelativeLayout that tracks its MoveLayout children as they are added and removed. Each time it
 * draws, it passes its own current width and height to each of them as a maximum size, and a fixed
 * default as a minimum. When it has two or more children, it measures itself from the first
 * MoveLayout child's layout-param width and height, fitted within the specs it was given.
 * Otherwise it measures like a plain RelativeLayout.
 */
package com.aldatro.video.widget.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aldatro.video.widget.sign.MoveLayout;

import java.util.ArrayList;
import java.util.List;

public class DragView extends RelativeLayout implements MoveLayout.OnMoveListener {
    /**
     * Holds only the MoveLayout children, in the order they were added; onViewAdded and
     * onViewRemoved keep it in step with the real children.
     */
    private List<MoveLayout> moveLayouts;
    private Context context;
    public DragView(Context context) {
        super(context);
        initialize(context, this);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, this);
    }

    public DragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, this);
    }

    private void initialize(Context context, DragView view) {
        this.context = context;
        moveLayouts = new ArrayList<>();
    }

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int lastOffset = 0;

    private int minHeight = 120;
    private int minWidth = 180;

    private boolean measuring = false;
    private int defaultWidth = 180;
    private int defaultHeight = 90;

    private void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    private void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof MoveLayout) {
            moveLayouts.add((MoveLayout) child);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // A child that is not a MoveLayout is not in the list, so remove finds nothing and the
        // list is unchanged.
        moveLayouts.remove(child);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("DragView", "onDraw: getWidth=" + getWidth());
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Pass the current bounds and default size on to every child layout
        if (moveLayouts != null) {
            int size = moveLayouts.size();
            for (int i = 0; i < size; i++) {
                moveLayouts.get(i).setMaxSize(viewWidth, viewHeight);
                // The children's minimums come from defaultWidth and defaultHeight (180 by 90),
                // not from the minWidth and minHeight fields.
                moveLayouts.get(i).setMinWidth(defaultWidth);
                moveLayouts.get(i).setMinHeight(defaultHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With several children, measure using the first MoveLayout's layout params; with no
        // MoveLayout among them, measure with the given specs.
        boolean measured = false;
        // A single child never takes this path, even if it is a MoveLayout.
        if (getChildCount() > 1) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof MoveLayout) {
                    // Example: params.width MATCH_PARENT under an EXACTLY 1080 spec yields EXACTLY
                    // 1080, while a fixed 300 yields EXACTLY 300 whatever the parent spec allows.
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    // The chosen child's width and height from its layout params, taken within
                    // the given specs, are the specs of the parent's measure.
                    super.onMeasure(getChildMeasureSpec(widthMeasureSpec, 0, params.width),
                            getChildMeasureSpec(heightMeasureSpec, 0, params.height));
                    measured = true;
                    Log.i("widthMeasureSpec = ", "" + params.width);

                    // Only the first MoveLayout found decides the size; later ones are ignored.
                    break;
                }
            }
        }
        // This is reached with fewer than two children, or when none of them is a MoveLayout.
        if (!measured) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


}
