/*
 * Generic base activity for music-album screens; once, when the class loads, it enables AppCompat
 * vector drawables from resources.
 */
package com.aldatro.video.ui.musicalbum;

import androidx.appcompat.app.AppCompatDelegate;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;

public class BaseMusicAlbumActivity<T extends AbstractPlaybackHandler> extends JFTBaseActivity {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

}
