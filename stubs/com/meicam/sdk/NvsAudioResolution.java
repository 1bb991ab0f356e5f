/* Stand-in for com.meicam.sdk.NvsAudioResolution of the Meishe video SDK (vendor jar with native code). */
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
