/* Stand-in for com.meicam.sdk.NvsRational of the Meishe video SDK (vendor jar with native code). */
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
