/*
 * Turns the audio of a user-chosen file into text. After a login check and a first-use/VIP gate, a
 * popup offers a local video, a recording made on another screen, or a URL, and each choice ends
 * in extractAudio. Extraction runs on the app executor, tries an m4a output first and falls back
 * to mp3, and the extracted file is passed to AutoRegTask for recognition. The result is kept in
 * transcribeResult and written into the edit text with time ranges. The buttons can re-render that
 * text without times, copy it, or start the flow again.
 */
package com.aldatro.video.ui.edit.func;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.aitask.AutoRegTask;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AutoRegBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.popwindow.MusicImportPopWindow;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.meicam.sdk.NvsAVFileInfo;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

@Route(path = "/ui/same/AudioTextActivity")
@SuppressLint("NonConstantResourceId")
public class AudioTextActivity extends JFTBaseActivity {

    @BindView(R.id.et_feed_content)
    EditText etFeedContent;
    @BindView(R.id.btn_submit)
    Button btnSubmit;


    /**
     * Last recognition result, kept after it is shown so the btn_wx handler can re-render the same
     * segments without time ranges; null until a recognition succeeds.
     */
    private AutoRegBean transcribeResult;

    /**
     * Handle of the pending recognition call, disposed in onDestroy; only the most recent call is
     * held.
     */
    private Disposable transcribeDisposable;

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(getResources().getString(R.string.audio_text));
    }

    /**
     * Entry point for btn_submit. Every source in the popup (local pick, recording result in
     * onActivityResult, URL) ends in extractAudio.
     */
    public void pickAudio() {
        if (!isLoggedIn()) {
            requestLogin(false);
            return;
        }
        // The first use is free; later uses require VIP
        if (sharedConfig.contains("has_use_audio_text")) {
            if (!UserSession.getInstance().isReady()) {
                showVipPage(null);
                return;
            }
        } else {
            sharedConfig.putBoolean("has_use_audio_text", true);
        }

        new MusicImportPopWindow(this, new MusicImportPopWindow.ImportListener() {
            @Override
            public void onLocalSelected() {
                MediaFileUtils.pickVideo(AudioTextActivity.this, 1, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        try {
                            // An empty result list throws here and is only logged, so nothing
                            // starts.
                            LocalMedia media = result.get(0);
                            extractAudio(media.getRealPath());
                        } catch (Exception e) {
                            LogUtils.exception(logTag, e);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            @Override
            public void onRecordSelected() {
                // The request code 10012 is the one onActivityResult checks to receive the chosen
                // recording.
                ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                        .withInt("selectedType", 0)
                        .withInt("selectFrom", 1)
                        .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0)
                        .navigation(AudioTextActivity.this, 10012);
            }

            @Override
            public void onUrlImported(String url) {
                extractAudio(url);
            }
        }).showAtBottom(R.layout.activity_audio_text);
    }

    /**
     * Rejects files whose duration exceeds 10 * 60 * 1000000 = 600,000,000, which is ten minutes
     * if counted in microseconds. When the file info cannot be read (null), no limit is applied
     * and extraction still starts.
     */
    private void extractAudio(String path) {
        NvsAVFileInfo info = KeyframeEditor.getAvFileInfo(path);
        if (info != null) {
            if (info.getDuration() > (10 * 60 * 1000000)) {
                showToast("暂不支持10分钟以上的音频转换");
                return;
            }
        }
        // Loading is shown before separateAudio is handed to getExecutor().execute, so it covers
        // both the extraction and the transcription.
        showLoadingDelayed(BaseEditHandler.LoadingType.Common_Waiting);
        // Extraction and recognition run off the main thread; everything after this call reports
        // back through listeners and dismissLoadingLater.
        JFTBaseApplication.instance.getExecutor().execute(() -> separateAudio(path));
    }

    /**
     * Runs on the executor thread. The output name comes from HashUtils.md5Lower16(path), so the
     * same source path always maps to the same temp file names, for example <hash>.m4a and then
     * <hash>.mp3.
     */
    private void separateAudio(String path) {
        MediaFileHelper extractor = new MediaFileHelper();
        String md5 = HashUtils.md5Lower16(path);
        extractor.extractAudio(path, FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), md5 + ".m4a"), new MediaFileHelper.ConvertListener() {
            @Override
            public void onSuccess(String outputPath) {
                requestTranscribe(outputPath);
            }

            @Override
            public void onError(String errorMsg) {
                LogUtils.error(logTag, errorMsg);

                // Retry the extraction as mp3
                String audioPath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), md5 + ".mp3");
                extractor.extractAudio(path, audioPath, new MediaFileHelper.ConvertListener() {
                    @Override
                    public void onSuccess(String outputPath) {
                        requestTranscribe(outputPath);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        dismissLoadingLater();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showToast("音频分离失败 " + errorMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the result before rendering, because fillText reads the field rather than a
     * parameter.
     */
    private void onTranscribeSuccess(AutoRegBean result) throws Throwable {
        transcribeResult = result;
        fillText(true);
        dismissLoadingLater();
    }

    /**
     * The loading indicator is dismissed first, so it ends even if showing the message fails.
     */
    private void onTranscribeError(Throwable error) throws Throwable {
        dismissLoadingLater();
        showToast(error.getMessage());
    }

    /**
     * The returned Disposable is stored so onDestroy can cancel a recognition still in flight and
     * keep its callbacks from reaching a destroyed activity. The third argument is passed as an
     * empty string.
     */
    private void requestTranscribe(String path) {
        transcribeDisposable = AutoRegTask
                .recognize(this, path, "")
                .subscribe(this::onTranscribeSuccess, this::onTranscribeError);
    }

    /**
     * Builds one block per segment. With times the block is "start-end", a newline, the text and a
     * newline; without times it is only the text and a newline. Times are multiplied by 1000
     * before formatting, so a startTime of 1.5 is passed as 1500. Nothing changes when there is no
     * result or no segment list.
     */
    private void fillText(boolean includeTime) {
        if (transcribeResult != null && transcribeResult.data.text != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (AutoRegBean.TextBean text : transcribeResult.data.text) {
                if (includeTime) {
                    stringBuilder.append(TimeFormatUtils.formatClock((long) (text.startTime * 1000.0)));
                    stringBuilder.append("-");
                    stringBuilder.append(TimeFormatUtils.formatClock((long) (text.endTime * 1000.0)));
                    stringBuilder.append("\n");
                }
                stringBuilder.append(text.text);
                stringBuilder.append("\n");
            }
            etFeedContent.setText(stringBuilder.toString());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the recording screen opened with request code 10012, and only when it
        // returns result code 1008; other results are ignored.
        if (requestCode == 10012 && resultCode == 1008) {
            if (data != null) {
                try {
                    // A missing "audioInfo" extra shows an error toast, and a wrong type throws
                    // and is only logged; in neither case does extraction start.
                    MediaFileHelper.FileInfo info = (MediaFileHelper.FileInfo) data.getSerializableExtra("audioInfo");
                    if (info == null) {
                        showToast("选择音频出错");
                        return;
                    }
                    extractAudio(info.path);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_text);
        // Binding must follow setContentView, because the views are looked up in the layout that
        // was just set.
        ButterKnife.bind(this);

        onDataReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (transcribeDisposable != null) {
            transcribeDisposable.dispose();
        }
    }

    @OnClick
    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // Which views reach this handler is decided by the binding class, which wires btn_submit,
        // btn_link and btn_wx.
        switch (v.getId()) {
            case R.id.btn_wx:
                // Re-renders the stored result without time ranges, replacing any edits made in
                // the text box.
                fillText(false);
                break;
            case R.id.btn_link:
                String text = etFeedContent.getText().toString();
                // Copies whatever is in the text box, including user edits; an empty box shows a
                // toast instead.
                if (TextUtils.isEmpty(text)) {
                    showToast("没有复制内容");
                } else {
                    MediaUtils2.copyUrlToClipboard(this, text);
                    showToast("已复制");
                }
                break;
            case R.id.btn_submit:
                pickAudio();
                break;
        }
    }
}
