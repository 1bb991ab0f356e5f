package com.aldatro.video.ui.editor.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.aldatro.video.base.JFTBaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/** Home tool 28 cuts the person out of each frame, 15 a second. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSegmenterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void everyReadableFrameOfTheVideoBecomesACutOut() throws Exception {
        String video = tmp.newFile("walk.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        long step = 1000000 / VideoSegmenter.FPS;
        for (int i = 0; i < VideoSegmenter.FPS; i++) {
            // The frame at 0.2 s can't be read: it is written empty, so the frames keep time with the sound.
            if (i != 3) {
                Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                frame.eraseColor(0xFF000000 | i);
                ShadowMediaMetadataRetriever.addFrame(video, i * step, frame);
            }
        }
        File dir = tmp.newFolder("frames");

        int written = new VideoSegmenter().extractPersonFrames(video, dir);

        assertEquals(VideoSegmenter.FPS, written);
        for (int i = 0; i < written; i++) {
            assertTrue(new File(dir, String.format("frame_%05d.png", i)).length() > 0);
        }
        assertEquals(written, dir.list().length);
    }
}
