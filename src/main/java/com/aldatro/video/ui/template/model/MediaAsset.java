/*
 * Holds one template clip, an image, video or shape file with its trim range, speed, volume,
 * transform, keyframes, mask and other visual settings, and converts it to and from Gson JSON. It
 * is built either from a file path, which setRealPath ties to the project resource directory, or
 * from JSON, which prefers an existing file named by compositionUri under resPathBase. Probe
 * results are cached in fileInfo, videoRawDuration, dimension and type, and the path setters
 * refresh them in that order. Layout code fits dimension into the canvas, applies the crop and
 * places the result by normalized center, while interpolate blends neighbouring keyframes
 * linearly.
 */
package com.aldatro.video.ui.template.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hjq.toast.ToastUtils;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.luck.picture.lib.tools.MediaUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.helper.Speed.BezierMath;
import com.aldatro.video.ui.edit.helper.Speed.CurvePoint;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.ui.template.timeline.TemplateTimelineEditor;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsAVFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Copies come in two kinds: copy(String) and copyWithOriginalId rebuild through toJson and the
 * JSON constructor, while copy() and copyProperty move fields across directly. Fields the JSON
 * constructor does not read back, such as thumbnailFilePath, start at their defaults in a
 * JSON-built copy. The no-argument copy() keeps the same id, because copyProperty copies id.
 */
public class MediaAsset extends AbstractTemplateProperty<MediaAsset> {

    /**
     * Same text as the "assets" prefix that compositionUri gets when it is built from an assetId
     * or when setRealPath copies a file into the project.
     */
    public static final String ASSETS_FOLDER = "assets";
    private static final String TAG = "MediaAsset";
    /**
     * A fresh random UUID unless restored from JSON. The JSON constructor replaces a missing or
     * empty stored id with a new one, and copy(String) always assigns a new id.
     */
    private String id = UUID.randomUUID().toString();
    // 用于归一路径，转移到项目中去
    private String compositionUri;
    /**
     * Absolute path of the file that is actually probed. It decides type, dimension, fileInfo and
     * videoRawDuration, and it takes precedence over compositionUri when the type is derived.
     */
    private String realPath;


    /**
     * Trim window inside the source. toJson writes it as trimStart and trimEnd, where trimEnd is
     * start plus duration, and the JSON constructor turns these back into a start and a duration.
     */
    public TimeRange range = new TimeRange();
    //倍速
    public Float speed = 1f;
    /**
     * Defaults to true here, but the JSON constructor uses false when the key is absent, so a clip
     * made by the path constructor and one loaded from JSON without this key differ.
     */
    public boolean isChangVoice = true;
    /**
     * Colour string. The JSON constructor puts an empty string here when the key is missing, not
     * this default.
     */
    public String shapeBackColor = "#000000";
    public int volume = 100;

    public Metadata metadata = new Metadata();

    public ClipTranslationPair videoTranslationPair = new ClipTranslationPair();

    public VideoFilter filter = new VideoFilter();

    public AssetAnimation assetAnimation = new AssetAnimation();
    public VideoAdjust videoAdjust = new VideoAdjust();

    /**
     * Chooses the branch taken in getSourceCroppedRect. The JSON constructor defaults it to true,
     * while a clip from the no-argument or path constructor keeps the Java default of false.
     */
    public boolean replaceable;

    /**
     * Pixel size of the crop the template expects, serialized as "size". When it is null,
     * getSourceCroppedRect fills it in on its first replaceable call, and every later call then
     * fits new images to that stored size.
     */
    public android.util.Size templateCropSize;

    //关键帧
    public List<Keyframe> keyframes = new ArrayList<>();
    //素材类型
    private MediaType type = MediaType.IMAGE;
    private LayerMask layerMask = new LayerMask();

    /**
     * Null means no keying. toJson leaves the "chroma" key out in that case, and copyProperty also
     * clears the target's chroma.
     */
    public Chroma chroma;
    public long videoClipCutOriginalDuration = -1L;
    /**
     * Pixel size of the source after EXIF or video rotation has been applied. It is filled lazily
     * by getDimension and getRealScaleSize, and it is recomputed whenever the file info is
     * reloaded.
     */
    private android.util.Size dimension;
    public MagicEffect magicEffect = new MagicEffect();


    //原始时长缓存
    private Long videoRawDuration;
    private FreezeFrame freezeFrame = new FreezeFrame();


    /**
     * Probe result for realPath, kept in a cache. copyProperty shares this same object with the
     * target instead of probing the file again.
     */
    @com.google.gson.annotations.Expose
    private NvsAVFileInfo fileInfo;

    /**
     * The path that was handed to the path constructor, kept as given even after realPath switches
     * to a copy inside the project.
     */
    private String originPath = "";

    /**
     * Null means no speed curve. A non-null curve with no control points still counts as absent in
     * hasBezierSpeed.
     */
    private BezierSpeed bezierSpeed;

    public List<VideoEffects> effects = new ArrayList<>();
    public String thumbnailFilePath;
    public ZoomMode zoomMode = ZoomMode.none;

    /**
     * Leaves realPath and compositionUri null and does no probing. copy() relies on this and then
     * fills the new object through copyProperty.
     */
    public MediaAsset() {
    }

    /**
     * AssetType.Asset puts any copied file directly under assets/, with no subfolder for its type.
     */
    public MediaAsset(String filePath, TimeRange range, String resPath) {
        this(filePath, range, resPath, AssetType.Asset);
    }

    /**
     * setRealPath resolves the path and may start a background copy. The loadFileInfoIfNeed call
     * afterwards only probes when setRealPath returned early with fileInfo still null, for example
     * when filePath is empty.
     */
    public MediaAsset(String filePath, TimeRange range, String resPath, AssetType fileType) {
        // The range is kept by reference, so later changes the caller makes to it show up in this
        // clip.
        this.range = range;
        originPath = filePath;
        setRealPath(filePath, resPath, fileType);
        loadFileInfoIfNeed();
    }

    /**
     * newId swaps out the id the delegate constructor read, which gives the loaded clip an
     * identity separate from its source.
     */
    public MediaAsset(JsonObject json, String resPathBase, boolean newId) {
        this(json, resPathBase);
        if (newId) {
            id = UUID.randomUUID().toString();
        }
    }

