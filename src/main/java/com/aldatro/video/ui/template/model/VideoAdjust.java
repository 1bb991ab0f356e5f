/*
 * Holds a clip's color and effect adjustments plus opacity and blend mode, with Lombok generating
 * the getters and setters. Values are read from JSON, written back, copied field by field and
 * cleared by reset. isValid reports whether any value differs from its neutral default: 0 for the
 * effects, 1 for opacity and normal for blend.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VideoAdjust extends AbstractTemplateProperty<VideoAdjust>{
    // 亮度
    private double brightness = 0;
    // 对比度
    private double contrast = 0;
    // 曝光
    private double exposure = 0;
    // 饱和度
    private double saturation = 0;
    // 伽马值
    private double gamma = 0;
    // 明度
    private double luminance = 0;
    // 鲜艳
    private double vibrance = 0;
    // 美颜
    private double beauty = 0;
    // 颗粒
    private double particle = 0;
    // 暗角
    private double vignetting = 0;
    // 褪色
    private double fade = 0;
    private double blur = 0;
    // 清晰化
    private double shappen = 0;
    // 透明度
    private double opacity = 1d;
    // 混合度
    private BlendType blend = BlendType.normal;

    /**
     * No setter is generated, so realBlend changes only in the JSON constructor and copyProperty.
     * It keeps the blend integer as read from JSON.
     */
    @Setter(AccessLevel.NONE)
    private int realBlend = 0;


    /**
     * Clears only the thirteen effect values. Opacity, blend and realBlend keep their current
     * values, so isValid can still be true afterwards.
     */
    public void reset() {
        this.brightness = 0;
        this.contrast = 0;
        this.exposure = 0;
        this.saturation = 0;
        this.gamma = 0;
        this.luminance = 0;
        this.vibrance = 0;
        this.beauty = 0;
        this.particle = 0;
        this.vignetting = 0;
        this.fade = 0;
        this.blur = 0;
        this.shappen = 0;
    }

    /**
     * Each read passes its field's neutral default to ModelUtils.
     */
    public VideoAdjust(JsonObject jsonObject) {
        this.brightness = ModelUtils.getDouble(jsonObject.get("brightness"), 0);
        this.contrast = ModelUtils.getDouble(jsonObject.get("contrast"), 0);
        this.exposure = ModelUtils.getDouble(jsonObject.get("exposure"), 0);
        this.saturation = ModelUtils.getDouble(jsonObject.get("saturation"), 0);
        this.gamma = ModelUtils.getDouble(jsonObject.get("gamma"), 0);
        this.luminance = ModelUtils.getDouble(jsonObject.get("luminance"), 0);
        this.vibrance = ModelUtils.getDouble(jsonObject.get("vibrance"), 0);
        this.beauty = ModelUtils.getDouble(jsonObject.get("beauty"), 0);
        this.particle = ModelUtils.getDouble(jsonObject.get("particle"), 0);
        this.vignetting = ModelUtils.getDouble(jsonObject.get("vignetting"), 0);
        this.fade = ModelUtils.getDouble(jsonObject.get("fade"), 0);
        this.blur = ModelUtils.getDouble(jsonObject.get("blur"), 0);
        this.shappen = ModelUtils.getDouble(jsonObject.get("shappen"), 0);
        // Opacity is stored under the key opacityValue and defaults to 1.
        this.opacity = ModelUtils.getDouble(jsonObject.get("opacityValue"), 1);
        // The assignment inside the call stores the raw integer in realBlend before BlendType.from
        // maps it to blend.
        this.blend = BlendType.from(this.realBlend = ModelUtils.getInt(jsonObject.get("blend"), 0));
    }

    public VideoAdjust() {

    }

    public boolean isValid() {
        // The comparisons are exact, so any nonzero effect, an opacity other than exactly 1 or a
        // non-normal blend counts as valid. realBlend is not checked.
        return this.brightness != 0 ||
                this.contrast != 0 ||
                this.exposure != 0 ||
                this.saturation != 0 ||
                this.gamma != 0 ||
                this.luminance != 0 ||
                this.vibrance != 0 ||
                this.beauty != 0 ||
                this.particle != 0 ||
                this.vignetting != 0 ||
                this.fade != 0||
                this.blur != 0||
                this.shappen != 0 ||
                this.opacity != 1 ||
                this.blend != BlendType.normal;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("brightness", this.brightness);
        json.addProperty("contrast", this.contrast);
        json.addProperty("exposure", this.exposure);
        json.addProperty("saturation", this.saturation);
        json.addProperty("gamma", this.gamma);
        json.addProperty("luminance", this.luminance);
        json.addProperty("vibrance", this.vibrance);
        json.addProperty("beauty", this.beauty);
        json.addProperty("particle", this.particle);
        json.addProperty("vignetting", this.vignetting);
        json.addProperty("fade", this.fade);
        json.addProperty("blur", this.blur);
        json.addProperty("shappen", this.shappen);
        json.addProperty("opacityValue", this.opacity);
        // Blend is written as the enum's value rather than realBlend, so a reload reads that value
        // back into both fields.
        json.addProperty("blend", this.blend.value);
        return json;
    }

    @Override
    public void copyProperty(VideoAdjust target) {
        if (target == null) {
            return;
        }
        target.brightness = this.brightness;
        target.contrast = this.contrast;
        target.exposure = this.exposure;
        target.saturation = this.saturation;
        target.gamma = this.gamma;
        target.luminance = this.luminance;
        target.vibrance = this.vibrance;
        target.beauty = this.beauty;
        target.particle = this.particle;
        target.vignetting = this.vignetting;
        target.fade = this.fade;
        target.blur = this.blur;
        target.opacity = this.opacity;
        target.blend = this.blend;
        target.realBlend = this.realBlend;
        target.shappen = this.shappen;
    }
}
