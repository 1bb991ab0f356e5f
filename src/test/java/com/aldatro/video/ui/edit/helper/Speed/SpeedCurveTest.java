package com.aldatro.video.ui.edit.helper.Speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldatro.video.base.JFTBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Curve speed: the presets' curves, the speed read off a curve, and editing a curve by touch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class SpeedCurveTest {

    /** The speed panel's reading of a curve string: every third "(position,speed)" is a point. */
    private static List<CurvePoint> points(String curve) {
        List<CurvePoint> points = new ArrayList<>();
        String[] items = curve.split("\\)");
        for (int i = 0; i < items.length; i += 3) {
            String[] xy = items[i].substring(1).split(",");
            points.add(new CurvePoint(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
        }
        return points;
    }

    @Test
    public void presetCurvesSpanTheClipAndPassThroughTheirPoints() {
        List<SpeedOption> presets = SpeedPresets.loadPresets(RuntimeEnvironment.getApplication());
        assertEquals("", presets.get(0).name);
        for (SpeedOption option : presets.subList(1, presets.size())) {
            List<CurvePoint> curve = points(option.name);
            assertEquals(option.label, 0f, curve.get(0).time, 0f);
            assertEquals(option.label, 1f, curve.get(curve.size() - 1).time, 0f);
            for (int i = 1; i < curve.size(); i++) {
                CurvePoint a = curve.get(i - 1), b = curve.get(i);
                assertEquals(a.speed, BezierMath.speedAt(a.time + 1e-4f, a, b), 0.01);
                assertEquals(b.speed, BezierMath.speedAt(b.time - 1e-4f, a, b), 0.01);
                double mid = BezierMath.speedAt((a.time + b.time) / 2, a, b);
                assertEquals((a.speed + b.speed) / 2, mid, 0.01);
            }
        }
    }

    @Test
    public void draggingAPointChangesItsSpeedAndATapMovesThePlayhead() {
        Context context = RuntimeEnvironment.getApplication();
        CustomCurveSpeedView view = new CustomCurveSpeedView(context);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 400);
        List<CurvePoint> curve = new ArrayList<>();
        curve.add(new CurvePoint(0f, 1f));
        curve.add(new CurvePoint(0.5f, 1f));
        curve.add(new CurvePoint(1f, 1f));
        view.setPoints(curve);
        final float[] changed = new float[3];
        final float[] selected = {-2f};
        final float[] tapped = {-1f};
        view.setCustomCurveCallBack(new CustomCurveSpeedView.CustomCurveCallBack() {
            @Override public void onEditStart() { }
            @Override public void onPositionSelected(float pos) { tapped[0] = pos; }
            @Override public void onSelectedIndexChanged(int index) { selected[0] = index; }
            @Override public void onEditFinished() { }
            @Override public void onPointChanged(int index, float pos, float speed) { changed[0] = index; changed[1] = pos; changed[2] = speed; }
            @Override public void onPositionDragged(float pos) { }
        });

        float x = view.xOf(0.5f), y = view.yOf(1f);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, view.yOf(4f));
        touch(view, MotionEvent.ACTION_UP, x, view.yOf(4f));
        assertEquals(1f, changed[0], 0f);
        assertEquals(0.5f, changed[1], 0.01f);
        assertEquals(4f, changed[2], 0.1f);
        assertEquals(1f, selected[0], 0f);

        touch(view, MotionEvent.ACTION_DOWN, view.xOf(0.8f), view.yOf(0.2f));
        touch(view, MotionEvent.ACTION_UP, view.xOf(0.8f), view.yOf(0.2f));
        assertEquals(0.8f, tapped[0], 0.01f);
        assertEquals(-1f, selected[0], 0f);
        assertTrue(view.updateProgress(1.5f) == 1f);
    }

    @Test
    public void aCancelledTouchDoesNotMoveThePlayhead() {
        CustomCurveSpeedView view = new CustomCurveSpeedView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 400);
        final float[] tapped = {-1f};
        view.setCustomCurveCallBack(new CustomCurveSpeedView.CustomCurveCallBack() {
            @Override public void onEditStart() { }
            @Override public void onPositionSelected(float pos) { tapped[0] = pos; }
            @Override public void onSelectedIndexChanged(int index) { }
            @Override public void onEditFinished() { }
            @Override public void onPointChanged(int index, float pos, float speed) { }
            @Override public void onPositionDragged(float pos) { }
        });
        touch(view, MotionEvent.ACTION_DOWN, view.xOf(0.8f), view.yOf(0.2f));
        touch(view, MotionEvent.ACTION_CANCEL, view.xOf(0.8f), view.yOf(0.2f));
        assertEquals(-1f, tapped[0], 0f);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
