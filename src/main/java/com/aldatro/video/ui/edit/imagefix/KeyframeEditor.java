/*
 * Edits and reads the keyframed position, scale, rotation, opacity, adjust and filter values of
 * video clips, picture-in-picture mosaic layers and text entities, and places overlay views to
 * match. The clip and mosaic edit methods share one path: turn the playhead into seconds relative
 * to the item, change the asset's base metadata when the item has no non-follow keyframe or the
 * time falls before it, otherwise update the keyframe whose time window covers the playhead, or
 * append a snapshot keyframe and re-sort. Follow keyframes (isFollow) are skipped by the window
 * check and are moved in step by translateFollowers and applyFollowerTransform whenever base
 * metadata changes. Layout methods turn normalized centers (0..1, y growing downward) into view
 * translations measured from the canvas center.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.ParamsType;
import com.aldatro.video.ui.edit.view.KeyFrameView;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoAdjust;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoFilter;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WordsKeyframe;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;

import java.util.Collections;
import java.util.List;

/**
 * Holds no state of its own apart from a log tag; every edit mutates the model objects passed in,
 * so callers must re-render or re-layout afterwards.
 */
public class KeyframeEditor {
    private static final String TAG = "";

    /**
     * Result of findOrAddClipKeyframe: the keyframe to edit at the playhead, and hit, which is
     * true only when that keyframe was just created and appended.
     */
    public static class KeyframeResult {
        public Keyframe keyframe;
        public boolean hit;

        KeyframeResult(Keyframe keyframe, boolean hit) {
            this.keyframe = keyframe;
            this.hit = hit;
        }
    }

    /// 根据图片缩放因子位置，旋转角度，尺寸等 来更改关键帧集合
    public static KeyframeResult findOrAddClipKeyframe(NvsClip clip, MediaAsset asset, long currentTimeUS, Point scale) {
        // Null is returned only for a null asset or clip; every other outcome is a KeyframeResult.
        // With no usable keyframe, or a playhead before the clip's in point, the result carries a
        // null keyframe so the caller edits metadata instead. Otherwise the keyframe whose window
        // covers the playhead is returned with hit false, or a new one is built from metadata or
        // from the clip's Transform 2D fx and appended with hit true.
        if (asset == null || clip == null) return null;
        MediaAsset.Metadata metadata = asset.getMetadata();
        // Seconds from the clip's in point; e.g. 3,500,000 us with an in point of 1,000,000 us
        // gives 2.5 s, and anything before the in point is negative.
        double currentTime = (currentTimeUS - clip.getInPoint()) / 1000000.0;

        // hasUnfollowedKeyframe returning true also guarantees a non-empty list, which
        // findKeyframeAt needs because it reads index 0 unconditionally.
        if (currentTime < 0 || !hasUnfollowedKeyframe(asset.keyframes)) return new KeyframeResult(null, false);
        // Looked up before the window test so that, when a keyframe is near, this is the one
        // handed back; when none is near it is replaced below.
        Keyframe keyframe = findKeyframeAt(currentTime, asset.keyframes, asset.range);
        if (!hasKeyframeNear(currentTime, asset.keyframes, asset.range)) {
            keyframe = new Keyframe();
            // Keyframe times are stored in the asset range's time base, so the range start is
            // added back; hasKeyframeNear and findKeyframeAt subtract it again.
            keyframe.time = currentTime + asset.range.getStartTime();
            // Without a Transform 2D attachment the clip shows its metadata transform, so the
            // snapshot copies metadata; with one, the fx values at this time are what is on screen
            // and are sampled instead.
            if (clip.getAttachment("Transform 2D") == null) {
                keyframe.center = new Point(metadata.center.x, metadata.center.y);
                keyframe.opacity = (float) asset.videoAdjust.getOpacity();
                keyframe.rotation = metadata.rotation;
                keyframe.scale = metadata.scale;
            } else {
                NvsFx fx = (NvsVideoFx) clip.getAttachment("Transform 2D");
                // The fx is queried in microseconds relative to the clip's in point, the same
                // offset as currentTime but not converted to seconds.
                long time = currentTimeUS - clip.getInPoint();
                double scaleVal = fx.getFloatValAtTime("Scale X", time);
                double xVal = fx.getFloatValAtTime("Trans X", time);
                double yVal = fx.getFloatValAtTime("Trans Y", time);
                double anchorX = fx.getFloatValAtTime("Anchor X", time);
                double anchorY = fx.getFloatValAtTime("Anchor Y", time);
                double opacity = fx.getFloatValAtTime("Opacity", time);
                double rotation = fx.getFloatValAtTime("Rotation", time);

                // The fx uses a -1..1 space with y up, the keyframe a 0..1 space with y down; e.g.
                // Trans X 0.5 and Anchor X 0 give x 0.75, Trans Y 0.5 and Anchor Y 0 give y 0.25.
                keyframe.center = new Point((xVal + anchorX + 1)/2, (1 - (yVal + anchorY))/2);
                keyframe.opacity = (float) opacity;
                // The fx scale is divided by the per-axis fit factor and the smaller result kept;
                // e.g. scale (0.5, 1.0) and Scale X 1.0 give min(2.0, 1.0) = 1.0.
                keyframe.scale = (float) Math.min(1/scale.x*scaleVal, 1/scale.y*scaleVal);
                // Fx rotation is in degrees with the opposite sign; 90 becomes -PI/2 radians here.
                keyframe.rotation = (float) (-rotation * Math.PI / 180);
            }

            // Appended at the end and then reordered by asset.sort(), because findKeyframeAt keeps
            // the last qualifying keyframe in list order and the interpolation scans assume the
            // list runs in time order.
            asset.keyframes.add(keyframe);
            asset.sort();
            return new KeyframeResult(keyframe, true);
        } else {
            return new KeyframeResult(keyframe, false);
        }
    }

    /// 根据图片缩放因子位置，旋转角度，尺寸等 来设置控件位置及大小
    public static void applyAssetLayout(MediaAsset asset, JYVideoRelativeLayout layout, Size canvasSize, Point scale) {
        // A null clip and time -1 force applyClipLayout into its metadata-only branch, so a plain
        // asset is laid out from its stored center, size and rotation.
        applyClipLayout(null, -1, asset, layout, canvasSize, scale);
    }

    /// 根据图片缩放因子位置，旋转角度，尺寸等 来设置控件位置及大小
    public static void applyMosaicLayout(MosaicLayer mosaic, long currentTime, JYVideoRelativeLayout layout, Size canvasSize, Point scale) {
        if (mosaic == null) {
            return;
        }
        MediaAsset asset = mosaic.asset;
        if (asset == null) {
            return;
        }
        if (canvasSize == null) {
            // A missing canvas falls back to 720x1280 so the pixel conversions below still have a
            // size to multiply by.
            canvasSize = new Size(720, 1280);
        }
        MediaAsset.Metadata metadata = asset.getMetadata();
        Rect rect = asset.displayRect(canvasSize, scale);
        // Any keyframe, follow keyframes included, selects the animated branch; there the view
        // gets the mosaic's interpolated center and its time-dependent rect, and its rotation is
        // left as it is.
        if (asset.keyframes.size() > 0) {
            Point anim = mosaic.getKeyframeAnimCenter();
            // Normalized center to pixel offset from the canvas center; e.g. x 0.75 on a 720 wide
            // canvas gives +180 px.
            double canvasX = (anim.x - 0.5) * canvasSize.getWidth();
            double canvasY = (0.5 - anim.y) * canvasSize.getHeight();

            Rect timeRect = mosaic.displayRect(canvasSize, currentTime);
            layout.setViewSize(new Size((int) timeRect.width, (int) timeRect.height));
            layout.setTranslationX((float) canvasX);
            // Negating (0.5 - y) * height yields (y - 0.5) * height, so y 0.25 on a 1280 high
            // canvas moves the view 320 px up.
            layout.setTranslationY((float) -canvasY);

        } else {
            // Metadata rotation is in radians; the two negations cancel, so 0.5 * PI radians sets
            // a view rotation of +90 degrees.
            double rotation = -metadata.rotation * 180 / Math.PI;
            layout.setViewSize(new Size((int) rect.width, (int) rect.height));
            layout.setRotation((float) -rotation);

            double canvasX = (metadata.center.x - 0.5) * canvasSize.getWidth();
            double canvasY = (0.5 - metadata.center.y) * canvasSize.getHeight();
            layout.setTranslationX((float) canvasX);
            layout.setTranslationY((float) -canvasY);
        }
    }

