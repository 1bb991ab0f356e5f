/*
 * Shows a strip of video thumbnails with a selection overlay and reports a trimmed time range in
 * microseconds. setThumbnailSequenceDescs reads the clip length from the first descriptor, derives
 * the pixels-per-microsecond scale that every width-to-time conversion uses, and sizes the masks
 * for a default four-second selection. Two handle listeners change the widths of the left and
 * right handle views, and a body listener changes the width of the spacer before the selection.
 * After each move, those widths are turned back into times and passed to OnDragCallback.
 * setEditMode switches between the edit container and the normal label.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.R;
import com.aldatro.video.utils.MediaFileUtils;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;

import java.util.ArrayList;

public class SimpleClipCutView extends RelativeLayout {

    public SimpleClipCutView(Context context) {
        super(context);
        initViews();
    }

    public SimpleClipCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SimpleClipCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Scale for the thumbnail strip: screen width less the side padding on both sides, divided by
     * the duration. For a 1080 px screen at density 3 (60 px padding) and 10,000,000 µs, this
     * gives (1080 - 120) / 1e7 = 0.000096 px per µs.
     */
    private double computePixelPerMicrosecond(long val) {
        return (ScreenUtils.getScreenWidth(getContext()) - sidePaddingPx * 2) / ((double) val);
    }

    /**
     * Same as above, but it also reserves the handle offset on each side. With a 45 px offset the
     * example gives (1080 - 210) / 1e7 = 0.000087 px per µs. This narrower scale is the one kept
     * in pixelPerMicrosecond for masks and handles.
     */
    private double computePixelPerMicrosecondWithHandles(long val) {
        return (ScreenUtils.getScreenWidth(getContext()) - (handleOffsetPx + sidePaddingPx) * 2) / ((double) val);
    }

    /**
     * Inflates the layout, wires the touch listeners, then adds the root at full width. Each
     * handle shares one listener with its cover touch area, so a drag on either view moves the
     * same handle. The body listener is shared by the right mask and both drag areas.
     */
    private void initViews() {
        sidePaddingPx = ScreenUtils.dip2px(getContext(), 20.0F);
        handleOffsetPx = ScreenUtils.dip2px(getContext(), 15.0F);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_clip_cut, null);
        thumbnailSequenceView = root.findViewById(R.id.thumb_sequence_view);
        normalModeLabel = root.findViewById(R.id.normal_ll);
        normalModeView = root.findViewById(R.id.normal_view);
        leftHandle = root.findViewById(R.id.left_control_v);
        rightHandle = root.findViewById(R.id.right_control_v);
        leftEdgeView = root.findViewById(R.id.clip_cut_thumb_left_edge_v);
        rightEdgeView = root.findViewById(R.id.clip_cut_thumb_right_edge_v);
        View ltouch = root.findViewById(R.id.clip_cut_thumb_lhandle_cover_touch_area_v);
        View rtouch = root.findViewById(R.id.clip_cut_thumb_rhandle_cover_touch_area_v);
        // Argument order is (left, handle, right). The dragged view is leftHandle, the touch area
        // supplies the fixed width, and rightHandle's width bounds the drag.
        LeftHandleTouchListener leftListener = new LeftHandleTouchListener(leftHandle, ltouch, rightHandle);
        leftHandle.setOnTouchListener(leftListener);
        ltouch.setOnTouchListener(leftListener);

        // Here the dragged view is rightHandle, passed as the right argument, and leftHandle's
        // width bounds the drag.
        RightHandleTouchListener rightListener = new RightHandleTouchListener(leftHandle, rtouch, rightHandle);
        rightHandle.setOnTouchListener(rightListener);
        rtouch.setOnTouchListener(rightListener);

        editModeView = root.findViewById(R.id.edit_ll);
        rightMaskView = root.findViewById(R.id.right_ll);
        selectedClipView = root.findViewById(R.id.content_view);
        leftMaskView = root.findViewById(R.id.left_ll);
        View bardrag = root.findViewById(R.id.clip_cut_thumb_sel_drag_area_v);
        View bardrag1 = root.findViewById(R.id.clip_cut_thumb_sel_drag_area_2_v);
        ClipBodyTouchListener listener = new ClipBodyTouchListener(selectedClipView, rightMaskView, bardrag);
        rightMaskView.setOnTouchListener(listener);
        bardrag.setOnTouchListener(listener);
        bardrag1.setOnTouchListener(listener);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(root, params);
    }

    /**
     * Resets the spacer before the selection to zero, which puts the selection back at the start.
     * It then splits the handle-inclusive span between the masks: the left mask gets the
     * unselected time and the right mask the selected time. With 10 s total and 4 s selected at
     * 0.000087 px per µs, the widths are 522 px and 348 px, which add up to the 870 px span.
     */
    private void updateLayoutWidths() {
        ViewGroup.LayoutParams params = selectedClipView.getLayoutParams();
        params.width = 0;
        selectedClipView.setLayoutParams(params);

        params = leftMaskView.getLayoutParams();
        long leftw = totalDuration - selectedDuration;
        // Keeps the mask width from going negative.
        if(leftw < 0) leftw = 0;
        params.width = (int) (leftw * pixelPerMicrosecond);
        leftMaskView.setLayoutParams(params);

        params = rightMaskView.getLayoutParams();
        params.width = (int) (selectedDuration * pixelPerMicrosecond);
        rightMaskView.setLayoutParams(params);
    }

    /**
     * Shows the edit container and hides the normal label, or the reverse.
     */
    public void setEditMode(boolean edit) {
        editing = edit;
        editModeView.setVisibility(edit ? VISIBLE : GONE);
        normalModeLabel.setVisibility(edit ? GONE : VISIBLE);
    }

    public void setThumbnailSequenceDescs(ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> list) {
        // Returns without changes when the thumbnail view is missing or the list is null or empty,
        // so the previous scale and durations stay in effect.
        if (null == thumbnailSequenceView || null == list || list.size() <= 0) return;
        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc timelineInterface = list.get(0);
        // Only the first descriptor is read. Its trimOut becomes the full duration in microseconds
        // that all widths map onto.
        totalDuration = timelineInterface.trimOut;
        pixelPerMicrosecond = computePixelPerMicrosecondWithHandles(totalDuration);
        thumbnailSequenceView.setThumbnailSequenceDescArray(list);
        // The thumbnails use the wider scale without handle offsets, while the masks and handles
        // use the stored scale that reserves them.
        thumbnailSequenceView.setPixelPerMicrosecond(computePixelPerMicrosecond(timelineInterface.trimOut));
        // default selection length in microseconds
        setSelectedDuration(4000000L);
    }

    /**
     * Turns the two handle widths back into times. The left width is the time cut from the start
     * and the right width the time cut from the end. At 0.000087 px per µs on a 10,000,000 µs
     * clip, a 87 px left width gives trimStart 1,000,000 and a 174 px right width gives trimEnd
     * 8,000,000. The range is reported first, then onStartTrim when xtart is true or onEndTrim
     * otherwise.
     */
    public void notifyTrimChanged(boolean xtart) {
        ViewGroup.LayoutParams lparam = leftHandle.getLayoutParams();
        int l = lparam.width - 0;
        lparam = rightHandle.getLayoutParams();
        int r = lparam.width - 0;
        // pixelPerMicrosecond is 0.0 until setThumbnailSequenceDescs has run, so these times are
        // only meaningful after that call.
        trimStart = (long) ((l) / pixelPerMicrosecond );
        trimEnd = totalDuration - (long) (r / pixelPerMicrosecond);

        if (dragCallback != null) {
            dragCallback.onTrimRangeChanged(trimStart, trimEnd);
            if (xtart) dragCallback.onStartTrim(trimStart);
            else dragCallback.onEndTrim(trimEnd);
        }
    }

    /**
     * The spacer width marks where the selection starts, and the end adds the fixed selected
     * duration. A 261 px spacer at 0.000087 px per µs with a 4 s selection gives 3,000,000 to
     * 7,000,000 µs. A body move is reported as a start change only.
     */
    public void notifySelectedClipChanged() {
        ViewGroup.LayoutParams lparam = selectedClipView.getLayoutParams();
        trimStart = (long) ((lparam.width) / pixelPerMicrosecond );
        trimEnd = trimStart + selectedDuration;

        if (dragCallback != null) {
            dragCallback.onTrimRangeChanged(trimStart, trimEnd);
            dragCallback.onStartTrim(trimStart);
        }
    }

    public void setOnDragCallback(OnDragCallback callback) {
        dragCallback = callback;
    }

    /**
     * Clamps the selection to the clip length before resizing the masks. For example, a 4 s
     * request on a 3 s clip becomes 3 s and the left mask collapses to 0 px.
     */
    public void setSelectedDuration(long dura) {
        selectedDuration = dura;
        if(totalDuration < selectedDuration) selectedDuration = totalDuration;

        updateLayoutWidths();
    }

    /**
     * All values passed to these callbacks are microseconds on the clip timeline.
     */
    public interface OnDragCallback {
        void onStartTrim(long start);
        void onEndTrim(long end);
        void onTrimRangeChanged(long start, long end);
    }

    private boolean editing = false;
    private NvsMultiThumbnailSequenceView thumbnailSequenceView;
    private View selectedClipView;
    private View leftMaskView;
    private View rightMaskView;
    private View leftHandle;
    private View rightHandle;
    private View leftEdgeView;
    private View rightEdgeView;
    private View editModeView;
    private View normalModeView;
    private View normalModeLabel;

    /**
     * Clip length in microseconds taken from the first descriptor's trimOut; stays 0 until
     * descriptors are set.
     */
    private long totalDuration = 0;
    private long trimStart = 0;
    private long trimEnd = 0;
    /**
     * Pixels per microsecond for mask and handle widths. Java leaves it at 0.0 until
     * setThumbnailSequenceDescs computes it.
     */
    private double pixelPerMicrosecond;

    private long selectedDuration = 0;

    private OnDragCallback dragCallback;

    /**
     * Pixel values of 20 dp and 15 dp, filled in by initViews before any scale is derived.
     */
    private int sidePaddingPx;
    private int handleOffsetPx;

    /**
     * Drags the left handle by changing its width, measured from where the press began rather than
     * from the previous move.
     */
    private class LeftHandleTouchListener implements View.OnTouchListener {
        private View leftView = null;
        private View rightView = null;
        private View handleView = null;
        private float lastRawX = 0;
        private int startWidth = 0;
        private int maxWidth = 0;
        /**
         * Width of the touch area, read on the first press and reused afterwards; 0 means it has
         * not been read yet.
         */
        private int fixedWidth = 0;

        public LeftHandleTouchListener(View left, View handle, View right) {
            leftView = left;
            handleView = handle;
            rightView = right;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    startWidth = leftView.getLayoutParams().width;
                    final Context context = v.getContext();
                    if (fixedWidth == 0) {
                        fixedWidth = handleView.getLayoutParams().width;
                    }
                    // When the right handle has width, the left handle may grow until it meets it:
                    // screen width minus the touch-area width, the right handle width and a
                    // margin. Otherwise the bound is the screen width less twice a dimension
                    // resource.
                    if (rightView.getLayoutParams().width > 0) {
                        maxWidth = MediaFileUtils.getScreenWidth(context) - fixedWidth - rightView.getLayoutParams().width - (int) context.getResources().getDimension(R.dimen.clip_cut_thumb_cover_hide_margin_start);
                    } else {
                        maxWidth = MediaFileUtils.getScreenWidth(context) - (int) (context.getResources().getDimension(2131168939) * 2);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lastRawX is only set on press, so delta is the total movement since then.
                    // Starting at width 100 px with a press at x 300, moving to x 250 gives 50 px,
                    // while moving to x 100 gives -100, which is clamped to 0.
                    final float delta = event.getRawX() - lastRawX;
                    int newWidth = (int) (startWidth + delta);
                    if (newWidth >= maxWidth) newWidth = maxWidth;
                    if (newWidth < 0) newWidth = 0; //可能小于0
                    if (newWidth >= 0 && Math.abs(newWidth) <= maxWidth) {
                        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) leftView.getLayoutParams();
                        para.width = newWidth;
                        leftView.setLayoutParams(para);
                    }
                    leftView.postInvalidate();
                    // Reports after every move, even when clamping left the width unchanged.
                    notifyTrimChanged(true);
                    break;
            }
            // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming
            // to this listener.
            return true;
        }
    }

    /**
     * Mirror of the left listener for the right handle: its width grows as the finger moves left.
     */
    private class RightHandleTouchListener implements View.OnTouchListener {
        private View leftView = null;
        private View rightView = null;
        private View handleView = null;
        private float lastRawX = 0;
        private int startWidth = 0;
        private int maxWidth = 0;
        private int fixedWidth = 0;

        public RightHandleTouchListener(View left, View handle, View right) {
            leftView = left;
            handleView = handle;
            rightView = right;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    startWidth = rightView.getLayoutParams().width;
                    final Context context = v.getContext();
                    if (fixedWidth == 0) {
                        fixedWidth = handleView.getLayoutParams().width;
                    }
                    if (leftView.getLayoutParams().width > 0) {
                        maxWidth = MediaFileUtils.getScreenWidth(context) - fixedWidth - leftView.getLayoutParams().width - (int) context.getResources().getDimension(R.dimen.clip_cut_thumb_cover_hide_margin_start);
                    } else {
                        maxWidth = MediaFileUtils.getScreenWidth(context) - (int) (context.getResources().getDimension(2131168828) * 2);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The subtraction is reversed, so moving the finger 40 px to the left adds 40
                    // px to the right handle width.
                    final float delta = lastRawX - event.getRawX();
                    int newWidth = (int) (startWidth + delta);
                    if (newWidth >= maxWidth) newWidth = maxWidth;
                    if (newWidth < 0) newWidth = 0; //可能小于0
                    if (newWidth >= 0 && Math.abs(newWidth) <= maxWidth) {
                        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) rightView.getLayoutParams();
                        para.width = newWidth;
                        rightView.setLayoutParams(para);
                    }
                    rightView.postInvalidate();
                    notifyTrimChanged(false);
                    break;
            }
            return true;
        }
    }

    /**
     * Shifts the whole selection by changing the width of the spacer before it, while the
     * selection length stays fixed.
     */
    private class ClipBodyTouchListener implements View.OnTouchListener {
        private View barView = null;
        private View endView = null;
        private View handleView = null;
        private float lastRawX = 0;
        private int maxWidth = 0;
        private int startWidth = 0;

        public ClipBodyTouchListener(View bar, View end, View handle) {
            barView = bar;
            endView = end;
            handleView = handle;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    startWidth = barView.getLayoutParams().width;
                    final Context context = v.getContext();
                    // The spacer may grow until the right mask and the drag area reach the screen
                    // edge, less a margin.
                    maxWidth = MediaFileUtils.getScreenWidth(context) - (int) context.getResources().getDimension(R.dimen.clip_cut_thumb_cover_hide_margin_start) - endView.getLayoutParams().width - handleView.getLayoutParams().width;
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float delta = event.getRawX() - lastRawX;
                    int newWidth = (int) (startWidth + delta);
                    // Uses the same cumulative delta as the handle listeners. The lower bound 0 is
                    // applied before the upper bound maxWidth.
                    if (newWidth < 0) newWidth = 0; //可能小于0
                    if (Math.abs(newWidth) >= maxWidth) newWidth = maxWidth;
                    if (maxWidth >= newWidth) {
                        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) barView.getLayoutParams();
                        para.width = newWidth;
                        barView.setLayoutParams(para);
                    }
                    barView.postInvalidate();
                    notifySelectedClipChanged();
                    break;
            }
            return true;
        }
    }

}
