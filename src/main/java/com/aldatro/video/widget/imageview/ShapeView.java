/*
 * A square View that draws one of six shapes (circle, triangle, rectangle, pentagon, five-point
 * star, hexagon) in one colour, either filled or outlined. Colour, stroke width, shape index and
 * paint style come from XML attributes, and setters change them later and request a redraw. Shape
 * and style are stored as indices into SHAPE_TYPES and PAINT_STYLES, and onDraw compares the style
 * index with PaintStyle.STROKE.index, so each array must stay in the order of its enum's index
 * values. In outline mode each shape is inset by about half the stroke width, because a stroke is
 * centred on the path and would otherwise be clipped at the view's edges.
 */
package com.aldatro.video.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.aldatro.video.R;

public class ShapeView extends View {
    /**
     * A position in this array is the shapeType attribute value: 0 is CIRCLE, up to 5 for
     * SEXANGLE.
     */
    private static final ShapeType[] SHAPE_TYPES = new ShapeType[]{
            ShapeType.CIRCLE, ShapeType.TRIANGLE, ShapeType.RECTANGLE, ShapeType.PENTAGON, ShapeType.PENTAGRAM, ShapeType.SEXANGLE
    };
    private static final PaintStyle[] PAINT_STYLES = new PaintStyle[]{
            PaintStyle.FILL, PaintStyle.STROKE
    };

    int color;
    int strokeWidth;
    /**
     * This is an index into SHAPE_TYPES; it must be 0 to 5, or the array lookup in onDraw throws.
     */
    int shapeIndex;
    /**
     * This is an index into PAINT_STYLES: 0 is fill and 1 is stroke.
     */
    int paintStyleIndex;
    Paint paint;

