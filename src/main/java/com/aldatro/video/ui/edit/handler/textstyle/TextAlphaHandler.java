/*
 * Lets the user change text opacity with a slider in an edit panel. showEditMenu picks the entity
 * to edit, starts the slider from its alpha on a 0–100 scale, and installs a listener that maps
 * slider progress back to 0–1. When music is attached, the listener writes the value into every
 * music text. Otherwise it goes through KeyframeEditor and then refreshes the keyframe views and
 * the timeline.
 */
package com.aldatro.video.ui.edit.handler.textstyle;

import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.List;

public class TextAlphaHandler extends BaseEditHandler<TimelineHost> {
    private VideoTextEntity textEntity;
    /**
     * Opacity on a 0–1 scale; it stays 1 when no text entity is found, so the slider then starts
     * at 100.
     */
    private float textAlpha = 1f;

    public TextAlphaHandler(EditState editState, RelativeLayout panelView, TimelineHandler<TimelineHost> timelineHandler) {
        super(editState, panelView, timelineHandler);
        showLoadingAnimation = false;
    }

    private boolean hasAttachedMusic() {
        return getAttachedMusic2() != null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_text_alpha_set;
    }

    @Override
    public void showEditMenu(SelectedAsset data) {
        super.showEditMenu(data);
        // Attached music takes precedence: when it has texts, the first one replaces the selected
        // entity as the source of the starting value.
        textEntity = getSelectedTextEntity();
        MediaAssetsComposition.AttachedMusic music = getAttachedMusic2();
        if (music!=null){
            List<VideoTextEntity> videoTextEntities = music.musicText.videoTextEntities;
            if (!videoTextEntities.isEmpty()) {
                textEntity = videoTextEntities.get(0);
            }
        }

        if (textEntity != null) {
            textAlpha = textEntity.getTextAlpha();
            textAlpha = textEntity.getTextAlpha();
        }

        IndicatorSeekBar progressBar = contentView.findViewById(R.id.text_alpha_progressBar);
        // Scales 0–1 opacity to the slider's 0–100 range; for example, alpha 0.4 puts the slider
        // at 40.
        progressBar.setProgress(textAlpha * 100F);
        progressBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if(hasAttachedMusic()){
                    MediaAssetsComposition.AttachedMusic music = getAttachedMusic2();
                    if (music==null){
                        return;
                    }
                    List<VideoTextEntity> videoTextEntities = music.musicText.videoTextEntities;
                    if (videoTextEntities.isEmpty()) {
                        return;
                    }
                    // Every music text gets the same opacity, so progressFloat 45.5 gives 0.455.
                    // Its stroke alpha is set equal to it, so fill and stroke fade together.
                    for (VideoTextEntity entity : videoTextEntities){
                        entity.setTextAlpha(seekParams.progressFloat/100F);
                        entity.setStrokeAlpha(entity.getTextAlpha());
                    }
                    // Pushes all changed music texts to the editor in one call after the loop.
                    getEditor().updateAttachedMusic(music);
                } else {
                    if (textEntity != null) {
                        getEditor().updateTextEntity(textEntity, false);
                        finishEdit();
                        // The boolean from setTextOpacity chooses the refresh: true adds a text
                        // keyframe and posts an event to rebuild all keyframe views, while false
                        // only refreshes the existing keyframe view.
                        if (KeyframeEditor.setTextOpacity(getEditor().getTextFx(textEntity), getEditor().getCurrentPosition(), textEntity, editState.getTemplateComposition(), seekParams.progressFloat / 100F)) {
                            timeline.addTextKeyFrame(textEntity);
                            getEventBus().post(new RebuildAllKeyframeView());
                        } else {
                            timeline.refreshKeyFrameView();
                        }
                        getEditor().refreshTimeline();
                    }
                }
            }
        });
    }
}
