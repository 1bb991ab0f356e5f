package com.aldatro.video.ui.edit.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** G5: from the recordings list the recorder opens, records a voice clip on its timeline, saves, and the list shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class AudioRecorderTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void recordsAClipAndTheListShowsTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the transparent background picture the installed app keeps in its files (nothing in the tree writes it)
        Bitmap background = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(app.getFilesDir(), "bg_trans.png"))) {
            background.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Method register = Class.forName("com.aldatro.video.ui.RoutesInBuild").getDeclaredMethod("register");
        register.setAccessible(true);
        register.invoke(null);
        ARouter.getInstance().build("/ui/func/VideoRecorderHistoryActivity").navigation(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ActivityController<AudioRecorderHistoryActivity> history = Robolectric.buildActivity(AudioRecorderHistoryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        RecyclerView list = history.get().findViewById(R.id.rv_items);

        history.get().findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        history.pause().stop();
        ActivityController<AudioRecorderActivity> recorderScreen = Robolectric.buildActivity(AudioRecorderActivity.class, open).setup();
        AudioRecorderActivity recorder = recorderScreen.get();
        TextView label = recorder.findViewById(R.id.tv_record_text);
        waitFor(() -> hasPlayer(recorder));

        recorder.findViewById(R.id.tv_record_text).performClick();
        assertEquals("停止录制", label.getText().toString());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // a tapped view takes taps again after 1 s
        recorder.findViewById(R.id.tv_record_text).performClick();
        assertEquals("继续录制", label.getText().toString());
        waitFor(() -> !composition(recorder).getAttachedMusic().isEmpty());

        recorder.findViewById(R.id.iv_close).performClick();
        waitFor(recorder::isFinishing);
        recorderScreen.pause().stop().destroy();
        history.restart().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    private static boolean hasPlayer(AudioRecorderActivity recorder) {
        try {
            java.lang.reflect.Field f = AudioRecorderActivity.class.getDeclaredField("player");
            f.setAccessible(true);
            return f.get(recorder) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition composition(AudioRecorderActivity recorder) {
        try {
            java.lang.reflect.Field f = AudioRecorderActivity.class.getDeclaredField("composition");
            f.setAccessible(true);
            return (com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition) f.get(recorder);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
