/*
 * Holds one text layer of a video edit or template: its string, styling, placement, time span,
 * keyframes, per-range style tokens and in, out and loop animation settings, and converts all of
 * it to and from Gson JSON. The JSON constructor accepts alternate key layouts (textColor or
 * colorSwatch, stroke or strokeSwatch with strokeWidth, pagLoop or pagPlayMode), and
 * parseTextTemplate is then called once to turn template-relative file names into folder-prefixed
 * paths and to rescale spacing. Each nested class carries its own toJson, JSON constructor and
 * copyProperty, and the entity's copyProperty combines them to copy most parts into an existing
 * target instance. Setters clear isValid whenever a stored value actually changes.
 * getPlayKeyframeInfo, getFontSize, displayRect and createAnimator turn a playback time or
 * progress into interpolated keyframe values, a screen rectangle or the matching Effect instance.
 */
package com.aldatro.video.ui.template.model;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Range;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.effect.Effect;
import com.aldatro.video.b.effect.SwingEffect;
import com.aldatro.video.b.effect.BobEffect;
import com.aldatro.video.b.effect.KeyframeRotationEffect;
import com.aldatro.video.b.effect.PulseItemScaleEffect;
import com.aldatro.video.b.effect.PulseScaleEffect;
import com.aldatro.video.b.effect.ScrollLayoutEffect;
import com.aldatro.video.b.effect.ScrollTrackEffect;
import com.aldatro.video.b.effect.SpinAlternateEffect;
import com.aldatro.video.b.effect.TiltDownEffect;
import com.aldatro.video.b.effect.TiltEffect;
import com.aldatro.video.b.effect.WaveShaderEffect;
import com.aldatro.video.b.effect.ZigzagRotationEffect;
import com.aldatro.video.b.motion.ArcFadeLayout;
import com.aldatro.video.b.motion.CutoffLayout;
import com.aldatro.video.b.motion.DissolveEffect;
import com.aldatro.video.b.motion.ExpandHorizontalEffect;
import com.aldatro.video.b.motion.ExpandVerticalEffect;
import com.aldatro.video.b.motion.FadeScaleAnimation;
import com.aldatro.video.b.motion.FanLayout;
import com.aldatro.video.b.motion.FlashEffect;
import com.aldatro.video.b.motion.GestureTemplate;
import com.aldatro.video.b.motion.KaraokeColorEffect;
import com.aldatro.video.b.motion.OffsetTemplate;
import com.aldatro.video.b.motion.OpacityEffect;
import com.aldatro.video.b.motion.PlainTextEffect;
import com.aldatro.video.b.motion.PulseAnimation;
import com.aldatro.video.b.motion.RadialLayout;
import com.aldatro.video.b.motion.RotateEffect;
import com.aldatro.video.b.motion.RotateInAnimation;
import com.aldatro.video.b.motion.ScaleEffect;
import com.aldatro.video.b.motion.ScaleRowLayout;
import com.aldatro.video.b.motion.ShuffleAnimation;
import com.aldatro.video.b.motion.SizedEffect;
import com.aldatro.video.b.motion.SlideEffect;
import com.aldatro.video.b.motion.SpinEffect;
import com.aldatro.video.b.motion.SqrtScaleLayout;
import com.aldatro.video.b.motion.StaggerFadeEffect;
import com.aldatro.video.b.motion.StaggerOffsetEffect;
import com.aldatro.video.b.motion.StaticTemplate;
import com.aldatro.video.b.motion.SweepEffect;
import com.aldatro.video.b.motion.TiltAnimation;
import com.aldatro.video.b.motion.WaveAnimation;
import com.aldatro.video.b.motion.WideTemplate;
import com.aldatro.video.b.motion.WipeEffect;
import com.aldatro.video.b.motion.ZoomEffect;
import com.aldatro.video.effect.outgoing.DissolveOutEffect;
import com.aldatro.video.effect.outgoing.FadeOutEffect;
import com.aldatro.video.effect.outgoing.FilmOutEffect;
import com.aldatro.video.effect.outgoing.FlyOutEffect;
import com.aldatro.video.effect.outgoing.MaskOutEffect;
import com.aldatro.video.effect.outgoing.RandomSpringOutEffect;
import com.aldatro.video.effect.outgoing.RotationOutEffect;
import com.aldatro.video.effect.outgoing.SlideEaseOutEffect;
import com.aldatro.video.effect.outgoing.SlideRightOutEffect;
import com.aldatro.video.effect.outgoing.SlideUp2OutEffect;
import com.aldatro.video.effect.outgoing.SlideUpOutEffect;
import com.aldatro.video.effect.outgoing.SlingshotOutEffect;
import com.aldatro.video.effect.outgoing.WordByWordSpringOutEffect;
import com.aldatro.video.effect.outgoing.WordRotationOutEffect;
import com.aldatro.video.ui.edit.data.AnimCategoryType;
import com.aldatro.video.ui.edit.data.AnimHelper;
import com.aldatro.video.ui.edit.data.AnimType;
import com.aldatro.video.ui.edit.imagefix.TextEntityHelper;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.ui.template.base.AssetBoundProperty;
import com.aldatro.video.utils.MediaUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * 文字图层属性
 */
public class VideoTextEntity extends AssetBoundProperty<VideoTextEntity> {
    /**
     * Log tag shared by the outer class and by the nested TextDecorator and VideoTextAnimation,
     * which log parse and copy failures under it.
     */
    private static final String TAG = VideoTextEntity.class.getSimpleName();
    /**
     * Named limits 0 and 1 for fontSizeInPercent, which getFontSize multiplies by the frame width;
     * nothing in this class clamps a value to them.
     */
    public static final float MIN_FONT_SIZE_IN_PERCENT = 0;
    public static final float MAX_FONT_SIZE_IN_PERCENT = 1;
    /**
     * Default fraction of the frame width for a new text.
     */
    public static float DEFAULT_FONT_SIZE_IN_PERCENT = 0.04f;
    /**
     * Default absolute font size; it also serves as the JSON fallback for "fontSize" and is the
     * numerator in setFontSizeInPercent(int).
     */
    public static final int DEFAULT_FONT_SIZE = 32;
    private JsonArray tokensJson;
    /**
     * A fresh random UUID for each instance; the JSON constructor keeps it only when asked to, and
     * copyProperty copies it, so a copy and its source share one id.
     */
    public String id = UUID.randomUUID().toString();
    /**
     * Read and written under "srcTag" and copied by copyProperty; nothing else in this class
     * inspects it.
     */
    public String srcTag = "";
    /**
     * Stamped with the current time by the no-argument and id constructors only; the JSON
     * constructor leaves it at 0 and toJson does not write it.
     */
    public long lastUpdateTime = 0;
    private String text = "";
    private String font = "";
    private String fontName = "";
    /**
     * Still read from and written to JSON, and getFontPath returns it as the last fallback when no
     * font file is found under the project's fonts folder.
     */
    @Deprecated
    private String fontPath = "";
    /**
     * Six-digit default colour; note that parseColor falls back to an eight-digit string instead
     * when a swatch lacks its "color" entry.
     */
    private String color = "#ffffff";
    /**
     * Empty means no background colour; toJson writes "backgroundSwatch" only when this is
     * non-empty.
     */
    private String backgroundColor = "";

    /**
     * Never null on a new instance; copyProperty calls copyProperty on it without a null check, so
     * it must be non-null on the source when copying.
     */
    private BackgroundConfig backgroundConfig = new BackgroundConfig();

    /**
     * Either an existing path or a name resolved by getTextBgImageNameByPath against a directory;
     * parseTextTemplate overwrites it with a folder-prefixed name when the decorator has a
     * background image.
     */
    private String textBgImageName = "";

    /**
     * Absolute size used by setFontSizeInPercent(int) to derive a fraction; rendering size comes
     * from fontSizeInPercent via getFontSize.
     */
    private float fontSize = DEFAULT_FONT_SIZE;
    /**
     * Fraction of the frame width, read from the static default at construction; the JSON
     * constructor sets -1 when the key is absent, not the default.
     */
    private float fontSizeInPercent = DEFAULT_FONT_SIZE_IN_PERCENT;
    //归一化
    private Point position = new Point(0.5f, 0.5f);
    /**
     * Letter spacing; parseTextTemplate divides the template value by 20, and parseColorText
     * overwrites it with 0.08.
     */
    private float textSpace = 0;
    /**
     * Line spacing multiplier starting at 1; parseTextTemplate maps a template value v to v / 20 +
     * 1.
     */
    private float lineSpace = 1;
    /**
     * Base opacity used when no keyframes exist, and copied into the default keyframe built by
     * createDefaultKeyframe.
     */
    private float textAlpha = 1.0f;
    /**
     * Replaced by the instance from "shadowConfig" JSON or by parseColorText; copyProperty writes
     * into the target's own instance, so the target's must be non-null.
     */
    private ShadowConfig shadowConfig = new ShadowConfig();
    /**
     * Empty by default; toJson always writes it wrapped as a {"color": ...} object and the
     * constructor reads it back through parseColor.
     */
    private String strokeOutColor = "";
    private float strokeAlpha = 1.0f;
    /**
     * Read from and written to "imageName" and copied; getColorTextImageNameByPath takes a name as
     * a parameter rather than reading this field.
     */
    public String imageName = "";
    /**
     * Read from "replaceable" in the JSON constructor, but toJson does not write it and
     * copyProperty does not copy it, so both leave it at false on the new instance.
     */
    public boolean replaceable = false;
    /**
     * Public, with no JSON key and not copied by copyProperty; whatever callers store here stays
     * on this instance only.
     */
    public List<Effect.TextLine> textLines = new ArrayList<>();
    /**
     * Like textLines, this array is neither serialized nor copied, and starts as an empty array
     * rather than null.
     */
    public float[] textLineHeights = {};
    public boolean isLanguageTrans = false;
    /**
     * Read and written under "isAutoReg"; copyProperty does not copy it.
     */
    public boolean isAutoReg = false;
    /**
     * Null until set by JSON, setColorTextConfig or parseColorText; parseColorText replaces any
     * existing instance with a new one.
     */
    public ColorTextConfig mColorTextConfig = null;

    /**
     * Character-range style overrides; toJson writes "tokens" only when the list is non-empty, and
     * setTokens stores the given list itself.
     */
    private List<StringToken> tokens = new ArrayList<>();
    /**
     * Shared by reference with the target in copyProperty rather than duplicated.
     */
    public MediaAssetsComposition.RelatedAssetMetadata relatedAssetMetadata;
    /**
     * Cleared by setters when a value changes; nothing in this class sets it back to true, so
     * callers that rebuild cached output are expected to do so.
     */
    public boolean isValid = false;
    /**
     * Optional; written as a JSON array only when non-null and shared by reference on copy.
     */
    public Size fixedSize;
    /**
     * Start and end are in seconds on the timeline: setDuration(long) converts microseconds with /
     * 1E06 before adding to start.
     */
    private double start;
    private double end;
    /**
     * In radians, since getAngleDegree multiplies by 180 / PI.
     */
    private float angle;

