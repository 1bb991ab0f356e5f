/*
 * Runs the audio adjustment panel for the one attached music track: it binds the panel's views in
 * showEditMenu, loads the music attached at time 0 from the editor, and lets the user change
 * volume or trim start, pick a new track, or delete the track. While a seek bar is dragged,
 * applyVolume and applyTrimStart update only the weighted label bars and the cached volume and
 * trimStart fields. When the thumb is released, applyChanges writes those cached values into
 * attachedMusic and pushes it to the editor. The attachedMusic field is shared state:
 * refreshMusicViews shows or hides the controls from it, onDeleteMusicClick clears it, and
 * onMusicSelected reuses or creates it. showEditMenu has to run before the methods that touch
 * views, because the view fields are null until it does.
 */
package com.aldatro.video.ui.edit.handler.adjust;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.TimelineItemHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.TimeFormatUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.widget.BubbleSeekBar;

/**
 * <pre>
 * 描述：音乐调整
 * </pre>
 */
public class AudioHandler<T extends AudioHandler.AudioHost> extends TimelineItemHandler<T> {
    private BubbleSeekBar volumeSeekBar;
    private TextView volumeBarLeft;
    private TextView volumeText;
    private TextView volumeBarRight;
    private TextView musicName;
    private ImageView deleteButton;
    private BubbleSeekBar trimSeekBar;
    private TextView trimBarLeft;
    private TextView trimStartText;
    private TextView trimBarRight;
    private LinearLayout musicInfoLayout;
    private LinearLayout controlsLayout;
    private TextView totalDurationText;
    /**
     * Volume percent, capped at 300 by applyVolume. It is copied into attachedMusic.volume as an
     * int, so the fraction is dropped; for example, 150.7 is stored as 150.
     */
    private float volume = 5f;
    /**
     * Reset to false each time the panel opens and set to true only in onMusicSelected. It is
     * passed to the host's onAudioChanged as the musicSelected flag.
     */
    private boolean volumeChanged = false;
    private TextView trimMinText, trimMaxText;
    /**
     * Trim start in trim-bar progress units, where the bar runs from 0 to music.duration. It is
     * written to musicTrimRange only in applyChanges.
     */
    private float trimStart = 0f;
    /**
     * Null when no music is attached. It is loaded from getAttachedMusicAt(0L) when the panel
     * opens.
     */
    private MediaAssetsComposition.AttachedMusic attachedMusic;// 音乐轨道只允许有 0-1

    public AudioHandler(EditState editState, RelativeLayout container, TimelineHandler<T> timelineFragment) {
        super(editState, container, timelineFragment);
    }

    /**
     * Commits the cached volume and trimStart to the music and hands it to the editor. It runs
     * only on seek-bar release, so a drag gives one editor update instead of one per progress
     * step. The host is notified even when no music is attached.
     */
    private void applyChanges() {
        MediaAssetsComposition.AttachedMusic selectedAttachedMusic = attachedMusic;
        if (selectedAttachedMusic != null) {
            selectedAttachedMusic.volume = (int) volume;
            selectedAttachedMusic.musicTrimRange.setStartTime(trimStart);
            getEditor().updateAttachedMusic(selectedAttachedMusic);
        }
        if (editTarget != null) {
            editTarget.onAudioChanged(volumeChanged);
        }
    }

    /**
     * Splits the trim row between two weighted label views, percent on the left and duration minus
     * percent on the right. For example, duration 200 and percent 50 give weights 50 and 150, so a
     * quarter of the row is on the left. Because trimStart is assigned last, it keeps its old
     * value if any step throws; the exception is only logged.
     */
    @SuppressLint("SetTextI18n")
    private void applyTrimStart(float percent) {
        try {
            LinearLayout.LayoutParams leftLayout = (LinearLayout.LayoutParams) trimBarLeft.getLayoutParams();
            leftLayout.weight =  percent;
            trimBarLeft.setLayoutParams(leftLayout);

            LinearLayout.LayoutParams rightLayout = (LinearLayout.LayoutParams) trimBarRight.getLayoutParams();
            rightLayout.weight = attachedMusic.music.duration - percent;
            trimBarRight.setLayoutParams(rightLayout);

            // The label uses the same conversion as the max and total-duration labels: progress is
            // scaled by microsPerSecond and divided by 1000 before formatClock.
            trimStartText.setText("" + TimeFormatUtils.formatClock((long) (microsPerSecond * percent / 1000.0f)));
            trimStart = percent;
        } catch (Exception e) {
            LogUtils.exception(className, e);
        }
    }

