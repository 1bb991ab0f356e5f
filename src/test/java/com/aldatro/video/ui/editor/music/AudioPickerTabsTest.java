package com.aldatro.video.ui.editor.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.utils.MediaFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The audio picker's tabs (G7): the hot tab lists the server's recommended music; the local tab
 * lists the audio the app saved (JYMusic folder) newest first, and its keyword box narrows the list
 * by name, case aside.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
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
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 3); i++) {
            idle(100);
        }
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView first = list.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("sun.wav", first.getText().toString());

        ((EditText) fragment.getView().findViewById(R.id.et_keyword)).setText("R");
        idle(100);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void hotTabListsTheRecommendedMusicOfTheServer() throws Exception {
        AppServerStandIn server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        try {
            JFTBaseActivity<?> activity = Robolectric.buildActivity(JFTBaseActivity.class).setup().get();
            MusicHotFragment fragment = new MusicHotFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            RecyclerView list = fragment.getView().findViewById(R.id.rv_audios);
            for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
                idle(100);
            }
            assertEquals(1, list.getAdapter().getItemCount());
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            assertEquals("安静", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
