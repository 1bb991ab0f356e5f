/*
 * Models one timed video effect in a template: an effect type code, a start/duration range,
 * optional parameter objects (filter, face mask, beauty factors, magnifier), related asset
 * metadata and a list of keyframes. Objects round-trip through JSON: toJson writes start and end
 * times and only the parts that are set, and the JsonObject constructor reads them back, turning
 * end into a duration. copyProperty copies one instance into an existing target, creating missing
 * sub-objects on the target first. The nested enum maps each type to a numeric string code, and
 * the nested classes hold face-mask, beauty and magnifier parameters, each with its own JSON and
 * copy methods.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.model.EffectConfigBean;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.ui.template.base.AssetBoundProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class VideoEffects extends AssetBoundProperty<VideoEffects> {
    private static final String TAG = "VideoEffect";

    /**
     * Random UUID string from the no-arg constructor; the JSON constructor reads it from "id"
     * instead (empty when absent), and copyProperty gives the target the source's id, so copies
     * share it.
     */
    public String id;
    public EffectsType type = EffectsType.none;
    /**
     * Never null by default; the JSON constructor only replaces it when "remoteEffect" is present,
     * and copyProperty needs it non-null on both source and target.
     */
    public RemoteEffects remoteEffect = new RemoteEffects();
    public MediaAssetsComposition.RelatedAssetMetadata relatedAssetMetadata;

    /**
     * start and end time
     */
    public TimeRange range = new TimeRange();

    //滤镜参数
    public VideoFilter filter;
    //挡脸参数
    public FaceMask faceMask;
    //美脸参数
    public ThinFaceBigEye thinFaceBigEye;
    //放大镜参数
    public Magnifier magnifier;
    //是否是循环播放的
    public Boolean isCycle = false;

    /**
     * An empty value or "timeline" means the effect targets the timeline (see applyToTimeline);
     * toJson omits it when empty.
     */
    public String applyTarget;

    /**
     * Kept in ascending time order by sort(); copyProperty rebuilds the target's list rather than
     * sharing this one.
     */
    public List<Keyframe> keyframes = new ArrayList<>();

    public VideoEffects() {
        this.id = "" + UUID.randomUUID();
    }

    public void onMoveOffset(double offset) {
    }

    /**
     * Any non-empty value other than "timeline" returns false.
     */
    public boolean applyToTimeline() {
        return StringUtils2.isEmpty(this.applyTarget) || StringUtils2.isEqual(this.applyTarget, "timeline");
    }

    public String getId() {
        return this.id;
    }

    public List<Keyframe> getKeyframes() {
        return this.keyframes;
    }

    /**
     * Picks a display name by priority: a non-empty remote effect name, then the filter name, then
     * a fixed face-mask label chosen by the mosaic flag, else "". For example, a remote effect
     * with an empty name plus a filter returns the filter's name; beauty and magnifier effects
     * fall through to "".
     */
    public String getName() {
        if (this.remoteEffect != null && StringUtils2.isNotEmpty(this.remoteEffect.name)) {
            return this.remoteEffect.name;
        } else if (this.filter != null) {
            return this.filter.name;
        } else if (this.faceMask != null) {
            if (this.faceMask.mosaic) {
                return "挡脸(马赛克)";
            }
            return "挡脸(图案)";
        }
        return "";
    }

    public TimeRange getRange() {
        return this.range;
    }

    public RemoteEffects getRemoteEffect() {
        return this.remoteEffect;
    }

    public double getShowingTime() {
        return this.range.startTime;
    }

    /**
     * Scales startTime by 1e6 and truncates toward zero; a start of 1.5 gives 1500000.
     */
    public long getShowingTimeL() {
        return (long) (this.range.startTime * 1E6);
    }

    public EffectsType getType() {
        return this.type;
    }

    /**
     * True only for the plain and dashed magnifier types.
     */
    public boolean isLocalEffect() {
        return this.type == EffectsType.magnifier || this.type == EffectsType.dashMagnifier;
    }

    /**
     * Reads config.json inside the given directory; returns null when the file does not exist or
     * when reading or parsing throws (the error is logged).
     */
    public EffectConfigBean loadConfig(String path) {
        String configFile = FilenameUtils.concat(path, "config.json");
        if (new File(configFile).exists()) {
            try {
                String json = FileUtils.readTextFile(configFile);
                return new Gson().fromJson(json, EffectConfigBean.class);
            } catch (Exception e) {
                LogUtils.error(VideoEffects.class.getSimpleName(), e.getMessage());
            }
        }
        return null;

    }

    public void setShowingTime(double time) {
        this.range.startTime = time;
    }

    /**
     * Orders keyframes by getTimeL ascending; Collections.sort is stable, so keyframes with equal
     * times keep their current relative order. Exceptions are logged, not rethrown.
     */
    public void sort() {
        try {
            Collections.sort(keyframes, (o1, o2) -> {
                if (o1.getTimeL() > o2.getTimeL()) {
                    return 1;
                }
                if (o1.getTimeL() < o2.getTimeL()) {
                    return -1;
                }
                return 0;
            });
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    /**
     * Only filter effects accept keyframes.
     */
    public boolean supportKeyFrame() {
        return this.type == EffectsType.filter;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("type", Integer.valueOf(type.value));
        json.addProperty("start", range.startTime);
        json.addProperty("end", range.startTime + range.duration);

        if (remoteEffect != null) {
            json.add("remoteEffect", remoteEffect.toJson());
        }

        if (filter != null) {
            json.add("filter", filter.toJson());
        }
        if (faceMask != null) {
            json.add("faceMask", faceMask.toJson());
        }
        if (thinFaceBigEye != null) {
            json.add("thinFaceBigEye", thinFaceBigEye.toJson());
        }
        if (StringUtils2.isNotEmpty(this.applyTarget)) {
            json.addProperty("applyTarget", this.applyTarget);
        }
        if (magnifier != null) {
            json.add("magnifier", magnifier.toJson());
        }
        if (relatedAssetMetadata != null) {
            json.add("relatedAssetMetadata", relatedAssetMetadata.toJson());
        }
        json.addProperty("isCycle", isCycle);
        JsonArray array = new JsonArray();
        for (Keyframe keyframe : this.keyframes) {
            array.add(keyframe.toJson());
        }
        json.add("keyframes", array);
        return json;
    }

    @Override
    public void copyProperty(VideoEffects dstResModel) {
        super.copyProperty(dstResModel);
        if (dstResModel == null) {
            return;
        }
        dstResModel.id = this.id;
        dstResModel.type = this.type;
        this.range.copyProperty(dstResModel.range);
        dstResModel.applyTarget = this.applyTarget;
        dstResModel.isCycle = this.isCycle;

        if (this.thinFaceBigEye != null) {
            if (dstResModel.thinFaceBigEye == null) {
                dstResModel.thinFaceBigEye = new ThinFaceBigEye();
            }
            this.thinFaceBigEye.copyProperty(dstResModel.thinFaceBigEye);
        }
        this.remoteEffect.copyProperty(dstResModel.remoteEffect);
        if (this.filter != null) {
            if (dstResModel.filter == null) {
                dstResModel.filter = new VideoFilter();
            }
            this.filter.copyProperty(dstResModel.filter);
        }
        if (this.magnifier != null) {
            if (dstResModel.magnifier == null) {
                dstResModel.magnifier = new Magnifier();
            }
            this.magnifier.copyProperty(dstResModel.magnifier);
        }
        if (this.faceMask != null) {
            // Replaces the target's face mask with a new object instead of copying into it, so
            // both instances never share a FaceMask.
            dstResModel.faceMask = faceMask.copy();
        }
        if (this.relatedAssetMetadata != null) {
            MediaAssetsComposition.RelatedAssetMetadata metadata = new MediaAssetsComposition.RelatedAssetMetadata();
            relatedAssetMetadata.copyProperty(metadata);
            dstResModel.relatedAssetMetadata = metadata;
        }
        try {
            // The list is cleared and filled with one empty Keyframe per source keyframe before
            // the copy loop, so every index exists when copying by position. If a copy throws, the
            // error is logged and the target keeps the keyframes filled so far.
            if (dstResModel.keyframes != null) {
                dstResModel.keyframes.clear();
                for (int i = 0; i < this.keyframes.size(); i++) {
                    dstResModel.keyframes.add(new Keyframe());
                }
                for (int i = 0; i < this.keyframes.size(); i++) {
                    this.keyframes.get(i).copyProperty(dstResModel.keyframes.get(i));
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    /**
     * Does not run the no-arg constructor, so a missing "id" stays "" rather than a new UUID.
     */
    public VideoEffects(JsonObject json) {
        super();
        this.id = ModelUtils.getString(json.get("id"), "");
        // The integer code goes back through its string form into EffectsType.from; a missing type
        // reads as 0, whose string "0" matches no code and so maps to none.
        this.type = EffectsType.from(String.valueOf(ModelUtils.getInt(json.get("type"), 0)));
        this.range = new TimeRange();
        // A negative start is clamped to 0 before the duration is derived, so start -1 with end 3
        // becomes start 0 with duration 3.
        this.range.setStartTime(Math.max(ModelUtils.getDouble(json.get("start"), 0.), 0));
        double end = ModelUtils.getDouble(json.get("end"), 0.);
        // Duration is end minus the clamped start; a missing "end" reads as 0, so start 4 with no
        // end gives a duration of -4.
        this.range.setDuration(end - this.range.getStartTime());
        if (json.get("remoteEffect") != null) {
            this.remoteEffect = new RemoteEffects(json.get("remoteEffect").getAsJsonObject());
        }

        if (json.has("filter")) {
            this.filter = new VideoFilter(json.get("filter").getAsJsonObject());
        }
        if (json.has("faceMask")) {
            this.faceMask = new FaceMask(json.get("faceMask").getAsJsonObject());
        }
        if (json.has("thinFaceBigEye")) {
            this.thinFaceBigEye = new ThinFaceBigEye(json.get("thinFaceBigEye").getAsJsonObject());
        }
        this.applyTarget = ModelUtils.getString(json.get("applyTarget"), "");
        if (json.has("magnifier")) {
            this.magnifier = new Magnifier(json.get("magnifier").getAsJsonObject());
        }
        if (json.has("relatedAssetMetadata")) {
            this.relatedAssetMetadata = new MediaAssetsComposition.RelatedAssetMetadata(json.getAsJsonObject("relatedAssetMetadata"));
        }
        // Left false when the key is absent.
        if (json.has("isCycle")) {
            this.isCycle = ModelUtils.getBool(json.get("isCycle"), false);
        }
        // A malformed keyframe entry stops the loop and is logged; keyframes parsed before it are
        // kept.
        try {
            if (json.has("keyframes")) {
                JsonArray array = json.get("keyframes").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    this.keyframes.add(new Keyframe(array.get(i).getAsJsonObject()));
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * enum effect type
     */
    public enum EffectsType {
        /**
         * Each constant carries a numeric string code; from matches on that string and toJson
         * writes it as an integer.
         */
        none("1"),                 // none
        g2("2"),
        g3("3"),
        g4("4"),
        g6("6"),
        g9("9"),
        //视觉
        inaugurated("10"),           //开幕
        closing("11"),              //闭幕
        blur("12"),                 //模糊
        spirit("13"),               //精灵
        burr("14"),                 //毛边
        zoom("15"),
        hallucination("16"),        //幻觉
        flashWhite("17"),           //闪白
        shake("18"),                //抖动
        blurAlways("19"),           //模糊
        blackWhite("20"),           //黑白
        malfunction("21"),          //故障
        aberration("22"),           //色差
        ripple("23"),               //波纹
        //特效
        heartDance("24"),           //爱心

        blackColor("25"),              //黑色
        remoteEffect("100"),       // 远程特效
        filter("110"),             // 滤镜
        //放大镜
        magnifier("160"),
        dashMagnifier("170"),//虚线放大镜

        faceMask("200"),           // 挡脸
        thinFaceBigEye("201");     // 美肤

        public final String value;

        EffectsType(String v) {
            this.value = v;
        }

        /**
         * Linear search over all constants by exact string match; an unknown or null code returns
         * none.
         */
        static EffectsType from(String v) {
            for (EffectsType value : EffectsType.values()) {
                if (value.value.equals(v)) {
                    return value;
                }
            }
            return none;
        }

        /**
         * Every code listed here parses as an integer, so the fallback of 1 (none's code) is
         * reached only after the parse throws, which is logged.
         */
        public int intValue() {
            try {
                return Integer.parseInt(this.value);
            } catch (Exception e) {
                LogUtils.exception("VideoEffects", e);
                return 1;
            }
        }
    }

    /**
     * 挡脸特效
     */
    public static class FaceMask extends AbstractTemplateProperty<FaceMask> {
        /**
         * mosaic keeps its default of false, so a mask made this way uses the image.
         */
        public FaceMask(String imageUri) {
            super();
            this.imageUri = imageUri;
        }

        /**
         * Returns a separate FaceMask with the same image URI and mosaic flag through the private
         * two-argument constructor; the outer copyProperty relies on this.
         */
        public FaceMask copy() {
            return new FaceMask(this.imageUri, this.mosaic);
        }

        public String imageUri = "";
        private boolean mosaic = false;

        public boolean isMosaic() {
            return mosaic;
        }

        /**
         * imageUri keeps its default "" here.
         */
        public FaceMask(boolean mosaic) {
            this.mosaic = mosaic;
        }

        private FaceMask(String imageUri, boolean mosaic) {
            this.imageUri = imageUri;
            this.mosaic = mosaic;
        }

        @Override
        public JsonElement toJson() {
            JsonObject dict = new JsonObject();
            dict.addProperty("imageUri", imageUri);
            dict.addProperty("mosaic", mosaic);
            return dict;
        }

        @Override
        public void copyProperty(FaceMask dstResModel) {
            super.copyProperty(dstResModel);
            if (dstResModel == null) {
                return;
            }
            dstResModel.imageUri = this.imageUri;
            dstResModel.mosaic = this.mosaic;
        }

        /**
         * Missing keys fall back to an empty URI and no mosaic, matching the fields' defaults.
         */
        public FaceMask(JsonObject json) {
            super();
            this.imageUri = ModelUtils.getString(json.get("imageUri"), "");
            this.mosaic = ModelUtils.getBool(json.get("mosaic"), false);
        }
    }

    /**
     * 美颜特效参数
     */
    public static class ThinFaceBigEye extends AbstractTemplateProperty<ThinFaceBigEye> {
        /**
         * All factors start at 0.
         */
        public ThinFaceBigEye() {
        }

        private float thinFactFactor = 0;       //瘦脸设置的值
        private float bigEyeFactor = 0;         //大眼设置的值
        private float mouthFactor = 0;          //嘴型转换
        private float smoothFactor = 0;         //美颜设置的值
        private float noseFactor = 0;           //鼻子大小的
        private float whitenessFactor = 0;      //美白设置的值
        private float faceEyeBrowss = 0;        //眉毛大小设置的值

        public float getBigEyeFactor() {
            return bigEyeFactor;
        }

        public float getFaceEyeBrowss() {
            return faceEyeBrowss;
        }

        public float getMouthFactor() {
            return mouthFactor;
        }

        public float getNoseFactor() {
            return noseFactor;
        }

        public float getSmoothFactor() {
            return smoothFactor;
        }

        public float getThinFactFactor() {
            return thinFactFactor;
        }

        public float getWhitenessFactor() {
            return whitenessFactor;
        }

        public void setBigEyeFactor(float bigEyeFactor) {
            this.bigEyeFactor = bigEyeFactor;
        }

        public void setFaceEyeBrowss(float faceEyeBrowss) {
            this.faceEyeBrowss = faceEyeBrowss;
        }

        public void setMouthFactor(float mouthFactor) {
            this.mouthFactor = mouthFactor;
        }

        public void setNoseFactor(float noseFactor) {
            this.noseFactor = noseFactor;
        }

        public void setSmoothFactor(float smoothFactor) {
            this.smoothFactor = smoothFactor;
        }

        public void setThinFactFactor(float thinFactFactor) {
            this.thinFactFactor = thinFactFactor;
        }

        public void setWhitenessFactor(float whitenessFactor) {
            this.whitenessFactor = whitenessFactor;
        }

        @Override
        public JsonElement toJson() {
            JsonObject dict = new JsonObject();
            dict.addProperty("thinFactFactor", thinFactFactor);
            dict.addProperty("bigEyeFactor", bigEyeFactor);
            dict.addProperty("smoothFactor", smoothFactor);
            dict.addProperty("noseFactor", noseFactor);
            dict.addProperty("whitenessFactor", whitenessFactor);
            dict.addProperty("mouthFactor", mouthFactor);
            dict.addProperty("faceEyeBrowss", faceEyeBrowss);
            return dict;
        }

        @Override
        public void copyProperty(ThinFaceBigEye dstResModel) {
            super.copyProperty(dstResModel);
            if (dstResModel == null) {
                return;
            }
            dstResModel.bigEyeFactor = this.bigEyeFactor;
            dstResModel.thinFactFactor = this.thinFactFactor;
            dstResModel.smoothFactor = this.smoothFactor;
            dstResModel.noseFactor = this.noseFactor;
            dstResModel.whitenessFactor = this.whitenessFactor;
            dstResModel.mouthFactor = this.mouthFactor;
            dstResModel.faceEyeBrowss = this.faceEyeBrowss;
        }

        public ThinFaceBigEye(JsonObject json) {
            this.thinFactFactor = ModelUtils.getFloat(json.get("thinFactFactor"), 0);
            this.bigEyeFactor = ModelUtils.getFloat(json.get("bigEyeFactor"), 0);
            this.smoothFactor = ModelUtils.getFloat(json.get("smoothFactor"), 0);
            this.noseFactor = ModelUtils.getFloat(json.get("noseFactor"), 0);
            this.whitenessFactor = ModelUtils.getFloat(json.get("whitenessFactor"), 0);
            this.mouthFactor = ModelUtils.getFloat(json.get("mouthFactor"), 0);
            this.faceEyeBrowss = ModelUtils.getFloat(json.get("faceEyeBrowss"), 0);
        }
    }

    public static class Magnifier extends AbstractTemplateProperty<Magnifier> {
        /**
         * Default position (0.5, 0.5); equals compares this point by reference or by its x and y.
         */
        public Point point = new Point(0.5d, 0.5);
        public float size = 0.5f;
        public String color = "#ffffff";
        public float intensity = 0.5f;
        public float blur = 0;
        public float dashLineWidth = 10f;
        public float dashGapWidth = 10f;

        public Magnifier() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Magnifier magnifier = (Magnifier) o;
            return (point == magnifier.point || point != null && magnifier.point != null
                    && point.x == magnifier.point.x && point.y == magnifier.point.y) &&
                    size == magnifier.size &&
                    Objects.equals(color, magnifier.color) &&
                    intensity == magnifier.intensity &&
                    blur == magnifier.blur &&
                    dashLineWidth == magnifier.dashLineWidth &&
                    dashGapWidth == magnifier.dashGapWidth;
        }

        /**
         * Stores the given Point reference as it is.
         */
        public Magnifier(Point point, float size, String color, float intensity, float blur, float dashLineWidth, float dashGapWidth) {
            this.point = point;
            this.size = size;
            this.color = color;
            this.intensity = intensity;
            this.blur = blur;
            this.dashLineWidth = dashLineWidth;
            this.dashGapWidth = dashGapWidth;
        }

        @Override
        public JsonElement toJson() {
            JsonObject dict = new JsonObject();
            dict.add("point", ModelUtils.toJsonArray(point));
            dict.addProperty("size", size);
            dict.addProperty("color", color);
            dict.addProperty("intensity", intensity);
            dict.addProperty("blur", blur);
            dict.addProperty("dashLineWidth", dashLineWidth);
            dict.addProperty("dashGapWidth", dashGapWidth);
            return dict;
        }

        @Override
        public void copyProperty(Magnifier dstResModel) {
            Magnifier copyRes = dstResModel;
            if (dstResModel == null) {
                copyRes = new Magnifier();
            }
            super.copyProperty(copyRes);
            copyRes.point = this.point;
            copyRes.size = this.size;
            copyRes.color = this.color;
            copyRes.intensity = this.intensity;
            copyRes.blur = this.blur;
            copyRes.dashLineWidth = this.dashLineWidth;
            copyRes.dashGapWidth = this.dashGapWidth;
        }

        /**
         * "point" must be a JSON array whose first two entries are read as x and y. A missing
         * dashGapWidth reads as 5, while the no-arg constructor starts it at 10; the other
         * defaults match the field initializers.
         */
        public Magnifier(JsonObject json) {
            super();
            JsonArray array = json.get("point").getAsJsonArray();
            this.point = new Point(array.get(0).getAsDouble(), array.get(1).getAsDouble());
            this.size = ModelUtils.getFloat(json.get("size"), 0.5f);
            this.color = ModelUtils.getString(json.get("color"), "#ffffff");
            this.intensity = ModelUtils.getFloat(json.get("intensity"), 0.5f);
            this.blur = ModelUtils.getFloat(json.get("blur"), 0f);
            this.dashLineWidth = ModelUtils.getFloat(json.get("dashLineWidth"), 10f);
            this.dashGapWidth = ModelUtils.getFloat(json.get("dashGapWidth"), 5f);
        }
    }

}
