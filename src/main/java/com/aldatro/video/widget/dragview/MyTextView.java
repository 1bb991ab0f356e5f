/*
 * A text view the user can drag to move it, or pull by a corner or edge to resize it. On
 * ACTION_DOWN it copies its current bounds and sorts the touch point into one of nine regions with
 * resolveDragRegion. Each ACTION_MOVE takes the raw screen delta since the previous event and
 * edits the stored left/top/right/bottom, through the adjust helpers for a corner or edge or
 * through moveBounds for the middle. It then applies the result as new RelativeLayout params,
 * sized to the bounds and placed by top and left margins. Moves are clamped to the display size in
 * pixels, and resizes keep each side at least 200 pixels.
 */
package com.aldatro.video.widget.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.TintContextWrapper;

public class MyTextView extends AppCompatTextView {
    /**
     * Region code from the last ACTION_DOWN; it is 0 before any touch, which matches no case, so a
     * move then only reapplies the stored bounds.
     */
    private int touchRegion = 0x00000000;
    /**
     * Raw screen position of the previous event, so each move applies only the change since the
     * last event.
     */
    private int lastTouchX;

    private int lastTouchY;

    /**
     * Working copy of the bounds in parent coordinates, seeded on ACTION_DOWN and edited on each
     * move.
     */
    private int left;

    private int top;
    private int right;
    private int bottom;

    /**
     * Width in pixels of the band inside each edge that counts as a resize handle.
     */
    private int edgeThreshold = 60;

    protected int screenHeight;
    protected int screenWidth;

    public MyTextView(final Context context) {
        this(context, null);
    }

