package com.aldatro.video.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The old editor (route /ui/editor/EditorActivity) puts the pictures it is given one after the other on its track. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String picture(String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** A finger on the play button's centre, through the window (it shows its picture only once playback has changed). */
    private static void touchPlay(EditorActivity screen) throws Exception {
        View play = screen.findViewById(R.id.iv_video_play);
        int[] at = new int[2];
        play.getLocationInWindow(at);
        HomeCells.clearTapGuards();
        HomeCells.touch(screen, at[0] + play.getWidth() / 2f, at[1] + play.getHeight() / 2f);
    }

    @Test
    public void picturesPassedByRouteBecomeTheTrack() throws Exception {
        RoutesInBuild.register();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("a.png"));
        paths.add(picture("b.png"));
        ARouter.getInstance().build("/ui/editor/EditorActivity").withSerializable("type_all_urls", paths)
                .navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        EditorActivity screen = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        for (int i = 0; i < 1500 && screen.concatCompView.getAllConcatLayers().size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, screen.concatCompView.getAllConcatLayers().size());
        assertEquals(6000000, screen.concatCompView.getDurationUs());
        assertEquals(3000000, screen.concatCompView.getAllConcatLayers().get(1).getStartTimeOfComp());
    }

    @Test
    public void playPlaysAgainAfterTheVideoEnded() throws Exception {
        RoutesInBuild.register();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("a.png"));
        EditorActivity screen = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("type_all_urls", paths)).setup().get();
        for (int i = 0; i < 1500 && screen.concatCompView.getAllConcatLayers().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        touchPlay(screen);
        assertTrue(screen.concatCompView.isPlaying());
        // The 3 s picture plays to its end.
        for (int i = 0; i < 100 && screen.concatCompView.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(screen.concatCompView.isPlaying());

        touchPlay(screen);
        assertTrue(screen.concatCompView.isPlaying());
    }
}
