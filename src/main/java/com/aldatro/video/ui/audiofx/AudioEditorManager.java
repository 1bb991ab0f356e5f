/*
 * Wraps an audio editing SDK behind one shared instance. denoise and changeVoice turn a file into
 * a WAV beside the source and return an existing output instead of processing it again. openEditor
 * and openDraft launch the SDK's editor screen with a fixed menu set. File processing reports
 * through a ChangeSoundCallback from createCallback, which posts each event to the main thread,
 * drives the shared progress dialog and then calls the caller's ResultCallback. Both editor
 * launches go through launchEditor, which replaces any running ProjectAutoSaver and installs the
 * export callback.
 */
package com.aldatro.video.ui.audiofx;

import android.content.Context;

import androidx.annotation.NonNull;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.huawei.hms.audioeditor.common.agc.HAEApplication;
import com.huawei.hms.audioeditor.sdk.ChangeSoundCallback;
import com.huawei.hms.audioeditor.sdk.HAEChangeVoiceFileCommon;
import com.huawei.hms.audioeditor.sdk.HAENoiseReductionFile;
import com.huawei.hms.audioeditor.sdk.VoiceTypeCommon;
import com.huawei.hms.audioeditor.ui.api.AudioEditorLaunchOption;
import com.huawei.hms.audioeditor.ui.api.AudioExportCallBack;
import com.huawei.hms.audioeditor.ui.api.AudioInfo;
import com.huawei.hms.audioeditor.ui.api.HAEUIManager;
import com.luck.picture.lib.tools.ToastUtils;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaScanUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.UserSession;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频编辑管理器类
 */
public class AudioEditorManager {
    private static final String TAG = "l";
    /**
     * Rebuilt by createCallback and by denoise; the processing callbacks read this field when they
     * fire, not a value captured when they were created.
     */
    private com.maning.mndialoglibrary.MProgressBarDialog progressDialog;
    /**
     * Saver for the most recent editor launch; launchEditor stops the previous one before
     * replacing it.
     */
    private ProjectAutoSaver autoSaver;

    /**
     * 处理结果回调
     */
    public interface ResultCallback {
        /**
         * 完成处理
         */
        void onSuccess(String filePath);
        /**
         * 执行失败
         */
        void onFinish();
    }

    /**
     * 变声选项
     */
    public static class VoiceOption {
        public String name;
        /**
         * Null means the original sound: changeVoice then hands back the input path without any
         * processing.
         */
        public VoiceTypeCommon voiceType;
        public  VoiceOption(String name, VoiceTypeCommon type) {
            this.name = name;
            voiceType = type;
        }
    }

    /**
     * Ids for the editor's second-level menu, shared by openEditor and openDraft; a new list is
     * built on every call.
     */
    @NonNull
    private ArrayList<Integer> buildSecondMenu() {
        ArrayList<Integer> secondMenus = new ArrayList<>();
        secondMenus.add(200);
        secondMenus.add(201);
        secondMenus.add(202);
        secondMenus.add(203);
        secondMenus.add(204);
        secondMenus.add(205);
        secondMenus.add(206);
        secondMenus.add(211);
        return secondMenus;
    }

    /**
     * 创建回调事件
     */
    private ChangeSoundCallback createCallback(JFTBaseActivity activity, ResultCallback callback) {
        // A new loading dialog is built before each processing run starts, so each run drives its
        // own progress display.
        progressDialog = MediaUtils2.buildLoadingDialog(activity);
        // Each SDK event is posted to the main thread before it touches the dialog or the caller's
        // callback.
        return new ChangeSoundCallback() {
            private void dismissDialog(){
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String filePath) {
                MainThreadHelper.getInstance().runOnMain(() -> handleSuccess(callback, filePath));
            }

            @Override
            public void onFail(int errorCode) {
                // Failure reaches the caller as onFinish with no error code; errorCode is not
                // passed on.
                MainThreadHelper.getInstance().runOnMain(() -> handleFailure(callback));
            }
            @Override
            public void onCancel() {
                // A cancel only closes the dialog, so the caller gets neither onSuccess nor
                // onFinish.
                MainThreadHelper.getInstance().runOnMain(this::dismissDialog);
            }
            @Override
            public void onProgress(int progress) {
                MainThreadHelper.getInstance().runOnMain(() -> updateProgress(progress));
            }
            private void handleSuccess(ResultCallback callback, String filePath) {
                progressDialog.dismiss();
                if (callback != null) {
                    callback.onSuccess(filePath);
                }
            }
            private void updateProgress(int progress) {
                // Progress is shown against a fixed maximum of 100; for example, 42 gives the
                // label "42/100".
                progressDialog.showProgress(progress, 100, progress + "/100");
            }
            private void handleFailure(ResultCallback callback) {
                progressDialog.dismiss();
                if (callback != null) {
                    callback.onFinish();
                }
            }

        };
    }

