/*
 * Bean for one effect: an id, a type and a Parameter object, each with a getter and setter. No
 * field has a default, so all three start as null.
 */
package com.aldatro.video.model;

public class SecondEffects {

    private String effectId;
    private String effectType;
    private Parameter parameter;

    public String getEffectId() {
        return effectId;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }

    public String getEffectType() {
        return effectType;
    }

    public void setEffectType(String effectType) {
        this.effectType = effectType;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

}
