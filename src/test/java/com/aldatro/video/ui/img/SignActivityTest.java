package com.aldatro.video.ui.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.ClickGuard;
import com.aldatro.video.widget.sign.LinePathView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.cache.DataCache;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.widget.BubbleSeekBar;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * Tool 13, touched through the window on a phone's screen: the pen pages, colour list and width slider style
 * the pen, the pad takes a stroke, the shadow, gradient and background panels do their parts, and 导出 saves the
 * signature.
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

    /** A finger put down through the window on the middle of the view, drawn dx px across it and lifted. */
    private static void drag(View view, int dx) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f - dx / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 20, action, x + dx * i / 10f, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two fingers put down through the window about the middle of the view, spread from one gap to another, held there and lifted. */
    private static void pinch(View view, float from, float to) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        float[] gaps = {from, from, (from + to) / 2, to, to, to, to, to};
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            int fingers = i == 0 || i == actions.length - 1 ? 1 : 2;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
            MotionEvent.PointerCoords[] spots = new MotionEvent.PointerCoords[fingers];
            for (int f = 0; f < fingers; f++) {
                ids[f] = new MotionEvent.PointerProperties();
                ids[f].id = f;
                ids[f].toolType = MotionEvent.TOOL_TYPE_FINGER;
                spots[f] = new MotionEvent.PointerCoords();
                spots[f].x = x + (f == 0 ? -gaps[i] : gaps[i]) / 2;
                spots[f].y = y;
            }
            MotionEvent event = MotionEvent.obtain(time, time + i * 20, actions[i], fingers, ids, spots, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_TOUCHSCREEN, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(SignActivity activity, int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).getChildAt(position);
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
    public void theUserStylesThePenSignsOnThePadAndExportsTheSignatureOnItsBackground() throws Exception {
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        HomeCells.tap(main, 13);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), opened.getComponent().getClassName());
        SignActivity activity = Robolectric.buildActivity(SignActivity.class, opened).setup().get();
        LinePathView pad = activity.findViewById(R.id.line_path);

        // the pen pages: the colour page under the finger gives the pen its colour
        HomeCells.touch(activity.findViewById(R.id.view_pager));
        assertTrue(pad.getPenColor() != Color.BLACK);
        // the palette's ninth colour (#00FF00) and the width slider
        HomeCells.touch(row(activity, R.id.rl_colors, 8));
        assertEquals(Color.GREEN, pad.getPenColor());
        BubbleSeekBar width = activity.findViewById(R.id.bubbleSeekBar);
        HomeCells.touch(width);
        assertEquals(width.getProgress(), pad.getPaintWidth());

        // a stroke on the pad, cleared, and signed again
        drag(pad, 500);
        assertTrue(pad.getTouched());
        HomeCells.touch(activity.findViewById(R.id.iv_clean));
        assertFalse(pad.getTouched());
        drag(pad, 500);
        assertTrue(pad.getTouched());
        // with the frame shown the pad draws no more: the signature's layer takes the finger and a drag moves it
        HomeCells.touch(activity.findViewById(R.id.rb_show_rect));
        HomeCells.touch(activity.findViewById(R.id.ml_layout));
        drag(pad, 40);
        assertTrue(activity.findViewById(R.id.ml_layout).getTranslationX() > 0);
        HomeCells.touch(activity.findViewById(R.id.rb_show_rect));

        // the shadow panel: its colour (#FF0000) and its three sliders
        HomeCells.touch(activity.findViewById(R.id.rb_shade));
        HomeCells.touch(row(activity, R.id.rv_colors_shade, 3));
        assertEquals(Color.RED, pad.getShadowColor());
        BubbleSeekBar radius = activity.findViewById(R.id.bubbleSeekBar_shade_radius);
        BubbleSeekBar dx = activity.findViewById(R.id.bubbleSeekBar_shade_x);
        BubbleSeekBar dy = activity.findViewById(R.id.bubbleSeekBar_shade_y);
        for (BubbleSeekBar bar : new BubbleSeekBar[] {radius, dx, dy}) {
            HomeCells.touch(bar);
        }
        assertEquals(radius.getProgressFloat(), pad.getShadowRadio(), 0.01f);
        assertEquals(dx.getProgressFloat(), pad.getShadowDx(), 0.01f);
        assertEquals(dy.getProgressFloat(), pad.getShadowDy(), 0.01f);

        // the gradient panel: radial, a colour (#FF7F00), then linear
        HomeCells.touch(activity.findViewById(R.id.rb_shade2));
        HomeCells.touch(activity.findViewById(R.id.rl_circle));
        assertTrue(activity.findViewById(R.id.circle_shade_bg).isShown());
        HomeCells.touch(row(activity, R.id.rv_colors_shade2, 4));
        assertEquals(Arrays.asList(Color.parseColor("#FF7F00")), pad.getShadowColors());
        HomeCells.touch(activity.findViewById(R.id.rl_line));
        assertTrue(activity.findViewById(R.id.line_shade_bg).isShown());

        // the background panel (its pictures unzipped from the app's assets) lists bg_sign_1.jpg third
        HomeCells.touch(activity.findViewById(R.id.rb_imgs));
        for (int i = 0; i < 200 && !(activity.findViewById(R.id.rv_bgs) instanceof RecyclerView
                && ((RecyclerView) activity.findViewById(R.id.rv_bgs)).getChildCount() > 2); i++) {
            settle(50);
        }
        HomeCells.touch(row(activity, R.id.rv_bgs, 2));
        ImageView shown = activity.findViewById(R.id.iv_sign_bg);
        for (int i = 0; i < 200 && !(shown.getDrawable() instanceof BitmapDrawable); i++) {
            settle(50);
        }
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        int colour = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // bg_sign_1.jpg is a plain #E65C5C
        assertTrue(Integer.toHexString(colour), Math.abs(Color.red(colour) - 0xE6) < 8
                && Math.abs(Color.green(colour) - 0x5C) < 8 && Math.abs(Color.blue(colour) - 0x5C) < 8);
        // the panel's close takes it away
        ViewGroup backgrounds = activity.findViewById(R.id.rl_sign_bgs);
        HomeCells.touch(backgrounds.findViewById(R.id.iv_close));
        assertEquals(0, backgrounds.getChildCount());

        // 导出: the export dialog's confirm saves the pad's area as a PNG, the green stroke across its middle
        HomeCells.touch(activity.findViewById(R.id.btn_output));
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        Bitmap signature = null;
        for (int i = 0; i < 200 && signature == null; i++) {
            settle(50);
            File[] saved = new File(FileUtils.getTmpDownloadDir()).listFiles((dir, name) -> name.endsWith(".png"));
            signature = saved.length == 0 ? null : BitmapFactory.decodeFile(saved[0].getPath());
        }
        assertEquals(Color.GREEN, signature.getPixel(signature.getWidth() / 2, pad.getHeight() / 2));

        // closing asks first
        HomeCells.touch(activity.findViewById(R.id.iv_close));
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoFingersSpreadOnTheSignatureLayerScaleItByTheirSpread() throws Exception {
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        HomeCells.tap(main, 13);
        SignActivity activity = Robolectric.buildActivity(SignActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // with the frame shown the layer takes the fingers: spread from 100 to 200 px and held, it is twice its size
        HomeCells.touch(activity.findViewById(R.id.rb_show_rect));
        View layer = activity.findViewById(R.id.ml_layout);
        pinch(layer, 100, 200);
        assertEquals(2f, layer.getScaleX(), 0.01f);
    }

    @Test
    public void aPicturePickedFromTheAlbumBecomesTheBackground() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.jpg");
        Bitmap plain = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            plain.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // the picker drops a second launch within a while (static)
        Field lastLaunch = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
        lastLaunch.setAccessible(true);
        lastLaunch.setLong(null, 0L);
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        HomeCells.tap(main, 13);
        SignActivity activity = Robolectric.buildActivity(SignActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        // the background panel's first cell opens the album; the JPEG picked there shows behind the pad
        HomeCells.touch(activity.findViewById(R.id.rb_imgs));
        for (int i = 0; i < 200 && !(activity.findViewById(R.id.rv_bgs) instanceof RecyclerView
                && ((RecyclerView) activity.findViewById(R.id.rv_bgs)).getChildCount() > 0); i++) {
            settle(50);
        }
        HomeCells.touch(row(activity, R.id.rv_bgs, 0));
        LocalMedia picked = new LocalMedia();
        picked.setRealPath(photo.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));
        PictureSelectionConfig.destroy();
        ImageView shown = activity.findViewById(R.id.iv_sign_bg);
        int colour = 0;
        for (int i = 0; i < 200 && Color.blue(colour) < 0xF0; i++) {
            settle(50);
            if (shown.getDrawable() instanceof BitmapDrawable) {
                Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
                colour = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
            }
        }
        assertTrue(Integer.toHexString(colour), Color.red(colour) < 16 && Color.green(colour) < 16 && Color.blue(colour) >= 0xF0);
    }
}
