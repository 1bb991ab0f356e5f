/*
 * Extracts the selected clip's audio into a WAV file and adds it to the composition as an attached
 * music track, muting the clip itself. extractAudio creates the composition's musics folder, shows
 * a loading indicator and starts the extraction. Its success callback dismisses the indicator and
 * hands the file path to addExtractedAudio. That method builds the track from the clip's timeline
 * position and trim, registers it with the composition and the editor, and posts events so other
 * views reload. On failure only the indicator is dismissed.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.widget.RelativeLayout;

import com.aldatro.video.model.RefreshMainViewEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.meicam.sdk.NvsClip;

import java.io.File;
import java.util.UUID;

public class ExtractAudioHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    public ExtractAudioHandler(EditState operationState, RelativeLayout parentLayout, TimelineHandler<T> observer) {
        super(operationState, parentLayout, observer);
    }

    private void addExtractedAudio(String audioPath) {
        recordEdit("音频分割");
        NvsClip nvsClip = getEditor().getClip(getSelectedMediaAsset());
        if (nvsClip == null) {
            return;
        }
        MediaAssetsComposition.AttachedMusic attachedMusic = new MediaAssetsComposition.AttachedMusic();
        // The track starts where the clip sits on the timeline, converted from microseconds to
        // seconds, and takes the clip's trim start and on-timeline length, so it lines up with the
        // clip's picture.
        attachedMusic.startTime = (double) nvsClip.getInPoint() / microsPerSecond;
        attachedMusic.musicTrimRange.setStartTime(nvsClip.getTrimIn());
        attachedMusic.musicTrimRange.setDuration(nvsClip.getOutPoint() - nvsClip.getInPoint());
        attachedMusic.music.setUrl(audioPath, getComposition2().editorDirectory);
        attachedMusic.volume = getSelectedMediaAsset().volume;
        attachedMusic.music.name = "视频原声";
        // Whole seconds, rounded up: a 2,500,000 µs range gives ceil(2.5) = 3.
        attachedMusic.music.duration = (int)Math.ceil(attachedMusic.musicTrimRange.getDurationL() / 1000000.0);
        getComposition2().getAttachedMusic().add(attachedMusic);
        getEditor().addAttachedMusic(attachedMusic);
        // The clip's volume moves to the new track and the clip drops to 0, so the sound is not
        // heard twice.
        getSelectedMediaAsset().volume = 0;
        getEditor().updateVolume(getSelectedMediaAsset());
        getEventBus().post(new ResetCompositionEvent(getComposition2()));
        getEventBus().post(new RefreshMainViewEvent());
    }

    public void extractAudio(SelectedAsset asset) {
        // Replaces the selection with a fresh SelectedAsset for the same media asset, which
        // getSelectedMediaAsset reads when the callback runs later.
        editState.setSelectedAsset(new SelectedAsset(asset.selectedMediaAsset));
        MediaFileHelper musicLoader = new MediaFileHelper();
        String musicDir = FileUtils.joinPaths(getComposition2().editorDirectory, "musics");
        if (!new File(musicDir).exists()) {
            new File(musicDir).mkdirs();
        }
        getActivity2().showLoadingDelayed(LoadingType.NONE);
        // A random UUID names each output, so repeated extractions do not overwrite an earlier
        // WAV.
        String outputPath = FileUtils.joinPaths(musicDir, UUID.randomUUID().toString() + ".wav");
        musicLoader.extractAudio(getSelectedMediaAsset().getRealPath(), outputPath, new MediaFileHelper.ConvertListener() {
            @Override
            public void onSuccess(String audioPath) {
                getActivity2().dismissLoadingLater();
                addExtractedAudio(audioPath);
            }

            @Override
            public void onError(String message) {
                getActivity2().dismissLoadingLater();
            }
        });
    }
}
