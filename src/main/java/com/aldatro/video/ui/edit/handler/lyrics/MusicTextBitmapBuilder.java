/*
 * Renders the lyric lines around a given composition time into one composite bitmap and returns it
 * in a ClipSettings. The layout is one of three, chosen by the lyric's animation type id. Each
 * layout finds the line playing at that time and renders the lines it needs through the shared
 * TextRenderer. It then caps the combined width at 90% of the template width, draws the lines onto
 * a new ARGB bitmap and recycles each rendered frame once drawn. A single lazily created instance
 * is shared, and the latest result is kept for getLastResult.
 */
package com.aldatro.video.ui.edit.handler.lyrics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.util.Size;

import com.aldatro.video.ui.edit.data.AnimType;
import com.aldatro.video.ui.edit.imagefix.EditModels;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import java.util.ArrayList;
import java.util.List;

public class MusicTextBitmapBuilder {
    private static MusicTextBitmapBuilder instance;
    /**
     * Largest number of lines the grid layout draws at once.
     */
    private final int segmentSize = 4;
    /**
     * Subtracted from the first line's end time, and added back to the gap length, when the grid
     * layout sets sourceRange.
     */
    private final float overlapRatio = 0.2f;
    /**
     * Overwritten by every build call, whichever layout ran.
     */
    private EditModels.ClipSettings lastResult;

    public EditModels.ClipSettings build(MediaAssetsComposition.AttachedMusic attachedMusic, TemplateMediaAssetsComposition ct, Size templateCanvasSize, float exportDuration, float compositionTime) {

        // musicText2 selects the stacked layout, musicText3 the grid layout, and any other id the
        // two-line layout.
        if (attachedMusic.musicText.animTypeId == AnimType.musicText2.getId()) {
            lastResult = buildStackedBitmap(attachedMusic, ct, templateCanvasSize, exportDuration, compositionTime);
            return lastResult;
        } else if (attachedMusic.musicText.animTypeId == AnimType.musicText3.getId()) {
            lastResult = buildGridBitmap(attachedMusic, ct, templateCanvasSize, exportDuration, compositionTime);
            return lastResult;
        }

        lastResult = buildPairBitmap(attachedMusic, ct, templateCanvasSize, exportDuration, compositionTime);
        return lastResult;
    }

    public EditModels.ClipSettings getLastResult() {
        return lastResult;
    }

    // Index of the lyric line playing at the given time, or 0 if none does.
    private int findEntityIndex(MediaAssetsComposition.AttachedMusic attachedMusic, float time) {
        // Negative times are searched as 0.
        float searchTime = Math.max(time, 0f);
        List<VideoTextEntity> entities = attachedMusic.musicText.videoTextEntities;
        for (VideoTextEntity ent : entities) {
            if (ent.getTimeRange().contains(searchTime)) {
                return entities.indexOf(ent);
            }
        }
        return 0;
    }

    private List<VideoTextEntity> collectEntities(MediaAssetsComposition.AttachedMusic attachedMusic, int startIndex) {
        List<VideoTextEntity> result = new ArrayList<>();
        List<VideoTextEntity> entities = attachedMusic.musicText.videoTextEntities;
        if (startIndex <= entities.size() - segmentSize) {
            result.addAll(entities.subList(startIndex, startIndex + segmentSize));
        } else {
            result.addAll(entities.subList(startIndex, entities.size()));
        }
        return result;
    }

    private Pair<VideoTextEntity, VideoTextEntity> splitPair(MediaAssetsComposition.AttachedMusic attachedMusic, int idx) {
        List<VideoTextEntity> entities = attachedMusic.musicText.videoTextEntities;
        // When a following line exists, an even index gives (idx, idx+1) and an odd one gives
        // (idx+1, idx). When idx is the last line, both give (idx-1, idx). Of 5 lines, index 2
        // gives (2, 3), index 3 gives (4, 3) and index 4 gives (3, 4).
        if (idx % 2 == 0) {
            return entities.size() > idx + 1
                    ? new Pair<>(entities.get(idx), entities.get(idx + 1))
                    : new Pair<>(entities.get(idx - 1), entities.get(idx));
        } else {
            return entities.size() > idx + 1
                    ? new Pair<>(entities.get(idx + 1), entities.get(idx))
                    : new Pair<>(entities.get(idx - 1), entities.get(idx));
        }
    }

