/*
 * Screen that turns typed text into speech with a chosen voice and speed, optionally composed with
 * a trimmed background track, and keeps a persisted history of results. requestTts validates
 * input, builds a cache file name and sends the request with a TtsRequestCallback. TtsSaveTask
 * decodes and writes the reply on a background thread. AudioFileReadyTask then, on the main
 * thread, either passes the file and trim values to TimelineCompiler or calls addAudioToHistory
 * directly. The voice and background track arrive through onActivityResult, the trim point comes
 * from the AudioAdjustPopWindow listener, and bindListeners creates the popups and loads history
 * from sharedConfig under textAudioAllItem.
 */
package com.aldatro.video.ui.edit.func;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.TTSListBean;
import com.aldatro.video.model.TextAudioListBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.BgmPlayer;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TimelineCompiler;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ConfirmDialog;
import com.aldatro.video.widget.popwindow.AudioAdjustPopWindow;
import com.aldatro.video.widget.popwindow.SeekBarPopWindow;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsLiveWindow;

import java.io.File;
import java.util.ArrayList;

@Route(path = "/ui/same/TextAudioActivity")
public class TextAudioActivity extends JFTBaseActivity {
    @BindView(R.id.et_feed_content)
    EditText etFeedContent;
    private TTSListBean.Item selectedTts;// 已选择的音色
    MediaFileHelper.FileInfo selectedAudio;// 已选择要合成的音频
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.tv_selected_name)
    TextView tvSelectedName;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.tv_selected_bg_name)
    TextView tvSelectedBgName;

    @BindView(R.id.m_live_window)
    NvsLiveWindow mLiveWindow;
    long trimStartTime;// 裁剪截取开始时间
    int trimStartPercent;// 裁剪开始位置
    /**
     * Loaded in bindListeners and written back to sharedConfig by every addHistoryItem call.
     */
    private TextAudioListBean historyBean;
    /**
     * Sent with each request; the speed popup limits it to 0.5–1.5, and 1.F is the starting value.
     */
    private float speechRate = 1.F;
    @BindView(R.id.tv_rate)
    TextView tvRate;
    private ConfirmDialog exportHintDialog;
    private AudioAdjustPopWindow audioTrimPopup;// 音频裁剪
    private SeekBarPopWindow speedPopup;// 语速修改

    /**
     * The first use only sets the has_use_text_audio flag; any later use requires a ready
     * UserSession and otherwise opens the VIP page and stops. The flag is written before the voice
     * and text are checked, so a first attempt that fails validation still counts as the first
     * use.
     */
    private void requestTts() {
        if (sharedConfig.getBoolean("has_use_text_audio")) {
            if (!UserSession.getInstance().isReady()) {
                showVipPage(null);
                return;
            }
        } else {
            sharedConfig.putBoolean("has_use_text_audio", true);
        }
        if (selectedTts == null) {
            showToast("请选择声音类型");
            return;
        }
        String text = etFeedContent.getText().toString();
        if (TextUtils.isEmpty(text)) {
            showToast("请输入需要翻译的文本");
            return;
        }
        // The background audio name becomes part of the cache key, so the hash and cache file differ
        // per background track.
        String key = text;
        if (selectedAudio != null) {
            key += selectedAudio.name;
        }
        // The name is built from the voice title, up to five leading characters of the key and the
        // key's md5Lower16 hash. For example, voice "A" with text "hi" and no background gives
        // "A-hi-<hash>.mp3", while text "hello world" gives the prefix "hello".
        String fileName = selectedTts.title + "-" + key.substring(0, Math.min(5, key.length())) + "-" + HashUtils.md5Lower16(key) + ".mp3";
        String filePath = MediaFileHelper.getCacheDirPath(this) + "/music/" + fileName;
        // An existing file means this voice, text and background were already converted, so no
        // request is sent; speech rate is not part of the name, so a change of rate alone also
        // stops here.
        if (new File(filePath).exists()) {
            showToast("无需重复翻译");
            return;
        }
        // Loading is dismissed later, by TtsRequestCallback on a network error or by
        // AudioFileReadyTask once the file is ready.
        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        // The callback carries the target path and name through the save and compose steps.
        activityHelper.doTts(text, selectedTts.id, speechRate, new RequestOptions(false, false
                , new TtsRequestCallback(this, filePath, fileName)));
    }

    private void setSpeechRate(float speed) {
        speechRate = speed;
        // Shows the raw float, e.g. 1.0 or 0.75.
        tvRate.setText("" + speed);
    }

    @OnClick
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.btn_submit:
                requestTts();
                break;
            case R.id.select_audio:
                // Request code 1092 is matched in onActivityResult to read back the chosen voice.
                ARouter.getInstance().build("/ui/edit/func/TextAudioSelectActivity").navigation(this, 1092);
                break;
            case R.id.open_audio:
                // Once a background track is chosen, this control reopens the trim popup instead
                // of picking a new track.
                if (selectedAudio != null) {
                    showAudioTrimPopup();
                    break;
                }
                // Request code 10081 with result code 1008 carries the chosen track back to
                // onActivityResult.
                ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                        .withInt("selectedType", 0)
                        .withInt("selectFrom", 1)
                        .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0)
                        .navigation(this, 10081);
                break;
            case R.id.iv_delete:
                // Clearing the track also removes it from the cache key and from the compose step
                // of any reply still pending; the trim values are left as they were.
                selectedAudio = null;
                tvSelectedBgName.setText("");
                ivDelete.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_selected_bg_name:
                ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                        .withInt("selectedType", 0)
                        .withInt("selectFrom", 1)
                        .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0)
                        .navigation(this, 10081);
                break;
            case R.id.speed:
                // Null until bindListeners creates it; the slider is positioned at the current
                // rate each time it opens.
                if (speedPopup != null) {
                    speedPopup.showAtBottom(R.layout.activity_same_text_audio);
                    speedPopup.setProgress(speechRate);
                }
                break;
            default:
                break;
        }
    }

    private void onHistoryClick(View v) {
        // Runs the base click handling for the history label before opening the history screen.
        onViewClick(v);
        ARouter.getInstance().build("/ui/edit/func/TextAudioSelectHistoryActivity").navigation();
    }

    private void showAudioTrimPopup() {
        if (audioTrimPopup == null) return;
        // 显示音乐裁剪框
        audioTrimPopup.showAtBottom(R.layout.activity_same_text_audio);
        // The listener is replaced on each show, and the start time and percent it stores are what
        // AudioFileReadyTask later passes to startCompose.
        audioTrimPopup.setListener(new AudioAdjustPopWindow.AdjustListener() {
            @Override
            public void onAdjusted(long start, int startPercent) {
                trimStartTime = start;
                trimStartPercent = startPercent;
            }
        });
        // Needs selectedAudio to be set; both callers check it first.
        audioTrimPopup.play(selectedAudio.path, selectedAudio.name);
    }

    /**
     * Builds a history entry for a finished file, copies the file to JYMusic under the storage
     * root, saves the entry and shows the share popup. time and duration are filled only when the
     * file info can be read.
     */
    final void addAudioToHistory(String filePath, String name) {
        TextAudioListBean.TextItem item = new TextAudioListBean.TextItem();
        item.filePath = filePath;
        item.name = name;
        NvsAVFileInfo info = KeyframeEditor.getAvFileInfo(filePath);
        if (info != null) {
            item.time = System.currentTimeMillis();
            item.duration = info.getDuration();
        }
        // 同时导出一份到外部存储的 JYMusic 目录
        String rootPath = FileUtils.getStorageRootPath(this, false);
        // With no storage root, nothing is copied and localPath keeps its default value when it is
        // passed to showPopup.
        if (!TextUtils.isEmpty(rootPath)) {
            String localPath = rootPath + "/JYMusic/" + name;
            FileUtils.copyFile(filePath, localPath);
            item.localPath = localPath;
        }
        addHistoryItem(item);
        MediaFileUtils.showPopup(this, R.layout.activity_same_text_audio, item.localPath, item.name);
        showToast("可至历史记录查看/分享");
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Popups are created here; the click paths treat them as absent until this has run.
        audioTrimPopup = new AudioAdjustPopWindow(this);
        // Each slider change calls setSpeechRate, which updates both the stored rate and the
        // label.
        speedPopup = new SeekBarPopWindow(this, this::setSpeechRate);
        speedPopup.setRange(0.5f, 1.5f);
        speedPopup.setLabelText("调整语速");
        historyBean = sharedConfig.getObject("textAudioAllItem", TextAudioListBean.class);
        // When nothing is saved yet, an empty list is stored right away so later reads find the
        // key.
        if (historyBean == null) {
            historyBean = new TextAudioListBean();
            historyBean.items = new ArrayList<>();
            sharedConfig.putObject("textAudioAllItem", historyBean);
        }
        exportHintDialog = new ConfirmDialog(this);
        exportHintDialog.setTitleText("导出的音频，可在文件管理器，内存卡上的JYMusic目录下查看");
        // When the title bar has a right label, it becomes the entry point to the history screen.
        TextView rightText = getRightText();
        if (rightText != null) {
            showRightTextColor(R.color.dialog_text_yellow);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("历史");
            rightText.setOnClickListener(this::onHistoryClick);
        }
    }

    @Override
    public void initViews(View... customView) {
        super.initViews(customView);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(getResources().getString(R.string.feed_audio_sync));
    }

    /**
     * New entries go to the front, so the newest appears first. An entry that contains() already
     * finds is not added again, but the list is saved either way.
     */
    public void addHistoryItem(TextAudioListBean.TextItem item) {
        if (historyBean == null) {
            historyBean = new TextAudioListBean();
            historyBean.items = new ArrayList<>();
        }
        if (!historyBean.items.contains(item))
            historyBean.items.add(0, item);
        sharedConfig.putObject("textAudioAllItem", historyBean);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Each branch needs its own pair of request and result codes; any other result is
            // ignored.
            if (requestCode == 1092 && resultCode == RESULT_OK) {
                if (data != null) {
                    selectedTts = (TTSListBean.Item) data.getSerializableExtra("item");
                    if (selectedTts != null) {
                        tvSelectedName.setText("" + selectedTts.title);
                    }
                }
            } else if (requestCode == 10081 && resultCode == 1008) {
                if (data != null) {
                    selectedAudio = (MediaFileHelper.FileInfo) data.getSerializableExtra("audioInfo");
                    if (selectedAudio != null) {
                        ivDelete.setVisibility(View.VISIBLE);
                        tvSelectedBgName.setText("" + selectedAudio.name);
                        // A newly chosen track starts with start 0 and percent 100, and the trim
                        // popup opens at once.
                        trimStartTime = 0;
                        trimStartPercent = 100;
                        showAudioTrimPopup();
                    }
                }
            }
        } catch (Exception e) {
            // A failure such as an extra of the wrong type is logged, and the previous selection
            // is kept because the assignment never happens.
            LogUtils.error("Trans", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_same_text_audio);
        // Creates TextAudioActivity_ViewBinding, which fills the @BindView fields and attaches the
        // click listeners.
        ButterKnife.bind(this);
        onDataReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player, clears the TimelineCompiler listener that startCompose was
        // given, and stops the trim popup's player.
        BgmPlayer.getInstance().release();
        TimelineCompiler.getInstance().clearListener();
        if (audioTrimPopup != null) audioTrimPopup.releasePlayer();
    }
}
