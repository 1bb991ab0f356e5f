/*
 * Plain data for blending an effect: duration, frame rate, shader path and two blend modes.
 * blendMode starts at -1 while videoBlendMode starts at 0, and toString prints all five fields.
 */
package com.aldatro.video.model;

public class EffectBlendBean {
    public float duration;

    public int videoBlendMode;

    public String shaderPath;

    public int blendMode = -1;

    public int fps;

    @Override
    public String toString() {
        return "EffectBlendBean{" +
                "duration=" + duration +
                ", videoBlendMode=" + videoBlendMode +
                ", shaderPath='" + shaderPath + '\'' +
                ", blendMode=" + blendMode +
                ", fps=" + fps +
                '}';
    }
}
