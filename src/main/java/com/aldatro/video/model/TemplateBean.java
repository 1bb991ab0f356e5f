/*
 * Holds one template's settings as private fields behind plain getters and setters: volume, fonts,
 * background colour, fill scale, a material limit, effects, rhythm effect groups, render size
 * type, and per-image durations and effects. No accessor validates or converts anything, so each
 * getter returns exactly what was last set, or the field default.
 */
package com.aldatro.video.model;

import java.util.List;

public class TemplateBean {
    /**
     * Explicitly starts at 0, the same as the int default; the other numeric fields start at 0 or
     * 0.0 and every object field at null until set.
     */
    private int hasVideo = 0;
    private int volume;
    private List<String> fonts;
    private String backgroundColor;
    private double fillScale;
    /**
     * The accessors keep the same snake-case spelling: getMaterial_limit and setMaterial_limit.
     */
    private MaterialLimitBean material_limit;
    private Effects effects;
    private List<RhythmEffectsGroup> rhythmEffectsGroup;
    private int renderSizeType;
    private List<Integer> imageDurations;
    private List<String> imageEffects;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public Effects getEffects() {
        return effects;
    }

    public double getFillScale() {
        return fillScale;
    }

    public List<String> getFonts() {
        return fonts;
    }

    public int getHasVideo() {
        return hasVideo;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies it changes this bean;
     * the same holds for the other list getters and for the setters, which store the given
     * reference.
     */
    public List<Integer> getImageDurations() {
        return imageDurations;
    }

    public List<String> getImageEffects() {
        return imageEffects;
    }

    public MaterialLimitBean getMaterial_limit() {
        return material_limit;
    }

    public int getRenderSizeType() {
        return renderSizeType;
    }

    public List<RhythmEffectsGroup> getRhythmEffectsGroup() {
        return rhythmEffectsGroup;
    }

    public int getVolume() {
        return volume;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setEffects(Effects effects) {
        this.effects = effects;
    }

    public void setFillScale(double fillScale) {
        this.fillScale = fillScale;
    }

    public void setFonts(List<String> fonts) {
        this.fonts = fonts;
    }

    public void setHasVideo(int hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setImageDurations(List<Integer> imageDurations) {
        this.imageDurations = imageDurations;
    }

    public void setImageEffects(List<String> imageEffects) {
        this.imageEffects = imageEffects;
    }

    public void setMaterial_limit(MaterialLimitBean material_limit) {
        this.material_limit = material_limit;
    }

    public void setRenderSizeType(int renderSizeType) {
        this.renderSizeType = renderSizeType;
    }

    public void setRhythmEffectsGroup(List<RhythmEffectsGroup> rhythmEffectsGroup) {
        this.rhythmEffectsGroup = rhythmEffectsGroup;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
