package com.aldatro.video.ui.edit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.ProgressLayer;
import com.widget.BubbleSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Visual tools of the editor: a mosaic layer from the effects menu, a clip's adjust slider, progress bar marks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class VisualToolsTest {
    @After
    public void tearDown() {
        EditorScreen.closeAll();
    }

    @Test
    public void mosaicIsAddedAtThePlayheadForThreeSeconds() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        editor.handler.seek(2_000_000L, 0, true);
        editor.handler.openFunction(12);
        editor.tap(56);
        editor.tap(1);
        assertEquals(1, editor.composition.mosaics.size());
        assertEquals(2.0, editor.composition.mosaics.get(0).showingTime, 0.001);
        assertEquals(3_000_000L, editor.composition.mosaics.get(0).asset.getRange().getDurationL());
    }

    @Test
    public void adjustSliderChangesOnlyTheSelectedClip() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        MediaAsset first = editor.composition.getAssets().get(0);
        editor.select(first);
        editor.tap(16);
        BubbleSeekBar slider = editor.panelView(R.id.seekBar);
        editor.press(slider, 0.9f);
        assertTrue(first.videoAdjust.toJson().getAsJsonObject().get("brightness").getAsDouble() > 0);
        assertFalse(editor.composition.getAssets().get(1).videoAdjust.isValid());
    }

    /** The progress bar: a mark at the playhead splits the bar in two; a mark within the first second is refused. */
    @Test
    public void progressBarMarksSplitTheTimeline() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        editor.handler.seek(500_000L, 0, true);
        editor.handler.openFunction(99);
        android.view.View mark = editor.panelView(R.id.iv_toggle);
        mark.performClick();
        assertTrue(editor.composition.getProgressLayer() == null
                || editor.composition.getProgressLayer().getProgressRanges().isEmpty());

        editor.handler.seek(2_000_000L, 0, true);
        mark.performClick();
        List<ProgressLayer.ProgressRange> ranges = editor.composition.getProgressLayer().getProgressRanges();
        assertEquals(2, ranges.size());
        assertEquals(2_000_000L, ranges.get(0).getEndTime(6_000_000L));
        assertEquals(4_000_000L, ranges.get(1).getDuration(6_000_000L));
    }
}
