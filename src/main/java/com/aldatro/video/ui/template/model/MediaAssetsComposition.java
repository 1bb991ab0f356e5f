/*
 * Holds one editable video draft: the clips in play order, plus texts, music, effects, overlay
 * layers, watermarks, mosaics, background, cover and output settings, and it reads and writes all
 * of it as JSON. Each timed item is tied to the clip playing at its start time: it stores that
 * clip's id and an offset in the clip's source time, so start times can be recomputed after clips
 * are reordered, trimmed or sped up. parse fills a fresh instance and ends with bindAll.
 * setThemeComposition first strips any previous theme, then merges a new one onto the user's
 * clips. The nested types model attached music and its file, groups of replaceable clips, the
 * background, output size alignment, the music source type and clip alignment metadata.
 */
package com.aldatro.video.ui.template.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.musicalbum.AlbumAssetBundle;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.ui.template.base.AssetBoundProperty;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsAVFileInfo;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The type parameter ties copyProperty and signChanged to another composition. Getters hand out
 * the list fields themselves, not copies, so callers edit the draft in place.
 */
public class MediaAssetsComposition extends AbstractTemplateProperty<MediaAssetsComposition> {
    private static final String TAG = MediaAssetsComposition.class.getSimpleName();
    public final static int VERSION = 2;
    public final static String FONT_FOLDER = "fonts";

    //  uuid区分不同的草稿箱
    protected String uuid;
    /**
     * Read from and written to the "version" key. It is 0 when the JSON lacks that key.
     */
    protected int version = 0;
    /**
     * Main timeline in play order. A clip is shown for range.duration / speed, and the running sum
     * of those lengths gives each clip's start on the timeline. bindAssetByTime and
     * getAssetDisplayStartTime both rely on this.
     */
    private List<MediaAsset> assets = new ArrayList<>();
    /**
     * Replaceable clips grouped by composition uri. addToGroup fills this during parse. toJson
     * does not write it, so parse rebuilds it from the clips and layers.
     */
    private List<MediaAssetGroup> groups = new ArrayList<>();
    /**
     * Replaced by a new default object when a theme is removed, and by the theme's own object when
     * a theme is applied.
     */
    private BackgroundEnv backgroundEnv = new BackgroundEnv();
    private List<AttachedMusic> attachedMusic = new ArrayList<>();
    private List<VideoEffects> effects = new ArrayList<>();
    /**
     * Overlay layers. After loading, parse sorts them by index. Layers that are not stickers also
     * join the replaceable groups.
     */
    public List<LayerAssetComposition> layers = new ArrayList<>();

    public List<WatermarkingEntity> watermarks = new ArrayList<>();
    public List<VideoTextEntity> videoTextEntities = new ArrayList<>();
    public List<VideoTextEntity> coverVideoTextEntities = new ArrayList<>();
    //  马赛克
    public List<MosaicLayer> mosaics = new ArrayList<>();
    public List<MosaicLayer> cleanText = new ArrayList<>();

    /**
     * Serialized under the key "fromPhoto", not under its field name.
     */
    public boolean coverImageFromAlbum = false;
    /**
     * Written as "editorCanvasSize" only when both sides are positive. On parse, that key sets
     * customRatio and leaves this field unset.
     */
    private android.util.Size videoPreviewSize;
    /**
     * When the JSON has no "coverAsset" object, parse builds a 0.1-second cover from a plain
     * "coverPath" string if one exists.
     */
    public MediaAsset coverAsset;
    /**
     * When true, setVideoPreviewSize stores the size but leaves the shared default text size
     * unchanged.
     */
    public boolean isCover;
    /**
     * Canvas width divided by height, for example 0.5625 for 1080x1920. Removing a theme sets it
     * back to 1.0.
     */
    public double customRatio = 1.0;
    public VideoQuality quality = VideoQuality.q1080;
    public String editorDirectory;
    private double originCustomRatio = 1.0;
    /**
     * The theme applied last. resetPreTheme uses its replaceable, start and end clips to tell
     * theme clips apart from user clips.
     */
    private AlbumAssetBundle themeComposition;
    /**
     * Stored and restored as-is; it stays 1.0 when the JSON lacks it.
     */
    public float pixelPerMicrosecondFactor = 1.0f;
    private Puzzle puzzle;

    private ProgressLayer progressLayer;
    /**
     * Written as "compileFPS". It is 30 when the JSON has none.
     */
    private int compileFPS = 30;
    private AudioRecorderInfo audioRecorderInfo;

    public List<MediaAsset> getAssets() {
        return assets;
    }

    public BackgroundEnv getBackgroundEnv() {
        return backgroundEnv;
    }

    public List<AttachedMusic> getAttachedMusic() {
        return attachedMusic;
    }

    public AudioRecorderInfo getAudioRecorderInfo() {
        return audioRecorderInfo;
    }

    public List<VideoEffects> getEffects() {
        return effects;
    }

    // 最近更新的、没有装饰的文字
    public VideoTextEntity getLatestUpdateVideoTextEntity() {
        if (videoTextEntities.isEmpty()) return null;
        VideoTextEntity latest = null;
        // Scans from the end using a strict greater-than, so among undecorated entries with equal
        // lastUpdateTime the one nearest the end of the list wins. Returns null when every entry
        // has a decorator.
        for (int i = videoTextEntities.size() - 1; i >= 0; i--) {
            VideoTextEntity entity = videoTextEntities.get(i);
            if (entity.textDecorator == null && (latest == null || entity.lastUpdateTime > latest.lastUpdateTime)) {
                latest = entity;
            }
        }
        return latest;
    }

    public List<LayerAssetComposition> getLayers() {
        return layers;
    }

    public List<MosaicLayer> getMosaics() {
        return mosaics;
    }

