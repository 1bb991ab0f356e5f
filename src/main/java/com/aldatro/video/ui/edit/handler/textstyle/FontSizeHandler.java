/*
 * Edits the font size of selected text through one seek bar, where slider progress is the entity's
 * size fraction times 200. bindAsset opens the menu through the base class, stores the emphasize
 * flag and then wires the listener, so the flag is set before any drag arrives. Each drag writes
 * the new size to the selected text entity or, when none is selected, to every subtitle entry of
 * the attached music. Ordinary text is pushed to the editor, stored as the session selection and
 * posted; emphasized text only posts an EmphasizeTextEvent.
 */
package com.aldatro.video.ui.edit.handler.textstyle;

import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.model.EmphasizeTextEvent;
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
 * 文本大小编辑器
 */
public class FontSizeHandler extends BaseEditHandler<TimelineHost> {
    private IndicatorSeekBar fontSizeSeekBar;
    private boolean emphasize = false;

    public FontSizeHandler(EditState editState, RelativeLayout parent, TimelineHandler<TimelineHost> parentHandler) {
        super(editState, parent, parentHandler);
        showLoadingAnimation = false;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.edit_menu_text_font_size;
    }

    private void refreshProgress() {
        // Maps the stored fraction onto the slider: a size of 0.25 shows as progress 50.
        fontSizeSeekBar.setProgress(getSelectedTextEntity().getFontSizeInPercent() * 200);
    }

    public void bindAsset(SelectedAsset asset, boolean emphasize) {
        super.showEditMenu(asset);
        this.emphasize = emphasize;
        // The seek bar must be assigned here, before refreshProgress, which reads this field.
        fontSizeSeekBar = contentView.findViewById(R.id.edit_text_font_size_seek_bar);
        // Captured once per binding; every later drag edits this same object, not a selection read
        // again at drag time.
        final VideoTextEntity textEntity = getSelectedTextEntity();
        if (null != textEntity) {
            refreshProgress();
        }
        fontSizeSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (null != textEntity) {
                    // Inverse of refreshProgress: progress 50 becomes a size of 0.25.
                    textEntity.setFontSizeInPercent(seekParams.progressFloat / 200f);
                    if (!emphasize) {
                        getEditor().updateTextEntity(textEntity, false);
                        SelectedAsset asset = new SelectedAsset(textEntity);
                        // The same fresh SelectedAsset is stored in the shared edit state and then
                        // posted, so both see the entity just updated.
                        FontSizeHandler.this.editState.setSelectedAsset(asset);
                        getEventBus().post(asset);
                    } else {
                        // Emphasized text skips the editor update and the session selection; only
                        // the event carries the change.
                        getEventBus().post(new EmphasizeTextEvent(textEntity));
                    }
                } else {
                    // 音乐字幕
                    MediaAssetsComposition.AttachedMusic value = getAttachedMusic2();
                    if (null != value) {
                        List<VideoTextEntity> videoTextEntities = value.musicText.videoTextEntities;
                        if (videoTextEntities.isEmpty()) {
                            return;
                        }
                        // Every music subtitle entry gets the same size, then the attached music
                        // is pushed to the editor in one call.
                        for (VideoTextEntity textEntity : videoTextEntities) {
                            textEntity.setFontSizeInPercent(seekParams.progressFloat / 200f);
                        }
                        getEditor().updateAttachedMusic(value);
                    } else {
                        return;
                    }
                    // Reached only after the music subtitles were updated; without selected text
                    // or music text the drag changes nothing and posts nothing.
                    getEventBus().post(getSelection());
                }
            }
        });
    }

}
