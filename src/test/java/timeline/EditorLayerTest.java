package timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Size;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.view.KeyFrameView;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.pribelio.sdk.composition.AVCompositionTrackSegment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import helper.TextEntityEditor;

/** The rules the in-repo SDK editors rest on: where the main assets play, and how a drag on the preview changes an asset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class EditorLayerTest {
    private final double span = KeyFrameView.keyframeTimeSpan;

    @After
    public void restore() {
        KeyFrameView.keyframeTimeSpan = span;
    }

    private static TemplateMediaAssetsComposition twoPictures() {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        TemplateMediaAssetsComposition composition = new TemplateMediaAssetsComposition(dir);
        composition.getAssets().add(new MediaAsset(new File(dir, "a.png").getPath(), new TimeRange(0.0, 3.0), dir));
        MediaAsset fast = new MediaAsset(new File(dir, "b.png").getPath(), new TimeRange(1.0, 4.0), dir);
        fast.speed = 2f;
        composition.getAssets().add(fast);
        return composition;
    }

    @Test
    public void mainAssetsPlayOneAfterAnotherAtTheirSpeed() {
        TemplateMediaAssetsComposition composition = twoPictures();
        TimelineManager timeline = new TimelineManager(composition, new Size(360, 640), null);
        MediaAsset first = composition.getAssets().get(0);
        MediaAsset fast = composition.getAssets().get(1);

        // 3 s, then 4 s of source at 2x: 2 s more
        assertEquals(5_000_000L, timeline.getDuration());
        TimeRange second = timeline.getAssetTimeRange(fast);
        assertEquals(3_000_000L, second.getStartTimeL());
        assertEquals(2_000_000L, second.getDurationL());
        AVCompositionTrackSegment segment = timeline.findSegment(fast);
        assertNotNull(segment);
        assertEquals(1_000_000L, segment.getSourceTimeRange().getStart());
        assertSame(segment, timeline.getVideoTrack().getSegmentByTime(4_000_000L));
        assertSame(timeline.findSegment(first), timeline.getVideoTrack().getSegmentByTime(2_999_999L));
    }

    @Test
    public void dragMovesTheAssetAtRestOrItsKeyframeAtThePlayHead() {
        KeyFrameView.keyframeTimeSpan = 0.2;
        TemplateMediaAssetsComposition composition = twoPictures();
        TimelineManager timeline = new TimelineManager(composition, new Size(360, 640), null);
        MediaAsset asset = composition.getAssets().get(1);
        AVCompositionTrackSegment segment = timeline.findSegment(asset);
        Size preview = new Size(360, 640);
        Point scale = new Point(1, 1);

        // no keyframes: the asset itself moves (36 px of 360 is a tenth)
        assertFalse(TextEntityEditor.moveSegment(segment, 3_500_000L, asset, 36, -64, preview, scale));
        assertEquals(0.6, asset.metadata.center.x, 1e-6);
        assertEquals(0.4, asset.metadata.center.y, 1e-6);

        // with a keyframe at its start, a drag 1 s into the clip adds one there (source time 1 + 1 s)
        Keyframe start = new Keyframe(new Point(0.6, 0.4), 1f, 0f, 1f, 1.0);
        asset.keyframes.add(start);
        assertTrue(TextEntityEditor.moveSegment(segment, 4_000_000L, asset, -36, 0, preview, scale));
        assertEquals(2, asset.keyframes.size());
        Keyframe added = asset.keyframes.get(1);
        assertEquals(2.0, added.time, 1e-6);
        assertEquals(0.5, added.center.x, 1e-6);
        // a second drag at the same time moves that keyframe and adds none; the asset stays
        assertFalse(TextEntityEditor.moveSegment(segment, 4_050_000L, asset, 0, 64, preview, scale));
        assertEquals(2, asset.keyframes.size());
        assertEquals(0.5, added.center.y, 1e-6);
        assertEquals(0.6, asset.metadata.center.x, 1e-6);

        // the keyframe button follows the play head
        keyframe.KeyframeController keyframes = new keyframe.KeyframeController(null);
        keyframes.setAssetStart(a -> timeline.getAssetTimeRange(a).getStartTimeL());
        keyframes.setCurrentTime(4_000_000L);
        keyframes.markAssetKeyframe(asset);
        assertSame(added, keyframes.getSelectedKeyframe());
        keyframes.setCurrentTime(3_500_000L);
        keyframes.markAssetKeyframe(asset);
        assertEquals(null, keyframes.getSelectedKeyframe());
    }

    @Test
    public void aTurnOnThePreviewTurnsTheAssetByTheFingersAngle() {
        TemplateMediaAssetsComposition composition = twoPictures();
        TimelineManager timeline = new TimelineManager(composition, new Size(360, 640), null);
        MediaAsset asset = composition.getAssets().get(1);

        // no keyframes: a quarter turn of the fingers turns the asset itself a quarter turn
        assertFalse(TextEntityEditor.scaleRotateSegment(timeline.findSegment(asset), 3_500_000L, asset, 1f, 1f, 90f, new Point(1, 1)));
        assertEquals(-90.0, asset.metadata.getRotationDegree(), 1e-3);
    }
}
