/*
 * Drives microphone recording for the audio editor and turns each finished recording into a music
 * clip on the timeline. toggleRecord steps an integer state through -1, 0, 1 and 2, reports every
 * change to the edit target, and on each start creates a new AttachedMusic that begins at the
 * playhead. While recording, PCM chunks from the shared RecordManager go to the timeline layout
 * for waveform drawing, and its progress callback grows the timeline and moves the playhead to the
 * recording's end. When the recorder delivers the file, the pending clip gets its path, is
 * inserted into the music track and the edit is refreshed.
 */
package com.aldatro.video.ui.edit.videorecorder.audio;

import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.videorecorder.widget.AudioRecorderTimelineLayout;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;

import java.io.File;

/**
 * 音频录制的逻辑控制器
 */
public class AudioRecordHandler<T extends AudioRecordHandler.RecordStateListener> extends BaseEditHandler<T> {
    /**
     * Process-wide recorder singleton, configured in initRecorder and released in
     * unregisterEvents.
     */
    private RecordManager recorder;
    /**
     * Draws the live waveform; it receives every PCM chunk together with the clip being recorded.
     */
    private AudioRecorderTimelineLayout timelineLayout;
    /**
     * -1 is idle, 0 is the first recording running, 2 is stopped and 1 is a later recording
     * running; toggleRecord moves between them.
     */
    private int recordState = -1;

    /**
     * Clip for the latest start; it is replaced on every start, so the data and result callbacks
     * refer to the most recently started clip.
     */
    private MediaAssetsComposition.AttachedMusic attachedMusic;

    /**
     * 录音状态变化监听器
     */
    public interface RecordStateListener extends TimelineHost {
        void onStateChanged(int state);
    }

    /**
     * The recorder is set up during construction, so the singleton's listeners call into this
     * handler from then on.
     */
    public AudioRecordHandler(EditState editState, AudioRecorderTimelineLayout timeline, RelativeLayout containerView, TimelineHandler<T> callback) {
        super(editState, containerView, callback);
        this.timelineLayout = timeline;

        initRecorder();
    }

    /**
     * 创建新的音频片段对象 (标记录音开始位置)
     * 记录当前时间轴时间作为音频插入位置
     */
    private void createAttachedMusic() {
        attachedMusic = new MediaAssetsComposition.AttachedMusic();
        // Stores the playhead in seconds; onRecordProgress converts it back with 1E06, so a
        // playhead at 2,500,000 µs ends up as 2.5 s if microsPerSecond is one million.
        attachedMusic.startTime = (double) getCurrentTime() / microsPerSecond;  // 放在时间轴的绝对位置
    }

    /**
     * 初始化录音器：配置录音参数和保存目录，并设置各类回调
     */
    private void initRecorder() {
        // 获取录音器单例
        recorder = RecordManager.getInstance();
        recorder.init(JFTBaseApplication.instance, false);

        // 通过 getRecordConfig() 方法获取配置对象，然后进行配置
        RecordConfig config = recorder.getRecordConfig();
        // 采样率 44100Hz
        config.setSampleRate(44100);
        config.setEncodingConfig(2);
        // WAV 格式
        config.setFormat(RecordConfig.RecordFormat.WAV);
        config.setChannelConfig(16);
        // 应用配置
        recorder.changeRecordConfig(config);

        // 设置录音文件保存路径
        String filePath =  MediaFileHelper.getCacheDirPath(getActivity2()) + "/audio/";
        // Recordings go to an audio subfolder of the activity's cache directory, and the path ends
        // with a slash.
        recorder.getRecordConfig().setRecordDir(filePath);
        recorder.changeRecordDir(filePath);

        // 设置录音状态监听器
        recorder.setRecordStateListener(new com.zlw.main.recorderlib.recorder.listener.RecordStateListener() {
            @Override
            public void onError(String errorMessage) {
                // Errors are only logged; recordState and the edit target keep their current
                // values.
                LogUtils.error("Record",errorMessage);
            }

            @Override
            public void onStateChange(RecordHelper.RecordState state) {
            }
        });

        recorder.setRecordSoundSizeListener(volume -> {
        });

        // 设置录音数据回调，用于实时绘制波形
        recorder.setRecordDataListener(pcmData -> {
            // Runs for each PCM chunk; createAttachedMusic always runs before recorder.start, so
            // attachedMusic is set by then.
            onAudioData(pcmData);
        });

        // 设置录音完成监听器
        recorder.setRecordResultListener(audioFile -> {
            // Fires once the recorder has written the file after a stop.
            onRecordFinished(audioFile);
        });
    }

