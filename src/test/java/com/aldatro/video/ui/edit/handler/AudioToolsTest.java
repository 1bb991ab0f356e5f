package com.aldatro.video.ui.edit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** Audio tools of the editor: music picked and placed at the playhead, then its clip menu (fade, copy). */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class AudioToolsTest {
    @After
    public void tearDown() {
        EditorScreen.closeAll();
    }

    @Test
    public void musicIsPlacedAtThePlayheadThenFadedAndCopied() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        editor.handler.seek(1_000_000L, 0, true);
        editor.handler.openFunction(4);
        editor.tap(22);
        ShadowActivity.IntentForResult picker = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(10081, picker.requestCode);

        // the audio picker answers with the file; the editor hands it to the main handler
        File song = new File(editor.activity.getFilesDir(), "song.m4a");
        Files.write(song.toPath(), new byte[64]);
        editor.handler.addMusic(new MediaFileHelper.FileInfo("song", song.getPath(), 4_000L, 64L, 0L), "");
        editor.idle();
        assertEquals(1, editor.composition.getAttachedMusic().size());
        MediaAssetsComposition.AttachedMusic music = editor.composition.getAttachedMusic().get(0);
        assertEquals(1.0, music.startTime.doubleValue(), 0.001);
        assertEquals(4_000_000L, music.musicTrimRange.getDurationL());
        assertEquals(1, editor.handler.getTimeline().getAudioTrackByIndex(0).getClipCount());

        editor.tap(79);
        IndicatorSeekBar fadeIn = editor.panelView(R.id.fade_in_seekbar);
        editor.release(fadeIn);
        assertTrue(music.fadeInDuration > 0);

        editor.tap(70);
        assertEquals(2, editor.composition.getAttachedMusic().size());
    }
}
