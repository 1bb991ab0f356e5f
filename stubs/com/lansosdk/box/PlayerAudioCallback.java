/*
 * Stand-in for com.lansosdk.box.PlayerAudioCallback, an internal of the LanSong video SDK (vendor jar with native code,
 * served by no registry): takes the sound the music player plays for a channel render (the stand-in plays none).
 */
package com.lansosdk.box;

public class PlayerAudioCallback implements AudioPlayer.AudioCallback {
    private final LSOChannelRender render;

    public PlayerAudioCallback(LSOChannelRender render) {
        this.render = render;
    }
}
