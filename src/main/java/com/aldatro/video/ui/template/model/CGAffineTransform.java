/*
 * Six affine coefficients; rotation is atan2(b, a) in radians, and xScale is the length of (a, b).
 */
package com.aldatro.video.ui.template.model;

public class CGAffineTransform {
    public double a;
    public double b;
    public double c;
    public double d;
    public double tx;
    public double ty;

    public double rotation() {
        return Math.atan2(b,a);
    }
    public double xScale() {
        return Math.sqrt(a*a+b*b);
    }
}