    private AudioEditorManager() {
    }

    /**
     * The instance is created when SingletonHolder is first initialised, which the JVM does once,
     * on the first call here.
     */
    public static AudioEditorManager getInstance() {
        return AudioEditorManager.SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        static final AudioEditorManager INSTANCE = new AudioEditorManager();
    }

    /**
     * Stopping the old saver first leaves only one interval timer and one lifecycle listener
     * registered across repeated launches.
     */
    private void launchEditor(Context context, AudioEditorLaunchOption.Builder broadOption) throws IOException {
        if(autoSaver != null) {
            autoSaver.stop();
        }
        autoSaver = new ProjectAutoSaver();
        // The export callback on the shared UI manager is replaced on every launch; a successful
        // export's path is handed to MediaScanUtils.scanFile with the launch context.
        HAEUIManager.getInstance().setCallback(new AudioExportCallBack() {
            @Override
            public void onAudioExportSuccess(AudioInfo path) {
                MediaScanUtils.INSTANCE.scanFile(context, path.getAudioPath());
            }

            @Override
            public void onAudioExportFailed(int code) {
                ToastUtils.s(context, "音频剪辑导出音频失败 " + code);
            }
        });
        // A launch failure only shows a toast with the message, and the saver below is started
        // regardless.
        HAEUIManager.getInstance().launchEditorActivity(context, broadOption.build(), (code, message) -> {
            ToastUtils.s(context, "启动音频剪辑失败 " + message);
        });
        autoSaver.start();

    }
    /**
     * Returns a new list on each call. The first entry has a null type and stands for the original
     * sound, which changeVoice passes through untouched; the other eleven map to SDK voice types.
     */
    public List<VoiceOption> getVoiceOptions() {
        List<VoiceOption> options = new ArrayList<>();
        options.add(new VoiceOption("原声", null));
        options.add(new VoiceOption("萝莉型", VoiceTypeCommon.CUTE));
        options.add(new VoiceOption("赛博朋克", VoiceTypeCommon.CYBERPUNK));
        options.add(new VoiceOption("女声型", VoiceTypeCommon.FEMALE));
        options.add(new VoiceOption("男声型", VoiceTypeCommon.MALE));
        options.add(new VoiceOption("混响", VoiceTypeCommon.MIX));
        options.add(new VoiceOption("怪物型", VoiceTypeCommon.MONSTER));
        options.add(new VoiceOption("正常型", VoiceTypeCommon.NORMAL));
        options.add(new VoiceOption("大叔型", VoiceTypeCommon.SEASONED));
        options.add(new VoiceOption("合成器", VoiceTypeCommon.SYNTH));
        options.add(new VoiceOption("颤音", VoiceTypeCommon.TRILL));
        options.add(new VoiceOption("星际战争", VoiceTypeCommon.WAR));
        return options;
    }
    /**
     * A null channel code leaves the SDK's API key as it was.
     */
    public void initApiKey() {
        String apiKey = UserSession.getInstance().getChannelCode();
        if (apiKey != null) {
            HAEApplication.getInstance().setApiKey(apiKey);
        }
    }

