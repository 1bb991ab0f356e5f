package com.aldatro.video.ui.edit.handler.textstyle;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatro.video.model.EmphasizeTextEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本排版：左对齐、居中、右对齐（对应 VideoTextEntity 的 alignment 0、1、2）
 */
public class SortStyleHandler extends BaseEditHandler<TimelineHost> {
    private static final String[] ALIGNMENT_NAMES = {"左对齐", "居中", "右对齐"};
    private final List<TextView> options = new ArrayList<>();
    private LinearLayout optionRow;
    private boolean emphasize = false;

    public SortStyleHandler(EditState editState, RelativeLayout parent, TimelineHandler<TimelineHost> parentHandler) {
        super(editState, parent, parentHandler);
        showLoadingAnimation = false;
    }

    /**
     * In emphasize mode a change is only posted as an EmphasizeTextEvent, like the other style
     * panels.
     */
    public void bindAsset(SelectedAsset asset, boolean emphasize) {
        super.showEditMenu(asset);
        this.emphasize = emphasize;
        if (optionRow == null) {
            optionRow = new LinearLayout(getActivity2());
            optionRow.setOrientation(LinearLayout.HORIZONTAL);
            optionRow.setGravity(Gravity.CENTER);
            for (int i = 0; i < ALIGNMENT_NAMES.length; i++) {
                final int alignment = i;
                TextView option = new TextView(getActivity2());
                option.setText(ALIGNMENT_NAMES[i]);
                option.setGravity(Gravity.CENTER);
                option.setOnClickListener(v -> applyAlignment(alignment));
                optionRow.addView(option, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                options.add(option);
            }
        }
        if (optionRow.getParent() == null) {
            container.addView(optionRow, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        contentView = optionRow;
        startSort();
    }

    /**
     * Shows the alignment of the text being edited: the selected text, or else the first subtitle
     * of the attached music.
     */
    public void startSort() {
        VideoTextEntity entity = getSelectedTextEntity();
        if (entity == null) {
            MediaAssetsComposition.AttachedMusic music = getAttachedMusic2();
            if (music != null && !music.musicText.videoTextEntities.isEmpty()) {
                entity = music.musicText.videoTextEntities.get(0);
            }
        }
        int alignment = entity == null ? 1 : entity.getAlignment();
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setTextColor(i == alignment ? Color.WHITE : Color.GRAY);
        }
    }

    private void applyAlignment(int alignment) {
        VideoTextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            textEntity.setAlignment(alignment);
            if (!emphasize) {
                getEditor().updateTextEntity(textEntity, false);
                SelectedAsset asset = new SelectedAsset(textEntity);
                editState.setSelectedAsset(asset);
                getEventBus().post(asset);
            } else {
                getEventBus().post(new EmphasizeTextEvent(textEntity));
            }
        } else {
            // 音乐字幕
            MediaAssetsComposition.AttachedMusic music = getAttachedMusic2();
            if (music == null || music.musicText.videoTextEntities.isEmpty()) {
                return;
            }
            for (VideoTextEntity entity : music.musicText.videoTextEntities) {
                entity.setAlignment(alignment);
            }
            getEditor().updateAttachedMusic(music);
            getEventBus().post(getSelection());
        }
        startSort();
    }
}
