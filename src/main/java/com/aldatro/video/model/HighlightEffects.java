/*
 * Effect description whose private fields are reached only through getters and setters: an id, a
 * type string and a Parameter object. Nothing is validated or defaulted, so each getter returns
 * null until its setter has run.
 */
package com.aldatro.video.model;

public class HighlightEffects {
    private String effectId;
    private String effectType;
    private Parameter parameter;

    public String getEffectId() {
        return effectId;
    }

    public String getEffectType() {
        return effectType;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }

    public void setEffectType(String effectType) {
        this.effectType = effectType;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }
}