    /** Layers that cover burnt-in text of the video (drawn like mosaics). */
    public List<MosaicLayer> getCleanText() {
        return cleanText;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Finds the clip whose display span contains time, then stores that clip's id and the offset
     * into it, converted back to source time. Both ends of a span are inclusive, so a time exactly
     * on a boundary goes to the earlier clip. Example: clip A has duration 4 and speed 2, so it is
     * shown for 2; clip B has duration 3 and speed 1. Time 1 binds A with offset 1 * 2 = 2. Time
     * 3.5 binds B with offset (3.5 - 2) * 1 = 1.5.
     */
    private void bindAssetByTime(AssetBoundProperty property, double time) {
        if (property == null) return;
        MediaAsset asset = null;
        double startTime_global = 0, endTime_global = 0;
        for (int i = 0; i < assets.size(); i++) {
            asset = assets.get(i);
            endTime_global += (asset.range.duration / asset.speed.floatValue());
            if (time >= startTime_global && time <= endTime_global) {
                break;
            }
            startTime_global += (asset.range.duration / asset.speed.floatValue());
            // Clearing asset on every miss means a time past the last clip, or an empty clip list,
            // reaches the unbound branch below.
            asset = null;
        }

        if (asset == null) {
            // An empty id makes getNewStartTime and rebindAllRelativeAssetTme leave this item's
            // start time unchanged.
            property.setBindAssetId("");
            property.setRelativeCurrentAssetDuration(0);
            return;
        }

        property.setBindAssetId(asset.getId());
        double currentTime = time - startTime_global;
        if (currentTime < 0) {
            currentTime = 0;
        }
        property.setRelativeCurrentAssetDuration(currentTime * asset.speed.floatValue());
    }

    public double getOriginCustomRatio() {
        return originCustomRatio;
    }

    public ProgressLayer getProgressLayer() {
        return progressLayer;
    }

    public Puzzle getPuzzle() {
        return puzzle;
    }

    /**
     * Collects the distinct, non-empty remote animation urls of timeline clips and of each layer's
     * clip. A set removes duplicates, so the returned order does not follow the clip order.
     */
    public List<String> getRemoteAnimResource(Context context) {
        Set<String> animResource = new HashSet<>();
        for (MediaAsset asset : assets) {
            if (asset.getAssetAnimation() != null) {
                String resourceUrl = asset.getAssetAnimation().getRemoteAnimationUrl();
                if (!TextUtils.isEmpty(resourceUrl)) {
                    animResource.add(resourceUrl);
                }
            }
        }
        for (LayerAssetComposition layer : layers) {
            if (layer.asset.getAssetAnimation() != null) {
                String resourceUrl = layer.asset.getAssetAnimation().getRemoteAnimationUrl();
                if (!TextUtils.isEmpty(resourceUrl)) {
                    animResource.add(resourceUrl);
                }
            }
        }
        return new ArrayList<>(animResource);
    }

    /**
     * Collects distinct remote effect urls from the timeline effects and from the effects on each
     * layer's clip. Effects with no remote part, or with an empty url, are skipped.
     */
    public List<String> getRemoteEffectResource() {
        Set<String> effectResource = new HashSet<>();
        for (VideoEffects effect : effects) {
            if (effect.getRemoteEffect() != null) {
                String resourceUrl = effect.getRemoteEffect().getUrl();
                if (!TextUtils.isEmpty(resourceUrl)) {
                    effectResource.add(resourceUrl);
                }
            }
        }
        for (LayerAssetComposition layer : layers) {
            if (layer.asset.effects != null && layer.asset.effects.size() > 0) {
                for (VideoEffects effect : layer.asset.effects) {
                    if (effect.getRemoteEffect() == null) continue;
                    String resourceUrl = effect.getRemoteEffect().getUrl();
                    if (!TextUtils.isEmpty(resourceUrl)) {
                        effectResource.add(resourceUrl);
                    }
                }
            }
        }
        return new ArrayList<>(effectResource);
    }

    /**
     * A clip's filter counts only when its uri is empty and it has a remote url. Timeline effect
     * filters count whenever they carry a remote url. Duplicates collapse through the set.
     */
    public List<String> getRemoteLutEffect() {
        Set<String> filterResource = new HashSet<>();
        for (MediaAsset asset : assets) {
            if (asset.getFilter() != null && TextUtils.isEmpty(asset.getFilter().getUri())) {
                if (!TextUtils.isEmpty(asset.getFilter().getRemoteFilterUrl())) {
                    filterResource.add(asset.getFilter().getRemoteFilterUrl());
                }
            }
        }
        for (VideoEffects effects : effects) {
            if (effects.filter != null) {
                if (!TextUtils.isEmpty(effects.filter.getRemoteFilterUrl())) {
                    filterResource.add(effects.filter.getRemoteFilterUrl());
                }
            }
        }
        return new ArrayList<>(filterResource);
    }

    /**
     * Only transition ids starting with "http" are collected. Other non-empty ids are left out.
     * The header and the tail of every timeline clip and every layer clip are both checked.
     */
    public List<String> getRemoteTransResource() {
        Set<String> transResource = new HashSet<>();
        for (MediaAsset mediaAsset : assets) {
            if (mediaAsset.videoTranslationPair != null) {
                if (!TextUtils.isEmpty(mediaAsset.videoTranslationPair.headerId)) {
                    if (mediaAsset.videoTranslationPair.headerId.startsWith("http")) {
                        transResource.add(mediaAsset.videoTranslationPair.headerId);
                    }
                }

                if (!TextUtils.isEmpty(mediaAsset.videoTranslationPair.tailId)) {
                    if (mediaAsset.videoTranslationPair.tailId.startsWith("http")) {
                        transResource.add(mediaAsset.videoTranslationPair.tailId);
                    }
                }
            }
        }

        for (LayerAssetComposition layer : layers) {
            if (layer.asset.videoTranslationPair != null) {
                if (!TextUtils.isEmpty(layer.asset.videoTranslationPair.headerId)) {
                    if (layer.asset.videoTranslationPair.headerId.startsWith("http")) {
                        transResource.add(layer.asset.videoTranslationPair.headerId);
                    }
                }

                if (!TextUtils.isEmpty(layer.asset.videoTranslationPair.tailId)) {
                    if (layer.asset.videoTranslationPair.tailId.startsWith("http")) {
                        transResource.add(layer.asset.videoTranslationPair.tailId);
                    }
                }
            }
        }
        return new ArrayList<>(transResource);
    }

    /**
     * Returns the first clip of each non-empty group, giving one clip per shared composition uri.
     * addToGroup puts a face-requiring magic-effect clip at the front, so such a clip is picked
     * when its group has one.
     */
    public List<MediaAsset> getReplaceableAssets() {
        List<MediaAsset> items = new ArrayList<>();
        for (MediaAssetGroup group : groups) {
            if (group.assets.isEmpty()) continue;
            items.add(group.assets.get(0));
        }
        return items;
    }

    /**
     * Keeps list order and includes only entries whose replaceable flag is set.
     */
    public List<VideoTextEntity> getReplaceableTextEntity() {
        List<VideoTextEntity> items = new ArrayList<>();
        for (VideoTextEntity e : videoTextEntities) {
            if (!e.replaceable) continue;
            items.add(e);
        }
        return items;
    }

    public android.util.Size getVideoPreviewSize() {
        return videoPreviewSize;
    }

    public List<WatermarkingEntity> getWatermarks() {
        return watermarks;
    }

    /**
     * Compares by reference, so a different clip object with equal content is not found.
     */
    public boolean hasLayer(MediaAsset asset) {
        for (LayerAssetComposition layer : layers) {
            if (layer.asset == asset) return true;
        }
        return false;
    }

    /**
     * Puts a replaceable clip into the group whose members share its composition uri, or opens a
     * new group. A clip whose magic effect requires a face goes to the front of its group; other
     * clips are appended. Clips that are not replaceable are ignored.
     */
    private void addToGroup(MediaAsset asset) {
        if (!asset.isReplaceable()) return;
        for (MediaAssetGroup group : groups) {
            for (MediaAsset a : group.assets) {
                if (asset.getCompositionUri().equals(a.getCompositionUri())) {
                    if (asset.hasMagicEffect() && asset.magicEffect.requireFace) {
                        group.assets.add(0, asset);
                    } else {
                        group.assets.add(asset);
                    }
                    return;
                }
            }
        }
        // 不存在的话单独建一个组
        MediaAssetGroup group = new MediaAssetGroup();
        group.assets.add(asset);
        groups.add(group);
    }

    /**
     * Undoes the theme applied before. Clips whose id matches any theme clip are dropped, and each
     * remaining user clip loses its animation, keyframes, effects and transitions. Music, texts,
     * layers, effects, background and both ratios are reset as well. Watermarks, mosaics, cover
     * texts and groups are kept. Nothing happens before a theme has been set.
     */
    private void resetPreTheme() {
        if (themeComposition == null) return;
        List<MediaAsset> userAssets = new ArrayList<>();
        List<MediaAsset> themeAssets = new ArrayList<>();
        themeAssets.addAll(themeComposition.replaceableAssets);
        themeAssets.addAll(themeComposition.startAssets);
        themeAssets.addAll(themeComposition.endAssets);
        // The nested id comparison costs the number of user clips times the number of theme clips.
        for (MediaAsset a : assets) {
            boolean isThemeAsset = false;
            for (MediaAsset ta : themeAssets) {
                if (ta.getId().equals(a.getId())) {
                    isThemeAsset = true;
                    break;
                }
            }
            if (!isThemeAsset) userAssets.add(a);
        }

        assets.clear();
        assets.addAll(userAssets);
        for (MediaAsset asset : assets) {
            asset.assetAnimation = new AssetAnimation();
            asset.keyframes = new ArrayList<>();
            asset.effects = new ArrayList<>();
            asset.videoTranslationPair = new MediaAsset.ClipTranslationPair();
        }
        attachedMusic = new ArrayList<>();
        videoTextEntities = new ArrayList<>();
        originCustomRatio = 1.0;
        customRatio = 1.0;

        layers = new ArrayList<>();
        effects = new ArrayList<>();
        backgroundEnv = new BackgroundEnv();
    }

    /**
     * First binds every item to the clip under its current start time. Then it recomputes start
     * times from those bindings and rebinds, then recomputes once more. The clip list does not
     * change in between, so each bound item ends at its current start, now tied to the clip
     * beneath it.
     */
    public void bindAll() {
        refreshAllBindAsset();
        refreshAllRelativeAssetTime();
        rebindAllRelativeAssetTme();
    }

    /**
     * Lists are written in their stored order. Cover, canvas size, puzzle, progress layer and
     * recorder info are written only when present. Groups are not written, since parse rebuilds
     * them.
     */
    @Override
    public JsonElement toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("uuid", uuid);
        object.addProperty("version", version);
        object.addProperty("compileFPS", compileFPS);
        object.add("backgroundEnv", backgroundEnv.toJson());
        JsonArray assets_json = new JsonArray();
        for (MediaAsset asset : assets) {
            assets_json.add(asset.toJson());
        }
        object.add("assets", assets_json);
        JsonArray music_json = new JsonArray();
        for (AttachedMusic music : attachedMusic) {
            music_json.add(music.toJson());
        }
        object.add("attachedMusic", music_json);
        JsonArray effects_json = new JsonArray();
        for (VideoEffects effect : effects) {
            effects_json.add(effect.toJson());
        }
        object.add("effects", effects_json);
        JsonArray layers_json = new JsonArray();
        for (LayerAssetComposition layer : layers) {
            layers_json.add(layer.toJson());
        }
        object.add("layers", layers_json);

        JsonArray watermarks_json = new JsonArray();
        for (WatermarkingEntity watermark : watermarks) {
            watermarks_json.add(watermark.toJson());
        }
        object.add("watermarks", watermarks_json);

        JsonArray texts_json = new JsonArray();
        for (VideoTextEntity videoTextEntity : videoTextEntities) {
            texts_json.add(videoTextEntity.toJson());
        }
        object.add("videoTextEntities", texts_json);

        JsonArray cover_texts_json = new JsonArray();
        for (VideoTextEntity videoTextEntity : coverVideoTextEntities) {
            cover_texts_json.add(videoTextEntity.toJson());
        }
        object.add("coverVideoTextEntities", cover_texts_json);

        JsonArray mosaics_json = new JsonArray();
        for (MosaicLayer mosaic : mosaics) {
            mosaics_json.add(mosaic.toJson());
        }
        object.add("mosaics", mosaics_json);
        object.addProperty("pixelPerMicrosecondFactor", pixelPerMicrosecondFactor);
        object.addProperty("fromPhoto", coverImageFromAlbum);
        object.addProperty("customRatio", customRatio);
        object.addProperty("originCustomRatio", originCustomRatio);
        if (coverAsset != null) object.add("coverAsset", coverAsset.toJson());

        // Leaving out a zero or missing size stops parse from computing a ratio from it. parse
        // then keeps the stored "customRatio".
        if (videoPreviewSize != null && videoPreviewSize.getWidth() > 0 && videoPreviewSize.getHeight() > 0) {
            object.add("editorCanvasSize", ModelUtils.toJsonArray(videoPreviewSize));
        }
        if (puzzle != null) object.add("puzzle", puzzle.toJson());

        if (progressLayer != null) {
            object.add("progressLayer", progressLayer.toJson());
        }
        if (audioRecorderInfo != null) {
            object.add("audioRecorderInfo", audioRecorderInfo.toJson());
        }
        return object;
    }

