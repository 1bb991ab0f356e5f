package com.aldatro.video.ui.editor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.CacheListMusic;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.utils.FavoriteMusicManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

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
 * The audio picker as the old editor's music panel opens it (selectFrom 1): the local tab lists the saved audio, and "use" closes
 * the picker with the file (result 1008, "audioInfo"); the favourites tab lists a favourite track until its heart is
 * tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class SelectAudioActivityTest {

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The list's first row once it shows whole in the window; each pass draws a frame, which slides a page on. */
    public static View shownRow(RecyclerView list) throws InterruptedException {
        View window = list.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        Rect shown = new Rect();
        for (int i = 0; i < 1000 && (list.getChildCount() == 0 || !list.getChildAt(0).getGlobalVisibleRect(shown)
                || shown.width() < list.getChildAt(0).getWidth()); i++) {
            window.draw(frame);
            idle();
        }
        return list.getChildAt(0);
    }

    @Test
    public void theFavouritesTabListsAFavouriteTrackAndItsHeartTakesItOff() throws Exception {
        File song = new File(MediaFileHelper.audioDir, "rain.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        CacheListMusic.MusicItem rain = new CacheListMusic.MusicItem();
        rain.name = "雨";
        rain.url = "http://music.example/rain.mp3";
        rain.duration = 90;
        rain.cachePath = song.getPath();
        FavoriteMusicManager.getInstance().addFavorite(rain);
        AppServerStandIn server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        try {
            SelectAudioActivity screen = open();
            HomeCells.touch(((SmartTabLayout) screen.findViewById(R.id.viewpagertab)).getTabAt(4));
            MusicFavoriteFragment tab = null;
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MusicFavoriteFragment) {
                    tab = (MusicFavoriteFragment) fragment;
                }
            }
            RecyclerView list = tab.getView().findViewById(R.id.rvAudios);
            View row = shownRow(list);
            assertEquals("雨", ((TextView) row.findViewById(R.id.tv_music)).getText().toString());
            HomeCells.touch(row.findViewById(R.id.iv_favorite));
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.rl_empty).getVisibility());
        } finally {
            server.stop();
        }
    }

    /** The picker as the old editor's music panel opens it (selectFrom 1). */
    private static SelectAudioActivity open() throws Exception {
        RoutesInBuild.register();
        ARouter.getInstance().build("/ui/editor/AudioSelectActivity").withInt("selectFrom", 1).withInt("selectedType", 2)
                .navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(SelectAudioActivity.class, intent).setup().get();
    }

    @Test
    public void usingALocalAudioReturnsItToTheEditor() throws Exception {
        File dir = new File(MediaFileHelper.audioDir);
        // the folder's path is kept from the first test of this JVM: another test's audio may be in it
        com.aldatro.video.ui.editor.file.FileUtils.deleteRecursively(dir.getPath());
        dir.mkdirs();
        File song = new File(dir, "song.mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        AppServerStandIn server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        try {
            SelectAudioActivity screen = open();
            MusicListFragment tab = null;
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MusicListFragment) {
                    tab = (MusicListFragment) fragment;
                }
            }
            assertNotNull(tab);
            RecyclerView list = tab.getView().findViewById(R.id.rv_audios);
            View row = shownRow(list);
            assertEquals(1, list.getAdapter().getItemCount());
            HomeCells.touch(row.findViewById(R.id.btn_use));
            for (int i = 0; i < 1000 && !screen.isFinishing(); i++) {
                idle();
            }
            assertTrue(screen.isFinishing());
            assertEquals(1008, shadowOf(screen).getResultCode());
            MediaFileHelper.FileInfo info = (MediaFileHelper.FileInfo) shadowOf(screen).getResultIntent().getSerializableExtra("audioInfo");
            assertEquals(song.getAbsolutePath(), info.path);
        } finally {
            server.stop();
        }
    }
}
