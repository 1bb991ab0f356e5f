/*
 * Draws a circular progress indicator: a filled disc, a full ring around it, and an arc over the
 * ring that grows clockwise from the top. Sizes and colors are read once from the
 * TasksCompletedView attributes in the constructor. setProgress stores a value and requests a
 * redraw, and onDraw recomputes the centre from the current view size on every pass.
 */
package com.aldatro.video.ui.picselect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aldatro.video.R;

public class CompletedView extends View {

    //画圆所在的距形区域
    private RectF oval;
    //包裹的矩形区域
    private RectF radiusRect;

    private int centerX; //view 的中线x
    private int centerY; //view 中线y
    //圆的半径
    private float radius;
    //画笔宽度
    private float strokeWidth;
    private float arcRadius;

    private Paint centerPaint;
    private Paint circlePaint;
    private Paint progressPaint;

    private int progress;
    //总进度
    private int totalProgress = 100;

    private Paint textPaint;
    // 字体高
    private float textHeight;

    private int centerColor, progressColor, circleColor;

    public CompletedView(Context context,AttributeSet attrs) {
        super(context,attrs);
        // 获取自定义属性的值
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TasksCompletedView, 0, 0);
        // Attributes are read by index within the styleable, with defaults of 80px radius, 10px
        // stroke and white colors.
        radius = typedArray.getDimension(1, 80);
        strokeWidth = typedArray.getDimension(4, 10);
        centerColor = typedArray.getColor(0, Color.WHITE);
        progressColor = typedArray.getColor(3, Color.WHITE);
        circleColor = typedArray.getColor(2, Color.WHITE);
        typedArray.recycle();
        // A stroke is centred on its path, so radius plus half the stroke puts the ring just
        // outside the disc. Radius 80 and stroke 10 give a path at 85 and a ring covering 80 to
        // 90.
        arcRadius = radius + strokeWidth/2;
        //初始化各种画笔
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);  //抗锯齿
        centerPaint.setColor(centerColor);
        centerPaint.setStyle(Paint.Style.FILL); //实心

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.STROKE);//空心
        circlePaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);//空心
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);  //实心
        textPaint.setColor(progressColor);
        textPaint.setTextSize(radius/3); //字体大小
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Text height from the font metrics, rounded up.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);

        //初始化绘制弧形需要的矩形范围
        oval = new RectF();
        radiusRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth()/2; //获取圆心的x坐标
        centerY = getHeight()/2;
        // 绘制中间实心的部分
        canvas.drawCircle(centerX, centerY, radius, centerPaint);
        float left =  centerX-arcRadius ;   //确定矩形左边的位置
        float top = centerY-arcRadius;  //确定矩形上边距的位置
        float right = centerX-arcRadius + 2*arcRadius;  //矩形的右边
        float bottom = centerY-arcRadius + 2*arcRadius; //矩形的底部
        float mRadius = arcRadius;
        // radiusRect gets the same square as oval, with side 2*arcRadius around the centre.
        radiusRect.left = centerX - mRadius;//left
        radiusRect.top = centerY - mRadius;//top
        radiusRect.right = mRadius * 2 + (centerX - mRadius);//right
        radiusRect.bottom = mRadius * 2 + (centerY - mRadius);//bottom
        //画外圈
        canvas.drawArc(radiusRect,0,360,false,circlePaint);

        oval.left = left;//left
        oval.top = top;//top
        oval.right = right;//right
        oval.bottom = bottom;//bottom
        // Zero or negative progress draws only the disc and ring. The sweep is progress over total
        // times 360, starting at -90, so 25 of 100 sweeps 90 degrees from twelve o'clock.
        if (progress > 0) {
            //画进度
            canvas.drawArc(oval, -90, ((float) progress/totalProgress) * 360, false, progressPaint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        //使用postInvalidate可以直接在线程中更新界面
        postInvalidate();
    }

    public void setTotalProgress(int totalProgress) {
        // No redraw is requested here; the new total takes effect on the next draw.
        this.totalProgress = totalProgress;
    }
}
