/*
 * Pairs an effect type string with a Parameter through plain getters and setters; both stay null
 * until set.
 */
package com.aldatro.video.model;

public class Transitions {
    private String effectType;
    private Parameter parameter;

    public String getEffectType() {
        return effectType;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public void setEffectType(String effectType) {
        this.effectType = effectType;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }
}