    /**
     * 降噪
     */
    public void denoise(JFTBaseActivity activity, String audioPath, ResultCallback callback) {
        progressDialog = MediaUtils2.buildLoadingDialog(activity);
        HAENoiseReductionFile audioFile = new HAENoiseReductionFile();
        // The output name is the input name plus "_noise". For example, if FilenameUtils.getBaseName(audioPath) gives
        // "song", the result is checked as "song_noise.wav".
        String fileName = FilenameUtils.getBaseName(audioPath);
        String exportName = fileName + "_noise";
        String exportedFile = FileUtils.joinPaths(FilenameUtils.getPath(audioPath), exportName) + ".wav";
        // An output already on disk is returned at once, so repeat requests for the same input
        // skip the SDK.
        if(new File(exportedFile).exists()) {
            if(callback != null) {
                callback.onSuccess(exportedFile);
            }
        } else {
            // The SDK is given the input's own folder and exportName as the base name, the same
            // place the check above looks.
            audioFile.applyAudioFile(audioPath, FilenameUtils.getPath(audioPath), exportName, createCallback(activity, callback));

        }

    }


    /**
     * 调用华为剪辑音频
     * @param context 上下文
     * @param audioInfo 音频信息
     */
    public void openEditor(Context context, MediaFileHelper.FileInfo audioInfo) {
        if(audioInfo == null) {
            return;
        }
        ArrayList<AudioInfo> audioInfos = new ArrayList<>();
        AudioInfo audioInfo1 = new AudioInfo(audioInfo.path);
        audioInfo1.setAudioName(audioInfo.name);
        audioInfos.add(audioInfo1);
        // 定义菜单
        List<Integer> customMenus = new ArrayList<>();
        customMenus.add(100);
        customMenus.add(101);
        ArrayList<Integer> secondMenus = buildSecondMenu();

        // Drafts are saved, and exports go to the app's audio temp folder rather than next to the
        // source file.
        AudioEditorLaunchOption.Builder builder = new AudioEditorLaunchOption.Builder().setFilePaths(audioInfos)
            .setCustomMenuList(customMenus)
            .setSecondMenuList(secondMenus)
            .setDraftMode(AudioEditorLaunchOption.DraftMode.SAVE_DRAFT)
            .setExportPath(FileUtils.getAudioTempDir());
        // Launch errors are only logged; the caller is not told.
        try {
            launchEditor(context, builder);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 调用华为剪辑音频
     * 打开已保存的草稿
     * @param context 上下文
     * @param draftId 草稿ID
     */
    public void openDraft(Context context, String draftId) {
        // Exports for a draft go to an "audio" subfolder of MediaFileHelper's cache path, not to
        // openEditor's temp folder.
        String exportDir = MediaFileHelper.getCacheDirPath(context);
        String dirName = "audio";
        exportDir = FileUtils.joinPaths(exportDir, dirName);
        List<Integer> customMenus = new ArrayList<>();
        customMenus.add(100);
        customMenus.add(101);
        ArrayList<Integer> secondMenus = buildSecondMenu();

        // No file list is given; the draft id alone selects the project to reopen.
        AudioEditorLaunchOption.Builder builder = new AudioEditorLaunchOption.Builder().setCustomMenuList(customMenus)
            .setDraftId(draftId)
            .setSecondMenuList(secondMenus)
            .setDraftMode(AudioEditorLaunchOption.DraftMode.SAVE_DRAFT)
            .setExportPath(exportDir);
        try {
            launchEditor(context, builder);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 变声音效
     * @param audioPath 音频文件路径
     */
    public void changeVoice(JFTBaseActivity activity, String audioPath, VoiceOption voiceOption, ResultCallback callback) {
        // voiceOption must not be null, or reading voiceType throws; the original-sound option
        // returns the input path itself.
        if(voiceOption.voiceType == null) {
            if(callback != null) {
                callback.onSuccess(audioPath);
            }
        } else {
            HAEChangeVoiceFileCommon changeVoiceFile = new HAEChangeVoiceFileCommon();
            changeVoiceFile.changeVoiceType(voiceOption.voiceType);
            String fileName = FilenameUtils.getBaseName(audioPath);
            // The output name carries the enum name, so each voice gets its own cached file; for
            // example, song.mp3 with CUTE is checked as song_CUTE.wav in the same folder.
            String exportName = fileName + "_" + voiceOption.voiceType.name();
            String exportedFile = FileUtils.joinPaths(FilenameUtils.getPath(audioPath), exportName) + ".wav";
            if(new File(exportedFile).exists()) {
                if(callback != null) {
                    callback.onSuccess(exportedFile);
                }
            } else {
                changeVoiceFile.applyAudioFile(audioPath, FilenameUtils.getPath(audioPath), exportName, createCallback(activity, callback));

            }
        }

    }

}
