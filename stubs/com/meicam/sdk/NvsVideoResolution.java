/* Stand-in for com.meicam.sdk.NvsVideoResolution of the Meishe video SDK (vendor jar with native code). */
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
