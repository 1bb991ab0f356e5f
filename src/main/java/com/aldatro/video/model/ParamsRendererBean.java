/*
 * Holds seven rendering adjustment values, each starting at 1f. Callers can read one of them by
 * ParamsType or put them all back to 1f.
 */
package com.aldatro.video.model;

public class ParamsRendererBean {

    public Float hue = 1f;
    public Float saturation = 1f;
    public Float value = 1f;
    public Float contrast = 1f;
    public Float exposure = 1f;
    public Float sharpen = 1f;
    public Float balance = 1f;

    /**
     * Each listed constant returns its own field, which can be null because the fields are public
     * Float. Any other constant falls through to 1f, and a null type throws NullPointerException
     * at the switch.
     */
    public Float getValueByType(VevEditBean.ParamsType type) {
        switch (type) {
            case LIANGDU:
                return value;
            case DUIBI:
                return contrast;
            case BAOHE:
                return saturation;
            case RUIHUA:
                return sharpen;
            case PINGHENG:
                return balance;
            case SEDU:
                return hue;
            case PUGUANG:
                return exposure;
        }
        return 1f;
    }

    public void reset() {
        hue = 1f;
        saturation = 1f;
        value = 1f;
        contrast = 1f;
        exposure = 1f;
        sharpen = 1f;
        balance = 1f;
    }

}
