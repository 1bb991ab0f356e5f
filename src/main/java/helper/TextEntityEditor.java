package helper;

import android.text.TextUtils;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;

import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.KeyFrameView;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WordsKeyframe;
import com.pribelio.sdk.composition.AVCompositionTrackSegment;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * View helpers of the editors' text tools, and the geometry of what the editors on the in-repo SDK
 * drag on their preview: texts, clips (track segments) and mosaic layers. Positions are fractions
 * of the preview; moves and scales change the item at rest, or, once it has keyframes, the keyframe
 * at the play head (a new one is added when none is near). Each edit returns whether it added a
 * keyframe. Mosaic layers and hit tests are the same as the Meicam editor's (KeyframeEditor).
 */
public class TextEntityEditor {

    /** Decides whether an item on the preview can be picked, e.g. only what shows at the play head. */
    public interface TimeFilter extends KeyframeEditor.ItemFilter {
    }

    /** Gives the view the theme's borderless ripple as its touch feedback. */
    public static void enableRipple(View view) {
        TypedValue value = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true);
        view.setBackgroundResource(value.resourceId);
        view.setClickable(true);
    }

    // ===== hit tests and guides =====

    public static MediaAsset findAssetAt(TemplateMediaAssetsComposition composition, Point point, Size canvasSize, TimeFilter filter) {
        return KeyframeEditor.findAssetAt(composition, point, canvasSize, filter);
    }

    /** The topmost text whose box holds the point; rectOf gives the box (null: not hit). */
    public static VideoTextEntity findTextAt(List<VideoTextEntity> texts, Point point, Size canvasSize, String directory,
                                             long timeUs, TimeFilter filter, Function<VideoTextEntity, Rect> rectOf) {
        for (int i = texts.size() - 1; i >= 0; i--) {
            VideoTextEntity text = texts.get(i);
            Rect rect = rectOf != null ? rectOf.apply(text) : text.displayRect(timeUs, canvasSize, directory);
            if (rect != null && rect.contain(point) && filter.accept(text)) {
                return text;
            }
        }
        return null;
    }

    public static VideoTextEntity findTextAt(List<VideoTextEntity> texts, Point point, Size canvasSize, String directory,
                                             long timeUs, TimeFilter filter) {
        return findTextAt(texts, point, canvasSize, directory, timeUs, filter, null);
    }

    /** 1: on both centre lines, 2: on the vertical one, 3: on the horizontal one, -1: off them. */
    public static int getCenterGuideMode(Point center, Size canvasSize) {
        return KeyframeEditor.snapToCenter(center, canvasSize);
    }

    /** Whether the rotation lies on a right angle (the item then snaps there). */
    public static boolean isSnapAngle(float rotation) {
        return KeyframeEditor.isAxisAligned(rotation);
    }

    // ===== texts =====

    /** Places the drag frame on the text as it shows at timeUs. */
    public static void layoutTextFrame(long timeUs, String directory, VideoTextEntity entity, DragLayout layout, Size canvasSize) {
        if (entity == null || timeUs < 0) return;
        float time = timeUs / 1000000f;
        Keyframe state = entity.getPlayKeyframeInfo(time);
        Size textSize = com.aldatro.video.ui.edit.imagefix.TextRenderer.getInstance().measureRenderedSize(entity, directory, canvasSize, time);
        layout.setViewSize(new Size((int) (textSize.getWidth() * 1.1), (int) (textSize.getHeight() * 1.1)));
        layout.setRotation((float) (state.rotation * 180 / Math.PI));
        layout.setTranslationX((float) ((state.center.x - 0.5) * canvasSize.getWidth()));
        layout.setTranslationY((float) ((state.center.y - 0.5) * canvasSize.getHeight()));
    }

    /** Moves the text by dx, dy pixels of the preview. */
    public static boolean moveText(long timeUs, VideoTextEntity entity, TemplateMediaAssetsComposition composition, float dx, float dy, Size canvasSize) {
        if (entity == null) return false;
        double fx = dx / canvasSize.getWidth();
        double fy = dy / canvasSize.getHeight();
        if (entity.getKeyframes().isEmpty()) {
            movePosition(entity, fx, fy);
            VideoTextEntity twin = languageTwin(entity, composition);
            if (twin != null) movePosition(twin, fx, fy);
            return false;
        }
        WordsKeyframe keyframe = textKeyframeNear(entity, timeUs);
        if (keyframe == null) {
            addTextKeyframe(entity, timeUs).center = new Point(entity.getPlayKeyframeInfo(timeUs / 1000000f).center.x + fx,
                    entity.getPlayKeyframeInfo(timeUs / 1000000f).center.y + fy);
            return true;
        }
        keyframe.center = new Point(keyframe.center.x + fx, keyframe.center.y + fy);
        return false;
    }

    /** Scales the text by scale and turns it by rotation degrees (clockwise). */
    public static boolean scaleRotateText(long timeUs, VideoTextEntity entity, TemplateMediaAssetsComposition composition, float scale, float rotation) {
        if (entity == null) return false;
        if (entity.getKeyframes().isEmpty()) {
            entity.setAngle((float) (entity.getAngle() - rotation / 180.0 * Math.PI));
            entity.setFontSizeInPercent(Math.max(Math.min(entity.getFontSizeInPercent() * scale, 1.0f), 0.0f));
            return false;
        }
        WordsKeyframe keyframe = textKeyframeNear(entity, timeUs);
        boolean added = keyframe == null;
        if (added) keyframe = addTextKeyframe(entity, timeUs);
        keyframe.rotation -= rotation / 180.0 * Math.PI;
        keyframe.setFontSizeInPercent(Math.max(Math.min(keyframe.getFontSizeInPercent() * scale, 1.0f), 0.0f));
        return added;
    }

    private static void movePosition(VideoTextEntity entity, double fx, double fy) {
        Point pos = entity.getPosition();
        pos.x += fx;
        pos.y += fy;
        entity.setPosition(pos);
    }

    private static WordsKeyframe textKeyframeNear(VideoTextEntity entity, long timeUs) {
        double time = timeUs / 1000000.0;
        for (WordsKeyframe keyframe : entity.getKeyframes()) {
            if (new TimeRange(keyframe.time - KeyFrameView.keyframeTimeSpan / 2.0, KeyFrameView.keyframeTimeSpan).contains(time)) {
                return keyframe;
            }
        }
        return null;
    }

    private static WordsKeyframe addTextKeyframe(VideoTextEntity entity, long timeUs) {
        WordsKeyframe keyframe = entity.getPlayKeyframeInfo(timeUs / 1000000f);
        keyframe.time = timeUs / 1000000.0;
        entity.getKeyframes().add(keyframe);
        Collections.sort(entity.getKeyframes(), (a, b) -> Double.compare(a.time, b.time));
        return keyframe;
    }

    // The translated line of a bilingual caption moves with its source line.
    private static VideoTextEntity languageTwin(VideoTextEntity entity, TemplateMediaAssetsComposition composition) {
        if (entity.isLanguageTrans || composition == null || TextUtils.isEmpty(entity.srcTag)) return null;
        for (VideoTextEntity other : composition.videoTextEntities) {
            if (other.isLanguageTrans && entity.srcTag.equals(other.srcTag)) return other;
        }
        return null;
    }

    // ===== mosaic layers =====

    public static void layoutLayerFrame(MosaicLayer layer, long timeUs, DragLayout layout, Size canvasSize, Point scale) {
        KeyframeEditor.applyMosaicLayout(layer, timeUs, layout, canvasSize, scale);
    }

    public static boolean moveLayer(MosaicLayer layer, long timeUs, float dx, float dy, Size canvasSize, Point scale) {
        return KeyframeEditor.translateMosaic(layer, timeUs, dx, dy, canvasSize, scale);
    }

    public static boolean scaleRotateLayer(MosaicLayer layer, long timeUs, float scaleX, float scaleY) {
        return KeyframeEditor.scaleMosaicBy(layer, timeUs, scaleX, scaleY);
    }

    // ===== clips on a track segment =====

    /** Places the drag frame on the clip as it shows at timeUs. */
    public static void layoutSegmentFrame(AVCompositionTrackSegment segment, long timeUs, MediaAsset asset, DragLayout layout, Size canvasSize, Point scale) {
        if (asset == null) return;
        MediaAsset.Metadata metadata = asset.getMetadata();
        Point center = metadata.center;
        float rotation = metadata.getRotation();
        float size = metadata.scale;
        Keyframe keyframe = segment == null ? null : assetKeyframeNear(asset, secondsIn(segment, timeUs));
        if (keyframe != null) {
            center = keyframe.center;
            rotation = keyframe.rotation;
            size = keyframe.scale;
        }
        Rect rect = asset.displayRect(size, metadata.scaleX, metadata.scaleY, center, canvasSize, scale);
        layout.setViewSize(new Size((int) rect.width, (int) rect.height));
        layout.setRotation((float) (rotation * 180 / Math.PI));
        layout.setTranslationX((float) ((center.x - 0.5) * canvasSize.getWidth()));
        layout.setTranslationY((float) ((center.y - 0.5) * canvasSize.getHeight()));
    }

    /** Moves the clip by dx, dy pixels of the preview. */
    public static boolean moveSegment(AVCompositionTrackSegment segment, long timeUs, MediaAsset asset, float dx, float dy, Size canvasSize, Point scale) {
        if (asset == null || segment == null) return false;
        double fx = dx / canvasSize.getWidth();
        double fy = dy / canvasSize.getHeight();
        MediaAsset.Metadata metadata = asset.getMetadata();
        double time = secondsIn(segment, timeUs);
        if (!hasOwnKeyframe(asset) || time < 0) {
            metadata.center.x += fx;
            metadata.center.y += fy;
            for (Keyframe k : asset.keyframes) {
                if (k.isFollow) k.center = new Point(k.center.x + fx, k.center.y + fy);
            }
            return false;
        }
        Keyframe keyframe = assetKeyframeNear(asset, time);
        if (keyframe == null) {
            keyframe = addAssetKeyframe(asset, time);
            keyframe.center = new Point(metadata.center.x + fx, metadata.center.y + fy);
            return true;
        }
        keyframe.center = new Point(keyframe.center.x + fx, keyframe.center.y + fy);
        if (asset.keyframes.indexOf(keyframe) == 0) {
            metadata.center.x += fx;
            metadata.center.y += fy;
        }
        return false;
    }

    /** Scales the clip by scaleX, scaleY and turns it by rotation degrees (clockwise). */
    public static boolean scaleRotateSegment(AVCompositionTrackSegment segment, long timeUs, MediaAsset asset, float scaleX, float scaleY, float rotation, Point scale) {
        if (asset == null || segment == null) return false;
        MediaAsset.Metadata metadata = asset.getMetadata();
        double time = secondsIn(segment, timeUs);
        float grow = Math.max(scaleX, scaleY);
        if (!hasOwnKeyframe(asset) || time < 0) {
            metadata.scaleX *= scaleX;
            metadata.scaleY *= scaleY;
            metadata.setScale(metadata.scale * grow);
            metadata.rotation -= rotation / 180.0 * Math.PI;
            return false;
        }
        Keyframe keyframe = assetKeyframeNear(asset, time);
        boolean added = keyframe == null;
        if (added) keyframe = addAssetKeyframe(asset, time);
        keyframe.scale *= grow;
        keyframe.rotation -= rotation / 180.0 * Math.PI;
        return added;
    }

    // Seconds since the clip's start on the timeline.
    private static double secondsIn(AVCompositionTrackSegment segment, long timeUs) {
        return (timeUs - segment.getTargetTimeRange().getStart()) / 1000000.0;
    }

    private static boolean hasOwnKeyframe(MediaAsset asset) {
        for (Keyframe k : asset.keyframes) {
            if (!k.isFollow) return true;
        }
        return false;
    }

    // Asset keyframe times count in seconds of the asset's source range.
    private static Keyframe assetKeyframeNear(MediaAsset asset, double secondsIn) {
        double time = secondsIn + asset.range.getStartTime();
        for (Keyframe k : asset.keyframes) {
            if (!k.isFollow && new TimeRange(k.time - KeyFrameView.keyframeTimeSpan / 2.0, KeyFrameView.keyframeTimeSpan).contains(time)) {
                return k;
            }
        }
        return null;
    }

    private static Keyframe addAssetKeyframe(MediaAsset asset, double secondsIn) {
        MediaAsset.Metadata metadata = asset.getMetadata();
        Keyframe keyframe = new Keyframe();
        keyframe.time = secondsIn + asset.range.getStartTime();
        keyframe.center = new Point(metadata.center.x, metadata.center.y);
        keyframe.opacity = (float) asset.videoAdjust.getOpacity();
        keyframe.rotation = metadata.getRotation();
        keyframe.scale = metadata.scale;
        asset.keyframes.add(keyframe);
        asset.sort();
        return keyframe;
    }
}
