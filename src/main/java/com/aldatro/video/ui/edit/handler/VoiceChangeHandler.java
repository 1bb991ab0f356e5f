/*
 * Shows voice options in a horizontal list and applies the tapped one to the selected attached
 * music. AudioEditorManager processes the music's original file asynchronously; on success the
 * music's URL is replaced with the result, the editor is updated, and a preview of the trimmed
 * range is posted. selectedVoiceIndex is shared between binding and clicks so only the tapped row
 * shows the check mark.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.PreviewTimelineEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.audiofx.AudioEditorManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;

/**
 * 变音处理
 */
public class VoiceChangeHandler<T extends TimelineHost>  extends BaseEditHandler<T> {
    /**
     * -1 means no row is highlighted. The value lives on the handler, not on the music, so it
     * carries over between showEditMenu calls.
     */
    private int selectedVoiceIndex = -1;
    private RecyclerView voiceList;

    public VoiceChangeHandler(EditState editState, RelativeLayout rl_content_layout, TimelineHandler<T> timelineHost) {
        super(editState, rl_content_layout, timelineHost);
    }

    /**
     * 应用声音变音操作
     */
    private void applyVoiceChange(AudioEditorManager.VoiceOption data) {
        // Returns silently when no attached music is selected.
        if (getSelection() == null) {
            return;
        }
        MediaAssetsComposition.AttachedMusic attachedMusic = getSelection().selectedAttachedMusic;
        if (attachedMusic == null) {
            return;
        }
        // Playback is paused before processing starts.
        getEventBus().post(new PauseEvent());
        // The original file is used when one is recorded, so repeated changes start from the
        // unaltered audio rather than from an earlier result.
        String originFilePath = attachedMusic.music.originFilePath;
        if (TextUtils.isEmpty(originFilePath)) {
            originFilePath = getComposition2().getUrl(attachedMusic);
        }
        AudioEditorManager.getInstance().changeVoice(getActivity2(),
                originFilePath, data, new AudioEditorManager.ResultCallback() {
            @Override
            public void onFinish() {
                // onFinish is used here as the failure path and shows a failure toast.
                getActivity2().showToast("变声失败");
            }

            @Override
            public void onSuccess(String result) {
                recordEdit("变声");
                // The current URL is saved as the original path the first time, before setUrl
                // overwrites it.
                if (TextUtils.isEmpty(attachedMusic.music.originFilePath)) {
                    attachedMusic.music.originFilePath = getComposition2().getUrl(attachedMusic);
                }
                attachedMusic.music.setUrl(result, getComposition2().editorDirectory);
                getEditor().updateAttachedMusic(attachedMusic);
                // The start time is converted to micros to match the trimmed duration passed with
                // it.
                long startTime = (long) (attachedMusic.getStartTime() * microsPerSecond);
                getEventBus().post(new PreviewTimelineEvent(startTime, attachedMusic.musicTrimRange.getDurationL()));
            }
        });
    }

    private void setupVoiceList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        voiceList.setLayoutManager(layoutManager);
        // Options come from AudioEditorManager and reuse the speed item layout.
        RecyclerAdapter<AudioEditorManager.VoiceOption> variableSpeedAdapter = new RecyclerAdapter<AudioEditorManager.VoiceOption>(getActivity2(), AudioEditorManager.getInstance().getVoiceOptions(), new int[]{R.layout.item_speed}) {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper holder, AudioEditorManager.VoiceOption data) {
                holder.getView(R.id.iv_selected).setVisibility(selectedVoiceIndex == holder.getAdapterPosition() ? View.VISIBLE : View.INVISIBLE);
                holder.setText2(R.id.tv_speed, (data.name + ""));
                holder.getRootView().setOnClickListener(view -> {
                    // The index and the refresh happen right away, whatever the outcome of the
                    // voice change.
                    selectedVoiceIndex = holder.getAdapterPosition();
                    applyVoiceChange(data);
                    notifyDataSetChanged();
                });
            }
        };
        voiceList.setAdapter(variableSpeedAdapter);
    }

    @Override
    public void showEditMenu(SelectedAsset object) {
        super.showEditMenu(object);
        // Without a content view there is no list to fill, so setup is skipped.
        if (contentView == null) {
            return;
        }
        voiceList = contentView.findViewById(R.id.rv_voice_list);
        setupVoiceList();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.panel_voice_change;
    }
}
