package com.aldatro.video.ui.fragments.home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.aldatro.video.model.ToolCell;
import com.aldatro.video.utils.ClickGuard;
import com.luck.picture.lib.tools.DoubleUtils;

import java.lang.reflect.Field;

/** Touches a tool's cell in the home page's grid as a user does: the page that shows it, then down and up on the cell. */
public final class HomeCells {
    private HomeCells() {
    }

    /** The taps' guards keep their last time in statics, which outlive a test while the clock starts again. */
    public static void clearTapGuards() throws ReflectiveOperationException {
        for (Class<?> guard : new Class<?>[] {ClickGuard.class, DoubleUtils.class}) {
            Field last = guard.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        }
    }

    public static void tap(Activity main, int type) throws ReflectiveOperationException {
        clearTapGuards();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.rv_grid);
        assertNotNull("the home grid has no pages", pager.getAdapter());
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int p = 0; p < pager.getChildCount(); p++) {
                GridView grid = (GridView) pager.getChildAt(p);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    View cell = grid.getChildAt(i);
                    Rect shown = new Rect();
                    if (((ToolCell) grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i)).type == type
                            && cell.getGlobalVisibleRect(shown)) {
                        touch(main, shown.exactCenterX(), shown.exactCenterY());
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no cell of tool " + type + " shows in the home grid");
    }

    /** A finger put down through the window at (x, y) and lifted there. */
    public static void touch(Activity main, float x, float y) {
        View root = main.getWindow().getDecorView();
        long at = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
