package com.aldatro.video.ui.edit.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.TestMedia;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AudioSeparateItem;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * Tool 42: vocal/accompaniment separation keeps a history; a pick over ten minutes is refused, a guest's asks for
 * VIP; a VIP's pick has its sound uploaded for the separation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class AudioAccompanyActivityTest {

    @Before
    public void setUp() throws Exception {
        RoutesInBuild.register();
        // the audio picker is not in the build yet: its route opens a stand-in screen
        RoutesInBuild.routeTo("/ui/editor/AudioSelectActivity", android.app.Activity.class);
        JFTBaseApplication.instance.getSettings().remove("has_login_to_new_page3");
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @Test
    public void listsTheHistoryAndChecksAPickedFile() throws Exception {
        AudioSeparateItem done = new AudioSeparateItem();
        done.localPath = "/sdcard/Music/song.mp3";
        done.duration = 61000;
        done.time = "2026-12-01";
        done.backAudio = "/sdcard/Music/song-accompany.mp3";
        JFTBaseApplication.instance.getSettings().putObject("audio_accompany_history", Collections.singletonList(done));
        ARouter.getInstance().build("/ui/func/AudioAccompanyActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        AudioAccompanyActivity screen = Robolectric.buildActivity(AudioAccompanyActivity.class, intent).setup().get();
        RecyclerView history = screen.findViewById(R.id.rv_items);
        for (int i = 0; i < 1000 && history.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, history.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("song.mp3", ((TextView) history.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // its row opens its menu: 更多 shows the save choices, 取消 closes it
        HomeCells.touch(history.getChildAt(0));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        HomeCells.touch(menu.getContentView().findViewById(R.id.moreButton));
        assertTrue(menu.getContentView().findViewById(R.id.action1Button).isShown());
        HomeCells.touch(menu.getContentView().findViewById(R.id.cancelButton));
        assertFalse(menu.isShowing());

        ShadowActivity.IntentForResult pick = pickerOpenedBy(screen, R.id.ll_accompany);
        assertEquals(3, pick.intent.getIntExtra("selectedType", -1));
        MediaFileHelper.FileInfo tooLong = new MediaFileHelper.FileInfo("long", "/sdcard/Music/long.mp3", 10 * 60 * 1000 + 1, 1, 0);
        shadowOf(screen).receiveResult(pick.intent, 1008, new Intent().putExtra("audioInfo", tooLong));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂不支持超过10分钟的音频分离", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MediaFileHelper.FileInfo tenMinutes = new MediaFileHelper.FileInfo("song", "/sdcard/Music/song.mp3", 10 * 60 * 1000, 1, 0);
        shadowOf(screen).receiveResult(pick.intent, 1008, new Intent().putExtra("audioInfo", tenMinutes));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("UserAgreementActivity"));
    }

    /** The saved history read only once the screen is drawn (as on a slow phone) still shows its row. */
    @Test
    public void aHistoryReadAfterTheScreenIsDrawnShowsItsRow() throws Exception {
        AudioSeparateItem done = new AudioSeparateItem();
        done.localPath = "/sdcard/Music/song.mp3";
        done.time = "2026-12-01";
        JFTBaseApplication.instance.getSettings().putObject("audio_accompany_history", Collections.singletonList(done));
        java.util.List<Runnable> later = new java.util.ArrayList<>();
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> io.reactivex.rxjava3.schedulers.Schedulers.from(later::add));
        AudioAccompanyActivity screen;
        try {
            ARouter.getInstance().build("/ui/func/AudioAccompanyActivity").navigation(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
            screen = Robolectric.buildActivity(AudioAccompanyActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        } finally {
            io.reactivex.rxjava3.plugins.RxJavaPlugins.reset();
        }
        for (Runnable work : later) {
            Thread reader = new Thread(work);
            reader.start();
            reader.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView history = screen.findViewById(R.id.rv_items);
        assertEquals(1, history.getChildCount());
        assertEquals("song.mp3", ((TextView) history.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aVipsPickFromTheHomeToolHasItsSoundUploadedForTheSeparation() throws Exception {
        AppServerStandIn server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        try {
            File song = TestMedia.audio(new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.m4a"), 2);
            MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
            // the grid and the picker each drop a second tap for a while (static; the clocks start alike in each test)
            for (java.lang.reflect.Field last : new java.lang.reflect.Field[]{com.aldatro.video.utils.ClickGuard.class.getDeclaredField("lastClickTime"),
                    com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime")}) {
                last.setAccessible(true);
                last.setLong(null, 0L);
            }
            HomeCells.tap(main, 42);
            Intent intent = null;
            for (int i = 0; i < 500 && (intent == null || intent.getComponent() == null
                    || !intent.getComponent().getClassName().equals(AudioAccompanyActivity.class.getName())); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals(AudioAccompanyActivity.class.getName(), intent.getComponent().getClassName());
            AudioAccompanyActivity screen = Robolectric.buildActivity(AudioAccompanyActivity.class, intent).setup().get();
            ShadowActivity.IntentForResult pick = pickerOpenedBy(screen, R.id.ll_voice);
            UserSession.getInstance().setVipLocally(true); // a user who has bought VIP
            ShadowLog.clear();
            MediaFileHelper.FileInfo info = new MediaFileHelper.FileInfo("song", song.getPath(), 2000, song.length(), 0);
            shadowOf(screen).receiveResult(pick.intent, 1008, new Intent().putExtra("audioInfo", info));

            // its sound, extracted to MP3, reaches the upload; the separation's POST then stops at the hidden key
            for (long end = System.currentTimeMillis() + 60000; !AudioTextActivityTest.stoppedAtPost() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertTrue(AudioTextActivityTest.stoppedAtPost());
            File[] uploaded = new File(RuntimeEnvironment.getApplication().getCacheDir(), "appserver/oss/audioDir").listFiles();
            assertEquals(1, uploaded.length);
            Map<String, String> audio = TestMedia.probe(uploaded[0]);
            assertEquals("mp3", audio.get("codecs"));
            assertEquals(2.0, Double.parseDouble(audio.get("duration")), 0.1);
        } finally {
            UserSession.getInstance().setVipLocally(false);
            server.stop();
        }
    }

    @Test
    public void aPickWhoseSoundCannotBeTakenOutEndsTheLoading() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.mp3");
        java.nio.file.Files.write(notes.toPath(), "no sound".getBytes());
        ARouter.getInstance().build("/ui/func/AudioAccompanyActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        AudioAccompanyActivity screen = Robolectric.buildActivity(AudioAccompanyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = pickerOpenedBy(screen, R.id.ll_voice);
        UserSession.getInstance().setVipLocally(true);
        try {
            MediaFileHelper.FileInfo info = new MediaFileHelper.FileInfo("notes", notes.getPath(), 2000, notes.length(), 0);
            shadowOf(screen).receiveResult(pick.intent, 1008, new Intent().putExtra("audioInfo", info));
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // the extraction fails: the loading goes
            for (long end = System.currentTimeMillis() + 30000; loading.isShowing() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(loading.isShowing());
        } finally {
            UserSession.getInstance().setVipLocally(false);
        }
    }

    /** Touches the screen's choice and waits for the picker it opens (ARouter may start it from its interceptor thread). */
    private static ShadowActivity.IntentForResult pickerOpenedBy(AudioAccompanyActivity screen, int choice) throws Exception {
        HomeCells.touch(screen.findViewById(choice));
        ShadowActivity.IntentForResult pick = null;
        for (int i = 0; i < 500 && (pick == null || pick.requestCode != 10081); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            pick = shadowOf(screen).getNextStartedActivityForResult();
        }
        return pick;
    }
}
