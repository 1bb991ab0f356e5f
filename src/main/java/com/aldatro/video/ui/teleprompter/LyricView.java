package com.aldatro.video.ui.teleprompter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Teleprompter text view: draws timed rows (SubtitleEntry) with the row at the current time
 * highlighted in the middle and the rows before and after it above and below.
 */
public class LyricView extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<SubtitleEntry> lrcRows;
    private long currentTime;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(Color.GRAY);
        highlightPaint.setColor(Color.WHITE);
        setNormalTextSize(30);
        setHighlightTextSize(40);
    }

    public void setHighlightTextSize(float size) {
        highlightPaint.setTextSize(size);
    }

    public void setNormalTextSize(float size) {
        normalPaint.setTextSize(size);
    }

    public void setHighlightTextColor(int color) {
        highlightPaint.setColor(color);
    }

    public void setNormalTextColor(int color) {
        normalPaint.setColor(color);
    }

    public List<SubtitleEntry> getLrcRowList() {
        return lrcRows;
    }

    public void setLrcRows(List<SubtitleEntry> rows) {
        this.lrcRows = rows;
        this.currentTime = 0;
        postInvalidate();
    }

    /** How many characters of the highlighted size fit in the given width. */
    public int getMaxCharCount(int width) {
        float charWidth = highlightPaint.measureText("字");
        return charWidth <= 0 ? 0 : (int) (width / charWidth);
    }

    /** End of the last row, in ms. */
    public long getTotalTime() {
        if (lrcRows == null || lrcRows.isEmpty()) {
            return 0;
        }
        return lrcRows.get(lrcRows.size() - 1).getEndTime();
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public boolean isFinished() {
        return currentTime >= getTotalTime();
    }

    /** Moves to the given time in seconds. */
    public void seekTo(float seconds, boolean fromUser) {
        currentTime = Math.max(0, Math.min((long) (seconds * 1000), getTotalTime()));
        postInvalidate();
    }

    /** Index of the row shown at the current time. */
    public int getCurrentRow() {
        if (lrcRows == null) {
            return -1;
        }
        for (int i = 0; i < lrcRows.size(); i++) {
            if (currentTime < lrcRows.get(i).getEndTime()) {
                return i;
            }
        }
        return lrcRows.size() - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int row = getCurrentRow();
        if (row < 0) {
            return;
        }
        float x = getWidth() / 2f;
        float rowHeight = highlightPaint.getTextSize() * 1.5f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < lrcRows.size(); i++) {
            float y = centerY + (i - row) * rowHeight;
            if (y < -rowHeight || y > getHeight() + rowHeight) {
                continue;
            }
            String text = lrcRows.get(i).getContent();
            canvas.drawText(text == null ? "" : text, x, y, i == row ? highlightPaint : normalPaint);
        }
    }
}
