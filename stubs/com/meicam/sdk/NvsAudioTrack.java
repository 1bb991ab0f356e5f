/* Stand-in for com.meicam.sdk.NvsAudioTrack of the Meishe video SDK (vendor jar with native code): a track of audio clips. */
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {
    NvsAudioTrack(NvsTimeline timeline) {
        super(timeline);
    }

    @Override
    NvsClip newClip(String filePath, NvsAVFileInfo info, long trimIn, long trimOut) {
        return new NvsAudioClip(this, filePath, info, trimIn, trimOut);
    }

    @Override
    NvsFx newTransition(String builtinName, NvsCustomVideoFx.Renderer renderer) {
        return new NvsFx(builtinName, renderer);
    }

    @Override
    public int getIndex() {
        return timeline.audioTracks.indexOf(this);
    }

    @Override
    public NvsAudioClip getClipByIndex(int clipIndex) {
        return (NvsAudioClip) super.getClipByIndex(clipIndex);
    }

    @Override
    public NvsAudioClip appendClip(String filePath) {
        return (NvsAudioClip) super.appendClip(filePath);
    }

    @Override
    public NvsAudioClip appendClip(String filePath, long trimIn, long trimOut) {
        return (NvsAudioClip) super.appendClip(filePath, trimIn, trimOut);
    }

    @Override
    public NvsAudioClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        return (NvsAudioClip) super.addClip(filePath, inPoint, trimIn, trimOut);
    }
}
