/*
 * Event carrying a single tab index and marked Serializable.
 */
package com.aldatro.video.model;

import java.io.Serializable;

public class JumpEvent extends BaseEvent implements Serializable {

    public int tabIndex;

    public JumpEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
