/*
 * Runs the text-to-speech panel of the video editor, turning typed text or on-screen text entities
 * into audio tracks on the timeline. In mode 1 the user types up to 300 characters. Picking a
 * voice calls generateAudio, which fetches base64 audio, writes an mp3 named by a text hash plus
 * the voice id, and shows it in a popup; confirming then attaches that file as music. Other modes
 * read the selected text entity, or a batch of entities converted one after another through RxJava
 * with a progress dialog, and end in finishConversion. showEditMenu must run before the UI
 * handlers, because it binds the views, creates tempFiles and resets audioFile and keepAudio,
 * which resetView later reads to decide which mp3 files to delete.
 */
package com.aldatro.video.ui.edit.handler;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.Base64Codec;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseFragment;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.BoardHiddenEvent;
import com.aldatro.video.model.KeyBoardEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.TTSListBean;
import com.aldatro.video.model.TTSRequestBean;
import com.aldatro.video.model.TtsDoBean;
import com.aldatro.video.model.TtsDoBeanV2;
import com.aldatro.video.ui.edit.func.AudioHelper;
import com.aldatro.video.ui.edit.func.TextReadSelectFragment;
import com.aldatro.video.ui.edit.imagefix.KeyboardHeightWatcher;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAssetsComposition.AttachedMusic;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.UserSession;
import com.meicam.sdk.NvsAVFileInfo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * T must be a ReadHost so that, outside mode 2, the confirmed music and the current time can be
 * handed to editTarget through onMusicReady.
 */
public class TextReadHandler<T extends TextReadHandler.ReadHost> extends BaseEditHandler<T> {


    /**
     * Selects the flow: 1 is typed-text reading with the input options shown; 2 posts a
     * composition reset and allows batch reading; every other value takes the else branches.
     */
    private final int mode;

    private LinearLayout optionsLayout;
    private EditText editText;

    private TextView nextButton;
    private ImageView clearInputButton;
    private TextView counterText;
    private ImageView clearButton;
    private TextView confirmButton;
    private TextView batchButton;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    private String inputText;
    private KeyboardHeightWatcher keyboardWatcher;


    private MProgressBarDialog progressDialog;
    /**
     * Number of batch conversions finished so far; zeroed in convertEntities and advanced in
     * emitProgress after the value is emitted.
     */
    private int progressCount = 0;

    /**
     * Text entities to read in a batch; showEditMenu starts it with the selected entity only, and
     * the batch popup replaces it.
     */
    private List<VideoTextEntity> selectedEntities = new ArrayList<>();

    /**
     * Musics created by the current batch run; rebuilt at the start of convertEntities and pushed
     * to the editor in finishConversion.
     */
    List<AttachedMusic> generatedMusics = new ArrayList<>();
    private List<JFTBaseFragment> fragments;
    private TTSListBean voiceList;
    private File audioFile;
    private String audioName;
    private TTSListBean.Item selectedVoice;
    /**
     * Paths of mp3 files written by generateAudio during this panel session; resetView deletes
     * them in mode 1, apart from the kept file.
     */
    private List<String> tempFiles;
    /**
     * Set by the confirm button, so resetView keeps the file that was just attached instead of
     * deleting it.
     */
    private boolean keepAudio;

    private String pendingText;
    private ViewGroup panel;

    public interface ReadHost extends TimelineHost {
        void onMusicReady(AttachedMusic music, long currentTimeUs);
    }

