/*
 * Overlays a dotted bar between two arrow handles on a view the caller picks, with masks on either
 * side. Dragging a handle resizes or moves that selected view directly, then updateLayout copies
 * its y, x and width into the bar and mask widths. Callers set the selected view and
 * videoViewWidth and then call updateLayout, since the setters lay nothing out themselves.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;

/**
 * Two handles around a selected view. Dragging resizes that view, and the masks are rebuilt from
 * its x and width. Views exist only after initViews, which every constructor runs.
 */
public class SlideView extends RelativeLayout {
    /**
     * Field initializers run after the superclass constructor and before initViews. Half the
     * screen width is stored here and doubled again in updateLayout.
     */
    private int halfScreenWidth = MediaFileUtils.getScreenWidth(JFTBaseApplication.instance) / 2;
    private int videoViewWidth;
    private int handleWidthPx = 0;
    private int handleHeightPx = (int) JFTBaseApplication.instance.getResources().getDimension(R.dimen.size_line_len_max);
    private int handleMarginPx = (int) getResources().getDimension(R.dimen.dp_30);
    private View rootView;
    private View leftHandleView;
    private View rightHandleView;
    private View barView;
    private View leftMaskView;
    private View rightMaskView;
    private View selectedView;

    public SlideView(Context context) {
        super(context);
        initViews();
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Sets both handles to 9 dp so updateLayout can subtract handleWidthPx once per handle. The
     * root is made tall enough for the handle height plus a margin and centred vertically.
     */
    private void initViews() {
        handleWidthPx = DensityUtils.dpToPx(getContext(), 9.0F);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_view_width_control, null);
        leftHandleView = rootView.findViewById(R.id.s_text_control_left_bar);
        rightHandleView = rootView.findViewById(R.id.s_text_control_right_bar);
        barView = rootView.findViewById(R.id.s_text_control_data_bar);
        leftMaskView = rootView.findViewById(R.id.s_text_control_left_mask);
        rightMaskView = rootView.findViewById(R.id.s_text_control_right_mask);
        rightHandleView.setOnTouchListener(new SlideHandleTouchListener(false));
        leftHandleView.setOnTouchListener(new SlideHandleTouchListener(true));

        ViewGroup.LayoutParams params = leftHandleView.getLayoutParams();
        params.width = handleWidthPx;
        leftHandleView.setLayoutParams(params);
        params = rightHandleView.getLayoutParams();
        params.width = handleWidthPx;
        rightHandleView.setLayoutParams(params);

        MediaUtils2.setVectorImageWithColorRes(getContext(), (ImageView) leftHandleView, R.drawable.ic_baseline_keyboard_double_arrow_left_24, R.color.white);
        MediaUtils2.setVectorImageWithColorRes(getContext(), (ImageView) rightHandleView, R.drawable.ic_baseline_keyboard_double_arrow_right_24, R.color.white);
        barView.setBackgroundResource(R.drawable.dotted_line);
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        para.height = handleHeightPx + handleMarginPx;
        para.addRule(CENTER_VERTICAL);
        addView(rootView, para);
    }

    /**
     * Does nothing until a selected view is set. The widths are chosen so that the left mask, two
     * handles, bar and right mask add up to the screen width plus videoViewWidth. For a 1080 px
     * screen, videoViewWidth 2000, 27 px handles and a view at x 600 with width 300, the left mask
     * is 573 px and the right mask 1080 + 2000 - 573 - 54 - 300 = 2153 px, 3080 px in total.
     */
    public void updateLayout() {
        if (selectedView == null) return;
        rootView.setY(selectedView.getY());
        // update width - bar
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) barView.getLayoutParams();
        params.width = selectedView.getWidth();
        barView.setLayoutParams(params);
        // update width - left mask
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) leftMaskView.getLayoutParams();
        leftMaskView.setBackgroundColor(Color.RED);
        params2.width = (int) (selectedView.getX() - handleWidthPx);
        leftMaskView.setLayoutParams(params2);
        // update width - right mask
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) rightMaskView.getLayoutParams();
        params3.width = (halfScreenWidth * 2 + videoViewWidth - params2.width - handleWidthPx * 2 - selectedView.getWidth());
        rightMaskView.setBackgroundColor(Color.YELLOW);
        rightMaskView.setLayoutParams(params3);

        postInvalidate();
    }

    /**
     * Handles press, drag and release on one handle. Unlike the clip-cut listeners, it measures
     * each move from the previous one, because lastRawX is updated after every move.
     */
    public class SlideHandleTouchListener implements View.OnTouchListener {
        private boolean isLeftHandle;
        private int dragOffset = 0;
        private float lastRawX = 0;

        /**
         * 左边按钮或右边按钮的滑动处理监听
         */
        public SlideHandleTouchListener(boolean start) {
            isLeftHandle = start;
        }

        /**
         * Shrinks the width by offset and shifts x by the same amount, so the right edge stays
         * put. Width is clamped at 0.
         */
        private void dragLeftEdge(float offset) {
            if (selectedView == null) return;
            ViewGroup.LayoutParams params = selectedView.getLayoutParams();
            int newWidth = (int) (selectedView.getWidth() - offset);
            // When the drag passes the right edge, the offset is cut to the current width, so x
            // lands on the old right edge. For example, width 300 at x 600 with offset 20 gives
            // width 280 at x 620, and offset -40 gives width 340 at x 560.
            if (newWidth <= 0) {
                newWidth = 0;
                offset = selectedView.getWidth();
            }
            params.width = newWidth;
            selectedView.setLayoutParams(params);
            float ox = selectedView.getX();
            selectedView.setX(ox + offset);
            updateLayout();
        }

        /**
         * Grows or shrinks from the right edge and leaves x unchanged. The width is set through
         * TextView.setWidth, so the selected view must be a TextView for the right handle to work.
         */
        private void dragRightEdge(float offset) {
            if (selectedView == null) return;
            int newWidth = (int) (selectedView.getWidth() + offset);
            if (newWidth <= 0) newWidth = 0;
            ((TextView) selectedView).setWidth(newWidth);
            updateLayout();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 禁止父级操作，只处理拖动事件
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    lastRawX = event.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Requested again on every move so a parent container cannot take over the
                    // drag.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    final float delta = event.getRawX() - lastRawX;
                    if (isLeftHandle) {
                        dragLeftEdge(delta);
                    } else {
                        dragRightEdge(delta);
                    }
                    lastRawX = event.getRawX();
                    break;
                // Any other action, such as release or cancel, hands interception back to the
                // parent.
                default:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return true;
        }
    }

    public View getSelectedView() {
        return selectedView;
    }

    public int getVideoViewWidth() {
        return videoViewWidth;
    }

    /**
     * Only stores the view; call updateLayout afterwards to move the bar and masks onto it.
     */
    public void setSelectedView(View selectedView) {
        this.selectedView = selectedView;
    }

    /**
     * Part of the total span that updateLayout splits between the masks; takes effect on the next
     * updateLayout.
     */
    public void setVideoViewWidth(int videoViewWidth) {
        this.videoViewWidth = videoViewWidth;
    }
}
