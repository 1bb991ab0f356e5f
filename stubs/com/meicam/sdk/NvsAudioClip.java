/* Stand-in for com.meicam.sdk.NvsAudioClip of the Meishe video SDK (vendor jar with native code): a clip of an audio track. */
package com.meicam.sdk;

public class NvsAudioClip extends NvsClip {
    NvsAudioClip(NvsTrack track, String filePath, NvsAVFileInfo info, long trimIn, long trimOut) {
        super(track, filePath, info, trimIn, trimOut);
    }
}