    /**
     * Registers the keyboard watcher on the decor view and starts loading the voice list at once;
     * showEditMenu registers the watcher again.
     */
    public TextReadHandler(EditState parent, RelativeLayout container, int mode, TimelineHandler<T> timelineHost) {
        super(parent, container, timelineHost);

        this.mode = mode;
        keyboardWatcher = new KeyboardHeightWatcher(getActivity2(), new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                // panel is null until showEditMenu binds it, so keyboard changes before that are
                // ignored.
                if (panel != null) {
                    ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
                    // The panel takes the keyboard's height while it is open; the button reads as
                    // next when text exists and as close otherwise.
                    layoutParams.height = keyboardWatcher.getKeyboardHeight();
                    panel.setLayoutParams(layoutParams);
                    if(!TextUtils.isEmpty(inputText)) {
                        nextButton.setText("下一步");
                    }else{
                        nextButton.setText("关闭");
                    }
                }
            }

            @Override
            public void onKeyboardHidden() {
                if (panel != null) {
                    ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
                    // On hide the panel returns to a fixed 265dp, and the button can only close.
                    layoutParams.height = DensityUtils.dipToPx(getActivity2(), 265);
                    panel.setLayoutParams(layoutParams);
                    nextButton.setText("关闭");
                }
            }
        });
        getActivity2().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher.getLayoutListener());

        loadVoiceList();

    }




    /**
     * Without a generated file this starts generation instead and returns, so the user confirms
     * again after the audio popup appears.
     */
    private void addConvertedMusic() {
        if (audioFile == null) {
            generateAudio();
            return;
        }

        recordEdit("文本朗读");

        AttachedMusic newMusic = new AttachedMusic();
        NvsAVFileInfo fileInfo = KeyframeEditor.getAvFileInfo(audioFile.getAbsolutePath());
        // Only the start of each 3,000,000 µs window is used: the start of the asset under the
        // playhead, or the selected text entity's start when there is one.
        TimeRange timelineRange = TimeRange.fromMicrosecond(getEditor().getAssetTimeRange(getEditor().getAssetAtTime(getCurrentTime())).getStartTimeL(), 3000000L);
        TimeRange instanceWindow = getSelectedTextEntity() != null
                ? TimeRange.fromMicrosecond(getSelectedTextEntity().getTimeRange().getStartTimeL(), 3000000L)
                : timelineRange;

        // Converts the microsecond start to the seconds stored in startTime by dividing by
        // microsPerSecond.
        newMusic.startTime = (double) instanceWindow.getStartTimeL() / microsPerSecond;
        newMusic.musicTrimRange.setStartTime(0L);
        // The trim duration is set only when the file info can be read; otherwise the trim range
        // keeps its defaults.
        if (fileInfo != null) {
            newMusic.musicTrimRange.setDuration(fileInfo.getDuration());
        }

        newMusic.music.setUrl(audioFile.getAbsolutePath(), getComposition2().editorDirectory);
        newMusic.music.name = audioName;

        // Both branches attach the music to the composition; mode 2 then posts a reset and a
        // toast, while other modes pass the music to the host.
        if (mode == 2) {
            getComposition2().getAttachedMusic().add(newMusic);
            getEventBus().post(new ResetCompositionEvent(getComposition2()));
            getActivity2().showToast("转换成功，请至音乐模块下查看");
        } else {
            getComposition2().getAttachedMusic().add(newMusic);
            if (editTarget != null) {
                editTarget.onMusicReady(newMusic, getCurrentTime());
            }
        }
        // Also places the music in the editor, then closes the panel; keepAudio, set on confirm,
        // stops resetView from deleting this file.
        getEditor().addAttachedMusic(newMusic);
        resetView();
    }

    /**
     * Names the music after the entity text: texts longer than 10 characters are cut to 10, then
     * newlines are removed and the result is trimmed. For example, "Hello\nworld again" becomes
     * "Hello\nworl" and then "Helloworl". Shorter texts are kept as they are.
     */
    private void addMusicFromEntity(VideoTextEntity entity, String mp3Path) {
        String text = entity.getText();
        if (text.length() > 10) {
            text = text.substring(0, 10).replace("\n", "").trim();
        }

        // Returns early when an attached music already has this path as its URL, so the entity is
        // neither attached nor counted in generatedMusics.
        boolean exists = false;
        for (AttachedMusic existingMusic : getComposition2().getAttachedMusic()) {
            if (existingMusic.music.getUrl().equals(mp3Path)) {
                exists = true;
                break;
            }
        }
        if (exists)
            return;

        NvsAVFileInfo fileInfo = KeyframeEditor.getAvFileInfo(mp3Path);
        AttachedMusic newMusic = new AttachedMusic();

        // Starts at the entity's own start time, with a fresh 0/0 trim range whose duration comes
        // from the file when it can be read.
        newMusic.startTime = entity.getTimeRange().startTime;
        newMusic.musicTrimRange = new TimeRange(0.0, 0.0);
        if (fileInfo != null) {
            newMusic.musicTrimRange.setDuration(fileInfo.getDuration());
        }

        newMusic.music.setUrl(mp3Path, getComposition2().editorDirectory);
        newMusic.music.name = text;
        newMusic.music.duration = (int) newMusic.musicTrimRange.getDuration();

        // Attached to the composition now; the editor receives it only in finishConversion.
        generatedMusics.add(newMusic);
        getComposition2().getAttachedMusic().add(newMusic);
    }

    /**
     * Builds one deferred conversion per selected entity, each subscribed on the io scheduler and
     * observed on the main thread. concat runs them strictly in order, starting the next one only
     * after the previous one completes.
     */
    private void convertEntities(final ResultCallback callback) {
        generatedMusics = new ArrayList<>();
        String voiceId = selectedVoice.id;

        // With no voice id, the run counts as a success at once, without a dialog or any requests.
        if (voiceId == null) {
            callback.onResult(true);
            return;
        }

        progressDialog = MediaUtils2.buildLoadingDialog(getActivity2());
        final float total = selectedEntities.size();
        progressCount = 0;
        List<Observable<Integer>> tasks = new ArrayList<>();
        progressDialog.showProgress(0, 100, "语音转换中：0/100");
        for (int i = 0; i < selectedEntities.size(); i++) {
            Observable<Integer> item = createConversion(voiceId,
                            selectedEntities.get(i), total)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
            tasks.add(item);
        }

        Observable.concat(tasks)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        // Each task emits the count of tasks finished before it, so the last of n
                        // emits n-1. With 3 entities the values are 0, 1 and 2, and 2 finishes the
                        // run. Failed conversions still emit, so the callback fires after the last
                        // task whatever the individual results.
                        if (integer == tasks.size() - 1) {
                            progressDialog.dismiss();
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable c) {

                    }

                    // onComplete and onError only dismiss the dialog; if the stream errors, the
                    // callback is never called and the panel stays open.
                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Checks run in order: a login prompt, then the VIP page while the user session is not ready,
     * then a routing step. Exceptions are logged and swallowed.
     */
    private void startConversion() {
        try {
            if (!getActivity2().isLoggedIn()) {
                getActivity2().requestLogin(false);
                return;
            }

            if (!UserSession.getInstance().isReady()) {
                getActivity2().showVipPage("文本朗读");
                return;
            }

            // No batch entities or no chosen voice means the single-audio path is taken instead of
            // a batch.
            if (selectedEntities.isEmpty() || selectedVoice == null) {
                addConvertedMusic();
                return;
            }

            // Compared by identity: when the only entity is the one already selected, it reuses
            // the single-file path rather than the download flow.
            if (selectedEntities.size() == 1 && selectedEntities.get(0) == getSelectedTextEntity()) {
                addConvertedMusic();
                return;
            }
            convertEntities(success -> finishConversion(success));
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Greys out confirm and clear, and disables them, until a voice is chosen; refreshFragments
     * drives this from selectedVoice.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (!enabled) {
            confirmButton.setTextColor(ContextCompat.getColor(getActivity2(), R.color.texttips));
            confirmButton.setEnabled(false);

            clearButton.setEnabled(false);
            clearButton.setAlpha(0.5f);
        } else {
            confirmButton.setTextColor(ContextCompat.getColor(getActivity2(), R.color.white));
            confirmButton.setEnabled(true);

            clearButton.setEnabled(true);
            clearButton.setAlpha(1.0f);
        }
    }

    /**
     * In mode 1 the text is the typed input; otherwise it is the selected entity's text, and the
     * method returns silently when no entity is selected.
     */
    private void generateAudio() {
        String text;

        if (mode == 1) {
            text = inputText;
        } else {
            if (getSelectedTextEntity() == null)
                return;
            text = getSelectedTextEntity().getText();
        }

        if (TextUtils.isEmpty(text)) {
            getActivity2().showToast("请输入文本内容");
            return;
        }
        // The name and the path both come from the text hash and the voice id, so the same text
        // read by the same voice always maps to the same file.
        audioName = buildFileBaseName(selectedVoice.id, text);
        String outputPath = buildMp3Path(selectedVoice.id, text);
        File existingFile = new File(outputPath);

        // A file already on disk is reused without a request and is not added to tempFiles, so
        // resetView never deletes it.
        if (existingFile.exists()) {
            audioFile = existingFile;
            MediaFileUtils.showPopup(getActivity2(), R.layout.credential_modal, existingFile.getAbsolutePath(), audioName, false);
            return;
        }

        // Asks for speed 1.0. The decoded bytes are written on a background thread, and the dialog
        // and UI updates go back to the main thread.
        showLoading(LoadingType.NONE);
        getActivity2().activityHelper.doTts(text, selectedVoice.id, 1.0f, new RequestOptions(false, false, new CacheableResponseListener<TtsDoBean>() {
            @Override
            public void onResponse(TtsDoBean response, String tag, ResponseCallback<TtsDoBean> cb) {
                super.onResponse(response, tag, cb);
                try {
                    MainThreadHelper.getInstance().runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                            File file = FileUtils.writeBytesToFile(Base64Codec.decode(response.data.rawData), outputPath);
                            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialogAsync();
                                    if (file != null) {
                                        // Recording the path lets resetView remove it later unless
                                        // it is the kept audioFile.
                                        tempFiles.add(outputPath);
                                        audioFile = file;
                                        MediaFileUtils.showPopup(getActivity2(), R.layout.credential_modal, file.getAbsolutePath(), audioName, false);
                                    }
                                }
                            });
                            } catch (Exception e) {
                                LogUtils.error("TextReadHandler", e.getMessage());
                                MainThreadHelper.getInstance().runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialogAsync();
                                        getActivity2().showToast("转换出错");
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    getActivity2().showToast("转换出错");
                    LogUtils.error("TextReadHandler", e.getMessage());
                }
            }

            // A network failure shows the error toast and clears the loading dialog.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                getActivity2().showToast("转换出错");
                dismissLoadingDialogAsync();
            }
        }));
    }

    /**
     * Reports only success or failure; the local path and progress are ignored, because callers
     * already know the target path from musicDir and fileName.
     */
    private void downloadAudio(String url, String savePath, String fileName, final ResultCallback callback) {
        base.media.app.download.DownloadManager.download(url, savePath, fileName, new base.media.app.download.DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                callback.onResult(false);
            }

            @Override
            public void onSuccess(String localPath) {
                callback.onResult(true);
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /**
     * Joins HashUtils.md5Lower16 of the text and the voice id with an underscore, giving
     * "<hash>_<voiceId>".
     */
    private String buildFileBaseName(String voiceId, String text) {
        String hash = HashUtils.md5Lower16(text);
        return hash + "_" + voiceId;
    }

    private String getMusicDirectory() {
        return FileUtils.joinPaths(getComposition2().editorDirectory, "musics");
    }

    /**
     * Points into the musics folder under the editor directory; convertEntityToMusic builds the
     * same path, so both flows share cached files.
     */
    private String buildMp3Path(String voiceId, String text) {
        String mp3Name = buildFileBaseName(voiceId, text) + ".mp3";
        return FileUtils.joinPaths(getMusicDirectory(), mp3Name);
    }

    /**
     * The tabs are built only once the views are bound. Choosing a voice needs a ready session,
     * generates audio straight away, then refreshes the fragments so they read the selection back
     * through getSelectedItem.
     */
    private void setupVoiceSelector() {
        if (tabLayout != null && viewPager != null) {
            fragments = AudioHelper.getInstance().setupTextReadTabs(getActivity2(), tabLayout, viewPager, voiceList,
                    new TextReadSelectFragment.SelectListener() {

                        @Override
                        public void onItemSelected(TTSListBean.Item item) {
                            if (!UserSession.getInstance().isReady()) {
                                getActivity2().showVipPage("文本朗读");
                                return;
                            }
                            selectedVoice = item;
                            generateAudio();
                            refreshFragments();
                        }

                        @Override
                        public TTSListBean.Item getSelectedItem() {
                            return selectedVoice;
                        }
                    });
        }
        // Runs even when no tabs were built; it does nothing until fragments exist.
        refreshFragments();
    }

    /**
     * The success flag is not read. One edit is recorded, and a reset is posted, only when at
     * least one music was made; the panel then always closes.
     */
    private void finishConversion(Boolean success) {
        if (!generatedMusics.isEmpty()){
            recordEdit("文本朗读");
        }
        for (AttachedMusic music : generatedMusics) {
            getEditor().addAttachedMusic(music);
        }
        if (!generatedMusics.isEmpty()) {
            getEventBus().post(new ResetCompositionEvent(getComposition2()));
            getActivity2().showToast("转换成功，请至音乐模块下查看");
        }

        resetView();
    }


    /**
     * Clearing the voice also disables confirm and clear through refreshFragments.
     */
    private void resetVoice(View view) {
        selectedVoice = null;
        refreshFragments();
    }

    /**
     * The first tap makes the field editable and shows the keyboard; further taps while it is
     * focusable do nothing.
     */
    private void enableEditing(View view) {
        if (!editText.isFocusable() && !editText.isFocusableInTouchMode()) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            MediaUtils2.showKeyboard(view);
        }
    }

    /**
     * With text being edited, this leaves editing and hides the keyboard, whose hidden callback
     * then turns the button into close. Otherwise it closes the panel.
     */
    private void toggleEditing(View view) {
        if (!TextUtils.isEmpty(editText.getText().toString()) && editText.isFocusable()) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            MediaUtils2.hideKeyboardIfNotNull(editText);
        }else{
            resetView();
        }
    }

    /**
     * Clearing the text goes through afterTextChanged, which also drops audioFile and resets the
     * counter.
     */
    private void clearText(View view) {
        editText.setText("");
    }

    /**
     * keepAudio is set before converting so the resetView that follows keeps the file that was
     * attached.
     */
    private void onConfirmClick(View view) {
        keepAudio = true;
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        startConversion();
    }

    private void setEntities(List<VideoTextEntity> entities) {
        selectedEntities = entities;
        updateBatchLabel();
    }

    /**
     * The popup starts with the current selection, and its result replaces selectedEntities and
     * updates the batch label.
     */
    private void showBatchDialog(View view) {

        TextSelectionPopup popup = new TextSelectionPopup(getActivity2(), getComposition2(), selectedEntities);
        popup.setSelectionListener(entities -> setEntities(entities));
        popup.showAtBottom(2131493152);
    }


    /**
     * Emits the current count, then advances it and updates the dialog. For the second of 3 tasks,
     * (2 / 3) * 100 gives 66. Completing the emitter lets concat start the next task. Without a
     * dialog, the count does not advance.
     */
    private void emitProgress(ObservableEmitter emitter, float total, Boolean success) {
        emitter.onNext(progressCount);
        if (progressDialog != null) {
            progressCount++;
            int percent = (int) ((progressCount / total) * 100);
            progressDialog.showProgress(percent, 100, "语音转换中：" + percent + "/100");
        }
        emitter.onComplete();
    }

    /**
     * Bridges the callback-based conversion into the Observable emitter; the result flag is
     * forwarded but not used for the emitted value.
     */
    private void convertOne(String voiceId, VideoTextEntity entity, float total, ObservableEmitter emitter) throws Throwable {
        convertEntityToMusic(voiceId, entity, success -> emitProgress(emitter, total, success));
    }

    /**
     * Requests the voice list with the cache key "ttsListV2"; when it arrives, the list is stored
     * and the voice tabs are built if the views exist.
     */
    private void loadVoiceList() {
        getActivity2().activityHelper.listTts(new RequestOptions(false, true, "ttsListV2", new CacheableResponseListener<TTSListBean>() {
            @Override
            public void onResponse(TTSListBean response, String tag, ResponseCallback<TTSListBean> cb) {
                super.onResponse(response, tag, cb);
                voiceList = response;
                setupVoiceSelector();
            }
        }));
    }


    /**
     * Does nothing before the views are bound. With 3 entities the label gains "(3)"; with none it
     * shows no count.
     */
    private void updateBatchLabel() {
        if (batchButton == null) {
            return;
        }
        StringBuilder label = new StringBuilder();
        label.append("批量朗读");
        if (selectedEntities.size() > 0) {
            label.append("(");
            label.append(selectedEntities.size());
            label.append(")");
        }
        batchButton.setText(label.toString());
    }

    /**
     * Lets every voice fragment reload its selection, then enables the buttons only when a voice
     * is chosen.
     */
    private void refreshFragments() {
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (JFTBaseFragment fragment : fragments) {
            fragment.onReloadData();
        }
        setButtonsEnabled(selectedVoice != null);
    }

    /**
     * Deferred: the conversion starts only when concat subscribes to this Observable.
     */
    private Observable<Integer> createConversion(String voiceId, VideoTextEntity entity, float total) {
        return Observable.create(emitter -> convertOne(voiceId, entity, total, emitter));
    }

    /**
     * Clears the input and detaches the keyboard watcher. In mode 1 it deletes the session's
     * generated files. An exception is logged, and super.resetView is then skipped.
     */
    @Override
    public void resetView() {
        try {
            inputText = "";
            getActivity2().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher.getLayoutListener());
            if (mode == 1 && tempFiles != null) {
                for (String filePath : tempFiles) {
                    // keep only the audio file that was added to the composition
                    if (keepAudio) {
                        // For example, with tempFiles [a, b], audioFile b and keepAudio true, only
                        // a is deleted; with keepAudio false, both are deleted.
                        if (audioFile == null || !audioFile.getAbsolutePath().equals(filePath)) {
                            FileUtils.deleteFileOrDirectory(filePath);
                        }
                        continue;
                    }
                    FileUtils.deleteFileOrDirectory(filePath);
                }
            }
            pendingText = "";
            if (editText != null) {
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                MediaUtils2.hideKeyboardIfNotNull(editText);
            }
            super.resetView();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    private void hideKeyboard() {
        MediaUtils2.hideKeyboardIfNotNull(editText);
    }

    /**
     * Closes the panel when the board is hidden, or when a selection change leaves no text entity
     * selected.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof BoardHiddenEvent) {
            resetView();
        } else if (event instanceof SelectedAsset) {
            if (getSelectedTextEntity() == null) {
                resetView();
            }
        }
    }

    /**
     * On a cache hit, the music is attached and success reported on the main thread. Otherwise it
     * requests one TTS item at speed 1.0, downloads the returned URL into the musics folder under
     * the same name, and finishes through finishEntity.
     */
    private void convertEntityToMusic(String voiceId, VideoTextEntity entity, ResultCallback callback) {
        String mp3Name = buildFileBaseName(voiceId, entity.getText()) + ".mp3";
        String musicDir = getMusicDirectory();
        String mp3Path = FileUtils.joinPaths(musicDir, mp3Name);
        if (FileUtils.fileExists(mp3Path)) {
            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    addMusicFromEntity(entity, mp3Path);
                    callback.onResult(true);
                }
            });
            return;
        }

        List<TTSRequestBean> texts = new ArrayList<>();
        texts.add(new TTSRequestBean(voiceId, entity.getText(), 1.0f));
        new ApiRequests(getActivity2()).doTtsV2(texts, new RequestOptions(false, false, new CacheableResponseListener<TtsDoBeanV2>() {
            @Override
            public void onResponse(TtsDoBeanV2 response, String tag, ResponseCallback<TtsDoBeanV2> cb) {
                super.onResponse(response, tag, cb);
                try {
                    downloadAudio(response.data.url, musicDir, mp3Name, success -> finishEntity(entity, mp3Path, callback, success));
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                    // A failed request or download still reports a result, so the batch stream
                    // moves on to the next entity.
                    callback.onResult(false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                callback.onResult(false);
            }
        }));
    }

    /**
     * The music is attached only on success, but the callback always receives the flag, so
     * progress counts every entity.
     */
    private void finishEntity(VideoTextEntity entity, String filePath, ResultCallback callback, Boolean success) {
        if (Boolean.TRUE.equals(success)) {
            addMusicFromEntity(entity, filePath);
        }
        callback.onResult(success);
    }

    /**
     * Starts a fresh session: new tempFiles, no kept audio and no generated file. The watcher is
     * removed before it is added, so the constructor's registration is not doubled.
     */
    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        getEventBus().post(new KeyBoardEvent(false));
        tempFiles = new ArrayList<>();
        keepAudio = false;
        audioFile = null;
        getActivity2().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher.getLayoutListener());
        getActivity2().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher.getLayoutListener());
        optionsLayout = contentView.findViewById(R.id.optionsLayout);
        panel = contentView.findViewById(R.id.panel);
        editText = contentView.findViewById(R.id.editText);
        nextButton = contentView.findViewById(R.id.nextButton);
        clearInputButton = contentView.findViewById(R.id.clearInputButton);
        counterText = contentView.findViewById(R.id.counterText);
        clearButton = contentView.findViewById(R.id.clearButton);
        confirmButton = contentView.findViewById(R.id.confirmButton);
        batchButton = contentView.findViewById(R.id.batchButton);
        tabLayout = contentView.findViewById(R.id.tabLayout);
        viewPager = contentView.findViewById(R.id.viewPager);

        clearButton.setOnClickListener(v -> resetVoice(v));
        editText.setOnClickListener(v -> enableEditing(v));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Any edit drops audioFile, so confirming after a change generates new audio. Pasting
            // 320 characters calls setText with the first 300, which runs this watcher again and
            // sets inputText to 300 characters; the outer call then puts the cursor at 300 and
            // shows 300/300.
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    audioFile = null;
                    inputText = editable.toString();
                    if (inputText.length() > 300) {
                        editText.setText(inputText.substring(0, 300));
                        editText.setSelection(inputText.length());
                        counterText.setText("300/300");
                        getActivity2().showToast("最多输入300个文字");
                    } else {
                        counterText.setText(inputText.length()+"/300");
                    }

                    if(TextUtils.isEmpty(inputText)){
                        clearInputButton.setVisibility(View.GONE);
                    }else{
                        clearInputButton.setVisibility(View.VISIBLE);
                    }

                    if(TextUtils.isEmpty(inputText)){
                        nextButton.setText("关闭");
                    }else{
                        nextButton.setText("下一步");
                    }

                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        });
        panel.setVisibility(View.VISIBLE);




        // Mode 1 shows the input options and puts the cursor at the end; other modes make the text
        // read-only and hide the options.
        if (mode == 1) {
            optionsLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                editText.setSelection(editText.getText().toString().length());
            }
        } else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            optionsLayout.setVisibility(View.GONE);
        }
        KeyframeEditor.setPressFeedback(nextButton);
        nextButton.setOnClickListener(v -> toggleEditing(v));
        clearInputButton.setOnClickListener(v -> clearText(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));

        contentView.setOnClickListener(v -> {
        });

        // The batch selection starts with only the currently selected text entity, if any.
        selectedEntities = new ArrayList<>();

        if(getSelectedTextEntity() != null) {
            selectedEntities.add(getSelectedTextEntity());
        }

        // The batch button appears only in mode 2 when the composition holds more than one text
        // entity.
        final boolean showBatch = mode == 2 && getComposition2().videoTextEntities.size() > 1;
        batchButton.setVisibility(showBatch ? View.VISIBLE : View.GONE);
        updateBatchLabel();
        batchButton.setOnClickListener(v -> showBatchDialog(v));

        // The list is loaded again if the constructor's request has not delivered it yet.
        if (voiceList == null) {
            loadVoiceList();
        } else {
            setupVoiceSelector();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.credential_modal;
    }

    /**
     * Hides the keyboard and stops editing. The panel closes only when the trimmed text is empty,
     * and then keepAudio is cleared so mode 1 deletes every generated file.
     */
    @Override
    protected void applyAndExit(PanelCallback panelCallback, boolean notify) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        hideKeyboard();
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            keepAudio = false;
            resetView();
        }
    }

    /**
     * Result of a single conversion step; the Boolean can be passed on to finishEntity and
     * emitProgress unchanged.
     */
    private interface ResultCallback {
        void onResult(Boolean success);
    }

}
