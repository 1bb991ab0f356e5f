/*
 * Serializable event with no payload; the constructor only calls the BaseEvent constructor.
 */
package com.aldatro.video.model;

import java.io.Serializable;

public class WxLogoutEvent extends BaseEvent implements Serializable {

    public WxLogoutEvent() {
        super();

    }
}
