package com.lansosdk.box;

import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicReference;

/** The module camera recorder: preview with the module's music, and recordings taken in it. */
@RunWith(RobolectricTestRunner.class)
public class LSOModuleCameraRunnableTest {
    private LSOModuleCameraRunnable camera;

    @After
    public void stop() {
        ShadowMediaPlayer.setCreateListener(null);
        if (camera != null) {
            camera.release();
            while (camera.isRunning()) {
                Thread.yield();
            }
        }
    }

    /** Waits for the render thread to make the music player and start it. */
    private static MediaPlayer awaitPlaying(AtomicReference<MediaPlayer> made) {
        long deadline = System.currentTimeMillis() + 10_000;
        while ((made.get() == null || !made.get().isPlaying()) && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        return made.get();
    }

    @Test
    public void secondRecordingWithoutMicRestartsTheModuleMusic() {
        String music = "/sdcard/module/music.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(4000, 0));
        AtomicReference<MediaPlayer> made = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            // as a device does: a released player refuses calls
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            made.set(p);
        });
        LSOCamModule module = new LSOCamModule();
        module.a = new AudioPlayer("/sdcard/module/mv.mp4", 5_000_000);
        module.d = music;
        camera = new LSOModuleCameraRunnable(RuntimeEnvironment.getApplication(), 360, 640);
        camera.setModule(module);
        camera.setDisplaySurface(360, 640, new Surface(new SurfaceTexture(0)));
        camera.startPreview();
        MediaPlayer player = awaitPlaying(made);
        assertTrue(player.isPlaying());

        camera.startRecord();
        camera.stopRecord();
        camera.startRecord();

        assertTrue(player.isPlaying());
    }
}
