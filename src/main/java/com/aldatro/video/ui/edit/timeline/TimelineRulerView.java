/*
 * Builds a horizontal time ruler. The view is one screen width plus the pixel width of a time
 * range, and its single RulerMarksView child sits between half-screen margins, leaving half a
 * screen of space before and after the marks. setTimeRange sizes or resizes that child and, after
 * the next layout pass, calls setup. setup builds positioned text marks (time labels on whole
 * steps, with frame labels or dots between them), which onDraw paints.
 */
package com.aldatro.video.ui.edit.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.utils.DimensionUtils;
import com.aldatro.video.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class TimelineRulerView extends LinearLayout {
    private RulerMarksView marks;
    /**
     * Half the screen width, used as the left and right margin of the marks view.
     */
    private int sideMargin;

    /**
     * Frame rate handed to the marks view; it starts at 30.
     */
    private int minScale = 30;

    private static int getFormatHeight() {
        return DensityUtils.dpToPx(JFTBaseApplication.instance, 15);
    }

    public TimelineRulerView(Context context) {
        super(context);

        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);

        sideMargin = DimensionUtils.getScreenWidth(getContext()) / 2;
    }

    /**
     * 设置时间标尺overlay尺寸
     *
     * @param range   时间范围
     * @param scale   每秒n帧
     */
    public void setTimeRange(final Range<Long> range, int scale) {
        // A nonzero scale replaces minScale, and the max() then leaves it as is. A scale of 0
        // keeps the previous value, so 30 stays until a nonzero scale arrives.
        if (scale != 0) {
            minScale = scale;
        }

        minScale = Math.max(scale, minScale);

        int width = DimensionUtils.timeToPixels(range.getUpper() - range.getLower(), getContext());

        // getLayoutParams() must already be non-null, so the ruler has to be attached to a parent
        // before this call.
        ViewGroup.LayoutParams params = getLayoutParams();

        params.width = DimensionUtils.getScreenWidth(getContext()) + width;

        setLayoutParams(params);
        setClipChildren(false);

        // The marks view is created once; later calls only change its width and request a new
        // layout.
        if (marks == null) {
            marks = new RulerMarksView(getContext());

            LayoutParams lineParams = new LayoutParams(width, getFormatHeight());
            lineParams.setMargins(sideMargin, 0, sideMargin, 0);

            addView(marks, lineParams);
        } else {
            LayoutParams lineParams = (LayoutParams) marks.getLayoutParams();

            lineParams.width = width;

            marks.setLayoutParams(lineParams);
            marks.forceLayout();
        }

        final int finalWidth = width;
        // minScale is passed on. It reaches setup as the frame rate used for
        // sub-mark labels, while the width fills setup's scale argument.
        final int finalScale = minScale;
        // setup waits for the next global layout so the new width is applied first. The listener
        // removes itself, so each setTimeRange call runs setup at most once.
        marks.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                marks.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                marks.setup(range, finalWidth, finalScale);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static class RulerMarksView extends View {
        private static class RulerMark {
            private String text;
            private float x, y;

            public String getText() {
                return text;
            }

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setX(float x) {
                this.x = x;
            }

            public void setY(float y) {
                this.y = y;
            }
        }

        private int zoomLevel;
        private int frameRate;
        private Paint textPaint;
        private long rangeStart;
        private long rangeEnd;

        private List<RulerMark> marks = new ArrayList<>();

        public RulerMarksView(Context context) {
            super(context);
        }

        /**
         * 构建标尺上面的时间标记
         * <p>
         * 标记每隔半个步长一个, 步长内按帧率分割出帧点
         */
        private void buildMarks() {
            // A reversed range returns early and leaves any earlier marks in place.
            if (rangeStart > rangeEnd) {
                return;
            }

            marks.clear();

            // The step time is the time for 55dp, raised to one second (1000000) and capped at the
            // time for 75dp. It is then floored at one second and truncated to whole seconds. If
            // 55dp spans 1.4s and 75dp spans 1.9s, the step is 1.4s, then 1s.
            float minPixelsPerStep = DensityUtils.dpToPx(getContext(), 55);
            float maxPixelsPerStep = DensityUtils.dpToPx(getContext(), 75);
            long minTimePerStep = Math.min(Math.max(DimensionUtils.pixelsToTime(minPixelsPerStep, getContext()), 1000000), DimensionUtils.pixelsToTime(maxPixelsPerStep, getContext()));

            minTimePerStep = minTimePerStep < 1000000 ? 1000000 : minTimePerStep;
            // align with 1 second
            minTimePerStep = (int) ((minTimePerStep / 1000000) * 1000000);

            float pixelsPerStep = DimensionUtils.timeToPixels(minTimePerStep, getContext());
            int formatHeight = getFormatHeight();
            // Number of whole steps in the range. The loop covers 2 * count + 1 half-step indexes,
            // so a partial last step gets no marks.
            int count = (int) (Math.abs(rangeEnd - rangeStart) / minTimePerStep);

            for (int i = 0; i <= count * 2; i++) {
                RulerMark mark = new RulerMark();

                // Even indexes land on whole steps, since i * step / 2 equals (i / 2) steps, and
                // each gets a clock label centered on its x.
                if (i % 2 == 0) {
                    mark.setText(TimeFormatUtils.formatClockPadded((rangeStart + (i * minTimePerStep / 2)) / 1000));

                    Rect bounds = measureText(mark.getText());
                    float y = formatHeight / 2f + (bounds.height() - bounds.exactCenterY()) / 6f;

                    mark.setY(y);
                    mark.setX((i * pixelsPerStep / 2f) - bounds.width() / 2f);

                    marks.add(mark);
                } else {
                    // An odd index fills the step that began at index i - 1. A step of at least
                    // twice 55dp is cut into sub parts, with frame counts on odd parts and dots on
                    // even ones. For example, 165px steps with a 55px minimum give sub = 3 parts
                    // 55px apart, and at 30 frames the marks are "10f" and then a dot. Otherwise a
                    // single dot marks the half step.
                    int sub = (int) (pixelsPerStep / minPixelsPerStep);
                    if  (sub > 1) {
                        float subPixels = pixelsPerStep / sub;
                        int frames = frameRate / sub;

                        for (int j = 1; j < sub; j++) {
                            RulerMark subMark = new RulerMark();

                            if (j % 2 == 1) {
                                subMark.setText((j * frames) + "f");
                            } else {
                                subMark.setText("•");
                            }

                            Rect bounds = measureText(subMark.getText());
                            float y = formatHeight / 2f + (bounds.height() - bounds.exactCenterY()) / 6f;

                            subMark.setY(y);
                            subMark.setX(((i - 1) * pixelsPerStep / 2f) + (j * subPixels) - bounds.width() / 2f);

                            marks.add(subMark);
                        }
                    } else {
                        mark.setText("•");

                        Rect bounds = measureText(mark.getText());
                        float y = formatHeight / 2f + (bounds.height() - bounds.exactCenterY()) / 6f;

                        mark.setY(y);
                        mark.setX((i * pixelsPerStep / 2f) - bounds.width() / 2f);

                        marks.add(mark);
                    }
                }
            }
        }

        /**
         * 测量文字并返回文字rect
         *
         * @param text 文字描述
         * @return 返回文字描述边界
         */
        private Rect measureText(String text) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            return bounds;
        }

        public void setup(Range<Long> range, int scale, int frameRate) {
            zoomLevel = scale;
            this.frameRate = frameRate;

            rangeStart = range.getLower();
            rangeEnd = range.getUpper();

            // textPaint exists only after setup; onDraw before then never uses it because the mark
            // list is still empty.
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(getContext().getResources().getColor(R.color.disable_color));
            textPaint.setTextSize(DensityUtils.dpToPx(getContext(), 6));

            buildMarks();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            for (RulerMark mark : marks) {
                canvas.drawText(mark.getText(), mark.getX(), mark.getY(), textPaint);
            }
        }
    }
}