    /**
     * Builds the entity from a saved or template JSON object; keys are read in a fixed order so
     * that later sources (asset, colorText) override values set earlier. When the second argument
     * is true the random id from the field initialiser is kept, so the new entity does not collide
     * with the one it was read from.
     */
    public VideoTextEntity(JsonObject jsonObject, boolean needFix) {
        if (!needFix) {
            id = ModelUtils.getString(jsonObject.get("id"), "");
        }
        text = ModelUtils.getString(jsonObject.get("text"), "");
        // "textColor" as a plain string wins over a "colorSwatch" object; if neither key exists
        // the field default "#ffffff" stays.
        if (jsonObject.has("textColor")) {
            color = ModelUtils.getString(jsonObject.get("textColor"), "#ffffff");
        } else if (jsonObject.has("colorSwatch")) {
            // The swatch is an object, so parseColor reads its "color" entry and falls back to
            // "#ffffffff" if it is missing.
            color = parseColor(jsonObject.get("colorSwatch").getAsJsonObject());
        }
        if (jsonObject.has("backgroundSwatch")) {
            backgroundColor = parseColor(jsonObject.get("backgroundSwatch").getAsJsonObject());
        }

        fontSize = ModelUtils.getFloat(jsonObject.get("fontSize"), DEFAULT_FONT_SIZE);
        // An absent key yields -1 here, not DEFAULT_FONT_SIZE_IN_PERCENT, so getFontSize would
        // return a negative size unless something sets the fraction afterwards.
        fontSizeInPercent = ModelUtils.getFloat(jsonObject.get("fontSizeInPercent"), -1);
        fontName = ModelUtils.getString(jsonObject.get("fontName"), "");
        textBgImageName = ModelUtils.getString(jsonObject.get("textBgImageName"), "");

        if (jsonObject.has("position")) {
            // Position is stored as a JSON array and replaced wholesale; without the key the
            // centred (0.5, 0.5) default remains.
            position = new Point(jsonObject.get("position").getAsJsonArray());
        }
        textSpace = ModelUtils.getFloat(jsonObject.get("textSpace"), 0.f);
        lineSpace = ModelUtils.getFloat(jsonObject.get("lineSpace"), 1.f);
        textAlpha = ModelUtils.getFloat(jsonObject.get("textAlpha"), 1.f);
        fontPath = ModelUtils.getString(jsonObject.get("fontPath"), "");
        font = ModelUtils.getString(jsonObject.get("font"), "");

        start = ModelUtils.getDouble(jsonObject.get("start"), 0.0);
        end = ModelUtils.getDouble(jsonObject.get("end"), 0.0);
        angle = ModelUtils.getFloat(jsonObject.get("angle"), 0.0f);
        italic = ModelUtils.getBool(jsonObject.get("italic"), false);
        alignment = ModelUtils.getInt(jsonObject.get("alignment"), 0);
        // The key is spelled "stokeAlpha" both here and in toJson, so the two must change together
        // to keep a round trip intact.
        strokeAlpha = ModelUtils.getFloat(jsonObject.get("stokeAlpha"), 1.0f);
        replaceable = ModelUtils.getBool(jsonObject.get("replaceable"), false);
        imageName = ModelUtils.getString(jsonObject.get("imageName"), "");
        isLanguageTrans = ModelUtils.getBool(jsonObject.get("isLanguageTrans"), false);
        if (jsonObject.has("strokeOutColor")) {
            // Unlike most colour fields, strokeOutColor is always stored as a swatch object,
            // matching toJson's toColorJson wrapper.
            strokeOutColor = parseColor(jsonObject.get("strokeOutColor").getAsJsonObject());
        }
        srcTag = ModelUtils.getString(jsonObject.get("srcTag"), "");
        isAutoReg = ModelUtils.getBool(jsonObject.get("isAutoReg"), false);

        if (jsonObject.has("shadowConfig")) {
            shadowConfig = new VideoTextEntity.ShadowConfig(jsonObject.get("shadowConfig").getAsJsonObject());
        }
        if (jsonObject.has("backgroundConfig")) {
            backgroundConfig = new VideoTextEntity.BackgroundConfig(jsonObject.get("backgroundConfig").getAsJsonObject());
        }
        if (jsonObject.has("stroke")) {
            // A "stroke" object takes precedence; only when it is missing are the separate swatch
            // and width keys consulted.
            stroke = new ColorTextConfig.Stroke(jsonObject.get("stroke").getAsJsonObject());
        } else {
            // 支持旧版的
            if (jsonObject.has("strokeSwatch")) {
                String color = parseColor(jsonObject.get("strokeSwatch").getAsJsonObject());
                // ensureStroke creates the stroke only here, so a width without a "strokeSwatch"
                // key has no stroke to attach to and is dropped.
                ensureStroke();
                stroke.color = color;
            }
            if (jsonObject.has("strokeWidth")) {
                float strokeWidth = ModelUtils.getFloat(jsonObject.get("strokeWidth"), 0.f);
                // Example: {"strokeSwatch": {...}, "strokeWidth": 3} gives a stroke of width 3,
                // while {"strokeWidth": 3} alone leaves stroke null and getStrokeWidth returns 0.
                if (stroke != null) {
                    stroke.width = strokeWidth;
                }
            }
        }
        // An embedded asset overrides both the "position" and the "start"/"end" values read above,
        // since this block runs after them.
        if (jsonObject.has("asset")) {
            MediaAsset asset = new MediaAsset(jsonObject.get("asset").getAsJsonObject(),"");
            position = asset.metadata.center;
            this.setTimeRange(asset.getRange());
            if (start == 0) {
                start = asset.range.startTime;
                end = asset.range.getEndTime();
            }
        }

        // Read before "colorText", so a "colorText" object later in this constructor replaces this
        // config entirely through parseColorText.
        if (jsonObject.has("mColorTextConfig")){
            mColorTextConfig = new ColorTextConfig(jsonObject.get("mColorTextConfig").getAsJsonObject());
        }

        if (jsonObject.has("textDecorator")) {
            textDecorator = new TextDecorator(jsonObject.get("textDecorator").getAsJsonObject());
        }
        if (jsonObject.has("animation")) {
            // The animation object is only created when the key exists; otherwise animation stays
            // null and createAnimator returns null.
            animation = new VideoTextAnimation(jsonObject.get("animation").getAsJsonObject());
        }

        if(jsonObject.has("colorText") && jsonObject.get("colorText").isJsonObject()) {
            // parseColorText also overwrites color, textSpace and possibly shadowConfig, so it
            // must stay after those keys are read or its values would be lost.
            parseColorText(jsonObject.get("colorText").getAsJsonObject());
        }

        if (jsonObject.has("keyframes")) {
            // keyframes is a final field declared further down, but field initialisers run before
            // the constructor body, so the list already exists here.
            JsonArray keyframesJson = jsonObject.get("keyframes").getAsJsonArray();
            for (int i = 0; i < keyframesJson.size(); i++) {
                keyframes.add(new WordsKeyframe(keyframesJson.get(i).getAsJsonObject()));
            }
        }
        if (jsonObject.has("textMask")) {
            textMask = new TextMask(jsonObject.get("textMask").getAsJsonObject());
        }

        if (jsonObject.has("tokens")) {
            // Each token is parsed independently and appended to the list built by the field
            // initialiser.
            JsonArray stickersJson = jsonObject.get("tokens").getAsJsonArray();
            for (int i = 0; i < stickersJson.size(); i++) {
                tokens.add(new StringToken(stickersJson.get(i).getAsJsonObject()));
            }
        }
        if (jsonObject.has("relatedAssetMetadata")) {
            relatedAssetMetadata = new MediaAssetsComposition.RelatedAssetMetadata(jsonObject.getAsJsonObject("relatedAssetMetadata"));
        }
        if (jsonObject.has("fixedSize")) {
            // Size is read from a JSON array, mirroring ModelUtils.toJsonArray in toJson.
            fixedSize = new Size(jsonObject.get("fixedSize").getAsJsonArray());
        }
    }

    /**
     * Rewrites template-relative resource names into paths prefixed with the template folder's
     * last path segment, applies a config file if one exists, then rescales spacing. It is not
     * idempotent: a second call prefixes names again and divides spacing again, so call it once
     * per parsed entity. Any exception is logged and the steps already applied remain.
     */
    public void parseTextTemplate(String configPath, String folderPath) {
        try {

            if (textDecorator != null) {
                // Decorator paths are rewritten only when the folder exists; the shader URIs below
                // are rewritten regardless.
                if (new File(folderPath).exists()) {
                    // Only the folder's name is used, not its full path, so "/data/tpl/word1"
                    // yields the prefix "word1".
                    String fullSubPath = new File(folderPath).getName();

                    if (backgroundConfig == null) {
                        backgroundConfig = new BackgroundConfig();
                    }
                    //  文本背景处理
                    //pagUri
                    if (!new File(this.textDecorator.pagUri).exists()) {
                        // A pagUri that already names an existing file is left alone; a non-empty
                        // relative one becomes "word1/x" for folder "word1", and an empty one
                        // stays empty.
                        if (!TextUtils.isEmpty(this.textDecorator.pagUri)) {
                            this.textDecorator.pagUri = fullSubPath + File.separator + this.textDecorator.pagUri;
                        }
                    }
                    // The image path is kept as is when it exists, otherwise prefixed; both
                    // backgroundConfig.fileName and textBgImageName receive the same value.
                    if (this.textDecorator.backgroundImage != null && !TextUtils.isEmpty(this.textDecorator.backgroundImage.imageUri)) {//背景图片
                        if (new File(this.textDecorator.backgroundImage.imageUri).exists()) {
                            this.backgroundConfig.fileName = textDecorator.backgroundImage.imageUri;
                            this.textBgImageName = textDecorator.backgroundImage.imageUri;
                        } else {
                            this.backgroundConfig.fileName = fullSubPath + File.separator + this.textDecorator.backgroundImage.imageUri;
                            this.textBgImageName = fullSubPath + File.separator + this.textDecorator.backgroundImage.imageUri;
                        }
                        Rect rect = this.textDecorator.backgroundImage.rect;
                        // The size is measured from the full folder path, not the prefixed name,
                        // so the file must exist there for width and height to be set.
                        android.util.Size size = MediaUtils2.getImageSize(folderPath + File.separator + this.textDecorator.backgroundImage.imageUri);
                        backgroundConfig.width = size.getWidth();
                        backgroundConfig.height = size.getHeight();
                        // The template rectangle's fractional parts are truncated by the int
                        // casts, e.g. x 12.7 becomes 12.
                        backgroundConfig.cgRectX = (int) rect.x;
                        backgroundConfig.cgRectY = (int) rect.y;
                        backgroundConfig.cgRectWidth = (int) rect.width;
                        backgroundConfig.cgRectHeight = (int) rect.height;
                    }

                    //每个字背景图处理
                    if (this.textDecorator.eachWordImage != null) {
                        // The list is modified in place, so any other holder of the same list sees
                        // the prefixed names.
                        List<String> imageUris = this.textDecorator.eachWordImage.imageUris;
                        if (imageUris != null) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                imageUris.set(i, fullSubPath + File.separator + imageUris.get(i));
                            }
                        }
                    }
                }
            }

            // The config file is applied after the decorator paths and before the shader URIs and
            // spacing are rewritten, so values it sets for spacing are also scaled below.
            if (!TextUtils.isEmpty(configPath) && new File(configPath).exists()) {
                TextEntityHelper.loadFromConfigPath(this, configPath);
            }

            // Shader names gain the prefix and the ".glsl" suffix: "glow" under folder "word1"
            // becomes "word1/glow.glsl".
            String fullSubPath = new File(folderPath).getName();
            if (this.animation != null) {
                List<String> incomingShaderUris = this.animation.incomingShaderUris;
                if (incomingShaderUris != null && incomingShaderUris.size() > 0) {
                    // set() is used on the list from JSON, which Gson builds as a mutable list;
                    // the size check keeps the empty lists created by the reset methods, which
                    // cannot be modified, out of this loop.
                    for (int i = 0; i < this.animation.incomingShaderUris.size(); i++) {
                        String name = this.animation.incomingShaderUris.get(i);
                        String value = fullSubPath + File.separator + name + ".glsl";
                        this.animation.incomingShaderUris.set(i, value);
                    }
                }
            }
            if (this.animation != null) {
                List<String> outgoingShaderUris = this.animation.outgoingShaderUris;
                if (outgoingShaderUris != null && outgoingShaderUris.size() > 0) {
                    for (int i = 0; i < this.animation.outgoingShaderUris.size(); i++) {
                        String name = this.animation.outgoingShaderUris.get(i);
                        String value = fullSubPath + File.separator + name + ".glsl";
                        this.animation.outgoingShaderUris.set(i, value);
                    }
                }
            }

            if (this.animation != null) {
                List<String> loopShaderUris = this.animation.loopShaderUris;
                if (loopShaderUris != null && loopShaderUris.size() > 0) {
                    for (int i = 0; i < this.animation.loopShaderUris.size(); i++) {
                        String name = this.animation.loopShaderUris.get(i);
                        String value = fullSubPath + File.separator + name + ".glsl";
                        this.animation.loopShaderUris.set(i, value);
                    }
                }
            }

