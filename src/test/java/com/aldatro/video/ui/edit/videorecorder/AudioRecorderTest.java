package com.aldatro.video.ui.edit.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.widget.ImageTipDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The voice recorder from the home tool: two takes on its timeline, saved as a WAV, and the recordings list shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AudioRecorderTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new install: the settings (and so the first start's copy of the app's files) begin empty
        resetStatic(DataCache.class, "prefs", DataCache.getInstance(), null);
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomeCells.clearTapGuards();
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private static void resetStatic(Class<?> owner, String name, Object on, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(on, value);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the record label, records for a moment and taps it again. */
    private static void take(AudioRecorderActivity recorder, String stopLabel) throws Exception {
        TextView label = recorder.findViewById(R.id.tv_record_text);
        HomeCells.touch(label);
        assertEquals(stopLabel, label.getText().toString());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // a tapped view takes taps again after 1 s
        HomeCells.touch(label);
        assertEquals("继续录制", label.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void twoTakesSaveAsAWavAndTheListShowsTheRecording() throws Exception {
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.tap(main, 11);
        ActivityController<AudioRecorderHistoryActivity> history = Robolectric.buildActivity(AudioRecorderHistoryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        RecyclerView list = history.get().findViewById(R.id.rv_items);
        assertEquals(0, list.getAdapter().getItemCount());

        HomeCells.touch(history.get().findViewById(R.id.btn_add));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        history.pause().stop();
        ActivityController<AudioRecorderActivity> recorderScreen = Robolectric.buildActivity(AudioRecorderActivity.class, open).setup().visible();
        AudioRecorderActivity recorder = recorderScreen.get();
        waitFor(() -> field(recorder, "player") != null);

        take(recorder, "停止录制");
        waitFor(() -> composition(recorder).getAttachedMusic().size() == 1);
        take(recorder, "停止录制");
        waitFor(() -> composition(recorder).getAttachedMusic().size() == 2);
        assertTrue(composition(recorder).getAttachedMusic().get(1).startTime > 0); // the second take follows the first

        // a touch on the second take selects it and shows its actions instead of the record label; 删除 removes it
        ViewGroup takes = recorder.findViewById(R.id.waveform_container);
        waitFor(() -> takes.getChildCount() == 2 && takes.getChildAt(1).getWidth() > 0);
        HomeCells.touch(takes.getChildAt(1));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.fl_menu).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.tv_record_text).getVisibility());
        RecyclerView actions = recorder.findViewById(R.id.rv_items);
        HomeCells.touch(actions.getChildAt(4)); // 分割, 左裁剪, 右裁剪, 音量, 删除
        assertEquals(1, composition(recorder).getAttachedMusic().size());
        assertEquals(1, takes.getChildCount());
        assertTrue(recorder.findViewById(R.id.tv_record_text).isShown());

        // 保存 → WAV: the timeline's sound is exported, converted, and shown
        File audio = new File(FileUtils.getAudioTempDir());
        HomeCells.touch(recorder.findViewById(R.id.btn_output));
        PopupWindow formats = shadowOf(app).getLatestPopupWindow();
        HomeCells.touch(formats.getContentView().findViewById(R.id.wavButton));
        waitFor(() -> audio.list((dir, name) -> name.endsWith(".wav")).length == 1);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImageTipDialog && ShadowDialog.getLatestDialog().isShowing());

        HomeCells.touch(recorder.findViewById(R.id.iv_close));
        waitFor(recorder::isFinishing);
        recorderScreen.pause().stop().destroy();
        history.restart().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    private static Object field(AudioRecorderActivity recorder, String name) {
        try {
            Field f = AudioRecorderActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(recorder);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static TemplateMediaAssetsComposition composition(AudioRecorderActivity recorder) {
        return (TemplateMediaAssetsComposition) field(recorder, "composition");
    }
}
