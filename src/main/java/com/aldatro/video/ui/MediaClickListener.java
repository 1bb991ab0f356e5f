/*
 * Click handler for one recent media cell. It keeps the adapter and the item so CopyPathRunnable
 * can reach the activity and the media from a background thread.
 */
package com.aldatro.video.ui;

import android.view.View;

import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.utils.MainThreadHelper;

class MediaClickListener implements View.OnClickListener {
    final MediaAdapter adapter;
    LocalMedia media;

    MediaClickListener(MediaAdapter adapter, LocalMedia item) {
        this.adapter = adapter;
        this.media = item;
    }

    @Override
    public void onClick(View v) {
        MainThreadHelper.getInstance().runOnBackground(new CopyPathRunnable(this));
    }


}
