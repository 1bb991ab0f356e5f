package com.aldatro.video.ui.edit.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldatro.video.base.JFTBaseApplication;
import com.base.basetoolutilsmodule.density.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A layer's gestures, stretch arrows and border. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class DragLayoutTest {

    /** Pinching a layer: it takes the fingers' change in spread and angle once, however many moves report it. */
    @Test
    public void fingersHeldApartScaleAndTurnTheLayerOnce() {
        DragLayout layer = new DragLayout(RuntimeEnvironment.getApplication(), null);
        layer.setCanMove(true);
        long now = SystemClock.uptimeMillis();
        // The fingers start 100 px apart, level, then move to 120 px apart at 10 degrees and stay there.
        touch(layer, now, MotionEvent.ACTION_DOWN, 200, 100);
        touch(layer, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100, 100, 100);
        double a = Math.toRadians(10);
        for (int i = 1; i <= 3; i++) {
            touch(layer, now + 10 * i, MotionEvent.ACTION_MOVE, 200, 100, (float) (200 - 120 * Math.cos(a)), (float) (100 - 120 * Math.sin(a)));
        }
        assertEquals(1.2f, layer.getScaleX(), 0.001f);
        assertEquals(10f, layer.getRotation(), 0.01f);
    }

    /** The bottom arrow of a layer twice as wide as high, dragged down a tenth of its height, stretches it a tenth. */
    @Test
    public void theBottomArrowStretchesByTheLayersHeight() {
        DragLayout layer = new DragLayout(RuntimeEnvironment.getApplication(), null);
        layer.showScaleHandles();
        layer.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, 400, 200);
        float[] stretch = new float[2];
        layer.setOnTransformCallback(new DragLayout.TransformCallback() {
            public void onTransform(float scale, float rotation) {}
            public void onEditClicked() {}
            public void onTransformEnd() {}
            public void onDeleteClicked() {}
            public void onStretch(float scaleX, float scaleY) { stretch[0] = scaleX; stretch[1] = scaleY; }
            public void onDrag(float dX, float dY) {}
        });
        View arrow = layer.getChildAt(3); // after the delete, edit and right arrow icons
        float x = (arrow.getLeft() + arrow.getRight()) / 2f;
        float y = (arrow.getTop() + arrow.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        touch(layer, now, MotionEvent.ACTION_DOWN, x, y);
        touch(layer, now + 10, MotionEvent.ACTION_MOVE, x, y + 20);
        assertEquals(1f, stretch[0], 0f);
        assertEquals(1.1f, stretch[1], 0.01f);
    }

    /** A slow drag, 5 px a move, is past the 10 px slop from where it began, so no long press follows a second on. */
    @Test
    public void aSlowDragIsNoLongPress() {
        DragLayout layer = new DragLayout(RuntimeEnvironment.getApplication(), null);
        layer.setCanMove(true);
        int[] longPresses = new int[1];
        layer.setOnTouchListener(new DragLayout.GestureCallback() {
            public void onTouchAction(View view, int actionType) {}
            public void onLongClick(View view) { longPresses[0]++; }
            public void onRotation(float rotation) {}
        });
        long now = SystemClock.uptimeMillis();
        touch(layer, now, MotionEvent.ACTION_DOWN, 100, 100);
        for (int i = 1; i <= 4; i++) {
            touch(layer, now + 100 * i, MotionEvent.ACTION_MOVE, 100 + 5 * i, 100);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, longPresses[0]);
    }

    /** A layer's border, drawn white, is no longer drawn once hidden. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aHiddenBorderIsNotDrawn() {
        DragLayout layer = new DragLayout(RuntimeEnvironment.getApplication(), null);
        layer.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, 400, 200);
        int x = DensityUtils.dpToPx(layer.getContext(), 10);
        Bitmap shown = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(shown));
        assertEquals(Color.WHITE, shown.getPixel(x, 100));
        layer.setBorder(false);
        Bitmap hidden = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(hidden));
        assertEquals(0, hidden.getPixel(x, 100));
    }

    private static void touch(DragLayout layer, long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        layer.dispatchTouchEvent(event);
        event.recycle();
    }
}
