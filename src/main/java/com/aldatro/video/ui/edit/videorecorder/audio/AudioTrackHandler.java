/*
 * Runs the music-track editing screen: it owns a MusicTrackEditor over the composition's
 * attached-music list, the waveform timeline layout, and child handlers for clip operations,
 * recording, volume and export. Menu actions take the clip from the selected waveform view's tag
 * and split, delete, trim or set its volume. Split, delete, trim and move record a history entry,
 * change the clip list and push the changes to the editor. Delete, trim and move then reset the
 * track duration from the last clip's end. Adding music inserts and shifts clips on a background
 * thread, then rebuilds the timeline on the main thread. Undo and redo swap in a composition from
 * the shared history manager and rebuild everything.
 */
package com.aldatro.video.ui.edit.videorecorder.audio;

import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.ClipOperationHandler;
import com.aldatro.video.ui.edit.handler.VolumeHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.videorecorder.widget.AudioRecorderItemWaveformView;
import com.aldatro.video.ui.edit.videorecorder.widget.AudioRecorderTimelineLayout;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MediaAssetsComposition.AttachedMusic;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsLiveWindowExt;

import java.util.List;

/**
 * 配乐编辑 UI 层控制器
 *
 * <p>本类当前功能：
 * <ul>
 *   <li>添加/删除/移动配乐</li>
 *   <li>配乐分割 / 裁剪（左右裁剪）</li>
 *   <li>音量调整</li>
 *   <li>录音</li>
 *   <li>撤销 / 重做</li>
 * </ul>
 */
