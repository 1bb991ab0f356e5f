/*
 * Keeps one lazily created, shared instance around an optional MediaPlayer field, and release
 * stops and frees that player, then clears the field so a repeat call does nothing.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.media.MediaPlayer;

public class BgmPlayer {
    private static BgmPlayer instance;
    private MediaPlayer player;

    public static BgmPlayer getInstance(){
        if(instance == null) {
            synchronized (BgmPlayer.class) {
                if (instance == null) instance = new BgmPlayer();
            }
        }

        return instance;
    }

    private BgmPlayer(){

    }

    public void release(){
        if(player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

}
