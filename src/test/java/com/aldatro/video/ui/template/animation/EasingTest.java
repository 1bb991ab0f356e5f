package com.aldatro.video.ui.template.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The easing curves the text animations are timed with.
 */
public class EasingTest {
    private final Easing easing = Easing.instance;

    @Test
    public void curvesRunFromZeroToOneAndClampOutsideTheRange() {
        float[] samples = {-0.5f, 0f, 1f, 1.5f};
        float[] expected = {0f, 0f, 1f, 1f};
        for (int i = 0; i < samples.length; i++) {
            float t = samples[i];
            assertEquals(expected[i], easing.ease(t), 1e-4);
            assertEquals(expected[i], easing.easeIn(t), 1e-4);
            assertEquals(expected[i], easing.easeOut(t), 1e-4);
            assertEquals(expected[i], easing.easeInOut(t), 1e-4);
            assertEquals(expected[i], easing.easeEntrance(t), 1e-4);
            assertEquals(expected[i], easing.easeWave(t), 1e-4);
        }
    }

    @Test
    public void easeInStartsSlowAndEaseOutStartsFast() {
        // CSS ease-in (0.42, 0, 1, 1) and ease-out (0, 0, 0.58, 1) mirror each other.
        assertEquals(0.3153f, easing.easeIn(0.5f), 1e-3);
        assertEquals(0.6847f, easing.easeOut(0.5f), 1e-3);
        assertEquals(0.5f, easing.easeInOut(0.5f), 1e-3);
        assertEquals(1f - easing.easeOut(0.3f), easing.easeIn(0.7f), 1e-3);
        assertEquals(0.25f, easing.easeInQuad(0.5f), 1e-6);
        assertEquals(0.4f, easing.easeLinear(0.4f), 1e-6);
    }

    @Test
    public void cubicBezierFollowsItsControlPointsAndMayOvershoot() {
        // With control points on the diagonal the curve is the straight line.
        assertEquals(0.37f, easing.cubicBezier(0.37f, new float[]{0.25f, 0.25f, 0.75f, 0.75f}), 1e-4);
        // The wobble curve of the waggle loop rises above 1 before it settles.
        float[] overshoot = {0.63f, 1.98f, 0.79f, 1.64f};
        float peak = 0;
        for (int i = 1; i < 100; i++) {
            peak = Math.max(peak, easing.cubicBezier(i / 100f, overshoot));
        }
        assertTrue(peak > 1.2f);
        assertEquals(1f, easing.cubicBezier(1f, overshoot), 1e-6);
    }

    @Test
    public void curvesAreMonotonicWithoutOvershoot() {
        float previousIn = 0;
        float previousOut = 0;
        for (int i = 1; i <= 50; i++) {
            float t = i / 50f;
            float in = easing.easeIn(t);
            float out = easing.easeOut(t);
            assertTrue(in >= previousIn);
            assertTrue(out >= previousOut);
            assertTrue(out >= in);
            previousIn = in;
            previousOut = out;
        }
    }
}
