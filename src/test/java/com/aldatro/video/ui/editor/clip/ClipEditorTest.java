package com.aldatro.video.ui.editor.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.ui.editor.factory.TimelineController;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The old editor's composition: picked pictures one after the other, their track, cuts and playing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<LSOLayer> ready = new ArrayList<>();
    private final List<Long> progress = new ArrayList<>();

    private String picture(String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Runs the main looper until the clips are in (they are read on a worker thread). */
    private void awaitReady() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; ready.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void picturesFollowEachOtherOnTheTrackAndPlay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LSOEditPlayer player = new LSOEditPlayer(activity);
        ClipEditor editor = new ClipEditor(player, activity, Arrays.asList(picture("a.png"), picture("b.png")),
                AspectRatio.RADIO_9_16, new ClipEditor.ConcatListener() {
            @Override
            public void onLayersReady(List<LSOLayer> layers) {
                ready.addAll(layers);
            }

            @Override
            public void onProgress(long currentUs, long totalUs) {
                progress.add(currentUs);
            }
        });
        awaitReady();
        assertEquals(2, ready.size());
        assertEquals(6000000, player.getDurationUs());

        TimelineController<LSOLayer> track = new TimelineController<>(activity, player, new TimelineController.TimelineListener<LSOLayer>() {
        });
        assertNotNull(track.createTimelineView(activity, player, ready));
        track.updateProgress(4000000, player.getDurationUs());
        assertSame(ready.get(1), track.getCurrentLayer());
        assertEquals(3000000, track.getStartTimeOnComp());
        assertEquals(2 * track.computeScrollX(2000000, 6000000), track.computeScrollX(4000000, 6000000));

        // A picture cut to 1 s moves the next one up.
        editor.cutLayer(ready.get(0), 0, 1000000);
        assertEquals(1000000, ready.get(1).getStartTimeOfComp());
        assertEquals(4000000, player.getDurationUs());

        editor.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        editor.pause();
        assertTrue(progress.size() >= 5);
        assertTrue(progress.get(progress.size() - 1) > progress.get(0));
        player.onDestroy();
    }
}
