package com.aldatro.video.ui.editor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.picselect.TestMediaStore;
import com.aldatro.video.utils.MediaFileUtils;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The audio picker's tabs: the hot tab lists the server's recommended music; the local tab
 * lists the audio the app saved (JYMusic folder) newest first, and its keyword box narrows the list
 * by name, case aside.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class AudioPickerTabsTest {

    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void savedAudioIsListedNewestFirstAndFilteredByKeyword() throws Exception {
        File dir = new File(MediaFileUtils.externalStoragePath, "JYMusic");
        // the folder's path is kept from the first test of this JVM: another test's audio may be in it
        com.aldatro.video.ui.editor.file.FileUtils.deleteRecursively(dir.getPath());
        dir.mkdirs();
        String[] names = {"Rain.mp3", "river.mp3", "sun.wav"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            file.setLastModified(1_600_000_000_000L + i * 1000L);
        }

        JFTBaseActivity<?> activity = Robolectric.buildActivity(JFTBaseActivity.class).setup().get();
        MyMusicListFragment fragment = new MyMusicListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_audios);
        TextView first = SelectAudioActivityTest.shownRow(list).findViewById(R.id.tv_title);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("sun.wav", first.getText().toString());

        EditText keyword = fragment.getView().findViewById(R.id.et_keyword);
        HomeCells.touch(keyword);
        keyword.setText("R");
        idle(100);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void closingTheLocalTabRightAfterTypingAKeywordKeepsTheAppRunning() throws Exception {
        JFTBaseActivity<?> activity = Robolectric.buildActivity(JFTBaseActivity.class).setup().get();
        MyMusicListFragment fragment = new MyMusicListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EditText keyword = fragment.getView().findViewById(R.id.et_keyword);
        HomeCells.touch(keyword);
        keyword.setText("R");
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        idle(100);
        assertNull(fragment.getView());
    }

    @Test
    public void hotTabListsTheRecommendedMusicOfTheServer() throws Exception {
        AppServerStandIn server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        try {
            JFTBaseActivity<?> activity = Robolectric.buildActivity(JFTBaseActivity.class).setup().get();
            MusicHotFragment fragment = new MusicHotFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            RecyclerView list = fragment.getView().findViewById(R.id.rv_audios);
            View row = SelectAudioActivityTest.shownRow(list);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("安静", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theLocalTabListsEachAudioOnceWithItsLength() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO);
        // one song in the device's audio store, one audio the app saved into its cache's music folder
        File music = new File(app.getExternalFilesDir(null), "Music");
        music.mkdirs();
        TestMediaStore.install().add(music, "song.mp3", "audio/mpeg", 0, 0, 185_000);
        File saved = new File(MediaFileHelper.getCacheDirPath(app), "JYMusic/voice.m4a");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        ShadowMediaMetadataRetriever.addMetadata(saved.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "42000");
        AppServerStandIn server = AppServerStandIn.start(app);
        try {
            RoutesInBuild.register();
            ARouter.getInstance().build("/ui/editor/AudioSelectActivity").withInt("selectedType", 3).navigation(app);
            shadowOf(Looper.getMainLooper()).idle();
            SelectAudioActivity screen = Robolectric.buildActivity(SelectAudioActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            MyMusicListFragment tab = null;
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                tab = fragment instanceof MyMusicListFragment ? (MyMusicListFragment) fragment : tab;
            }
            RecyclerView list = tab.getView().findViewById(R.id.rv_audios);
            SelectAudioActivityTest.shownRow(list);
            List<String> titles = new ArrayList<>();
            List<String> times = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
                times.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_time)).getText().toString());
            }
            assertEquals(1, Collections.frequency(titles, "song"));
            assertEquals(1, Collections.frequency(titles, "voice.m4a"));
            // the times as the list writes them: 3 min 5 s, 42 s
            assertEquals("35", times.get(titles.indexOf("song")));
            assertEquals("42", times.get(titles.indexOf("voice.m4a")));
        } finally {
            server.stop();
        }
    }
}