    /**
     * Fills this instance from a draft JSON. editorDirectory must be set first, because clips and
     * the cover are built against it. Lists are appended to rather than cleared, so call this on a
     * fresh instance. "uuid" and "assets" must be present; every other key is optional.
     */
    public void parse(JsonObject root) {
        uuid = root.get("uuid").getAsString();
        version = ModelUtils.getInt(root.get("version"), 0);
        compileFPS = ModelUtils.getInt(root.get("compileFPS"), 30);
        JsonArray assetsArray = root.get("assets").getAsJsonArray();
        for (int i = 0; i < assetsArray.size(); i++) {
            MediaAsset asset = new MediaAsset(assetsArray.get(i).getAsJsonObject(), editorDirectory);
            // Invalid clips are dropped without notice and never join a group.
            if (asset.isValid()) {
                assets.add(asset);
                addToGroup(asset);
            }
        }

        if (root.has("backgroundEnv")) {
            backgroundEnv = new BackgroundEnv(root.get("backgroundEnv").getAsJsonObject());
        }

        if (root.has("attachedMusic")) {
            JsonArray musicsArray = root.get("attachedMusic").getAsJsonArray();
            for (int i = 0; i < musicsArray.size(); i++) {
                attachedMusic.add(new AttachedMusic(musicsArray.get(i).getAsJsonObject()));
            }
        }

        if (root.has("effects")) {
            JsonArray array = root.get("effects").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                effects.add(new VideoEffects(array.get(i).getAsJsonObject()));
            }
        }

