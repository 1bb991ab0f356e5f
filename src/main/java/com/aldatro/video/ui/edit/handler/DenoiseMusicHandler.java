/*
 * Toggles noise reduction on one attached music track. bindAttachedMusic opens the panel, stores
 * the track and wires the button. A click turns denoising off, reuses an existing denoised file,
 * or runs AudioEditorManager to produce one. Each change is written back through the editor,
 * updates the icon and posts a preview event.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.PreviewTimelineEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.audiofx.AudioEditorManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.widget.CardMessageDialog;
import com.meicam.sdk.NvsClip;

import java.io.File;

public class DenoiseMusicHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    /**
     * The track shown in the panel; its denoise flag and music.denoiseUrl are changed in place and
     * then passed to updateAttachedMusic.
     */
    private MediaAssetsComposition.AttachedMusic attachedMusic;
    private CardMessageDialog denoiseHelper;
    private ImageView denoiseIcon;


    public DenoiseMusicHandler(EditState session, RelativeLayout rootView, TimelineHandler<T> owner) {
        super(session, rootView, owner);
        denoiseHelper = new CardMessageDialog(getActivity2());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_denoise_music;
    }

    private void denoiseAudio() {
        if (attachedMusic == null) {
            return;
        }
        // onFinish shows a failure toast and leaves the track untouched. onSuccess stores the
        // returned path, so later toggles can skip processing.
        String url = getComposition2().getUrl(attachedMusic);
        AudioEditorManager.getInstance().denoise(getActivity2(), url, new AudioEditorManager.ResultCallback() {
            @Override
            public void onFinish() {
                getActivity2().showToast("降噪失败");
            }

            @Override
            public void onSuccess(String result) {
                attachedMusic.denoise = true;
                attachedMusic.music.denoiseUrl = result;

                getEditor().updateAttachedMusic(attachedMusic);
                refreshDenoiseIcon();
                postPreviewSeek();
            }
        });
    }

    private void onDenoiseClicked(View view) {
        if (attachedMusic == null) {
            return;
        }

        // Off with an existing denoised file: switch on without reprocessing. Off without one: run
        // denoising, which switches on only on success. On: switch off, keeping the file for
        // later.
        if (!attachedMusic.denoise) {
            if (new File(attachedMusic.music.denoiseUrl).exists()) {
                attachedMusic.denoise = true;
                getEditor().updateAttachedMusic(attachedMusic);
                refreshDenoiseIcon();
                postPreviewSeek();
            } else {
                denoiseAudio();
            }
        } else {
            attachedMusic.denoise = false;
            getEditor().updateAttachedMusic(attachedMusic);
            refreshDenoiseIcon();
            postPreviewSeek();
        }
    }

    private void postPreviewSeek() {
        // Asks the preview to play 3000000 units from the music clip's timeline in point so the
        // change can be heard. Nothing is posted if the editor has no clip for the track.
        NvsClip clip = getEditor().getMusicClip(attachedMusic);
        if (clip != null) {
            getEventBus().post(new PreviewTimelineEvent(clip.getInPoint(), 3000000L));
        }
    }

    /**
     * Does nothing before a track is bound.
     */
    private void refreshDenoiseIcon() {
        if (attachedMusic != null) {
            denoiseIcon.setImageResource(attachedMusic.denoise ? R.drawable.sub_menu_enhanc_on : R.drawable.sub_menu_enhanc_off);
        }
    }

    public void bindAttachedMusic(SelectedAsset selectedAsset, MediaAssetsComposition.AttachedMusic attachedMusic) {
        // Must run before any click, since it sets the content view used below and the track that
        // the click handler reads.
        super.showEditMenu(selectedAsset);
        this.attachedMusic = attachedMusic;

        denoiseIcon = contentView.findViewById(R.id.denoise_iv);
        refreshDenoiseIcon();
        contentView.findViewById(R.id.handler_btn).setOnClickListener(this::onDenoiseClicked);
    }


}