    /**
     * Caps the input at 300 and weights the two bar halves as percent and 300 minus percent. For
     * example, 150 fills half the row and shows "150%". volume is stored only after every view
     * update has succeeded.
     */
    @SuppressLint("SetTextI18n")
    private void applyVolume(float percent) {
        if (percent > 300) { // 最大音量为 300%
            percent = 300f;
        }
        try {
            LinearLayout.LayoutParams leftLayout = (LinearLayout.LayoutParams) volumeBarLeft.getLayoutParams();
            leftLayout.weight =  percent;
            volumeBarLeft.setLayoutParams(leftLayout);

            LinearLayout.LayoutParams rightLayout = (LinearLayout.LayoutParams) volumeBarRight.getLayoutParams();
            rightLayout.weight = 300f - percent;
            volumeBarRight.setLayoutParams(rightLayout);

            volumeText.setText((int) percent + "%");
            volume = percent;
        } catch (Exception e) {
            LogUtils.exception(className, e);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.handler_adjust_audio;
    }

    /**
     * Binds the views of the layout inflated by super.showEditMenu, then reads the current music
     * and sets the trim range. It then wires the click handlers, syncs the views through
     * refreshMusicViews, and finally attaches both seek-bar listeners.
     */
    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // Reset on each opening, so onAudioChanged reports a new selection only if one was made
        // while this panel was open.
        volumeChanged = false;
        volumeSeekBar = contentView.findViewById(R.id.seek_duration);
        volumeBarLeft = contentView.findViewById(R.id.text_left_bar);
        volumeText = contentView.findViewById(R.id.text_duration_value);
        volumeBarRight = contentView.findViewById(R.id.text_bar_right);

        musicName = contentView.findViewById(R.id.tv_music_name);
        deleteButton = contentView.findViewById(R.id.iv_delete);
        musicInfoLayout = contentView.findViewById(R.id.fl_music_info);

        trimSeekBar = contentView.findViewById(R.id.seek_trim);
        trimBarLeft = contentView.findViewById(R.id.text_trim_left);
        trimStartText = contentView.findViewById(R.id.text_trim_value);
        trimBarRight = contentView.findViewById(R.id.text_trim_right);

        musicInfoLayout = contentView.findViewById(R.id.fl_music_info);
        controlsLayout = contentView.findViewById(R.id.controls_layout);
        totalDurationText = contentView.findViewById(R.id.tv_music_total_duration);

        trimMinText = contentView.findViewById(R.id.text_trim_min);
        trimMaxText = contentView.findViewById(R.id.text_trim_max);

        totalDurationText = contentView.findViewById(R.id.tv_music_total_duration);

        // getAttachedMusicAt(0L) may return null when no music is attached; the trim range is
        // read only when music exists.
        attachedMusic = getEditor().getAttachedMusicAt(0L);
        if (attachedMusic != null) {
            // The stored start time is a double and is narrowed to float to match the seek bar's
            // float progress.
            trimStart = (float) attachedMusic.musicTrimRange.getStartTime();

            // Because the bar spans 0 to the music duration, its progress value is the trim start
            // that applyTrimStart and applyChanges use directly.
            trimSeekBar.setMax(attachedMusic.music.duration);
            trimSeekBar.setMin(0);

            trimMinText.setText("" + TimeFormatUtils.formatClock(0L));
            trimMaxText.setText("" + TimeFormatUtils.formatClock(attachedMusic.music.duration * microsPerSecond / 1000));
        }

        contentView.findViewById(R.id.btn_finish).setOnClickListener(view -> onCloseClick(view));

        contentView.findViewById(R.id.fl_add_music).setOnClickListener(view -> onAddMusicClick(view));
        deleteButton.setOnClickListener(v -> onDeleteMusicClick(v));

        // Shows or hides the music views and places both bars from the model before any user
        // input.
        refreshMusicViews();

        // The volume bar follows a three-stage pattern: progress pauses the preview and updates
        // only labels and the cached value, release commits through applyChanges, and the final
        // callback calls recordEdit with the volume label.
        volumeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                try {
                    // editTarget can be null here. The pause is skipped in that case, but the
                    // label update still runs.
                    if (editTarget != null) {
                        editTarget.pausePreview();
                    }
                    applyVolume(progressFloat);
                } catch (Exception e) {
                    LogUtils.exception(className, e);
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // The model changes only from this callback. onProgressChanged updates the labels only.
                applyChanges();
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.getProgressOnFinally(bubbleSeekBar, progress, progressFloat, fromUser);
                recordEdit("音量");
            }
        });

        // The trim bar uses the same progress, release and final stages as the volume bar, but
        // drives applyTrimStart and records under the start-time label.
        trimSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                try {
                    if (editTarget != null) {
                        editTarget.pausePreview();
                    }
                    applyTrimStart(progressFloat);
                } catch (Exception e) {
                    LogUtils.exception(className, e);
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                applyChanges();
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.getProgressOnFinally(bubbleSeekBar, progress, progressFloat, fromUser);
                recordEdit("起始时间");
            }
        });
    }

    /**
     * The activity sees the click first, and nothing else happens without a host. On close, only
     * the cached volume is written back to the music, then the host is notified and the panel view
     * is removed. Both paths restore the default dismiss listener.
     */
    private void onCloseClick(View v) {
        getActivity2().onViewClick(v);
        if (editTarget == null) {
            return;
        }
        finishAction(new BaseEditHandler.PanelCallback() {
            @Override
            public void onApply() {
                setDefaultDismissListener();
            }

            @Override
            public void close() {
                if (attachedMusic != null) {
                    attachedMusic.volume = (int) volume;
                    getEditor().updateAttachedMusic(attachedMusic);
                }
                if (editTarget != null) {
                    editTarget.onAudioChanged(volumeChanged);
                }
                container.removeView(contentView);
                setDefaultDismissListener();
            }
        });
    }

    /**
     * Starts the audio selection route through ARouter for a result with request code 10081,
     * passing selectedType 0 and selectFrom 1 with a slide-up enter animation. No track state
     * changes here.
     */
    private void onAddMusicClick(View v) {
        getActivity2().onViewClick(v);
        if (editTarget == null) {
            return;
        }
        ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                .withInt("selectedType", 0)
                .withInt("selectFrom", 1)
                .withTransition(R.anim.picture_anim_up_in,0)
                .navigation(getActivity2(), 10081);
    }

    /**
     * 删除音乐
     */
    private void onDeleteMusicClick(View v) {
        getActivity2().onViewClick(v);
        if (editTarget == null) {
            return;
        }

        // The edit is recorded before the lookup, so it is recorded even when no music turns out
        // to be attached.
        recordEdit("删除音乐");

        final MediaAssetsComposition.AttachedMusic selectedAttachedMusic = getEditor().getAttachedMusicAt(0L);
        if (selectedAttachedMusic == null) {
            return;
        }
        // The music is removed from both the composition's list and the editor. onMusicSelected
        // uses that list's size to choose between updating and adding.
        getComposition2().getAttachedMusic().remove(selectedAttachedMusic);
        getEditor().removeAttachedMusic(selectedAttachedMusic);

        // Clearing the field makes refreshMusicViews hide the controls and makes applyChanges skip
        // the model update.
        attachedMusic = null;

        refreshMusicViews();
    }

    /**
     * 刷新音频信息
     */
    private void refreshMusicViews() {
        // With music attached, it shows every music view and re-applies the model's stored volume
        // and trim start, so the bars reflect the model rather than stale cached fields. Without
        // music, it hides them all.
        MediaAssetsComposition.AttachedMusic selectedAttachedMusic = attachedMusic;
        if (selectedAttachedMusic != null) {
            deleteButton.setVisibility(View.VISIBLE);
            musicInfoLayout.setVisibility(View.VISIBLE);
            musicName.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
            totalDurationText.setVisibility(View.VISIBLE);

            volumeSeekBar.setProgress(selectedAttachedMusic.volume);
            applyVolume(selectedAttachedMusic.volume);
            musicName.setText(selectedAttachedMusic.music.name);
            totalDurationText.setText("总时长：" + TimeFormatUtils.formatClock(selectedAttachedMusic.music.duration * microsPerSecond / 1000));
            applyTrimStart((float) selectedAttachedMusic.musicTrimRange.getStartTime());
        } else {
            deleteButton.setVisibility(View.GONE);
            musicInfoLayout.setVisibility(View.GONE);
            musicName.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
            totalDurationText.setVisibility(View.GONE);
        }
    }

    /**
     * 处理选择的音乐
     *
     * @param fileInfo 选择的音乐文件
     * @param duration 时长
     */
    public void onMusicSelected(MediaFileHelper.FileInfo fileInfo, long duration) {
        try {
            volumeChanged = true;
            musicName.setText("" + fileInfo.name);
            recordEdit("添加音乐");
            double startTime = 0;
            // An existing AttachedMusic object is reused, so a new pick replaces the current track
            // in place. Otherwise a new one is created. Either way it is placed at time 0 with the
            // trim start at 0.
            MediaAssetsComposition.AttachedMusic selectedAttachedMusic = this.attachedMusic != null? this.attachedMusic: new MediaAssetsComposition.AttachedMusic();
            selectedAttachedMusic.startTime = startTime;
            selectedAttachedMusic.musicTrimRange.setStartTime(0L);
            // fileInfo.duration is multiplied by 1000 for the trim range but divided by 1000 for
            // music.duration. For example, 180000 gives a range duration of 180000000 and a music
            // duration of 180; the int cast truncates any remainder.
            selectedAttachedMusic.musicTrimRange.setDuration(fileInfo.duration * 1000L);
            selectedAttachedMusic.music.setUrl(fileInfo.path, getComposition2().editorDirectory);
            selectedAttachedMusic.music.name = fileInfo.name;
            selectedAttachedMusic.music.duration = (int) (fileInfo.duration / 1000L);

            volumeSeekBar.setProgress(selectedAttachedMusic.getVolume());
            applyVolume(selectedAttachedMusic.getVolume());

            // A non-empty composition list means a track is already registered with the editor, so
            // that track is updated rather than added again.
            if (getComposition2().getAttachedMusic().size() > 0) {
                getEditor().updateAttachedMusic(selectedAttachedMusic); // 已有音乐时更新当前音乐
            } else {
                getComposition2().getAttachedMusic().add(selectedAttachedMusic);
                getEditor().addAttachedMusic(selectedAttachedMusic);
            }
            attachedMusic = selectedAttachedMusic;

            // The trim bar is reset to span the new duration, with the thumb back at 0 to match
            // the untrimmed range set above.
            trimSeekBar.setMax((float) selectedAttachedMusic.music.duration);
            trimSeekBar.setMin(0);
            trimSeekBar.setProgress(0);

            trimMinText.setText("0");
            trimMaxText.setText("" + TimeFormatUtils.formatClock(selectedAttachedMusic.musicTrimRange.getDurationL() / 1000));
            refreshMusicViews();
        } catch (Exception e) {
            LogUtils.exception(className, e);
        }
    }

    /**
     * The host's pausePreview is called on every seek-bar progress event. onAudioChanged is called
     * after each commit and when the panel closes.
     */
    public interface AudioHost extends TimelineHost {
        /**
         * 暂停预览
         */
        void pausePreview();

        /**
         * 音频改变
         *
         * @param musicSelected 是否选择了新的音乐
         */
        void onAudioChanged(boolean musicSelected);
    }
}
