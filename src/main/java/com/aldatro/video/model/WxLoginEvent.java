/*
 * Serializable event with one chargeVip flag, passed to the constructor and changeable later
 * through the setter.
 */
package com.aldatro.video.model;

import java.io.Serializable;

public class WxLoginEvent extends BaseEvent implements Serializable {

    private boolean chargeVip;

    public WxLoginEvent(boolean chargeVip) {
        this.chargeVip = chargeVip;
    }

    public boolean isChargeVip() {
        return chargeVip;
    }

    public void setChargeVip(boolean chargeVip) {
        this.chargeVip = chargeVip;
    }
}
