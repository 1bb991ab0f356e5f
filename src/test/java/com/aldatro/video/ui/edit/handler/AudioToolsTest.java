package com.aldatro.video.ui.edit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.widget.RulerView;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Audio tools of the editor: music picked and placed at the playhead, then its clip menu (fade, speed, copy). */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class AudioToolsTest {
    @After
    public void tearDown() {
        EditorScreen.closeAll();
    }

    @Test
    public void musicIsPlacedAtThePlayheadThenFadedSpedUpAndCopied() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        // the timeline dragged to its middle, where the music row under the clips shows; a tap on the row opens the music
        // tool, and the timeline is dragged back to 1 s
        editor.handler.seek(3_000_000L, 0, true);
        TimelineEditorLayout timeline = editor.activity.findViewById(R.id.mTimeLineEditorView);
        editor.touch(timeline.getEditToolsView().findViewById(R.id.rl_music));
        assertEquals(FuncItemType.MusicMain, MenuManager.getInstance().getCurrentType());
        // the menu's arrow, beside the music panel's actions, closes the tool and its panel; the row opens it again
        editor.touch(editor.activity.findViewById(R.id.ivMainMenuUpArrow));
        assertEquals(FuncItemType.NONE, MenuManager.getInstance().getCurrentType());
        assertEquals(0, editor.content.getChildCount());
        editor.touch(timeline.getEditToolsView().findViewById(R.id.rl_music));
        assertEquals(FuncItemType.MusicMain, MenuManager.getInstance().getCurrentType());
        editor.handler.seek(1_000_000L, 0, true);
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
        editor.touch(editor.panelView(R.id.apply)); // the panel lies over the menu until it is applied

        // speed: 2x plays the 4 s in 2 s
        editor.tap(7);
        RulerView ruler = editor.panelView(R.id.speed_ruler);
        ruler.setFirstScale(110);
        editor.release(ruler);
        assertEquals(2.0, music.speed.doubleValue(), 0.001);
        assertEquals(2_000_000L, music.musicTrimRange.getDurationL());
        editor.touch(editor.panelView(R.id.apply));

        // the copy follows the music on the timeline
        editor.tap(70);
        assertEquals(2, editor.composition.getAttachedMusic().size());
        assertEquals(3.0, editor.composition.getAttachedMusic().get(1).startTime.doubleValue(), 0.001);
    }

    /** Music picked with its lyrics: each LRC line becomes a caption from its tag to the next, shifted to the playhead,
     * in a size that reads on the preview. */
    @Test
    public void lyricsLinesAreTimedFromTheirTagsAtThePlayhead() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        List<VideoTextEntity> lines = lyricsAtOneSecond(editor, "[00:00.50]第一句\n[00:02.00]第二句\n[00:03.00]");
        assertEquals(2, lines.size());
        assertEquals("第一句", lines.get(0).getText());
        assertEquals(1_500_000L, lines.get(0).getTimeRange().getStartTimeL());
        assertEquals(3_000_000L, lines.get(0).getTimeRange().getEndTimeL());
        assertEquals(3_000_000L, lines.get(1).getTimeRange().getStartTimeL());
        assertEquals(4_000_000L, lines.get(1).getTimeRange().getEndTimeL());
        // a line is three quarters of a 20 dp text on the editor's preview
        float dp20 = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 20,
                editor.activity.getResources().getDisplayMetrics());
        assertEquals(dp20 * 0.75f, lines.get(0).getFontSizeInPercent() * editor.composition.getVideoPreviewSize().getWidth(), 0.01f);
    }

    /** Lyrics whose last tagged line has text and no closing tag: that line is kept, shown until the music ends. */
    @Test
    public void theLastLyricsLineRunsToTheEndOfTheMusic() throws Exception {
        List<VideoTextEntity> lines = lyricsAtOneSecond(new EditorScreen("a.png", "b.png"), "[00:00.50]第一句\n[00:02.00]第二句");
        assertEquals(2, lines.size());
        assertEquals("第二句", lines.get(1).getText());
        assertEquals(3_000_000L, lines.get(1).getTimeRange().getStartTimeL());
        assertEquals(5_000_000L, lines.get(1).getTimeRange().getEndTimeL());
    }

    /** The captions of 4 s of music picked with these lyrics at the playhead's 1 s. */
    private static List<VideoTextEntity> lyricsAtOneSecond(EditorScreen editor, String lyrics) throws Exception {
        editor.handler.seek(1_000_000L, 0, true);
        editor.tap(4);
        File song = new File(editor.activity.getFilesDir(), "song.m4a");
        Files.write(song.toPath(), new byte[64]);
        editor.handler.addMusic(new MediaFileHelper.FileInfo("song", song.getPath(), 4_000L, 64L, 0L), lyrics);
        editor.idle();
        return editor.composition.getAttachedMusic().get(0).musicText.videoTextEntities;
    }
}
