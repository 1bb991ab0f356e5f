package timeline;

import android.graphics.RectF;
import android.util.Size;

import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.base.basetoolutilsmodule.file.FileUtils;
import com.pribelio.sdk.composition.AVAsset;
import com.pribelio.sdk.composition.AVCompositionTrackSegment;
import com.pribelio.sdk.composition.AVDecoderType;
import com.pribelio.sdk.composition.AVMediaType;
import com.pribelio.sdk.composition.AVMutableComposition;
import com.pribelio.sdk.composition.AVMutableCompositionTrack;
import com.pribelio.sdk.composition.TimePitchAlgorithm;
import com.pribelio.sdk.core.Transform;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The project's composition on the in-repo SDK: its main assets one after another on a video track
 * (each asset keeps the segment it became), and the edits of the items the preview shows, made on
 * the project's model. Times are in µs; text and layer-text boxes are fractions of the preview.
 */
public class TimelineManager {
    private final TemplateMediaAssetsComposition composition;
    private final Size renderSize;
    private final Runnable onChanged;
    private final Map<MediaAsset, AVCompositionTrackSegment> segments = new IdentityHashMap<>();
    private AVMutableComposition avComposition;
    private AVMutableCompositionTrack videoTrack;

    /** onChanged runs after each edit that the preview must show. */
    public TimelineManager(TemplateMediaAssetsComposition composition, Size renderSize, Runnable onChanged) {
        this.composition = composition;
        this.renderSize = renderSize;
        this.onChanged = onChanged;
        build();
    }

    /** Builds the SDK composition again from the project's. */
    public AVMutableComposition build() {
        segments.clear();
        avComposition = new AVMutableComposition();
        videoTrack = avComposition.addMutableTrack(AVMediaType.VIDEO, null);
        long at = 0;
        for (MediaAsset asset : composition.getAssets()) {
            long duration = asset.range.getDurationL();
            if (duration <= 0) continue;
            String path = composition.getUrl(asset);
            float speed = speedOf(asset);
            AVAsset avAsset = asset.getMediaType() == MediaAsset.MediaType.VIDEO && !FileUtils.isImageFile(path)
                    ? AVAsset.Companion.withVideo(path, asset.getVideoRawDuration(), AVDecoderType.AUTO)
                    : AVAsset.Companion.withImage(path, duration);
            AVCompositionTrackSegment segment = videoTrack.insertTimeRange(
                    new com.pribelio.sdk.core.TimeRange(asset.range.getStartTimeL(), duration), avAsset, at, speed,
                    Transform.Companion.getIDENTITY(), (float) asset.videoAdjust.getOpacity(), asset.volume / 100f,
                    null, TimePitchAlgorithm.TimeStretch);
            segments.put(asset, segment);
            at = segment.getTargetTimeRange().getEnd();
        }
        return avComposition;
    }

    private static float speedOf(MediaAsset asset) {
        return asset.speed == null || asset.speed <= 0 ? 1f : asset.speed;
    }

    public AVMutableComposition getComposition() {
        return avComposition;
    }

    public AVMutableCompositionTrack getVideoTrack() {
        return videoTrack;
    }

    public Size getRenderSize() {
        return renderSize;
    }

    public long getDuration() {
        return avComposition.durationUs();
    }

    // ===== where items are =====

    public AVCompositionTrackSegment findSegment(MediaAsset asset) {
        return asset == null ? null : segments.get(asset);
    }

    /** The mosaic or text-removal layer drawn with this asset. */
    public MosaicLayer findMosaicLayer(MediaAsset asset) {
        if (asset == null) return null;
        for (MosaicLayer layer : composition.getMosaics()) {
            if (layer.asset == asset) return layer;
        }
        for (MosaicLayer layer : composition.getCleanText()) {
            if (layer.asset == asset) return layer;
        }
        return null;
    }

    /** A main asset's place on the timeline; an overlay's range is its own. */
    public TimeRange getAssetTimeRange(MediaAsset asset) {
        AVCompositionTrackSegment segment = findSegment(asset);
        if (segment != null) {
            return TimeRange.fromMicrosecond(segment.getTargetTimeRange().getStart(), segment.getTargetTimeRange().getDuration());
        }
        return asset.getRange();
    }

