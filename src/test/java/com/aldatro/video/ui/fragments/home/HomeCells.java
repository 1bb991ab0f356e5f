package com.aldatro.video.ui.fragments.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.aldatro.video.model.ToolCell;
import com.aldatro.video.utils.ClickGuard;
import com.luck.picture.lib.tools.DoubleUtils;

import cn.forward.androids.utils.ClickUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** Touches a tool's cell in the home page's grid as a user does: the page that shows it, then down and up on the cell. */
public final class HomeCells {
    private HomeCells() {
    }

    /** The taps' guards keep their last time in statics, which outlive a test while the clock starts again. */
    public static void clearTapGuards() throws ReflectiveOperationException {
        for (Class<?> guard : new Class<?>[] {ClickGuard.class, DoubleUtils.class, ClickUtils.class}) {
            Field last = guard.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        }
    }

    /**
     * The app's event bus is one for the JVM, and the screens earlier tests left open still listen on it: a tab jump
     * would switch their home screens too, and each save would reload their drafts. A test that starts on a new bus
     * reaches only its own screens.
     */
    public static void startOnFreshEventBus() throws ReflectiveOperationException {
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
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

    /**
     * Touches the view as a user does: it must show, have a size, draw something if it is a picture and lie inside its
     * window, and a finger put down through the window at its centre must reach it or a view inside it (the deepest
     * view that takes the touch there), not another view; the finger is then lifted there.
     */
    public static void touch(View view) throws ReflectiveOperationException {
        shadowOf(Looper.getMainLooper()).idle();
        String name = name(view);
        assertTrue(name + " doesn't show", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " draws nothing", !(view instanceof ImageView) || ((ImageView) view).getDrawable() != null
                || view.getBackground() != null);
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(name + " lies outside the window: centre " + x + "," + y + " in " + root.getWidth() + "x"
                + root.getHeight(), x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        View reached = root;
        Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
        first.setAccessible(true);
        for (Object target; reached instanceof ViewGroup && (target = first.get(reached)) != null; ) {
            Field child = target.getClass().getDeclaredField("child");
            child.setAccessible(true);
            reached = (View) child.get(target);
        }
        View inside = reached;
        while (inside != view && inside.getParent() instanceof View) {
            inside = (View) inside.getParent();
        }
        MotionEvent end = MotionEvent.obtain(time, time + 50, inside == view ? MotionEvent.ACTION_UP
                : MotionEvent.ACTION_CANCEL, x, y, 0);
        root.dispatchTouchEvent(end);
        down.recycle();
        end.recycle();
        assertTrue("a touch at the centre of " + name + " reaches " + name(reached), inside == view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the item at position in a scrolling row, once a finger has scrolled the row until the whole item shows. */
    public static View scrolledToWhole(RecyclerView row, int position) throws InterruptedException {
        row.smoothScrollToPosition(position);
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            RecyclerView.ViewHolder item = row.findViewHolderForAdapterPosition(position);
            if (row.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && item != null && item.itemView.getLeft() >= 0
                    && item.itemView.getRight() <= row.getWidth()) {
                return item.itemView;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        throw new AssertionError("item " + position + " of " + name(row) + " never shows whole");
    }

    /** Closes every window a test left: loads that finish on other threads after it then lay nothing out. */
    public static void closeWindows() {
        for (View window : new ArrayList<>(android.view.WindowManagerGlobal.getInstance().getWindowViews())) {
            android.view.WindowManagerGlobal.getInstance().removeView(window, true);
        }
    }

    private static String name(View view) {
        String id = view.getId() == View.NO_ID || (view.getId() >>> 24) == 0 ? ""
                : " " + view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + id;
    }
}