        if (root.has("layers")) {
            JsonArray array = root.get("layers").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                LayerAssetComposition layer = new LayerAssetComposition(array.get(i).getAsJsonObject(), editorDirectory);
                // Sticker layers stay out of the replaceable groups. Other layer clips are grouped
                // with timeline clips that share their composition uri.
                if (!layer.isSticker) addToGroup(layer.asset);
                layers.add(layer);
            }
        }

        if (root.has("watermarks")) {
            JsonArray array = root.get("watermarks").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                WatermarkingEntity watermarkingEntity = new WatermarkingEntity(array.get(i).getAsJsonObject());
                watermarks.add(watermarkingEntity);
            }
        }
        if (root.has("videoTextEntities")) {
            JsonArray array = root.get("videoTextEntities").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                videoTextEntities.add(new VideoTextEntity(array.get(i).getAsJsonObject(), false));
            }
        }
        if (root.has("coverVideoTextEntities")) {
            JsonArray array = root.get("coverVideoTextEntities").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                coverVideoTextEntities.add(new VideoTextEntity(array.get(i).getAsJsonObject(), false));
            }
        }
        if (root.has("mosaics")) {
            JsonArray array = root.get("mosaics").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                mosaics.add(new MosaicLayer(array.get(i).getAsJsonObject()));
            }
        }
        if (root.has("pixelPerMicrosecondFactor")) {
            pixelPerMicrosecondFactor = root.get("pixelPerMicrosecondFactor").getAsFloat();
        }
        if (root.has("pixelPerMicrosecondFactor")) {
            pixelPerMicrosecondFactor = root.get("pixelPerMicrosecondFactor").getAsFloat();
        }
        if (root.has("coverAsset")) {
            coverAsset = new MediaAsset(root.get("coverAsset").getAsJsonObject(), editorDirectory);
        }
        coverImageFromAlbum = ModelUtils.getBool(root.get("fromPhoto"), false);
        // Runs only when no "coverAsset" object exists: a plain "coverPath" becomes a cover clip
        // starting at 0 and lasting 0.1.
        if (coverAsset == null && root.has("coverPath")) {
            String coverPath = root.get("coverPath").getAsString();
            coverAsset = new MediaAsset(coverPath, new TimeRange(0, 0.1), editorDirectory);
        }
        if (root.has("customRatio")) this.customRatio = root.get("customRatio").getAsDouble();
        // A stored canvas size overrides "customRatio": 1080x1920 gives 1080 / 1920 = 0.5625.
        if (root.has("editorCanvasSize")) {
            android.util.Size canvas = ModelUtils.parse(root.get("editorCanvasSize").getAsJsonArray());
            this.customRatio = (double) canvas.getWidth() / canvas.getHeight();
        }
        if (root.has("originCustomRatio")) this.originCustomRatio = root.get("originCustomRatio").getAsDouble();

        if (root.has("puzzle")) {
            puzzle = new Puzzle(root.get("puzzle").getAsJsonObject());
        }

        if (root.has("progressLayer")) {
            progressLayer = new ProgressLayer(root.get("progressLayer").getAsJsonObject());
        }

        if (root.has("audioRecorderInfo")) {
            audioRecorderInfo = new AudioRecorderInfo(root.get("audioRecorderInfo").getAsJsonObject());
        }

        // Layers end up in ascending index order, whatever their order in the JSON.
        Collections.sort(layers, (o1, o2) -> o1.index - o2.index);
        // Runs after every list is loaded, so each timed item binds against the full clip list.
        bindAll();
    }

    /**
     * Copies this draft onto target. Lists go through MediaUtils2.copyPropertyList for each
     * element type. The cover, recorder info and background are copied into the target's existing
     * objects, or into new ones where the target has none. Version, compileFPS, quality, puzzle,
     * progress layer, preview size and theme are left as the target has them.
     */
    @Override
    public void copyProperty(MediaAssetsComposition target) {
        // A null target is ignored.
        if (target == null) return;
        target.uuid = this.uuid;
        target.isCover = this.isCover;
        target.editorDirectory = this.editorDirectory;
        target.coverImageFromAlbum = this.coverImageFromAlbum;
        target.customRatio = this.customRatio;
        target.originCustomRatio = this.originCustomRatio;

        if (coverAsset != null) {
            // A target cover is created only when this draft has one. When this cover is null, the
            // target keeps its own cover.
            if (target.coverAsset == null) target.coverAsset = new MediaAsset();
            coverAsset.copyProperty(target.coverAsset);
        }
        if (audioRecorderInfo != null) {
            if (target.audioRecorderInfo == null) target.audioRecorderInfo = new AudioRecorderInfo();
            audioRecorderInfo.copyProperty(target.audioRecorderInfo);
        }

        MediaUtils2.copyPropertyList(target.assets, assets, MediaAsset.class);
        MediaUtils2.copyPropertyList(target.groups, groups, MediaAssetGroup.class);

        this.backgroundEnv.copyProperty(target.backgroundEnv);
        MediaUtils2.copyPropertyList(target.attachedMusic, attachedMusic, AttachedMusic.class);
        MediaUtils2.copyPropertyList(target.effects, effects, VideoEffects.class);
        MediaUtils2.copyPropertyList(target.layers, layers, LayerAssetComposition.class);
        MediaUtils2.copyPropertyList(target.watermarks, watermarks, WatermarkingEntity.class);
        MediaUtils2.copyPropertyList(target.videoTextEntities, videoTextEntities, VideoTextEntity.class);
        MediaUtils2.copyPropertyList(target.coverVideoTextEntities, coverVideoTextEntities, VideoTextEntity.class);
        MediaUtils2.copyPropertyList(target.mosaics, mosaics, MosaicLayer.class);
    }

    /**
     * Calls super first, then forwards to each list and each nested object, so every element is
     * compared with its counterpart in target.
     */
    @Override
    public void signChanged(MediaAssetsComposition target) {
        super.signChanged(target);
        MediaUtils2.notifySignChanged(target.assets, assets);
        backgroundEnv.signChanged(target.backgroundEnv);
        if (coverAsset != null) {
            coverAsset.signChanged(target.coverAsset);
        }
        MediaUtils2.notifySignChanged(target.attachedMusic, attachedMusic);
        MediaUtils2.notifySignChanged(target.effects, effects);
        MediaUtils2.notifySignChanged(target.layers, layers);
        MediaUtils2.notifySignChanged(target.watermarks, watermarks);
        MediaUtils2.notifySignChanged(target.videoTextEntities, videoTextEntities);
        MediaUtils2.notifySignChanged(target.coverVideoTextEntities, coverVideoTextEntities);
        MediaUtils2.notifySignChanged(target.mosaics, mosaics);
    }

    /**
     * Rebinds texts, music, effects, layers and mosaics from their current start times. An
     * exception ends the pass and is only logged, so items after the failing one keep their old
     * bindings.
     */
    public void refreshAllBindAsset() {
        try {
            for (VideoTextEntity videoTextEntity : videoTextEntities) {
                refreshTextBindAsset(videoTextEntity);
            }
            for (AttachedMusic music : attachedMusic) {
                refreshMusicBindAsset(music);
            }
            for (VideoEffects videoEffects : effects) {
                refreshEffectBindAsset(videoEffects);
            }
            rebindLayerSmartTime();
            for (MosaicLayer mosaicLayer : mosaics) {
                refreshMosaicBindAsset(mosaicLayer);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    // 所有的绑定 时间关系  从前往后
    public void refreshAllRelativeAssetTime() {
        // Moves texts, effects, layers and mosaics to the start times their stored bindings give,
        // then rebinds everything, music included. Music is not moved in this pass;
        // rebindAllRelativeAssetTme and refreshMusicRelativeAssetTime move it.
        try {
            for (VideoTextEntity videoTextEntity : videoTextEntities) {
                refreshTextRelativeAssetTime(videoTextEntity, false);
            }
            for (VideoEffects videoEffects : effects) {
                refreshEffectRelativeAssetTime(videoEffects, false);
            }
            for (LayerAssetComposition layer : layers) {
                refreshLayerRelativeAssetTime(layer, false);
            }
            for (MosaicLayer mosaicLayer : mosaics) {
                refreshMosaicRelativeAssetTime(mosaicLayer, false);
            }
            refreshAllBindAsset();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Recomputes start times from the stored bindings without rebinding first. Items with an empty
     * bound id are skipped. Texts keep their duration, so only their start shifts. Any exception
     * is logged and ends the pass.
     */
    public void rebindAllRelativeAssetTme() {
        try {
            for (VideoTextEntity videoTextEntity : videoTextEntities) {
                if (TextUtils.isEmpty(videoTextEntity.getBindAssetId())) continue;
                double newStartTime = getNewStartTime(videoTextEntity, videoTextEntity.getStartTime());
                videoTextEntity.setTimeRange(new TimeRange(newStartTime, videoTextEntity.getTimeRange().getDuration()));
            }
            for (AttachedMusic music : attachedMusic) {
                if (TextUtils.isEmpty(music.getBindAssetId())) continue;
                music.startTime = getNewStartTime(music, music.startTime);
            }
            for (VideoEffects videoEffects : effects) {
                if (TextUtils.isEmpty(videoEffects.getBindAssetId())) continue;
                videoEffects.range.startTime = getNewStartTime(videoEffects, videoEffects.range.startTime);
            }
            for (LayerAssetComposition layer : layers) {
                if (TextUtils.isEmpty(layer.getBindAssetId())) continue;
                layer.showingTime = getNewStartTime(layer, layer.showingTime);
            }
            for (MosaicLayer mosaicLayer : mosaics) {
                if (TextUtils.isEmpty(mosaicLayer.getBindAssetId())) continue;
                mosaicLayer.showingTime = getNewStartTime(mosaicLayer, mosaicLayer.showingTime);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    public void refreshTextBindAsset(VideoTextEntity videoTextEntity) {
        bindAssetByTime(videoTextEntity, videoTextEntity.getStartTime());
    }

    /**
     * With withValid true, the text is first rebound at its current start, so the recomputed start
     * equals the current one. With false, the stored binding moves it to where its clip now sits.
     * Example: a text bound to clip B with offset 1.5 moves to 1.5 once B is first at speed 1.
     */
    public void refreshTextRelativeAssetTime(VideoTextEntity videoTextEntity, boolean withValid) {
        if (withValid) {
            refreshTextBindAsset(videoTextEntity);
        }
        double newStartTime = getNewStartTime(videoTextEntity, videoTextEntity.getStartTime());
        videoTextEntity.setTimeRange(new TimeRange(newStartTime, videoTextEntity.getTimeRange().getDuration()));
    }

    public void refreshMusicBindAsset(AttachedMusic music) {
        bindAssetByTime(music, music.startTime);
    }

    /**
     * Same pattern as texts. startTime is replaced outright.
     */
    public void refreshMusicRelativeAssetTime(AttachedMusic music, boolean withValid) {
        if (withValid) {
            refreshMusicBindAsset(music);
        }
        music.startTime = getNewStartTime(music, music.startTime);
    }

    public void refreshEffectBindAsset(VideoEffects effect) {
        bindAssetByTime(effect, effect.range.startTime);
    }

    /**
     * Same pattern as texts. Only the effect range's start changes; its duration is kept.
     */
    public void refreshEffectRelativeAssetTime(VideoEffects effect, boolean withValid) {
        if (withValid) {
            refreshEffectBindAsset(effect);
        }
        effect.range.setStartTime(getNewStartTime(effect, effect.range.startTime));
    }

    /**
     * Rebinds each layer from its showingTime. No time is changed here.
     */
    public void rebindLayerSmartTime() {
        for (LayerAssetComposition layer : layers) {
            refreshLayerBindAsset(layer);
        }
    }

    public void refreshLayerBindAsset(LayerAssetComposition layer) {
        bindAssetByTime(layer, layer.showingTime);
    }

    /**
     * Same pattern as texts, applied to showingTime.
     */
    public void refreshLayerRelativeAssetTime(LayerAssetComposition layer, boolean withValid) {
        if (withValid) {
            refreshLayerBindAsset(layer);
        }
        layer.showingTime = getNewStartTime(layer, layer.showingTime);
    }

    public void refreshMosaicBindAsset(MosaicLayer mosaic) {
        bindAssetByTime(mosaic, mosaic.showingTime);
    }

    /**
     * Same pattern as texts, applied to the mosaic's showingTime.
     */
    public void refreshMosaicRelativeAssetTime(MosaicLayer mosaic, boolean withValid) {
        if (withValid) {
            refreshMosaicBindAsset(mosaic);
        }
        mosaic.showingTime = getNewStartTime(mosaic, mosaic.showingTime);
    }

    // 绑定时间  从前往后
    private double getNewStartTime(AssetBoundProperty property, double originStartTime) {
        // Inverse of bindAssetByTime: finds the bound clip, takes its display start and adds the
        // stored source offset divided by that clip's speed. Returns originStartTime when there is
        // no binding, when the clip is no longer in the list, or when the result is negative.
        // Example: clip B is now first, the offset is 1.5 and the speed is 1.5, giving 0 + 1.5 /
        // 1.5 = 1.0.
        if (property == null) return originStartTime;
        String assetId = property.getBindAssetId();
        if (TextUtils.isEmpty(assetId)) return originStartTime;
        MediaAsset asset = null;
        for (int i = 0; i < assets.size(); i++) {
            MediaAsset curr = assets.get(i);
            if (property.getBindAssetId().equals(curr.getId())) {
                asset = curr;
                break;
            }
        }
        if (asset == null) {
            return originStartTime;
        }
        double startTime = getAssetDisplayStartTime(assetId);
        // A result of -1 from the lookup means no clip has this id.
        if (startTime < 0) return originStartTime;

        startTime += (property.getRelativeCurrentAssetDuration() / asset.speed.floatValue());
        if (startTime >= 0) return startTime;
        return originStartTime;
    }

    //  从前台往后查找
    private double getAssetDisplayStartTime(String id) {
        // Sums the display lengths (range.duration / speed) of the clips before the first clip
        // with this id. Example: a 4-second clip at speed 2 and a 3-second clip at speed 1 come
        // before the target, giving 2 + 3 = 5. Returns -1 when the id is absent.
        double time = 0;
        for (MediaAsset a : assets) {
            if (StringUtils2.isEqual(a.getId(), id)) {
                return time;
            }
            time += a.range.duration / a.speed.floatValue();
        }
        return -1;
    }

    /**
     * Replaces the list itself. Bindings of timed items are not updated here.
     */
    public void setAssets(List<MediaAsset> assets) {
        this.assets = assets;
    }

    public void setAttachedMusic(List<AttachedMusic> attachedMusic) {
        this.attachedMusic = attachedMusic;
    }

    public void setAudioRecorderInfo(AudioRecorderInfo audioRecorderInfo) {
        this.audioRecorderInfo = audioRecorderInfo;
    }

    public void setCustomRatio(double customRatio) {
        this.customRatio = customRatio;
    }

    public void setEffects(List<VideoEffects> effects) {
        this.effects = effects;
    }

    public void setLayers(List<LayerAssetComposition> layers) {
        this.layers = layers;
    }

    public void setOriginCustomRatio(double originCustomRatio) {
        this.originCustomRatio = originCustomRatio;
    }

    public void setProgressLayer(ProgressLayer progressLayer) {
        this.progressLayer = progressLayer;
    }

    public void setPuzzle(Puzzle puzzle) {
        this.puzzle = puzzle;
    }

    /**
     * Applies a theme onto the user's clips. It first removes the previous theme. Each user clip
     * then takes effects, keyframes, animation, volume, possibly its duration, and transitions
     * from a matching theme clip. Finally the theme's effects, texts, layers, intro and outro
     * clips, music, background, ratios and preview size are merged in. Passing null only removes
     * the previous theme. An exception is logged and leaves the merge half done.
     */
    public void setThemeComposition(AlbumAssetBundle composition, boolean isTemplate, boolean isMagicAlbum) {
        try {
            resetPreTheme();
            this.themeComposition = composition;
            if (themeComposition == null) return;

            List<MediaAsset> replaceableAssets = composition.replaceableAssets;
            int replaceSize = replaceableAssets.size();
            // The subset of theme clips flagged replaceable. It is used to fill user clips beyond
            // the theme's own clip count.
            List<MediaAsset> group = new ArrayList<>();
            for (MediaAsset a : replaceableAssets) {
                if (a.isReplaceable()) group.add(a);
            }

            if (!replaceableAssets.isEmpty()) {
                MediaAsset.ClipTranslationPair lastIn = null;
                for (int i = 0; i < assets.size(); i++) {
                    MediaAsset asset = assets.get(i);
                    MediaAsset replacer;
                    // Example: the theme has 3 clips and 2 of them are flagged. User clips 0 to 2
                    // take theme clips 0 to 2. Clip 3 takes group[(3 - 3) % 2] = group[0], clip 4
                    // takes group[1], and clip 5 takes group[0] again. With no flagged clips, the
                    // cycle runs over all theme clips using i % 3.
                    if (i < replaceSize) {
                        replacer = replaceableAssets.get(i);
                    } else {
                        // 特效组动画填充
                        if (!group.isEmpty()) {
                            // 按顺序循环
                            replacer = group.get((i - replaceSize) % group.size());
                        } else {
                            // 按顺序循环
                            replacer = replaceableAssets.get(i % replaceSize);
                        }
                    }

                    // Each theme effect is copied into a new VideoEffects before it is added to
                    // the user clip.
                    if (!replacer.effects.isEmpty()) {
                        for (VideoEffects effects : replacer.effects) {
                            VideoEffects p = new VideoEffects();
                            effects.copyProperty(p);
                            asset.effects.add(p);
                        }
                    }
                    // The theme clip's keyframes are appended to whatever the user clip already
                    // holds.
                    asset.keyframes.addAll(replacer.keyframes);
                    // An animation already set on the user clip is kept.
                    if (asset.assetAnimation.getAnimation() == AssetAnimation.ClipAnimationInType.none) {
                        replacer.assetAnimation.copyProperty(asset.assetAnimation);
                    }

                    // 替换模板时长
                    if (isMagicAlbum && isTemplate) {
                        // 如果是图片 一律替换时长
                        if (asset.getMediaType() == MediaAsset.MediaType.IMAGE || asset.getMediaType() == replacer.getMediaType()) {
                            // Only when building a magic-album template: image clips always take
                            // the theme clip's range, and other clips take it only when their
                            // media type matches.
                            asset.range = new TimeRange(replacer.range.startTime, replacer.range.getDuration());
                        }
                    }

                    // 如果是视频，音量替换为模板素材的音量
                    if (asset.getMediaType() == MediaAsset.MediaType.VIDEO && asset.volume != replacer.volume) {
                        // Video clips take the theme clip's volume. Images keep theirs.
                        asset.volume = replacer.volume;
                    }

                    // 素材没有设置转场时
                    if (!asset.videoTranslationPair.hasHeaderTranslation() && !asset.videoTranslationPair.hasHTailTranslation()) {
                        // 传递上一个转场到下一个
                        if (lastIn != null) {
                            // This runs only for clips with neither transition. The previous
                            // clip's tail transition is written into the theme clip's header,
                            // which changes the theme clip itself before it is copied.
                            replacer.videoTranslationPair.headerId = lastIn.tailId;
                            replacer.videoTranslationPair.headerDuration = lastIn.tailDuration;
                        }

                        // 剩余转场一半范围外的，恢复配置
                        if (asset.range.duration > replacer.videoTranslationPair.headerDuration * 2) {
                            // The pair is copied only when the clip lasts more than twice the
                            // header duration. With header 0.5 and clip 0.8, 0.8 > 1.0 is false,
                            // so the clip keeps its empty pair.
                            asset.videoTranslationPair = replacer.videoTranslationPair.copy();
                        }
                    }
                    // Records this clip's final pair, so the next clip's header can continue from
                    // this tail.
                    lastIn = asset.videoTranslationPair.copy();
                }
            }

            if (!composition.effects.isEmpty()) {

                for (VideoEffects videoEffects : composition.effects) {
                    // Only cycling effects are adjusted; the others are taken unchanged.
                    if (!videoEffects.isCycle) {
                        continue;
                    }
                    if (videoEffects.relatedAssetMetadata != null) {
                        // A cycling effect that has metadata but no padding gets new metadata:
                        // left padding is its start time and right padding is 0. The effect's
                        // other metadata fields go back to their defaults.
                        if (videoEffects.relatedAssetMetadata.fixedPaddingTime == null) {
                            videoEffects.relatedAssetMetadata = new RelatedAssetMetadata(new RelatedAssetMetadata.PaddingTime(videoEffects.range.startTime, 0d));
                        }
                    }
                }
                // The theme's list object becomes this draft's effect list, replacing the one
                // resetPreTheme created.
                this.effects = composition.effects;
            }

            // Captured before intro and outro clips are inserted, so the alignment below targets
            // the user's first and last clips. An empty clip list throws here; the catch logs it
            // and skips the rest of the merge.
            MediaAsset firstAsset = assets.get(0);
            MediaAsset lastAsset = assets.get(assets.size() - 1);

            TimeRange firstRange = firstAsset.range;
            TimeRange lastRange = lastAsset.range;
            // Theme texts aligned to the theme's first or last replaceable clip are redirected to
            // the user's first or last clip. Alignments to other clips stay as they are.
            for (VideoTextEntity entity : composition.videoTextEntities) {
                if (entity.relatedAssetMetadata != null) {
                    if (entity.relatedAssetMetadata.startAlignAssetId != null) {
                        MediaAsset a = replaceableAssets.get(0);
                        if (entity.relatedAssetMetadata.startAlignAssetId.equals(a.getId())) {
                            entity.relatedAssetMetadata.startAlignAssetId = firstAsset.getId();
                        }
                    }

                    if (entity.relatedAssetMetadata.endAlignAssetId != null) {
                        MediaAsset a = replaceableAssets.get(replaceableAssets.size() - 1);
                        if (entity.relatedAssetMetadata.endAlignAssetId.equals(a.getId())) {
                            entity.relatedAssetMetadata.endAlignAssetId = lastAsset.getId();
                        }
                    }
                }
            }
            videoTextEntities.addAll(composition.videoTextEntities);

            // The same redirection, applied to the theme's layers.
            for (LayerAssetComposition layer : composition.layers) {
                if (layer.relatedAssetMetadata != null) {
                    if (layer.relatedAssetMetadata.startAlignAssetId != null) {
                        MediaAsset a = replaceableAssets.get(0);
                        if (layer.relatedAssetMetadata.startAlignAssetId.equals(a.getId())) {
                            layer.relatedAssetMetadata.startAlignAssetId = firstAsset.getId();
                        }
                    }

                    if (layer.relatedAssetMetadata.endAlignAssetId != null) {
                        MediaAsset a = replaceableAssets.get(replaceableAssets.size() - 1);
                        if (layer.relatedAssetMetadata.endAlignAssetId.equals(a.getId())) {
                            layer.relatedAssetMetadata.endAlignAssetId = lastAsset.getId();
                        }
                    }
                }
            }
            layers.addAll(composition.layers);

            // Intro clips go before the user clips and outro clips after them. resetPreTheme later
            // finds both by id through themeComposition and drops them.
            assets.addAll(0, composition.startAssets);
            assets.addAll(composition.endAssets);
            attachedMusic.addAll(composition.attachedMusic);
            // Background, ratios and preview size are taken from the theme. The preview size is
            // assigned directly, so the shared default text size is not recalculated.
            backgroundEnv = composition.backgroundEnv;
            customRatio = composition.customRatio;
            originCustomRatio = composition.originCustomRatio;
            videoPreviewSize = composition.templateEditBaseSize;
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Writes a static default shared by every text entity, and only for non-cover compositions.
     * The size must be non-null then: the share of the width a 20 dp text takes. Example: width 1080
     * at density 3 gives 20 / 1080 * 3, about 0.056.
     */
    public void setVideoPreviewSize(android.util.Size videoPreviewSize) {
        // videoPreviewSize must not be null when isCover is false, because its width is read on
        // the next line.
        this.videoPreviewSize = videoPreviewSize;
        if (!isCover) {
            VideoTextEntity.DEFAULT_FONT_SIZE_IN_PERCENT = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 20f / videoPreviewSize.getWidth(), JFTBaseApplication.instance.getResources().getDisplayMetrics());
        }
    }

    public void setVideoTextEntities(List<VideoTextEntity> videoTextEntities) {
        this.videoTextEntities = videoTextEntities;
    }

    public int getCompileFPS() {
        return compileFPS;
    }

    /**
     * Compares by reference. Returns null for clips that are not replaceable or were never
     * grouped.
     */
    public MediaAssetGroup getMediaAssetGroup(MediaAsset asset) {
        for (MediaAssetGroup group : groups) {
            for (MediaAsset a : group.assets) {
                if (a == asset) return group;
            }
        }
        return null;
    }

    public void setCompileFPS(int compileFPS) {
        this.compileFPS = compileFPS;
    }

    /**
     * An annotation type used only to hold two int constants.
     */
    public @interface PlayerMode {
        int normal = 0;
        int order = 1;
    }

    /**
     * A music track on the timeline. It binds to the clip under startTime like the other timed
     * items. It keeps trim, fades, volume, tempo points and a source type, and resolves its audio
     * file through getCompositionUri.
     */
    public static class AttachedMusic extends AssetBoundProperty<AttachedMusic> {
        public String id = "";
        public Music music;
        public Double startTime = 0.0;
        public Double speed = 1.0;
        public float fadeInDuration = 0, fadeOutDuration = 0;
        public int volume = 100;
        public boolean denoise;
        public boolean isChangVoice = true;
        private List<Double> tempoPoints = new ArrayList<>();
        public TimeRange musicTrimRange;
        public Boolean loop;
        public SourceType sourceType = SourceType.NORMAL;
        public MusicText musicText;
        /**
         * Filled on the first getFileInfo call and reused after that.
         */
        private NvsAVFileInfo fileInfo;

        public AttachedMusic() {
            musicTrimRange = new TimeRange();
            loop = false;
            music = new Music();
            // Each new track gets a random id.
            id = UUID.randomUUID().toString();
            musicText = new MusicText();
        }

        /**
         * Requires a "music" object; every other key falls back to a default. The id is the new
         * random value set by this(), because it is not read from the JSON.
         */
        public AttachedMusic(JsonObject json) {
            this();
            this.denoise = ModelUtils.getBool(json.get("denoise"), false);
            this.isChangVoice = ModelUtils.getBool(json.get("isChangVoice"), false);
            this.loop = ModelUtils.getBool(json.get("loop"), false);
            this.startTime = ModelUtils.getDouble(json.get("startTime"), 0.0);
            this.speed = ModelUtils.getDouble(json.get("speed"), 1.0);
            this.fadeInDuration = ModelUtils.getFloat(json.get("fadeInDuration"), 0.0f);
            this.fadeOutDuration = ModelUtils.getFloat(json.get("fadeOutDuration"), 0.0f);
            this.volume = ModelUtils.getInt(json.get("volume"), 100);
            this.music = new Music(json.get("music").getAsJsonObject());
            this.musicTrimRange = new TimeRange();
            // The trim is stored as a start and an end, and duration is end minus start. Example:
            // start 2 and end 7 give 5. A missing end with a nonzero start gives a negative
            // duration.
            this.musicTrimRange.setStartTime(ModelUtils.getDouble(json.get("musicTrimRangeStart"), 0));
            double endTime = ModelUtils.getDouble(json.get("musicTrimRangeEnd"), 0);
            this.musicTrimRange.setDuration(endTime - this.musicTrimRange.getStartTime());
            if (json.has("tempoPoints")) {
                JsonArray tempoPoints = json.get("tempoPoints").getAsJsonArray();
                for (int i = 0; i < tempoPoints.size(); i++) {
                    Double tempoPoint = tempoPoints.get(i).getAsDouble();
                    this.tempoPoints.add(tempoPoint);
                }
            }
            // Unknown strings become NORMAL through generate.
            if (json.has("sourceType")) {
                this.sourceType = SourceType.generate(json.get("sourceType").getAsString());
            }
            if (json.has("musicText")) {
                musicText = new MusicText(json.get("musicText").getAsJsonObject());
            }
        }

        /**
         * Picks the denoised url or the original url. If a file exists at that path, the path is
         * returned as-is. Otherwise it builds a path under baseDir/musics named by the md5 hex of
         * the url plus the url's extension. A url without an extension yields a name ending in a
         * dot.
         */
        private String getUrl(String baseDir) {
            String url;
            if (denoise) {
                url = music.denoiseUrl;
            } else {
                url = music.url;
            }
            File file = new File(url);
            if (file.exists()) return url;
            String e = FilenameUtils.getExtension(url);
            return baseDir + File.separator + Music.MUSICS_FOLDER + "/" + HashUtils.md5Hex(url) + "." + e;
        }

        /**
         * Resolution order: a denoised track goes to getUrl; an empty uri goes to getUrl; if a
         * file exists at baseDir/uri, its absolute path is returned; otherwise getUrl decides.
         */
        public String getCompositionUri(String baseDir) {
            if (denoise) return getUrl(baseDir);
            String uri = music.uri;
            if (TextUtils.isEmpty(uri)) return getUrl(baseDir);
            File file = new File(baseDir + File.separator + uri);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
            return getUrl(baseDir);
        }

        /**
         * The first result is cached, so later calls return it whatever path they pass.
         */
        public NvsAVFileInfo getFileInfo(String path) {
            if (this.fileInfo == null) {
                this.fileInfo = KeyframeEditor.getAvFileInfo(path);
            }
            return this.fileInfo;
        }

        public Music getMusic() {
            return music;
        }

        public TimeRange getMusicTrimRange() {
            return musicTrimRange;
        }

        public Double getSpeed() {
            return speed;
        }

        public Double getStartTime() {
            return startTime;
        }

        public List<Double> getTempoPoints() {
            return tempoPoints;
        }

        public int getVolume() {
            return volume;
        }

        public void setTempoPoints(List<Double> tempoPoints) {
            this.tempoPoints = tempoPoints;
        }

        /**
         * The trim end is written as start + duration, matching how the JSON constructor reads it
         * back.
         */
        @Override
        public JsonElement toJson() {
            JsonObject object = new JsonObject();
            object.addProperty("musicTrimRangeStart", this.musicTrimRange.startTime);
            object.addProperty("musicTrimRangeEnd", this.musicTrimRange.startTime + this.musicTrimRange.duration);
            object.addProperty("startTime", startTime);
            object.addProperty("denoise", denoise);
            object.addProperty("loop", loop);
            object.addProperty("speed", speed);
            object.addProperty("volume", volume);
            object.addProperty("id", id);
            object.addProperty("isChangVoice", isChangVoice);
            object.addProperty("fadeInDuration", fadeInDuration);
            object.addProperty("fadeOutDuration", fadeOutDuration);
            object.add("music", music.toJson());
            // Tempo points are omitted when the list is empty. The JSON constructor then leaves
            // the list empty.
            if (!tempoPoints.isEmpty()) {
                JsonArray array = new JsonArray();
                for (Double tempoPoint : tempoPoints) {
                    array.add(tempoPoint);
                }
                object.add("tempoPoints", array);
            }

            object.addProperty("sourceType", sourceType.getValue());
            object.add("musicText", musicText.toJson());

            return object;
        }

        /**
         * super.copyProperty runs before the null check.
         */
        @Override
        public void copyProperty(AttachedMusic music) {
            super.copyProperty(music);
            if (music == null) return;
            music.startTime = this.startTime;
            music.speed = this.speed;
            music.volume = this.volume;
            music.fadeInDuration = this.fadeInDuration;
            music.fadeOutDuration = this.fadeOutDuration;
            music.denoise = this.denoise;
            music.loop = this.loop;
            music.isChangVoice = this.isChangVoice;
            // Music and trim range are copied into the target's existing objects. The target keeps
            // its own id and cached file info.
            this.music.copyProperty(music.music);
            this.musicTrimRange.copyProperty(music.musicTrimRange);
            // Tempo points go into a new list, so later edits to one track's list do not change
            // the other's.
            List<Double> newPonits = new ArrayList<>();
            for (Double tempoPoint : tempoPoints) {
                newPonits.add(tempoPoint);
            }
            music.tempoPoints = newPonits;

            music.sourceType = this.sourceType;
            musicText.copyProperty(music.musicText);
        }
    }

    /**
     * The audio file behind a track. uri is a path relative to the draft directory, and url is the
     * full path used when no file exists at the relative path, as getCompositionUri shows.
     */
    public static class Music extends AbstractTemplateProperty<Music> {
        public static final String MUSICS_FOLDER = "musics";

        public String name = "";
        private String url = "";
        public String denoiseUrl = "";
        public String uri = "";
        public int duration;
        public String originFilePath;
        public String hifiMusicId;

        public int getDuration() {
            return duration;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Stores a path relative to fileAbsoluteDir in uri and the full path in url. If urlValue
         * already contains the directory (its leading slash is ignored), uri is the rest after the
         * directory and one separator. Example: dir /data/x and url /data/x/musics/a.mp3 give
         * musics/a.mp3. Otherwise the file is copied into fileAbsoluteDir/musics under its own
         * name, unless it is already at that path.
         */
        public void setUrl(String urlValue, String fileAbsoluteDir) {
            try {
                String dir = fileAbsoluteDir.startsWith("/") ? fileAbsoluteDir.replaceFirst("/", "") : fileAbsoluteDir;
                if (urlValue.contains(dir)) {
                    String relativePath = urlValue.substring(urlValue.indexOf(dir) + dir.length() + 1);
                    this.uri = relativePath;
                    this.url = urlValue;
                    return;
                }
                String fileName = FileUtils.getFileName(urlValue);
                String musicDir = FileUtils.joinPaths(Music.MUSICS_FOLDER, fileName);
                this.uri = musicDir;
                String targetPath = FileUtils.joinPaths(fileAbsoluteDir, musicDir);
                if (!targetPath.equals(urlValue)) {
                    FileUtils.copyFile(urlValue, targetPath);
                }
                this.url = targetPath;
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
        }

        @Override
        public JsonElement toJson() {
            JsonObject object = new JsonObject();
            object.addProperty("name", name);
            object.addProperty("url", url);
            object.addProperty("denoiseUrl", denoiseUrl);
            object.addProperty("uri", uri);
            object.addProperty("duration", duration);
            object.addProperty("originFilePath", originFilePath);
            // hifiMusicId is written only when it is non-empty.
            if (!StringUtils2.isEmpty(hifiMusicId)) object.addProperty("hifiMusicId", hifiMusicId);
            return object;
        }

        @Override
        public void copyProperty(Music music) {
            if (music == null) return;
            music.name = this.name;
            music.url = this.url;
            music.uri = this.uri;
            music.denoiseUrl = this.denoiseUrl;
            music.originFilePath = this.originFilePath;
            music.duration = this.duration;
            music.hifiMusicId = this.hifiMusicId;
        }

        /**
         * Every key is optional. Strings default to empty and duration defaults to 0.
         */
        public Music(JsonObject json) {
            this.name = ModelUtils.getString(json.get("name"), "");
            this.url = ModelUtils.getString(json.get("url"), "");
            this.denoiseUrl = ModelUtils.getString(json.get("denoiseUrl"), "");
            this.uri = ModelUtils.getString(json.get("uri"), "");
            this.duration = ModelUtils.getInt(json.get("duration"), 0);
            this.originFilePath = ModelUtils.getString(json.get("originFilePath"), "");
            this.hifiMusicId = ModelUtils.getString(json.get("hifiMusicId"), "");
        }

        public Music() {
        }
    }

    /**
     * Clips that share one composition uri. The first clip represents the group in
     * getReplaceableAssets.
     */
    public static class MediaAssetGroup extends AbstractTemplateProperty<MediaAssetGroup> {
        public List<MediaAsset> assets = new ArrayList<>();

        /**
         * Writes an empty object. Groups are rebuilt from clips and layers on parse.
         */
        @Override
        public JsonElement toJson() {
            JsonObject object = new JsonObject();
            return object;
        }

        @Override
        public void copyProperty(MediaAssetGroup mediaAssetGroup) {
            if (mediaAssetGroup == null) return;
            MediaUtils2.copyPropertyList(mediaAssetGroup.assets, assets, MediaAsset.class);
        }
    }

    /**
     * Output quality levels. apply and applyRatio give the same result whichever level they are
     * called on.
     */
    public enum VideoQuality {
        q720, q1080, q2k, q4k;

        /**
         * Rounds down to a multiple of align. Example: 1082 with align 4 gives 1082 - 2 = 1080.
         */
        private int alignedData(int size, int align) {
            return size - size % align;
        }

        /**
         * Width becomes a multiple of 4 and height a multiple of 2. Example: 1082x1921 becomes
         * 1080x1920.
         */
        public android.util.Size apply(android.util.Size size) {
            int width = alignedData(size.getWidth(), 4);
            int height = alignedData(size.getHeight(), 2);
            return new android.util.Size(width, height);
        }

        /**
         * Ratio after alignment. Example: 1082x1921 gives 1080 / 1920 = 0.5625.
         */
        public double applyRatio(android.util.Size size) {
            android.util.Size size1 = apply(size);
            return (double) size1.getWidth() / size1.getHeight();
        }
    }

    /**
     * Canvas background: image path, local file, color, blur flag and factor. It is copied field
     * by field and serialized under the same key names as its fields.
     */
    public static class BackgroundEnv extends AbstractTemplateProperty<BackgroundEnv> {
        public String backgroundImagePath = "";
        public String imageLocalFilePath = "";
        /**
         * The no-arg constructor replaces this value with "#000000", and so does the JSON
         * constructor when the key is missing.
         */
        public String color = "#00000000";
        public Boolean realtimeBlur = false;
        public Float factor = 0.0f;
        public boolean isPattenImage = false;

        /**
         * Returns only the file name of a non-empty path. An empty path is returned as-is.
         */
        public String getBackgroundImagePath() {
            if (backgroundImagePath.isEmpty()) {
                return backgroundImagePath;
            } else {
                return FilenameUtils.getName(backgroundImagePath);
            }
        }

        public String getColor() {
            return color;
        }

        public Float getFactor() {
            return factor;
        }

        public String getImageLocalFilePath() {
            return imageLocalFilePath;
        }

        public Boolean getRealtimeBlur() {
            return realtimeBlur;
        }

        public boolean isPattenImage() {
            return isPattenImage;
        }

        /**
         * Leaves imageLocalFilePath and isPattenImage unchanged.
         */
        public void reset() {
            backgroundImagePath = "";
            color = "#000000";
            realtimeBlur = Boolean.FALSE;
            factor = 0.0f;
        }

        @Override
        public JsonElement toJson() {
            JsonObject object = new JsonObject();
            object.addProperty("backgroundImagePath", backgroundImagePath);
            object.addProperty("imageLocalFilePath", imageLocalFilePath);
            object.addProperty("color", color);
            object.addProperty("realtimeBlur", realtimeBlur);
            object.addProperty("factor", factor);
            object.addProperty("isPattenImage", isPattenImage);
            return object;
        }

        @Override
        public void copyProperty(BackgroundEnv env) {
            if (env == null) return;
            env.backgroundImagePath = this.backgroundImagePath;
            env.imageLocalFilePath = this.imageLocalFilePath;
            env.color = this.color;
            env.realtimeBlur = this.realtimeBlur;
            env.factor = this.factor;
            env.isPattenImage = this.isPattenImage;
        }

        public BackgroundEnv(JsonObject json) {
            backgroundImagePath = ModelUtils.getString(json.get("backgroundImagePath"), "");
            imageLocalFilePath = ModelUtils.getString(json.get("imageLocalFilePath"), "");
            color = ModelUtils.getString(json.get("color"), "#000000");
            realtimeBlur = ModelUtils.getBool(json.get("realtimeBlur"), false);
            factor = ModelUtils.getFloat(json.get("factor"), 0.0f);
            isPattenImage = ModelUtils.getBool(json.get("isPattenImage"), false);
        }

        public BackgroundEnv() {
            backgroundImagePath = "";
            color = "#000000";
        }
    }

    /**
     * The JSON stores these as "ai", "normal" and "record".
     */
    public enum SourceType {
        NORMAL, AI, RECORD;

        public String getValue() {
            switch (this) {
                case AI:
                    return "ai";
                case NORMAL:
                    return "normal";
                case RECORD:
                    return "record";
                default:
                    return "normal";
            }
        }

        /**
         * Unknown strings map to NORMAL.
         */
        public static SourceType generate(String value) {
            if (value.equals(SourceType.AI.getValue())) return SourceType.AI;
            if (value.equals(SourceType.NORMAL.getValue())) return SourceType.NORMAL;
            if (value.equals(SourceType.RECORD.getValue())) return SourceType.RECORD;
            return SourceType.NORMAL;
        }
    }

    /**
     * Ties a text, layer or effect to clips: a bound clip id and start time, start and end
     * alignment clip ids, and an optional fixed padding. setThemeComposition rewrites the
     * alignment ids and adds padding to cycling effects.
     */
    public static class RelatedAssetMetadata extends AbstractTemplateProperty<RelatedAssetMetadata> {
        public String assetId = "";
        public Double startTime = 0.0;
        public String startAlignAssetId = "", endAlignAssetId = "";
        public PaddingTime fixedPaddingTime;

        RelatedAssetMetadata(String assetId, Double startTime) {
            this.assetId = assetId;
            this.startTime = startTime;
        }

        /**
         * A left and right padding pair. setThemeComposition puts the effect's start time in left
         * and 0 in right.
         */
        public static class PaddingTime extends AbstractTemplateProperty<PaddingTime> {
            public Double left = 0.0, right = 0.0;

            PaddingTime(Double left, Double right) {
                this.left = left;
                this.right = right;
            }

            @Override
            public JsonElement toJson() {
                JsonObject object = new JsonObject();
                object.addProperty("left", left);
                object.addProperty("right", right);
                return object;
            }

            @Override
            public void copyProperty(PaddingTime paddingTime) {
                if (paddingTime == null) return;
                paddingTime.left = this.left;
                paddingTime.right = this.right;
            }

            public PaddingTime(JsonObject json) {
                this.left = ModelUtils.getDouble(json.get("left"), 0.0);
                this.right = ModelUtils.getDouble(json.get("right"), 0.0);
            }

            PaddingTime() {
            }
        }

        RelatedAssetMetadata(String startAlignAssetId, String endAlignAssetId) {
            this.startAlignAssetId = startAlignAssetId;
            this.endAlignAssetId = endAlignAssetId;
        }

        RelatedAssetMetadata(PaddingTime fixedPaddingTime) {
            this.fixedPaddingTime = fixedPaddingTime;
        }

        /**
         * Carries only assetId and startTime. The alignment ids go back to empty strings and the
         * padding to null.
         */
        public RelatedAssetMetadata copy() {
            return new RelatedAssetMetadata(this.assetId, this.startTime);
        }

        @Override
        public JsonElement toJson() {
            JsonObject object = new JsonObject();
            object.addProperty("assetId", assetId);
            object.addProperty("startTime", startTime);
            object.addProperty("startAlignAssetId", startAlignAssetId);
            object.addProperty("endAlignAssetId", endAlignAssetId);
            if (this.fixedPaddingTime != null) {
                object.add("fixedPaddingTime", fixedPaddingTime.toJson());
            }
            return object;
        }

        @Override
        public void copyProperty(RelatedAssetMetadata relatedAssetMetadata) {
            if (relatedAssetMetadata == null) return;
            relatedAssetMetadata.assetId = this.assetId;
            relatedAssetMetadata.startTime = this.startTime;
            relatedAssetMetadata.startAlignAssetId = this.startAlignAssetId;
            relatedAssetMetadata.endAlignAssetId = this.endAlignAssetId;
            // The padding is copied into a new object. When this instance has none, the target
            // keeps the padding it had.
            if (this.fixedPaddingTime != null) {
                PaddingTime p = new PaddingTime();
                this.fixedPaddingTime.copyProperty(p);
                relatedAssetMetadata.fixedPaddingTime = p;
            }
        }

        /**
         * Every key is optional. Padding is set only when "fixedPaddingTime" is present.
         */
        public RelatedAssetMetadata(JsonObject json) {
            assetId = ModelUtils.getString(json.get("assetId"), "");
            startTime = ModelUtils.getDouble(json.get("startTime"), 0.0);
            startAlignAssetId = ModelUtils.getString(json.get("startAlignAssetId"), "");
            endAlignAssetId = ModelUtils.getString(json.get("endAlignAssetId"), "");
            if (json.has("fixedPaddingTime")) this.fixedPaddingTime = new PaddingTime(json.getAsJsonObject("fixedPaddingTime"));
        }

        RelatedAssetMetadata() {
        }
    }
}
