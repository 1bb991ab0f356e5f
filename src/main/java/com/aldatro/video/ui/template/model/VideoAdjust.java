package com.aldatro.video.ui.template.model;

import b.j.b.k;
import b.j.b.n;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates getters for every field and setters for all but realBlend.
 */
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
     * Raw blend number as read from JSON. It has no setter, so only the JSON constructor and
     * copyProperty assign it. toJson writes blend.value instead.
     */
    @Setter(AccessLevel.NONE)
    private int realBlend = 0;


    /**
     * Only the filter sliders are cleared. Opacity, blend and realBlend keep their values, so
     * isValid can still be true afterwards.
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

    public VideoAdjust(n jsonObject) {
        this.brightness = ModelUtils.getDouble(jsonObject.t("brightness"), 0);
        this.contrast = ModelUtils.getDouble(jsonObject.t("contrast"), 0);
        this.exposure = ModelUtils.getDouble(jsonObject.t("exposure"), 0);
        this.saturation = ModelUtils.getDouble(jsonObject.t("saturation"), 0);
        this.gamma = ModelUtils.getDouble(jsonObject.t("gamma"), 0);
        this.luminance = ModelUtils.getDouble(jsonObject.t("luminance"), 0);
        this.vibrance = ModelUtils.getDouble(jsonObject.t("vibrance"), 0);
        this.beauty = ModelUtils.getDouble(jsonObject.t("beauty"), 0);
        this.particle = ModelUtils.getDouble(jsonObject.t("particle"), 0);
        this.vignetting = ModelUtils.getDouble(jsonObject.t("vignetting"), 0);
        this.fade = ModelUtils.getDouble(jsonObject.t("fade"), 0);
        this.blur = ModelUtils.getDouble(jsonObject.t("blur"), 0);
        this.shappen = ModelUtils.getDouble(jsonObject.t("shappen"), 0);
        // Opacity is stored under "opacityValue", here and in toJson alike, and defaults to 1 when
        // absent.
        this.opacity = ModelUtils.getDouble(jsonObject.t("opacityValue"), 1);
        // realBlend keeps the raw integer while blend holds the BlendType it maps to. A missing
        // key gives 0.
        this.blend = BlendType.from(this.realBlend = ModelUtils.getInt(jsonObject.t("blend"), 0));
    }

    public VideoAdjust() {

    }

    /**
     * True when any value differs from its neutral default: 0 for the sliders, 1 for opacity,
     * normal for blend.
     */
    public boolean isValid() {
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
    public k toJson() {
        n json = new n();
        json.q("brightness", this.brightness);
        json.q("contrast", this.contrast);
        json.q("exposure", this.exposure);
        json.q("saturation", this.saturation);
        json.q("gamma", this.gamma);
        json.q("luminance", this.luminance);
        json.q("vibrance", this.vibrance);
        json.q("beauty", this.beauty);
        json.q("particle", this.particle);
        json.q("vignetting", this.vignetting);
        json.q("fade", this.fade);
        json.q("blur", this.blur);
        json.q("shappen", this.shappen);
        json.q("opacityValue", this.opacity);
        json.q("blend", this.blend.value);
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
