package com.aldatro.video.ui.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.widget.sign.LinePathView;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/** E3 (Tool 13): the pen takes the colour chosen from the colour list and the pad takes a stroke. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class SignActivityTest {

    /** Opens a route as the app's tool grid does and builds the screen it starts. */
    public static <T extends Activity> ActivityController<T> route(String path, Class<T> type) throws Exception {
        Method register = Class.forName("com.aldatro.video.ui.RoutesInBuild").getDeclaredMethod("register");
        register.setAccessible(true);
        register.invoke(null);
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        ARouter.getInstance().build(path).navigation(RuntimeEnvironment.getApplication());
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible();
    }

    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void thePenTakesThePickedColourAndThePadAStroke() throws Exception {
        SignActivity activity = route("/ui/img/SignActivity", SignActivity.class).get();
        RecyclerView colours = activity.findViewById(R.id.rl_colors);
        colours.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 720, 80);
        colours.getChildAt(2).performClick();
        int red = Color.parseColor("#E75863");
        LinePathView pad = activity.findViewById(R.id.line_path);
        assertEquals(red, pad.getPenColor());

        float y = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, 20, y);
        for (int x = 30; x < pad.getWidth() - 20; x += 10) {
            touch(pad, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() - 20, y);
        assertTrue(pad.getTouched());
    }
}