    /// 根据图片缩放因子位置，旋转角度，尺寸等 来设置控件位置及大小
    public static void applyClipLayout(NvsClip clip, long currentTimeUS, MediaAsset asset, JYVideoRelativeLayout layout, Size canvasSize, Point scale) {
        if (asset == null) {
            return;
        }
        if (canvasSize == null) {
            canvasSize = new Size(720, 1280);
        }
        MediaAsset.Metadata metadata = asset.getMetadata();
        Rect rect = asset.displayRect(canvasSize, scale);
        // Any of a missing clip, a negative playhead or no Transform 2D attachment drops to the
        // metadata layout; only a clip carrying that fx is laid out from time-sampled values.
        if (clip == null || currentTimeUS < 0 || clip.getAttachment("Transform 2D") == null) {
            double rotation = -metadata.rotation * 180 / Math.PI;
            layout.setViewSize(new Size((int) rect.width, (int) rect.height));
            layout.setRotation((float) -rotation);

            double canvasX = (metadata.center.x - 0.5) * canvasSize.getWidth();
            double canvasY = (0.5 - metadata.center.y) * canvasSize.getHeight();
            layout.setTranslationX((float) canvasX);
            layout.setTranslationY((float) -canvasY);
        } else {
            NvsFx fx = (NvsVideoFx) clip.getAttachment("Transform 2D");
            long time = currentTimeUS - clip.getInPoint();
            // A playhead before the clip's in point leaves the layout untouched rather than
            // sampling the fx at a negative time.
            if (time < 0) {
                return;
            }
            double scaleVal = fx.getFloatValAtTime("Scale X", time);
            double xVal = fx.getFloatValAtTime("Trans X", time);
            double yVal = fx.getFloatValAtTime("Trans Y", time);
            double anchorX = fx.getFloatValAtTime("Anchor X", time);
            double anchorY = fx.getFloatValAtTime("Anchor Y", time);
            double rotation = fx.getFloatValAtTime("Rotation", time);

            // Same fx-to-keyframe center mapping as findOrAddClipKeyframe: Trans plus Anchor in
            // -1..1 with y up becomes 0..1 with y down.
            Point center = new Point((xVal + anchorX + 1)/2, (1 - (yVal + anchorY))/2);
            // The sampled Scale X is used for both axes, so the rect is sized as if the fx scaled
            // uniformly.
            Rect timeRect = asset.displayRect((float)scaleVal, (float)scaleVal, center, canvasSize, scale, (float) scaleVal);
            layout.setViewSize(new Size((int) timeRect.width, (int) timeRect.height));
            // The fx rotation is already in degrees; only its sign is flipped, so Rotation 30 sets
            // the view to -30 degrees.
            layout.setRotation((float) -rotation);

            double canvasX = (center.x - 0.5) * canvasSize.getWidth();
            double canvasY = (0.5 - center.y) * canvasSize.getHeight();
            layout.setTranslationX((float) canvasX);
            layout.setTranslationY((float) -canvasY);
        }
    }

    /// 根据当前出现的多语言类型来设置文字位置大小
    public static void applyTextLayout(NvsTimelineVideoFx fx, long showingTimeUS, String language, VideoTextEntity entity, JYVideoRelativeLayout layout, Size canvasSize) {
        if (fx == null) {
            return;
        }
        if (canvasSize == null) {
            canvasSize = new Size(720, 1280);
        }
        // A negative playhead means nothing is showing; the method returns before touching the
        // layout.
        if (showingTimeUS < 0) {
            return;
        }
        // Text keyframes are looked up in seconds of the absolute playhead, with no offset for the
        // text's own start.
        float time = showingTimeUS / 1000000f;
        Keyframe state = entity.getPlayKeyframeInfo(time);
        Point pos = state.center;
        Size textSize = TextRenderer.getInstance().measureRenderedSize(entity, language, canvasSize, time);
        // The rendered text size is enlarged by 10 percent for the editing frame; 200x50 becomes
        // 220x55 after int truncation.
        Size size = new Size((int) (textSize.getWidth() * 1.1), (int) (textSize.getHeight() * 1.1));

        // Same radians-to-degrees mapping as the asset layouts: the keyframe's rotation of PI/4
        // ends as a view rotation of 45 degrees.
        double rotation = -state.rotation * 180 / Math.PI;
        layout.setViewSize(new Size(size.getWidth(), size.getHeight()));
        layout.setRotation((float) -rotation);

        double canvasX = (pos.x - 0.5) * canvasSize.getWidth();
        double canvasY = (0.5 - pos.y) * canvasSize.getHeight();
        layout.setTranslationX((float) canvasX);
        layout.setTranslationY((float) -canvasY);
    }

    /**
     * Scales src to fit inside renderSize with its aspect kept, dividing both sides by the larger
     * ratio; e.g. 1920x1080 into 720x1280 gives max(2.667, 0.844) = 2.667 and 720x405, while
     * 360x640 into 720x1280 is scaled up to 720x1280. Null inputs fall back to 720x1280, and the
     * results are truncated to int.
     */
    public static Size fitSize(Size src, Size renderSize) {
        if (src == null) {
            src = new Size(720, 1280);
        }
        if (renderSize == null) {
            renderSize = new Size(720, 1280);
        }
        float scale = Math.max((float) src.getWidth() / renderSize.getWidth(), (float) src.getHeight() / renderSize.getHeight());
        return new Size((int) (src.getWidth() / scale), (int) (src.getHeight() / scale));
    }

