/*
 * Works out a file path for a tapped recent media item on a background thread, then posts a
 * one-item list to OpenEditorRunnable on the main thread, which opens the editor. On Android 10
 * and later, an item with no local path is first copied through AndroidQTransformUtils, which
 * yields the path used.
 */
package com.aldatro.video.ui;

import android.os.Build;
import android.text.TextUtils;

import com.luck.picture.lib.tools.AndroidQTransformUtils;
import com.aldatro.video.utils.FileNameUtils;
import com.aldatro.video.utils.MainThreadHelper;

import java.util.ArrayList;

class CopyPathRunnable implements Runnable {
    MediaClickListener listener;

    CopyPathRunnable(MediaClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ArrayList<String> urls = new ArrayList<>();
        String realPath = listener.media.getLocalPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 大于等于android 10
            if (TextUtils.isEmpty(realPath)) {
                realPath = AndroidQTransformUtils.copyPathToAndroidQ(listener.adapter.activity, listener.media.getId(), listener.media.getPath(), listener.media.getWidth(), listener.media.getHeight(), listener.media.getMimeType(), FileNameUtils.getName(listener.media.getPath()) + ".mp4");
            }
        }
        // The list holds exactly one entry. Below Android 10 that entry is the local path as read,
        // even when it is empty.
        urls.add(realPath);
        MainThreadHelper.getInstance().runOnMain(new OpenEditorRunnable(this, urls));
    }
}