    /**
     * Every polygon reuses this one path; onDraw resets it before each drawing.
     */
    Path path = new Path();

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShapeView);
        color = array.getColor(R.styleable.ShapeView_shapeColor, 0);
        // The defaults are colour 0 (transparent), a 2 px stroke, shape circle and style fill.
        strokeWidth = array.getDimensionPixelSize(R.styleable.ShapeView_strokeWidth, 2);
        shapeIndex = array.getInt(R.styleable.ShapeView_shapeType, 0);
        paintStyleIndex = array.getInt(R.styleable.ShapeView_paintStyle, 0);
        array.recycle();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(this.color);
        paint.setStrokeWidth(this.strokeWidth);
        paint.setStyle(PAINT_STYLES[this.paintStyleIndex] == PaintStyle.STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // This is the outline inset; e.g. a 6 px stroke gives 3.
        float half = this.strokeWidth / 2f;
        path.reset();
        switch (SHAPE_TYPES[this.shapeIndex]) {
            case CIRCLE: {
                if (paintStyleIndex == PaintStyle.STROKE.index) {
                    // The centre's y also uses width, which equals the height because onMeasure
                    // makes the view square.
                    canvas.drawCircle(width / 2f, width / 2f, width / 2f - half, paint);
                } else {
                    canvas.drawCircle(width / 2f, width / 2f, width / 2f, paint);
                }
            }
            break;
            case TRIANGLE: {
                // For an outline, the apex and the sides are inset by the full stroke width and
                // the base by half of it.
                if (paintStyleIndex == PaintStyle.STROKE.index) {
                    path.moveTo(width / 2f, strokeWidth);
                    path.lineTo(strokeWidth, height - half);
                    path.lineTo(width - strokeWidth, height - half);
                } else {
                    path.moveTo(width / 2f, 0);
                    path.lineTo(0, height);
                    path.lineTo(width, height);
                }
                path.close();
                canvas.drawPath(path, paint);
            }
            break;
            case RECTANGLE: {
                if (paintStyleIndex == PaintStyle.STROKE.index) {
                    canvas.drawRect(half, half, width - half, height - half, this.paint);
                } else {
                    canvas.drawRect(0, 0, width, height, this.paint);
                }
            }
            break;
            case PENTAGON: {
                // The polygons use half the width as their radius; integer division drops a pixel
                // on odd sizes, e.g. 201 gives 100.
                drawPentagon(canvas, width / 2, height / 2, width / 2, half);
            }
            break;
            case PENTAGRAM: {
                drawPentagram(canvas, width / 2, height / 2, width / 2, half);
            }
            break;
            case SEXANGLE: {
                drawHexagon(canvas, width / 2, height / 2, width / 2, half);
            }
        }
    }

    /**
     * Traces a regular pentagon with a point at the top, its vertices 72 degrees apart. For centre
     * (100, 100) and radius 100 they are (100, 0), (4.9, 69.1), (41.2, 180.9), (158.8, 180.9) and
     * (195.1, 69.1).
     */
    public void drawPentagon(Canvas canvas, int centerX, int centerY, float radius, float offset){
        float width = radius;
        if (this.paintStyleIndex == PaintStyle.STROKE.index) {
            width = radius - offset;
        }
        float right = (float) ((centerX + Math.sin(2 * Math.PI / 5) * width));
        float left = (float) (centerX - Math.sin(2 * Math.PI / 5) * width);
        float lowerLeft = (float) ((centerX - Math.sin(2 * Math.PI / 5 / 2) * width));
        float lowerRight = (float) (centerX + Math.sin(2 * Math.PI / 5 / 2) * width);
        float yt = (float) ((centerY - Math.cos(2 * Math.PI / 5) * width));
        float yb = (float) (centerY + Math.cos(2 * Math.PI / 5 / 2) * width);

        path.moveTo(centerX, centerY - width);
        path.lineTo(left, yt);
        path.lineTo(lowerLeft, yb);
        path.lineTo(lowerRight, yb);
        path.lineTo(right, yt);
        path.close();
        canvas.drawPath(path, paint);

    }

    /**
     * Uses the same five vertices as drawPentagon but joins every second one (apex, lower left,
     * right, left, lower right), which draws a five-point star. In outline mode the apex, the side
     * points and the lower points are shifted by the stroke width or by offset.
     */
    public void drawPentagram(Canvas canvas, int centerX, int centerY, float radius, float offset) {
        float width = radius;
        if (this.paintStyleIndex == PaintStyle.STROKE.index) {
            width = radius - offset;
        }
        float left = (float) ((centerX - Math.sin(2 * Math.PI / 5) * width));
        float right = (float) ((centerX + Math.sin(2 * Math.PI / 5) * width));
        float lowerLeft = (float) (centerX - Math.sin(2 * Math.PI / 5 / 2) * width);
        float lowerRight = (float) ((centerX + Math.sin(2 * Math.PI / 5 / 2) * width));

        float apexY = centerY - width;
        float yt = (float) ((centerY - Math.cos(2 * Math.PI / 5) * width));
        float yb = (float) (centerY + Math.cos(2 * Math.PI / 5 / 2) * width);
        if (this.paintStyleIndex == PaintStyle.STROKE.index) {
            path.moveTo(centerX, apexY + strokeWidth);
            path.lineTo(lowerLeft, yb + strokeWidth);
            path.lineTo(right - offset, yt + offset);
            path.lineTo(left + offset, yt + offset);
            path.lineTo(lowerRight, yb + strokeWidth);
        } else {
            path.moveTo(centerX, apexY);
            path.lineTo(lowerLeft, yb);
            path.lineTo(right, yt);
            path.lineTo(left, yt);
            path.lineTo(lowerRight, yb);
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Traces a regular hexagon with a vertex at the top and bottom, using sin 60 ≈ 0.866 and cos
     * 60 = 0.5. For centre (100, 100) and radius 100, the side x values are 13.4 and 186.6 and
     * their y values are 50 and 150.
     */
    public void drawHexagon(Canvas canvas, int centerX, int centerY, float radius, float offset){
        float width = radius;
        if (this.paintStyleIndex == PaintStyle.STROKE.index) {
            width = radius - offset;
        }

        float xt =  (float) ((centerX + Math.sin( Math.PI / 3) * width));
        float xb =  (float) ((centerX - Math.sin( Math.PI / 3) * width));
        float yt =  (float) ((centerY - Math.cos( Math.PI / 3) * width));
        float yb =  (float) ((centerY + Math.cos( Math.PI / 3) * width));


        path.moveTo(centerX, centerY - width);
        path.lineTo(xb, yt);
        path.lineTo(xb, yb);
        path.lineTo(centerX, centerY + width);
        path.lineTo(xt, yb);
        path.lineTo(xt, yt);
        path.close();

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width the parent allows, then passes EXACTLY that width for both dimensions so
        // the view is square; the height the parent gave is ignored.
        this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = this.getMeasuredWidth();
        int childWidthSize = width;
        // 高度和宽度一样
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the width as the new height too, to match the square size from onMeasure.
        super.onSizeChanged(w, w, oldw, oldh);
    }

    public void setColor(int color){
        this.color = color;
        this.paint.setColor(color);
        this.postInvalidate();
    }
    /**
     * Takes strings that Color.parseColor understands, such as "#FF0000"; any other string throws
     * IllegalArgumentException.
     */
    public void setColor(String color){
        this.color = Color.parseColor(color);
        this.paint.setColor(this.color);
        this.postInvalidate();
    }

    /**
     * The shape stays unchanged if the value is not in SHAPE_TYPES, e.g. null.
     */
    public void setViewShape(ShapeType shapeType) {
        for (int i = 0; i < SHAPE_TYPES.length; i++) {
            if (shapeType == SHAPE_TYPES[i]) {
                this.shapeIndex = i;
                break;
            }
        }
        this.postInvalidate();
    }

    public void setViewShape(int shapeIndex) {
        this.shapeIndex = shapeIndex;
        this.postInvalidate();
    }

    /**
     * index must be 0 or 1; the Paint style is set here as well, since initPaint runs only in the
     * constructor.
     */
    public void setPaintStyle(int index) {
        this.paintStyleIndex = index;
        this.paint.setStyle(PAINT_STYLES[index] == PaintStyle.STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
        this.postInvalidate();
    }

    public void setPaintStyle(PaintStyle paintStyle) {
        for (int i = 0; i < PAINT_STYLES.length; i++) {
            if (paintStyle == PAINT_STYLES[i]) {
                this.paintStyleIndex = i;
            }
        }
        this.paint.setStyle(paintStyle == PaintStyle.STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
        this.postInvalidate();
    }

    enum ShapeType {
        CIRCLE(0),
        TRIANGLE(1),
        RECTANGLE(2),
        PENTAGON(3),
        PENTAGRAM(4),
        SEXANGLE(5)
        ;

        final int index;

        ShapeType(int index) {
            this.index = index;
        }
    }

    enum PaintStyle {
        FILL(0),
        STROKE(1);

        final int index;

        PaintStyle(int index) {
            this.index = index;
        }
    }
}
