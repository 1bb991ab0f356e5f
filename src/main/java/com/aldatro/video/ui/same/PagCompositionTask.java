/*
 * Posted to the main thread by EffectsLoader. It builds a 720x1280 PAGComposition from pagBuild
 * and sets it on pagView, then shows the total time. It merges extra copies of the music so the
 * audio covers the video, hides the loading view, and attaches PagAnimationListener.
 */
package com.aldatro.video.ui.same;

import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.aldatro.video.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.libpag.PAGComposition;

class PagCompositionTask implements Runnable {
    final EffectsLoader loader;

    PagCompositionTask(EffectsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        PAGComposition pagComposition = PAGComposition.Make(720, 1280);
        loader.buildComposition(pagComposition);
        // Without a pagView, the built composition is dropped and the loading view stays visible.
        if (loader.activity.pagView == null) {
            return;
        }
        loader.activity.pagView.setRepeatCount(-1);
        loader.activity.pagView.setComposition(pagComposition);
        loader.activity.pagView.setVideoEnabled(true);
        loader.activity.tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(loader.activity.pagView.duration() / 1000)));
        int audioDuration = loader.activity.mediaPlayer.getDuration();
        int videoDuration = (int) (loader.activity.pagView.duration() / 1000);
        // Repeat the music so that it covers the whole composition
        if (audioDuration > 0) {
            // Both durations are compared in the same units. For example, a video of 25,000 and
            // audio of 10,000 give 2, and the remainder of 5,000 is over 500, so times becomes 3
            // and two extra copies are merged.
            int times = videoDuration / audioDuration;
            if (videoDuration % audioDuration > 500) {
                times++;
            }
            // When times is 0 or 1, customAudioPath keeps its earlier value.
            if (times > 1) {
                List<String> audioList = new ArrayList();
                for (int i = 0; i < times - 1; i++) {
                    audioList.add(loader.activity.audioPath);
                }
                loader.activity.customAudioPath = AudioEditor.mergeAudios(loader.activity.audioPath, audioList);
            }
        }
        loader.activity.avLoading.hide();
        loader.activity.pagView.addListener(new PagAnimationListener(this));
        if (loader.activity.isPaused && loader.autoPlay) {
            loader.activity.togglePlay();
        }
    }
}
