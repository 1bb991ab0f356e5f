package com.aldatro.video.ui.template.animation;

/**
 * Easing curves of the text animations. Each maps a progress of 0..1 to an eased value that starts
 * at 0 and ends at 1; the named curves are cubic Béziers in the CSS sense (x1, y1, x2, y2 with the
 * ends fixed at (0, 0) and (1, 1)). Progress outside 0..1 is clamped first.
 */
public class Easing {

    public static final Easing instance = new Easing();

    private static final float[] EASE = {0.25f, 0.1f, 0.25f, 1f};
    private static final float[] EASE_IN = {0.42f, 0f, 1f, 1f};
    private static final float[] EASE_OUT = {0f, 0f, 0.58f, 1f};
    private static final float[] EASE_IN_OUT = {0.42f, 0f, 0.58f, 1f};
    /** Fast start, long soft landing: entrances that scale, tilt or turn into place. */
    private static final float[] ENTRANCE = {0.22f, 1f, 0.36f, 1f};
    /** Strong ease-out for runs flying or turning in one after another. */
    private static final float[] MOTION = {0.16f, 1f, 0.3f, 1f};
    /** Vertical stretch that overshoots a little before it settles. */
    private static final float[] SCALE_Y = {0.34f, 1.56f, 0.64f, 1f};
    /** Even stroke of a hand sweeping over the text. */
    private static final float[] GESTURE = {0.45f, 0f, 0.55f, 1f};
    /** Runs rising out of a wave. */
    private static final float[] WAVE = {0.33f, 0f, 0.2f, 1f};

    public float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    public float easeLinear(float t) {
        return clamp01(t);
    }

    public float easeInQuad(float t) {
        t = clamp01(t);
        return t * t;
    }

    public float ease(float t) {
        return cubicBezier(t, EASE);
    }

    public float easeIn(float t) {
        return cubicBezier(t, EASE_IN);
    }

    public float easeOut(float t) {
        return cubicBezier(t, EASE_OUT);
    }

    public float easeInOut(float t) {
        return cubicBezier(t, EASE_IN_OUT);
    }

    public float easeEntrance(float t) {
        return cubicBezier(t, ENTRANCE);
    }

    public float easeMotion(float t) {
        return cubicBezier(t, MOTION);
    }

    public float easeScaleY(float t) {
        return cubicBezier(t, SCALE_Y);
    }

    public float easeGesture(float t) {
        return cubicBezier(t, GESTURE);
    }

    public float easeWave(float t) {
        return cubicBezier(t, WAVE);
    }

    /**
     * The y of the cubic Bézier (0,0) (x1,y1) (x2,y2) (1,1) at the point whose x is t; bezier holds
     * x1, y1, x2, y2. The y control values may leave 0..1 for curves that overshoot.
     */
    public float cubicBezier(float t, float[] bezier) {
        float x = clamp01(t);
        if (x == 0f || x == 1f) {
            return x;
        }
        double x1 = bezier[0], y1 = bezier[1], x2 = bezier[2], y2 = bezier[3];
        // Solve bx(s) = x for the curve parameter s: Newton steps, then bisection if they stall.
        double s = x;
        for (int i = 0; i < 8; i++) {
            double err = bezierValue(s, x1, x2) - x;
            if (Math.abs(err) < 1e-6 && s >= 0 && s <= 1) {
                return (float) bezierValue(s, y1, y2);
            }
            double slope = bezierSlope(s, x1, x2);
            if (Math.abs(slope) < 1e-6) {
                break;
            }
            s -= err / slope;
        }
        double lo = 0, hi = 1;
        s = x;
        for (int i = 0; i < 50; i++) {
            double value = bezierValue(s, x1, x2);
            if (Math.abs(value - x) < 1e-6) {
                break;
            }
            if (value < x) {
                lo = s;
            } else {
                hi = s;
            }
            s = (lo + hi) / 2;
        }
        return (float) bezierValue(s, y1, y2);
    }

    private static double bezierValue(double s, double p1, double p2) {
        double u = 1 - s;
        return 3 * u * u * s * p1 + 3 * u * s * s * p2 + s * s * s;
    }

    private static double bezierSlope(double s, double p1, double p2) {
        double u = 1 - s;
        return 3 * u * u * p1 + 6 * u * s * (p2 - p1) + 3 * s * s * (1 - p2);
    }
}
