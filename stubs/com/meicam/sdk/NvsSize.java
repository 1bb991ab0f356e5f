/* Stand-in for com.meicam.sdk.NvsSize of the Meishe video SDK (vendor jar with native code). */
package com.meicam.sdk;

public class NvsSize {
    public int width;
    public int height;

    public NvsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
