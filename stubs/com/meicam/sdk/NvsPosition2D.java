/* Stand-in for com.meicam.sdk.NvsPosition2D of the Meishe video SDK (vendor jar with native code). */
package com.meicam.sdk;

public class NvsPosition2D {
    public float x;
    public float y;

    public NvsPosition2D(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
