package com.aldatro.video.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulerViewTest {

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragMovesOneUnitPerTickGapWithinTheRange() {
        RulerView ruler = new RulerView(RuntimeEnvironment.getApplication());
        ruler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        ruler.layout(0, 0, 400, 60);
        float gap = RulerView.TICK_GAP_DP * ruler.getResources().getDisplayMetrics().density;
        List<String> events = new ArrayList<>();
        ruler.setOnChooseResultListener(new RulerView.RulerChooseListener() {
            @Override
            public void onChooseStart() {
                events.add("start");
            }

            @Override
            public void onChooseChanged(float value) {
                events.add("changed " + value);
            }

            @Override
            public void onChooseEnd(float value) {
                events.add("end " + value);
            }
        });

        ruler.setFirstScale(100);
        assertEquals(200f, ruler.positionOf(100), 0.01f);
        assertEquals(200f + 5 * gap, ruler.positionOf(105), 0.01f);

        // Dragging left by 5 tick gaps raises the value by 5 units; the end reports it.
        touch(ruler, MotionEvent.ACTION_DOWN, 300);
        touch(ruler, MotionEvent.ACTION_MOVE, 300 - 5 * gap);
        touch(ruler, MotionEvent.ACTION_UP, 300 - 5 * gap);
        assertEquals(105f, ruler.currentScale, 0f);
        assertEquals("[start, changed 105.0, end 105.0]", events.toString());

        // The value stops at the ends of the range, also when set directly.
        assertEquals(RulerView.MAX_SCALE, ruler.scaleAfterDrag(180, -100 * gap), 0f);
        ruler.setFirstScale(3);
        assertEquals(RulerView.MIN_SCALE, ruler.currentScale, 0f);
    }
}
