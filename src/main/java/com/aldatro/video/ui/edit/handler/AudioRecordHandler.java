/*
 * Drives the voice-over recording panel in the editor. It switches between idle and active panels
 * and starts and stops a shared RecordManager that writes 16 kHz WAV files into an audio folder
 * under the cache dir. While recording, it grows a placeholder track row. showEditMenu must run
 * first, because it finds the views, counts earlier recordings to pick the next index and
 * initializes the recorder. Each toggle flips the recording flag, mutes engine output when no
 * headset is found, and appends a placeholder row whose label width follows the editor's current
 * time. When the recorder delivers a file, saveRecording removes that row and hands the file, its
 * duration and its start time to the RecordHost.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.RefreshLocalAudioEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.teleprompter.TeleprompterFloatManager;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.utils.MediaFileUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter ties the handler to a host that supplies the scroll view and accepts finished
 * recordings.
 */
public class AudioRecordHandler<T extends AudioRecordHandler.RecordHost> extends TimelineItemHandler<T> {

    /**
     * Spacer after the recording label, sized as half the screen plus the timeline length not yet
     * reached, and shrunk as the label grows.
     */
    private View trailView;
    private TextView recordLabel;
    /**
     * True between a start toggle and the next stop toggle; label resizing happens only while it
     * is set.
     */
    private boolean recording = false;
    private TextView countText;
    private TextView tipText;
    private ImageView recordButton;
    /**
     * Editor time at which the current recording began; it sets the placeholder's offset and is
     * passed to the host on save.
     */
    private long recordStartTime;
    /**
     * Number used in the next recording's name; recomputed in showEditMenu and incremented after
     * each save.
     */
    private int recordIndex;
    RecordManager recorder;
    private View idlePanel;
    private View activePanel;
    private ScrollView scrollView;
    private final NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
    /**
     * Set only when startRecording zeroed the engine output, so restoreVolume changes the volume
     * only after such a mute.
     */
    private boolean volumeMuted = false;

    public AudioRecordHandler(EditState editState, RelativeLayout itemContainer, TimelineHandler < T > timelineHandler) {
        super(editState, itemContainer, timelineHandler);
    }



    /**
     * Undoes the panel's side effects: restores muted output and returns the scroll view from its
     * fixed 50dp height to wrap content.
     */
    @Override
    protected void finishAction(BaseEditHandler.PanelCallback panelCallback) {
        super.finishAction(panelCallback);
        restoreVolume();
        if (scrollView == null) return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        scrollView.setLayoutParams(params);
        scrollLater();
    }