    /**
     * Rebuilds a clip from template JSON. The "videoTranslationPair" and "metadata" members must
     * be present JSON objects, because they are read with getAsJsonObject and no presence check.
     * The type is derived from the paths at the end and is not read from the JSON.
     */
    public MediaAsset(JsonObject json, String resPathBase) {
        // Both a missing id and an empty one lead to a new random UUID.
        id = StringUtils2.defaultIfEmpty(ModelUtils.getString(json.get("id"), ""), UUID.randomUUID().toString());
        if (json.has("realPath")) {
            realPath = ModelUtils.getString(json.get("realPath"), "");
        } else {
            realPath = "";
        }
        String assetId;
        // assetId is only used further down, to build compositionUri when the JSON has none.
        if (json.has("assetId") && !json.get("assetId").isJsonNull()) {
            assetId = ModelUtils.getString(json.get("assetId"), "");
        } else {
            assetId = "";
        }
        String processedImageOption = ModelUtils.getString(json.get("processedImageOption"), "");
        // An explicit magicEffect object takes precedence. Without one, a processedImageOption of
        // "face" still produces a face effect with requireFace set.
        if (json.has("magicEffect")) {
            magicEffect = new MagicEffect(json.get("magicEffect").getAsJsonObject());
        } else if ("face".equals(processedImageOption)) {
            magicEffect = new MagicEffect("face", true);
        }
        compositionUri = ModelUtils.getString(json.get("compositionUri"), "");
        // 项目目录下存在的文件优先
        if (!TextUtils.isEmpty(resPathBase) && !TextUtils.isEmpty(compositionUri)) {
            // The realPath from the JSON is replaced only when the joined file really exists.
            // Otherwise the stored absolute path stays.
            String path = FileUtils.joinPaths(resPathBase, compositionUri);
            if (new File(path).exists()) {
                realPath = path;
            }
        }
        shapeBackColor = ModelUtils.getString(json.get("shapeBackColor"), "");
        range = new TimeRange();
        // The range is rebuilt from its two ends. For example, trimStart 2 and trimEnd 5 give
        // start 2 and duration 3. A missing trimEnd reads as 0 and gives a negative duration,
        // which makes isValid false.
        range.setStartTime(ModelUtils.getDouble(json.get("trimStart"), 0));
        double trimEnd = ModelUtils.getDouble(json.get("trimEnd"), 0);
        range.setDuration(trimEnd - range.getStartTime());
        speed = ModelUtils.getFloat(json.get("speed"), 1f);
        volume = ModelUtils.getInt(json.get("volume"), 100);
        isChangVoice = ModelUtils.getBool(json.get("isChangVoice"), false);
        videoTranslationPair = new ClipTranslationPair(json.get("videoTranslationPair").getAsJsonObject());
        // When "videoFilter" is absent, a default filter object is used.
        if (json.get("videoFilter") != null) {
            filter = new VideoFilter(json.get("videoFilter").getAsJsonObject());
        } else {
            filter = new VideoFilter();
        }
        AssetAnimation.ClipAnimationInType animationIn = AssetAnimation.ClipAnimationInType.from(
                String.valueOf(ModelUtils.getInt(json.get("clipAnimationIn"), 0)));
        if (animationIn != null && animationIn != AssetAnimation.ClipAnimationInType.none) {
            assetAnimation.setAnimation(animationIn);
            assetAnimation.setDuration(ModelUtils.getDouble(json.get("clipAnimationDuration"), 0));
        }
        // A full assetAnimation object takes precedence. Otherwise a new animation is built from
        // the clipAnimationIn code and clipAnimationDuration, and only when clipAnimationIn is
        // present.
        if (json.has("assetAnimation")) {
            assetAnimation = new AssetAnimation(json.get("assetAnimation").getAsJsonObject());
        } else {
            assetAnimation = new AssetAnimation();
            if (json.has("clipAnimationIn")) {
                assetAnimation.setAnimation(AssetAnimation.ClipAnimationInType.from(
                        String.valueOf(ModelUtils.getInt(json.get("clipAnimationIn"), 0))));
                assetAnimation.setDuration(ModelUtils.getDouble(json.get("clipAnimationDuration"), 0));
            }
        }
        // 远程动画改用远程地址
        if (assetAnimation.getAnimation() != null
                && !TextUtils.isEmpty(assetAnimation.getAnimation().getRemoteUrl())) {
            assetAnimation.setRemoteAnimationUrl(assetAnimation.getAnimation().getRemoteUrl());
            // Once the type is reset to none, only remoteAnimationUrl describes the animation.
            assetAnimation.setAnimation(AssetAnimation.ClipAnimationInType.none);
        }
        // Replaceable defaults to true for template JSON that does not say otherwise.
        replaceable = ModelUtils.getBool(json.get("replaceable"), true);
        // Builds the project-relative path from the assetId. Both "/a.mp4" and "a.mp4" become
        // "assets/a.mp4". Because this runs after the existence check above, a path derived here
        // does not change realPath.
        if (compositionUri.isEmpty() && !TextUtils.isEmpty(assetId)) {
            if (assetId.startsWith("/")) {
                compositionUri = "assets" + assetId;
            } else {
                compositionUri = "assets/" + assetId;
            }
        }
        metadata = new Metadata(json.get("metadata").getAsJsonObject());
        if (json.has("size")) {
            // Reads a two-element size array through ModelUtils.parse and keeps it as
            // templateCropSize.
            templateCropSize = ModelUtils.parse(json.get("size").getAsJsonArray());
        }
        if (json.has("videoAdjust")) {
            videoAdjust = new VideoAdjust(json.get("videoAdjust").getAsJsonObject());
        } else {
            videoAdjust = new VideoAdjust();
        }
        // Any malformed keyframe stops the loop. Keyframes parsed before it are kept, and the
        // exception is only logged.
        try {
            if (json.has("keyframes")) {
                JsonArray keyframeArray = json.get("keyframes").getAsJsonArray();
                for (int i = 0; i < keyframeArray.size(); i++) {
                    keyframes.add(new Keyframe(keyframeArray.get(i).getAsJsonObject()));
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        if (json.has("mask")) {
            layerMask = new LayerMask(json.get("mask").getAsJsonObject());
        }
        if (json.has("chroma")) {
            chroma = new Chroma(json.get("chroma").getAsJsonObject());
        }
        if (json.has("effects")) {
            JsonArray effectArray = json.get("effects").getAsJsonArray();
            if (effectArray.size() > 0) {
                for (JsonElement effect : effectArray) {
                    effects.add(new VideoEffects(effect.getAsJsonObject()));
                }
            }
        }
        // A stored dimension avoids reading the file. Without one, the size is measured from
        // realPath. If realPath is empty, calculateDimension returns the current null, so
        // dimension stays null.
        if (json.has("dimension") && json.get("dimension").isJsonArray()) {
            dimension = ModelUtils.parse(json.get("dimension").getAsJsonArray());
        }
        if (dimension == null) {
            dimension = calculateDimension();
        }
        if (json.has("freezeFrame")) {
            freezeFrame = new FreezeFrame(json.get("freezeFrame").getAsJsonObject());
        }
        if (json.has("originPath")) {
            originPath = ModelUtils.getString(json.get("originPath"), "");
        } else {
            originPath = "";
        }
        if (json.has("bezierSpeed")) {
            bezierSpeed = new BezierSpeed(json.get("bezierSpeed").getAsJsonObject());
        }
        // A zoomMode string that no constant matches falls back to none, and a missing key keeps
        // the field's default of none.
        if (json.has("zoomMode")) {
            ZoomMode mode = ZoomMode.from(json.get("zoomMode").getAsString());
            if (mode != null) {
                zoomMode = mode;
            } else {
                zoomMode = ZoomMode.none;
            }
        }
        // Runs last, after realPath and compositionUri have their final values, because the type
        // is derived from them.
        updateMediaType();
        // Called for its side effect: for a non-image clip with a realPath it probes fileInfo and
        // caches videoRawDuration. The returned value is ignored.
        getVideoRawDuration();
    }

    /**
     * Fits the source into the canvas without distortion, then scales by the crop's normalized
     * width and height. Example: dimension 1920x1080 and canvas 1080x1920 give baseScale
     * min(0.5625, 1.78) = 0.5625, so 1080x607, and a crop of width 0.5 and height 1 gives 540x607.
     * With no dimension it returns 1x1.
     */
    private android.util.Size getRealScaleSize(android.util.Size canvasSize) {
        if (dimension == null) {
            dimension = calculateDimension();
        }
        android.util.Size trueSize = dimension;
        if (trueSize == null) {
            return new android.util.Size(1, 1);
        }
        Rect rect = getSourceCroppedRect(new android.util.Size(trueSize.getWidth(), trueSize.getHeight()));
        float baseScale = Math.min((float) canvasSize.getWidth() / trueSize.getWidth(), (float) canvasSize.getHeight() / trueSize.getHeight());
        android.util.Size size = new android.util.Size((int) (trueSize.getWidth() * baseScale), (int) (trueSize.getHeight() * baseScale));
        return new android.util.Size((int) (size.getWidth() * rect.width), (int) (size.getHeight() * rect.height));
    }

    /**
     * Does nothing while fileInfo is set. Otherwise it clears the duration cache so
     * getVideoRawDuration stores the new probe's duration, then derives the type and the dimension
     * again.
     */
    private void loadFileInfoIfNeed() {
        if (fileInfo == null) {
            videoRawDuration = null;
            fileInfo = KeyframeEditor.getAvFileInfo(realPath);
            getVideoRawDuration();
            updateMediaType();
            dimension = calculateDimension();
        }
    }

    /**
     * Anything that is not recognised as an image file counts as VIDEO, and SHAPE is only checked
     * among image files. When realPath and compositionUri are both empty, the current type is left
     * unchanged.
     */
    private void updateMediaType() {
        if (!TextUtils.isEmpty(realPath)) {
            if (!FileUtils.isImageFile(realPath)) {
                type = MediaType.VIDEO;
            } else {
                if (MediaFileHelper.isShapeFile(realPath)) {
                    type = MediaType.SHAPE;
                } else {
                    type = MediaType.IMAGE;
                }
            }
        } else if (!TextUtils.isEmpty(compositionUri)) {
            if (!FileUtils.isImageFile(compositionUri)) {
                type = MediaType.VIDEO;
            } else {
                if (MediaFileHelper.isShapeFile(compositionUri)) {
                    type = MediaType.SHAPE;
                } else {
                    type = MediaType.IMAGE;
                }
            }
        }
    }

    /**
     * Returns a size without storing it, so callers assign it to dimension. For example, a
     * 1920x1080 video with rotation 90 gives 1080x1920. Any exception while measuring is logged
     * and gives a fixed 1080x1920, and an empty realPath returns the current dimension unchanged.
     */
    public android.util.Size calculateDimension() {
        if (TextUtils.isEmpty(realPath)) {
            return dimension;
        }
        android.util.Size trueSize;
        try {
            if (FileUtils.isImageFile(realPath)) {
                trueSize = MediaUtils2.getImageSize(realPath);
                int rotation = MediaUtils2.getImageRotation(realPath);
                if (rotation == 90 || rotation == 270) {
                    trueSize = new android.util.Size(trueSize.getHeight(), trueSize.getWidth());
                }
            } else {
                int[] size = MediaUtils.getVideoSizeForUrl(realPath);
                int rotation = MediaUtils2.getVideoRotation(realPath);
                if (rotation == 90 || rotation == 270) {
                    trueSize = new android.util.Size(size[1], size[0]);
                } else {
                    trueSize = new android.util.Size(size[0], size[1]);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            trueSize = new android.util.Size(1080, 1920);
        }
        return trueSize;
    }

    /**
     * A JSON round trip with a new id. A non-empty resPathBase can point realPath at the project
     * copy named by compositionUri.
     */
    public MediaAsset copy(String resPathBase) {
        MediaAsset asset = new MediaAsset((JsonObject) toJson(), resPathBase);
        asset.id = UUID.randomUUID().toString();
        return asset;
    }

    /**
     * Same round trip as copy(String), but the id is kept, so the copy stands for the same clip.
     */
    public MediaAsset copyWithOriginalId(String pathBase) {
        MediaAsset asset = new MediaAsset((JsonObject) toJson(), pathBase);
        asset.id = this.getId();
        return asset;
    }

    public MediaAsset copy() {
        MediaAsset asset = new MediaAsset();
        copyProperty(asset);
        return asset;
    }

    /**
     * Copies this clip's state into an existing asset. Nested objects are written into the
     * target's own instances. fileInfo is shared, and the BezierSpeed copy shares its control
     * point list. A null chroma or bezierSpeed clears the target's, while a null filter,
     * templateCropSize, dimension, freezeFrame, layerMask or magicEffect leaves the target's value
     * as it was.
     */
    @Override
    public void copyProperty(MediaAsset asset) {
        super.copyProperty(asset);
        if (asset == null) {
            return;
        }
        asset.thumbnailFilePath = thumbnailFilePath;
        asset.realPath = realPath;
        asset.id = id;
        asset.compositionUri = compositionUri;
        // The direction is source into target: this clip's range is written into asset.range.
        range.copyProperty(asset.range);
        asset.speed = speed;
        asset.isChangVoice = isChangVoice;
        asset.shapeBackColor = shapeBackColor;
        asset.volume = volume;
        metadata.copyProperty(asset.metadata);
        videoTranslationPair.copyProperty(asset.videoTranslationPair);
        if (filter != null) {
            filter.copyProperty(asset.filter);
        }
        assetAnimation.copyProperty(asset.assetAnimation);
        videoAdjust.copyProperty(asset.videoAdjust);
        asset.replaceable = replaceable;
        if (templateCropSize != null) {
            asset.templateCropSize = new android.util.Size(templateCropSize.getWidth(), templateCropSize.getHeight());
        }
        try {
            // Blank keyframes are created first, so each source keyframe copies into its own new
            // object and the two lists share no keyframe. If an exception occurs, it is logged and
            // the target's list may be left partly filled.
            if (asset.keyframes != null) {
                asset.keyframes.clear();
                for (int i = 0; i < keyframes.size(); i++) {
                    asset.keyframes.add(new Keyframe());
                }
                for (int i = 0; i < keyframes.size(); i++) {
                    keyframes.get(i).copyProperty(asset.keyframes.get(i));
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
        asset.type = type;
        if (dimension != null) {
            asset.dimension = new android.util.Size(dimension.getWidth(), dimension.getHeight());
        }
        if (freezeFrame != null) {
            freezeFrame.copyProperty(asset.freezeFrame);
        }
        // The caches move across as they are, so the target does not probe the file again.
        asset.videoRawDuration = videoRawDuration;
        asset.fileInfo = fileInfo;
        if (layerMask != null) {
            if (asset.layerMask == null) {
                asset.layerMask = new LayerMask();
            }
            layerMask.copyProperty(asset.layerMask);
        }
        // Unlike layerMask and magicEffect, a null chroma here also removes the target's chroma.
        if (chroma != null) {
            if (asset.chroma == null) {
                asset.chroma = new Chroma();
            }
            chroma.copyProperty(asset.chroma);
        } else {
            asset.chroma = null;
        }
        if (magicEffect != null) {
            if (asset.magicEffect == null) {
                asset.magicEffect = new MagicEffect();
            }
            magicEffect.copyProperty(asset.magicEffect);
        }
        asset.originPath = originPath;
        // A new BezierSpeed is always created for the target, but BezierSpeed.copyProperty hands
        // over the same controlPoints list.
        if (bezierSpeed != null) {
            asset.bezierSpeed = new BezierSpeed();
            bezierSpeed.copyProperty(asset.bezierSpeed);
        } else {
            asset.bezierSpeed = null;
        }
        asset.zoomMode = zoomMode;
        MediaUtils2.copyPropertyList(asset.effects, effects, VideoEffects.class);
    }

    /**
     * Uses the stored metadata transform. pinp is passed on as the per-axis factor that getScale
     * applies.
     */
    public Rect displayRect(android.util.Size canvasSize, Point pinp) {
        Metadata metadata = this.metadata;
        return displayRect(metadata.scale, metadata.scaleX, metadata.scaleY, metadata.center, canvasSize, pinp);
    }

    /**
     * realScale is the fitted and cropped size. The final scale factor is getScale with the canvas
     * as layerSize and realScale as canvasSize, and displayRect then multiplies realScale by that
     * factor.
     */
    public Rect displayRect(float scale, float scaleX, float scaleY, Point center, android.util.Size canvasSize, Point pinp) {
        android.util.Size realScale = getRealScaleSize(canvasSize);
        return displayRect(scaleX, scaleY, realScale, canvasSize, center, pinp, getScale(new android.util.Size(canvasSize.getWidth(), canvasSize.getHeight()), realScale, pinp, scale));
    }

    public AssetAnimation getAssetAnimation() {
        return assetAnimation;
    }

    public BezierSpeed getBezierSpeed() {
        return bezierSpeed;
    }

    /**
     * With no editor, the result is the trimmed duration divided by speed.
     */
    public double getCompositedTime() {
        return getScaledTime(null);
    }

    public double getCompositedTime(TemplateTimelineEditor editor) {
        return getScaledTime(editor);
    }

    public String getCompositionUri() {
        return compositionUri;
    }

    /**
     * Measured lazily on first use and then cached. It can still be null when realPath is empty.
     */
    public android.util.Size getDimension() {
        if (dimension == null) {
            dimension = calculateDimension();
        }
        return dimension;
    }

    /**
     * Probes lazily. Unlike reSetFileInfo, it does not clear videoRawDuration.
     */
    public NvsAVFileInfo getFileInfo() {
        if (fileInfo == null) {
            fileInfo = KeyframeEditor.getAvFileInfo(realPath);
        }
        return fileInfo;
    }

    public VideoFilter getFilter() {
        return filter;
    }

    public FreezeFrame getFreezeFrame() {
        return freezeFrame;
    }

    public String getId() {
        return id;
    }

    public List<Keyframe> getKeyframes() {
        return keyframes;
    }

    public LayerMask getLayerMask() {
        return layerMask;
    }

    public MediaType getMediaType() {
        return type;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public String getOriginPath() {
        return originPath;
    }

    /**
     * Falls back to realPath only when compositionUri is empty. Otherwise it joins baseDir and the
     * relative path, so baseDir "/p" and "assets/a.mp4" give "/p/assets/a.mp4".
     */
    public String getPreviewUrl(String baseDir) {
        String url = getCompositionUri();
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(getRealPath())) {
            return getRealPath();
        }
        return baseDir + File.separator + url;
    }

    public TimeRange getRange() {
        return range;
    }

    public String getRealPath() {
        return realPath;
    }

    /**
     * Scales layerSize by scaleType.x, scaleType.y and scale, then returns the smaller of the
     * width and height ratios against canvasSize, so the result fits both axes. Example: layer
     * 1080x1920, scaleType (1, 1), scale 0.5 give 540x960, and against 1080x607 this gives
     * min(0.5, 1.58) = 0.5.
     */
    public float getScale(android.util.Size layerSize, android.util.Size canvasSize, Point scaleType, float scale) {
        android.util.Size maxSize = new android.util.Size((int) (layerSize.getWidth() * scaleType.x * scale), (int) (layerSize.getHeight() * scaleType.y * scale));
        return Math.min((float) maxSize.getWidth() / canvasSize.getWidth(), (float) maxSize.getHeight() / canvasSize.getHeight());
    }

    /**
     * Without an editor the result is range duration over speed, for example duration 6 at speed 2
     * gives 3. Since the division is floating-point, a speed of 0 gives infinity instead of
     * throwing. With an editor, its asset duration is divided by 1,000,000, so 3,000,000 gives
     * 3.0.
     */
    public double getScaledTime(TemplateTimelineEditor editor) {
        if (editor == null) {
            return 1.0 * range.getDuration() / speed;
        } else {
            return editor.getAssetDuration(this) / (1000.0 * 1000);
        }
    }

    /**
     * Returns the crop as fractions of the image. A non-replaceable clip uses the template crop
     * unchanged. A replaceable clip keeps the template crop's aspect inside the new image and
     * centers it. Example: image 1000x1000, template crop (0, 0, 1, 1) and templateCropSize
     * 500x250 give ratios 0.5 and 0.25, scale 0.5 and a 1000x500 crop moved down 250, so the
     * result is (0, 0.25, 1, 0.5).
     */
    public Rect getSourceCroppedRect(android.util.Size imageSize) {
        if (!this.replaceable) {
            return this.metadata.getCroppedRect();
        } else {
            Rect mediaRectUnderReplace = new Rect(0, 0, (float) imageSize.getWidth(), imageSize.getHeight());
            Rect templateMetaRect = this.metadata.getCroppedRect();
            Rect croppedRect = new Rect(((float) imageSize.getWidth()) * templateMetaRect.x, ((float) imageSize.getHeight() * templateMetaRect.y), mediaRectUnderReplace.width * templateMetaRect.width, mediaRectUnderReplace.height * templateMetaRect.height);


            float scaleWidth = 1.0F;
            float scaleHeight = 1.0F;
            // Side effect: the first replaceable call records this crop's pixel size. Later calls,
            // even with images of another size, fit to that recorded size.
            if (this.templateCropSize == null) {
                this.templateCropSize = new android.util.Size((int) croppedRect.width, (int) croppedRect.height);
            } else {
                scaleWidth = (float) this.templateCropSize.getWidth() / croppedRect.width;
                scaleHeight = (float) this.templateCropSize.getHeight() / croppedRect.height;
            }


            // Dividing by the larger ratio makes the scaled template size no bigger than the
            // cropped rectangle on either axis, so the centered crop stays inside it.
            float scale = Math.max(scaleWidth, scaleHeight);
            android.util.Size scaledCropSize = new android.util.Size((int) ((float) this.templateCropSize.getWidth() / scale), (int) ((float) this.templateCropSize.getHeight() / scale));
            croppedRect.x += (croppedRect.width - scaledCropSize.getWidth()) / 2.0F;
            croppedRect.y += (croppedRect.height - scaledCropSize.getHeight()) / 2.0F;
            croppedRect.width = scaledCropSize.getWidth();
            croppedRect.height = scaledCropSize.getHeight();
            return new Rect(croppedRect.x / mediaRectUnderReplace.width, croppedRect.y / mediaRectUnderReplace.height, croppedRect.width / mediaRectUnderReplace.width, croppedRect.height / mediaRectUnderReplace.height);
        }
    }

    public Float getSpeed() {
        return speed;
    }

    public VideoAdjust getVideoAdjust() {
        return videoAdjust;
    }

    public Long getVideoRawDuration() {
        // 图片按一小时时长处理
        if (type == MediaType.IMAGE) {
            // For images this returns without reading fileInfo, so images are never probed here.
            // The check uses the type as it is at call time.
            return 3600 * 1000000L;
        }
        // For non-image clips this probes once and caches. An empty realPath returns 0 without
        // caching anything.
        if (videoRawDuration == null) {
            if (TextUtils.isEmpty(realPath)) {
                return 0L;
            }
            if (fileInfo == null) {
                fileInfo = KeyframeEditor.getAvFileInfo(realPath);
            }
            if (fileInfo != null) {
                videoRawDuration = fileInfo.getDuration();
            }
        }
        // When probing failed, 1,000,000 is returned but not cached, so a later call tries again.
        if (videoRawDuration == null) {
            return 1000000L;
        } else {
            return videoRawDuration;
        }
    }

    public ClipTranslationPair getVideoTranslationPair() {
        return videoTranslationPair;
    }

    public int getVolume() {
        return volume;
    }

    public boolean hasBezierSpeed() {
        return bezierSpeed != null && bezierSpeed.isValid();
    }

    public boolean hasMagicEffect() {
        return magicEffect != null && !TextUtils.isEmpty(magicEffect.type);
    }

    public boolean hasVideoBodySegment() {
        return hasMagicEffect() && StringUtils2.isEqual(magicEffect.type, "video_body_segment") && magicEffect.requireFace;
    }

    /**
     * Assumes keyframes are in ascending time order, as sort() produces. keyframe.time is
     * multiplied by 1,000,000 to compare it with time. With no keyframes the result comes from
     * metadata, and with one keyframe that stored instance is returned, so changing the result
     * changes the clip.
     */
    public Keyframe interpolate(long time) {
        if (keyframes.isEmpty()) {
            return metadataToKeyframe();
        }
        if (keyframes.size() == 1) {
            return keyframes.get(0);
        }
        Keyframe right = null, left = null;
        for (Keyframe keyframe : keyframes) {
            // left ends as the last keyframe at or before time and right as the first at or after
            // it. The scan stops at right, so left is never later than right.
            if (time >= keyframe.time * (1000 * 1000)) {
                left = keyframe;
            }
            if (time <= keyframe.time * (1000 * 1000)) {
                right = keyframe;
                break;
            }
        }
        // When time falls exactly on a keyframe, both point to it, and clearing right makes that
        // keyframe be returned unchanged.
        if (right == left) {
            right = null;
        }
        // A time before the first keyframe gives that first keyframe.
        if (left == null) {
            return keyframes.get(0);
        }
        // A time after the last keyframe gives that last keyframe.
        if (right == null) {
            return left;
        }
        if (time < left.time * (1000 * 1000) || time > right.time * (1000 * 1000)) {
            return keyframes.get(0);
        }
        // Example: keyframes at times 1 and 3 and a time of 2,000,000 give progress 0.5, so a
        // rotation going from 0 to 90 comes out as 45. The clamp keeps progress between 0 and 1.
        double progress = (time / (1000.0 * 1000) - left.time) / (right.time - left.time);
        progress = Math.max(Math.min(progress, 1), 0);
        Keyframe interpolateKeyframe = new Keyframe();
        {
            interpolateKeyframe.rotation = (float) (left.rotation + (right.rotation - left.rotation) * progress);
            interpolateKeyframe.center = new Point(
                    (float) (left.center.x + (right.center.x - left.center.x) * progress),
                    (float) (left.center.y + (right.center.y - left.center.y) * progress));
            interpolateKeyframe.scale = (float) (left.scale + (right.scale - left.scale) * progress);
            interpolateKeyframe.opacity = (float) (left.opacity + (right.opacity - left.opacity) * progress);
            interpolateKeyframe.scaleX = (float) (left.scaleX + (right.scaleX - left.scaleX) * progress);
            interpolateKeyframe.scaleY = (float) (left.scaleY + (right.scaleY - left.scaleY) * progress);
            // Masks are blended over only those keyframes that carry a mask, so their neighbours
            // can differ from left and right here.
            interpolateKeyframe.maskKeyframe = interpolateMask(time);
        }
        return interpolateKeyframe;
    }

    /**
     * Follows the same left and right scheme as interpolate, applied to mask keyframes. It returns
     * metadata.maskKeyframe, which may be null, when no keyframe has a mask.
     */
    public LayerMask.Keyframe interpolateMask(long time) {
        if (keyframes.isEmpty()) {
            return metadata.maskKeyframe;
        }
        List<LayerMask.Keyframe> maskKeyframes = new ArrayList<>();
        for (Keyframe keyframe : keyframes) {
            if (keyframe.maskKeyframe != null) {
                LayerMask.Keyframe maskKeyframe = keyframe.maskKeyframe;
                // Writes the owning keyframe's time into the mask object itself, so the stored
                // mask keyframes keep this time after the call.
                maskKeyframe.time = keyframe.time;
                maskKeyframes.add(maskKeyframe);
            }
        }
        if (maskKeyframes.isEmpty()) {
            return metadata.maskKeyframe;
        }
        if (maskKeyframes.size() == 1) {
            return maskKeyframes.get(0);
        }
        LayerMask.Keyframe right = null, left = null;
        for (LayerMask.Keyframe keyframe : maskKeyframes) {
            if (time >= keyframe.time * (1000 * 1000)) {
                left = keyframe;
            }
            if (time <= keyframe.time * (1000 * 1000)) {
                right = keyframe;
                break;
            }
        }
        if (right == left) {
            right = null;
        }
        if (left == null) {
            return maskKeyframes.get(0);
        }
        if (right == null) {
            return left;
        }
        if (time < left.time * (1000 * 1000) || time > right.time * (1000 * 1000)) {
            return maskKeyframes.get(0);
        }
        double progress = (time / (1000.0 * 1000) - left.time) / (right.time - left.time);
        progress = Math.max(Math.min(progress, 1), 0);
        LayerMask.Keyframe m = new LayerMask.Keyframe();
        {
            m.rotation = (float) (left.rotation + (right.rotation - left.rotation) * progress);
            m.centerOffset = new Point(
                    (float) (left.centerOffset.x + (right.centerOffset.x - left.centerOffset.x) * progress),
                    (float) (left.centerOffset.y + (right.centerOffset.y - left.centerOffset.y) * progress));
            m.scale = (float) (left.scale + (right.scale - left.scale) * progress);
            m.size = new Size(
                    (float) (left.size.w + (right.size.w - left.size.w) * progress),
                    (float) (left.size.h + (right.size.h - left.size.h) * progress));
            m.roundCorner = (float) (left.roundCorner + (right.roundCorner - left.roundCorner) * progress);
            m.feather = (float) (left.feather + (right.feather - left.feather) * progress);

        }
        return m;
    }

    /**
     * filePath is passed both as the base directory for getPreviewUrl and as createFileUri's first
     * argument. The result is true only when requireFace is set and the resulting file exists.
     */
    public boolean isInFaceSegmentMode(String filePath) {
        if (magicEffect != null) {
            String fileUri = magicEffect.createFileUri(filePath, getPreviewUrl(filePath));
            return magicEffect.requireFace && new File(fileUri).exists();
        }
        return false;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    /**
     * A clip whose trimEnd is at or before its trimStart counts as invalid.
     */
    public boolean isValid() {
        return range.duration > 0;
    }

    /**
     * Opacity comes from videoAdjust rather than from metadata, and the keyframe's time is the
     * trim start.
     */
    public Keyframe metadataToKeyframe() {
        return new Keyframe(metadata.center, (float) videoAdjust.getOpacity(), metadata.rotation, metadata.scale, range.getStartTime());
    }

    public Rect displayRect(float scaleX, float scaleY, Point center, android.util.Size canvasSize, Point scaleType, float extraScale) {
        return displayRect(scaleX, scaleY, getRealScaleSize(canvasSize), canvasSize, center, scaleType, extraScale);
    }

    /**
     * The top-left corner comes from the normalized center. Example: canvas 1080x1920, center
     * (0.5, 0.5) and final size 540x960 give x 270 and y 480. When scaleX and scaleY differ, width
     * and height get separate getScale factors and final_scale is not used.
     */
    public Rect displayRect(float scaleX, float scaleY, android.util.Size realSize, android.util.Size canvasSize, Point center, Point scaleType, float final_scale) {
        float finalWidth = realSize.getWidth() * final_scale;
        float finalHeight = realSize.getHeight() * final_scale;
        if (scaleX != scaleY) {
            finalWidth = realSize.getWidth() * getScale(new android.util.Size(canvasSize.getWidth(), canvasSize.getHeight()), realSize, scaleType, scaleX);
            finalHeight = realSize.getHeight() * getScale(new android.util.Size(canvasSize.getWidth(), canvasSize.getHeight()), realSize, scaleType, scaleY);
        }

        float x = (float) (canvasSize.getWidth() * center.x - finalWidth / 2);
        float y = (float) (canvasSize.getHeight() * center.y - finalHeight / 2);
        return new Rect(x, y, finalWidth, finalHeight);
    }

    /**
     * Probes again and clears the duration cache, but keeps type and dimension as they are.
     */
    public void reSetFileInfo() {
        fileInfo = KeyframeEditor.getAvFileInfo(realPath);
        videoRawDuration = null;
    }

    public void setBezierSpeed(BezierSpeed bezierSpeed) {
        this.bezierSpeed = bezierSpeed;
    }

    /**
     * realPath still decides the type when it is non-empty, so this change only takes effect when
     * realPath is empty.
     */
    public void setCompositionUri(String compositionUri) {
        this.compositionUri = compositionUri;
        updateMediaType();
    }

    public void setFreezeFrame(FreezeFrame freezeFrame) {
        this.freezeFrame = freezeFrame;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLayerMask(LayerMask layerMask) {
        this.layerMask = layerMask;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    /**
     * Unlike the three-argument overload, this always probes again, with no copying and no
     * compositionUri change. The order matters: clear the cache, probe, cache the duration, then
     * derive type and dimension.
     */
    public void setRealPath(String realPath) {
        this.realPath = realPath;
        videoRawDuration = null;
        fileInfo = KeyframeEditor.getAvFileInfo(realPath);
        getVideoRawDuration();
        updateMediaType();
        dimension = calculateDimension();
    }

    /**
     * Ties a source path to the project: an empty path is ignored, and the same path only loads
     * missing info. Without a resPathBase the path is used as it is. A path inside resPathBase
     * sets compositionUri to the rest of the path. Any other path is copied into the project in
     * the background.
     */
    public void setRealPath(String realPath, String resPathBase, AssetType fileType) {
        if (TextUtils.isEmpty(realPath)) {
            return;
        }
        if (StringUtils2.isEqual(getRealPath(), realPath)) {
            loadFileInfoIfNeed();
            return;
        }

        if (TextUtils.isEmpty(resPathBase)) {
            this.realPath = realPath;
        } else {
            if (realPath.contains(resPathBase)) {
                // The +1 skips the separator, so base "/p" and path "/p/assets/a.mp4" give
                // "assets/a.mp4". The first occurrence of the base is used.
                compositionUri = realPath.substring(realPath.indexOf(resPathBase) + resPathBase.length() + 1);
                this.realPath = realPath;
            } else {
                String relative = FileUtils.joinPaths("assets", FileUtils.getFileName(realPath));
                try {
                    // 文字、形状、画中画素材按类型放在子目录中
                    switch (fileType) {
                        case TEXT:
                        case SHAPE:
                        case PINP:
                            // For example, a TEXT file "t.png" goes to "assets/text/t.png".
                            relative = FileUtils.joinPaths("assets", fileType.name().toLowerCase(), FileUtils.getFileName(realPath));
                            break;
                        default:
                            break;
                    }
                    String path = FileUtils.joinPaths(resPathBase, relative);
                    if (!path.equals(realPath)) {
                        this.realPath = realPath;
                        // Until the copy finishes, realPath points at the source and
                        // compositionUri keeps its old value. The final probe also reads the
                        // source.
                        String finalRelative = relative;
                        // 后台拷贝到项目目录，成功后切换到拷贝后的文件
                        MainThreadHelper.getInstance().runOnBackground(() -> {
                            int code;
                            if (realPath.contains(JFTBaseApplication.instance.getPackageName())) {
                                code = FileUtils.copyFile(realPath, path);
                            } else {
                                code = FileUtils.copyFile(realPath, path);
                            }
                            // Only a return code of 0 switches the clip to the copy. Any other
                            // code shows a toast and the clip keeps using the source path.
                            if (code == 0) {
                                this.compositionUri = finalRelative;
                                this.realPath = path;
                            } else {
                                ToastUtils.show("手机存储空间不足！！！");
                            }
                        });
                    }
                } catch (Exception e) {
                    // When resolving fails, the source path is used as it is.
                    this.realPath = realPath;
                    LogUtils.exception(TAG, e);
                }
            }
        }
        // Clearing fileInfo first makes loadFileInfoIfNeed probe the new path instead of keeping
        // the old result.
        fileInfo = null;
        loadFileInfoIfNeed();
    }

    /**
     * Orders keyframes by getTimeL in ascending order, which interpolate and interpolateMask rely
     * on. Collections.sort is stable, so keyframes at the same time keep their order, and errors
     * are only logged.
     */
    public void sort() {
        try {
            Collections.sort(keyframes, (o1, o2) -> {
                if (o1.getTimeL() > o2.getTimeL()) {
                    return 1;
                } else if (o1.getTimeL() < o2.getTimeL()) {
                    return -1;
                } else {
                    return 0;
                }
            });
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }


    /**
     * trimEnd is written as start plus duration so the constructor can rebuild the range.
     * videoAdjust, videoFilter and assetAnimation are written only when valid, and a null chroma,
     * templateCropSize, mask, dimension, magicEffect, freezeFrame or bezierSpeed leaves its key
     * out.
     */
    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("compositionUri", compositionUri);
        json.addProperty("thumbnailFilePath", thumbnailFilePath);
        json.addProperty("realPath", realPath);
        json.addProperty("replaceable", replaceable);
        json.addProperty("speed", speed);
        json.addProperty("volume", volume);
        json.addProperty("trimStart", range.startTime);
        json.addProperty("videoRawDuration", videoRawDuration);

        json.addProperty("isChangVoice", isChangVoice);
        json.addProperty("videoClipCutOriginalDuration", videoClipCutOriginalDuration);
        json.addProperty("trimEnd", range.startTime + range.duration);
        json.addProperty("shapeBackColor", shapeBackColor);
        JsonArray keyframes = new JsonArray();
        for (Keyframe keyframe : this.keyframes) {
            keyframes.add(keyframe.toJson());
        }
        json.add("keyframes", keyframes);

        json.add("videoTranslationPair", videoTranslationPair.toJson());
        if (chroma != null) {
            json.add("chroma", chroma.toJson());
        }
        json.add("metadata", metadata.toJson());
        if (templateCropSize != null) {
            json.add("size", ModelUtils.toJsonArray(templateCropSize));
        }
        if (layerMask != null) {
            json.add("mask", layerMask.toJson());
        }
        if (videoAdjust != null && videoAdjust.isValid()) {
            json.add("videoAdjust", videoAdjust.toJson());
        } else {
            json.remove("videoAdjust");
        }
        if (filter != null && filter.isValid()) {
            json.add("videoFilter", filter.toJson());
        } else {
            json.remove("videoFilter");
        }
        if (dimension != null) {
            json.add("dimension", ModelUtils.toJsonArray(dimension));
        }
        if (assetAnimation.isValid()) {
            json.add("assetAnimation", assetAnimation.toJson());
        } else {
            json.remove("assetAnimation");
        }

        if (magicEffect != null) {
            json.add("magicEffect", magicEffect.toJson());
        }

        if (freezeFrame != null) {
            json.add("freezeFrame", freezeFrame.toJson());
        }

        json.remove("fileInfo");
        json.remove("filter");

        json.addProperty("originPath", originPath);
        if (bezierSpeed != null) {
            json.add("bezierSpeed", bezierSpeed.toJson());
        }

        if (!effects.isEmpty()) {
            JsonArray objects = new JsonArray();
            for (VideoEffects effect : effects) {
                objects.add(effect.toJson());
            }
            json.add("effects", objects);
        }
        // Stored as the enum's value string, which ZoomMode.from reads back.
        json.addProperty("zoomMode", zoomMode.value);
        return json;
    }

    @Override
    public String toString() {
        return "MediaAsset{" +
                "id='" + id + '\'' +
                ", compositionUri='" + compositionUri + '\'' +
                ", realPath='" + realPath + '\'' +
                ", range=" + range +
                ", speed=" + speed +
                ", volume=" + volume +
                ", metadata=" + metadata +
                ", videoTranslationPair=" + videoTranslationPair +
                ", filter=" + filter +
                ", assetAnimation=" + assetAnimation +
                ", videoAdjust=" + videoAdjust +
                ", replaceable=" + replaceable +
                ", templateCropSize=" + templateCropSize +
                ", keyframes=" + keyframes +
                ", type=" + type +
                '}';
    }

    /**
     * Transform of the clip on the canvas: flips, normalized center, rotation in radians as
     * getRotationDegree reads it, overall and per-axis scale, normalized crop rectangle, corner
     * and an optional mask keyframe.
     */
    public static class Metadata extends AbstractTemplateProperty<Metadata> {
        public Boolean flipX = false;
        public Boolean flipY = false;
        public Point center = new Point(0.5, 0.5);
        public float rotation = 0;
        public float scale = 1f;
        public float scaleX = 1f;
        public float scaleY = 1f;

        public Rect croppedRect = new Rect();
        public float corner = 0;

        public LayerMask.Keyframe maskKeyframe;


        public Metadata() {
        }

        public Point getCenter() {
            return center;
        }

        public float getCorner() {
            return corner;
        }

        public Rect getCroppedRect() {
            return croppedRect;
        }

        public Boolean getFlipX() {
            return flipX;
        }

        public Boolean getFlipY() {
            return flipY;
        }

        public float getRotation() {
            return rotation;
        }

        /**
         * Converts radians to degrees, so PI gives 180.
         */
        public float getRotationDegree() {
            return (float) (rotation / Math.PI * 180);
        }

        public float getScale() {
            return scale;
        }

        public void setCorner(float corner) {
            this.corner = corner;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("flipX", flipX);
            json.addProperty("flipY", flipY);
            json.add("center", ModelUtils.toJsonArray(center));
            json.addProperty("rotation", rotation);
            json.addProperty("scale", scale);
            json.addProperty("scaleX", scaleX);
            json.addProperty("corner", corner);
            json.addProperty("scaleY", scaleY);
            json.add("croppedRect", croppedRect.toJson());
            if (maskKeyframe != null) {
                json.add("maskKeyframe", maskKeyframe.toJson());
            }
            return json;
        }

        /**
         * Copies values into the target's existing center and croppedRect. A null maskKeyframe
         * leaves the target's mask as it was.
         */
        @Override
        public void copyProperty(Metadata data) {
            super.copyProperty(data);
            if (data == null) {
                return;
            }
            data.flipX = flipX;
            data.flipY = flipY;
            data.scaleX = scaleX;
            data.scaleY = scaleY;
            center.copyProperty(data.center);
            data.rotation = rotation;
            data.scale = scale;
            data.corner = corner;
            croppedRect.copyProperty(data.croppedRect);

            if (maskKeyframe != null) {
                if (data.maskKeyframe == null) {
                    data.maskKeyframe = new LayerMask.Keyframe();
                }
                maskKeyframe.copyProperty(data.maskKeyframe);
            }
        }

        /**
         * Explicit keys take precedence over an optional six-element affine "transform". Rotation
         * and scale come from the transform only when their keys are missing.
         */
        public Metadata(JsonObject json) {
            flipX = ModelUtils.getBool(json.get("flipX"), false);
            flipY = ModelUtils.getBool(json.get("flipY"), false);
            CGAffineTransform transform = new CGAffineTransform();
            if (json.has("transform")) {
                JsonArray transformArray = json.get("transform").getAsJsonArray();
                // A transform array of any other length is ignored, and the default
                // CGAffineTransform is used.
                if (transformArray.size() == 6) {
                    transform.a = ModelUtils.getDouble(transformArray.get(0), 0);
                    transform.b = ModelUtils.getDouble(transformArray.get(1), 0);
                    transform.c = ModelUtils.getDouble(transformArray.get(2), 0);
                    transform.d = ModelUtils.getDouble(transformArray.get(3), 0);
                    transform.tx = ModelUtils.getDouble(transformArray.get(4), 0);
                    transform.ty = ModelUtils.getDouble(transformArray.get(5), 0);
                }
            }
            // Reads two numbers; a missing key centers the clip at (0.5, 0.5).
            if (json.has("center")) {
                JsonArray centerArray = json.get("center").getAsJsonArray();
                center = new Point(centerArray.get(0).getAsDouble(), centerArray.get(1).getAsDouble());
            } else {
                center = new Point(0.5, 0.5);
            }
            if (json.has("rotation")) {
                rotation = ModelUtils.getFloat(json.get("rotation"), 0);
            } else {
                rotation = (float) transform.rotation();
            }
            if (json.has("scale")) {
                scale = ModelUtils.getFloat(json.get("scale"), 1);
            } else {
                scale = (float) transform.xScale();
            }
            if (json.has("scaleX")) {
                scaleX = ModelUtils.getFloat(json.get("scaleX"), 1);
            }
            if (json.has("scaleY")) {
                scaleY = ModelUtils.getFloat(json.get("scaleY"), 1);
            }
            // A positive translation overrides any explicit center by shifting it from the middle,
            // so tx 0.1 and ty 0 give (0.6, 0.5).
            if (transform.tx > 0 || transform.ty > 0) {
                center = new Point(transform.tx + 0.5, transform.ty + 0.5);
            }

            if (json.has("croppedRect")) {
                croppedRect = new Rect(json.get("croppedRect"));
            }
            if (json.has("corner")) {
                corner = ModelUtils.getFloat(json.get("corner"), 0);
            }
            if (json.has("maskKeyframe")) {
                maskKeyframe = new LayerMask.Keyframe(json.get("maskKeyframe").getAsJsonObject());
            }
        }
    }


    /**
     * Chroma key settings.
     */
    public static class Chroma extends AbstractTemplateProperty<Chroma> {
        public float thresholdSensitivity;
        public float smoothing;
        public boolean greenChroma = false;
        public String colorToReplace = "";

        public Chroma() {
        }


        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("thresholdSensitivity", thresholdSensitivity);
            json.addProperty("smoothing", smoothing);
            json.addProperty("greenChroma", greenChroma);
            json.addProperty("colorToReplace", colorToReplace);
            return json;
        }

        /**
         * Keying counts as set when green keying is on or a replacement colour is given.
         */
        public boolean valid() {
            return greenChroma || !TextUtils.isEmpty(colorToReplace);
        }

        @Override
        public void copyProperty(Chroma data) {
            if (data == null) {
                return;
            }
            data.thresholdSensitivity = thresholdSensitivity;
            data.smoothing = smoothing;
            data.greenChroma = greenChroma;
            data.colorToReplace = colorToReplace;
        }

        /**
         * Missing keys give zero thresholds, green keying off and an empty colour.
         */
        public Chroma(JsonObject json) {
            thresholdSensitivity = ModelUtils.getFloat(json.get("thresholdSensitivity"), 0);
            smoothing = ModelUtils.getFloat(json.get("smoothing"), 0);
            greenChroma = ModelUtils.getBool(json.get("greenChroma"), false);
            colorToReplace = ModelUtils.getString(json.get("colorToReplace"), "");
        }
    }

    /**
     * Transitions at the start and end of a clip. Each one is identified by a string id that
     * matches a ClipTranslationType value or is a URL.
     */
    public static class ClipTranslationPair extends AbstractTemplateProperty<ClipTranslationPair> {
        public ClipTranslationType header = ClipTranslationType.none;
        public ClipTranslationType tail = ClipTranslationType.none;
        public String headerId = "";
        public String tailId = "";
        public double headerDuration;
        /**
         * The no-argument constructor starts with 0.5 here, but the JSON constructor uses 0 when
         * tailDuration is missing.
         */
        public double tailDuration = 0.5d;
        public boolean transWithPInP = false;
        public TransInfo transInfo;

        public ClipTranslationPair() {
        }

        /**
         * A JSON round trip: header and tail are derived again from the ids, transWithPInP goes
         * back to false because it is not written, and the TransInfo bitmaps are not carried over.
         */
        public ClipTranslationPair copy() {
            return new ClipTranslationPair((JsonObject) toJson());
        }

        public ClipTranslationType getHeader() {
            return this.header;
        }

        public double getHeaderDuration() {
            return this.headerDuration;
        }

        public ClipTranslationType getTail() {
            return this.tail;
        }

        public double getTailDuration() {
            return this.tailDuration;
        }

        /**
         * An id of "0" or an empty id counts as no transition. Any other id, "-1" included, counts
         * as one.
         */
        public boolean hasHTailTranslation() {
            return !Objects.equals(tailId, "0") && !tailId.isEmpty();
        }

        public boolean hasHeaderTranslation() {
            return !Objects.equals(headerId, "0") && !headerId.isEmpty();
        }

        public void reset() {
            this.resetHeader();
            this.resetTail();
        }

        public void resetHeader() {
            this.header = ClipTranslationType.none;
            this.headerDuration = 0D;
            this.headerId = "";
        }

        public void resetTail() {
            this.tail = ClipTranslationType.none;
            this.tailDuration = 0D;
            this.tailId = "";
        }


        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("headerId", headerId);
            json.addProperty("tailId", tailId);
            json.addProperty("headerDuration", headerDuration);
            json.addProperty("tailDuration", tailDuration);

            if (transInfo != null) {
                json.add("transInfo", transInfo.toJson());
            }
            return json;
        }

        @Override
        public void copyProperty(ClipTranslationPair data) {
            super.copyProperty(data);
            if (data == null) {
                return;
            }
            data.header = header;
            data.tail = tail;
            data.headerId = headerId;
            data.tailId = tailId;
            data.headerDuration = headerDuration;
            data.tailDuration = tailDuration;
            data.transWithPInP = transWithPInP;
            if (transInfo != null) {
                if (data.transInfo == null) {
                    data.transInfo = new TransInfo();
                }
                transInfo.copyProperty(data.transInfo);
            }

        }

        /**
         * String ids take precedence. When they are missing, the numeric header or tail is used as
         * text, so {"header": 6} gives headerId "6", which is fade. Ids that no constant matches
         * give none.
         */
        public ClipTranslationPair(JsonObject json) {
            int headerId = ModelUtils.getInt(json.get("header"), 0);
            String headerIdStr = ModelUtils.getString(json.get("headerId"), "");
            if (headerIdStr.isEmpty()) {
                headerIdStr = String.valueOf(headerId);
            }
            int tailId = ModelUtils.getInt(json.get("tail"), 0);
            String tailIdStr = ModelUtils.getString(json.get("tailId"), "");
            if (tailIdStr.isEmpty()) {
                tailIdStr = String.valueOf(tailId);
            }
            header = ClipTranslationType.from(headerIdStr);
            tail = ClipTranslationType.from(tailIdStr);
            this.headerId = headerIdStr;
            this.tailId = tailIdStr;
            if (header == ClipTranslationType.none && headerIdStr.startsWith("http://")) {
                header = ClipTranslationType.remoteUrl;
            }
            if (tail == ClipTranslationType.none && tailIdStr.startsWith("http://")) {
                tail = ClipTranslationType.remoteUrl;
            }
            headerDuration = ModelUtils.getDouble(json.get("headerDuration"), 0);
            tailDuration = ModelUtils.getDouble(json.get("tailDuration"), 0);
            if (json.has("transInfo")) {
                transInfo = new TransInfo(json.get("transInfo").getAsJsonObject());
            }
        }

        /**
         * Timing of a rendered transition. The two bitmaps are held in memory only and are not
         * serialized. copyProperty gives the target mutable copies of them.
         */
        public static class TransInfo extends AbstractTemplateProperty<TransInfo> {
            public long startTime;
            public long duration;
            public Bitmap fromFilePath;
            public Bitmap toFilePath;


            public TransInfo() {
            }

            @Override
            public JsonElement toJson() {
                JsonObject json = new JsonObject();
                json.addProperty("startTime", startTime);
                json.addProperty("duration", duration);
                return json;
            }

            public TransInfo(JsonObject json) {
                startTime = ModelUtils.getLong(json.get("startTime"), 0);
                duration = ModelUtils.getLong(json.get("duration"), 0);
            }

            @Override
            public void copyProperty(TransInfo data) {
                if (data == null) {
                    return;
                }
                data.startTime = startTime;
                data.duration = duration;
                // Passing true to Bitmap.copy makes the target's bitmap mutable and separate from
                // the source's.
                if (fromFilePath != null) {
                    data.fromFilePath = fromFilePath.copy(fromFilePath.getConfig(), true);
                }
                if (toFilePath != null) {
                    data.toFilePath = toFilePath.copy(toFilePath.getConfig(), true);
                }
            }
        }


    }

    /**
     * Speed curve made of control points. index and name are kept in the JSON alongside the
     * points.
     */
    public static class BezierSpeed extends AbstractTemplateProperty<BezierSpeed> {
        public List<CurvePoint> controlPoints = new ArrayList<>();

        //曲线速度
        public int index = 1;
        /**
         * Default name, which the JSON constructor also uses when "name" is missing.
         */
        public String name = "自定义";

        public BezierSpeed() {
        }

        public BezierSpeed copy() {
            return new BezierSpeed((JsonObject) toJson());
        }

        /**
         * Appends each point followed by two handles at the same speed, giving flat tangents. The
         * handles sit one third of the way towards the neighbouring points. Example with times 0,
         * 3 and 6: the middle point gets handles at 2 and 4. The first point uses its distance to
         * the next point on both sides, so its handles are at -1 and 1.
         */
        public String formatPoints() {
            StringBuilder points = new StringBuilder();
            for (int index = 0; index < controlPoints.size(); index++) {
                CurvePoint curvePoint = controlPoints.get(index);
                double distance1 = 0d, distance2 = 0d;
                // distance2 is the gap to the next point and stays 0 for the last point. distance1
                // is the gap to the previous point and stays 0 for the first.
                if (index != controlPoints.size() - 1) {
                    distance2 = (controlPoints.get(index + 1).time - curvePoint.time) * 1d;
                }
                if (index != 0) {
                    distance1 = (curvePoint.time - controlPoints.get(index - 1).time) * 1d;
                }
                double pos_x = curvePoint.time * 1d * 1d;
                double pos_y = curvePoint.speed;
                points = BezierMath.appendPoint(points, pos_x, pos_y);
                if (index == 0) {
                    double offsetX = distance2 / 3;
                    points = BezierMath.appendPoint(points, (pos_x - offsetX), pos_y);
                    points = BezierMath.appendPoint(points, (pos_x + offsetX), pos_y);
                } else if (index == controlPoints.size() - 1) {
                    double offsetX = distance1 / 3;
                    points = BezierMath.appendPoint(points, (pos_x - offsetX), pos_y);
                    points = BezierMath.appendPoint(points, (pos_x + offsetX), pos_y);
                } else {
                    points = BezierMath.appendPoint(points, (pos_x - distance1 / 3), pos_y);
                    points = BezierMath.appendPoint(points, (pos_x + distance2 / 3), pos_y);
                }
            }
            return points.toString();
        }

        public boolean isValid() {
            return !controlPoints.isEmpty();
        }

        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            if (!controlPoints.isEmpty()) {
                JsonArray controlPoints2 = new JsonArray();
                for (CurvePoint point : controlPoints) {
                    controlPoints2.add(point.toJson());
                }
                json.add("controlPoints", controlPoints2);
            }
            json.addProperty("index", index);
            json.addProperty("name", name);
            return json;
        }

        /**
         * Keeps the given list itself, so later changes by the caller reach this curve.
         */
        public void update(List<CurvePoint> oldMarks) {
            this.controlPoints = oldMarks;
        }

        @Override
        public void copyProperty(BezierSpeed data) {
            super.copyProperty(data);
            if (data == null) {
                return;
            }
            // The list object is shared, so editing the points of one curve changes the other.
            data.controlPoints = controlPoints;
            data.index = index;
            data.name = name;
        }

        /**
         * Missing keys give an empty curve, index 1 and the default name.
         */
        public BezierSpeed(JsonObject json) {
            if (json.has("controlPoints")) {
                JsonArray controlPoints2 = json.get("controlPoints").getAsJsonArray();
                for (int i = 0; i < controlPoints2.size(); i++) {
                    controlPoints.add(new CurvePoint(controlPoints2.get(i).getAsJsonObject()));
                }
            }
            index = ModelUtils.getInt(json.get("index"), 1);
            name = ModelUtils.getString(json.get("name"), "自定义");
        }
    }

    /**
     * How the clip zooms, serialized by its value string.
     */
    public enum ZoomMode {
        none("none"),
        push("push"),
        pull("pull");

        public final String value;

        /**
         * Returns null when no value matches. The MediaAsset JSON constructor turns that null into
         * none.
         */
        static ZoomMode from(String value) {
            for (ZoomMode type : ZoomMode.values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }

        ZoomMode(String value) {
            this.value = value;
        }
    }

    /**
     * Transition kinds keyed by the string ids stored in ClipTranslationPair.
     */
    public enum ClipTranslationType {
        random("-1"),
        none("0"),
        dissolve("1"),
        boundingLeft("2"),
        boundingRight("3"),
        boundingUp("4"),
        boundingDown("5"),
        fade("6"),
        swapUp("7"),
        swapDown("8"),
        swapLeft("9"),
        swapRight("10"),
        zoom("11"),
        film("12"),
        horizontalGlitch("13"),
        verticalGlitch("14"),
        noise("15"),
        mosaic("16"),
        dissolveStyle1("17"),
        dissolveStyle2("18"),
        radial("19"),
        pageCurl("20"),
        colorDissolve("21"),
        ripple("22"),
        mod("23"),
        flash("24"),
        machine("25"),
        barSwipe("26"),
        tunnel("27"),
        pinch("28"),
        cross3D("29"),
        cross3D2("30"),
        doomScreen("31"),
        m1("32"),
        m2("33"),
        m3("34"),
        m4("35"),
        m5("36"),
        m6("37"),
        m7("38"),
        m8("39"),

        myv("myv"),
        zoomNearIn("40"),
        zoomNearOut("41"),
        rotatedScale("42"),
        rotatedRight("43"),
        rotatedLeft("44"),
        topLeftMove("45"),
        bottomLeftMove("46"),
        topRightMove("47"),
        bottomRightMove("48"),
        draemyZoom("49"),
        glitchMemories("50"),
        gridFip("51"),
        cube("52"),
        circleCrop("53"),
        heart("54"),
        squeeze("55"),
        windowSlice("56"),
        pinwheel("57"),
        tvStatic("58"),
        leftStretchTranslation("leftStretchTranslation"),
        rightStretchTranslation("rightStretchTranslation"),
        directionalWipeTranslation("directionalWipeTranslation"),


        baseSlideKernel("baseSlideKernel"),
        baseMirrorFlipKernel("baseMirrorFlipKernel"),
        perlinTranslation("perlinTranslation"),
        simpleZoomTranslation("simpleZoomTranslation"),
        colorDiffRotationLeftTranslation("colorDiffRotationLeftTranslation"),
        colorDiffRotationRightTranslation("colorDiffRotationRightTranslation"),
        whitingTranslation("whitingTranslation"),
        effectSwirlKernel("effectSwirlKernel"),
        remoteUrl("remoteUrl"),
        ;


        public final String value;

        ClipTranslationType(String value) {
            this.value = value;
        }

        /**
         * Unknown ids give none rather than null, which is why ClipTranslationPair has to test the
         * http prefix separately.
         */
        static ClipTranslationType from(String value) {
            for (ClipTranslationType t : ClipTranslationType.values()) {
                if (t.value.equals(value)) {
                    return t;
                }
            }
            return none;
        }
    }

    /**
     * Decides which folder under assets/ a file is copied into by setRealPath: the root for Asset,
     * and a lowercase subfolder for the others.
     */
    public enum AssetType {
        Asset, TEXT, SHAPE, PINP
    }

    /**
     * Derived from the file path by updateMediaType. getVideoRawDuration treats IMAGE as a
     * fixed-length still.
     */
    public enum MediaType {
        IMAGE, VIDEO, SHAPE
    }
}
