package com.aldatro.video.ui.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.utils.ClickGuard;
import com.aldatro.video.widget.sign.LinePathView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.cache.DataCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * E3 (Tool 13): the pen takes the colour chosen from the colour list, the pad takes a stroke, and the background
 * panel lists its pictures and shows the one chosen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class SignActivityTest {

    /** Opens a route as the app's tool grid does and builds the screen it starts. */
    public static <T extends Activity> ActivityController<T> route(String path, Class<T> type) throws Exception {
        RoutesInBuild.register();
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

    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // settings (the unzipped-backgrounds flag) are read afresh from this test's app
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        // the home grid drops a second tap within 0.5 s (static)
        Field lastTap = ClickGuard.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L);
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        RoutesInBuild.register();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePenTakesThePickedColourThePadAStrokeAndTheBackgroundPanelAPicture() throws Exception {
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        HomeCells.tap(main, 13);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), opened.getComponent().getClassName());
        SignActivity activity = Robolectric.buildActivity(SignActivity.class, opened).setup().get();
        RecyclerView colours = activity.findViewById(R.id.rl_colors);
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

        // the background panel (its pictures unzipped from the app's assets) lists bg_sign_1.jpg third
        activity.findViewById(R.id.rb_imgs).performClick();
        View cell = null;
        for (int i = 0; i < 200 && (cell == null || !cell.getGlobalVisibleRect(new Rect())); i++) {
            settle(50);
            RecyclerView backgrounds = activity.findViewById(R.id.rv_bgs);
            cell = backgrounds == null ? null : backgrounds.getChildAt(2);
        }
        cell.performClick();
        ImageView shown = activity.findViewById(R.id.iv_sign_bg);
        for (int i = 0; i < 200 && !(shown.getDrawable() instanceof BitmapDrawable); i++) {
            settle(50);
        }
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        int colour = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // bg_sign_1.jpg is a plain #E65C5C
        assertTrue(Integer.toHexString(colour), Math.abs(Color.red(colour) - 0xE6) < 8
                && Math.abs(Color.green(colour) - 0x5C) < 8 && Math.abs(Color.blue(colour) - 0x5C) < 8);
    }
}
