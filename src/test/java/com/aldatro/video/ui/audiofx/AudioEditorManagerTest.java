package com.aldatro.video.ui.audiofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.editor.music.MusicListFragment;
import com.aldatro.video.ui.editor.music.SelectAudioActivity;
import com.aldatro.video.ui.editor.music.SelectAudioActivityTest;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.huawei.hms.audioeditor.ui.api.DraftInfo;
import com.huawei.hms.audioeditor.ui.api.HAEUIManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Audio editing (tool 33): the audio picked in the audio picker opens in the vendor audio editor, whose project is kept as a draft. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AudioEditorManagerTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        HomeCells.clearTapGuards();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The audio picker that the screen opened for a result: its list tab, then "use" on the one saved audio, answers the screen. */
    public static void pickTheSavedAudio(Activity screen) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SelectAudioActivity.class.getName(), request.intent.getComponent().getClassName());
        SelectAudioActivity picker = Robolectric.buildActivity(SelectAudioActivity.class, request.intent).setup().get();
        MusicListFragment tab = null;
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MusicListFragment) {
                tab = (MusicListFragment) fragment;
            }
        }
        HomeCells.touch(((SmartTabLayout) picker.findViewById(R.id.viewpagertab)).getTabAt(2));
        View row = SelectAudioActivityTest.shownRow(tab.getView().findViewById(R.id.rv_audios));
        HomeCells.touch(row.findViewById(R.id.btn_use));
        await(picker::isFinishing);
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File saveAudio(String name) throws Exception {
        // the only saved audio (the folder is the same for every test in this JVM; the picker's test saves song.mp3 too)
        FileUtils.deleteRecursively(MediaFileHelper.audioDir);
        File dir = new File(MediaFileHelper.audioDir);
        dir.mkdirs();
        File song = new File(dir, name);
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        return song;
    }

    @Test
    public void thePickedAudioOpensInTheEditorAndIsKeptAsADraft() throws Exception {
        saveAudio("song.mp3");
        int before = HAEUIManager.getInstance().getDraftList().size();
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeCells.tap(main, 33);
        pickTheSavedAudio(main);

        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, HAEUIManager.getInstance().getDraftList().size());
        DraftInfo draft = HAEUIManager.getInstance().getDraftList().get(0);
        assertEquals("song", draft.getDraftName());
    }
}