    // Draws two lines: the first ending at the horizontal center in the top half,
    // the second starting at the center in the bottom half.
    private EditModels.ClipSettings buildPairBitmap(MediaAssetsComposition.AttachedMusic am, TemplateMediaAssetsComposition ct, Size baseCanvas, float exportDur, float currentTime) {
        EditModels.ClipSettings result = new EditModels.ClipSettings();
        int idx = findEntityIndex(am, currentTime);
        Pair<VideoTextEntity, VideoTextEntity> pair = splitPair(am, idx);

        EditModels.CallbackBundle leftBundle = TextRenderer.getInstance().renderTextFrame(
                pair.first, ct.editorDirectory, baseCanvas, exportDur, currentTime, true);
        EditModels.CallbackBundle rightBundle = TextRenderer.getInstance().renderTextFrame(
                pair.second, ct.editorDirectory, baseCanvas, exportDur, currentTime, true);

        // Example: frames of 400x100 and 300x100 give a raw size of 700x200. With a 600 px
        // template width the cap is 540, the scale about 0.771 and finalHeight 154.
        int rawHeight = leftBundle.overlayBitmap.getHeight() + rightBundle.overlayBitmap.getHeight();
        int rawWidth = leftBundle.overlayBitmap.getWidth() + rightBundle.overlayBitmap.getWidth();

        int maxWidth = (int) Math.min(ct.templateEditBaseSize.getWidth() * 0.9, rawWidth);
        float scale = maxWidth / (float) rawWidth;
        int finalHeight = (int) (rawHeight * scale);

        Bitmap composite = Bitmap.createBitmap(maxWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composite);

        Rect srcLeft = new Rect(0, 0, leftBundle.overlayBitmap.getWidth(), leftBundle.overlayBitmap.getHeight());
        float leftRatio = srcLeft.width() / (float) srcLeft.height();
        // Each line is drawn half the final height tall, keeping its aspect ratio. The top line is
        // right-aligned to the center only if it fits in the left half. In the example it is
        // 4*154/2 = 308 wide, more than 270, so it spans 0 to 308.
        float adjustedLeftW = leftRatio * finalHeight / 2;
        float target = maxWidth / 2f;
        RectF leftDst = new RectF(0, 0, adjustedLeftW, finalHeight / 2f);
        if (adjustedLeftW <= target) {
            leftDst = new RectF(target - adjustedLeftW, 0, target, finalHeight / 2f);
        }
        canvas.drawBitmap(leftBundle.overlayBitmap, srcLeft, leftDst, null);

        Rect srcRight = new Rect(0, 0, rightBundle.overlayBitmap.getWidth(), rightBundle.overlayBitmap.getHeight());
        float rightRatio = srcRight.width() / (float) srcRight.height();
        float adjustedRightW = rightRatio * finalHeight / 2;
        RectF rightDst = new RectF(maxWidth - adjustedRightW, finalHeight / 2f, maxWidth, finalHeight);
        // The bottom line starts at the center only if it fits, and is otherwise right-aligned to
        // the full width. In the example it is 231 wide, so it spans 270 to 501.
        if (adjustedRightW <= target) {
            rightDst = new RectF(target, finalHeight / 2f, target + adjustedRightW, finalHeight);
        }
        canvas.drawBitmap(rightBundle.overlayBitmap, srcRight, rightDst, null);

        leftBundle.overlayBitmap.recycle();
        rightBundle.overlayBitmap.recycle();

        result.bitmap = composite;
        result.speed = 0.5f;
        result.volume = 1f;

        // An even index takes the trim range and position from the top line, an odd one from the
        // bottom line. posX is that line's left edge and posY the gap to the right edge, both as
        // fractions of the width.
        if (idx % 2 == 0) {
            result.trimRange.setStartTime(pair.first.getStartTime());
            result.trimRange.setDuration(pair.first.getTimeRange().getDuration());
            result.rotation = 0f;
            result.reversed = false;
            result.posX = leftDst.left / maxWidth;
            result.posY = (maxWidth - leftDst.right) / maxWidth;
        } else {
            result.trimRange.setStartTime(pair.second.getStartTime());
            result.trimRange.setDuration(pair.second.getTimeRange().getDuration());
            result.rotation = 1 / 2f;
            result.reversed = true;
            result.posX = rightDst.left / maxWidth;
            result.posY = (maxWidth - rightDst.right) / maxWidth;
        }

        return result;
    }

