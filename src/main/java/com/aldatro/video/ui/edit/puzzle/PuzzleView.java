/*
 * Draws a collage frame as a custom View. Fractional slots from a Puzzle.PuzzleRect grid become
 * pixel cells, each outlined with a swap icon at its centre, and touches on them are reported
 * through PuzzleCallback. setRects and onMeasure both rebuild the cell list at the current
 * measured size, so cells built before the first measure pass use a zero size until onMeasure
 * runs. onDraw, the touch handlers and handleIconTouch all read one shared cells list. While a
 * cell is chosen, other cells show a corner icon, and handleIconTouch hit-tests that icon to
 * request a swap.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Puzzle;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {

    private PuzzleCallback callback;
    //以比例表示的拼图区域
    private Puzzle.PuzzleRect[][] rects;
    /**
     * Holds one pixel-space cell for each non-zero-area slot, in row-major slot order. The list is
     * cleared and refilled in place, so the object handed out by getDrawRects and onCellsChanged
     * never changes.
     */
    private final List<PuzzleCell> cells = new ArrayList<>();
    private Paint bitmapPaint, strokePaint;
    private Bitmap centerIcon, cornerIcon;
    /**
     * Holds the last clickable cell that received ACTION_DOWN, which ACTION_UP reports and
     * un-presses; it is not cleared after release.
     */
    private PuzzleCell selectedCell;
    /**
     * Set in initPaints to 1.5 dp in pixels; it serves as the outline width, and half of it is the
     * inset for cell edges that lie on the view border.
     */
    private float spacing = 0;

    /**
     * A null argument is ignored and the previous grid stays. Otherwise the array is kept by
     * reference, so later changes to it show only after the next rebuild.
     */
    public void setRects(Puzzle.PuzzleRect[][] rect) {
        if (rect == null) return;
        this.rects = rect;
        rebuildCells();
        postInvalidate();
    }

    public PuzzleView(Context context) {
        super(context);
        rects = PuzzleLayouts.getInstance().createPuzzleGrid();
        initPaints();
    }

    public PuzzleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rects = PuzzleLayouts.getInstance().createPuzzleGrid();
        initPaints();
    }

    public PuzzleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rects = PuzzleLayouts.getInstance().createPuzzleGrid();
        initPaints();
    }

    /**
     * Walks all 81 slots row by row, so rects must be at least 9 by 9 with no null entries, and
     * slots with zero area are skipped. New PuzzleCell objects are created each time, which resets
     * pressed, chosen and clickable to their defaults.
     */
    private void rebuildCells() {
        cells.clear();
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                final Puzzle.PuzzleRect rect = rects[i][j];
                if ((rect.width() * rect.height()) != 0) {
                    cells.add(createCell(rect));
                }
            }
        }
        if (callback != null) {
            callback.onCellsChanged(cells);
        }
    }

    /**
     * Maps fractions to pixels, truncating each edge and size to int. Edges near the view border
     * (starting at or below 0.1, or ending past 0.9) are then pulled in by spacing / 2. Example:
     * width 1000, height 800, spacing 3 and rect (0, 0, 0.5, 1) give left 1.5, top 1.5, right 500
     * and bottom 798.5.
     */
    private PuzzleCell createCell(Puzzle.PuzzleRect rect) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        PuzzleCell cell = new PuzzleCell();
        RectF r = new RectF();
        r.left = (int) (rect.x() * w);
        r.top = (int) (rect.y() * h);
        r.right = r.left + (int) (rect.width() * w);
        r.bottom = r.top + (int) (rect.height() * h);
        if (rect.x() <= 0.1)
            r.left += spacing / 2;
        if (rect.y() <= 0.1)
            r.top += spacing / 2;
        if (rect.x() + rect.width() > 0.9)
            r.right -= spacing / 2;
        if (rect.y() + rect.height() > 0.9)
            r.bottom -= spacing / 2;
        cell.bounds = r;
        cell.source = rect;
        return cell;
    }

    /**
     * Returns the first cell in list order whose bounds contain the point, or null if none does.
     */
    private PuzzleCell findCellAt(float x, float y) {
        if (cells == null) return null;
        for (PuzzleCell cell : cells) {
            if (cell.bounds == null) {
                continue;
            }
            if (cell.bounds.contains(x, y)) {
                return cell;
            }
        }
        return null;
    }

    private boolean hasChosenCell() {
        if (cells == null) return false;
        for (PuzzleCell cell : cells) {
            if (cell.chosen) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run before any rebuild or draw, because spacing, strokePaint and both icons are read
     * there; each constructor calls it right after setting the default grid.
     */
    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.BLACK);
        spacing = DensityUtils.dp2px(getContext(), 1.5f);
        strokePaint.setStrokeWidth(spacing);
        strokePaint.setStyle(Paint.Style.STROKE);
        centerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.img_crop_swap);
        cornerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.img_crop_heib);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setAlpha(255);
    }

    /**
     * 处理交换图标点击
     */
    public boolean handleIconTouch(Puzzle.PuzzleRect endCell, Point p) {
        if (cells == null) return false;
        PuzzleCell mChosenCell = null;
        RectF end = null;
        PuzzleCell mEndCell = null;
        if (cornerIcon == null) {
            return false;
        }
        // Matches the target to endCell by object identity and takes the chosen cell; if several
        // cells are chosen, the last one in list order is used.
        for (PuzzleCell cell : cells) {
            if (cell.source == endCell) {
                end = cell.bounds;
                mEndCell = cell;
            }
            if (cell.chosen) {
                mChosenCell = cell;
            }
        }
        if (mChosenCell == null || mEndCell == null) {
            return false;
        }
        if (end == null) {
            return false;
        }
        // The hit area starts at the corner icon's top-left, 1.5 icon widths in from the right
        // edge and half an icon height below the top, which is where onDraw draws the icon.
        // Together with the bounds check, it reaches the cell's bottom-right corner. Example:
        // bounds 0 to 500 wide with a 40 px icon give x from 440 to 500.
        if (end.contains((float) p.x, (float) p.y)) {
            float left = end.left + end.width() - 3 * 1.f / 2 * cornerIcon.getWidth();
            float top = end.top + 1 * 1.f / 2 * cornerIcon.getHeight();
            RectF r = new RectF(left, top, left + (end.width()), top + (end.height()));
            if (r.contains((float) p.x, (float) p.y)) {
                // A hit counts as handled only when a callback is set; otherwise the method
                // returns false.
                if (callback != null) {
                    callback.onCellsSwapped(mChosenCell, mEndCell);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the live list, not a copy; its contents are replaced on every rebuild.
     */
    public List<PuzzleCell> getDrawRects() {
        return cells;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clickable cells get an outline and a centred swap icon, drawn at alpha 125 while
        // pressed. Other cells get only the corner icon, and only when some cell is chosen and
        // this one is not.
        for (PuzzleCell cell : cells) {
            if (cell.clickable) {
                if (cell.bounds == null) continue;
                canvas.drawRect(cell.bounds, strokePaint);
                if (cell.pressed) {
                    bitmapPaint.setAlpha(125);
                } else {
                    bitmapPaint.setAlpha(255);
                }
                canvas.drawBitmap(centerIcon, (cell.bounds.left + cell.bounds.width() / 2f) - centerIcon.getWidth() / 2f, (cell.bounds.top + cell.bounds.height() / 2f) - centerIcon.getHeight() / 2f, bitmapPaint);
            } else if (!cell.chosen && hasChosenCell()) {
                canvas.drawBitmap(cornerIcon, cell.bounds.left + cell.bounds.width() - 3 * 1.f / 2 * cornerIcon.getWidth(), cell.bounds.top + 1 * 1.f / 2 * cornerIcon.getHeight(), bitmapPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rebuilding after each measure keeps cell bounds in step with the measured size; it also
        // fires onCellsChanged on every measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        rebuildCells();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A press on any cell marks it pressed, but only a clickable cell is stored and
                // consumed with true, so the rest of the gesture comes to this view. Otherwise the
                // event falls through to View's default handling.
                PuzzleCell cell = findCellAt(event.getX(), event.getY());
                if (cell != null) {
                    cell.pressed = true;
                }
                postInvalidate();
                if (cell != null && cell.clickable) {
                    selectedCell = cell;
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                // Reports the cell stored on the last ACTION_DOWN, then clears its pressed flag
                // and redraws.
                if (callback != null) {
                    callback.onCellReleased(selectedCell);
                }
                selectedCell.pressed = false;
                postInvalidate();
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Changes only the outline colour; the icons are drawn with bitmapPaint and are not affected.
     */
    public void setColor(int color) {
        strokePaint.setColor(color);
        postInvalidate();
    }

    /**
     * bounds are in view pixels, and source is the slot the cell was built from, compared by
     * identity in handleIconTouch. chosen and clickable are only read inside this view.
     */
    public static class PuzzleCell {
        public RectF bounds;
        public boolean clickable = true;
        public boolean pressed = false;
        public boolean chosen = false;
        public Puzzle.PuzzleRect source;
    }

    public void setICallback(PuzzleCallback callback) {
        this.callback = callback;
    }

    public interface PuzzleCallback {

        /**
         * Called after every rebuild, from both setRects and onMeasure, with the live cells list.
         */
        void onCellsChanged(List<PuzzleCell> cells);

        /**
         * cell swapped.
         *
         * @param first  first cell.
         * @param second second cell.
         */
        void onCellsSwapped(PuzzleCell first, PuzzleCell second);

        /**
         * called when a cell was released (click) by user.
         *
         * @param cell released cell.
         */
        void onCellReleased(PuzzleCell cell);
    }
}
