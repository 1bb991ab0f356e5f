package com.aldatro.video.ui.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Trimming a clip on the timeline: the handles' pixels become source times, within the clip's limits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class TrimRangeTest {

    @Test
    public void handlesTurnPixelsIntoTrimTimesAndKeepTheMinimumSpan() {
        ThumbSlideView slide = new ThumbSlideView(RuntimeEnvironment.getApplication());
        // On the timeline the view sits in a parent, which a drag asks not to intercept.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(slide);
        // 100 px per second; the clip may reach back to x = 100 and on to x = 1000.
        slide.setmPixelPerMicrosecond(0.0001);
        slide.setLeftMinMargin(100);
        slide.setRightMaxMargin(1000);
        slide.setLeftMargin(300);
        slide.setRightMargin(800);
        slide.setCenterWith(500);
        slide.setMinSplitWith(20);
        // The playhead far away, so no handle snaps to it.
        slide.setCurrentPosition(1000_000_000L);

        final long[] trimIn = {-1};
        final long[] trimOut = {-1};
        final int[] ends = {0};
        slide.setmOnTrimInChangeListener(new TimelineSpanView.TrimInChangeListener() {
            @Override public void onTrimChanged(long start, boolean isFinished) { if (isFinished) trimIn[0] = start; }
            @Override public void onTrimEnd() { ends[0]++; }
        });
        slide.setmOnTrimOutChangeListener(new TimelineSpanView.TrimOutChangeListener() {
            @Override public void onTrimChanged(long end, boolean isFinished) { if (isFinished) trimOut[0] = end; }
            @Override public void onTrimEnd() { ends[0]++; }
        });

        View left = slide.findViewById(R.id.left_handle);
        View right = slide.findViewById(R.id.right_handle);
        drag(left, 50);
        assertEquals(2_500_000L, trimIn[0]);
        drag(right, -100);
        assertEquals(6_000_000L, trimOut[0]);
        assertEquals(2, ends[0]);

        // The left handle stops minSplitWith (20 px) before the right one.
        drag(left, 1000);
        assertEquals(5_800_000L, trimIn[0]);
        // And never goes back past the clip's own start.
        drag(left, -5000);
        assertEquals(0L, trimIn[0]);
        assertTrue(ends[0] == 4);
    }

    private static void drag(View handle, float dx) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 10, 0);
        MotionEvent move = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 500 + dx, 10, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 500 + dx, 10, 0);
        handle.dispatchTouchEvent(down);
        handle.dispatchTouchEvent(move);
        handle.dispatchTouchEvent(up);
        down.recycle();
        move.recycle();
        up.recycle();
    }
}
