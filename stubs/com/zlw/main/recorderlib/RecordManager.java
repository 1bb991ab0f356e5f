// Stand-in for ZlwAudioRecorder (com.github.zhaolewei, served only by JitPack), a microphone
// recorder. There is no microphone here: recording captures silence for the elapsed time, writes it
// as a valid WAV file and reports through the listeners as the device recorder does.
package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.RecordService;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.utils.Logger;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static volatile RecordManager instance;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application, boolean showLog) {
        Logger.enabled = showLog;
    }

    public void start() {
        RecordHelper.getInstance().start(RecordService.getRecordConfig());
    }

    public void pause() {
        RecordHelper.getInstance().pause();
    }

    public void resume() {
        RecordHelper.getInstance().resume();
    }

    public void stop() {
        RecordHelper.getInstance().stop();
    }

    /** Drops every listener, so a closed screen is no longer called back. */
    public void release() {
        RecordHelper helper = RecordHelper.getInstance();
        helper.setRecordStateListener(null);
        helper.setRecordDataListener(null);
        helper.setRecordFftDataListener(null);
        helper.setRecordSoundSizeListener(null);
        helper.setRecordResultListener(null);
    }

    public RecordConfig getRecordConfig() {
        return RecordService.getRecordConfig();
    }

    /** Refused while a recording is under way, as the settings of a running device can't change. */
    public boolean changeRecordConfig(RecordConfig config) {
        if (!RecordHelper.getInstance().isIdle()) {
            Logger.e(TAG, "recording, config not changed");
            return false;
        }
        RecordService.setRecordConfig(config);
        return true;
    }

    public boolean changeFormat(RecordConfig.RecordFormat format) {
        if (!RecordHelper.getInstance().isIdle()) {
            return false;
        }
        RecordService.getRecordConfig().setFormat(format);
        return true;
    }

    public void changeRecordDir(String recordDir) {
        RecordService.getRecordConfig().setRecordDir(recordDir);
    }

    public void setRecordStateListener(RecordStateListener listener) {
        RecordHelper.getInstance().setRecordStateListener(listener);
    }

    public void setRecordDataListener(RecordDataListener listener) {
        RecordHelper.getInstance().setRecordDataListener(listener);
    }

    public void setRecordFftDataListener(RecordFftDataListener listener) {
        RecordHelper.getInstance().setRecordFftDataListener(listener);
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        RecordHelper.getInstance().setRecordSoundSizeListener(listener);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        RecordHelper.getInstance().setRecordResultListener(listener);
    }
}
