package keyframe;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.view.KeyFrameView;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WordsKeyframe;

import java.util.List;
import java.util.function.ToLongFunction;

/**
 * Keyframe state of the editors on the in-repo SDK: the play time, the selected asset or text and
 * the keyframe under the play head. Edits that touch a keyframe mark it here; the keyframe views are
 * rebuilt through the activity's event bus.
 */
public class KeyframeController {
    private final JFTBaseActivity activity;
    private long currentTimeUs;
    private SelectedAsset selectedAsset;
    private Keyframe selectedKeyframe;
    // Where an asset starts on the timeline (µs); the presenter that plays the composition sets it.
    private ToLongFunction<MediaAsset> assetStart = asset -> 0L;

    public KeyframeController(JFTBaseActivity activity) {
        this.activity = activity;
    }

    public JFTBaseActivity getActivity() {
        return activity;
    }

    public void setAssetStart(ToLongFunction<MediaAsset> assetStart) {
        this.assetStart = assetStart;
    }

    public long getCurrentTime() {
        return currentTimeUs;
    }

    /** The play head moved: the keyframe under it becomes the selected one. */
    public void setCurrentTime(long timeUs) {
        this.currentTimeUs = timeUs;
        refreshKeyframes();
    }

    public SelectedAsset getSelectedAsset() {
        return selectedAsset;
    }

    public void setSelectedAsset(SelectedAsset selectedAsset) {
        this.selectedAsset = selectedAsset;
        refreshKeyframes();
    }

    public Keyframe getSelectedKeyframe() {
        return selectedKeyframe;
    }

    public void setSelectedKeyframe(Keyframe keyframe) {
        this.selectedKeyframe = keyframe;
    }

    /** The asset's keyframe at the play head was added or changed: it becomes the selected one. */
    public void markAssetKeyframe(MediaAsset asset) {
        selectedKeyframe = assetKeyframeAt(asset, currentTimeUs);
    }

    /** The text's keyframe at the play head was added or changed: it becomes the selected one. */
    public void markTextKeyframe(VideoTextEntity entity) {
        selectedKeyframe = textKeyframeAt(entity, currentTimeUs);
    }

    /** Looks again for the keyframe of the selection under the play head. */
    public void refreshKeyframes() {
        if (selectedAsset == null) {
            selectedKeyframe = null;
        } else if (selectedAsset.entity != null) {
            selectedKeyframe = textKeyframeAt(selectedAsset.entity, currentTimeUs);
        } else {
            selectedKeyframe = assetKeyframeAt(selectedAsset.selectedMediaAsset, currentTimeUs);
        }
    }

    /** Keyframes were changed outside the drag gestures: the keyframe views are rebuilt. */
    public void commit() {
        refreshKeyframes();
        if (activity != null && activity.getEventBus() != null) {
            activity.getEventBus().post(new RebuildAllKeyframeView());
        }
    }

    // Keyframe times of an asset are in seconds of its source range (as KeyframeEditor writes them); a keyframe counts when the time
    // lies within half the keyframe span of it.
    private Keyframe assetKeyframeAt(MediaAsset asset, long timeUs) {
        if (asset == null || asset.keyframes.isEmpty()) return null;
        double t = (timeUs - assetStart.applyAsLong(asset)) / 1000000.0 + asset.range.getStartTime();
        return near(asset.keyframes, t);
    }

    private static Keyframe textKeyframeAt(VideoTextEntity entity, long timeUs) {
        if (entity == null) return null;
        List<WordsKeyframe> keyframes = entity.getKeyframes();
        if (keyframes == null || keyframes.isEmpty()) return null;
        return near(keyframes, timeUs / 1000000.0);
    }

    private static Keyframe near(List<? extends Keyframe> keyframes, double time) {
        for (Keyframe keyframe : keyframes) {
            TimeRange range = new TimeRange(keyframe.time - KeyFrameView.keyframeTimeSpan / 2.0, KeyFrameView.keyframeTimeSpan);
            if (range.contains(time)) return keyframe;
        }
        return null;
    }
}