    public TimeRange getTextTimeRange(VideoTextEntity entity) {
        return entity.getTimeRange();
    }

    /** The time range of a selected item (asset or text); an empty range otherwise. */
    public TimeRange getTimeRange(Object item) {
        if (item instanceof MediaAsset) return getAssetTimeRange((MediaAsset) item);
        if (item instanceof VideoTextEntity) return getTextTimeRange((VideoTextEntity) item);
        return new TimeRange();
    }

    /** The texts the preview can pick: all but the translated lines of bilingual captions. */
    public List<VideoTextEntity> filterTexts(List<VideoTextEntity> texts) {
        List<VideoTextEntity> result = new ArrayList<>();
        for (VideoTextEntity text : texts) {
            if (!text.isLanguageTrans) result.add(text);
        }
        return result;
    }

    // ===== edits =====

    /** A main asset's properties changed: its segment follows. */
    public void updateAsset(MediaAsset asset) {
        AVCompositionTrackSegment segment = findSegment(asset);
        if (segment != null) {
            segment.setOpacity((float) asset.videoAdjust.getOpacity());
            segment.setVolume(asset.volume / 100f);
        }
        changed();
    }

    public void updateAssetMetadata(MediaAsset asset) {
        updateAsset(asset);
    }

    /** Mutes (volume 0) or unmutes (100) every main asset. */
    public void setMuted(boolean muted) {
        for (MediaAsset asset : composition.getAssets()) {
            asset.volume = muted ? 0 : 100;
            AVCompositionTrackSegment segment = findSegment(asset);
            if (segment != null) segment.setVolume(asset.volume / 100f);
        }
        changed();
    }

    /** The box of a layer text on the preview, as fractions (left, top, right, bottom). */
    public RectF getLayerTextBounds(VideoTextEntity entity) {
        if (entity == null || renderSize == null) return null;
        Size size = TextRenderer.getInstance().measureRenderedSize(entity, composition.editorDirectory, renderSize, 0f);
        float w = (float) size.getWidth() / renderSize.getWidth();
        float h = (float) size.getHeight() / renderSize.getHeight();
        Point p = entity.getPosition();
        return new RectF((float) p.x - w / 2, (float) p.y - h / 2, (float) p.x + w / 2, (float) p.y + h / 2);
    }

    /** Moves a layer text by fractions of the preview and scales its font. */
    public void moveLayerText(VideoTextEntity entity, float dx, float dy, float scale) {
        transformLayerText(entity, dx, dy, scale, 0f);
    }

    /** Moves, scales and turns (radians, clockwise) a layer text. */
    public void transformLayerText(VideoTextEntity entity, float dx, float dy, float scale, float radians) {
        Point p = entity.getPosition();
        p.x += dx;
        p.y += dy;
        entity.setPosition(p);
        entity.setFontSizeInPercent(Math.max(Math.min(entity.getFontSizeInPercent() * scale, 1.0f), 0.0f));
        entity.setAngle(entity.getAngle() - radians);
        changed();
    }

    /** The text's lines changed: it is measured again when drawn. */
    public void relayoutText(VideoTextEntity entity) {
        changed();
    }

    /** Shows a text's new properties; false when it is not in the composition (it must be rebuilt). */
    public boolean updateText(VideoTextEntity entity) {
        boolean known = composition.videoTextEntities.contains(entity) || composition.coverVideoTextEntities.contains(entity);
        if (known) changed();
        return known;
    }

    /** Puts the text (back) into the composition's texts. */
    public void rebuildText(VideoTextEntity entity, boolean cover) {
        List<VideoTextEntity> texts = cover ? composition.coverVideoTextEntities : composition.videoTextEntities;
        if (!texts.contains(entity)) texts.add(entity);
        changed();
    }

    public void refreshTexts() {
        changed();
    }

    public void removeTextEntity(VideoTextEntity entity) {
        composition.videoTextEntities.remove(entity);
        composition.coverVideoTextEntities.remove(entity);
        changed();
    }

    public void refresh() {
        changed();
    }

    private void changed() {
        if (onChanged != null) onChanged.run();
    }
}
