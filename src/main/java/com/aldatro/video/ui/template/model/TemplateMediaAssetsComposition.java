/*
 * Loads a template video composition from JSON, either from composition.json in a folder, from an
 * explicit file, or from an already parsed object. It then resolves asset, effect, music and
 * background paths against editorDirectory. Loading sets the aspect ratio and the base edit size
 * from previewBaseSize or editorCanvasSize, and sort orders music, text, layers and effects.
 * adjustFontSize and migrate rescale text metrics once, guarded by clearing templateEditBaseSize
 * or bumping version. Other helpers size the edit canvas, scale an asset to fill the display, and
 * report whether paid features are used. Constructor failures are logged and leave a partly filled
 * object.
 */
package com.aldatro.video.ui.template.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.base.basetoolutilsmodule.log.LogUtils;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.R;
import com.aldatro.video.ui.editor.file.FileUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class TemplateMediaAssetsComposition extends MediaAssetsComposition {
    public static final String REVERSED_TAG = "@reversed";
    private final String TAG = TemplateMediaAssetsComposition.class.getName();
    public static final String COMPOSITION_FILE = "composition.json";
    public static final String BOOK_COMPOSITION_FILE = "editor.json";

    public static final String THUMBNAIL_FILE = "thumbnail.jpg";
    public boolean isTemplate = false;
    // 模板编辑时的基准画布尺寸,调整字号大小等参数时使用
    public android.util.Size templateEditBaseSize;

    /**
     * Plain value holder with no use inside this class beyond its getter and setter.
     */
    private String tipsTagKey;

    public TemplateMediaAssetsComposition(){
        super();
    }
    public TemplateMediaAssetsComposition(String folder){
        super();
        try {
            // The ratio is reset first so that a value left unset by parse can be detected below.
            customRatio = 0;
            uuid = UUID.randomUUID().toString();
            this.editorDirectory = folder;
            if (new File(FileUtils.joinPaths(folder, COMPOSITION_FILE)).exists()){
                com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new FileReader(FileUtils.joinPaths(folder, COMPOSITION_FILE)));
                JsonElement json;
                try {
                    json = new JsonParser().parse(reader);
                } finally {
                    reader.close();
                }
                JsonObject mainObj = json.getAsJsonObject();
                // Files may wrap the composition under a "super" key; either way previewBaseSize
                // is read from the top-level object.
                if (mainObj.has("super")) {
                    parse(mainObj.get("super").getAsJsonObject());
                } else {
                    parse(json.getAsJsonObject());
                }
                if(mainObj.has("previewBaseSize")) {
                    android.util.Size previewBaseSize = ModelUtils.parse(mainObj.get("previewBaseSize").getAsJsonArray());
                    // parse may have set templateEditBaseSize from editorCanvasSize. The ratio is
                    // taken from previewBaseSize when none was parsed or the two sizes differ. For
                    // example, previewBaseSize 1080x1920 gives 1080 / 1920 = 0.5625.
                    if (customRatio <= 0 || !previewBaseSize.equals(templateEditBaseSize)) {
                        customRatio = previewBaseSize.getWidth() * 1.0 / previewBaseSize.getHeight();
                    }
                    if(templateEditBaseSize == null){
                        templateEditBaseSize = previewBaseSize;
                    }
                }

                // A missing or invalid ratio, including NaN from a zero height, falls back to
                // 0.5625, which is also stored as the origin ratio.
                if (customRatio <= 0 || Double.isNaN(customRatio)) {
                    customRatio = 0.5625;
                    setOriginCustomRatio(customRatio);
                }
                sort();
            }
        }catch (Exception e){
            LogUtils.error(TAG,e.getMessage());
        }
    }
    public TemplateMediaAssetsComposition(String folder,String composition){
        try {
            customRatio = 0;
            uuid = UUID.randomUUID().toString();
            this.editorDirectory = folder;
            if (new File(composition).exists()){
                com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new FileReader(composition));
                JsonElement json;
                try {
                    json = new JsonParser().parse(reader);
                } finally {
                    reader.close();
                }
                JsonObject mainObj = json.getAsJsonObject();
                if (mainObj.has("super")) {
                    parse(mainObj.get("super").getAsJsonObject());
                } else {
                    parse(json.getAsJsonObject());
                }
                if(mainObj.has("previewBaseSize")) {
                    android.util.Size previewBaseSize = ModelUtils.parse(mainObj.get("previewBaseSize").getAsJsonArray());
                    if (customRatio <= 0 || !previewBaseSize.equals(templateEditBaseSize)) {
                        customRatio = previewBaseSize.getWidth() * 1.0 / previewBaseSize.getHeight();
                    }
                    if(templateEditBaseSize == null){
                        templateEditBaseSize = previewBaseSize;
                    }
                }
                // Same fallback as the folder constructor, but the origin ratio is not updated
                // here.
                if(customRatio <= 0 || Double.isNaN(customRatio)){
                    customRatio = 0.5625;
                }
                sort();
            }
        }catch (Exception e){
            LogUtils.error(TAG,e.getMessage());
        }
    }
    /**
     * Skips the ratio and uuid setup of the other constructors and uses whatever parse produces.
     */
    public TemplateMediaAssetsComposition(String folder,JsonObject obj) {
        super();
        try {
            this.editorDirectory = folder;
            parse(obj.getAsJsonObject());
            sort();
        }catch (Exception e){
            LogUtils.error(TAG,e.getMessage());
        }
    }
    public void copyProperty(TemplateMediaAssetsComposition composition){
        // The base class copies first, then a non-empty editor directory is carried over. An empty
        // one leaves the target's directory unchanged.
        super.copyProperty(composition);
        if(composition == null){
            return;
        }
        try {
            if(!TextUtils.isEmpty(this.editorDirectory)){
                composition.editorDirectory = this.editorDirectory;
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }
    /**
     * Matches by object identity, checking layers before mosaics. Unknown assets get a unit size
     * of 1.0 x 1.0.
     */
    public Point getDefaultSize(MediaAsset asset) {
        for (LayerAssetComposition layer : getLayers()) {
            if (layer.asset == asset) {
                return layer.size;
            }
        }
        for (LayerAssetComposition layer : getMosaics()) {
            if (layer.asset == asset) {
                return layer.size;
            }
        }
        return new Point(1.0, 1.0);
    }

    public String getPreviewUrl(MediaAsset asset) {
        return asset.getPreviewUrl(editorDirectory);
    }
    public String getUrl(MediaAsset asset){
        if(asset == null){
            return "";
        }
        // Resolution order: a real path is used when the asset has no composition uri. Otherwise a
        // magic-effect file is used when there is no video body segment. Otherwise the uri is
        // joined to editorDirectory.
        String compositionUri = asset.getCompositionUri();
        if(TextUtils.isEmpty(compositionUri)
                && !TextUtils.isEmpty(asset.getRealPath())){
            return asset.getRealPath();
        }
        if(asset.hasMagicEffect() && !asset.hasVideoBodySegment()){
            return asset.magicEffect.createFileUri(
                    editorDirectory, compositionUri);
        }
        return editorDirectory + File.separator + compositionUri;
    }
    public String getReversedUrl(MediaAsset asset){
        if(asset == null){
            return "";
        }
        String url = getUrl(asset);
        if(StringUtils2.isEmpty(url)){
            return "";
        }
        if(url.contains(REVERSED_TAG)){
            return url;
        } else {
            return FilenameUtils.removeExtension(url) + REVERSED_TAG + "." + FilenameUtils.getExtension(url);
        }
    }
    public boolean isMosaicLayer(MediaAsset asset){
        if(asset == null){
            return false;
        }
        if(getMosaics() == null){
            return false;
        }
        for (MosaicLayer layer : getMosaics()) {
            if (layer.asset == asset) {
                return true;
            }
        }
        return false;
    }
    public boolean isCleanTextLayer(MediaAsset asset) {
        if (asset == null) {
            return false;
        }
        for (MosaicLayer layer : getCleanText()) {
            if (layer.asset == asset) {
                return true;
            }
        }
        return false;
    }
    public android.util.Size getEditCanvasSize(int cw, int ch) {
        // A near-zero ratio is replaced by the 0.5625 fallback and written back to the field.
        if (customRatio <= 0.0001) {
            customRatio = 0.5625;
        }
        int w  = cw;
        int h  = ch;
        double tWidth = cw;
        double tHeight = ch;
        double rRatio = tWidth / tHeight;

        // The side that limits the fit is fixed and the other is derived from the ratio. For
        // canvas 1000x1000 and ratio 0.5625, rRatio is 1, so w = 562 and h = 1000. Alignment then
        // gives 560 x 1000. The two checks below clamp any result that still overflows the canvas.
        if (customRatio > rRatio) {
            // fix width
            w = cw;
            h = (int) (tWidth / customRatio);
        } else {
            w = (int) (tHeight * customRatio);
            h = ch;
        }
        if(w > cw){
            w = cw;
            h = (int) (tWidth / customRatio);
        }
        if (h > ch) {
            h = ch;
            w = (int) (tHeight * customRatio);
        }
        // Width is rounded down to a multiple of 4 and height to a multiple of 2.
        w = alignedData(w, 4);
        h = alignedData(h, 2);
        return new android.util.Size(w, h);
    }
    public String getUrl(VideoEffects effect){
        // Effects without a remote effect have no file, so an empty string is returned.
        if(effect.getRemoteEffect() == null){
            return "";
        }
        return editorDirectory + File.separator + effect.getRemoteEffect().getUri();
    }
    public String getUrl(MediaAssetsComposition.AttachedMusic music){
        return music.getCompositionUri(editorDirectory);
    }
    public String getUrl(Context context, VideoEffects effect){
        if(effect.getRemoteEffect() == null){
            return "";
        }
        // Builds a URL from a string resource prefix and the path part of the remote effect URL,
        // not a local file path.
        return context.getResources().getString(R.string.string_url_prefix_video_effect)
                + FileUtils.getUrlPath(effect.getRemoteEffect().getUrl());
    }
    public String getBackgroundImageUrl(){
        if(getBackgroundEnv().getBackgroundImagePath().isEmpty()){
            return "";
        }
        return editorDirectory + File.separator + getBackgroundEnv().getBackgroundImagePath();
    }
    public boolean isAllMainAssetSilence(){
        // Returns true for an empty asset list as well.
        for (MediaAsset asset : getAssets()) {
            if(asset.volume > 0){
                return false;
            }
        }
        return true;
    }
    private int alignedData(int value, int elementSize) {
        // Rounds down to the nearest multiple, for example 562 with size 4 gives 560. It assumes a
        // non-negative value.
        return value - value % elementSize;
    }
    public void ensureFolder() {
        // Creates the assets and musics subfolders under editorDirectory; nothing happens when no
        // directory is set.
        if(StringUtils2.isEmpty(editorDirectory)){
            return;
        }
        //先创建必要的文件夹
        String newDir = FileUtils.joinPaths(editorDirectory, "assets");
        if(!new File(newDir).exists()){
            new File(newDir).mkdirs();
        }

        newDir = FileUtils.joinPaths(editorDirectory, "musics");
        if(!new File(newDir).exists()){
            new File(newDir).mkdirs();
        }
    }
    public boolean checkMediaAssetIsExist(MediaAsset asset){
        try {
            // Main assets match by equals, while layers and mosaics match by id. Any exception
            // during the search, such as a null asset, is treated as "exists".
            if(getAssets().contains(asset)){
                return true;
            }
            for (LayerAssetComposition layer : getLayers()) {
                if(layer.asset.getId().equals(asset.getId())){
                    return true;
                }
            }
            for (MosaicLayer mosaic : getMosaics()) {
                if(mosaic.asset.getId().equals(asset.getId())){
                    return true;
                }
            }
        }catch (Exception e){
            LogUtils.exception(TAG,e);
            return true;
        }

        return false;
    }
    public boolean checkVideoTextIsExist(VideoTextEntity entity){
        try {
            // Any exception is logged and the entity is reported as absent.
            if(videoTextEntities.contains(entity)){
                return true;
            }
            return coverVideoTextEntities.contains(entity);
        }catch (Exception e){
            LogUtils.exception(TAG,e);
        }

        return false;
    }
    /**
     * 调整字体大小。
     * @param canvasSize 画布大小
     */
    public void adjustFontSize(android.util.Size canvasSize) {
        //没有基准尺寸或画布尺寸时不调整字号
        if(templateEditBaseSize == null || canvasSize==null){
            return;
        }
        //字体大小按照百分比设置
        migrateTextPercent(templateEditBaseSize.getWidth());
        //遍历文字层属性，调整相关属性
        for (VideoTextEntity entity : videoTextEntities) {
            //描边宽度缩小为十分之一
            entity.setStrokeWidth(entity.getStrokeWidth() / 10f);

            //调整字间距和行间距
            entity.setTextSpace(entity.getTextSpace() / 20f );
            entity.setLineSpace(entity.getLineSpace() / 20f + 1);
        }
        templateEditBaseSize = null;
    }

    /**
     * 将字号转换为百分比，并按比例缩小描边、多层文字和阴影的参数
     */
    private void migrateTextPercent(int size){
        for (VideoTextEntity entity : videoTextEntities) {
            // A negative percentage marks a size that has not been converted yet. The entity
            // receives the size argument itself, while each keyframe receives its font size
            // divided by size.
            if(entity.getFontSizeInPercent() < 0){
                entity.setFontSizeInPercent(size);
            }
            for (WordsKeyframe frame : entity.getKeyframes()) {
                if(frame.getFontSizeInPercent() < 0){
                    frame.setFontSizeInPercent(frame.getFontSize() / size);
                }
            }

            // The stroke, multi-layer and shadow offsets are all divided by 160, but only when a
            // stroke list exists.
            if(entity.mColorTextConfig != null && entity.mColorTextConfig.mStrokes != null){
                for(VideoTextEntity.ColorTextConfig.Stroke stroke : entity.mColorTextConfig.mStrokes){
                    stroke.width = stroke.width / 160;
                    stroke.offsetX = stroke.offsetX / 160;
                    stroke.offsetY = stroke.offsetY / 160;
                }

                for(VideoTextEntity.ColorTextConfig.TextLayer layer : entity.mColorTextConfig.mMultiTextLayers){
                    layer.offsetX = layer.offsetX / 160;
                    layer.offsetY = layer.offsetY / 160;
                }

                for(VideoTextEntity.ColorTextConfig.Shadow shadow : entity.mColorTextConfig.mShadows){
                    shadow.offsetX = shadow.offsetX / 160;
                    shadow.offsetY = shadow.offsetY / 160;
                }
            }
        }
    }

    public void migrate(int devicePerformanceScore) {
        // The version check makes the migration one-shot: compositions at version 2 or later are
        // left untouched. Note that devicePerformanceScore is passed where migrateTextPercent
        // expects a size.
        if(this.version >= 2){
            return;
        }
        this.version = 2;

        //版本迁移：字号转为百分比，描边宽度缩小
        migrateTextPercent(devicePerformanceScore);
        for (VideoTextEntity entity : videoTextEntities) {
            entity.setStrokeWidth(entity.getStrokeWidth() / 100f);
        }
    }
    public boolean needVip(){
        // Any single condition is enough to return true. The conditions are more than two puzzle
        // rects, any effect, more than one music track, or a tail transition on any main asset
        // except the last. A remote animation on an asset or layer, or any animated text, also
        // counts.
        if(getPuzzle() != null && getPuzzle().getTempRectRealSize() > 2){
            return true;
        }
        if(getEffects() != null && getEffects().size() > 0){
            return true;
        }
        if(getAttachedMusic() != null && getAttachedMusic().size() > 1){
            return true;
        }
        List<MediaAsset> assets = getAssets();
        for (MediaAsset asset : assets) {
            // The last asset is excluded by identity, because its tail transition has no following
            // clip.
            if(asset != assets.get(assets.size() - 1)){
                if(asset.videoTranslationPair.tail != MediaAsset.ClipTranslationType.none){
                    return true;
                }
            }
            if(!TextUtils.isEmpty(asset.getAssetAnimation().getRemoteAnimationUrl())){
                return true;
            }
        }
        for (LayerAssetComposition layer : getLayers()) {
            if(!TextUtils.isEmpty(layer.asset.getAssetAnimation().getRemoteAnimationUrl())){
                return true;
            }
        }
        for (VideoTextEntity entity : videoTextEntities) {
            if(entity.hasAnimation()){
                return true;
            }
        }
        return false;
    }

    public android.util.Size getTemplateEditBaseSize() {
        return templateEditBaseSize;
    }

    public void setTipsTagKey(String tipsTagKey) {
        this.tipsTagKey = tipsTagKey;
    }

    public String getTipsTagKey() {
        return tipsTagKey;
    }

    @Override
    public void parse(JsonObject obj) {
        super.parse(obj);
        // This runs inside every constructor's parse step, so editorCanvasSize is known before the
        // previewBaseSize comparison.
        if(obj.has("editorCanvasSize")) {
            templateEditBaseSize = ModelUtils.parse(obj.get("editorCanvasSize").getAsJsonArray());
        }
    }

    public void scaleToFullScree(MediaAsset asset, android.util.Size displaySize, boolean isFullHorizontal){
        // A display with a non-positive side leaves the asset unchanged.
        if (displaySize.getWidth() <= 0 ||
                displaySize.getHeight() <= 0) {
            return;
        }
        MediaAsset.Metadata meta = asset.metadata;
        Rect rect = asset.displayRect(displaySize, new Point(1.0, 1.0));

        //铺满横屏或竖屏
        float scale = isFullHorizontal ? (float) displaySize.getWidth() / rect.width :
                (float) displaySize.getHeight() / rect.height;
        meta.scaleX = meta.scaleX  * scale;
        meta.scaleY = meta.scaleY  * scale;
        meta.scale = meta.scale * scale;
        meta.center = new Point(0.5, 0.5);
    }

    public void sort(){
        // Each collection is sorted in its own try block, so a failure in one still lets the
        // others sort. Collections.sort is stable, so equal keys keep their loaded order.
        try {
            Collections.sort(getAttachedMusic(), (lhs, rhs) -> {
                if(lhs.startTime > rhs.startTime){
                    return 1;
                }
                if(lhs.startTime < rhs.startTime){
                    return -1;
                }
                return 0;
            });
        }catch (Exception e){
            LogUtils.error(TAG, e.getMessage());
        }
        try {
            Collections.sort(videoTextEntities, (lhs, rhs) -> {
                if(lhs.getStartTime() > rhs.getStartTime()){
                    return 1;
                }
                if(lhs.getStartTime() < rhs.getStartTime()){
                    return -1;
                }
                // At equal start times, regular text comes before language-translation text.
                if(lhs.isLanguageTrans && !rhs.isLanguageTrans){
                    return 1;
                }
                if(!lhs.isLanguageTrans && rhs.isLanguageTrans){
                    return -1;
                }
                return 0;
            });
        }catch (Exception e){
            LogUtils.error(TAG, e.getMessage());
        }
        try {
            Collections.sort(layers, (lhs, rhs) -> {
                if(lhs.index != rhs.index){
                    // Layers sort by index first and showing time second.
                    return lhs.index - rhs.index;
                }
                if(lhs.showingTime > rhs.showingTime){
                    return 1;
                }
                if(lhs.showingTime < rhs.showingTime){
                    return -1;
                }
                return 0;
            });
        }catch (Exception e){
            LogUtils.error(TAG, e.getMessage());
        }

        try {
            Collections.sort(getEffects(), (lhs, rhs) -> {
                if(lhs.range.getStartTimeL() > rhs.range.getStartTimeL()){
                    return 1;
                }
                if(lhs.range.getStartTimeL() < rhs.range.getStartTimeL()){
                    return -1;
                }
                return 0;
            });
        }catch (Exception e){
            LogUtils.error(TAG, e.getMessage());
        }
    }
}
