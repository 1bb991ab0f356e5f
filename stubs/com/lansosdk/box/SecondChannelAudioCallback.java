/*
 * Stand-in for com.lansosdk.box.SecondChannelAudioCallback, an internal of the LanSong video SDK (vendor jar with native code,
 * served by no registry): takes the sound the second channel's video plays for a channel render (the stand-in plays none).
 */
package com.lansosdk.box;

public class SecondChannelAudioCallback implements AudioPlayer.AudioCallback {
    private final LSOChannelRender render;

    public SecondChannelAudioCallback(LSOChannelRender render) {
        this.render = render;
    }
}