    /**
     * 录音进度回调：录音超出时间轴长度时延长时间轴，并跳转到录音末尾
     */
    private void onRecordProgress(long duration) {
        if (getTimeline() == null) {
            return;
        }
        // Recording end in µs is the trimmed length plus the start in seconds times 1E06; a clip
        // starting at 2.0 s with 3,000,000 µs recorded ends at 5,000,000 µs.
        long timelineDuration = (long) (attachedMusic.getMusicTrimRange().getDurationL() + attachedMusic.getStartTime() * 1E06);
        // The track duration is raised and the timeline rebuilt only when the recording passes the
        // current timeline end; otherwise only the seek runs.
        if (timelineDuration > getTimeline().getDuration()) {
            MusicTrackEditor musicEditor = getEditor2();
            if (musicEditor != null) {
                musicEditor.setCurrentAssetDuration(timelineDuration);
            }
            setupTimeline();
        }
        // Keeps the playhead at the recording's end so the view follows it.
        seek(timelineDuration, 0, true);
    }

    /**
     * 录音音频数据回调
     * 调用 AudioRecorderTimelineLayout.loadWaveform() 方法加载音频波形数据
     * 支持实时显示录音波形
     */
    private void onAudioData(byte[] pcmData) {
        // onRecordProgress works out the end from the clip's own start and trim range.
        timelineLayout.loadWaveform(attachedMusic, pcmData, (time) -> {
            onRecordProgress(time);
        });
    }

    /**
     * 录音文件生成之后调用：
     * 设置音频片段的文件路径，
     * 添加到音频轨道中，
     * 更新时间轴显示
     */
    private void onRecordFinished(File audioFile) {
        String audioPath = audioFile.getAbsolutePath();
        if (attachedMusic != null) {
            // The history entry is taken before the clip is inserted, so undo returns to the
            // composition without it.
            recordEdit("录制");
            attachedMusic.music.setUrl(audioPath, getComposition2().editorDirectory);
            MusicTrackEditor musicEditor = getEditor2();
            if (musicEditor != null) {
                musicEditor.insertMusicClip(attachedMusic);
            }
            refreshEdit(true);
            // A forced seek to the unchanged position makes the preview show the new clip.
            seek(getCurrentTime(), 0, true);
        }
    }

    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        // Recording is stopped and -1 is reported before release() is called.
        stopRecord();
        if (recorder != null) {
            recorder.release();
        }
    }

    /**
     * Returns null when the base editor is not a MusicTrackEditor; every caller here checks for
     * that.
     */
    public MusicTrackEditor getEditor2() {
        TemplateTimelineController rawEditor = getEditor();
        if (rawEditor instanceof MusicTrackEditor) {
            return (MusicTrackEditor) rawEditor;
        }
        return null;
    }

    /**
     * 切换录制状态
     * <p>
     * - 空闲（-1）：状态置为 0，开始录音
     * - 0 或 1：状态置为 2，停止录音
     * - 2：状态置为 1，开始新的录音
     */
    public void toggleRecord() {
        if (recordState == -1) {
            recordState = 0;
            ((RecordStateListener) editTarget).onStateChanged(0);
            // Each start makes a fresh clip at the playhead, so a second recording becomes a
            // separate clip and does not extend the first.
            createAttachedMusic();
            recorder.start(); // 开始录音
        } else if (recordState == 0) {
            recordState = 2;
            ((RecordStateListener) editTarget).onStateChanged(2);
            recorder.stop(); // 停止录音
        } else if (recordState == 1) {
            recordState = 2;
            ((RecordStateListener) editTarget).onStateChanged(2);
            recorder.stop(); // 停止录音
        } else if (recordState == 2) {
            recordState = 1;
            ((RecordStateListener) editTarget).onStateChanged(1);
            createAttachedMusic();
            recorder.start(); // 开始录音
        }
    }

    /**
     * Forces the idle state whatever the current one is and notifies the edit target, so the next
     * toggleRecord starts again from -1 into state 0.
     */
    public void stopRecord() {
        if (recorder != null) {
            recorder.stop(); // 停止录音
        }
        recordState = -1;
        ((RecordStateListener) editTarget).onStateChanged(-1);
    }
}