    // Stacks the group of three lines around the current one; only the current line is animated.
    private EditModels.ClipSettings buildStackedBitmap(MediaAssetsComposition.AttachedMusic am, TemplateMediaAssetsComposition ct, Size baseCanvas, float exportDur, float currentTime) {
        EditModels.ClipSettings result = new EditModels.ClipSettings();

        int idx = findEntityIndex(am, currentTime);
        List<VideoTextEntity> entities = am.musicText.videoTextEntities;
        int total = entities.size();
        int groupStart = idx / 3 * 3;
        int groupEnd = Math.min(groupStart + 3, total);
        List<VideoTextEntity> group = entities.subList(groupStart, groupEnd);

        // Writes animations onto the shared entities. The current line gets a byteDance animation
        // lasting its own duration with the lyric's dance file, and the others lose theirs, so
        // later renders see these changes too.
        for (VideoTextEntity ent : group) {
            if (entities.indexOf(ent) == idx) {
                VideoTextEntity.VideoTextAnimation anim = new VideoTextEntity.VideoTextAnimation();
                anim.animationDuration = ent.getTimeRange().duration;
                anim.animationType = AnimType.byteDance.getId();
                anim.byteDance = new VideoTextEntity.ByteDanceItem(am.musicText.getByteDanceFileUri());
                ent.setAnimation(anim);
            } else {
                ent.setAnimation(null);
            }
        }

        List<EditModels.CallbackBundle> bundles = new ArrayList<>();
        int totalHeight = 0;
        int maxWidth = 0;

        for (VideoTextEntity ent : group) {
            // Each line is rendered with exportDur minus its own start time, floored at 0. The
            // last flag is false here, unlike the other two layouts.
            float offset = (float) Math.max(0, exportDur - ent.getStartTime());
            EditModels.CallbackBundle bundle = TextRenderer.getInstance()
                    .renderTextFrame(ent, ct.editorDirectory, baseCanvas, offset, currentTime, false);
            totalHeight += bundle.overlayBitmap.getHeight();
            maxWidth = Math.max(bundle.overlayBitmap.getWidth(), maxWidth);
            bundles.add(bundle);
        }

        // Scales by the widest line rather than a sum, because the lines are stacked.
        int canvasWidth = (int) Math.min(ct.templateEditBaseSize.getWidth() * 0.9, maxWidth);
        float widthScale = canvasWidth / (float) maxWidth;
        int canvasHeight = (int) (totalHeight * widthScale);
        Bitmap composite = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composite);

        // Each row is one slice tall and centered, with its width from the aspect ratio. Row i
        // starts at i*slice/2, so rows overlap by half a slice. Canvas height 300 with three lines
        // gives rows at 0-100, 50-150 and 100-200.
        float slice = (float) canvasHeight / bundles.size();
        for (int i = 0; i < bundles.size(); i++) {
            EditModels.CallbackBundle b = bundles.get(i);
            Rect src = new Rect(0, 0, b.overlayBitmap.getWidth(), b.overlayBitmap.getHeight());
            float aspect = src.width() / (float) src.height();
            float dstW = aspect * slice;
            float centerX = canvasWidth / 2f;
            RectF dst = new RectF(
                    centerX - dstW / 2f,
                    i * slice - i * slice / 2f,
                    centerX + dstW / 2f,
                    (i + 1) * slice - i * slice / 2f);
            canvas.drawBitmap(b.overlayBitmap, src, dst, null);
            b.overlayBitmap.recycle();
        }

