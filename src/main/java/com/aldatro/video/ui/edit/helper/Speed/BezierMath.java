/*
 * Computes speed values on a cubic Bezier speed curve and formats and rounds curve numbers.
 * speedAt builds two control points at one and two thirds of a segment's width, holding the start
 * and end speeds. It then runs Newton's method on bezierOffset, using the numeric slope from
 * numericDerivative, to find the curve parameter whose time equals the requested position.
 * bezierValue turns that parameter into a speed. roundTwoDecimals and appendPoint round values for
 * stored points and for text of the form "(x,y)".
 */
package com.aldatro.video.ui.edit.helper.Speed;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BezierMath {

    /**
     * Appends the point as "(x,y)" with both parts rounded to two decimals, e.g. (0.333, 1.5)
     * gives "(0.33,1.5)", and returns the same builder so calls can be chained.
     */
    public static StringBuilder appendPoint(StringBuilder builder, double x, double y) {
        builder.append("(");
        builder.append(roundTwoDecimals(x) + ",");
        builder.append(roundTwoDecimals(y));
        builder.append(")");
        return builder;
    }


    //牛顿法：数值求导
    public static double numericDerivative(double fraction, float initialCharX, CurvePoint startPoint, CurvePoint endPoint, CurvePoint controlPoint1, CurvePoint controlPoint2) {
        // Backward difference over a step of 1e-8. It is zero when the segment's start and end
        // times are equal, and the Newton step in speedAt then divides by zero.
        double delta = 0.00000001;
        double derivative = (bezierOffset(fraction, initialCharX, startPoint, endPoint, controlPoint1, controlPoint2) - bezierOffset(fraction - delta, initialCharX, startPoint, endPoint, controlPoint1, controlPoint2)) / delta;
        return derivative;
    }

    //牛顿法：曲线横坐标与目标值之差
    public static double bezierOffset(double fraction, float initialCharX,
                                      CurvePoint startPoint, CurvePoint endPoint,
                                      CurvePoint controlPoint1, CurvePoint controlPoint2) {
        // Cubic Bezier over the four time values, minus the target, so a root of this function is
        // the parameter at which the curve reaches initialCharX.
        return startPoint.time * pow((1 - fraction), 3) +
                3 * controlPoint1.time * fraction * pow((1 - fraction), 2) +
                3 * controlPoint2.time * (1 - fraction) * pow(fraction, 2) +
                endPoint.time * pow(fraction, 3) - initialCharX;
    }

    public static double bezierValue(double fraction, CurvePoint startPoint, CurvePoint endPoint, CurvePoint controlPoint1, CurvePoint controlPoint2) {
        return startPoint.speed * pow((1 - fraction), 3) +
                3 * controlPoint1.speed * fraction * pow((1 - fraction), 2) +
                3 * controlPoint2.speed * (1 - fraction) * pow(fraction, 2) +
                endPoint.speed * (pow(fraction, 3));
    }

    /**
     * The control times sit at thirds of the width, so the time curve is start + width * fraction.
     * Newton therefore lands on fraction = (target - start) / width, and the speed curve leaves
     * and reaches each end with a flat slope. Example: start (0, speed 1), end (1, speed 3),
     * target 0.5 gives fraction 0.5 and speed 0.125 + 0.375 + 1.125 + 0.375 = 2.0.
     */
    public static double speedAt(float calculatedPositionBaseStartTime, CurvePoint startPoint_, CurvePoint endPoint_) {
        //计算控制点
        float width = endPoint_.time - startPoint_.time;
        CurvePoint controlPoint1 = new CurvePoint();
        controlPoint1.time = startPoint_.time + width / 3;
        controlPoint1.speed = startPoint_.speed;

        CurvePoint controlPoint2 = new CurvePoint();
        controlPoint2.time = startPoint_.time + width / 3 * 2;
        controlPoint2.speed = endPoint_.speed;

        //利用牛顿迭代法求出该时间点对应的曲线参数
        double fraction = 0.5;
        // Runs at most 1000 steps. The update comes before the zero test, but when fX is 0 it
        // subtracts nothing, so the fraction that hit the root is the one kept.
        for (int i = 0; i < 1000; i++) {
            double fX = bezierOffset(fraction, calculatedPositionBaseStartTime, startPoint_, endPoint_, controlPoint1, controlPoint2);
            fraction = fraction - fX / numericDerivative(fraction, calculatedPositionBaseStartTime, startPoint_, endPoint_, controlPoint1, controlPoint2);
            if (fX == 0) {
                break;
            }
        }
        //贝塞尔曲线点
        double slope = bezierValue(fraction, startPoint_, endPoint_, controlPoint1, controlPoint2);
        return slope;

    }

    /**
     * BigDecimal.valueOf works from the double's decimal string, so HALF_UP acts on the digits as
     * written: 2.345 gives 2.35 and 1.005 gives 1.01.
     */
    public static float roundTwoDecimals(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    public static double pow(double baseX, double power) {
        return Math.pow(baseX, power);
    }
}
