/*
 * Runs on the main thread after LayerLoader finishes. It fills a 720x1280 composition, sets it on
 * the activity's preview view to loop forever, shows the total time and sizes the music playlist
 * to the animation. It stops early if the preview view was cleared; otherwise it attaches a
 * PlaybackListener and may start playback.
 */
package com.aldatro.video.ui.template;

import com.aldatro.video.utils.TimeFormatUtils;

import org.libpag.PAGComposition;

class CompositionBuilder implements Runnable {
    final LayerLoader loader;

    CompositionBuilder(LayerLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        PAGComposition composition = PAGComposition.Make(720, 1280);
        loader.addLayersToComposition(composition);
        if (loader.activity.pagView == null) {
            return;
        }
        loader.activity.pagView.setRepeatCount(-1);
        loader.activity.pagView.setComposition(composition);
        loader.activity.pagView.setVideoEnabled(true);
        loader.activity.tvCurrentTotal.setText(TimeFormatUtils.formatClock(loader.activity.pagView.duration() / 1000));
        int musicDuration = loader.activity.musicPlayer.getDuration();
        int pagDuration = (int) (loader.activity.pagView.duration() / 1000);
        if (musicDuration > 0) {
            int count = pagDuration / musicDuration;
            // Both durations are in milliseconds. A remainder over 500 ms counts as one more play,
            // so 9,600 ms of animation over 3,000 ms of music gives 3 + 1 = 4.
            count += pagDuration % musicDuration > 500 ? 1 : 0;
            if (count > 1) {
                loader.activity.musicPaths.clear();
                for (int i = 0; i < count - 1; i++)
                    loader.activity.musicPaths.add(loader.activity.musicPath);
            } else {
                loader.activity.musicPaths.add(loader.activity.musicPath);
            }
        }
        loader.activity.avLoading.hide();
        loader.activity.pagView.addListener(new PlaybackListener(this));
        if (loader.activity.isPaused && loader.autoPlay) {
            loader.activity.togglePlay();//自动播放
        }
    }
}