    public MyTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }
    {
        // Instance initializers run after the super constructor returns, so resources are
        // available here; the height limit is 40 pixels short of the display height.
        screenHeight = getResources().getDisplayMetrics().heightPixels - 40;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public MyTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(TintContextWrapper.wrap(context), attrs, defStyleAttr);
    }

    // Tells which corner or edge of the view the touch point lies on, or the middle
    protected int resolveDragRegion(int x, int y) {
        int left_x = this.getLeft();
        int right_x = this.getRight();
        int top_y = this.getTop();
        int bottom_y = this.getBottom();


        if (x < edgeThreshold && y < edgeThreshold) {
            return 0x00000011;
        } else if (y < edgeThreshold && (right_x - left_x - x) < edgeThreshold) {
            return 0x00000012;
        } else if (x < edgeThreshold && (bottom_y - top_y - y) < edgeThreshold) {
            return 0x00000013;
        } else if ((right_x - left_x - x) < edgeThreshold && (bottom_y - top_y - y) < edgeThreshold) {
            return 0x00000014;
        } else if (x < edgeThreshold) {
            return 0x00000016;
        } else if (y < edgeThreshold) {
            return 0x00000015;
        } else if ((right_x - left_x - x) < edgeThreshold) {
            return 0x00000018;
        } else if ((bottom_y - top_y - y) < edgeThreshold) {
            return 0x00000017;
        } else {
            return 0x00000019;
        }

    }


    /**
     * Shifts all four edges by the same offset, so the size is kept, then pushes the box back
     * inside 0..screenWidth and 0..screenHeight by moving the opposite edge with it. Example: left
     * 20, width 300, offsetX -50 gives left -30, which becomes 0 with right 300. It starts from
     * the laid-out getLeft() and the like, not the stored fields.
     */
    private void moveBounds(int offsetX, int offsetY) {
        int _left = getLeft();
        int _top = this.getTop();
        int _right = this.getRight();
        int _bottom = this.getBottom();

        int _left_offset = _left + offsetX;
        int _top_offset = _top + offsetY;
        int _right_offset = _right + offsetX;
        int _bottom_offset = _bottom + offsetY;

        if (_left_offset < 0) {
            _left_offset = 0;
            _right_offset = _left_offset + this.getWidth();
        }
        // This is checked after the left clamp, so if both apply the right edge wins.
        if (_right_offset > screenWidth) {
            _right_offset = screenWidth;
            _left_offset = _right_offset - this.getWidth();
        }
        if (_top_offset < 0) {
            _top_offset = 0;
            _bottom_offset = _top_offset + this.getHeight();
        }
        if (_bottom_offset > screenHeight) {
            _bottom_offset = screenHeight;
            _top_offset = _bottom_offset - this.getHeight();
        }
        left = _left_offset;
        top = _top_offset;
        right = _right_offset;
        bottom = _bottom_offset;


    }

    /**
     * Moves only the left edge, not below 0, then keeps it at least 200 left of right; the minimum
     * is checked last, so it wins. Example: right 250, left 40, offsetX +30 gives 70, a width of
     * 180, so left becomes 50.
     */
    private void adjustLeft(int offsetX) {
        int _left = this.left + offsetX;
        if (_left < 0) {
            _left = 0;
        }
        if ((this.right - _left) < 200) {
            _left = this.right - 200;
        }
        left = _left;
    }

    /**
     * Mirrors adjustLeft: the right edge is capped at screenWidth, then kept at least 200 right of
     * left.
     */
    private void adjustRight(int offsetX) {
        int _right = this.right + offsetX;
        if (_right > screenWidth) {
            _right = screenWidth;
        }
        if ((_right - this.left) < 200) {
            _right = this.left + 200;
        }
        this.right = _right;
    }

    /**
     * Same rule vertically: top not below 0, and at least 200 above bottom.
     */
    private void adjustTop(int offsetY) {

        int _top = this.top + offsetY;

        if (_top < 0) {
            _top = 0;
        }

        if ((this.bottom - _top) < 200) {
            _top = this.bottom - 200;
        }

        this.top = _top;

    }

    /**
     * Bottom capped at screenHeight, then kept at least 200 below top.
     */
    private void adjustBottom(int offsetY) {
        int _bottom = this.bottom + offsetY;

        if (_bottom > screenHeight) {
            _bottom = screenHeight;
        }

        if ((_bottom - this.top) < 200) {
            _bottom = this.top + 200;
        }

        this.bottom = _bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = 0;
        int y = 0;
        switch (event.getAction()) {
            // Seeds the working bounds from the current layout, so the helpers start where the
            // view actually is.
            case MotionEvent.ACTION_DOWN:
                left = getLeft();
                right = getRight();
                top = getTop();
                bottom = getBottom();

                // Raw coordinates are used for the deltas because the view moves under the finger,
                // and local coordinates would shift with it.
                lastTouchY = (int) event.getRawY();
                lastTouchX = (int) event.getRawX();

                // Local coordinates are needed only to classify the touch region.
                x = (int) event.getX();
                y = (int) event.getY();

                touchRegion = resolveDragRegion(x, y);

                break;
            case MotionEvent.ACTION_MOVE:

                int ex = (int) event.getRawX();
                int ey = (int) event.getRawY();


                int offsetX = ex - lastTouchX;
                int offsetY = ey - lastTouchY;

                // Saved so the next move measures only its own step; the stored bounds add these
                // steps up.
                lastTouchX = ex;
                lastTouchY = ey;

                // Corner regions change two edges, edge regions one, and the middle moves the
                // whole box.
                switch (touchRegion) {
                    case 0x00000011: {
                        adjustLeft(offsetX);
                        adjustTop(offsetY);
                        break;
                    }
                    case 0x00000012: {
                        adjustRight(offsetX);
                        adjustTop(offsetY);
                        break;
                    }
                    case 0x00000013: {
                        adjustLeft(offsetX);
                        adjustBottom(offsetY);
                        break;
                    }
                    case 0x00000014: {
                        adjustRight(offsetX);
                        adjustBottom(offsetY);
                        break;
                    }
                    case 0x00000015: {
                        adjustTop(offsetY);
                        break;
                    }
                    case 0x00000016: {
                        adjustLeft(offsetX);
                        break;
                    }
                    case 0x00000017: {
                        adjustBottom(offsetY);
                        break;
                    }
                    case 0x00000018: {
                        adjustRight(offsetX);
                        break;
                    }
                    case 0x00000019: {

                        moveBounds(offsetX, offsetY);

                        break;
                    }
                }

                // Size comes from the stored bounds and position from the top and left margins;
                // these new params replace any the view had before.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(right - left, bottom - top);
                layoutParams.setMargins(left, top, 0, 0);
                this.setLayoutParams(layoutParams);
                Log.d("MyTextView", "onTouchEvent: set layout");

                break;
        }
        // UP and other actions only reach super; returning true keeps this view the target for the
        // rest of the gesture.
        super.onTouchEvent(event);
        return true;
    }
}
