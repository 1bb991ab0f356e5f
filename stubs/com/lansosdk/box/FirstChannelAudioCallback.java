/*
 * Stand-in for com.lansosdk.box.FirstChannelAudioCallback, an internal of the LanSong video SDK (vendor jar with native code,
 * served by no registry): takes the sound the first channel's video plays for a channel render (the stand-in plays none).
 */
package com.lansosdk.box;

public class FirstChannelAudioCallback implements AudioPlayer.AudioCallback {
    private final LSOChannelRender render;

    public FirstChannelAudioCallback(LSOChannelRender render) {
        this.render = render;
    }
}