    /**
     * Stops and releases the recorder only if showEditMenu created it.
     */
    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }
    }

    /**
     * Sets engine output back to the system music-volume ratio rather than to full volume, and
     * clears the flag so repeated calls do nothing.
     */
    public void restoreVolume() {
        if (volumeMuted) {
            volumeMuted = false;
            float volume = getSystemVolumeRatio();
            streamingContext.setAudioOutputDeviceVolume(volume);
        }
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // Counting starts at 1 and adds one for each attached music whose name has the "录音-"
        // prefix. For example, two earlier recordings give 3, so the next clip is named "录音-3".
        recordIndex = 1;
        idlePanel = contentView.findViewById(R.id.ll_voice_idle);
        activePanel = contentView.findViewById(R.id.ll_voice_active);
        View pauseButton = contentView.findViewById(R.id.record_pause_image);
        countText = contentView.findViewById(R.id.record_pause_text);
        recordButton = contentView.findViewById(R.id.record_complete_image);
        tipText = contentView.findViewById(R.id.tv_tip);
        scrollView = editTarget.getScrollView();

        KeyframeEditor.setPressFeedback(tipText);

        // Shrinks the host's scroll view to 50dp while the panel is open; finishAction restores
        // it.
        if (scrollView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            params.height = DensityUtils.dpToPx(getActivity2(), 50.0F);
            scrollView.setLayoutParams(params);
            scrollLater();
        }
        for (MediaAssetsComposition.AttachedMusic clip : getComposition2().getAttachedMusic()) {
            String separate = clip.music.name;
            if (!TextUtils.isEmpty(separate)) {
                if (separate.startsWith("录音-")) {
                    recordIndex++;
                }
            }
        }
        bindToggleClick(idlePanel, activePanel, countText, pauseButton);
        recordButton.setOnClickListener(this::onRecordButtonClick);
        // An empty listener makes the panel background clickable, so taps on it are consumed.
        contentView.setOnClickListener(v -> {
        });
        tipText.setOnClickListener(v -> ARouter.getInstance().build("/ui/teleprompter/TeleprompterActivity").withBoolean("Flag_open_camera", false).navigation());

        // Each current-time update resizes the placeholder while recording.
        disposables.add(editState.subscribeCurrentTime((Long fileDuration) -> updateRecordingWidth(fileDuration)));

        // The recorder is set up last, after all views and listeners are bound.
        initRecorder();
    }

    /**
     * Configures the shared RecordManager with a 16 kHz sample rate, WAV format and an audio
     * folder under the cache dir, then attaches listeners. The directory is set on both the config
     * and the manager.
     */
    private void initRecorder() {
        recorder = RecordManager.getInstance();

        recorder.init(JFTBaseApplication.instance, false);
        recorder.changeRecordConfig(recorder.getRecordConfig().setSampleRate(16000));
        recorder.changeFormat(RecordConfig.RecordFormat.WAV);
        recorder.changeRecordConfig(recorder.getRecordConfig().setEncodingConfig(2));
        // 临时文件夹路径
        String _path = MediaFileHelper.getCacheDirPath(getActivity2());
        recorder.getRecordConfig().setRecordDir(_path + "/audio/");
        recorder.changeRecordDir(_path + "/audio/");

        setupRecorderCallbacks();
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.view_edit_audio_rec;
    }

    /**
     * Builds the placeholder row in three parts. A spacer of half the screen plus the start time
     * in pixels comes first, then the label at zero width, then a trailing spacer of half the
     * screen plus the full timeline in pixels. The row goes in as the container's last child,
     * which saveRecording later removes.
     */
    private void addRecordingClip() throws Exception {
        if (itemContainer == null) {
            return;
        }
        int contentHeight = (int) JFTBaseApplication.instance.getResources().getDimension(R.dimen.track_item_height_audio);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
        LinearLayout content = new LinearLayout(getActivity2());
        recordLabel = new TextView(getActivity2());
        recordLabel.setPadding(10, 0, 0, 0);
        recordLabel.setText("录音-" + recordIndex);
        recordLabel.setTextSize(12);
        recordLabel.setLines(1);
        recordLabel.setGravity(Gravity.CENTER_VERTICAL);
        recordLabel.setTextColor(Color.WHITE);
        recordLabel.setBackgroundResource(R.drawable.drawable_record_clip);
        View startView = new View(getActivity2());
        int startWidth = MediaFileUtils.getScreenWidth(getActivity2()) / 2 + MediaFileUtils.timeToPixels(recordStartTime, getActivity2());
        content.addView(startView, new LinearLayout.LayoutParams(startWidth, contentHeight));
        content.addView(recordLabel, new LinearLayout.LayoutParams(0, contentHeight));
        trailView = new View(getActivity2());
        int trailWidth = MediaFileUtils.getScreenWidth(getActivity2()) / 2 + MediaFileUtils.timeToPixels(getTimeline().getDuration(), getActivity2());
        content.addView(trailView, new LinearLayout.LayoutParams(trailWidth, contentHeight));
        itemContainer.addView(content, params);
        scrollLater();
    }

    /**
     * The steps run in order. The UI switches to the active panel, output is muted if no headset
     * is found, a StartEvent is posted, the recorder starts, the start time is read and the
     * placeholder is added. Any exception posts a PauseEvent and shows its message.
     */
    private void startRecording(TextView countText, View idlePanel, View activePanel) {
        try {
            countText.setText("录音中");
            recordButton.setVisibility(View.INVISIBLE);
            idlePanel.setVisibility(View.GONE);
            activePanel.setVisibility(View.VISIBLE);
            if (!isHeadsetConnected()) {
                volumeMuted = true;
                streamingContext.setAudioOutputDeviceVolume(0f);
            }
            getEventBus().post(new StartEvent());
            recorder.start();
            recordStartTime = this.getCurrentTime();
            addRecordingClip();
        } catch (Exception e) {
            getEventBus().post(new PauseEvent());
            getActivity2().showToast(e.getMessage());
        }
    }

    /**
     * Reverses the panel state, stops the recorder, posts refresh and pause events and restores
     * the volume. The file itself arrives through the result listener set in
     * setupRecorderCallbacks.
     */
    private void stopRecording(TextView countText, View idlePanel, View activePanel) {
        try {
            countText.setText("点击录音");
            recordButton.setVisibility(View.VISIBLE);
            idlePanel.setVisibility(View.VISIBLE);
            activePanel.setVisibility(View.GONE);
            recorder.stop();
            getEventBus().post(new RefreshLocalAudioEvent());
            getEventBus().post(new PauseEvent());
            restoreVolume();
        } catch (Exception e) {
            getActivity2().showToast(e.getMessage());
        }
    }

    /**
     * Ratio of the current to the maximum music-stream volume; for example, 9 of 15 gives 0.6. A
     * zero maximum yields 0.5.
     */
    private float getSystemVolumeRatio() {
        AudioManager audioManager = (AudioManager) getActivity2().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (maxVolume == 0) {
            return 0.5f; // 防止除以零
        }
        return (float) currentVolume / (float) maxVolume;
    }

    /**
     * On API 23+ it scans output devices for Bluetooth SCO or A2DP, wired headphones or a wired
     * headset, and also a USB headset on API 26+. Older versions fall back to the AudioManager
     * flags. It returns false when the audio service is unavailable.
     */
    private boolean isHeadsetConnected() {
        AudioManager audioManager = (AudioManager) getActivity2().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            List<Integer> headsetTypes = new ArrayList<>();
            headsetTypes.add(AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
            headsetTypes.add(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
            headsetTypes.add(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
            headsetTypes.add(AudioDeviceInfo.TYPE_WIRED_HEADSET);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                headsetTypes.add(AudioDeviceInfo.TYPE_USB_HEADSET);
            }

            for (AudioDeviceInfo device : devices) {
                if (headsetTypes.contains(device.getType())) {
                    return true;
                }
            }
            return false;
        } else {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
        }
    }

    /**
     * Only errors are logged; the result listener routes each finished file to onRecordFile.
     */
    private void setupRecorderCallbacks() {
        recorder.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState status) {
            }

            @Override
            public void onError(String error) {
                LogUtils.error("Record", error);
            }
        });

        recorder.setRecordSoundSizeListener(soundSize -> {
        });

        recorder.setRecordResultListener(file -> onRecordFile(file));
    }

    private void bindToggleClick(View idlePanel, View activePanel, TextView countText, View pauseButton) {
        pauseButton.setOnClickListener(v -> toggleRecording(countText, idlePanel, activePanel, v));
    }

    private void onRecordFile(File file) {
        String location = file.getAbsolutePath();
        File f = new File(location);
        saveRecording(f);
    }

    /**
     * Flips the flag before branching, so successive clicks alternate start and stop. The floating
     * teleprompter resumes on start and pauses on stop.
     */
    private void toggleRecording(TextView countText, View idlePanel, View activePanel, View pauseButton) {
        recording = !recording;
        if (recording) {
            TeleprompterFloatManager.getInstance(JFTBaseApplication.instance).resumePlayback();
            startRecording(countText, idlePanel, activePanel);
        } else {
            TeleprompterFloatManager.getInstance(JFTBaseApplication.instance).pausePlayback();
            stopRecording(countText, idlePanel, activePanel);
        }
    }

    /**
     * The done button finishes the panel, and the close callback resets the view.
     */
    private void onRecordButtonClick(View v) {
        finishAction(new BaseEditHandler.PanelCallback() {
            @Override
            public void onApply() {
            }

            @Override
            public void close() {
                resetView();
            }
        });
    }

    /**
     * Acts only while recording and once the time has passed the start. Example with start t=2 and
     * now t=5: the label width is timeToPixels(3), and the trail width is half the screen plus
     * pixels for the duration minus 5. Errors are logged, not rethrown.
     */
    private void updateRecordingWidth(Long times) throws Throwable {
        try {
            if (recordLabel != null) {
                if (recording && times > recordStartTime) {
                    int gap = MediaFileUtils.timeToPixels(times - recordStartTime, getActivity2());
                    ViewGroup.LayoutParams params = recordLabel.getLayoutParams();
                    params.width = gap;
                    recordLabel.setLayoutParams(params);
                    params = trailView.getLayoutParams();
                    params.width = MediaFileUtils.getScreenWidth(getActivity2()) / 2 + MediaFileUtils.timeToPixels((getTimeline().getDuration() - times), getActivity2());
                    trailView.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            LogUtils.error("Record", e.getMessage());
        }
    }

    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Posts the scroll to the bottom with an 80 ms delay so it follows the pending layout change.
     * A null scroll view throws inside the try and is logged.
     */
    private void scrollLater() {
        try {
            scrollView.postDelayed(() -> {
                scrollToBottom();
            }, 80);
        } catch (Exception e) {
            LogUtils.exception(className, e);
        }
    }

    /**
     * Names the file from the current index and sets its duration to the SDK's value divided by
     * 1000, leaving it unset if the info is null. It then removes the container's last child,
     * which is the placeholder, notifies the host with the start time, and increments the index
     * for the next recording.
     */
    private void saveRecording(File location) {
        try {
            String name = "录音-" + recordIndex;
            MediaFileHelper.FileInfo fileInfo = new MediaFileHelper.FileInfo();
            fileInfo.name = name;
            fileInfo.path = location.getAbsolutePath();
            NvsAVFileInfo nvsAVFileInfo = KeyframeEditor.getAvFileInfo(fileInfo.path);
            if (nvsAVFileInfo != null) {
                fileInfo.duration = nvsAVFileInfo.getDuration() / 1000;
            }
            if (recordLabel != null) {
                recordLabel.setText(fileInfo.name);
            }
            int index = itemContainer.getChildCount() - 1;
            itemContainer.removeViewAt(index);
            if (editTarget != null) {
                editTarget.onRecordSaved(fileInfo, recordStartTime, MediaAssetsComposition.SourceType.RECORD);
            }
            recordIndex++;

        } catch (Exception e) {
            LogUtils.exception(className, e);
        }
    }

    /**
     * The editor screen implements this: it supplies the scroll view to resize and receives each
     * saved recording with its start time and the RECORD source type.
     */
    public interface RecordHost extends TimelineHost {
        ScrollView getScrollView();

        void onRecordSaved(MediaFileHelper.FileInfo fileInfo, long recordStartTime, MediaAssetsComposition.SourceType sourceType);
    }
}
