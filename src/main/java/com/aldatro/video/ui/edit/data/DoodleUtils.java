/*
 * Builds a fixed zigzag sample stroke inside a 50dp square, optionally capped with chevron
 * arrowheads, plus a round-capped stroke paint to draw it with. createPath lays out eleven points.
 * createPathWithEndArrow and createPathWithAllArrow then append arrowhead strokes by passing the
 * end segments' coordinates to createRightArrow and createLeftArrow, which add to the given Path
 * and return it. Every size is recomputed from dp2px on each call, so no state is kept between
 * calls.
 */
package com.aldatro.video.ui.edit.data;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.base.basetoolutilsmodule.density.DensityUtils;

public class DoodleUtils {

    /**
     * 右尖括号绘制
     *
     * @param x0    起始点X
     * @param y0    起始点Y
     * @param x1    终点X
     * @param y1    终点Y
     * @param offset 箭头线偏移量
     */
    public static Path createRightArrow(Path mPath,float x0, float y0, float x1, float y1, float offset) {
        // Angle of the vector pointing from the end point back toward the start. Rotating it by
        // plus and minus 45 degrees gives the two barbs, each offset long. For a segment from
        // (0,0) to (10,0) the angle is 180, so the barbs point at 225 and 135 degrees, back and to
        // either side of (10,0).
        float angle = (float) (Math.atan2(y0 - y1, x0 - x1) * 180 / Math.PI);
        float angle1 = (angle + 45);
        float x2 = (float) (Math.cos((float) (angle1 * Math.PI / 180)) * offset);
        float y2 = (float) (Math.sin((float) (angle1 * Math.PI / 180)) * offset);
        float angle2 = (angle - 45);
        float x3 = (float) (Math.cos((float) (angle2 * Math.PI / 180)) * offset);
        float y3 = (float) (Math.sin((float) (angle2 * Math.PI / 180)) * offset);
        // The first barb is drawn with lineTo from the path's current point, so that point must
        // already be (x1, y1), as it is after createPath ends on point 10. The moveTo then returns
        // to the tip for the second barb.
        mPath.lineTo(x1 + x2, y1 + y2);
        mPath.moveTo(x1, y1);
        mPath.lineTo(x1 + x3, y1 + y3);
        return mPath;
    }

    /**
     * 左尖括号绘制
     *
     * @param x0    起始点X
     * @param y0    起始点Y
     * @param x1    终点X
     * @param y1    终点Y
     * @param offset 箭头线偏移量
     */
    public static Path createLeftArrow(Path mPath,float x0, float y0, float x1, float y1, float offset) {
        // Here the angle runs forward, from start to end, and is rotated by plus and minus 135
        // degrees, which gives the same barbs as reversing it and rotating by 45. A moveTo to the
        // tip comes first, so the path's current point does not matter.
        float angle = (float) (Math.atan2(y1 - y0, x1 - x0) * 180 / Math.PI);
        float angle1 = (angle + 135);
        float x2 = (float) (Math.cos((float) (angle1 * Math.PI / 180)) * offset);
        float y2 = (float) (Math.sin((float) (angle1 * Math.PI / 180)) * offset);
        float angle2 = (angle - 135);
        float x3 = (float) (Math.cos((float) (angle2 * Math.PI / 180)) * offset);
        float y3 = (float) (Math.sin((float) (angle2 * Math.PI / 180)) * offset);
        mPath.moveTo(x1, y1);
        mPath.lineTo(x1 + x2, y1 + y2);
        mPath.moveTo(x1, y1);
        mPath.lineTo(x1 + x3, y1 + y3);
        return mPath;
    }


    /**
     * 线头、线尾都带箭头路径
     */
    public static Path createPathWithAllArrow() {
        int width = DensityUtils.dp2px(50);
        int height = DensityUtils.dp2px(50);
        float unitW = width / 12f;
        Path path = createPath();
        // The end arrow reuses the formulas of points 9 and 10 from createPath, and the start
        // arrow those of points 1 and 0. A quarter height plus 0.5 of half the height is exactly
        // height / 2, so each tip lands on a path end and points outward.
        path = createRightArrow(path, unitW * 9 + width / 10f, height / 4f + (0.37550354f * height / 2), unitW * 10 + width / 10f, height / 4f + (0.37626842f * height / 2), DensityUtils.dp2px(3f));
        path = createLeftArrow(path, unitW + width / 10f, height / 4f + (0.50000000f * height / 2), width / 10f, height / 2f, DensityUtils.dp2px(3f));
        return path;
    }

    /**
     * 线尾带箭头路径
     */
    public static Path createPathWithEndArrow() {
        int width = DensityUtils.dp2px(50);
        int height = DensityUtils.dp2px(50);
        float unitW = width / 12f;
        Path path = createPath();
        path = createRightArrow(path, unitW * 9 + width / 10f, height / 4f + (0.37550354f * height / 2), unitW * 10 + width / 10f, height / 4f + (0.37626842f * height / 2), DensityUtils.dp2px(3f));
        return path;
    }

    public static Path createPath() {
        int width = DensityUtils.dp2px(50);
        int height = DensityUtils.dp2px(50);
        Path path = new Path();
        path.reset();
        float unitW = width / 12f;
        float unitH = height / 2f;
        // x starts at width / 10 and steps by width / 12, ending near 0.93 of the width at point
        // 10. y is a quarter height plus a fraction of half the height, so it stays between one
        // and three quarters of the height.
        path.moveTo(width / 10f, height / 2f);//0
        path.lineTo(width / 10f + unitW, height / 4f + (0.50000000f * unitH));//1
        path.lineTo(width / 10f + 2 * unitW, height / 4f + (0.37626842f * unitH));//2
        path.lineTo(width / 10f + 3 * unitW, height / 4f + (0.49180424f * unitH));//3
        path.lineTo(width / 10f + 4 * unitW, height / 4f + (0.15104792f * unitH));//4
        path.lineTo(width / 10f + 5 * unitW, height / 4f + (0.87639110f * unitH));//5
        path.lineTo(width / 10f + 6 * unitW, height / 4f + (0.22404487f * unitH));//6
        path.lineTo(width / 10f + 7 * unitW, height / 4f + (0.96746920f * unitH));//7
        path.lineTo(width / 10f + 8 * unitW, height / 4f + (0.81548320f * unitH));//8
        path.lineTo(width / 10f + 9 * unitW, height / 4f + (0.37550354f * unitH));//9
        path.lineTo(width / 10f + 10 * unitW, height / 4f + (0.37626842f * unitH));//10
        return path;
    }

    public static Paint createNormalPaint(String color, float width, PathEffect mPathEffect) {
        Paint mPaint = new Paint();
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        mPaint.setColor(Color.parseColor(color));
        mPaint.setStrokeWidth(width);
        mPaint.setStrokeCap(Paint.Cap.ROUND);//设置两端为圆角
        mPaint.setStrokeJoin(Paint.Join.ROUND);//设置中间节点为圆角
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(mPathEffect);
        return mPaint;
    }

}
