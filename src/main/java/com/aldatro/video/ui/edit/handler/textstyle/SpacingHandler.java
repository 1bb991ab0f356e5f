/*
 * Edits letter spacing and line spacing with two seek bars, either for the selected text or, when
 * the attached music has subtitle entries, for all of those entries at once. showEditMenu picks
 * one entity to seed both sliders (the first music subtitle entry wins over the selected text),
 * converts its values to slider positions and attaches the listeners. Each listener checks again
 * for music subtitles on every drag, so the target is chosen at drag time. Text edits update the
 * editor, post a SelectedAsset and refresh the timeline; music edits update the attached music in
 * a single call.
 */
package com.aldatro.video.ui.edit.handler.textstyle;

import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.List;

/**
 * 文本间距编辑器
 */
public class SpacingHandler extends BaseEditHandler<TimelineHost> {
    private IndicatorSeekBar lineSpaceSeekBar;
    private IndicatorSeekBar textSpaceSeekBar;
    /**
     * Entity whose values seed the sliders and which receives edits when no music subtitles exist.
     */
    private VideoTextEntity textEntity;
    /**
     * Overwritten in showEditMenu before the line-space slider reads it.
     */
    private float lineSpaceValue = 0.3f;

    public SpacingHandler(EditState editState, RelativeLayout parent, TimelineHandler<TimelineHost> parentHandler) {
        super(editState, parent, parentHandler);
        showLoadingAnimation = false;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.edit_menu_text_spacing;
    }

    /**
     * True only when attached music exists and holds at least one subtitle entry; both listeners
     * use this to pick their target.
     */
    private boolean hasAttachedMusicText() {
        MediaAssetsComposition.AttachedMusic value = getAttachedMusic2();
        return null != value && !value.musicText.videoTextEntities.isEmpty();
    }

    @Override
    public void showEditMenu(SelectedAsset selection) {
        super.showEditMenu(selection);
        textEntity = getSelectedTextEntity();
        MediaAssetsComposition.AttachedMusic value = getAttachedMusic2();
        if (null != value) {
            List<VideoTextEntity> videoTextEntities = value.musicText.videoTextEntities;
            if (!videoTextEntities.isEmpty()) {
                // The first music subtitle entry stands in for all of them, since the listeners
                // write one shared value to every entry.
                textEntity = videoTextEntities.get(0);
            }
        }

        // With neither selected text nor music subtitles the menu still opens, but no seek bar is
        // found or bound.
        if (null == textEntity) {
            return;
        }

        textSpaceSeekBar = contentView.findViewById(R.id.edit_text_space_seek_bar);
        lineSpaceSeekBar = contentView.findViewById(R.id.edit_line_space_seek_bar);
        // Line-space progress is lineSpace × 20 − 25: a line space of 2.0 gives progress 15,
        // reversed in the listener below.
        lineSpaceValue = textEntity.getLineSpace() * 20 - 25;
        // Letter-space progress is textSpace × 20: a spacing of 0.5 gives progress 10.
        textSpaceSeekBar.setProgress(textEntity.getTextSpace() * 20);
        lineSpaceSeekBar.setProgress(lineSpaceValue);
        textSpaceSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                //默认字幕编辑
                if (!hasAttachedMusicText()) {
                    // Inverse of the setup mapping: progress 10 becomes a text space of 0.5.
                    textEntity.setTextSpace(seekParams.progressFloat / 20f);
                    getEditor().updateTextEntity(textEntity, false);
                    getEventBus().post(new SelectedAsset(textEntity));
                    // The timeline refresh comes after the editor update so it reflects the new
                    // spacing.
                    getEditor().refreshTimeline();
                } else {
                    MediaAssetsComposition.AttachedMusic value = getAttachedMusic2();
                    if (null != value) {
                        List<VideoTextEntity> videoTextEntities = value.musicText.videoTextEntities;
                        if (videoTextEntities.isEmpty()) {
                            return;
                        }
                        // Every music subtitle entry gets the same spacing. An empty list is
                        // handled by the selected-entity branch above.
                        for (VideoTextEntity textEntity : videoTextEntities) {
                            textEntity.setTextSpace(seekParams.progressFloat / 20f);
                        }
                        getEditor().updateAttachedMusic(value);
                    }
                }
            }
        });

        lineSpaceSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                //默认字幕编辑
                if (!hasAttachedMusicText()) {
                    // Inverse of the setup mapping: progress 15 gives (15 + 25) / 20 = 2.0.
                    textEntity.setLineSpace((seekParams.progressFloat + 25) / 20f);
                    getEditor().updateTextEntity(textEntity, false);
                    getEventBus().post(new SelectedAsset(textEntity));
                    getEditor().refreshTimeline();
                } else {
                    MediaAssetsComposition.AttachedMusic value = getAttachedMusic2();
                    if (null != value) {
                        List<VideoTextEntity> videoTextEntities = value.musicText.videoTextEntities;
                        if (videoTextEntities.isEmpty()) {
                            return;
                        }
                        // As with letter spacing, all music subtitle entries share one line-space
                        // value.
                        for (VideoTextEntity textEntity : videoTextEntities) {
                            textEntity.setLineSpace((seekParams.progressFloat + 25) / 20f);
                        }
                        getEditor().updateAttachedMusic(value);
                    }
                }
            }
        });

    }
}
