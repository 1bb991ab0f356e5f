package com.aldatro.video.ui.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.file.FileUtils;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/** E3 (Tool 13): a signature drawn on the pad is exported, under the typed name, as a PNG. */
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
        for (int i = 0; i < 100 && intent == null; i++) {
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
    public void aDrawnSignatureIsSavedAsPng() throws Exception {
        SignActivity activity = route("/ui/img/SignActivity", SignActivity.class).get();
        LinePathView pad = activity.findViewById(R.id.linePath);
        float y = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, 20, y);
        for (int x = 30; x < pad.getWidth() - 20; x += 10) {
            touch(pad, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() - 20, y);
        assertTrue(pad.getTouched());

        activity.findViewById(R.id.btn_output).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(2131296902)).setText("my_sign");
        dialog.findViewById(2131298467).performClick();
        File png = new File(FileUtils.getTmpDownloadDir(), "my_sign.png");
        for (int i = 0; i < 100 && !png.exists(); i++) {
            settle(50);
        }
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        assertNotNull(saved);
    }
}
