/*
 * Maps a time value through a damped spring curve, picking the underdamped, critically damped or
 * overdamped closed form from the field values. With the defaults the curve starts at 0 and
 * settles toward 1.
 */
package com.aldatro.video.b.motion;

public class DampedSpring {
    float stiffness = 10;
    float damping = 1;
    float mass = 100;
    float restOffset = 0;

    interface Curve {
        public float evaluate(float t);
    }

    private float underdamped(float zeta, float A, float wd, float t) {
        return -A + (float) Math.exp(-zeta * t) * ((float) (A * Math.cos(wd * t)) + (float) (((zeta * A + restOffset) / wd) * Math.sin(wd * t)));
    }

    private float criticallyDamped(float zeta, float A, float t) {
        return -A + (float) Math.exp(-zeta * t) * (A + (zeta * A + restOffset) * t);
    }

    private float overdamped(float zeta, float A, float wd, float t) {
        return -A + (float) Math.exp(-zeta * t) * ((float) (A * Math.cosh(wd * t)) + (float) (((zeta * A + restOffset) / wd) * Math.sinh(wd * t)));
    }

    public float solve(float t) {
        if (stiffness <= 0 || mass <= 0 || damping <= 0) {
            // Any non-positive parameter disables the spring, and t is returned unchanged.
            return t;
        }
        float zeta = stiffness / (2 * damping);
        // 固有频率，弹簧质量下的频率
        float w0 = (float) Math.sqrt(mass / damping);
        // 阻尼频率，阻尼和弹簧质量下的频率
        float wd1 = (float) Math.sqrt(w0 * w0 - zeta * zeta);
        // Each frequency is real only in its own branch; in the other case the square root of a
        // negative gives NaN, and that value is not used.
        float wd2 = (float) Math.sqrt(zeta * zeta - w0 * w0);
        Curve curve;
        // With the defaults zeta = 10 / 2 = 5 and w0 = sqrt(100 / 1) = 10, so the underdamped
        // branch runs with wd1 = sqrt(75), about 8.66, and solve(0) gives 1 - 1 = 0.
        if (zeta < w0) {
            // 欠阻尼
            curve = (t1) -> underdamped(zeta, -1, wd1, t1);
        } else if (zeta == w0) {
            // 临界阻尼
            curve = (t1) -> criticallyDamped(zeta, -1, t1);
        } else {
            // 过阻尼
            curve = (t1) -> overdamped(zeta, -1, wd2, t1);
        }
        return curve.evaluate(t);
    }
}