        result.bitmap = composite;
        return result;
    }

    // Draws up to four lines from the current one, leaving one empty row above the first.
    private EditModels.ClipSettings buildGridBitmap(MediaAssetsComposition.AttachedMusic am, TemplateMediaAssetsComposition ct, Size baseCanvas, float exportDur, float currentTime) {
        EditModels.ClipSettings result = new EditModels.ClipSettings();

        int idx = findEntityIndex(am, currentTime);
        List<VideoTextEntity> group = collectEntities(am, idx);

        List<EditModels.CallbackBundle> bundles = new ArrayList<>();
        int totalHeight = 0;
        int maxWidth = 0;

        for (VideoTextEntity ent : group) {
            EditModels.CallbackBundle bundle = TextRenderer.getInstance()
                    .renderTextFrame(ent, ct.editorDirectory, baseCanvas, exportDur, currentTime, true);
            totalHeight += bundle.overlayBitmap.getHeight();
            maxWidth = Math.max(bundle.overlayBitmap.getWidth(), maxWidth);
            bundles.add(bundle);
        }

        // Same width cap and scaling as the stacked layout, but this layout uses the render flag
        // true and the unchanged exportDur.
        int canvasWidth = (int) Math.min(ct.templateEditBaseSize.getWidth() * 0.9, maxWidth);
        float widthScale = canvasWidth / (float) maxWidth;
        int canvasHeight = (int) (totalHeight * widthScale);
        // The canvas is one slice taller than the content height so the rows can start one slice
        // down. With four lines this is 5/4 of the content height, rounded up.
        Bitmap composite = Bitmap.createBitmap(canvasWidth, (int) Math.ceil(canvasHeight + (float) canvasHeight / bundles.size()), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(composite);
        float slice = (float) canvasHeight / bundles.size();

        for (int i = 0; i < bundles.size(); i++) {
            EditModels.CallbackBundle b = bundles.get(i);
            Rect src = new Rect(0, 0, b.overlayBitmap.getWidth(), b.overlayBitmap.getHeight());
            float aspect = src.width() / (float) src.height();
            float dstW = aspect * slice;
            float centerX = canvasWidth / 2f;
            RectF dst = new RectF(
                    centerX - dstW / 2f,
                    i * slice + slice,
                    centerX + dstW / 2f,
                    (i + 1) * slice + slice);
            canvas.drawBitmap(b.overlayBitmap, src, dst, null);
            b.overlayBitmap.recycle();

            // Only the first drawn line sets the trim range and the position fractions.
            if (i == 0) {
                VideoTextEntity first = group.get(0);
                result.trimRange.setStartTime(first.getStartTime());
                result.trimRange.setDuration(first.getTimeRange().getDuration());
                result.posX = dst.left / canvasWidth;
                result.posY = (canvasWidth - dst.right) / canvasWidth;

                // With a second line, sourceRange runs from 0.2 before the first line's end up to
                // the second line's start. A first line ending at 5.0 and a second starting at 5.5
                // give start 4.8 and duration 0.7.
                if (bundles.size() > 1) {
                    VideoTextEntity second = group.get(1);
                    result.sourceRange.setStartTime(first.getTimeRange().getEndTime() - overlapRatio);
                    result.sourceRange.setDuration(second.getStartTime() - first.getTimeRange().getEndTime() + overlapRatio);
                }
            }
        }

        result.bitmap = composite;
        // These fields come from the line count n as 1/(n+1), 1/(n+1) and 1 - 1/(n+1). Four lines
        // give 0.2, 0.2 and 0.8, and one line gives 0.5 for all three.
        result.speed = 1.0f / (bundles.size() + 1);
        result.reversed = false;
        result.rotation = 1.0f / (bundles.size() + 1);
        result.volume = 1.0f - 1.0f / (bundles.size() + 1);

        return result;
    }

    public static MusicTextBitmapBuilder getInstance() {
        // Creation is checked again under the class lock. The private constructor leaves
        // getInstance as the only way to obtain the builder.
        if (instance == null) {
            synchronized (MusicTextBitmapBuilder.class) {
                if (instance == null) {
                    instance = new MusicTextBitmapBuilder();
                }
            }
        }
        return instance;
    }

    private MusicTextBitmapBuilder() {
    }
}
