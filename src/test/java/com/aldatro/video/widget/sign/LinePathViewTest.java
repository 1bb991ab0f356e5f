package com.aldatro.video.widget.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinePathViewTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static LinePathView laidOut() {
        LinePathView view = new LinePathView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        return view;
    }

    @Test
    public void strokeIsBakedIntoTheSignatureOnLift() {
        LinePathView view = laidOut();
        view.setPenColor(Color.RED);
        view.setPaintWidth(10);
        touch(view, MotionEvent.ACTION_DOWN, 20, 50);
        for (int x = 30; x <= 180; x += 10) {
            touch(view, MotionEvent.ACTION_MOVE, x, 50);
        }
        touch(view, MotionEvent.ACTION_UP, 180, 50);

        assertTrue(view.getTouched());
        Bitmap signature = view.getCacheBitmap();
        assertEquals(200, signature.getWidth());
        assertEquals(Color.RED, signature.getPixel(100, 50));
        assertNotEquals(Color.RED, signature.getPixel(100, 10));
    }

    @Test
    public void aTapIsNoSignatureAndALockedPadTakesNoStroke() {
        LinePathView view = laidOut();
        touch(view, MotionEvent.ACTION_DOWN, 20, 50);
        touch(view, MotionEvent.ACTION_UP, 20, 50);
        assertFalse(view.getTouched());

        view.setCanDrawLine(false);
        touch(view, MotionEvent.ACTION_DOWN, 20, 50);
        touch(view, MotionEvent.ACTION_MOVE, 120, 50);
        assertFalse(view.getTouched());
    }
}