    //排序字幕的关键帧
    private static void sortWordsKeyframes(List<WordsKeyframe> keyframes) {
        // Sorts by getTimeL ascending; Collections.sort is stable, so keyframes with equal times
        // keep their relative order. A comparator or sort exception is only logged and the method
        // returns.
        try {
            Collections.sort(keyframes, (o1, o2) -> {
                if (o1.getTimeL() > o2.getTimeL()) {
                    return +1;
                } else if (o1.getTimeL() < o2.getTimeL()) {
                    return -1;
                }
                return 0;
            });
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    /**
     * 设置文字初完变化透明度
     *
     * @param fx 根据文字，找到其对应的fx，好直接在时间线刷新效果
     * @param showingTimeUS 当前用户选中的时间，在此时间上的属性，会设置成功
     * @param entity 文字实体
     * @param composition 素材组合
     * @param value 设置的值
     * @return 是否返回成功
     */
    public static boolean setTextOpacity(NvsTimelineVideoFx fx, long showingTimeUS, VideoTextEntity entity, TemplateMediaAssetsComposition composition, float value) {
        if (fx == null || entity == null) {
            return false;
        }
        // With no keyframes the opacity is a property of the whole text, and the stroke alpha is
        // set to the same value so outline and fill fade together.
        if(entity.getKeyframes().size() == 0) {
            entity.setTextAlpha(value);
            entity.setStrokeAlpha(entity.getTextAlpha());
            return true;
        }
        float time = showingTimeUS / 1000000f;
        // Read before the window test so that an existing keyframe near the playhead is the one
        // updated; the list is non-empty here, which findWordsKeyframeAt requires.
        Keyframe keyframe = findWordsKeyframeAt(time, entity.getKeyframes());
        // When no keyframe covers the playhead, a snapshot of the interpolated state at that time
        // is appended and value is not written on this call; value goes into a keyframe only when
        // one already covers the time.
        if (!hasWordsKeyframeNear(time, entity.getKeyframes())) {
            Keyframe newKeyframe = entity.getPlayKeyframeInfo(time);
            newKeyframe.time = time;
            ((List) entity.getKeyframes()).add(newKeyframe);
            sortWordsKeyframes(entity.getKeyframes());
        } else {
            keyframe.opacity = value;
        }
        return true;
    }

    /**
     * 旋转和缩放文字
     */
    public static boolean scaleTextRotation(NvsTimelineVideoFx fx, long showingTimeUS, VideoTextEntity entity, TemplateMediaAssetsComposition composition, float dScale, float dRot) {
        if (fx == null || entity == null) {
            return false;
        }
        if(entity.getKeyframes().size() == 0) {
            // dRot is subtracted as dRot / 90 * PI, so dRot 45 lowers the angle by PI/2, and a
            // positive dRot turns the text clockwise as the comment below states.
            entity.setAngle((float) (entity.getAngle() - (dRot/90.0*Math.PI)));
            float maxValNow = entity.getFontSizeInPercent() * dScale;
            // The product is clamped to 0..1; e.g. a size of 0.6 with dScale 2 becomes 1.2 and is
            // stored as 1.0.
            maxValNow = Math.max(Math.min(maxValNow, 1.0f), 0.0f);
            entity.setFontSizeInPercent(maxValNow);
            return true;
        }
        float time = showingTimeUS / 1000000f;
        WordsKeyframe keyframe = findWordsKeyframeAt(time, entity.getKeyframes());
        if (!hasWordsKeyframeNear(time, entity.getKeyframes())) {
            Keyframe newKeyframe = entity.getPlayKeyframeInfo(time);
            newKeyframe.time = time;
            ((List) entity.getKeyframes()).add(newKeyframe);
            sortWordsKeyframes(entity.getKeyframes());
        } else {
            //顺时针旋转
            keyframe.rotation -= (dRot/90.0*Math.PI);

            float maxValNow = keyframe.getFontSizeInPercent() * dScale;
            maxValNow = Math.max(Math.min(maxValNow, 1.0f), 0.0f);
            keyframe.setFontSizeInPercent(maxValNow);
        }
        return true;
    }

    /**
     * 设置文字平移
     * @param fx 根据文字，找到其对应的fx，好直接在时间线刷新效果
     * @param showingTimeUS 当前用户选中的时间，在此时间上的属性，会设置成功
     * @param entity 文字实体
     * @param composition 素材组合
     * @param canvasSize 容器画布大小
     * @return 是否返回成功
     */
    public static boolean moveTextByOffset(NvsTimelineVideoFx fx, long showingTimeUS, VideoTextEntity entity, TemplateMediaAssetsComposition composition, float offsetX, float offsetY, Size canvasSize) {
        if (entity == null) {
            return false;
        }
        if (fx == null) {
            return false;
        }
        // The translated twin of a source text follows its moves only in the keyframe-free branch;
        // keyframe edits below change only this entity.
        VideoTextEntity langText = findLanguageTwin(entity, composition);
        if(entity.getKeyframes().size() == 0) {
            Point pos = entity.getPosition();
            // Pixel offsets become fractions of the canvas; 72 px on a 720 wide canvas adds 0.1 to
            // x. canvasSize must be non-null here, as no default is applied.
            pos.x += offsetX / canvasSize.getWidth();
            pos.y += offsetY / canvasSize.getHeight();
            //更新字幕属性值
            entity.setPosition(pos);
            if (langText != null) {
                pos = langText.getPosition();
                pos.x += offsetX / canvasSize.getWidth();
                pos.y += offsetY / canvasSize.getHeight();
                //更新字幕属性值(结束)
                langText.setPosition(pos);
            }
            return true;
        }
        float time = showingTimeUS / 1000000f;
        WordsKeyframe keyframe = findWordsKeyframeAt(time, entity.getKeyframes());
        if (!hasWordsKeyframeNear(time, entity.getKeyframes())) {
            Keyframe newKeyframe = entity.getPlayKeyframeInfo(time);
            newKeyframe.time = time;
            ((List) entity.getKeyframes()).add(newKeyframe);
            sortWordsKeyframes(entity.getKeyframes());
        } else {
            // The new center is the covering keyframe's center plus the offset; the keyframe gets
            // a fresh Point rather than having its old one changed.
            double x = keyframe.center.x;
            double y = keyframe.center.y;
            x += offsetX / canvasSize.getWidth();
            y += offsetY / canvasSize.getHeight();
            //更新关键帧属性值（结束）
            keyframe.center = new Point(x, y);
        }
        return true;
    }

    /**
     * 设置文字偏角度和大小
     * @param fx 根据文字，找到其对应的fx，好直接在时间线刷新效果
     * @param showingTimeUS 当前用户选中的时间，在此时间上的属性，会设置成功
     * @param entity 文字实体
     * @param composition 素材组合
     * @param textSize 设置文字的大小, 0 - 1
     * @param rotation 设置文字的角度
     * @return 是否返回成功
     */
    public static boolean setTextAngleAndSize(NvsTimelineVideoFx fx, long showingTimeUS, VideoTextEntity entity, TemplateMediaAssetsComposition composition, float textSize, float rotation) {
        if (fx == null || entity == null) {
            return false;
        }
        // textSize is clamped to 0..1 before either branch, so 1.3 is stored as 1.0.
        float maxValNow = Math.max(Math.min(textSize, 1.0f), 0.0f);
        if(entity.getKeyframes().size() == 0) {
            // Absolute, not relative: rotation is stored as rotation / 90 * PI, so 45 gives PI/2.
            entity.setAngle((float) (rotation/90.0*Math.PI));
            entity.setFontSizeInPercent(maxValNow);
            // The return value reports only whether a keyframe was appended: false here and after
            // updating an existing keyframe, true only when the snapshot is added.
            return false;
        }
        float time = showingTimeUS / 1000000f;
        WordsKeyframe keyframe = findWordsKeyframeAt(time, entity.getKeyframes());
        if (!hasWordsKeyframeNear(time, entity.getKeyframes())) {
            Keyframe newKeyframe = entity.getPlayKeyframeInfo(time);
            newKeyframe.time = time;
            ((List) entity.getKeyframes()).add(newKeyframe);
            sortWordsKeyframes(entity.getKeyframes());
            return true;
        } else {
            //更新关键帧属性值
            keyframe.rotation = (float) (rotation/90.0*Math.PI);
            keyframe.setFontSizeInPercent(maxValNow);
        }
        return false;
    }

    /**
     * 设置文字位置
     * @param fx 根据文字，找到其对应的fx，好直接在时间线刷新效果
     * @param showingTimeUS 当前用户选中的时间，在此时间上的属性，会设置成功
     * @param entity 文字实体
     * @param composition 素材组合
     * @param canvasSize 容器画布大小
     * @return 是否返回成功
     */
    public static boolean setTextPosition(NvsTimelineVideoFx fx, long showingTimeUS, VideoTextEntity entity, TemplateMediaAssetsComposition composition, float x, float y, Size canvasSize) {
        if (entity == null) {
            return false;
        }
        if (fx == null) {
            return false;
        }
        VideoTextEntity langText = findLanguageTwin(entity, composition);
        if(entity.getKeyframes().size() == 0) {
            Point pos = entity.getPosition();
            // Absolute pixel targets become normalized positions; x 360 on a 720 wide canvas gives
            // 0.5. The twin translation text is placed at the same point.
            pos.x = x / canvasSize.getWidth();
            pos.y = y / canvasSize.getHeight();
            //更新字幕属性值
            entity.setPosition(pos);
            if (langText != null) {
                pos = langText.getPosition();
                pos.x = x / canvasSize.getWidth();
                pos.y = y / canvasSize.getHeight();
                //更新字幕属性值(结束)
                langText.setPosition(pos);
            }
            return false;
        }
        float time = showingTimeUS / 1000000f;
        Keyframe keyframe = findWordsKeyframeAt(time, entity.getKeyframes());
        if (!hasWordsKeyframeNear(time, entity.getKeyframes())) {
            Keyframe newKeyframe = entity.getPlayKeyframeInfo(time);
            newKeyframe.time = time;
            ((List) entity.getKeyframes()).add(newKeyframe);
            sortWordsKeyframes(entity.getKeyframes());
            // True tells the caller a keyframe was appended; the requested x and y are not written
            // into that new keyframe on this call.
            return true;
        } else {
            //更新关键帧属性值（结束）
            keyframe.center = new Point(x / canvasSize.getWidth(), y / canvasSize.getHeight());
        }
        return false;
    }

    /**
     * 设置画中画缩放
     *
     * @param mosaic 画中画图层
     * @param showingTimeUS 当前用户选中的时间，在此时间上的属性，会设置成功
     * @param scaleX 设置画中画尺寸大小
     * @return 是否新增了关键帧
     */
    public static boolean setMosaicScale(MosaicLayer mosaic, long showingTimeUS, float scaleX, float scaleY) {
        if (mosaic != null) {
            MediaAsset asset = mosaic.asset;
            if (asset != null) {
                MediaAsset.Metadata metadata = asset.getMetadata();
                // Mosaic time is measured from the mosaic's own showing time, not a clip in point;
                // a negative value means the playhead is before the mosaic.
                double time = (showingTimeUS - mosaic.getShowingTimeL()) / 1000000.0;

                if (!hasUnfollowedKeyframe(asset.keyframes) || time < 0) {
                    metadata.scaleX = scaleX;
                    metadata.scaleY = scaleY;
                    // The uniform scale is the larger axis; scaleX 1.2 and scaleY 0.8 store 1.2.
                    // Follow keyframes are then overwritten with the new metadata so they match
                    // the base.
                    metadata.setScale(Math.max(scaleX, scaleY));
                    applyFollowerTransform(asset.keyframes, metadata.scale, metadata.scaleX, metadata.scaleY, metadata.getRotation());
                    return false;
                }
                //获取到对应的关键帧
                Keyframe keyframe = findKeyframeAt(time, asset.keyframes, asset.range);
                //判断对应的关键帧是否是在该时间点，如果有，就更新即可
                if (hasKeyframeNear(time, asset.keyframes, asset.range)) {
                    // Only this keyframe changes here; follow keyframes and metadata keep their
                    // values.
                    keyframe.scale = Math.max(scaleX, scaleY);
                    keyframe.scaleX = scaleX;
                    keyframe.scaleY = scaleY;
                } else { //没有的情况下，那么需要同步新增一个关键帧
                    // The appended keyframe records the mosaic's current animated center and
                    // scale, not the requested scaleX and scaleY; a later call at the same time
                    // falls in its window and writes them.
                    Keyframe keyframe2 = new Keyframe();
                    keyframe2.time = time + asset.range.getStartTime();
                    Point point = mosaic.getKeyframeAnimCenter();
                    keyframe2.center = new Point(point.x, point.y);
                    keyframe2.opacity = (float) asset.videoAdjust.getOpacity();
                    keyframe2.rotation = metadata.getRotation();
                    keyframe2.scale = mosaic.getKeyframeAnimScale();
                    keyframe2.scaleX = mosaic.getKeyframeAnimScaleX();
                    keyframe2.scaleY = mosaic.getKeyframeAnimScaleY();

                    asset.keyframes.add(keyframe2);
                    asset.sort();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置片段的缩放和旋转
     *
     * @param clip 片段
     * @param showingTimeUS 当前用户选中的时间，在此时间上的属性，会设置成功
     * @param asset 该片段，对应的媒体素材
     * @param scaleX 设置画中画尺寸大小
     * @param rotationDgree 设置旋转的角度
     * @param videoResolution 视频画布
     * @return 是否新增了关键帧
     */
    public static boolean setClipScaleRotation(NvsClip clip, long showingTimeUS, MediaAsset asset, float scaleX, float scaleY, float rotationDgree, Point videoResolution) {
        if (asset != null) {
            if (clip != null) {
                MediaAsset.Metadata metadata = asset.getMetadata();
                // Seconds from the clip's in point; a negative value sends the edit to metadata.
                double time = (showingTimeUS - clip.getInPoint()) / 1000000.0;

                //没有可用的关键帧时，直接修改素材的元数据
                if (!hasUnfollowedKeyframe(asset.keyframes) || time < 0) {
                    metadata.scaleX = scaleX;
                    metadata.scaleY = scaleY;
                    metadata.setScale(Math.max(scaleX, scaleY));
                    // rotationDgree is converted as rotationDgree / 90 * PI, so 90 stores PI
                    // radians; this is an absolute value, replacing the previous rotation.
                    metadata.rotation = (float) (rotationDgree / 90.0f * Math.PI);
                    applyFollowerTransform(asset.keyframes, metadata.scale, metadata.scaleX, metadata.scaleY, metadata.getRotation());
                    return false;
                }

                //获取当前时间点附近的所有关键帧，没有，则新增一个关键帧
                Keyframe keyframe = findKeyframeAt(time, asset.keyframes, asset.range);
                if (hasKeyframeNear(time, asset.keyframes, asset.range)) {
                    // scaleX and scaleY are not stored on the keyframe in this branch, only the
                    // uniform maximum and the rotation.
                    keyframe.scale = Math.max(scaleX, scaleY);
                    keyframe.rotation = (float) (rotationDgree / 90.0f * Math.PI);
                    // Metadata is unchanged here, so this re-copies the current base transform
                    // onto follow keyframes.
                    applyFollowerTransform(asset.keyframes, metadata.scale, metadata.scaleX, metadata.scaleY, metadata.getRotation());
                } else {
                    Keyframe keyframe2 = new Keyframe();
                    keyframe2.time = time + asset.range.getStartTime();
                    // Set first for the metadata branch; the Transform 2D branch below overwrites
                    // it with the sampled fx scale.
                    keyframe2.scale = Math.max(scaleX, scaleY);

                    if (clip.getAttachment("Transform 2D") == null) {
                        keyframe2.center = new Point(metadata.center.x, metadata.center.y);
                        keyframe2.opacity = (float) asset.videoAdjust.getOpacity();
                        keyframe2.rotation = (float) (rotationDgree / 90.0 * Math.PI);
                    } else {
                        NvsFx fx = (NvsVideoFx) clip.getAttachment("Transform 2D");
                        long timeInClip = showingTimeUS - clip.getInPoint();
                        double scaleVal = fx.getFloatValAtTime("Scale X", timeInClip);
                        double xVal = fx.getFloatValAtTime("Trans X", timeInClip);
                        double yVal = fx.getFloatValAtTime("Trans Y", timeInClip);
                        double anchorX = fx.getFloatValAtTime("Anchor X", timeInClip);
                        double anchorY = fx.getFloatValAtTime("Anchor Y", timeInClip);
                        double opacity = fx.getFloatValAtTime("Opacity", timeInClip);
                        double rotation = fx.getFloatValAtTime("Rotation", timeInClip);
                        keyframe2.center = new Point((xVal + anchorX + 1)/2, (1 - (yVal + anchorY))/2);
                        keyframe2.opacity = (float) opacity;
                        // videoResolution plays the role of the per-axis fit factor used by the
                        // other samplers; e.g. (0.5, 1.0) and Scale X 1.0 give min(2.0, 1.0) =
                        // 1.0.
                        keyframe2.scale = (float) Math.min(1/videoResolution.x*scaleVal, 1/videoResolution.y*scaleVal);
                        keyframe2.rotation = (float) (-rotation * Math.PI / 180);
                    }

                    asset.keyframes.add(keyframe2);
                    asset.sort();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 移动画中画
     *
     * @param mosaic 画中画图层
     * @param showingTimeUS 当前用户选中的时间，在此时间上的属性，会设置成功
     * @param offsetX 目标位置X（像素坐标）
     * @param canvasSize 画布的大小
     * @param scale 缩放值
     */
    public static boolean moveMosaicTo(MosaicLayer mosaic, long showingTimeUS, float offsetX, float offsetY, Size canvasSize, Point scale) {
        if (mosaic != null) {
            MediaAsset asset = mosaic.asset;
            if (asset != null) {
                MediaAsset.Metadata metadata = asset.getMetadata();
                // Time is relative to the mosaic's showing time in seconds; a negative value edits
                // metadata.
                double time = (showingTimeUS - mosaic.getShowingTimeL()) / 1000000.0;

                if (!hasUnfollowedKeyframe(asset.keyframes) || time < 0) {
                    // offsetX and offsetY are absolute pixel targets, so the move is computed as a
                    // delta from the current center; e.g. 540 px on a 720 wide canvas with center
                    // x 0.5 gives +0.25.
                    double left = offsetX / canvasSize.getWidth() - metadata.center.x;
                    double top = offsetY / canvasSize.getHeight() - metadata.center.y;
                    metadata.center.x += left;
                    metadata.center.y += top;
                    // Follow keyframes are shifted by the same delta so they keep their offset
                    // from the moved base.
                    translateFollowers(asset.keyframes, left, top);
                    return false;
                }
                Keyframe keyframe = findKeyframeAt(time, asset.keyframes, asset.range);
                if (hasKeyframeNear(time, asset.keyframes, asset.range)) {
                    // The delta is taken from the covering keyframe's own center, then followers
                    // are shifted by it after the keyframe is placed on the target.
                    double dx = offsetX / canvasSize.getWidth() - keyframe.center.x;
                    double dy = offsetY / canvasSize.getHeight() - keyframe.center.y;
                    keyframe.center = new Point(offsetX / canvasSize.getWidth(), offsetY / canvasSize.getHeight());
                    translateFollowers(asset.keyframes, dx, dy);
                } else {
                    // The appended snapshot holds the mosaic's current animated center, not the
                    // target position; a further call at the same time moves it.
                    Keyframe keyframe2 = new Keyframe();
                    keyframe2.time = time + asset.range.getStartTime();
                    Point point = mosaic.getKeyframeAnimCenter();
                    keyframe2.center = new Point(point.x, point.y);
                    keyframe2.opacity = (float) asset.videoAdjust.getOpacity();
                    keyframe2.rotation = metadata.getRotation();
                    keyframe2.scale = mosaic.getKeyframeAnimScale();
                    keyframe2.scaleX = mosaic.getKeyframeAnimScaleX();
                    keyframe2.scaleY = mosaic.getKeyframeAnimScaleY();
                    asset.keyframes.add(keyframe2);
                    asset.sort();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 修改片段位置参数
     *
     * @param clip 片段
     * @param showingTimeUS 当前用户选中的时间
     * @param asset 该片段，对应的媒体素材
     * @param offsetX 目标坐标值X（像素坐标）
     * @param offsetY 目标坐标值Y（像素坐标）
     * @param videoResolution 视频宽高
     * @param scale 如果视频宽高比例不等，需要一个缩放值
     */
    public static boolean moveClipTo(NvsClip clip, long showingTimeUS, MediaAsset asset, float offsetX, float offsetY, Size videoResolution, Point scale) {
        if (asset == null) {
            return false;
        }
        if (clip == null) {
            return false;
        }
        // The fx is read once up front; a null value means the clip has no Transform 2D attachment
        // and new keyframes are built from metadata.
        long offset = clip.getInPoint();
        NvsFx fx = (NvsVideoFx) clip.getAttachment("Transform 2D");
        MediaAsset.Metadata metadata = asset.getMetadata();
        // time stays in microseconds for sampling the fx, while timeSeconds is the value compared
        // against keyframe windows.
        long time = (showingTimeUS - offset);
        double timeSeconds = time / 1000000.0;

        if (!hasUnfollowedKeyframe(asset.keyframes) || timeSeconds < 0) {
            // videoResolution is the pixel space of offsetX and offsetY; a target of 360 on a
            // width of 720 places the center at 0.5.
            double left = offsetX / videoResolution.getWidth() - metadata.center.x;
            double top = offsetY / videoResolution.getHeight() - metadata.center.y;
            metadata.center.x += left;
            metadata.center.y += top;
            translateFollowers(asset.keyframes, left, top);
            return false;
        }
        Keyframe keyframe = findKeyframeAt(timeSeconds, asset.keyframes, asset.range);
        if (hasKeyframeNear(timeSeconds, asset.keyframes, asset.range)) {
            double dx = offsetX / videoResolution.getWidth() - keyframe.center.x;
            double dy = offsetY / videoResolution.getHeight() - keyframe.center.y;
            keyframe.center = new Point(offsetX / videoResolution.getWidth(), offsetY / videoResolution.getHeight());
            translateFollowers(asset.keyframes, dx, dy);
        } else {
            Keyframe keyframe2 = new Keyframe();
            keyframe2.time = timeSeconds + asset.range.getStartTime();
            if (fx == null) {
                // Without the fx the appended keyframe takes the requested position directly,
                // while opacity, rotation and scale come from the asset.
                keyframe2.center = new Point(offsetX / videoResolution.getWidth(), offsetY / videoResolution.getHeight());
                keyframe2.opacity = (float) asset.videoAdjust.getOpacity();
                keyframe2.rotation = metadata.getRotation();
                keyframe2.scale = metadata.scale;
            } else {
                double scaleVal = fx.getFloatValAtTime("Scale X", time);
                double xVal = fx.getFloatValAtTime("Trans X", time);
                double yVal = fx.getFloatValAtTime("Trans Y", time);
                double anchorX = fx.getFloatValAtTime("Anchor X", time);
                double anchorY = fx.getFloatValAtTime("Anchor Y", time);
                double rotation = fx.getFloatValAtTime("Rotation", time);
                double opacity = fx.getFloatValAtTime("Opacity", time);

                keyframe2.center = new Point((xVal + anchorX + 1)/2, (1 - (yVal + anchorY))/2);
                keyframe2.opacity = (float) opacity;
                // Same fit-factor conversion as the other samplers: the fx scale divided by each
                // axis factor, smaller result kept.
                keyframe2.scale = (float) Math.min(1/scale.x*scaleVal, 1/scale.y*scaleVal);
                keyframe2.rotation = (float) (-rotation * Math.PI / 180);
            }

            asset.keyframes.add(keyframe2);
            asset.sort();
            return true;
        }
        return false;
    }

    /**
     * Returns 1 when the point is within 5 px of the canvas center on both axes, 2 when only x is,
     * 3 when only y is, and -1 otherwise, vibrating on each hit. E.g. (0.505, 0.6) on 720x1280
     * gives 3.6 px and 128 px, so 2. point must be non-null; a null canvas falls back to 720x1280.
     */
    public static int snapToCenter(Point point, Size canvasSize) {
        if (canvasSize == null) {
            canvasSize = new Size(720, 1280);
        }
        double x = Math.abs((point.x - 0.5) * canvasSize.getWidth());
        double y = Math.abs((point.y - 0.5) * canvasSize.getHeight());
        if (Math.abs(x) <= 5 && Math.abs(y) <= 5) {
            MediaUtils2.vibrateWithDelay(JFTBaseApplication.instance);
            return 1;
        } else if (Math.abs(x) <= 5) {
            MediaUtils2.vibrateWithDelay(JFTBaseApplication.instance);
            return 2;
        } else if (Math.abs(y) <= 5) {
            MediaUtils2.vibrateWithDelay(JFTBaseApplication.instance);
            return 3;
        }
        return -1;
    }

    /**
     * Java's % keeps the sign of the dividend, so the absolute value handles negative angles; 90.8
     * gives 0.8 and passes, -180.5 gives -0.5 and passes, while 89.5 gives 89.5 and does not. A
     * pass also triggers a vibration.
     */
    public static boolean isAxisAligned(double rotation) {
        if (Math.abs(rotation % 90) <= 1) {
            MediaUtils2.vibrateWithDelay(JFTBaseApplication.instance);
            return true;
        }
        return false;
    }

    /**
     * 旋转片段
     * @param clip 片段
     * @param showingTimeUS 当前用户选中的时间
     * @param asset 该片段，对应的媒体素材
     * @param rotationDgree 旋转的角度
     * @param videoResolution 视频宽高
     */
    public static boolean rotateClip(NvsClip clip, long showingTimeUS, MediaAsset asset, float rotationDgree, Point videoResolution) {
        // Scale factors of 1 leave all scale fields unchanged, so only the rotation delta takes
        // effect in transformClip.
        return transformClip(clip, showingTimeUS, asset, 1, 1, rotationDgree, videoResolution);
    }

    /**
     * Multiplies the mosaic's scale by the given factors at the playhead, editing metadata, the
     * covering keyframe or appending a snapshot keyframe as the clip methods do. Returns true only
     * when a keyframe was appended.
     */
    public static boolean scaleMosaicBy(MosaicLayer mosaic, long showingTimeUS, float scaleX, float scaleY) {
        if (mosaic != null) {
            MediaAsset asset = mosaic.asset;
            if (asset != null) {
                MediaAsset.Metadata metadata = asset.getMetadata();
                double time = (showingTimeUS - mosaic.getShowingTimeL()) / 1000000.0;

                if (!hasUnfollowedKeyframe(asset.keyframes) || time < 0) {
                    metadata.scaleX *= scaleX;
                    metadata.scaleY *= scaleY;
                    // The compound assignment multiplies the field before setScale receives it;
                    // scale 1.0 with factors 1.1 and 1.2 becomes 1.2.
                    metadata.setScale(metadata.scale *= Math.max(scaleX, scaleY));
                    applyFollowerTransform(asset.keyframes, metadata.scale, metadata.scaleX, metadata.scaleY, metadata.getRotation());
                    return false;
                }
                Keyframe keyframe = findKeyframeAt(time, asset.keyframes, asset.range);
                if (hasKeyframeNear(time, asset.keyframes, asset.range)) {
                    keyframe.scale *= Math.max(scaleX, scaleY);
                    keyframe.scaleY *= scaleY;
                    keyframe.scaleX *= scaleX;
                    // When the edited keyframe is the first in the list, the base metadata is
                    // scaled too, then follow keyframes are reset to the new base, keeping the
                    // base in step with the first keyframe.
                    if (asset.keyframes.indexOf(keyframe) == 0) {
                        metadata.scaleX *= scaleX;
                        metadata.scaleY *= scaleY;
						metadata.setScale(metadata.scale *= Math.max(scaleX, scaleY));
                        applyFollowerTransform(asset.keyframes, metadata.scale, metadata.scaleX, metadata.scaleY, metadata.getRotation());
                    }
                } else {
                    // The appended snapshot does not include the requested factors; it records the
                    // mosaic's current animated state.
                    Keyframe keyframe2 = new Keyframe();
                    keyframe2.time = time + asset.range.getStartTime();
                    Point point = mosaic.getKeyframeAnimCenter();
                    keyframe2.center = new Point(point.x, point.y);
                    keyframe2.opacity = (float) asset.videoAdjust.getOpacity();
                    keyframe2.rotation = metadata.getRotation();
                    keyframe2.scale = mosaic.getKeyframeAnimScale();
                    keyframe2.scaleX = mosaic.getKeyframeAnimScaleX();
                    keyframe2.scaleY = mosaic.getKeyframeAnimScaleY();

                    asset.keyframes.add(keyframe2);
                    asset.sort();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 缩放和旋转片段
     * @param clip 片段
     * @param showingTimeUS 当前用户选中的时间
     * @param asset 该片段，对应的媒体素材
     * @param addScaleX X方向的缩放倍数
     * @param addScaleY Y方向的缩放倍数
     * @param rotationDgree 旋转的角度
     * @param videoResolution 视频宽高，缩放和旋转会影响画面缩放
     * @return 是否新增了关键帧
     */
    public static boolean transformClip(NvsClip clip, long showingTimeUS, MediaAsset asset, float addScaleX, float addScaleY, float rotationDgree, Point videoResolution) {
        if (asset != null) {
            if (clip != null) {
                MediaAsset.Metadata metadata = asset.getMetadata();
                double time = (showingTimeUS - clip.getInPoint()) / 1000000.0;

                //没有可用的关键帧时，直接修改素材的元数据
                if (!hasUnfollowedKeyframe(asset.keyframes) || time < 0) {
                    metadata.scaleX *= addScaleX;
                    metadata.scaleY *= addScaleY;
                    metadata.setScale(metadata.scale *= Math.max(addScaleX, addScaleY));
                    metadata.rotation -= rotationDgree / 90.0 * Math.PI;
                    applyFollowerTransform(asset.keyframes, metadata.scale, metadata.scaleX, metadata.scaleY, metadata.getRotation());
                    return false;
                }

                //获取当前时间点附近的所有关键帧，没有，则新增一个关键帧
                Keyframe keyframe = findKeyframeAt(time, asset.keyframes, asset.range);
                if (hasKeyframeNear(time, asset.keyframes, asset.range)) {
                    // Only the uniform scale and rotation of the keyframe change; its scaleX and
                    // scaleY stay as they were.
                    keyframe.scale *= Math.max(addScaleX, addScaleY);
                    keyframe.rotation -= rotationDgree / 90.0 * Math.PI;
                    // The first keyframe in the list carries the base transform, so editing it
                    // applies the same delta to metadata and refreshes follow keyframes.
                    if (asset.keyframes.indexOf(keyframe) == 0) {
                        metadata.scaleX *= addScaleX;
                        metadata.scaleY *= addScaleY;
						metadata.setScale(metadata.scale *= Math.max(addScaleX, addScaleY));
                        metadata.rotation -= rotationDgree / 90.0 * Math.PI;
                        applyFollowerTransform(asset.keyframes, metadata.scale, metadata.scaleX, metadata.scaleY, metadata.getRotation());
                    }
                } else {
                    Keyframe keyframe2 = new Keyframe();
                    keyframe2.time = time + asset.range.getStartTime();

                    if (clip.getAttachment("Transform 2D") == null) {
                        keyframe2.center = new Point(metadata.center.x, metadata.center.y);
                        keyframe2.opacity = (float) asset.videoAdjust.getOpacity();
                        // Without the fx, the appended keyframe starts from the metadata and
                        // already includes this call's rotation and scale change.
                        keyframe2.rotation = metadata.getRotation() - (float) (rotationDgree / 90.0 * Math.PI);
						keyframe2.scale = metadata.scale * Math.max(addScaleX, addScaleY);
                    } else {
                        NvsFx fx = (NvsVideoFx) clip.getAttachment("Transform 2D");
                        long timeInClip = showingTimeUS - clip.getInPoint();
                        double scaleVal = fx.getFloatValAtTime("Scale X", timeInClip);
                        double xVal = fx.getFloatValAtTime("Trans X", timeInClip);
                        double yVal = fx.getFloatValAtTime("Trans Y", timeInClip);
                        double anchorX = fx.getFloatValAtTime("Anchor X", timeInClip);
                        double anchorY = fx.getFloatValAtTime("Anchor Y", timeInClip);
                        double opacity = fx.getFloatValAtTime("Opacity", timeInClip);
                        double rotation = fx.getFloatValAtTime("Rotation", timeInClip);
                        keyframe2.center = new Point((xVal + anchorX + 1)/2, (1 - (yVal + anchorY))/2);
                        keyframe2.opacity = (float) opacity;
                        // The sampled fx scale is stored without this call's factors, while the
                        // rotation delta is applied on the next lines.
                        keyframe2.scale = (float) Math.min(1/videoResolution.x*scaleVal, 1/videoResolution.y*scaleVal);
                        keyframe2.rotation = (float) (-rotation * Math.PI / 180);
                        keyframe2.rotation += -(float) (rotationDgree / 90.0 * Math.PI);
                    }

                    asset.keyframes.add(keyframe2);
                    asset.sort();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Relative move of a mosaic by pixel offsets; 36 px on a 720 wide canvas adds 0.05. canvasSize
     * must be non-null. Returns true only when a snapshot keyframe was appended.
     */
    public static boolean translateMosaic(MosaicLayer mosaic, long showingTimeUS, float offsetX, float offsetY, Size canvasSize, Point scale) {
        if (mosaic != null) {
            MediaAsset asset = mosaic.asset;
            if (asset != null) {
                MediaAsset.Metadata metadata = asset.getMetadata();
                double time = (showingTimeUS - mosaic.getShowingTimeL()) / 1000000.0;

                if (!hasUnfollowedKeyframe(asset.keyframes) || time < 0) {
                    double canvasX = offsetX / canvasSize.getWidth();
                    double canvasY = offsetY / canvasSize.getHeight();
                    metadata.center.x += canvasX;
                    metadata.center.y += canvasY;
                    translateFollowers(asset.keyframes, canvasX, canvasY);
                    return false;
                }
                Keyframe keyframe = findKeyframeAt(time, asset.keyframes, asset.range);
                if (hasKeyframeNear(time, asset.keyframes, asset.range)) {
                    keyframe.center = new Point(keyframe.center.x + offsetX / canvasSize.getWidth(), keyframe.center.y + offsetY / canvasSize.getHeight());
                    // The first keyframe in the list is tied to the base metadata, so moving it
                    // shifts the metadata center and follow keyframes by the same amount.
                    if (asset.keyframes.indexOf(keyframe) == 0) {
                        double canvasX = offsetX / canvasSize.getWidth();
                        double canvasY = offsetY / canvasSize.getHeight();
                        metadata.center.x += canvasX;
                        metadata.center.y += canvasY;
                        translateFollowers(asset.keyframes, canvasX, canvasY);
                    }
                } else {
                    Keyframe keyframe2 = new Keyframe();
                    keyframe2.time = time + asset.range.getStartTime();
                    Point point = mosaic.getKeyframeAnimCenter();
                    keyframe2.center = new Point(point.x, point.y);
                    keyframe2.opacity = (float) asset.videoAdjust.getOpacity();
                    keyframe2.rotation = metadata.getRotation();
                    keyframe2.scale = mosaic.getKeyframeAnimScale();
                    keyframe2.scaleX = mosaic.getKeyframeAnimScaleX();
                    keyframe2.scaleY = mosaic.getKeyframeAnimScaleY();

                    asset.keyframes.add(keyframe2);
                    asset.sort();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 平移修改片段位置参数
     * @param clip 片段
     * @param showingTimeUS 当前用户选中的时间
     * @param asset 该片段，对应的媒体素材
     * @param offsetX 平移坐标值X（像素pix）
     * @param offsetY 平移坐标值Y 像素pix
     * @param canvasSize 视频宽高
     * @return 是否新增了关键帧
     */
    public static boolean translateClip(NvsClip clip, long showingTimeUS, MediaAsset asset, float offsetX, float offsetY, Size canvasSize, Point scale) {
        if (asset == null) {
            return false;
        }
        if (clip == null) {
            return false;
        }
        long offset = clip.getInPoint();
        NvsFx fx = (NvsVideoFx) clip.getAttachment("Transform 2D");
        MediaAsset.Metadata metadata = asset.getMetadata();
        long time = (showingTimeUS - offset);
        double timeSeconds = time / 1000000.0;

        // With no usable keyframe or a playhead before the clip, the base center and all follow
        // keyframes move by the normalized offset.
        if (!hasUnfollowedKeyframe(asset.keyframes) || timeSeconds < 0) {
            metadata.center.x += offsetX / canvasSize.getWidth();
            metadata.center.y += offsetY / canvasSize.getHeight();
            translateFollowers(asset.keyframes, offsetX / canvasSize.getWidth(), offsetY / canvasSize.getHeight());
            return false;
        }
        Keyframe keyframe = findKeyframeAt(timeSeconds, asset.keyframes, asset.range);
        if (hasKeyframeNear(timeSeconds, asset.keyframes, asset.range)) {
            keyframe.center = new Point(keyframe.center.x + offsetX / canvasSize.getWidth(), keyframe.center.y + offsetY / canvasSize.getHeight());
            if (asset.keyframes.indexOf(keyframe) == 0) {
                double canvasX = offsetX / canvasSize.getWidth();
                double canvasY = offsetY / canvasSize.getHeight();
                metadata.center.x += canvasX;
                metadata.center.y += canvasY;
                translateFollowers(asset.keyframes, canvasX, canvasY);
            }
        } else {
            Keyframe keyframe2 = new Keyframe();
            keyframe2.time = timeSeconds + asset.range.getStartTime();
            if (fx == null) {
                // Without the fx, the appended keyframe sits at the base center plus this call's
                // offset, so the move shows at once.
                keyframe2.center = new Point(metadata.center.x + offsetX / canvasSize.getWidth(), metadata.center.y + offsetY / canvasSize.getHeight());
                keyframe2.opacity = (float) asset.videoAdjust.getOpacity();
                keyframe2.rotation = metadata.getRotation();
                keyframe2.scale = metadata.scale;
            } else {
                double scaleVal = fx.getFloatValAtTime("Scale X", time);
                double xVal = fx.getFloatValAtTime("Trans X", time);
                double yVal = fx.getFloatValAtTime("Trans Y", time);
                double anchorX = fx.getFloatValAtTime("Anchor X", time);
                double anchorY = fx.getFloatValAtTime("Anchor Y", time);
                double rotation = fx.getFloatValAtTime("Rotation", time);
                double opacity = fx.getFloatValAtTime("Opacity", time);
                keyframe2.center = new Point((xVal + anchorX + 1)/2, (1 - (yVal + anchorY))/2);
                keyframe2.opacity = (float) opacity;
                // The fx-sampled center does not include this call's offset; the next call at the
                // same time falls in this keyframe's window and moves it.
                keyframe2.scale = (float) Math.min(1/scale.x*scaleVal, 1/scale.y*scaleVal);
                keyframe2.rotation = (float) (-rotation * Math.PI / 180);
            }

            asset.keyframes.add(keyframe2);
            asset.sort();
            return true;
        }
        return false;
    }

    /**
     * Dims a view to half opacity while pressed and restores it on release or cancel. The listener
     * returns false so the touch is not consumed and normal click handling still runs; views
     * without an id also get a restore 300 ms after the press.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setPressFeedback(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        if (v.getId() == View.NO_ID) {
                            MainThreadHelper.getInstance().runOnMainDelayed(() -> v.setAlpha(1.0f), 300L);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
            return false;
        });
    }

    /**
     * Finds the time base for the VideoAdjust by identity: a layer whose asset holds the same
     * instance gives its showing time; otherwise the start is the sum of durations of the main
     * assets before the matching one. E.g. durations 2 s and 3 s before the match give 5,000,000
     * us. With no match in either list, the full sum is used.
     */
    public static double getAdjustValueAt(TemplateMediaAssetsComposition composition, VideoAdjust videoAdjust, long showingTimeUS, @ParamsType String type) {
        LayerAssetComposition layer = null;
        for (LayerAssetComposition composition2 : composition.getLayers()) {
            if (composition2.asset.videoAdjust == videoAdjust) {
                layer = composition2;
                break;
            }
        }
        long startTimeUS = 0;
        for (MediaAsset asset : composition.getAssets()) {
            if (asset.videoAdjust == videoAdjust) break;
            startTimeUS += asset.getRange().getDurationL();
        }

        List<Keyframe> keyframes = findAdjustKeyframes(composition, videoAdjust);
        return KeyframeEditor.interpolateAdjust(keyframes, layer != null ? showingTimeUS - layer.getShowingTimeL() : showingTimeUS - startTimeUS, videoAdjust, type);
    }

    /// 根据关键帧数据和当前时间, 插值计算出当前关键帧下的视频调节参数
    public static double interpolateAdjust(List<Keyframe> keyframes, long showingTimeUS, VideoAdjust videoAdjust, @ParamsType String type) {
        // Zero or one keyframe means no animation, so the base value is returned. getTimeL values
        // are compared directly with showingTimeUS and so are taken in the same unit.
        if (keyframes == null || keyframes.size() <= 1) {
            return getAdjustValue(videoAdjust, type);
        }
        Keyframe leftKeyframe = null, rightKeyframe = null;
        // rightKeyframe is the first keyframe at or after the time, leftKeyframe the last one
        // strictly before it; with a time-ordered list they are the two neighbours around the
        // playhead.
        for (Keyframe key : keyframes) {
            long timeUS = key.getTimeL();
            if (timeUS >= showingTimeUS && rightKeyframe == null) {
                rightKeyframe = key;
            }
            if (timeUS < showingTimeUS) {
                leftKeyframe = key;
            }
        }
        if (leftKeyframe == rightKeyframe) {
            return getAdjustValue(videoAdjust, type);
        } else if (leftKeyframe == null) {
            return getAdjustValue(rightKeyframe.videoAdjust, type);
        } else if (rightKeyframe == null) {
            return getAdjustValue(leftKeyframe.videoAdjust, type);
        } else {
            double left = getAdjustValue(leftKeyframe.videoAdjust, type);
            double right = getAdjustValue(rightKeyframe.videoAdjust, type);
            double dAdjust = Math.abs(left - right);
            long dTimeUS = Math.abs(leftKeyframe.getTimeL() - rightKeyframe.getTimeL());
            // Equal values or equal times leave nothing to interpolate, and the zero-time case
            // would divide by zero.
            if (dAdjust <= 0 || dTimeUS <= 0) {
                return left;
            }
            // Linear interpolation by magnitude, then direction by sign; e.g. 10 at 1,000,000 us
            // and 30 at 3,000,000 us give 20 at 2,000,000 us. The slope is narrowed to float
            // before multiplying.
            float dNewAdjust = (float) (dAdjust / dTimeUS) * (showingTimeUS - leftKeyframe.getTimeL());
            return left > right ? left - dNewAdjust : left + dNewAdjust;
        }
    }

    public static float getFilterIntensityAt(TemplateMediaAssetsComposition composition, VideoFilter videoFilter, long showingTimeUS) {
        List<Keyframe> keyframes = findFilterKeyframes(composition, videoFilter);
        // A null filter contributes a base intensity of 0.
        return interpolateIntensity(keyframes, showingTimeUS, videoFilter != null ? videoFilter.intensity.floatValue() : 0.0f);
    }

    // 根据关键帧设置, 插值计算出当前滤镜强度
    public static float interpolateIntensity(List<Keyframe> keyframes, long showingTimeUS, float intensity) {
        // Same neighbour search and linear interpolation as interpolateAdjust, applied to
        // filterIntensity; e.g. 0.2 at 0 us and 1.0 at 4,000,000 us give 0.6 at 2,000,000 us.
        if (keyframes == null || keyframes.size() <= 1) {
            return intensity;
        }
        Keyframe leftKeyframe = null, rightKeyframe = null;
        for (Keyframe key : keyframes) {
            long timeUS = key.getTimeL();
            if (timeUS >= showingTimeUS && rightKeyframe == null) {
                rightKeyframe = key;
            }
            if (timeUS < showingTimeUS) {
                leftKeyframe = key;
            }
        }
        if (leftKeyframe == rightKeyframe) {
            return intensity;
        } else if (leftKeyframe == null) {
            return rightKeyframe.filterIntensity;
        } else if (rightKeyframe == null) {
            return leftKeyframe.filterIntensity;
        }
        float dIntensity = Math.abs(leftKeyframe.filterIntensity - rightKeyframe.filterIntensity);
        long dTimeUS = Math.abs(leftKeyframe.getTimeL() - rightKeyframe.getTimeL());
        if (dIntensity <= 0 || dTimeUS <= 0) {
            return leftKeyframe.filterIntensity;
        }
        float dNewIntensity = (dIntensity / dTimeUS) * (showingTimeUS - leftKeyframe.getTimeL());
        return leftKeyframe.filterIntensity > rightKeyframe.filterIntensity ? leftKeyframe.filterIntensity - dNewIntensity : leftKeyframe.filterIntensity + dNewIntensity;
    }

    /**
     * True when at least one keyframe is not a follow keyframe; null and empty lists give false,
     * which routes the edit methods to base metadata.
     */
    private static boolean hasUnfollowedKeyframe(List<Keyframe> keyframes) {
        if (keyframes == null) {
            return false;
        } else if (keyframes.isEmpty()) {
            return false;
        }
        int count = 0;
        for (Keyframe kf : keyframes) {
            if (!kf.isFollow) {
                count++;
            }
        }
        return count > 0;
    }

    /**
     * Each non-follow keyframe owns a window of width keyframeTimeSpan centered on its time,
     * shifted into clip-relative seconds. E.g. span 0.2, keyframe time 5.0 and range start 1.0
     * give 3.9 to 4.1 s, so 4.05 is near. keyframes must be non-null.
     */
    private static boolean hasKeyframeNear(double time, List<Keyframe> keyframes, TimeRange range) {
        for (Keyframe kf : keyframes) {
            if (kf.isFollow) {
                continue;
            }
            TimeRange newRange = new TimeRange(kf.time - KeyFrameView.keyframeTimeSpan / 2.0 - range.getStartTime(), KeyFrameView.keyframeTimeSpan);
            if (newRange.contains(time)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断给定时间附近是否已有字幕关键帧
     */
    private static boolean hasWordsKeyframeNear(double time, List<WordsKeyframe> keyframes) {
        // Text keyframes use the same centered window, but with no range offset and no follow
        // keyframes to skip.
        for (Keyframe kf : keyframes) {
            TimeRange newRange = new TimeRange(kf.time - KeyFrameView.keyframeTimeSpan / 2.0, KeyFrameView.keyframeTimeSpan);
            if (newRange.contains(time)) {
                return true;
            }
        }
        return false;
    }

    // 将颜色字符串转换为 NvsColor
    public static NvsColor parseColor(String wordsColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; only null
        // and empty strings return null here.
        if (wordsColor == null || wordsColor.isEmpty()) {
            return null;
        }
        NvsColor color = new NvsColor(1.0f, 1.0f, 1.0f, 1.0f);
        int colorInt = Color.parseColor(wordsColor);
        // The unsigned shift keeps alpha in 0..255 even though the top byte sets the int's sign
        // bit; e.g. "#80FF0000" gives alpha 128/255, red 1, green 0, blue 0.
        color.a = ((colorInt & 0xff000000) >>> 24) / 255.0f;
        color.r = ((colorInt & 0xff0000) >> 16) / 255.0f;
        color.g = ((colorInt & 0xff00) >> 8) / 255.0f;
        color.b = (colorInt & 0xff) / 255.0f;
        return color;
    }

    /// 当前关键帧是否调节过该参数
    public static boolean hasAdjustKeyframe(List<Keyframe> keyframes, @ParamsType String type) {
        // True once any keyframe's adjust has a non-zero value for the type, or a positive one for
        // shappen, blur and fade; later keyframes cannot reset it. Types outside the switch, such
        // as beauty, give false.
        if (keyframes.isEmpty()) {
            return false;
        }
        boolean adjust = false;
        for (Keyframe kf : keyframes) {
            VideoAdjust seg = kf.videoAdjust;
            switch (type) {
                case "brightness":
                    if (!adjust) {
                        adjust = seg.getBrightness() != 0;
                    }
                    break;
                case "contrast":
                    if (!adjust) {
                        adjust = seg.getContrast() != 0;
                    }
                    break;
                case "saturation":
                    if (!adjust) {
                        adjust = seg.getSaturation() != 0;
                    }
                    break;
                case "vignetting":
                    if (!adjust) {
                        adjust = seg.getVignetting() != 0;
                    }
                    break;
                case "particle":
                    if (!adjust) {
                        adjust = seg.getParticle() != 0;
                    }
                    break;
                case "luminance":
                    if (!adjust) {
                        adjust = seg.getLuminance() != 0;
                    }
                    break;
                case "shappen":
                    if (!adjust) {
                        adjust = seg.getShappen() > 0;
                    }
                    break;
                case "blur":
                    if (!adjust) {
                        adjust = seg.getBlur() > 0;
                    }
                    break;
                case "gamma":
                    if (!adjust) {
                        adjust = seg.getGamma() != 0;
                    }
                    break;
                case "fade":
                    if (!adjust) {
                        adjust = seg.getFade() > 0;
                    }
                    break;
                case "exposure":
                    if (!adjust) {
                        adjust = seg.getExposure() != 0;
                    }
                    break;
                case "vibrance":
                    if (!adjust) {
                        adjust = seg.getVibrance() != 0;
                    }
                    break;
            }
        }
        return adjust;
    }

    /**
     * Matches by instance, not by value: main assets first, then layers; mosaics and effects are
     * not searched, and no match gives null, which interpolateAdjust treats as no animation.
     */
    private static List<Keyframe> findAdjustKeyframes(TemplateMediaAssetsComposition composition, VideoAdjust videoAdjust) {
        for (MediaAsset asset : composition.getAssets()) {
            if (asset.videoAdjust == videoAdjust) {
                return asset.keyframes;
            }
        }
        for (LayerAssetComposition layer : composition.layers) {
            MediaAsset asset = layer.asset;
            if (asset != null && asset.videoAdjust == videoAdjust) {
                return asset.keyframes;
            }
        }
        return null;
    }

    /**
     * Searches assets, layers, mosaics and effects in that order by instance identity; the first
     * match's keyframes are returned, or null.
     */
    private static List<Keyframe> findFilterKeyframes(TemplateMediaAssetsComposition composition, VideoFilter videoFilter) {
        for (MediaAsset asset : composition.getAssets()) {
            if (asset.filter == videoFilter) {
                return asset.keyframes;
            }
        }
        for (LayerAssetComposition layer : composition.layers) {
            MediaAsset asset = layer.asset;
            if (asset != null && asset.filter == videoFilter) {
                return asset.keyframes;
            }
        }
        for (MosaicLayer mosaic : composition.getMosaics()) {
            MediaAsset asset = mosaic.asset;
            if (asset != null && asset.filter == videoFilter) {
                return asset.keyframes;
            }
        }
        for (VideoEffects effect : composition.getEffects()) {
            if (effect.filter == videoFilter) {
                return effect.keyframes;
            }
        }
        return null;
    }

    /// 根据给定的时间, 拿到不大于该时间的最近一个关键帧, 或者为空
    public static Keyframe getKeyframeAtOrBefore(List<Keyframe> keyframes, long showingTimeUS) {
        // Inclusive of the given time, unlike the interpolation scans; it keeps the last keyframe
        // in list order at or before it, and returns null for an empty list or when all keyframes
        // are later.
        Keyframe leftKeyframe = null;
        if (keyframes.isEmpty()) {
            return leftKeyframe;
        }
        for (Keyframe key : keyframes) {
            long timeUS = key.getTimeL();
            if (timeUS <= showingTimeUS) {
                leftKeyframe = key;
            }
        }
        return leftKeyframe;
    }

    /** Gives the asset's follow keyframes its present scale and rotation, before a follow run samples new ones. */
    public static void prepareKeyframes(MediaAsset asset, TemplateMediaAssetsComposition composition) {
        // Only scale, scaleX, scaleY and rotation are copied; follow keyframe centers and opacity
        // stay as they are.
        MediaAsset.Metadata metadata = asset.metadata;
        applyFollowerTransform(asset.keyframes, metadata.scale, metadata.scaleX, metadata.scaleY, metadata.getRotation());
    }

    /**
     * Shifts every follow keyframe's center in place by normalized deltas, so followers keep their
     * offset from a base that was moved.
     */
    private static void translateFollowers(List<Keyframe> keyframes, double dx, double dy) {
        if (keyframes == null || keyframes.isEmpty()) return;
        for (Keyframe key : keyframes) {
            if (key.isFollow) {
                key.center.x += dx;
                key.center.y += dy;
            }
        }
    }

    /**
     * Overwrites every follow keyframe with absolute values, unlike translateFollowers, so their
     * previous scale and rotation are lost.
     */
    private static void applyFollowerTransform(List<Keyframe> keyframes, float scale, float scaleX, float scaleY, float rotation) {
        if (keyframes == null || keyframes.isEmpty()) return;
        for (Keyframe key : keyframes) {
            if (key.isFollow) {
                key.scale = scale;
                key.scaleX = scaleX;
                key.scaleY = scaleY;
                key.rotation = rotation;
            }
        }
    }

    /**
     * Only a source text (isLanguageTrans false) with a non-empty srcTag gets a twin: the first
     * translation text sharing that tag. Translation texts return null, so their moves do not
     * reach the source.
     */
    private static VideoTextEntity findLanguageTwin(VideoTextEntity textEntity, TemplateMediaAssetsComposition composition) {
        VideoTextEntity langText = null;
        if (!textEntity.isLanguageTrans) {
            for (VideoTextEntity textEntity2 : composition.videoTextEntities) {
                if (textEntity2.isLanguageTrans
                        && !TextUtils.isEmpty(textEntity.srcTag) && textEntity.srcTag.equals(textEntity2.srcTag)) {
                    langText = textEntity2;
                    break;
                }
            }
        }
        return langText;
    }

    /// 根据给定的时间, 拿到该时间最近一个关键帧, 或者为空
    public static Keyframe findKeyframeAt(double curTime, List<Keyframe> keyframes, TimeRange clipTimeRange) {
        // A single keyframe is returned whatever its time or follow flag; the list must be
        // non-empty, as get(0) would throw.
        if (keyframes.size() == 1) {
            return keyframes.get(0);
        }
        // Index 0 is the fallback, even if it is a follow keyframe or lies after the playhead. The
        // loop then keeps the last non-follow keyframe whose window start is at or before curTime;
        // e.g. span 0.2, range start 1.0, times 2.0 and 5.0 and curTime 3.95 pick 5.0, since its
        // window starts at 3.9.
        Keyframe leftKeyframe = keyframes.get(0);
        for (Keyframe key : keyframes) {
            double keyTime = key.time - KeyFrameView.keyframeTimeSpan / 2.0 - clipTimeRange.getStartTime();
            if (keyTime <= curTime && !key.isFollow) {
                leftKeyframe = key;
            }
        }
        return leftKeyframe;
    }

    /**
     * Same selection as findKeyframeAt without the range offset or follow check; a single keyframe
     * is returned as is and the list must be non-empty.
     */
    public static WordsKeyframe findWordsKeyframeAt(double curTime, List<WordsKeyframe> keyframes) {
        if (keyframes.size() == 1) {
            return keyframes.get(0);
        }
        WordsKeyframe leftKeyframe = keyframes.get(0);
        for (WordsKeyframe key : keyframes) {
            double keyTime = key.time - KeyFrameView.keyframeTimeSpan / 2.0;
            if (keyTime <= curTime) {
                leftKeyframe = key;
            }
        }
        return leftKeyframe;
    }

    /// 正常情况下 根据媒体所在 画布宽高和 原始比例进行拉伸缩放，必须是等比例的
    public static Point getAssetScale(MediaAsset asset, Size canvasSize) {
        // Gives the fraction of the canvas the fitted asset covers on each axis; e.g. 1920x1080 on
        // 720x1280 fits to 720x405, giving (1.0, about 0.316). This is the per-axis fit factor the
        // fx samplers divide by.
        if (canvasSize == null) {
            canvasSize = new Size(720, 1280);
        }
        Size size = fitSize(asset.getDimension(), canvasSize);
        return new Point((double) size.getWidth() / canvasSize.getWidth(), (double) size.getHeight() / canvasSize.getHeight());
    }

    /// 根据路径获取媒体信息
    public static NvsAVFileInfo getAvFileInfo(String filePath) {
        // Empty paths and paths ending in .zip, in any case, return null. Results are cached in
        // app settings under a key made from the path by HashUtils.md5Lower16, so the key depends
        // only on the path string; on a miss the streaming context is queried and its result
        // stored.
        if (!TextUtils.isEmpty(filePath) && !filePath.toLowerCase().endsWith(".zip")) {
            String key = HashUtils.md5Lower16(filePath);
            NvsAVFileInfo avFile = JFTBaseApplication.instance.getSettings().getObject(key, NvsAVFileInfo.class);
            if (avFile == null) {
                avFile = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
                JFTBaseApplication.instance.getSettings().putObject(key, avFile);
            }
            return avFile;
        }
        return null;
    }

    /**
     * Layers are tested from the last to the first, then mosaics from the first to the last; the
     * first rect containing the point whose asset the filter accepts is returned. filter must be
     * non-null.
     */
    public static MediaAsset findAssetAt(TemplateMediaAssetsComposition composition, Point point, Size canvasSize, ItemFilter filter) {
        if (composition == null) return null;
        List<LayerAssetComposition> layers = composition.layers;
        for (int i = layers.size() - 1; i >= 0; i--) {
            LayerAssetComposition layer = layers.get(i);
            Rect rect = layer.displayRect(canvasSize);
            if (rect.contain(point)) {
                if (filter.accept(layer.asset)) {
                    return layer.asset;
                }
            }
        }
        List<? extends LayerAssetComposition> mosaics = composition.mosaics;
        for (LayerAssetComposition mosaic : mosaics) {
            Rect rect = mosaic.displayRect(canvasSize);
            if (rect.contain(point)) {
                if (filter.accept(mosaic.asset)) {
                    return mosaic.asset;
                }
            }
        }
        return null;
    }

    /**
     * Tested from the last entity to the first; the rect is taken with time -1 for the given
     * language, and the first hit accepted by filter wins.
     */
    public static VideoTextEntity findTextEntityAt(List<VideoTextEntity> textEntities, Point point, Size canvasSize, String language, ItemFilter filter) {
        for (int i = textEntities.size() - 1; i >= 0; i--) {
            VideoTextEntity textEntity = textEntities.get(i);
            Rect rect = textEntity.displayRect(-1L, canvasSize, language);
            if (rect.contain(point)) {
                if (filter.accept(textEntity)) {
                    return textEntity;
                }
            }
        }
        return null;
    }

    /**
     * Maps a parameter name to its getter, including beauty, which hasAdjustKeyframe does not
     * check; unknown names give 0.
     */
    private static double getAdjustValue(VideoAdjust videoAdjust, @ParamsType String type) {
        switch (type) {
            case "brightness": {
                return videoAdjust.getBrightness();
            }

            case "contrast": {
                return videoAdjust.getContrast();
            }

            case "saturation": {
                return videoAdjust.getSaturation();
            }

            case "vignetting": {
                return videoAdjust.getVignetting();
            }

            case "particle": {
                return videoAdjust.getParticle();
            }

            case "luminance": {
                return videoAdjust.getLuminance();
            }

            case "shappen": {
                return videoAdjust.getShappen();
            }

            case "blur": {
                return videoAdjust.getBlur();
            }

            case "gamma": {
                return videoAdjust.getGamma();
            }

            case "fade": {
                return videoAdjust.getFade();
            }

            case "exposure": {
                return videoAdjust.getExposure();
            }

            case "beauty": {
                return videoAdjust.getBeauty();
            }
            case "vibrance": {
                return videoAdjust.getVibrance();
            }
        }
        return 0;
    }

    /**
     * Maps an aspect id to fixed pixel sizes, falling back to 1280x720 for unknown ids. The two
     * computed widths are rounded to an even number: 720 * 2.39 = 1720.8, truncated to 1720, then
     * (1720 + 1) / 2 * 2 = 1720; 720 * 2.55 gives 1836.
     */
    public static NvsVideoResolution resolutionFor(int aspectRatio) {
        NvsVideoResolution videoRes = new NvsVideoResolution();
        android.graphics.Point point = new android.graphics.Point();
        if (aspectRatio == 1) {
            point.set(1280, 720);
        } else if (aspectRatio == 2) {
            point.set(720, 720);
        } else if (aspectRatio == 4) {
            point.set(720, 1280);
        } else if (aspectRatio == 16) {
            point.set(720, 960);
        } else if (aspectRatio == 8) {
            point.set(960, 720);
        } else if (aspectRatio == 64) {
            point.set(720, 1440);
        } else if (aspectRatio == 32) {
            point.set(1440, 720);
        } else if (aspectRatio == 128) {
            point.set(((int)(720*2.39)+1)/2*2, 720);
        } else if (aspectRatio == 256) {
            point.set(((int)(720*2.55)+1)/2*2, 720);
        } else if (aspectRatio == AspectRatio.A4.getId()) {
            point.set(210, 297);
        } else if (aspectRatio == 34) {
            point.set(810, 720);
        } else {
            point.set(1280, 720);
        }
        videoRes.imageWidth = point.x;
        videoRes.imageHeight = point.y;
        return videoRes;
    }

    /**
     * Predicate for findAssetAt and findTextEntityAt; it receives a MediaAsset or a
     * VideoTextEntity as Object, and rejecting one lets the search continue to the next hit.
     */
    public interface ItemFilter {
        boolean accept(Object object);
    }
}