public class AudioTrackHandler<T extends AudioTrackCallback>
        extends AbstractPlaybackHandler<T, MusicTrackEditor> {

    private static final String TAG = AudioTrackHandler.class.getSimpleName();

    private AudioRecorderTimelineLayout timelineLayout;
    /**
     * Created in createHandlers; its click callback is empty.
     */
    protected ClipOperationHandler<ClipOperationHandler.ClipCallback> assetSelector;
    /**
     * Created in createHandlers only when editTarget exists at construction; toggleRecording and
     * stopRecording do nothing while it is null.
     */
    private AudioRecordHandler<AudioRecordHandler.RecordStateListener> recordHandler;
    /**
     * Created on first volume action and added to childHandlers, so unregisterEvents reaches it.
     */
    private VolumeHandler<VolumeHandler.VolumeListener> volumeHandler;
    /**
     * Created on first editText call and added to childHandlers, so unregisterEvents reaches it.
     */
    private VideoExportController textHandler;

    public AudioTrackHandler(EditState editState, NvsLiveWindowExt liveWindowExt,
                             RelativeLayout containerView, AudioRecorderTimelineLayout timelineLayout,
                             TemplateMediaAssetsComposition composition, Size durationValue,
                             Size sizeValue, T callback) {
        // The editor is built from the activity, composition and live window before super runs, so
        // the base class holds it as its editor.
        super(editState, new MusicTrackEditor(editState.getActivity(), composition,
                liveWindowExt, containerView, sizeValue), liveWindowExt, containerView,
                timelineLayout, durationValue, sizeValue, callback);
        this.timelineLayout = timelineLayout;
        this.containerLayout = containerView;
        getEditor().buildTimeline();
        initIfReady();
    }

    /**
     * 以当前播放点为界裁剪配乐：trimLeft 为 true 时去掉左边部分，否则去掉右边部分。
     * 剩余时长 <= 0 时放弃本次裁剪。
     */
    private void trimAudio(boolean trimLeft, MediaAssetsComposition.AttachedMusic clip) {
        if (clip == null) return;

        // Runs before any early return below, so it happens even when the trim is abandoned.
        getEditor().prepareAttachedMusicChange(clip);
        long durationL = clip.musicTrimRange.getDurationL();
        long currentTimeUs = getCurrentTime(); // 当前播放头位置（µs）
        long startTimeUs = (long) (clip.startTime * 1E06);
        // Clip end on the timeline in µs; a start of 2.0 s with a 5,000,000 µs trimmed length ends
        // at 7,000,000 µs.
        long endTimeUs = clip.musicTrimRange.getDurationL() + startTimeUs;
        // Source file info; when it is not null it caps the new durations at the file length, and
        // when it is null no cap applies.
        NvsAVFileInfo info = KeyframeEditor.getAvFileInfo(getComposition2().getUrl(clip));
        if (trimLeft) {
            // Part of the clip right of the playhead: with an end of 7,000,000 and the playhead at
            // 4,000,000, 3,000,000 µs remain, and a playhead at or past the end aborts.
            long remaining = endTimeUs - currentTimeUs;
            if (remaining <= 0L) return;
            recordEdit("分割左边");
            clip.startTime = (double) currentTimeUs / microsPerSecond;
            // The source in-point advances by the removed length: in-point 1,000,000, duration
            // 5,000,000 and remaining 3,000,000 give 3,000,000.
            long newStartTimeUs = clip.musicTrimRange.getStartTimeL() + (durationL - remaining);
            // Negative only when the playhead is before the clip start. The in-point then clamps
            // to zero, and the duration becomes the old in-point plus old duration, capped at the
            // file length.
            if (newStartTimeUs < 0L) {
                clip.musicTrimRange.setStartTime(0L);
                long newDuration = info != null ? Math.min(remaining + newStartTimeUs, info.getDuration()) : remaining + newStartTimeUs;
                clip.musicTrimRange.setDuration(newDuration);
            } else {
                clip.musicTrimRange.setStartTime(newStartTimeUs);
                clip.musicTrimRange.setDuration(remaining);
            }
        } else {
            // Length kept left of the playhead; zero or less means the playhead is at or before
            // the clip start, so nothing changes.
            long leftDuration = currentTimeUs - startTimeUs;
            if (leftDuration <= 0L) return;
            recordEdit("分割右边");
            // The cap keeps the in-point plus the new duration inside the source file.
            long newDuration = info != null ? Math.min(leftDuration, info.getDuration() - clip.musicTrimRange.getStartTimeL()) : leftDuration;
            clip.musicTrimRange.setDuration(newDuration);
        }

        MusicTrackEditor musicEditor = getEditor();
        if (musicEditor != null) {
            musicEditor.updateAttachedMusic(clip);
            musicEditor.addAttachedMusic(clip);
            // The track duration comes from the last clip in the list, in seconds times 1E06; a
            // last clip at 8.0 s lasting 2.0 s gives 10,000,000 µs.
            int size = getComposition2().getAttachedMusic().size();
            if (size > 0) {
                AttachedMusic lastMusic = getComposition2().getAttachedMusic().get(size - 1);
                musicEditor.setCurrentAssetDuration((long) ((lastMusic.getStartTime() + lastMusic.getMusicTrimRange().getDuration()) * 1E06));
            } else {
                // An empty list falls back to the constant 100 and not to an end time.
                musicEditor.setCurrentAssetDuration(100L);
            }
        }

        timelineLayout.selectAudioItem(clip);
        timelineLayout.clearSelectedWaveform();
        refreshTimelineLayout();
        // A forced seek to the unchanged playhead redraws the preview with the trimmed clip.
        seek(getCurrentTime(), 0, true);
    }

    /**
     * Removes the clip from both the composition list and the editor, resets the selection, then
     * resets the track duration from the last remaining clip.
     */
    private void deleteAudio(AudioRecorderItemWaveformView waveView,
                             MediaAssetsComposition.AttachedMusic clip) {
        recordEdit("删除");
        getComposition2().getAttachedMusic().remove(clip);
        getEditor().removeAttachedMusic(clip);
        MusicTrackEditor musicEditor = getEditor();
        // Sorting comes before the last element is read for the duration.
        getComposition2().sort();
        timelineLayout.setSelectedAudioItemView(waveView);
        timelineLayout.clearSelectedWaveform();
        if (musicEditor != null) {
            int size = getComposition2().getAttachedMusic().size();
            if (size > 0) {
                List<AttachedMusic> musicList = getComposition2().getAttachedMusic();
                AttachedMusic lastMusic = musicList.get(size - 1);
                musicEditor.setCurrentAssetDuration((long) ((lastMusic.getStartTime() + lastMusic.getMusicTrimRange().getDuration()) * 1E06));
                refreshTimelineLayout();
            } else {
                musicEditor.setCurrentAssetDuration(100L);
                refreshTimelineLayout();
            }
        }
    }

    /**
     * 在当前播放点把配乐分割为左右两段
     */
    private void splitAudio(MediaAssetsComposition.AttachedMusic clip) {
        if (clip == null) return;

        // Taken before the left part shrinks, because the right part's length is derived from it.
        long durationL = clip.musicTrimRange.getDurationL();
        long currentTimeUs = getCurrentTime();
        long startTimeUs = (long) (clip.startTime * 1E06);
        long endTimeUs = clip.musicTrimRange.getDurationL() + startTimeUs;
        // The check is inclusive, so the playhead may sit on either edge, but the length check
        // below turns away a playhead on the start edge.
        if (startTimeUs <= currentTimeUs && endTimeUs >= currentTimeUs) {
            long leftDuration = currentTimeUs - startTimeUs;          // 左段时长（µs）
            // Left parts shorter than tickMillis are refused with a toast.
            if (leftDuration < tickMillis) {
                getActivity2().showToast("分割最短时间为0.1s");
                return;
            }
            recordEdit("分割音乐");
            clip.musicTrimRange.setDuration(leftDuration);           // 原片段变为左段
            // The JSON copy starts with the already shortened left range; the next lines set the
            // right part's start and length.
            AttachedMusic rightClip = new AttachedMusic((JsonObject) clip.toJson());
            rightClip.startTime = (double) getCurrentTime() / microsPerSecond;  // 右段起点 = 当前播放头
            // The right part begins in the source where the left range now ends, and its length is
            // the rest of the original: 5,000,000 − 2,000,000 = 3,000,000 µs.
            rightClip.musicTrimRange.setStartTime(clip.musicTrimRange.getEndTimeL()); // 右段开始于左段结尾
            rightClip.musicTrimRange.setDuration(durationL - leftDuration);
            rightClip.music.setUrl(clip.music.getUrl(), getComposition2().editorDirectory);
            rightClip.volume = clip.volume;
            rightClip.music.name = clip.music.name;
            // Appended and then sorted, so the right part's list position follows the sort order.
            getComposition2().getAttachedMusic().add(rightClip);
            getComposition2().sort();
            MusicTrackEditor musicEditor = getEditor();
            if (musicEditor != null) {
                // Only the shortened left clip is updated and the right clip added; the right part
                // ends where the original did, so the track duration is not reset.
                musicEditor.updateAttachedMusic(clip);
                musicEditor.addAttachedMusic(rightClip);
            }

            refreshTimelineLayout();
            timelineLayout.selectAudioItem(clip);
            seek(getCurrentTime(), 0, true);
            return;
        }
        // 播放头不在配乐范围内
        getActivity2().showToast("请移动到正确的播放点进行分割");
    }

    /**
     * Main-thread end of addMusic. The track grows by the new file's length and the timeline is
     * rebuilt: a 10.0 s timeline plus a 4,500 ms file gives 14.5 s, scaled by microsPerSecond.
     */
    private void onMusicAdded(MediaFileHelper.FileInfo musicInfo) {
        dismissLoadingDialogAsync();
        MusicTrackEditor musicEditor = getEditor();
        if (musicEditor != null) {
            musicEditor.setCurrentAssetDuration((long) ((musicEditor.getTimelineDurationSeconds() + musicInfo.duration / 1000D) * microsPerSecond));
            musicEditor.buildTimeline();
        }
        refreshTimelineLayout();
        seek(getCurrentTime(), 0, true);
    }

    /**
     * Runs on a background thread and changes the composition's music list directly before posting
     * onMusicAdded; the stored duration is whole seconds rounded up, so 4,500 ms becomes 5.
     */
    private void insertMusic(MediaFileHelper.FileInfo musicInfo, MediaAssetsComposition.AttachedMusic clip) {
        clip.music.setUrl(musicInfo.path, getComposition2().editorDirectory);
        clip.music.name = musicInfo.name;
        clip.volume = 100;
        clip.music.duration = (int)Math.ceil(musicInfo.duration / 1000D);
        List<MediaAssetsComposition.AttachedMusic> musicList = getComposition2().getAttachedMusic();

        //将素材放在当前播放点所在音乐片段的后面
        int index = 0;
        // Sorted first so the loop index matches position in time order.
        getComposition2().sort();
        if (!musicList.isEmpty()) {
            for (int i = 0; i < musicList.size(); i++) {
                MediaAssetsComposition.AttachedMusic attachedMusic = musicList.get(i);
                TimeRange timeRange  = new TimeRange(attachedMusic.startTime, attachedMusic.getMusicTrimRange().getDuration());
                // The first clip that contains the playhead sets the slot, and the new clip goes
                // right after it.
                if (timeRange.contains(getCurrentTime())) {
                    index = i + 1;
                    // When a later clip exists, the new clip takes that clip's start; the loop
                    // below pushes that clip and every later one back by the new length.
                    if (i < musicList.size() - 1) {
                        clip.startTime = musicList.get(index).startTime;
                    } else {// 如果是最后一个clip直接放在它后面
                        clip.startTime = attachedMusic.startTime + attachedMusic.getMusicTrimRange().getDuration();
                    }
                    break;
                }
            }
        }

        //如果不是放在最前面,则顺延后面的音乐素材时间
        if (index > 0) {
            // With clips at 0 s and 5 s, the playhead in the first and a new 3 s clip, the new
            // clip takes 5 s and the old second clip moves to 8 s.
            for (int i = index; i < musicList.size(); i++) {
                MediaAssetsComposition.AttachedMusic attachedMusic = musicList.get(i);
                attachedMusic.startTime = attachedMusic.startTime + clip.getMusicTrimRange().getDuration();
            }
        }
        // If no clip contains the playhead, index stays 0 and the clip keeps the startTime it was
        // created with, inserted at the front before the list is sorted again.
        musicList.add(index, clip);
        getComposition2().sort();
        MainThreadHelper.getInstance().runOnMain(()-> onMusicAdded(musicInfo));
    }

    /**
     * 添加配乐：在后台线程把配乐插入到当前播放点所在片段之后，完成后在主线程刷新时间轴
     *
     * @param musicInfo   包含音频文件路径和时长的 FileInfo 对象
     * @param descName    未使用
     */
    public void addMusic(MediaFileHelper.FileInfo musicInfo, String descName) {
        // History is recorded on the calling thread before the background insert begins.
        recordEdit("添加音乐");
        AttachedMusic clip = new AttachedMusic();
        clip.musicTrimRange.setStartTime(0L);
        if (musicInfo.duration <= 0) { //解决音频info取不到duration时长的问题
            NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(musicInfo.path);
            if (avFileInfo != null) {
                // Divided by 1000 to match the millisecond unit that FileInfo.duration holds here.
                musicInfo.duration = avFileInfo.getDuration() / 1000L;
            }
        }
        // Trim length in µs: a 4,500 ms file gives 4,500,000.
        clip.musicTrimRange.setDuration(musicInfo.duration * 1000L);
        showLoading(BaseEditHandler.LoadingType.Common_Waiting);
        // The loading dialog shown above is dismissed in onMusicAdded once the insert finishes.
        MainThreadHelper.getInstance().runOnBackground(()-> insertMusic(musicInfo, clip));
    }

    /**
     * 配乐操作菜单点击入口，根据菜单 key 分发到对应的操作
     *
     * @param menuKey  菜单 key
     */
    public void onMenuAction(int menuKey) {
        // Any exception from an action is logged with TAG and not rethrown.
        try {
            AudioRecorderItemWaveformView waveView = timelineLayout.getSelectedAudioItemView();
            if (waveView == null) return;
            MediaAssetsComposition.AttachedMusic clip = getSelectedMusic();
            if (clip == null) return;

            switch (menuKey) {
                case 5:     splitAudio(clip);            break; // 分割
                case 6:     deleteAudio(waveView, clip); break; // 删除
                case 36866: trimAudio(true, clip);       break; // 裁剪左边
                case 36868: trimAudio(false, clip);      break; // 裁剪右边
                case 25: // 音量
                    // Built once; its listener looks up the selected clip on every change, so it
                    // follows later selection changes.
                    if (volumeHandler == null) {
                        childHandlers.add(volumeHandler = new VolumeHandler<VolumeHandler.VolumeListener>(editState, ((AudioTrackCallback) editTarget).getEditParent(), createEditCallback(new VolumeHandler.VolumeListener() {
                            @Override public void onVolumeChanged(int value, boolean focus) {
                                MediaAssetsComposition.AttachedMusic clip = getSelectedMusic();
                                if (clip == null) return;
                                // Volume changes write straight to the clip and editor, with no
                                // history entry.
                                clip.volume = value;
                                getEditor().updateMusicVolume(clip);
                            }
                        })));
                    }
                    // The volume panel gets the clip's timeline span: its start and its trimmed
                    // length.
                    TimeRange timeRange = new TimeRange();
                    timeRange.setStartTime(clip.startTime);
                    timeRange.setDuration(clip.musicTrimRange.getDurationL());
                    volumeHandler.bindVolume(new SelectedAsset(clip), clip.music.getUrl(), clip.volume, timeRange);
                    break;
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    public void toggleRecording() {
        if (recordHandler != null) {
            recordHandler.toggleRecord();
        }
    }

    /**
     * Creates the export controller on first use, registered in childHandlers, then opens its
     * format picker with the given name.
     */
    public void editText(String musicName) {
        if (textHandler == null) {
            AudioTrackCallback trackCallback = (AudioTrackCallback)editTarget;
            childHandlers.add(textHandler = new VideoExportController(editState, trackCallback.getEditParent(), createEditCallback(new TimelineHost() {})));
        }
        textHandler.showFormatPicker(musicName);
    }

    /**
     * The selected waveform view holds its clip as the view tag; the result is null when nothing
     * is selected.
     */
    private AttachedMusic getSelectedMusic() {
        View rootView = timelineLayout.getSelectedAudioItemView();
        if (rootView == null) return null;
        return (AttachedMusic)rootView.getTag();
    }
    protected void initIfReady() {
        // Child handlers need editTarget for their parent layout and state callbacks, so none are
        // created while it is null.
        if (editTarget == null) return;
        createHandlers();
    }

    protected void createHandlers() {
        childHandlers.add(assetSelector = new ClipOperationHandler<ClipOperationHandler.ClipCallback>(editState, createEditCallback(new ClipOperationHandler.ClipCallback() {
            @Override
            public void onClipClick(MediaAsset selected, int index) {
            }
        })));

        childHandlers.add(recordHandler = new AudioRecordHandler<AudioRecordHandler.RecordStateListener>(editState,
                timelineLayout, ((AudioTrackCallback) editTarget).getEditParent(), createEditCallback(new AudioRecordHandler.RecordStateListener() {
            // Record state changes are passed on to the screen through setRecordState.
            @Override
            public void onStateChanged(int state) {
                ((AudioTrackCallback) editTarget).setRecordState(state);
            }
        })));
    }

    /**
     * Shifts the dragged clip and every clip after it in list order by the same offset, so the
     * gaps between them are kept.
     */
    public void moveMusic(AudioRecorderItemWaveformView waveView, MediaAssetsComposition.AttachedMusic clip, float pixelDx) {
        List<AttachedMusic> allClips = getComposition2().getAttachedMusic();
        // The clip's position in the list marks where the shifted range begins.
        int startIndex = allClips.indexOf(clip);
        // subList is a view, so changing startTime below changes the composition's own clips.
        List<AttachedMusic> musicList = allClips.subList(startIndex, allClips.size());
        if (musicList.isEmpty()) return;
        recordEdit("移动");

        MusicTrackEditor musicEditor = getEditor();
        if (musicEditor != null) {
            for (AttachedMusic attachedMusic : musicList) {
                // The drag distance in pixels becomes a time offset, scaled to seconds; a negative
                // pixelDx moves the clips left.
                attachedMusic.startTime = attachedMusic.startTime + ((double) MediaFileUtils.pixelsToTime(pixelDx, getActivity2()) / microsPerSecond);
            }
            int size = getComposition2().getAttachedMusic().size();
            if (size > 0) {
                AttachedMusic music = getComposition2().getAttachedMusic().get(size - 1);
                musicEditor.setCurrentAssetDuration((long) ((music.getStartTime() + music.getMusicTrimRange().getDuration()) * 1E06));
            } else {
                musicEditor.setCurrentAssetDuration(100L);
            }
            // Rebuilt because the start times of the shifted clips changed.
            musicEditor.buildTimeline();
        }
        refreshTimelineLayout();
        timelineLayout.selectAudioItem(clip);
        seek(getCurrentTime(), 0, true);
    }

    /**
     * Body of the undo/redo history callbacks: each button is enabled and fully opaque, or
     * disabled at half alpha. A null button is skipped.
     */
    static void showHistoryState(ImageView undoButton, ImageView redoButton, Boolean undoEnabled, Boolean redoEnabled) {
        if (undoButton != null) {
            undoButton.setEnabled(undoEnabled);
            undoButton.setAlpha(undoEnabled ? 1.0F : 0.5F);
        }
        if (redoButton != null) {
            redoButton.setEnabled(redoEnabled);
            redoButton.setAlpha(redoEnabled ? 1.0F : 0.5F);
        }
    }

    public void undo(ImageView undoButton, ImageView redoButton) {
        // Hands the live composition to the history manager, whose callback updates both buttons.
        TemplateMediaAssetsComposition lastComposition = CompositionHistoryManager.Companion.getInstance()
                .redo(getComposition2(), (undoEnabled, redoEnabled) -> {
                    showHistoryState(undoButton, redoButton, undoEnabled, redoEnabled);
                    return null;
                });

        if (lastComposition != null) {
            // The restored composition keeps the current editorDirectory, the same directory
            // passed to setUrl when clips were added.
            lastComposition.editorDirectory = getComposition2().editorDirectory;
            setComposition(lastComposition);
            // The whole editor and the waveform items are rebuilt because any clip may differ.
            getEditor().rebuildAll();
            timelineLayout.refreshAudioItems();
            refreshTimelineLayout();
        }
    }

    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        // Each child handler is unregistered too; for the record handler that stops recording and
        // releases the recorder.
        for (BaseEditHandler<?> handler : childHandlers) {
            if (handler == null) continue;
            handler.unregisterEvents();
        }
        // The shared history is cleared, so a later session starts with no undo steps.
        CompositionHistoryManager.Companion.getInstance().clear();
    }

    public void redo(ImageView undoButton, ImageView redoButton) {
        TemplateMediaAssetsComposition lastComposition = CompositionHistoryManager.Companion.getInstance().undo(getComposition2(), (undoEnabled, redoEnabled) -> {
            showHistoryState(undoButton, redoButton, undoEnabled, redoEnabled);
            return null;
        });
        if (lastComposition != null) {
            // The same directory carry-over and full rebuild as in undo.
            lastComposition.editorDirectory = getComposition2().editorDirectory;
            setComposition(lastComposition);
            getEditor().rebuildAll();
            timelineLayout.refreshAudioItems();
            refreshTimelineLayout();
        }
    }

    public void stopRecording() {
        if (recordHandler != null) {
            recordHandler.stopRecord();
        }
    }

    @Override
    public void seek(long targetPosition, int flag, boolean force) {
        super.seek(targetPosition, flag, force);
        // After the base seek, the listener gets the target position and timeline duration, but
        // only when both a listener and a timeline exist.
        if (playbackListener != null && getTimeline() != null)
            playbackListener.onPositionChanged(targetPosition, getTimeline().getDuration());
    }
}