            //间距转换
            setTextSpace(getTextSpace() / 20);
            // Template spacing is in larger units: a textSpace of 2 becomes 0.1, and a lineSpace
            // of 10 becomes 10 / 20 + 1 = 1.5, so a template lineSpace of 0 maps to the neutral 1.
            setLineSpace(getLineSpace() / 20 + 1);
        } catch (Exception e) {
            // Failure is only logged; the caller gets no signal and the entity may be
            // half-rewritten.
            LogUtils.exception(VideoTextEntity.class.getSimpleName(), e);
        }
    }


    /**
     * Builds a keyframe from the entity's static rotation, position, size fraction and opacity;
     * getPlayKeyframeInfo uses it when no keyframes exist. The centre is a new Point, so changing
     * the keyframe does not move the entity.
     */
    private WordsKeyframe createDefaultKeyframe() {
        WordsKeyframe keyframe = new WordsKeyframe();
        keyframe.rotation = getAngle();
        keyframe.center = new Point(getPosition().x, getPosition().y);
        keyframe.setFontSizeInPercent(getFontSizeInPercent());
        keyframe.opacity = getTextAlpha();
        return keyframe;
    }

    /**
     * Null until the JSON "stroke" or alternate keys, setStrokeWidth or setStrokeColor create it;
     * the getters report 0 and "" while it is null.
     */
    private ColorTextConfig.Stroke stroke;

    /**
     * Lazily creates the stroke so setters can write a single field without first checking for
     * null.
     */
    private void ensureStroke() {
        if (stroke == null) {
            stroke = new ColorTextConfig.Stroke();
        }
    }
    /**
     * Declared after the constructor but still initialised before it runs; default false, read
     * from "italic".
     */
    private boolean italic;
    /**
     * Plain int alignment code, default 0; this class stores and serializes it without
     * interpreting the value.
     */
    private int alignment;


    /**
     * Holds the layer's pag resource and decoration images; hasPag, desc and the stroke and colour
     * setters consult it when non-null.
     */
    public TextDecorator textDecorator;
    /**
     * Set through setMaxOneLineEms only; toJson does not write it and copyProperty does not copy
     * it.
     */
    private int maxOneLineEms;
    /**
     * Decoration settings for a text layer: a pag resource with its editable texts, a background
     * image, per-word images, fill colour, stroke and playback mode. Its JSON constructor accepts
     * pagCustomTexts as either an array or a JSON string, while toJson always writes a string.
     */
    public static class TextDecorator extends AbstractTemplateProperty<TextDecorator> {
        public String pagUri;
        public BackgroundImage backgroundImage;
        public EachWordImage eachWordImage;
        public List<PagTextInfo> pagCustomTexts;
        public boolean pagReplaceAll = false;
        public int pagDefaultEditIndex = -1;
        public String pagFillColor;
        public ColorTextConfig.Stroke pagStroke;
        public float pagBaseFontSize;

        /**
         * Defaults to once; the JSON constructor resolves it through PagPlayMode.from and may then
         * override it from the "pagLoop" boolean.
         */
        public PagPlayMode pagPlayMode = PagPlayMode.once;

        /**
         * Two-value range stored in a Point, default (0, 1); read from a two-element JSON array.
         */
        public Point pagLoopRange = new Point(0, 1);

        /**
         * Not serialized and not copied, so it only lives on this instance.
         */
        public PagTextInfo focusedPagText;

        /**
         * Joins the non-empty custom texts with "/": texts "Hi", "" and "Yo" give "Hi/Yo"; null or
         * empty lists give "".
         */
        public String desc() {
            String text = "";
            if (pagCustomTexts == null || pagCustomTexts.isEmpty()) {
                return text;
            }
            for (int i = 0; i < pagCustomTexts.size(); i++) {
                if (StringUtils2.isNotEmpty(pagCustomTexts.get(i).text)) {
                    text += pagCustomTexts.get(i).text + "/";
                }
            }
            // Each kept text is followed by "/", so the last separator is trimmed here; with no
            // non-empty texts the result stays "".
            if (text.endsWith("/")) {
                text = text.substring(0, text.length() - 1);
            }
            return text;
        }

        /**
         * Returns the default only when no entry has the index; a matching entry's text is
         * returned even if it is empty or null.
         */
        public String getCustomStringByIndex(int index, String defaultStr) {
            PagTextInfo pageTextInfo = getPageTextInfoByIndex(index);
            if (pageTextInfo == null) {
                return defaultStr;
            } else return pageTextInfo.text;
        }

        /**
         * Linear scan returning the first entry whose index matches, or null; pagCustomTexts must
         * be non-null when this is called.
         */
        public PagTextInfo getPageTextInfoByIndex(int index) {
            for (PagTextInfo info : pagCustomTexts) {
                if (info.index == index)
                    return info;
            }
            return null;
        }

        /**
         * Lazily creates the pag stroke so setStrokeColor and setStrokeWidth can set one field
         * each.
         */
        private void ensureStroke() {
            if (pagStroke == null) {
                pagStroke = new ColorTextConfig.Stroke();
            }
        }

        public void setStrokeColor(String strokeColor) {
            ensureStroke();
            pagStroke.color = strokeColor;
        }

        public void setStrokeWidth(float strokeWidth) {
            ensureStroke();
            pagStroke.width = strokeWidth;
        }

        /**
         * Serializes the decorator; eachWordImage, backgroundImage and pagStroke are omitted when
         * null, pagFillColor when blank, and focusedPagText is never written.
         */
        @Override
        public JsonElement toJson() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("pagUri", pagUri);
            jsonObject.addProperty("pagReplaceAll", pagReplaceAll);
            jsonObject.addProperty("pagDefaultEditIndex", pagDefaultEditIndex);

            if (eachWordImage != null) {
                jsonObject.add("eachWordImage", eachWordImage.toJson());
            }
            if (backgroundImage != null) {
                jsonObject.add("backgroundImage", backgroundImage.toJson());
            }
            if (pagCustomTexts != null) {
                Gson gson = new Gson();
                // Written as a JSON string holding an array rather than as a nested array; the
                // JSON constructor parses both forms.
                jsonObject.addProperty("pagCustomTexts", gson.toJson(pagCustomTexts));
            }
            if (StringUtils2.isNotBlank(pagFillColor)) {
                jsonObject.add("pagFillColor", toColorJson(pagFillColor));
            }
            if (pagStroke != null) {
                jsonObject.add("pagStroke", pagStroke.toJson());
            }
            jsonObject.addProperty("pagPlayMode", pagPlayMode.value);
            // pagLoopRange must be non-null here, which the field default guarantees unless a
            // caller replaces it with null.
            jsonObject.add("pagLoopRange", ModelUtils.toJsonArray(pagLoopRange));
            jsonObject.addProperty("pagBaseFontSize", this.pagBaseFontSize);
            return jsonObject;
        }

        public TextDecorator() {

        }

        /**
         * Copies this decorator into an existing one; pagCustomTexts and pagStroke are duplicated,
         * while pagLoopRange is assigned by reference, so both decorators share one Point.
         */
        @Override
        public void copyProperty(TextDecorator decorator) {
            super.copyProperty(decorator);
            if (decorator == null) {
                return;
            }
            decorator.pagUri = this.pagUri;
            decorator.pagReplaceAll = this.pagReplaceAll;

            if (eachWordImage != null) {
                // Copies into the target's existing eachWordImage object rather than creating one.
                eachWordImage.copyProperty(decorator.eachWordImage);
            }
            if (backgroundImage != null) {
                backgroundImage.copyProperty(decorator.backgroundImage);
            }
            if (pagCustomTexts != null) {
                // The target receives a new list with new PagTextInfo objects, so editing a copied
                // text does not change this decorator.
                decorator.pagCustomTexts = new ArrayList<>();
                for (PagTextInfo textInfo : pagCustomTexts) {
                    PagTextInfo newOne = new PagTextInfo();
                    textInfo.copyProperty(newOne);
                    decorator.pagCustomTexts.add(newOne);
                }
            }
            decorator.pagDefaultEditIndex = this.pagDefaultEditIndex;
            decorator.pagFillColor = this.pagFillColor;
            if (pagStroke != null) {
                // The stroke is duplicated through a toJson round trip, giving the target its own
                // instance.
                decorator.pagStroke = new ColorTextConfig.Stroke(pagStroke.toJson().getAsJsonObject());
            }
            decorator.pagBaseFontSize = this.pagBaseFontSize;
            decorator.pagPlayMode = this.pagPlayMode;
            decorator.pagLoopRange = this.pagLoopRange;
        }

        /**
         * Reads a decorator from JSON; missing keys keep the defaults set by the field
         * initialisers, except pagPlayMode, which from() resolves to once for an absent key.
         */
        public TextDecorator(JsonObject jsonObject) {
            pagUri = ModelUtils.getString(jsonObject.get("pagUri"), "");
            pagDefaultEditIndex = ModelUtils.getInt(jsonObject.get("pagDefaultEditIndex"), -1);
            pagReplaceAll = ModelUtils.getBool(jsonObject.get("pagReplaceAll"), false);
            if (jsonObject.has("eachWordImage")) {
                eachWordImage = new EachWordImage(jsonObject.get("eachWordImage").getAsJsonObject());
            }
            if (jsonObject.has("backgroundImage")) {
                backgroundImage = new BackgroundImage(jsonObject.get("backgroundImage").getAsJsonObject());
            }

            if (jsonObject.has("pagCustomTexts")) {
                Gson gson = new Gson();
                JsonArray jsonArray = null;
                // "pagCustomTexts" may be a real array or a string containing an array, the latter
                // being what toJson writes; an empty string leaves the list null.
                if (jsonObject.get("pagCustomTexts").isJsonArray()) {
                    jsonArray = ModelUtils.getJsonArray(jsonObject.getAsJsonArray("pagCustomTexts"));
                } else {
                    String content = jsonObject.get("pagCustomTexts").getAsString();
                    if (!TextUtils.isEmpty(content)) {
                        jsonArray = gson.fromJson(content, JsonArray.class);
                    }
                }
                if (jsonArray != null) {
                    pagCustomTexts = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject obj = jsonArray.get(i).getAsJsonObject();
                        pagCustomTexts.add(new VideoTextEntity.PagTextInfo(obj));
                    }
                }
            }
            if (jsonObject.has("pagFillColor")) {
                pagFillColor = parseColor(jsonObject.get("pagFillColor").getAsJsonObject());
            }
            if (jsonObject.has("pagStroke")) {
                pagStroke = new ColorTextConfig.Stroke(jsonObject.get("pagStroke").getAsJsonObject());
            }
            pagBaseFontSize = ModelUtils.getFloat(jsonObject.get("pagBaseFontSize"), 0f);
            pagPlayMode = PagPlayMode.from(ModelUtils.getString(jsonObject.get("pagPlayMode"), ""));
            if (jsonObject.has("pagLoopRange")) {
                try {
                    JsonArray array = jsonObject.get("pagLoopRange").getAsJsonArray();
                    // A malformed range (fewer than two entries or non-numeric) throws, is logged,
                    // and leaves the default (0, 1).
                    pagLoopRange = new Point(array.get(0).getAsDouble(), array.get(1).getAsDouble());
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }

            if (jsonObject.has("pagLoop")) {
                // "pagLoop" is checked last, so when present it overrides "pagPlayMode": true
                // gives loop, false gives once, and stretch cannot be expressed through this key.
                boolean loop = ModelUtils.getBool(jsonObject.get("pagLoop"), false);
                pagPlayMode = loop ? PagPlayMode.loop : PagPlayMode.once;
            }
        }
    }

    /**
     * Playback mode of the pag resource; value is the string stored in JSON under "pagPlayMode".
     */
    public enum PagPlayMode {
        once("once"),
        loop("loop"),
        stretch("stretch");

        public final String value;

        PagPlayMode(String value) {
            this.value = value;
        }

        /**
         * Matches by the stored string; null, empty or unknown values fall back to once rather
         * than failing.
         */
        static PagPlayMode from(String mode) {
            for (PagPlayMode playMode : PagPlayMode.values()) {
                if (playMode.value.equals(mode))
                    return playMode;
            }
            return once;
        }
    }

    /**
     * One editable text slot of the pag resource, identified by index; bounds is neither
     * serialized nor copied.
     */
    public static class PagTextInfo extends AbstractTemplateProperty<PagTextInfo> {
        public String text;
        public int index;
        public String fontName;
        public String fontUrl;
        public RectF bounds;

        @Override
        public JsonElement toJson() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("index", index);
            jsonObject.addProperty("text", text);
            jsonObject.addProperty("fontName", fontName);
            jsonObject.addProperty("fontUrl", fontUrl);
            return jsonObject;
        }

        /**
         * Missing keys fall back to an empty string and index 0, so several entries without
         * indices all match index 0 in getPageTextInfoByIndex.
         */
        public PagTextInfo(JsonObject jsonObject) {
            text = ModelUtils.getString(jsonObject.get("text"), "");
            index = ModelUtils.getInt(jsonObject.get("index"), 0);
            fontName = ModelUtils.getString(jsonObject.get("fontName"), "");
            fontUrl = ModelUtils.getString(jsonObject.get("fontUrl"), "");
        }

        public PagTextInfo() {

        }

        @Override
        public void copyProperty(PagTextInfo p) {
            if (p == null) {
                return;
            }
            p.text = this.text;
            p.index = this.index;
            p.fontName = this.fontName;
            p.fontUrl = this.fontUrl;
        }
    }

    /**
     * A decoration image with an optional rectangle; parseTextTemplate turns it into
     * backgroundConfig values.
     */
    public static class BackgroundImage extends AbstractTemplateProperty<BackgroundImage> {
        public Rect rect;
        public String imageUri;

        public BackgroundImage(JsonObject jsonObject) {
            if (jsonObject.has("rect")) {
                // rect stays null when the key is absent, and parseTextTemplate reads rect.x
                // without a null check, so templates with an image are expected to supply it.
                rect = new Rect(jsonObject.get("rect"));
            }
            imageUri = ModelUtils.getString(jsonObject.get("imageUri"), "");
        }

        @Override
        public JsonElement toJson() {
            JsonObject jsonObject = new JsonObject();
            if (rect != null) {
                jsonObject.add("rect", rect.toJson());
            }

            jsonObject.addProperty("imageUri", imageUri);
            return jsonObject;
        }

        @Override
        public void copyProperty(BackgroundImage p) {
            super.copyProperty(p);
            if (p == null) {
                return;
            }
            // The rectangle is copied field by field into the target, created when missing; a null
            // source rect leaves the target's rect unchanged.
            p.imageUri = this.imageUri;
            if (rect != null) {
                if (p.rect == null) {
                    p.rect = new Rect();
                }
                rect.copyProperty(p.rect);
            }
        }
    }

    /**
     * Per-word decoration images plus a rectangle; the URIs are prefixed in place by
     * parseTextTemplate.
     */
    public static class EachWordImage extends AbstractTemplateProperty<EachWordImage> {
        private static final float scale = 1.5f;
        public Rect rect;
        public List<String> imageUris;

        public EachWordImage(JsonObject jsonObject) {
            if (jsonObject.has("imageUris")) {
                JsonArray array = ModelUtils.getJsonArray(jsonObject.getAsJsonArray("imageUris"));
                // Gson builds a fresh mutable list, which parseTextTemplate later updates with
                // set().
                imageUris = new Gson().fromJson(array.toString(), new TypeToken<List<String>>() {
                }.getType());
            }
            if (jsonObject.has("rect")) {
                rect = new Rect(jsonObject.get("rect"));
            }
        }

        @Override
        public JsonElement toJson() {
            JsonObject jsonObject = new JsonObject();
            if (rect != null) {
                jsonObject.add("rect", rect.toJson());
            }
            if (imageUris != null) {
                JsonArray array = new JsonArray();
                for (String uri : imageUris) {
                    array.add(uri);
                }
                jsonObject.add("imageUris", array);
            }
            return jsonObject;
        }

        @Override
        public void copyProperty(EachWordImage p) {
            super.copyProperty(p);
            if (p == null) {
                return;
            }
            // The URI list is assigned by reference, so the two objects share one list and a
            // prefix applied to one is seen by both.
            p.imageUris = this.imageUris;
            if (rect != null) {
                if (p.rect == null) {
                    p.rect = new Rect();
                }
                rect.copyProperty(p.rect);
            }
        }
    }

    /**
     * Background image placement: the image's pixel size and a sub-rectangle of it given as x, y,
     * width and height.
     */
    public static class BackgroundConfig extends AbstractTemplateProperty<BackgroundConfig> {
        public String fileName = "";
        public int width;
        public int height;
        public int cgRectX;
        public int cgRectY;
        public int cgRectWidth;
        public int cgRectHeight;

        /**
         * Compares every stored field; setBackgroundConfig relies on it to skip an update when an
         * equal config is passed.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BackgroundConfig that = (BackgroundConfig) o;
            return width == that.width && height == that.height && cgRectX == that.cgRectX && cgRectY == that.cgRectY && cgRectWidth == that.cgRectWidth && cgRectHeight == that.cgRectHeight && Objects.equals(fileName, that.fileName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(fileName, width, height, cgRectX, cgRectY, cgRectWidth, cgRectHeight);
        }

        public BackgroundConfig() {

        }

        /**
         * Creates a config whose rectangle covers the whole image: BackgroundConfig(300, 120)
         * gives rect (0, 0, 300, 120).
         */
        public BackgroundConfig(int width, int height) {
            this.width = width;
            this.height = height;
            cgRectX = 0;
            cgRectY = 0;
            cgRectWidth = width;
            cgRectHeight = height;
        }


        @Override
        public JsonElement toJson() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("width", width);
            jsonObject.addProperty("height", height);
            jsonObject.addProperty("cgRectX", cgRectX);
            jsonObject.addProperty("cgRectY", cgRectY);
            jsonObject.addProperty("cgRectWidth", cgRectWidth);
            jsonObject.addProperty("cgRectHeight", cgRectHeight);
            jsonObject.addProperty("fileName", fileName);
            return jsonObject;
        }

        /**
         * Missing keys become 0 or "", so an empty object yields a zero-sized config with no file.
         */
        public BackgroundConfig(JsonObject jsonObject) {
            width = ModelUtils.getInt(jsonObject.get("width"), 0);
            fileName = ModelUtils.getString(jsonObject.get("fileName"), "");
            height = ModelUtils.getInt(jsonObject.get("height"), 0);
            cgRectX = ModelUtils.getInt(jsonObject.get("cgRectX"), 0);
            cgRectY = ModelUtils.getInt(jsonObject.get("cgRectY"), 0);
            cgRectWidth = ModelUtils.getInt(jsonObject.get("cgRectWidth"), 0);
            cgRectHeight = ModelUtils.getInt(jsonObject.get("cgRectHeight"), 0);
        }

        /**
         * Unlike the other nested types this does not call the superclass copyProperty; it copies
         * all seven fields.
         */
        @Override
        public void copyProperty(BackgroundConfig p) {
            if (p == null) {
                return;
            }
            p.fileName = this.fileName;
            p.width = this.width;
            p.height = this.height;
            p.cgRectX = this.cgRectX;
            p.cgRectY = this.cgRectY;
            p.cgRectWidth = this.cgRectWidth;
            p.cgRectHeight = this.cgRectHeight;
        }

        @Override
        public String toString() {
            return "BackgroundConfig{" +
                    "fileName='" + fileName + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", cgRectX=" + cgRectX +
                    ", cgRectY=" + cgRectY +
                    ", cgRectWidth=" + cgRectWidth +
                    ", cgRectHeight=" + cgRectHeight +
                    '}';
        }
    }


    /**
     * Shadow settings in the entity's own coordinates; getShadowDistance treats distance as a
     * percentage of a given size.
     */
    public static class ShadowConfig extends AbstractTemplateProperty<ShadowConfig> {
        public String color = "#ffffff";
        public float opacity = 1;
        public float shadowBlur = 0;
        public float distance = 0;
        public float angle = 0;

        @Override
        public JsonElement toJson() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("colorSwatch", toColorJson(color));
            jsonObject.addProperty("opacity", opacity);
            jsonObject.addProperty("shadowBlur", shadowBlur);
            jsonObject.addProperty("distance", distance);
            jsonObject.addProperty("angle", angle);
            return jsonObject;
        }

        /**
         * "colorSwatch" is read without a presence check, so JSON passed here must contain it as
         * an object.
         */
        public ShadowConfig(JsonObject jsonObject) {
            color = parseColor(jsonObject.get("colorSwatch").getAsJsonObject());
            opacity = ModelUtils.getFloat(jsonObject.get("opacity"), 1.0f);
            shadowBlur = ModelUtils.getFloat(jsonObject.get("shadowBlur"), 0);
            distance = ModelUtils.getFloat(jsonObject.get("distance"), 0);
            angle = ModelUtils.getFloat(jsonObject.get("angle"), 0);

        }

        public ShadowConfig() {

        }

        @Override
        public void copyProperty(ShadowConfig p) {
            if (p == null) {
                return;
            }
            p.color = this.color;
            p.opacity = this.opacity;
            p.shadowBlur = this.shadowBlur;
            p.distance = this.distance;
            p.angle = this.angle;
        }
    }


    /**
     * Animation settings of one text layer: in, out and loop shader lists, pag URIs, remote ids,
     * type codes and durations. animationType serves both the in and the loop animation, as
     * createAnimator shows, and outAnimationType the out animation.
     */
    public static class VideoTextAnimation extends AbstractTemplateProperty<VideoTextAnimation> {
        public List<String> incomingShaderUris;
        public List<String> outgoingShaderUris;
        public List<String> loopShaderUris;


        /**
         * Type code looked up through AnimHelper; its category decides whether it acts as an in or
         * a loop animation.
         */
        public int animationType;
        /**
         * Durations are in the same unit as the entity's time range, which is seconds; the JSON
         * constructor replaces values of 0 or below with 1.
         */
        public double animationDuration = 1;
        public int outAnimationType;
        public double outAnimationDuration = 1;
        public double loopDuration = 1;
        public ByteDanceItem byteDance;
        public String incomingPagUri;
        public String outgoingPagUri;
        public String loopPagUri;
        //进出循环
        public String remoteInId;

        public String remoteOutId;

        public String remoteLoopId;

        /**
         * Written and read as a JSON array and duplicated on copy; the JSON constructor always
         * sets it, using (0, 0) when the key is absent.
         */
        public Size animationEdgeScale = new Size(0, 0);//这个竟然传Size (默认0.0,0.0)
        public String karaokeColor = "";

        /**
         * New animations start with no in or out animation, and createAnimator then returns null
         * for both.
         */
        public VideoTextAnimation() {
            animationType = AnimType.none.getId();
            outAnimationType = AnimType.none.getId();
        }

        /**
         * Builds a new instance and fills it through copyProperty, so the shader lists are
         * independent copies.
         */
        public VideoTextAnimation copy() {
            VideoTextAnimation animation = new VideoTextAnimation();
            this.copyProperty(animation);
            return animation;
        }

        public void resetIncoming() {
            // Collections.emptyList() cannot be modified, so code that adds to these lists after a
            // reset must assign a new list first.
            this.incomingShaderUris = Collections.emptyList();
            this.incomingPagUri = "";
            this.remoteInId = "";
            this.animationType = AnimType.none.getId();
        }

        public void resetOutgoing() {
            this.outgoingShaderUris = Collections.emptyList();
            this.outgoingPagUri = "";
            this.remoteOutId = "";
            this.outAnimationType = AnimType.none.getId();
        }

        public void resetLooping() {
            this.remoteLoopId = "";
            this.loopShaderUris = Collections.emptyList();
            this.loopPagUri = "";
            // Loop and in animations share animationType, so clearing the loop also clears any in
            // animation type.
            this.animationType = AnimType.none.getId();
        }

        /**
         * Shader lists are written only when non-null; byteDance and animationEdgeScale are
         * omitted when null and all other fields are always written.
         */
        @Override
        public JsonElement toJson() {
            JsonObject jsonObject = new JsonObject();
            if (incomingShaderUris != null) {
                JsonArray array = new JsonArray();
                for (String uri : incomingShaderUris) {
                    array.add(uri);
                }
                jsonObject.add("incomingShaderUris", array);
            }
            if (outgoingShaderUris != null) {
                JsonArray array = new JsonArray();
                for (String uri : outgoingShaderUris) {
                    array.add(uri);
                }
                jsonObject.add("outgoingShaderUris", array);
            }
            if (loopShaderUris != null) {
                JsonArray array = new JsonArray();
                for (String uri : loopShaderUris) {
                    array.add(uri);
                }
                jsonObject.add("loopShaderUris", array);
            }
            jsonObject.addProperty("animationDuration", animationDuration);
            jsonObject.addProperty("outAnimationDuration", outAnimationDuration);
            jsonObject.addProperty("loopDuration", loopDuration);
            jsonObject.addProperty("incomingPagUri", incomingPagUri);
            jsonObject.addProperty("outgoingPagUri", outgoingPagUri);
            jsonObject.addProperty("loopPagUri", loopPagUri);
            jsonObject.addProperty("remoteInId", remoteInId);
            jsonObject.addProperty("remoteOutId", remoteOutId);
            jsonObject.addProperty("remoteLoopId", remoteLoopId);
            jsonObject.addProperty("animationType", animationType);
            jsonObject.addProperty("outAnimationType", outAnimationType);
            if (byteDance != null) {
                jsonObject.add("byteDance", byteDance.toJson());
            }
            if (animationEdgeScale != null) {
                jsonObject.add("animationEdgeScale", ModelUtils.toJsonArray(animationEdgeScale));
            }
            jsonObject.addProperty("karaokeColor", karaokeColor);

            return jsonObject;
        }

        /**
         * Resets the types, edge scale and karaoke colour first, then fills them from JSON where
         * keys exist.
         */
        public VideoTextAnimation(JsonObject jsonObject) {
            animationType = AnimType.none.getId();
            outAnimationType = AnimType.none.getId();
            animationEdgeScale = new Size(0, 0);
            karaokeColor = "";

            if (jsonObject.has("incomingShaderUris")) {
                JsonArray array = ModelUtils.getJsonArray(jsonObject.getAsJsonArray("incomingShaderUris"));
                incomingShaderUris = new Gson().fromJson(array.toString(), new TypeToken<List<String>>() {
                }.getType());
            }
            if (jsonObject.has("outgoingShaderUris")) {
                JsonArray array = ModelUtils.getJsonArray(jsonObject.getAsJsonArray("outgoingShaderUris"));
                outgoingShaderUris = new Gson().fromJson(array.toString(), new TypeToken<List<String>>() {
                }.getType());
            }
            if (jsonObject.has("loopShaderUris")) {
                JsonArray array = ModelUtils.getJsonArray(jsonObject.getAsJsonArray("loopShaderUris"));
                loopShaderUris = new Gson().fromJson(array.toString(), new TypeToken<List<String>>() {
                }.getType());
            }
            animationDuration = ModelUtils.getDouble(jsonObject.get("animationDuration"), 1.0);
            // Guards against a zero or negative duration, e.g. 0 or -2 both become 1, so later
            // divisions by these durations never use 0.
            if (animationDuration <= 0) {
                animationDuration = 1;
            }
            loopDuration = ModelUtils.getDouble(jsonObject.get("loopDuration"), 1.0);
            if (loopDuration <= 0) {
                loopDuration = 1;
            }
            outAnimationDuration = ModelUtils.getDouble(jsonObject.get("outAnimationDuration"), 1.0);
            if (outAnimationDuration <= 0) {
                outAnimationDuration = 1;
            }
            incomingPagUri = ModelUtils.getString(jsonObject.get("incomingPagUri"), "");
            outgoingPagUri = ModelUtils.getString(jsonObject.get("outgoingPagUri"), "");
            loopPagUri = ModelUtils.getString(jsonObject.get("loopPagUri"), "");
            // An absent type key falls back to the literal 10000 rather than to AnimType.none's
            // id.
            animationType = ModelUtils.getInt(jsonObject.get("animationType"), 10000);
            outAnimationType = ModelUtils.getInt(jsonObject.get("outAnimationType"), 10000);
            remoteInId = ModelUtils.getString(jsonObject.get("remoteInId"), "");
            remoteOutId = ModelUtils.getString(jsonObject.get("remoteOutId"), "");
            remoteLoopId = ModelUtils.getString(jsonObject.get("remoteLoopId"), "");
            if (jsonObject.has("animationEdgeScale")) {
                animationEdgeScale = new Size(jsonObject.get("animationEdgeScale").getAsJsonArray());
            } else {
                animationEdgeScale = new Size(0, 0);
            }
            karaokeColor = ModelUtils.getString(jsonObject.get("karaokeColor"), "");

            if (jsonObject.has("byteDance")) {
                byteDance = new ByteDanceItem(jsonObject.get("byteDance").getAsJsonObject());
            }
        }

        /**
         * Copies into an existing animation; shader lists become new ArrayLists, the edge scale a
         * new Size, and strings are shared. Any exception is logged and the fields copied before
         * it remain.
         */
        @Override
        public void copyProperty(VideoTextAnimation animation) {
            if (animation == null) {
                return;
            }
            try {
                if (this.incomingShaderUris != null) {
                    animation.incomingShaderUris = new ArrayList<>();
                    animation.incomingShaderUris.addAll(this.incomingShaderUris);
                }
                if (this.outgoingShaderUris != null) {
                    animation.outgoingShaderUris = new ArrayList<>();
                    animation.outgoingShaderUris.addAll(this.outgoingShaderUris);
                }
                if (this.loopShaderUris != null) {
                    animation.loopShaderUris = new ArrayList<>();
                    animation.loopShaderUris.addAll(this.loopShaderUris);
                }
                animation.animationType = this.animationType;
                animation.animationDuration = this.animationDuration;
                animation.outAnimationType = this.outAnimationType;
                animation.outAnimationDuration = this.outAnimationDuration;
                animation.loopDuration = this.loopDuration;
                animation.incomingPagUri = this.incomingPagUri;
                animation.outgoingPagUri = this.outgoingPagUri;
                animation.loopPagUri = this.loopPagUri;
                animation.remoteLoopId = this.remoteLoopId;
                animation.remoteOutId = this.remoteOutId;
                animation.remoteInId = this.remoteInId;

                if (this.animationEdgeScale != null) {
                    animation.animationEdgeScale = new Size(this.animationEdgeScale.w, this.animationEdgeScale.h);
                }
                animation.karaokeColor = this.karaokeColor;

                if (this.byteDance != null) {
                    // Copies into the target's existing byteDance object rather than creating one.
                    this.byteDance.copyProperty(animation.byteDance);
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
        }
    }

    /**
     * 字节跳动模版的项
     */
    public static class ByteDanceItem extends AbstractTemplateProperty<ByteDanceItem> {
        /**
         * Single image path, stored in JSON under "imagePath" and defaulting to "" when the key is
         * absent.
         */
        public String imagePath;

        public ByteDanceItem(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        public JsonElement toJson() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("imagePath", this.imagePath);
            return jsonObject;
        }

        public ByteDanceItem(JsonObject jsonObject) {
            this.imagePath = ModelUtils.getString(jsonObject.get("imagePath"), "");
        }

        @Override
        public void copyProperty(ByteDanceItem p) {
            super.copyProperty(p);
            if (p == null) {
                return;
            }
            p.imagePath = this.imagePath;
        }

    }

    public VideoTextAnimation animation;


    /**
     * Style override for a character range [start, end) of the text, given by colour, font scale,
     * background colour, italic and stroke. A null colour, background or stroke means no override;
     * isChanged and reset use that rule.
     */
    public static class StringToken extends AbstractTemplateProperty<StringToken> {
        public String text;
        public String color;
        public int start;
        public int end;
        public float fontScale = 1.0f;
        public String textBackgroundColor;
        public boolean isItalic;
        public Stroke stroke;

        /**
         * Any exception inside, for example from a null token or a null stroke on only one side,
         * gives false. fontScale is compared exactly.
         */
        public static boolean isEqual(StringToken dest, StringToken src) {
            // The comparison stops at the first differing field, so cheap value checks run before
            // the stroke comparison.
            boolean ret;
            try {
                ret = Objects.equals(dest.text, src.text)
                        && dest.start == src.start
                        && dest.end == src.end

                        && Objects.equals(dest.color, src.color)

                        && dest.fontScale == src.fontScale
                        && Objects.equals(dest.textBackgroundColor, src.textBackgroundColor)

                        && Stroke.isEqual(dest.stroke, src.stroke)
                        && dest.isItalic == src.isItalic;
            } catch (Exception e) {
                ret = false;
            }
            return ret;
        }

        /**
         * Neither flag is serialized or copied, so a copied or reloaded token starts with both
         * false.
         */
        public boolean isCustom;
        public boolean isSelected;

        /**
         * Takes the bounds from an Android Range, e.g. Range(2, 5) gives start 2 and end 5, and
         * marks the token as not custom, not selected and not italic.
         */
        public StringToken(String text, Range<Integer> range) {
            this.text = text;
            this.start = range.getLower();
            this.end = range.getUpper();
            this.isCustom = false;
            this.isSelected = false;
            this.isItalic = false;
        }

        /**
         * Reads one token; colour uses the same precedence as the entity, a string "textColor"
         * first and a "colorSwatch" object second.
         */
        public StringToken(JsonObject jsonObject) {
            text = ModelUtils.getString(jsonObject.get("text"), "");
            if (jsonObject.has("textColor")) {
                color = ModelUtils.getString(jsonObject.get("textColor"), "#ffffff");
            } else if (jsonObject.has("colorSwatch")) {
                color = parseColor(jsonObject.get("colorSwatch").getAsJsonObject());
            }
            if (jsonObject.has("range")) {
                JsonArray array = jsonObject.get("range").getAsJsonArray();
                // A two-element range sets both bounds, one element sets only start with end 0,
                // and an empty array or a missing key leaves 0 and 0.
                if (array.size() > 1) {
                    start = array.get(0).getAsInt();
                    end = array.get(1).getAsInt();
                } else if (array.size() > 0) {
                    start = array.get(0).getAsInt();
                    end = 0;
                } else {
                    start = 0;
                    end = 0;
                }
            }
            this.fontScale = ModelUtils.getFloat(jsonObject.get("fontScale"), 1.0f);

            if (jsonObject.has("textBackgroundColor")) {
                // Same precedence for the background: plain string first, swatch object second,
                // otherwise it stays null.
                this.textBackgroundColor = ModelUtils.getString(jsonObject.get("textBackgroundColor"), "#ffffff");
            } else if (jsonObject.has("textBackgroundColorSwatch")) {
                this.textBackgroundColor = parseColor(jsonObject.get("textBackgroundColorSwatch").getAsJsonObject());
            }
            this.isItalic = ModelUtils.getBool(jsonObject.get("italic"), false);
            if (jsonObject.has("stroke")) {
                this.stroke = new Stroke(jsonObject.get("stroke").getAsJsonObject());
            }
        }

        public Range<Integer> getRange() {
            return new Range<>(start, end);
        }

        /**
         * True when any override is present, e.g. only fontScale 1.2 makes it true, while a token
         * whose fields all equal the reset values returns false.
         */
        public boolean isChanged() {
            return this.color != null
                    || this.fontScale != 1.0f
                    || this.textBackgroundColor != null
                    || this.stroke != null
                    || this.isItalic;
        }

        /**
         * Restores every override field to the state isChanged treats as unchanged; text and range
         * stay as they are.
         */
        public void reset() {
            this.color = null;
            this.fontScale = 1.0f;
            this.textBackgroundColor = null;
            this.stroke = null;
            this.isItalic = false;
        }

        /**
         * Colour and background are written only when non-empty, as plain strings under
         * "textColor" and "textBackgroundColor", while fontScale and italic are always written.
         */
        @Override
        public JsonElement toJson() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("text", text);
            jsonObject.add("range", ModelUtils.toJsonArray(getRange()));
            if (this.color != null && !this.color.isEmpty()) {
                jsonObject.addProperty("textColor", this.color);
            }
            jsonObject.addProperty("fontScale", fontScale);
            if (this.textBackgroundColor != null && !this.textBackgroundColor.isEmpty()) {
                jsonObject.addProperty("textBackgroundColor", this.textBackgroundColor);
            }
            jsonObject.addProperty("italic", this.isItalic);
            if (this.stroke != null) {
                jsonObject.add("stroke", this.stroke.toJson());
            }
            return jsonObject;
        }

        /**
         * Copies text, range and style; the stroke is duplicated, while isCustom and isSelected
         * are not copied.
         */
        @Override
        public void copyProperty(StringToken dest) {
            super.copyProperty(dest);
            if (dest == null) {
                return;
            }
            dest.text = this.text;
            dest.start = this.start;
            dest.end = this.end;

            dest.fontScale = this.fontScale;
            dest.color = this.color;
            dest.textBackgroundColor = this.textBackgroundColor;
            dest.isItalic = this.isItalic;
            dest.stroke = this.stroke == null ? null : this.stroke.copy();
        }

        /**
         * Starts from an empty token with range (0, 0) and overwrites everything copyProperty
         * copies.
         */
        public StringToken copy() {
            VideoTextEntity.StringToken token = new VideoTextEntity.StringToken("", new Range<>(0, 0));
            this.copyProperty(token);
            return token;
        }

        /**
         * Token-level stroke with its own colour, width and alpha; distinct from
         * ColorTextConfig.Stroke used by the entity.
         */
        public static class Stroke extends AbstractTemplateProperty<Stroke> {
            public String strokeColor = "";
            public float strokeWidth = 0.1f;

            public static boolean isEqual(Stroke dest, Stroke src) {
                // Identical references, including two nulls, are equal at once; otherwise fields
                // are compared and floats must match exactly.
                if (dest == src) return true;
                return Objects.equals(dest.strokeColor, src.strokeColor) &&
                        dest.strokeWidth == src.strokeWidth && dest.alpha == src.alpha;
            }

            /**
             * Stored in JSON under "strokeAlpha", not "alpha".
             */
            public float alpha = 1.0f;

            @Override
            public JsonElement toJson() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("strokeColor", strokeColor);
                jsonObject.addProperty("strokeWidth", strokeWidth);
                jsonObject.addProperty("strokeAlpha", alpha);
                return jsonObject;
            }

            public Stroke(JsonObject jsonObject) {
                strokeWidth = ModelUtils.getFloat(jsonObject.get("strokeWidth"), 0.1f);
                strokeColor = ModelUtils.getString(jsonObject.get("strokeColor"), "");
                alpha = ModelUtils.getFloat(jsonObject.get("strokeAlpha"), 1.0f);
            }

            public Stroke() {

            }

            @Override
            public void copyProperty(Stroke p) {
                super.copyProperty(p);
                if (p == null) {
                    return;
                }
                p.strokeWidth = this.strokeWidth;
                p.strokeColor = this.strokeColor;
                p.alpha = this.alpha;
            }

            public Stroke copy() {
                Stroke stroke = new Stroke();
                this.copyProperty(stroke);
                return stroke;
            }

        }
    }

    /**
     * Multi-layer colour text style: strokes, fill, offset text layers, shadows, per-character
     * colours and gradients. Each list is stored in JSON as a string containing the Gson
     * serialization of the list.
     */
    public static class ColorTextConfig extends AbstractTemplateProperty<ColorTextConfig> {
        public List<Stroke> mStrokes = new ArrayList<>();
        public FillContent mFillContent = new FillContent();
        public List<TextLayer> mMultiTextLayers = new ArrayList<>();
        public List<Shadow> mShadows = new ArrayList<>();
        public List<Color> mCharColors = new ArrayList<>();
        public List<ColorGradient> mColorGradients = new ArrayList<>();

        /**
         * One colour string, used as a per-character colour in mCharColors.
         */
        public static class Color extends AbstractTemplateProperty<Color>{
            public String color = "";

            @Override
            public JsonElement toJson() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("color", color);
                return jsonObject;
            }

            public Color(){

            }

            public Color(JsonObject jsonObject) {
                color = ModelUtils.getString(jsonObject.get("color"), "");
            }

            @Override
            public void copyProperty(Color p) {
                if (p == null){
                    return;
                }
                p.color = this.color;
            }
        }



        /**
         * Fill as an image name plus a gradient; both default to empty values rather than null.
         */
        public static class FillContent extends AbstractTemplateProperty<FillContent> {
            public String fillImage = "";
            public FillGradient fillGradients = new FillGradient();

            @Override
            public JsonElement toJson() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("fillImage", fillImage);
                jsonObject.add("fillGradients", fillGradients.toJson());
                return jsonObject;
            }

            public FillContent(JsonObject jsonObject) {
                fillImage = ModelUtils.getString(jsonObject.get("fillImage"), "");
                if (jsonObject.has("fillGradients")) {
                    fillGradients = new FillGradient(jsonObject.get("fillGradients").getAsJsonObject());
                }
            }

            public FillContent() {

            }

            @Override
            public void copyProperty(FillContent p) {
                super.copyProperty(p);
                if (p == null) {
                    return;
                }
                p.fillImage = this.fillImage;
                // Copies into the target's existing gradient, so the target's fillGradients must
                // be non-null, which its field initialiser ensures.
                this.fillGradients.copyProperty(p.fillGradients);
            }
        }

        /**
         * A list of linear gradient colours; toJson writes the list as a Gson string.
         */
        public static class ColorGradient extends AbstractTemplateProperty<ColorGradient> {
            public List<LinearGradient> linearGradient = new ArrayList<>();


            @Override
            public JsonElement toJson() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("linearGradient", new Gson().toJson(linearGradient));
                return jsonObject;
            }

            public ColorGradient(JsonObject jsonObject) {
                JsonArray array = ModelUtils.getJsonArray(jsonObject.getAsJsonArray("linearGradient"));
                linearGradient = new Gson().fromJson(array.toString(), new TypeToken<List<LinearGradient>>() {
                }.getType());
            }
            public ColorGradient(){

            }

            @Override
            public void copyProperty(ColorGradient p) {
                if (p == null){
                    return;
                }
                // Target list first and source second, the same argument order used by the other
                // copyPropertyList calls in this class.
                MediaUtils2.copyPropertyList(p.linearGradient, this.linearGradient, LinearGradient.class);
            }
        }

        //线性渐变
        public static class LinearGradient extends AbstractTemplateProperty<LinearGradient>{
            public String color = "";

            @Override
            public JsonElement toJson() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("color", color);
                return jsonObject;
            }

            public LinearGradient(JsonObject jsonObject) {
                this.color = ModelUtils.getString(jsonObject.get("color"), "");
            }

            public LinearGradient(){

            }

            @Override
            public void copyProperty(LinearGradient p) {
                if (p == null){
                    return;
                }
                p.color = this.color;
            }
        }

        /**
         * Plain list of colour strings for the fill.
         */
        public static class FillGradient extends AbstractTemplateProperty<FillGradient>{
            public List<String> colors = new ArrayList<>();


            @Override
            public JsonElement toJson() {
                JsonObject jsonObject = new JsonObject();
                // Unlike the outer config, this writes the colours as a real JSON array via
                // toJsonTree.
                jsonObject.add("colors", new Gson().toJsonTree(colors));
                return jsonObject;
            }

            public FillGradient(JsonObject jsonObject) {
                JsonArray array = ModelUtils.getJsonArray(jsonObject.getAsJsonArray("colors"));
                colors = new Gson().fromJson(array.toString(), new TypeToken<List<String>>() {
                }.getType());
            }

            public FillGradient(){

            }

            @Override
            public void copyProperty(FillGradient p) {
                if (p == null){
                    return;
                }
                // Clearing before adding replaces the target's colours in place, so the target
                // keeps its own list object.
                p.colors.clear();
                p.colors.addAll(this.colors);
            }

        }

        /**
         * Drop shadow of colour text, given as colour, 0 to 255 alpha and pixel offsets.
         */
        public static class Shadow extends AbstractTemplateProperty<Shadow> {
            public String color = "";
            public int alpha = 255;
            public float offsetX = 0;
            public float offsetY = 0;

            @Override
            public JsonElement toJson() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("color", color);
                jsonObject.addProperty("alpha", alpha);
                jsonObject.addProperty("offsetX", offsetX);
                jsonObject.addProperty("offsetY", offsetY);
                return jsonObject;
            }

            public Shadow() {

            }

            /**
             * Converts a ShadowConfig by offsetting equally along x and y: distance 10 gives
             * cos(45°) × 10 ≈ 7.07 for both offsets, and alpha keeps its default 255.
             */
            public Shadow(VideoTextEntity.ShadowConfig shadowConfig) {
                // 固定按45度方向偏移
                float offset = (float) (Math.cos(Math.PI / 4) * shadowConfig.distance);
                this.color = shadowConfig.color;
                this.offsetX = offset;
                this.offsetY = offset;
            }

            @Override
            public void copyProperty(Shadow p) {
                if (p == null) {
                    return;
                }
                p.color = this.color;
                p.alpha = this.alpha;
                p.offsetX = this.offsetX;
                p.offsetY = this.offsetY;
            }

            /**
             * A missing "alpha" key gives 0 here, while a new Shadow() starts at 255.
             */
            public Shadow(JsonObject jsonObject) {
                color = ModelUtils.getString(jsonObject.get("color"), "");
                alpha = ModelUtils.getInt(jsonObject.get("alpha"), 0);
                offsetX = ModelUtils.getFloat(jsonObject.get("offsetX"), 0);
                offsetY = ModelUtils.getFloat(jsonObject.get("offsetY"), 0);
            }
        }

        /**
         * Extra copy of the text drawn at an offset with its own colour and alpha.
         */
        public static class TextLayer extends AbstractTemplateProperty<TextLayer> {
            public String color = "";
            public int alpha = 255;
            public double offsetX = 0;
            public double offsetY = 0;

            @Override
            public JsonElement toJson() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("color", color);
                jsonObject.addProperty("alpha", alpha);
                jsonObject.addProperty("offsetX", offsetX);
                jsonObject.addProperty("offsetY", offsetY);
                return jsonObject;
            }

            /**
             * Missing "alpha" becomes 0, fully transparent, unlike the 255 default of the
             * no-argument constructor.
             */
            public TextLayer(JsonObject jsonObject) {
                color = ModelUtils.getString(jsonObject.get("color"), "");
                alpha = ModelUtils.getInt(jsonObject.get("alpha"), 0);
                offsetX = ModelUtils.getDouble(jsonObject.get("offsetX"), 0);
                offsetY = ModelUtils.getDouble(jsonObject.get("offsetY"), 0);
            }

            public TextLayer() {

            }

            @Override
            public void copyProperty(TextLayer p) {
                if (p == null) {
                    return;
                }
                p.color = this.color;
                p.alpha = this.alpha;
                p.offsetX = this.offsetX;
                p.offsetY = this.offsetY;
            }
        }

        /**
         * Colour text stroke with width, alpha and offset; the entity's own stroke field uses this
         * type too.
         */
        public static class Stroke extends AbstractTemplateProperty<Stroke> {
            public String color = "";
            public float width = 0;
            public int alpha = 255;
            public double offsetX = 0;
            public double offsetY = 0;

            @Override
            public JsonElement toJson() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("width", width);
                jsonObject.addProperty("color", color);
                jsonObject.addProperty("alpha", alpha);
                jsonObject.addProperty("offsetX", offsetX);
                jsonObject.addProperty("offsetY", offsetY);
                return jsonObject;
            }

            public Stroke() {

            }

            @Override
            public void copyProperty(Stroke p) {
                if (p == null) {
                    return;
                }
                p.color = this.color;
                p.width = this.width;
                p.alpha = this.alpha;
                p.offsetX = this.offsetX;
                p.offsetY = this.offsetY;
            }


            /**
             * Missing "alpha" becomes 0; the entity constructor's alternate stroke keys go through
             * the no-argument constructor instead, keeping alpha at 255.
             */
            public Stroke(JsonObject jsonObject) {
                width = ModelUtils.getFloat(jsonObject.get("width"), 0);
                color = ModelUtils.getString(jsonObject.get("color"), "");
                alpha = ModelUtils.getInt(jsonObject.get("alpha"), 0);
                offsetX = ModelUtils.getDouble(jsonObject.get("offsetX"), 0);
                offsetY = ModelUtils.getDouble(jsonObject.get("offsetY"), 0);
            }
        }

        /**
         * Each key holds a string containing serialized JSON; it is parsed to a tree first, then
         * Gson maps it onto the nested types. An empty string or a missing key keeps the empty
         * default.
         */
        public ColorTextConfig(JsonObject jsonObject) {
            if (jsonObject.has("mStrokes")) {
                String content = jsonObject.get("mStrokes").getAsString();
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    JsonArray array = gson.fromJson(content, JsonArray.class);
                    mStrokes = gson.fromJson(array.toString(), new TypeToken<List<Stroke>>() {
                    }.getType());
                }
            }
            if (jsonObject.has("mFillContent")) {
                // mFillContent is a string holding an object, not an array, so it is parsed as a
                // JsonObject.
                String content = jsonObject.get("mFillContent").getAsString();
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    JsonObject array = gson.fromJson(content, JsonObject.class);
                    mFillContent = gson.fromJson(array.toString(), FillContent.class);
                }
            }

            if (jsonObject.has("mMultiTextLayers")) {
                String content = jsonObject.get("mMultiTextLayers").getAsString();
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    JsonArray array = gson.fromJson(content, JsonArray.class);
                    mMultiTextLayers = gson.fromJson(array.toString(), new TypeToken<List<TextLayer>>() {
                    }.getType());
                }
            }

            if (jsonObject.has("mShadows")) {
                String content = jsonObject.get("mShadows").getAsString();
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    JsonArray array = gson.fromJson(content, JsonArray.class);
                    mShadows = gson.fromJson(array.toString(), new TypeToken<List<Shadow>>() {
                    }.getType());
                }
            }

            if (jsonObject.has("mCharColors")) {
                String content = jsonObject.get("mCharColors").getAsString();
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    JsonArray array = gson.fromJson(content, JsonArray.class);
                    mCharColors = gson.fromJson(array.toString(), new TypeToken<List<Color>>() {
                    }.getType());
                }
            }

            if (jsonObject.has("mColorGradients")) {
                String content = jsonObject.get("mColorGradients").getAsString();
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    JsonArray array = gson.fromJson(content, JsonArray.class);
                    this.mColorGradients = gson.fromJson(array.toString(), new TypeToken<List<ColorGradient>>() {
                    }.getType());
                }
            }
        }

        public ColorTextConfig() {

        }

        /**
         * Writes every list and the fill as JSON strings, matching what the JSON constructor reads
         * with getAsString.
         */
        @Override
        public JsonElement toJson() {
            JsonObject jsonObject = new JsonObject();
            Gson gson = new Gson();
            jsonObject.addProperty("mStrokes", gson.toJson(mStrokes));
            jsonObject.addProperty("mFillContent", gson.toJson(mFillContent));
            jsonObject.addProperty("mMultiTextLayers", gson.toJson(mMultiTextLayers));
            jsonObject.addProperty("mShadows", gson.toJson(mShadows));
            jsonObject.addProperty("mCharColors", gson.toJson(mCharColors));
            jsonObject.addProperty("mColorGradients", gson.toJson(mColorGradients));
            return jsonObject;
        }

        /**
         * Copies each list into the target's existing lists through copyPropertyList, and the fill
         * into the target's own FillContent.
         */
        @Override
        public void copyProperty(ColorTextConfig p) {
            super.copyProperty(p);
            if (p == null) {
                return;
            }

            MediaUtils2.copyPropertyList(p.mStrokes, this.mStrokes, Stroke.class);
            this.mFillContent.copyProperty(p.mFillContent);
            MediaUtils2.copyPropertyList(p.mMultiTextLayers, this.mMultiTextLayers, TextLayer.class);
            MediaUtils2.copyPropertyList(p.mShadows, this.mShadows, Shadow.class);
            MediaUtils2.copyPropertyList(p.mCharColors, this.mCharColors, Color.class);
            MediaUtils2.copyPropertyList(p.mColorGradients, this.mColorGradients, ColorGradient.class);


        }
    }

    /**
     * Optional mask; copyProperty clears the target's mask when this one is null, and setTextMask
     * does not touch isValid.
     */
    private TextMask textMask;

    /**
     * True when any shader list is non-empty or any pag URI is set; the type codes alone, e.g. a
     * karaoke type with no shaders, do not count.
     */
    public boolean hasAnimation(){
        if (animation == null){
            return false;
        }
        if(animation.loopShaderUris != null && !animation.loopShaderUris.isEmpty()){
            return true;
        }
        if(animation.incomingShaderUris != null && !animation.incomingShaderUris.isEmpty()){
            return true;
        }
        if(animation.outgoingShaderUris != null && !animation.outgoingShaderUris.isEmpty()){
            return true;
        }

        if(!StringUtils2.isEmpty(animation.incomingPagUri)){
            return true;
        }
        if(!StringUtils2.isEmpty(animation.outgoingPagUri)){
            return true;
        }
        if(!StringUtils2.isEmpty(animation.loopPagUri)){
            return true;
        }
        return false;
    }
    /**
     * True when a decorator exists with a non-empty pag URI; desc uses it to decide whether to
     * show the joined custom texts.
     */
    public boolean hasPag(){
        return textDecorator != null && StringUtils2.isNotEmpty(textDecorator.pagUri);
    }
    /**
     * Gives target this text's style (font, colours, stroke, background, animation); target keeps
     * its own id, tag and text.
     */
    public void copyTemplateStyleTo(VideoTextEntity target) {
        TextEntityHelper.copyStyle(target, this);
    }
    /**
     * Copies this entity into an existing one, reusing the target's nested objects where possible.
     * Fields not assigned here, such as maxOneLineEms, replaceable, isAutoReg and the text line
     * caches, keep the target's values.
     */
    @Override
    public void copyProperty(VideoTextEntity p) {
        super.copyProperty(p);
        if (p == null) {
            return;
        }
        // The id is copied too, so the target becomes a second entity with the same id.
        p.id = this.id;
        p.srcTag = this.srcTag;
        p.text = this.text;
        p.font = this.font;
        p.color = this.color;
        p.backgroundColor = this.backgroundColor;
        p.textBgImageName = this.textBgImageName;
        p.fontName = this.fontName;
        p.fontPath = this.fontPath;
        // Writes into the target's existing Point, so the target's position must be non-null.
        position.copyProperty(p.position);
        p.start = this.start;
        p.textSpace = this.textSpace;
        p.lineSpace = this.lineSpace;
        p.textAlpha = this.textAlpha;
        p.end = this.end;
        p.fontSize = this.fontSize;
        p.fontSizeInPercent = this.fontSizeInPercent;
        // Only a non-null source stroke replaces the target's; a null one leaves the target's
        // stroke as it was.
        if (this.stroke != null) {
            p.stroke = new ColorTextConfig.Stroke(stroke.toJson().getAsJsonObject());
        }

        p.strokeOutColor = this.strokeOutColor;
        p.imageName = this.imageName;

        p.strokeAlpha = this.strokeAlpha;
        p.angle = this.angle;
        p.italic = this.italic;
        p.alignment = this.alignment;
        // The mask is the one nested part that is cleared on the target when the source has none.
        if (this.textMask == null) {
            p.textMask = null;
        } else {
            if (p.textMask == null)
                p.textMask = new TextMask();
            this.textMask.copyProperty(p.textMask);
        }
        // A null decorator on the source leaves the target's decorator in place, unlike textMask.
        if (textDecorator != null) {
            if (p.textDecorator == null)
                p.textDecorator = new TextDecorator();
            textDecorator.copyProperty(p.textDecorator);
        }
        if (animation != null) {
            if (p.animation == null)
                p.animation = new VideoTextAnimation();
            animation.copyProperty(p.animation);
        }
        if (this.shadowConfig != null){
            this.shadowConfig.copyProperty(p.shadowConfig);
        }
        if (this.mColorTextConfig != null){
            if (p.mColorTextConfig == null){
                p.mColorTextConfig = new ColorTextConfig();
            }
            this.mColorTextConfig.copyProperty(p.mColorTextConfig);
        }
        // Copies into the target's own config, so neither side shares the object afterwards.
        this.backgroundConfig.copyProperty(p.backgroundConfig);
        // Keyframes are copied into the target's final list.
        MediaUtils2.copyPropertyList(p.keyframes, keyframes, WordsKeyframe.class);
        // Each token is copied into a new list; setTokens then also marks the target invalid.
        List<StringToken> tokens = new ArrayList<>();
        for (StringToken token : this.tokens) {
            tokens.add(token.copy());
        }
        p.setTokens(tokens);
        // Both are assigned by reference and shared between source and target.
        p.relatedAssetMetadata = this.relatedAssetMetadata;
        p.fixedSize = this.fixedSize;
    }


    /**
     * Used for new layers; lastUpdateTime records creation time in milliseconds.
     */
    public VideoTextEntity() {
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public VideoTextEntity(String id) {
        this.id = id;
        this.lastUpdateTime = System.currentTimeMillis();
    }


    /**
     * Returns a new Point, so moving the copy does not move the entity.
     */
    public Point copyPosition() {
        return new Point(this.position.x, this.position.y);
    }

    public double getStartTime() {
        return start;
    }


    /**
     * Duration is end minus start, e.g. start 1.5 and end 4.0 give duration 2.5.
     */
    public TimeRange getTimeRange() {
        return new TimeRange(this.start, this.end - this.start);
    }

    /**
     * Stores start and end so that getTimeRange returns an equal range.
     */
    public void setTimeRange(TimeRange range) {
        this.start = range.getStartTime();
        this.end = range.getEndTime();
    }

    /**
     * Derives the fraction from the absolute fontSize: 32 for a width of 800 gives 0.04. The
     * division is in float, so a textSize of 0 yields an infinite fraction rather than an
     * exception.
     */
    public void setFontSizeInPercent(int textSize) {
        setFontSizeInPercent(fontSize / textSize);
    }

    public float getTextAlpha() {
        return textAlpha;
    }

    /**
     * Opacity at a keyframe progress; with no keyframes getPlayKeyframeInfo returns the default
     * keyframe, whose opacity is textAlpha.
     */
    public float getTextAlpha(float progress) {
        Keyframe keyframe = getPlayKeyframeInfo(progress);
        if (keyframe == null) {
            return textAlpha;
        }
        return keyframe.opacity;
    }

    /**
     * Finds the nearest keyframes at or before and at or after progress and interpolates between
     * them; it never returns null. Keyframe order in the list does not matter because each
     * candidate is compared by time.
     */
    public WordsKeyframe getPlayKeyframeInfo(float progress) {
        List<WordsKeyframe> keyframes = getKeyframes();
        WordsKeyframe defaultKeyframe = createDefaultKeyframe();

        // With no keyframes the static values apply at every progress.
        if (keyframes.isEmpty()) {
            return defaultKeyframe;
        }

        WordsKeyframe frontKeyframe = null;
        WordsKeyframe backKeyframe = null;
        for (WordsKeyframe videoTextEntityImageKeyframe : keyframes) {
            // A keyframe whose time equals progress qualifies as both front and back, which the
            // check below treats as an exact hit.
            if (videoTextEntityImageKeyframe.time <= progress) {
                if (frontKeyframe == null || videoTextEntityImageKeyframe.time > frontKeyframe.time) {
                    frontKeyframe = videoTextEntityImageKeyframe;
                }
            }
            if (videoTextEntityImageKeyframe.time >= progress) {
                if (backKeyframe == null || videoTextEntityImageKeyframe.time < backKeyframe.time) {
                    backKeyframe = videoTextEntityImageKeyframe;
                }
            }
        }


        // Before the first keyframe, after the last, or exactly on one, no interpolation is needed
        // and the nearest keyframe's values are used.
        if (frontKeyframe == null || backKeyframe == null || frontKeyframe == backKeyframe) {
            if (frontKeyframe != null) {
                // The copy goes through toJson so the caller gets an independent keyframe and
                // cannot alter the stored one.
                defaultKeyframe = new WordsKeyframe((JsonObject) frontKeyframe.toJson());
            } else if (backKeyframe != null) {
                defaultKeyframe = new WordsKeyframe((JsonObject) backKeyframe.toJson());
            }
            return defaultKeyframe;
        }

        // 在前后两个关键帧之间线性插值
        WordsKeyframe keyframe = new WordsKeyframe();
        // Each value is front + (back - front) × (progress - front.time) / (back.time -
        // front.time); with front at 0.2 with opacity 1, back at 0.6 with opacity 0 and progress
        // 0.3, opacity is 1 - 0.25 = 0.75.
        float rotaion = (float) (frontKeyframe.rotation + (backKeyframe.rotation - frontKeyframe.rotation) * (progress - frontKeyframe.time) / (backKeyframe.time - frontKeyframe.time));
        double scaleW = (frontKeyframe.getFontSizeInPercent() + (backKeyframe.getFontSizeInPercent() - frontKeyframe.getFontSizeInPercent()) * (progress - frontKeyframe.time) / (backKeyframe.time - frontKeyframe.time));
        float centerX = (float) (frontKeyframe.center.x + (backKeyframe.center.x - frontKeyframe.center.x) * (progress - frontKeyframe.time) / (backKeyframe.time - frontKeyframe.time));
        float centerY = (float) (frontKeyframe.center.y + (backKeyframe.center.y - frontKeyframe.center.y) * (progress - frontKeyframe.time) / (backKeyframe.time - frontKeyframe.time));
        keyframe.opacity = (float) (frontKeyframe.opacity + (backKeyframe.opacity - frontKeyframe.opacity) * (progress - frontKeyframe.time) / (backKeyframe.time - frontKeyframe.time));
        keyframe.setFontSizeInPercent( (float)scaleW);
        keyframe.rotation = rotaion;
        keyframe.center = new Point(centerX, centerY);

        return keyframe;
    }

    /**
     * Font size in pixels is the fraction times the frame width, truncated: 0.04 × 1080 = 43.2
     * gives 43.
     */
    public int getFontSize(float progress, android.util.Size size) {
        if (keyframes.isEmpty()) {
            return (int) (fontSizeInPercent * size.getWidth());
        }
        WordsKeyframe keyframe = getPlayKeyframeInfo(progress);
        // Negative progress uses the static fraction even when keyframes exist.
        if (progress < 0) {
            return (int) (fontSizeInPercent * size.getWidth());
        }
        if (keyframe == null) {
            return (int) (fontSizeInPercent * size.getWidth());
        }
        return (int) (keyframe.getFontSizeInPercent() * size.getWidth());
    }

    /**
     * Measures the rendered text and centres the rectangle on the normalised position. time is in
     * microseconds and converted to seconds before measuring.
     */
    public Rect displayRect(long time, android.util.Size size, String text) {
        try {

            TextRenderer renderer = TextRenderer.getInstance();
            android.util.Size renderedSize = renderer.measureRenderedSize(this, text, size, time / 1000000.f);
            float width = renderedSize.getWidth();
            float height = renderedSize.getHeight();
            // For a 1080-wide frame, x 0.5 and a rendered width of 200 the left edge is 540 - 100
            // = 440.
            float x = (float) (size.getWidth() * this.getPosition().x - width / 2);
            float y = (float) (size.getHeight() * this.getPosition().y - height / 2);
            return new Rect(x, y, width, height);
        } catch (Exception e) {
        }
        // On any exception a 1 × 1 rectangle at the origin is returned instead of throwing.
        return new Rect(0f, 0f, 1f, 1f);
    }


    /**
     * Shifts every keyframe by the same interval, so the keyframes keep their spacing relative to
     * each other.
     */
    public void onMoveOffset(double interval) {
        for (Keyframe keyframe : keyframes) {
            keyframe.moveKeyframe(interval);
        }
    }

    public String getColor() {
        return color;
    }

    /**
     * Also sets the decorator's pag fill colour so both stay in step; an equal colour returns
     * early and changes neither.
     */
    public void setColor(String color) {
        if (TextUtils.equals(color, this.color)) {
            return;
        }
        if (textDecorator != null) {
            textDecorator.pagFillColor = color;
        }
        this.color = color;
        isValid = false;
    }

    public float getTextSpace() {
        return textSpace;
    }

    /**
     * The exact float comparison makes setting the same value a no-op that leaves isValid
     * unchanged.
     */
    public void setTextSpace(float textSpace) {
        if (textSpace == this.textSpace) {
            return;
        }
        this.textSpace = textSpace;
        isValid = false;
    }

    public ShadowConfig getShadowConfig() {
        return shadowConfig;
    }

    /**
     * Always marks the entity invalid, even when the same instance is passed again.
     */
    public void setShadowConfig(ShadowConfig shadowConfig) {
        this.shadowConfig = shadowConfig;
        isValid = false;
    }

    /**
     * Distance is a percentage of size: distance 5 with size 400 gives 20.
     */
    public float getShadowDistance(float size) {
        if (shadowConfig == null) {
            return 0;
        }
        return shadowConfig.distance * size / 100;
    }


    public void setLineSpace(float lineSpace) {
        if (lineSpace == this.lineSpace) {
            return;
        }
        this.lineSpace = lineSpace;
        isValid = false;
    }

    /**
     * Start time alias; setShowTime moves start without moving end, so the duration changes by the
     * same amount.
     */
    public double getShowTime() {
        return start;
    }

    public void setShowTime(double time) {
        this.start = time;
    }

    public void setTextAlpha(float textAlpha) {
        if (textAlpha == this.textAlpha) {
            return;
        }
        this.textAlpha = textAlpha;
        isValid = false;
    }

    public void setText(String text) {
        if (TextUtils.equals(text, this.text)) {
            return;
        }
        this.text = text;
        isValid = false;
    }

    public void setFont(String font) {
        if (TextUtils.equals(font, this.font)) {
            return;
        }
        this.font = font;
        isValid = false;
    }

    /**
     * Returns "" when text is null, so callers can use the result without a null check.
     */
    public String getText() {
        return StringUtils2.getOrDefault(text, "");
    }

    public String getFont() {
        return font;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String name) {
        if (TextUtils.equals(name, this.fontName)) {
            return;
        }
        this.fontName = name;
        isValid = false;
    }

    public String getFontPath(String projectDirectory) {
        return getFontPath(projectDirectory, fontName);
    }

    /**
     * Tries "fonts/name" under the project directory as given, then with ".ttf" and with ".otf",
     * returning the first that exists; otherwise the stored fontPath, which may be empty.
     */
    public String getFontPath(String projectDirectory, String fontnameStr) {
        String path = FileUtils.joinPaths(projectDirectory, "fonts", fontnameStr);
        if (new File(path).exists()) {
            return path;
        }
        path = FileUtils.joinPaths(projectDirectory, "fonts", fontnameStr) + ".ttf";
        if (new File(path).exists()) {
            return path;
        }
        path = FileUtils.joinPaths(projectDirectory, "fonts", fontnameStr) + ".otf";
        if (new File(path).exists()) {
            return path;
        }
        return fontPath;
    }

    /**
     * Exact float comparison; only a different value clears isValid.
     */
    public void setFontSizeInPercent(float fontSizeInPercent) {
        if (fontSizeInPercent == this.fontSizeInPercent) {
            return;
        }
        this.fontSizeInPercent = fontSizeInPercent;
        isValid = false;
    }

    public float getFontSizeInPercent() {
        return this.fontSizeInPercent;
    }

    /** Most characters one line takes when the text was fitted to a width (0: not fitted). */
    public int getMaxOneLineEms() {
        return maxOneLineEms;
    }

    public void setMaxOneLineEms(int maxOneLineEms) {
        this.maxOneLineEms = maxOneLineEms;
    }

    public String getStrokeOutColor() {
        return this.strokeOutColor;
    }

    public void setStrokeOutColor(String strokeOutColor) {
        if (TextUtils.equals(strokeOutColor, this.strokeOutColor)) {
            return;
        }
        this.strokeOutColor = strokeOutColor;
        isValid = false;
    }

    /**
     * 0 when no stroke exists, which setStrokeWidth also uses to decide whether anything changes.
     */
    public float getStrokeWidth() {
        if (stroke == null) {
            return 0;
        }
        return stroke.width;
    }

    /**
     * The result is truncated: a width of 1.5 with scale 3 gives 4.
     */
    public int getStrokeWidth(float scale) {
        return (int) (getStrokeWidth() * scale);
    }

    /**
     * Setting 0 when no stroke exists is a no-op because getStrokeWidth already returns 0; any
     * other change creates the stroke and mirrors the width to the decorator's pag stroke.
     */
    public void setStrokeWidth(float strokeWidth) {
        if (strokeWidth == getStrokeWidth()) {
            return;
        }
        ensureStroke();

        stroke.width = strokeWidth;
        if (textDecorator != null) {
            textDecorator.setStrokeWidth(strokeWidth);
        }
        isValid = false;
    }

    public String getStrokeColor() {
        if (stroke == null) {
            return "";
        }
        return stroke.color;
    }

    /**
     * Compared against "" when no stroke exists, so setting "" creates nothing; a real colour
     * creates the stroke and is mirrored to the decorator.
     */
    public void setStrokeColor(String strokeColor) {
        if (TextUtils.equals(strokeColor, getStrokeColor())) {
            return;
        }
        ensureStroke();
        stroke.color = strokeColor;
        if (textDecorator != null) {
            textDecorator.setStrokeColor(strokeColor);
        }
        isValid = false;
    }

    public float getStrokeAlpha() {
        return this.strokeAlpha;
    }

    public void setStrokeAlpha(float strokeAlpha) {
        if (strokeAlpha == this.strokeAlpha) {
            return;
        }
        this.strokeAlpha = strokeAlpha;
        isValid = false;
    }

    /**
     * Returns the stored Point itself; changing it moves the entity without clearing isValid.
     */
    public Point getPosition() {
        return position;
    }

    /**
     * Unlike most setters this stores the reference without touching isValid.
     */
    public void setPosition(Point position) {
        this.position = position;
    }

    /**
     * Duration is in seconds. An int argument such as setDuration(2) selects the long overload,
     * which treats it as microseconds, so pass a double for seconds.
     */
    public void setDuration(double duration) {
        end = start + duration;
    }

    // 时长单位为微秒
    public void setDuration(long durationUs) {
        // Microseconds to seconds: 2_500_000 gives 2.5 added to start.
        end = start + durationUs / 1E06;
    }

    /**
     * With a pag resource holding more than one custom text the joined texts describe the layer;
     * otherwise, including exactly one text, the plain text is used.
     */
    public String desc() {
        if (hasPag()) {
            List<PagTextInfo> infos = textDecorator.pagCustomTexts;
            if (infos != null && infos.size() > 1) {
                return textDecorator.desc();
            }
        }
        return getText();
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Radians to degrees: PI / 2 gives 90.
     */
    public float getAngleDegree() {
        return (float) (angle / Math.PI * 180);
    }

    public void setAngle(float angle) {
        if (angle == this.angle) {
            return;
        }
        this.angle = angle;
        isValid = false;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        if (italic == this.italic) {
            return;
        }
        this.italic = italic;
        isValid = false;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        if (alignment == this.alignment) {
            return;
        }
        this.alignment = alignment;
        isValid = false;
    }

    /**
     * Final, so the list object never changes; copyProperty and the JSON constructor fill it in
     * place.
     */
    private final List<WordsKeyframe> keyframes = new ArrayList<>();

    /**
     * Returns the live list; additions by callers affect interpolation and serialization directly.
     */
    public List<WordsKeyframe> getKeyframes() {
        return keyframes;
    }

    public String getTextBgImageName() {
        return textBgImageName;
    }

    public void setTextBgImageName(String textBgImageName) {
        if (TextUtils.equals(textBgImageName, this.textBgImageName)) {
            return;
        }
        this.textBgImageName = textBgImageName;
        isValid = false;
    }

    /**
     * Builds dir/imageName and returns it only when that file exists; an empty name or a missing
     * file gives "".
     */
    public String getColorTextImageNameByPath(String dir, String imageName) {
        if (TextUtils.isEmpty(imageName)) {
            return "";
        }
        String path = dir + "/" + imageName;
        if (!new File(path).exists()) {
            return "";
        }
        return path;
    }

    /**
     * Tries the stored name as a path, then dir/name, then dir/textBackground/name, returning the
     * first that exists or "".
     */
    public String getTextBgImageNameByPath(String dir) {
        if (TextUtils.isEmpty(textBgImageName)) {
            return "";
        }
        if (new File(textBgImageName).exists()) {
            return textBgImageName;
        }
        if (new File(dir + File.separator + textBgImageName).exists()) {
            return dir + File.separator + textBgImageName;
        }
        String path = dir + "/" + "textBackground" + "/" + textBgImageName;
        if (!new File(path).exists()) {
            return "";
        }
        return path;
    }

    public void setBackgroundColor(String backgroundColor) {
        if (TextUtils.equals(backgroundColor, this.backgroundColor)) {
            return;
        }
        this.backgroundColor = backgroundColor;
        isValid = false;
    }

    public BackgroundConfig getBackgroundConfig() {
        return backgroundConfig;
    }

    /**
     * Skips both identical and equal configs; a null argument is stored, and later copyProperty
     * calls need it to be non-null.
     */
    public void setBackgroundConfig(BackgroundConfig backgroundConfig) {
        if (backgroundConfig == this.backgroundConfig) {
            return;
        }

        if (backgroundConfig != null && backgroundConfig.equals(this.backgroundConfig)) {
            return;
        }

        this.backgroundConfig = backgroundConfig;
        isValid = false;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * True for any size other than 1, including an empty list; false when there is no decorator or
     * no list.
     */
    public boolean isTextDecoratorTextAndSizeLarge1() {
        if (textDecorator != null && textDecorator.pagCustomTexts != null) {
            return textDecorator.pagCustomTexts.size() != 1;
        }
        return false;
    }

    /**
     * Converts a ColorText JSON description into a new ColorTextConfig and overwrites color,
     * textSpace and, when given, shadowConfig on the entity.
     */
    public void parseColorText(JsonObject jsonObject) {
        ColorText colorText = new ColorText(jsonObject);
        mColorTextConfig = new VideoTextEntity.ColorTextConfig();
        // Colour text always uses a fixed letter spacing of 0.08, replacing any earlier value.
        textSpace = 0.08f;
        this.color = colorText.color;
        mColorTextConfig.mFillContent.fillImage = colorText.imageUri;
        mColorTextConfig.mFillContent.fillGradients.colors.addAll(colorText.fillGradients);
        for (String color : colorText.charColors) {
            ColorTextConfig.Color color1 = new ColorTextConfig.Color();
            color1.color = color;
            mColorTextConfig.mCharColors.add(color1);
        }

        for (ColorText.Stroke stroke : colorText.strokes) {
            ColorTextConfig.Stroke stroke1 = new ColorTextConfig.Stroke();
            stroke1.width = stroke.width;
            // A width of 0 or less becomes 5, so every converted stroke is visible.
            if (stroke1.width <= 0) {
                stroke1.width = 5;
            }
            // Offsets apply only when exactly two values are given; otherwise the stroke keeps
            // offset (0, 0).
            if (stroke.offset.size() == 2) {
                stroke1.offsetX = stroke.offset.get(0).doubleValue();
                stroke1.offsetY = stroke.offset.get(1).doubleValue();
            }
            stroke1.alpha = stroke.alpha;
            stroke1.color = stroke.color;
            mColorTextConfig.mStrokes.add(stroke1);
        }

        for (ColorText.TextLayer textLayer : colorText.multiTextLayer) {
            ColorTextConfig.TextLayer textLayer1 = new ColorTextConfig.TextLayer();
            // Text layers must provide at least two offset values, as both are read by index
            // without a size check.
            textLayer1.offsetX = textLayer.offset.get(0).doubleValue();
            textLayer1.offsetY =  textLayer.offset.get(1).doubleValue();
            textLayer1.alpha = textLayer.alpha;
            textLayer1.color = textLayer.color;
            mColorTextConfig.mMultiTextLayers.add(textLayer1);
        }

        if (colorText.shadowConfig != null) {
            // The entity keeps the ColorText's ShadowConfig instance itself, so changing one
            // changes the other.
            this.shadowConfig = colorText.shadowConfig;
            // A negative distance becomes 5; 0 stays 0.
            if (this.shadowConfig.distance < 0) {
                this.shadowConfig.distance = 5;
            }
            // The shadow layer is derived from the adjusted distance, so distance 5 gives offsets
            // of about 3.54 each.
            mColorTextConfig.mShadows.add(new ColorTextConfig.Shadow(this.shadowConfig));
        }

    }

    /**
     * Reads the "color" entry of a swatch object, falling back to "#ffffffff" when it is missing.
     */
    public static String parseColor(JsonObject jsonObject) {
        return ModelUtils.getString(jsonObject.get("color"), "#ffffffff");
    }

    /**
     * Wraps a colour string in the swatch object form that parseColor reads back.
     */
    public static JsonObject toColorJson(String color) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("color", color);
        return jsonObject;
    }

    /**
     * Serializes the entity; the JSON constructor reads every key written here, though some, such
     * as "colorSwatch" and "stokeAlpha", go through its alternate branches.
     */
    @Override
    public JsonElement toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("text", text);
        // The colour is always written as a swatch, so on reload the constructor's "colorSwatch"
        // branch applies because no "textColor" is written.
        jsonObject.add("colorSwatch", toColorJson(color));
        // backgroundColor must be non-null here, since isEmpty is called on it directly.
        if (!backgroundColor.isEmpty()) {
            jsonObject.add("backgroundSwatch", toColorJson(backgroundColor));
        }

        jsonObject.addProperty("fontSize", fontSize);
        jsonObject.addProperty("fontSizeInPercent", fontSizeInPercent);
        jsonObject.addProperty("angle", angle);
        jsonObject.addProperty("alignment", alignment);
        jsonObject.addProperty("fontName", fontName);
        jsonObject.addProperty("font", font);
        jsonObject.add("position", ModelUtils.toJsonArray(position));
        jsonObject.addProperty("textSpace", textSpace);
        jsonObject.addProperty("lineSpace", lineSpace);
        jsonObject.addProperty("textAlpha", textAlpha);
        jsonObject.addProperty("fontPath", fontPath);
        jsonObject.addProperty("textBgImageName", textBgImageName);
        jsonObject.addProperty("stokeAlpha", strokeAlpha);
        jsonObject.addProperty("italic", italic);
        jsonObject.addProperty("isLanguageTrans", isLanguageTrans);
        jsonObject.addProperty("imageName", imageName);
        jsonObject.add("strokeOutColor", toColorJson(strokeOutColor));
        jsonObject.addProperty("srcTag", srcTag);
        jsonObject.addProperty("isAutoReg", isAutoReg);

        if (shadowConfig != null) {
            jsonObject.add("shadowConfig", shadowConfig.toJson());
        }
        if (backgroundConfig != null) {
            jsonObject.add("backgroundConfig", backgroundConfig.toJson());
        }
        if (mColorTextConfig != null) {
            jsonObject.add("mColorTextConfig", mColorTextConfig.toJson());
        }
        if (stroke != null) {
            jsonObject.add("stroke", stroke.toJson());
        }
        jsonObject.addProperty("start", start);
        jsonObject.addProperty("end", end);
        if (textDecorator != null) {
            jsonObject.add("textDecorator", textDecorator.toJson());
        }
        if (animation != null) {
            jsonObject.add("animation", animation.toJson());
        }
        // Keyframes and tokens are written only when non-empty, and a missing key reloads as an
        // empty list, so both cases round-trip the same way.
        if (keyframes != null && keyframes.size() > 0) {
            JsonArray array = new JsonArray();
            for (WordsKeyframe keyframe : keyframes) {
                array.add(keyframe.toJson());
            }
            jsonObject.add("keyframes", array);
        }
        if (textMask != null) {
            jsonObject.add("textMask", textMask.toJson());
        }
        if (!tokens.isEmpty()) {
            JsonArray array = new JsonArray();
            for (StringToken token : tokens) {
                array.add(token.toJson());
            }
            jsonObject.add("tokens", array);
        }
        if (relatedAssetMetadata != null) {
            jsonObject.add("relatedAssetMetadata", relatedAssetMetadata.toJson());
        }
        if (fixedSize != null) {
            jsonObject.add("fixedSize", ModelUtils.toJsonArray(fixedSize));
        }
        return jsonObject;
    }

    /**
     * Reference comparison only: passing the same instance after changing it leaves isValid as it
     * was.
     */
    public void setAnimation(VideoTextAnimation animation) {
        if (this.animation == animation) {
            return;
        }
        this.animation = animation;
        isValid = false;
    }

    public List<StringToken> getTokens() {
        return tokens;
    }

    /**
     * Stores the caller's list without copying, so later changes to that list affect this entity.
     */
    public void setTokens(List<StringToken> tokens) {
        this.tokens = tokens;
        isValid = false;
    }

    public void setColorTextConfig(ColorTextConfig colorTextConfig) {
        this.mColorTextConfig = colorTextConfig;
        isValid = false;
    }

    public TextMask getTextMask() {
        return textMask;
    }

    public void setTextMask(TextMask textMask) {
        this.textMask = textMask;
    }


    /**
     * An Effect with the local time and duration of the segment it plays in, as returned by
     * createAnimator(float).
     */
    public static class TextLayerAnimatorResult {
        public Effect animator;
        public float time;
        public float duration;

        public TextLayerAnimatorResult(Effect animator, float time, float duration) {
            this.animator = animator;
            this.time = time;
            this.duration = duration;
        }

        /**
         * Valid for 0 ≤ time < duration, so time exactly equal to duration is outside.
         */
        public boolean isValid() {
            return time < duration && time >= 0;
        }
    }

    /**
     * Picks the animation for a time relative to the layer's start: a loop animation runs for the
     * whole range, otherwise the in animation covers the first animationDuration seconds and the
     * out animation the last part. Returns null outside the range, between the two segments, or
     * when no matching Effect exists.
     */
    public TextLayerAnimatorResult createAnimator(float time) {
        if (animation == null) {
            return null;
        }

        AnimCategoryType type = AnimHelper.Companion.getAnimTypeByIndex(animation.animationType).categoryType();

        // Loop animations skip the range check, so the time is passed on unchanged even if it lies
        // outside the layer.
        if (type == AnimCategoryType.LOOP) {
            Effect animator = createAnimator(AnimCategoryType.LOOP);
            return animator == null ? null : new TextLayerAnimatorResult(animator, time, (float) getTimeRange().getDuration());
        }
        TimeRange timeRange = getTimeRange();
        // Times before the start or past the layer's duration have no animation.
        if (time < 0 || time > timeRange.getDuration()) {
            return null;
        }
        // Inside the in segment the local time equals the given time, e.g. 0.4 of a 1 second in
        // animation.
        if (time < animation.animationDuration) {
            // 入场动画
            Effect animator = createAnimator(AnimCategoryType.IN);
            if (animator == null) {
                return null;
            }
            return new TextLayerAnimatorResult(animator, time, (float) animation.animationDuration);
        }
        // 出场动画
        double duration = Math.min(timeRange.getDuration() - animation.animationDuration, animation.outAnimationDuration);
        // The out duration is capped so it does not overlap the in segment: total 5, in 1 and out
        // 1.5 give duration 1.5; time 4 maps to 1.5 - (5 - 4) = 0.5, progress about 0.33.
        time = (float) (duration - (timeRange.getDuration() - time));
        float progress = time / (float) duration;
        // Times between the segments give negative progress, e.g. time 2 above maps to -1.5, and
        // return null.
        if (progress < 0 || progress > 1) {
            return null;
        }

        Effect animator = createAnimator(AnimCategoryType.OUT);
        if (animator == null) {
            return null;
        }
        return new TextLayerAnimatorResult(animator, time, (float) duration);
    }

    /**
     * Creates the Effect for one category; in and loop both read animationType and out reads
     * outAnimationType. Returns null when there is no animation, the resolved type belongs to
     * another category, or the type has no mapping below.
     */
    public Effect createAnimator(AnimCategoryType type) {
        if (animation == null) {
            return null;
        }

        //默认为None动画
        AnimType animationType = AnimType.none;
        switch (type) {
            case IN:
            case LOOP:
                animationType = AnimHelper.Companion.getAnimTypeByIndex(animation.animationType);
                break;
            case OUT:
                animationType = AnimHelper.Companion.getAnimTypeByIndex(animation.outAnimationType);
                break;
            default:
                break;
        }
        // The category check makes an in request return null when animationType is a loop type,
        // and the reverse.
        if (animationType.categoryType() != type) {
            return null;
        }
        // Each switch case creates a new Effect instance, so callers never share animator state
        // between calls.
        switch (animationType) {
            case wordByWordSpring:
                return new WaveAnimation();
            case slingshot:
                return new TiltAnimation();
            case fadeIn:
                return new OpacityEffect();
            case wordByWord:
                return new StaggerFadeEffect();
            case disolveIn:
                return new DissolveEffect();
            case scaleIn:
                return new FadeScaleAnimation();
            case flyIn:
                return new ShuffleAnimation();
            case folderIn:
                return new FanLayout();
            case wordRotationIn:
                return new RotateEffect();
            case slideEase:
                return new StaggerOffsetEffect();
            case mask:
                return new PlainTextEffect();
            case wordByWord2:
                return new FlashEffect();
            case wordByWord3:
                return new SlideEffect();
            case filmOpen:
                return new WideTemplate();
            case spring:
                return new ZoomEffect();
            case scaleFromLarge:
                return new PulseAnimation();
            case rotation:
                return new RotateInAnimation();
            case rotationAround:
                return new ScaleRowLayout();
            case slideRight:
                return new ExpandHorizontalEffect();
            case slideUp:
                return new ExpandVerticalEffect();
            case slideUp2:
                return new SpinEffect();
            case slideDown:
                return new ScaleEffect();
            case eraseDown:
                return new StaticTemplate();
            case karaoke:
                return new KaraokeColorEffect();
            case flyOut:
                return new FlyOutEffect();
            case wordByWordSpringOut:
                return new WordByWordSpringOutEffect();
            case slingshotOut:
                return new SlingshotOutEffect();
            case disolveOut:
                return new DissolveOutEffect();
            case wordRotationOut:
                return new WordRotationOutEffect();
            case fadeOut:
                return new FadeOutEffect();
            case maskOut:
                return new MaskOutEffect();
            case filmOut:
                return new FilmOutEffect();
            case slideEaseOut:
                return new SlideEaseOutEffect();
            case rotationOut:
                return new RotationOutEffect();
            case slideRightOut:
                return new SlideRightOutEffect();
            case slideUpOut:
                return new SlideUpOutEffect();
            case slideUp2Out:
                return new SlideUp2OutEffect();
            case heatBeat:
                return new PulseScaleEffect();
            case wave:
                return new WaveShaderEffect();
            case cyclicWordScale:
                return new PulseItemScaleEffect();
            case jump:
                return new BobEffect();
            case waggle:
                return new KeyframeRotationEffect();
            case swing:
                return new SwingEffect();
            case clock:
                return new TiltDownEffect();
            case wiper:
                return new TiltEffect();
            // This case creates the same SwingEffect class as the swing case above.
            case bullet:
                return new SwingEffect();
            case rock:
                return new ZigzagRotationEffect();
            case randomSpring:
                return new SqrtScaleLayout();
            case randomSpringOut:
                return new RandomSpringOutEffect();
            case blurIn:
                return new SizedEffect();
            case faultyPrinter:
                return new WipeEffect();
            case flyDown:
                return new OffsetTemplate();
            case randomFlyIn:
                return new ArcFadeLayout();
            case wordByWord4:
                return new RadialLayout();
            case lyric:
                return new ScrollLayoutEffect();
            case lyric2:
                return new ScrollTrackEffect();
            case handPainting:
                return new GestureTemplate();
            case byteDance:
                return new SpinAlternateEffect();
            case typoIn:
                return new CutoffLayout();
            case typoIn2:
                return new SweepEffect();
            // Unmapped types, including none, fall through to the null return.
            default:
                break;
        }
        return null;
    }
}
