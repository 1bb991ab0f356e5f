/*
 * Draws a trim range over a timeline strip and lets the user drag its two handles to change the in
 * and out points. Each handle gets its own DragTouchListener, which turns finger motion into a
 * pixel step, snaps that step onto the play position when the handle comes near it, and passes it
 * to dragLeftHandle or dragRightHandle. Those methods clamp the margins against the bounds and a
 * minimum gap, keep centerWith as the width between the handles, and call updateLayout to resize
 * the trim, selection and shadow views. Margins are turned into microseconds with
 * pixelPerMicrosecond and sent to the trim listeners while moving and again on release.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.R;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.DimensionUtils;
import com.aldatro.video.utils.TimeFormatUtils;

public class ThumbSlideView extends RelativeLayout {
    private View contentView;
    private View leftHandle;
    /**
     * Left handle position in pixels; savedLeftMargin is its value at the last release or
     * setLeftMargin call, and is the baseline for the shadow and trim widths.
     */
    private int leftMargin;
    private int savedLeftMargin;
    private View rightHandle;
    /**
     * Right handle position in pixels; savedRightMargin is its value at the last release or
     * setRightMargin call, the baseline for the right shadow.
     */
    private int rightMargin;
    private int savedRightMargin;
    private View selectedView;

    private View leftTrimView;
    private View rightHandleArea;
    private View leftShadowView;
    private View rightShadowView;
    private int slideViewWidth;
    /**
     * Width in pixels between the handles, kept in step by the drag methods and used for the
     * selection width and the duration label.
     */
    private int centerWith;
    private TextView thumbnailView;
    /**
     * Play position in microseconds; on touch down it is turned into pixels as the snap point.
     */
    private long currentPosition;

    /**
     * Smallest gap in pixels allowed between the left and right margins.
     */
    private int minSplitWith = 20;
    /**
     * Lowest left margin and highest right margin; their difference over pixelPerMicrosecond is
     * the whole duration.
     */
    private int leftMinMargin;
    private int rightMaxMargin;

    private int halfScreenWidth;
    /**
     * Divides every margin-to-time conversion, so it must be set to a non-zero value before a
     * drag.
     */
    private double pixelPerMicrosecond;
    private int snapThreshold = 0; //边界检测距离

    /**
     * When true, the right handle is not held at rightMaxMargin.
     */
    private boolean bitmapMode = false;
    private TimelineSpanView.OnTrimOutChangeListener onTrimOutChangeListener;
    private TimelineSpanView.OnTrimInChangeListener onTrimInChangeListener;

    /**
     * Every constructor calls this. The handles, shadows and touch listeners exist
     * only after it has run.
     */
    private void init() {
        // Half the screen width minus the handle width is the offset the touch listener removes
        // from the margins.
        halfScreenWidth = DensityUtils.getScreenWidth(getContext()) / 2;
        snapThreshold = DensityUtils.dpToPx(getContext(), 4);
        slideViewWidth = DensityUtils.dpToPx(getContext(), 22);
        // Inflated without a parent, then added with its own params: full height, width from its
        // content, centered vertically.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_slide, null);
        leftHandle = contentView.findViewById(R.id.left_handle);
        rightHandle = contentView.findViewById(R.id.right_handle);
        selectedView = contentView.findViewById(R.id.view_selected);

        leftTrimView = contentView.findViewById(R.id.left_trim_view);
        rightHandleArea = contentView.findViewById(R.id.right_handle_area);
        leftShadowView = contentView.findViewById(R.id.left_shadow);
        rightShadowView = contentView.findViewById(R.id.right_shadow);

        leftHandle.setOnTouchListener(new DragTouchListener(true));
        rightHandle.setOnTouchListener(new DragTouchListener(false));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(contentView, layoutParams);
    }

    public ThumbSlideView(Context context) {
        super(context);
        init();
    }

    public ThumbSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThumbSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Drives one handle; isLeftHandle picks which margin it moves and which trim listener it
     * calls. lastRawX, startMargin, maxDragX, initialOffset and both down points are set again on
     * each ACTION_DOWN.
     */
    public class DragTouchListener implements OnTouchListener {
        private int pendingShift = 0;
        private float lastRawX;
        private int initialOffset;
        
        private int maxDragX = 0;
        private int startMargin = 0;
        private float leftDownX = 0;
        private float rightDownX = 0;
        /**
         * Finger travel in raw pixels needed to pull a handle off the snap point once it sits
         * there.
         */
        private float FLING_MIN_DISTANCE = 10;
        private float mX = 0;

        private boolean isLeftHandle = true;

        public DragTouchListener (boolean isLeft) {
            isLeftHandle = isLeft;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                float rawX = event.getRawX();
                // Raw x change since the previous event, rounded to the nearest pixel; lastRawX is
                // updated at once so each step is measured from the last one.
                int moveDelta = (int)Math.floor(rawX - lastRawX + 0.5);
                lastRawX = rawX;

                if (isLeftHandle) {
                    // left puts the margin on the same pixel scale as the snap point; m_left is
                    // how far the handle still is to the left of maxDragX.
                    int left = leftMargin - initialOffset;
                    int m_left = maxDragX - left; //最大可拖动距离
                    // Within snapThreshold and moving right, the step is cut so the handle lands
                    // exactly on the point, with a vibration. E.g. threshold 8, m_left 5 and
                    // moveDelta 12 give moveDelta 5.
                    if (m_left > 0) {
                        if (m_left <= snapThreshold) {
                            // Reaching the threshold edge records the finger position as the base
                            // for the break-free test below.
                            if(m_left == snapThreshold) {
                                leftDownX = lastRawX;
                            }
                            if (moveDelta > 0) {
                                moveDelta = m_left;
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        }
                    } else if(m_left == 0){
                        mX = rawX - leftDownX;
                        if (Math.abs(mX) < FLING_MIN_DISTANCE) { //水平移动距离太短 视为贴边
                            moveDelta = 0;
                        } else { //否则吸附
                            if (mX < 0) { //左边
                                moveDelta = -1;
                            } else {
                                moveDelta = 1;
                            }
                        }
                    } else if (m_left >= -snapThreshold) { //边界吸附
                        if(m_left == -snapThreshold) {
                            leftDownX = lastRawX;
                        }
                        // Just past the point and moving back left, the step equals m_left and
                        // pulls the handle back onto it.
                        if (moveDelta < 0) {
                            moveDelta = m_left;
                            MediaUtils2.vibrateWithDelay(getContext());
                        }
                    }

                    dragLeftHandle(moveDelta);
                    // Trim-in time is the pixels from leftMinMargin over pixelPerMicrosecond,
                    // rounded; e.g. 200 px at 0.0001 px/us gives 2,000,000 us. false marks a drag
                    // still in progress.
                    long start = (long)Math.floor((leftMargin - leftMinMargin)/pixelPerMicrosecond  + 0.5);
                    if (null != onTrimInChangeListener) {
                        onTrimInChangeListener.onTrimChange(start, false);
                    }
                } else {
                    // right is how far the handle lies to the right of the snap point; the
                    // branches mirror the left handle with the signs reversed.
                    int right = rightMargin - initialOffset - startMargin;
                    if (right > 0) {
                        if (right <= snapThreshold) {
                            if(right == snapThreshold) {
                                rightDownX = lastRawX;
                            }
                            if (moveDelta < 0) {
                                moveDelta = -right;
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        }
                    } else if (right == 0) {
                        mX = rawX - rightDownX;
                        if (Math.abs(mX) < FLING_MIN_DISTANCE) { //水平移动距离太短 视为贴边或者吸附
                            moveDelta = 0;
                        } else {
                            if (mX < 0) { //左边
                                moveDelta = -1;
                            } else {
                                moveDelta = 1;
                            }
                        }
                    } else if (right >= -snapThreshold) {
                        if(right == -snapThreshold) {
                            rightDownX = lastRawX;
                        }
                        if (moveDelta > 0) {
                            moveDelta = -right;
                            MediaUtils2.vibrateWithDelay(getContext());
                        }
                    }
                    dragRightHandle(moveDelta);
                    // Trim-out time counts back from the full duration by the pixels left before
                    // rightMaxMargin. E.g. bounds 0 to 1000 at 0.0001 px/us give 10,000,000 us;
                    // rightMargin 800 gives 8,000,000.
                    long end = computeDuration() - (long)Math.floor((rightMaxMargin - rightMargin) / pixelPerMicrosecond + 0.5);
                    if (null != onTrimOutChangeListener) {
                        onTrimOutChangeListener.onTrimChange(end, false);
                    }
                }
                return true;
            case MotionEvent.ACTION_DOWN :
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = event.getRawX();
                // Snap point is the play position in pixels; the left handle snaps 2 dp before it.
                startMargin = DimensionUtils.timeToPixels(currentPosition, getContext());
                maxDragX = (startMargin - DensityUtils.dpToPx(getContext(), 2));
                // Offset removed from the margins before they are compared with the snap point.
                initialOffset = halfScreenWidth - slideViewWidth;
                leftDownX = rightDownX = lastRawX;
                if (isLeftHandle) {
                    if (null != onTrimInChangeListener) {
                        onTrimInChangeListener.onTrimStart();
                    }
                } else {
                    if (null != onTrimOutChangeListener) {
                        onTrimOutChangeListener.onTrimStart();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL :
            case MotionEvent.ACTION_UP :
                // Saving the margins before updateLayout makes both shadows zero wide and sets the
                // trim width to the new left margin.
                savedRightMargin = rightMargin;
                savedLeftMargin = leftMargin;
                updateLayout();
                getParent().requestDisallowInterceptTouchEvent(false);
                if (isLeftHandle) {
                    // Same time formulas as during the move, sent with true to mark the final
                    // value.
                    long start = (long)Math.floor((leftMargin - leftMinMargin)/pixelPerMicrosecond  + 0.5);
                    if (null != onTrimInChangeListener) {
                        onTrimInChangeListener.onTrimChange(start, true);
                    }
                } else {
                    long end = computeDuration() - (long)Math.floor((rightMaxMargin - rightMargin) / pixelPerMicrosecond + 0.5);
                    if (null != onTrimOutChangeListener) {
                        onTrimOutChangeListener.onTrimChange(end, true);
                    }
                }
                break;
            default:
               break;
            }
            // Every event is consumed so this handle keeps the rest of the gesture.
            return true;
        }
    }

    /**
     * Moves the left margin by dx and keeps centerWith in step. Below leftMinMargin the margin is
     * clamped and the width is rebuilt from rightMargin; otherwise the width shrinks by dx. Closer
     * than minSplitWith to the right margin it is pushed back: rightMargin 300, minSplitWith 20,
     * leftMargin 270 and dx 20 give leftMargin 280 and centerWith 20.
     */
    private void dragLeftHandle(int dx) {
        int num = leftMargin = dx + leftMargin;
        if (num < leftMinMargin) {
            leftMargin = num = leftMinMargin;
            centerWith = rightMargin - num; //从 左边距到右边距 的距离
        } else {
            num = dx;
            centerWith = centerWith - num; //从 左边距到右边距 的距离
        }
        if (centerWith < 0) {
            centerWith = 0;
        }

        if (leftMargin > rightMargin - minSplitWith) {
            leftMargin = rightMargin - minSplitWith;
            centerWith = minSplitWith;
        }
        updateLayout();
    }

    /**
     * Full span between the two bounds in microseconds, rounded to the nearest.
     */
    private long computeDuration() {
        return (long)Math.floor((rightMaxMargin - leftMinMargin) / pixelPerMicrosecond  + 0.5);
    }

    /**
     * Moves the right margin by delta, first keeping it more than minSplitWith past the left
     * margin, then, unless bitmapMode is set, no further than rightMaxMargin. Either clamp
     * rebuilds centerWith from the margins; otherwise it grows by delta.
     */
    private void dragRightHandle(int delta) {
        int num = rightMargin = delta + rightMargin;
        int leftEdge;
        if (rightMargin <= (leftEdge = leftMargin) + minSplitWith) { //避免重叠
            rightMargin = num = leftEdge + minSplitWith;
            centerWith = minSplitWith;
        } else {
            centerWith += delta;
        }
        if (!bitmapMode)
            if (num >= rightMaxMargin) { //避免越界
                rightMargin = num = rightMaxMargin;
                centerWith = num - leftEdge;
            }
        updateLayout();
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public int getLeftMinMargin() {
        return leftMinMargin;
    }

    public int getRightMaxMargin() {
        return rightMaxMargin;
    }

    public int getSlideViewWidth() {
        return slideViewWidth;
    }

    public TextView getThumbnailView() {
        return thumbnailView;
    }

    /**
     * Sizes the strip from the margins: the trim view takes the smaller of the current and saved
     * left margin, the selection takes centerWith, and each shadow covers the part its handle has
     * moved inward since its saved margin, with zero for outward moves.
     */
    public void updateLayout() {
        ViewGroup.LayoutParams leftTrimParams = leftTrimView.getLayoutParams();
        int trimWidth;
        if (leftMargin >= savedLeftMargin) {
            trimWidth = savedLeftMargin;
        } else {
            trimWidth = leftMargin;
        }
        leftTrimParams.width = trimWidth;
        leftTrimView.setLayoutParams(leftTrimParams);

        ViewGroup.LayoutParams selectedParams = selectedView.getLayoutParams();
        selectedParams.width = centerWith;
        selectedView.setLayoutParams(selectedParams);

        // The label shows centerWith turned into time by DimensionUtils, divided by 1000 before
        // formatting; it is skipped when no label is set.
        if (null != thumbnailView) {
            long duration = DimensionUtils.pixelsToTime(centerWith, getContext()) / 1000L;
            thumbnailView.setText(TimeFormatUtils.formatElapsed(duration));
        }

        ViewGroup.LayoutParams lShadow = leftShadowView.getLayoutParams();
        if (leftMargin >= savedLeftMargin) {
            lShadow.width = leftMargin - savedLeftMargin;
        } else {
            lShadow.width = 0;
        }
        leftShadowView.setLayoutParams(lShadow);

        ViewGroup.LayoutParams rShadow = rightShadowView.getLayoutParams();
        if (rightMargin < savedRightMargin) {
            rShadow.width = savedRightMargin - rightMargin;
        } else {
            rShadow.width = 0;
        }
        rightShadowView.setLayoutParams(rShadow);
    }

    public void setBitmap(boolean bitmapMode) {
        this.bitmapMode = bitmapMode;
    }

    /**
     * Does not refresh the views; the width shows at the next updateLayout.
     */
    public void setCenterWith(int centerWith) {
        this.centerWith = centerWith;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Sets the current and saved value together, so no shadow shows until the next drag.
     */
    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
        this.savedLeftMargin = leftMargin;
    }

    public void setLeftMinMargin(int leftMinMargin) {
        this.leftMinMargin = leftMinMargin;
    }

    public void setMinSplitWith(int minSplitWith) {
        this.minSplitWith = minSplitWith;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
        this.savedRightMargin = rightMargin;
    }

    public void setRightMaxMargin(int rightMaxMargin) {
        this.rightMaxMargin = rightMaxMargin;
    }

    public void setThumbnailView(TextView thumbnailView) {
        this.thumbnailView = thumbnailView;
    }

    public void setmOnTrimInChangeListener(TimelineSpanView.OnTrimInChangeListener onTrimInChangeListener) {
        this.onTrimInChangeListener = onTrimInChangeListener;
    }

    public void setmOnTrimOutChangeListener(TimelineSpanView.OnTrimOutChangeListener onTrimOutChangeListener) {
        this.onTrimOutChangeListener = onTrimOutChangeListener;
    }

    public void setmPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }
}
