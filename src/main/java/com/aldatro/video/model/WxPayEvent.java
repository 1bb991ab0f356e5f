/*
 * Serializable event with no payload; the constructor only calls the BaseEvent constructor.
 */
package com.aldatro.video.model;

import java.io.Serializable;

public class WxPayEvent extends BaseEvent implements Serializable {

    public WxPayEvent() {
        super();

    }
}
