/*
 * Lets the user enter up to 2000 characters of text and choose a template, then passes both to the
 * text-video editing screen. initData loads the template list into a two-column grid. Tapping a
 * template opens a preview dialog, and a choice there calls loadConfig, which records selectedItem
 * and reads that folder's config.json into config. Text comes from typing, from pages that report
 * back through onActivityResult, or from speech recognition: processAudioFile extracts audio on a
 * background executor and AutoRegTask's result fills the editor. doNext needs text, a loaded
 * config and a login, then copies the template folder and routes to the editor.
 */
package com.aldatro.video.ui.TextVideo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.toast.ToastUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.NetworkUnavaliableError;
import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.aitask.AutoRegTask;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AutoRegBean;
import com.aldatro.video.model.TextVideo;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.ModelUtils;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.popwindow.MusicImportPopWindow;
import com.meicam.sdk.NvsAVFileInfo;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Registered with the router under this path, so other screens open it by path string rather than
 * by class reference.
 */
@Route(path = "/ui/textVideo/TextVideoActivity")
@SuppressLint("NonConstantResourceId")
public class TextVideoActivity extends JFTBaseActivity {

    /**
     * Request code used when opening the script page and the audio record page; onActivityResult
     * branches only on the result code, not on this value.
     */
    public static int REQUEST_CODE_PICK = 1000;
    /**
     * Result code that means a text string came back under EXTRA_VALUE. It is compared against
     * resultCode only, so sharing the number 1000 with REQUEST_CODE_PICK causes no clash.
     */
    public static int RESULT_CODE_TEXT = 1000;
    public static String EXTRA_VALUE = "value";

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.next_button)
    TextView nextButton;
    @BindView(R.id.et_content)
    EditText editContent;
    @BindView(R.id.tv_video_script)
    TextView videoScriptBtn;
    @BindView(R.id.btn_audio)
    TextView audioBtn;
    @BindView(R.id.tv_word_count)
    TextView tvWordCount; // 文字计数显示

    @BindView(R.id.rv_style_preview)
    RecyclerView recyclerView;
    /**
     * Set together with config by loadConfig; config stays null when the template's config.json is
     * absent or unreadable, and doNext then refuses to continue.
     */
    private TextVideo.Item selectedItem;
    private TextVideoConfig config;

    private TextVideoTemplateAdapter adapter;
    private TextVideoPreviewDialog previewDialog;


    /**
     * Replaced wholesale by the server list in initData's success callback.
     */
    private List<TextVideo.Item> items = new ArrayList<>();
    /**
     * Holds the latest recognition subscription so onDestroy can dispose it and a late result is
     * dropped.
     */
    private Disposable requestDisposable;

    // 最大文字限制
    private final int MAX_TEXT_LENGTH = 2000;

    /**
     * Two vertical columns of uneven height; GAP_HANDLING_NONE stops the layout manager from
     * shuffling items between columns to close gaps.
     */
    private void initRecyclerView() {
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);
        // A tap on a grid item opens the preview dialog rather than selecting the template
        // directly.
        adapter = new TextVideoTemplateAdapter(this, item -> showPreviewDialog(item));
        recyclerView.setAdapter(adapter);
    }

    private String getConfigPath(String folder) {
        return FileUtils.joinPaths(folder, "config.json");
    }

    /**
     * Dismisses any previous preview first so only one dialog is open at a time.
     */
    private void showPreviewDialog(TextVideo.Item item) {
        if (previewDialog != null) {
            previewDialog.dismissAllowingStateLoss();
        }
        previewDialog = new TextVideoPreviewDialog(item);
        previewDialog.showDialogSafely(getSupportFragmentManager(), "TextVideoPreviewDialog");
        // The value reported by the dialog is passed on as the template folder whose config.json
        // loadConfig reads.
        previewDialog.setSelectListener(type -> {
            applyTemplate(item, type);
        });
    }

    /**
     * Checks run in order: non-empty text, then a chosen template with a loaded config, then
     * login. Each failure shows a message or the login page and stops before any files are copied.
     */
    private void doNext() {
        String content = editContent.getText().toString();
        if (content.isEmpty()) {
            showToast("请输入内容");
            return;
        }
        if (selectedItem == null || config == null) {
            showToast("请选择模版");
            return;
        }
        if (!isLoggedIn()) {
            requestLogin(false);
            return;
        }
        editContent.clearFocus();
        String text = this.editContent.getText().toString();
        if (text.isEmpty() || selectedItem == null || config == null) {
            LogUtils.error("TextVideoActivity", "doNext text " + text);
            LogUtils.error("TextVideoActivity", "doNext downloadedModel " + selectedItem);
            LogUtils.error("TextVideoActivity", "doNext config " + config);
            showToast("Err: downloadedModel " + selectedItem + " config" + config);
            return;
        }
        String toFolder = FileUtils.getTextVideoDir();
        // A hash of the item id plus a random UUID gives each run its own directory. Repeated runs
        // on one template share the same source folder but never overwrite each other's copy.
        String id = HashUtils.md5Lower16(selectedItem.id) + UUID.randomUUID().toString();
        // Source is the template's downloaded folder, named by the same hash of the item id.
        String sourceFolder = toFolder + HashUtils.md5Lower16(selectedItem.id) + "/";
        String destFolder = toFolder + id;
        // 复制模版到本次编辑使用的独立目录
        FileUtils.copyDirectory(sourceFolder, destFolder + "/");

        // The editor receives this flag with the text, the config serialized by toJson, and the
        // path of the fresh copy rather than the shared source folder.
        boolean isAutoResource = selectedItem.style.equals(TextVideo.autoResource);
        ARouter.getInstance().build("/ui/textVideo/TextVideoEditActivity")
                .withBoolean("isAutoResource", isAutoResource)
                .withString("text", text)
                .withString("configString", config.toJson().toString())
                .withString("templateFolder", destFolder)
                .navigation();
    }

    /**
     * A null file info skips the length check. The limit compares the reported duration with
     * 600000000, which the message shows as ten minutes. The loading indicator starts before
     * extraction moves off the main thread.
     */
    private void processAudioFile(String path) {
        NvsAVFileInfo info = KeyframeEditor.getAvFileInfo(path);
        if (info != null && info.getDuration() > 600000000L) {
            showToast("暂不支持10分钟以上的音频转换");
            return;
        }
        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        JFTBaseApplication.instance.getExecutor().execute(() -> {
            extractAudioText(path);
        });
    }

    private void chooseAudio() {
        // The first use is free: the flag is set and the picker opens. Later calls reach the
        // picker only for VIP users; others get the VIP page instead.
        if (sharedConfig.getBoolean("has_use_audio_text") == false) {
            sharedConfig.putBoolean("has_use_audio_text", true);
        } else if (!UserSession.getInstance().isVip()) {
            showVipPage(null);
            return;
        }

        MusicImportPopWindow importPopupWindow = new MusicImportPopWindow(this, new MusicImportPopWindow.ImportListener() {
            @Override
            public void onLocalSelected() {
                // Only the first picked item is used; an empty result or failure is caught below
                // and just logged.
                MediaFileUtils.pickVideo(TextVideoActivity.this, 1, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        try {
                            LocalMedia media = result.get(0);
                            String path = media.getRealPath();
                            processAudioFile(path);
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
                // The chosen audio comes back to onActivityResult with result code 1008 and a file
                // info extra.
                ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                        .withInt("selectedType", 0)
                        .withInt("selectFrom", 1)
                        .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0)
                        .navigation(TextVideoActivity.this, REQUEST_CODE_PICK);
            }

            @Override
            public void onUrlImported(String url) {
                // The imported URL goes straight to processAudioFile without local copying.
                processAudioFile(url);
            }
        });
        importPopupWindow.showAtBottom(R.layout.view_task_link_import_pick);
    }

    private void openWordScript() {
        // The returned text is handled in onActivityResult.
        ARouter.getInstance().build("/ui/script/WordScriptActivity")
                .withBoolean("fromTextVideo", true)
                .navigation(this, REQUEST_CODE_PICK);
    }

    private void updateAdapterSelection(TextVideo.Item selected) {
        if (adapter != null) {
            adapter.setSelectedItem(selected);
        }
    }

    /**
     * 验证并限制文字输入长度
     */
    private void limitTextLength() {
        // The count is refreshed before truncating. setText re-fires the watcher, which then finds
        // the length within the limit and stops. Pasting 2500 characters keeps the first 2000,
        // puts the cursor at the end and shows the limit toast.
        updateWordCount();
        String currentText = editContent.getText().toString();
        if (currentText.length() > MAX_TEXT_LENGTH) {
            String limitedText = currentText.substring(0, MAX_TEXT_LENGTH);
            editContent.setText(limitedText);
            editContent.setSelection(limitedText.length()); // 光标移到末尾
            ToastUtils.show(String.format("输入文本不能超过%d字", MAX_TEXT_LENGTH));
        }
    }

    private void applyTemplate(TextVideo.Item item, String folder) {
        // The folder passed in is the one the preview dialog reported for this item.
        loadConfig(item, folder);
    }

    private void extractAudioText(String sourcePath) {
        MediaFileHelper fileHelper = new MediaFileHelper();
        // Temp file names come from a hash of the source path, so the same source always maps to
        // the same m4a and mp3 paths in the temp download directory.
        String md5 = HashUtils.md5Lower16(sourcePath);
        String aacPath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), md5 + ".m4a");
        // Extraction to m4a is tried first; only on its error is mp3 tried. Either success sends
        // the produced file to recognition.
        fileHelper.extractAudio(sourcePath, aacPath, new MediaFileHelper.ConvertListener() {
            @Override
            public void onSuccess(String fromPath) {
                requestAutoReg(fromPath);
            }

            @Override
            public void onError(String error) {
                LogUtils.error(logTag, error);
                String mp3Path = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), md5 + ".mp3");
                fileHelper.extractAudio(sourcePath, mp3Path, new MediaFileHelper.ConvertListener() {
                    @Override
                    public void onSuccess(String fromPath) {
                        requestAutoReg(fromPath);
                    }

                    @Override
                    public void onError(String error) {
                        // After both formats fail, loading is dismissed; the message is shown only
                        // when the error text is non-empty.
                        dismissLoadingLater();
                        if (!TextUtils.isEmpty(error)) {
                            showToast("音频分离失败 " + error);
                        }
                    }
                });
            }
        });
    }

    private void onAutoRegSuccess(AutoRegBean autoRegBean) throws Throwable {
        StringBuilder sb = new StringBuilder();
        // Each recognized segment becomes one line, e.g. segments "hi" and "there" give
        // "hi\nthere\n" before formatting.
        for (AutoRegBean.TextBean textBean : autoRegBean.data.text) {
            sb.append(textBean.text);
            sb.append("\n");
        }
        String previewText = sb.toString();
        previewText = StringUtils2.formatText(previewText);
        // setText fires the text watcher, so a long transcript is cut to 2000 characters and the
        // counter updates.
        setContentText(previewText);
        dismissLoadingLater();
    }

    private void onAutoRegError(Throwable e) throws Throwable {
        dismissLoadingLater();
        showToast(e.getMessage());
    }

    private void requestAutoReg(String aacPath) {
        // Each call replaces the stored disposable with the newest subscription; the third
        // argument is passed as an empty string.
        requestDisposable = AutoRegTask.recognize(TextVideoActivity.this, aacPath, "").subscribe(autoRegBean -> {
            onAutoRegSuccess(autoRegBean);
        }, e -> {
            onAutoRegError(e);
        });
    }


    /**
     * selectedItem and the adapter highlight change before the config is read. If config.json is
     * missing or cannot be parsed, the template folder is deleted and config stays cleared.
     */
    private void loadConfig(TextVideo.Item item, String folder) {
        selectedItem = item;
        // Clearing config first means that on any failure below doNext sees no usable template,
        // even though selectedItem and the highlight already point at the new item.
        config = null;
        updateAdapterSelection(item);
        String path = getConfigPath(folder);
        try {
            File file = new File(path);
            if (!file.exists()) {
                FileUtils.deleteFileOrDirectory(folder);
                return;
            }
            JsonObject jsonObject;
            // try-with-resources closes the file reader even when parsing throws.
            try (com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new FileReader(path))) {
                JsonParser parser = new JsonParser();
                jsonObject = parser.parse(reader).getAsJsonObject();
            }
            // Templates without a rect entry get a zero rect.
            Rect rect = new Rect(0, 0, 0, 0);
            // When rect is present, x, y, width and height are all required; a missing one throws
            // into the catch below.
            if (jsonObject.has("rect")) {
                JsonObject rectJson = jsonObject.get("rect").getAsJsonObject();
                float x = rectJson.get("x").getAsFloat();
                float y = rectJson.get("y").getAsFloat();
                float width = rectJson.get("width").getAsFloat();
                float height = rectJson.get("height").getAsFloat();
                rect = new Rect(x, y, width, height);
            }
            String ttsId = null;
            // The nested textAudio id becomes ttsId; style and type below are optional and stay
            // null when absent.
            if (jsonObject.has("textAudio")) {
                JsonObject textAudioObject = jsonObject.get("textAudio").getAsJsonObject();
                ttsId = textAudioObject.get("id").getAsString();
            }
            String style = null;
            if (jsonObject.has("style")) {
                style = jsonObject.get("style").getAsString();
            }
            String type = null;
            if (jsonObject.has("type")) {
                type = jsonObject.get("type").getAsString();
            }
            config = new TextVideoConfig(style, rect, ttsId, type);
        } catch (Exception e) {
            // Any parse error, such as a non-object root or a missing rect field, removes the
            // folder and leaves config null.
            FileUtils.deleteFileOrDirectory(folder);
            LogUtils.error(logTag, e.getMessage());
        }
    }

    private void addTextWatcher() {
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only onTextChanged acts; every edit, typed or set in code, re-checks the limit
                // and updates the counter.
                limitTextLength(); // 实时验证并限制输入
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setContentText(String content) {
        // setText triggers the watcher, so overlong content is truncated before the cursor is
        // moved to the end.
        editContent.setText(content);
        // 将光标移到文本末尾
        int length = editContent.getText().length();
        editContent.setSelection(length);
    }

    /**
     * 更新文字计数显示
     */
    private void updateWordCount() {
        // Counts UTF-16 chars, the same measure limitTextLength truncates by; an empty editor
        // shows "0/2000".
        String text = editContent.getText().toString();
        int currentLength = text.length();
        tvWordCount.setText(String.format("%d/%d", currentLength, MAX_TEXT_LENGTH));
    }

    @Override
    public void initData() {
        super.initData();
        // The success callback replaces items and refreshes the adapter; of the errors, only an
        // unavailable network shows a message here.
        RequestOptions options = new RequestOptions(false, true, new CacheableResponseListener<TextVideo>() {

            @Override
            public void onSuccess(TextVideo downloadedModel, String json, ResponseCallback<TextVideo> data) {
                super.onSuccess(downloadedModel, json, data);
                items = downloadedModel.data;
                adapter.setItems(items);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (error instanceof NetworkUnavaliableError) {
                    showMessage("网路异常，请检查网络");
                }
            }
        });
        activityHelper.listTextVideos(options);
    }

    @Override
    public void initViews(View... args) {
        super.initViews(args);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        KeyframeEditor.setPressFeedback(nextButton);
        addTextWatcher();
        // Runs once after the watcher is attached so the counter shows before any typing.
        updateWordCount(); // 初始化文字计数
        initRecyclerView();
        // The script button shows only when the session enables video scripts.
        if (UserSession.getInstance().isEnableVideoScript())
            videoScriptBtn.setVisibility(View.VISIBLE);
        else
            videoScriptBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode only, so any page returning RESULT_CODE_TEXT fills the editor
        // through setContentText.
        if (resultCode == RESULT_CODE_TEXT) {
            String text = data.getStringExtra(EXTRA_VALUE);
            setContentText(text);
        } else if (resultCode == 1008) {
            // 音频选择页返回
            if (data != null) {
                try {
                    // The audio page returns a serializable file info; its path follows the same
                    // route as a locally picked file.
                    MediaFileHelper.FileInfo fileInfo = (MediaFileHelper.FileInfo) data.getSerializableExtra("audioInfo");
                    if (fileInfo == null) {
                        showToast("选择音频出错");
                        return;
                    }
                    processAudioFile(fileInfo.path);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_video_layout);
        // Binding must follow setContentView, because the binder looks up views in the inflated
        // layout.
        ButterKnife.bind(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops recognition callbacks from reaching a destroyed activity.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
    }

    @OnClick({R.id.next_button, R.id.iv_close, R.id.btn_audio, R.id.tv_video_script})
    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.btn_audio:
                chooseAudio();
                break;
            case R.id.tv_video_script:
                openWordScript();
                break;
            case R.id.next_button:
                // The next step runs only after storage and media read permissions are granted;
                // the message explains that a permanent denial must be reversed manually.
                checkPermissions("该功能需要打开用户存储权限用于存储结果数据，永久拒绝需要手动开启！", () -> {
                    doNext();
                }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    /**
     * Serializable template settings. loadConfig builds it from config.json's nested rect and
     * textAudio entries. toJson and readFromJson use a flat form instead: style, optional ttsId
     * and type, and x, y, w, h. A rect (10, 20, 300, 400) with style "s" becomes
     * {"style":"s","x":10.0,"y":20.0,"w":300.0,"h":400.0}, and readFromString rebuilds the same
     * values from it.
     */
    public static class TextVideoConfig implements Serializable {
        String style;
        Rect rect;
        String ttsId;
        String type;

        TextVideoConfig() {

        }

        /**
         * style and all four rect numbers are required; a missing one throws. ttsId and type are
         * read through ModelUtils.getString with null as the fallback argument.
         */
        public void readFromJson(JsonObject jsonObject) {
            this.style = jsonObject.get("style").getAsString();
            this.ttsId = ModelUtils.getString(jsonObject.get("ttsId"), null);
            this.type = ModelUtils.getString(jsonObject.get("type"), null);
            float x = jsonObject.get("x").getAsFloat();
            float y = jsonObject.get("y").getAsFloat();
            float w = jsonObject.get("w").getAsFloat();
            float h = jsonObject.get("h").getAsFloat();
            this.rect = new Rect(x, y, w, h);
        }

        public void readFromString(String json) {
            // Errors are logged and not rethrown. Fields assigned before the failure keep their
            // new values and the rest keep their old ones.
            try {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                readFromJson(jsonObject);
            } catch (Exception e) {
                LogUtils.error(TextVideoConfig.class.getSimpleName(), e.getMessage());
            }
        }

        public com.google.gson.JsonElement toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("style", style);
            // ttsId and type are written only when non-null, so the flat form omits them instead
            // of storing null.
            if (ttsId != null) {
                json.addProperty("ttsId", ttsId);
            }
            if (type != null) {
                json.addProperty("type", type);
            }
            json.addProperty("x", rect.x);
            json.addProperty("y", rect.y);
            json.addProperty("w", rect.width);
            json.addProperty("h", rect.height);
            return json;
        }

        @Override
        public String toString() {
            return "TextVideoConfig{" +
                    "style='" + style + '\'' +
                    ", rect=" + rect +
                    ", ttsId='" + ttsId + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }

        TextVideoConfig(String style, Rect rect, String ttsId, String type) {
            this.style = style;
            this.rect = rect;
            this.ttsId = ttsId;
            this.type = type;
        }
    }
}
