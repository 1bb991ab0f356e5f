/*
 * Keeps a list of AI-written video scripts, each a question with its answer, stored in
 * sharedConfig under one key and shown in a RecyclerView. onCreate binds the views and picks a
 * session id, and bindListeners then loads the saved list, or a single sample item, and builds the
 * adapter. Submitting a question calls generateVideoScript, and a non-empty answer is added to the
 * top of the list; sessions that are not ready get only a limited number of tries. Tapping an item
 * opens a menu to use or copy the answer, send it to the teleprompter cache and floating window,
 * or delete it. The list is saved on removal, on teleprompter confirm and on destroy.
 */
package com.aldatro.video.ui.videoscript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.util.ResultNotifier;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.VideoScriptBean;
import com.aldatro.video.model.WordScriptBean;
import com.aldatro.video.model.WordsBean;
import com.aldatro.video.ui.TextVideo.TextVideoActivity;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.teleprompter.TeleprompterFloatManager;
import com.aldatro.video.ui.teleprompter.TextStyleDialog;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.popwindow.ItemActionPopup;
import com.aldatro.video.widget.popwindow.ScriptTypePopup;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Reached through the router path; the caller may pass fromTextVideo, which changes what the use
 * action does.
 */
@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/script/WordScriptActivity")
public class WordScriptActivity extends JFTBaseActivity {

    @BindView(R.id.rv_items)
    RecyclerView rvItems;
    @BindView(R.id.question_editText)
    EditText questionEditText;
    @BindView(R.id.commit_btn)
    Button commitBtn;
    @BindView(R.id.style_textView)
    TextView styleTextView;

    /**
     * Injected from the intent extra of the same name. When true, the use action returns the
     * answer to the caller as an activity result instead of copying it.
     */
    @Autowired
    public Boolean fromTextVideo = false;

    /**
     * Teleprompter word cache, read from sharedConfig the first time an item is sent to the
     * teleprompter and then kept in memory.
     */
    private WordsBean wordsBean;


    /**
     * The list that is shown and saved. It stays null until loadScript runs, so the handlers that
     * read items depend on that call having happened.
     */
    private WordScriptBean scriptBean;
    private RecyclerAdapter<WordScriptBean.Item> adapter;
    /**
     * The user id when one is known, else a random UUID made once per activity instance; it is
     * sent with every generation request.
     */
    public String sessionId;
    /**
     * Defaults to ORAL and changes only through the style popup. Its value is sent with each
     * request.
     */
    private ScriptTypePopup.ScriptType style = ScriptTypePopup.ScriptType.ORAL;

    /**
     * Checks the trial limit and the input, then sends the question asynchronously. The submit
     * button stays disabled until a response or an error arrives, so it cannot start a second
     * request in the meantime.
     */
    private void submitQuestion() {
        if (!UserSession.getInstance().isReady()) {
            //未登录或者非会员
            int count = sharedConfig.getInt("ai_script_times_key");
            if (count > 2) {
                showToast("试用次数已用完，请升级VIP后无限使用");
                return;
            }
        }

        String question = questionEditText.getText().toString();
        // Empty input stops here, before any loading indicator is shown.
        if (StringUtils2.isEmpty(question)) {
            showToast("请输入问题");
            return;
        }
        try {
            showLoadingDelayed(BaseEditHandler.LoadingType.AI_TEXT);
            commitBtn.setEnabled(false);
            // The current trial count is sent together with the session id and the style value.
            activityHelper.generateVideoScript(question, sharedConfig.getInt("ai_script_times_key"), sessionId, style.getValue(), new RequestOptions(false, false, new ActivityResponseListener<VideoScriptBean>(this) {
                @Override
                protected void onSuccess(VideoScriptBean response) {
                    try {
                        dismissLoadingLater();
                        commitBtn.setEnabled(true);
                        ResultNotifier.notifyResult();
                        // A missing or empty answer adds nothing and does not use up a try.
                        if (response.data != null
                                && StringUtils2.isNotEmpty(response.data.text)) {
                            // New items go to index 0 so the latest answer appears first. The
                            // question is the text captured before the request was sent.
                            scriptBean.items.add(0, new WordScriptBean.Item(question, response.data.text));
                            adapter.replaceData(scriptBean.items);
                            // The counter goes up on every successful result, including for ready
                            // sessions, but only sessions that are not ready are checked against
                            // it.
                            sharedConfig.putInt("ai_script_times_key", sharedConfig.getInt("ai_script_times_key") + 1);
                        }
                    } catch (Exception e) {
                        LogUtils.exception(logTag, e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path restores the loading state and the button just as success
                    // does, then shows the error message.
                    super.onErrorResponse(error);
                    dismissLoadingLater();
                    commitBtn.setEnabled(true);
                    showToast(error.getMessage());
                }
            }));
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    private void showStylePicker() {
        // The chosen type comes back through onStyleChanged.
        new ScriptTypePopup(this, this::onStyleChanged)
                .showAtBottom(R.layout.activity_word_script);
    }

    /**
     * In fromTextVideo mode the answer is returned under EXTRA_VALUE with RESULT_CODE_TEXT and the
     * screen closes. Otherwise the answer is copied to the clipboard as plain text with no label.
     */
    private void useOrCopyItem(WordScriptBean.Item item) {
        if (fromTextVideo) {
            Intent intent = new Intent();
            intent.putExtra(TextVideoActivity.EXTRA_VALUE, item.answer);
            setResult(TextVideoActivity.RESULT_CODE_TEXT, intent);
            finish();
        } else {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText(null, item.answer));
            Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the text style dialog for the word item. On confirm it saves the script list and then
     * opens the floating teleprompter, first asking for camera permission on API 23 and up if that
     * permission is denied.
     */
    private void showWordPopup(WordsBean.WordItem wordItem) {
        TeleprompterFloatManager floatManager = TeleprompterFloatManager.getInstance(getApplication());
        new TextStyleDialog(this, new TextStyleDialog.StyleDialogListener() {
            @Override
            public void onConfirm() {
                saveScript();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(WordScriptActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                        // The callback opens the same floating window as the branch where
                        // permission is already granted.
                        checkPermissions("题词显示需要打开摄像权限，永久拒绝需要手动开启！", () -> showFloatWord(floatManager, wordItem), Manifest.permission.CAMERA);
                    } else {
                        floatManager.showMenuChecked(WordScriptActivity.this, wordItem, true);
                    }
                } else {
                    // Below API 23 permissions are granted at install time, so the window opens at
                    // once.
                    floatManager.showMenuChecked(WordScriptActivity.this, wordItem, true);
                }
            }

            @Override
            public void onCancel() {

            }

            private void showFloatWord(TeleprompterFloatManager floatManager, WordsBean.WordItem wordItem) {
                floatManager.showMenuChecked(WordScriptActivity.this, wordItem, true);
            }
        }).bindWord(2131492954, wordItem);
    }

    private void onStyleChanged(ScriptTypePopup.ScriptType scriptType) {
        style = scriptType;
        styleTextView.setText(scriptType.toString());
    }

    /**
     * Menu with three actions: use or copy the answer, add it to the teleprompter, or remove the
     * item.
     */
    private void showItemMenu(WordScriptBean.Item item) {
        new ItemActionPopup(this, new ItemActionPopup.ItemActionListener() {
            @Override
            public void onPrimaryAction() {
                useOrCopyItem(item);
            }

            @Override
            public void onSecondaryAction() {
                // The cache is read only if it is not yet in memory. A missing stored object or
                // list is replaced with an empty one, so the search below never meets null.
                if (wordsBean == null) {
                    wordsBean = sharedConfig.getObject("word_cache_key", WordsBean.class);
                }
                if (wordsBean == null) {
                    wordsBean = new WordsBean();
                }

                if (wordsBean.items == null) {
                    wordsBean.items = new ArrayList<>();
                }
                WordsBean.WordItem wordItem = null;
                // Items are matched by id, so an answer sent twice reuses its cached word item
                // instead of adding a duplicate.
                for (WordsBean.WordItem wrodItem : wordsBean.items
                ) {
                    if (StringUtils2.isEqual(item.id, wrodItem.id)) {
                        wordItem = wrodItem;
                        break;
                    }
                }
                if (wordItem == null) {
                    // A new entry takes the current time and goes to the front of the cache.
                    wordItem = new WordsBean.WordItem(item.id, item.question, System.currentTimeMillis(), item.answer);
                    wordsBean.items.add(0, wordItem);
                    wordItem = wordsBean.items.get(0);
                }
                // The cache is written back every time, even when the item was already there.
                sharedConfig.putObject("word_cache_key", wordsBean);
                showWordPopup(wordItem);
            }

            @Override
            public void onRemove() {
                // Removes only the first item with a matching id. The break right after remove
                // keeps the for-each loop from touching the changed list again.
                for (WordScriptBean.Item wrodItem : scriptBean.items) {
                    if (StringUtils2.isEqual(wrodItem.id, item.id)) {
                        scriptBean.items.remove(wrodItem);
                        break;
                    }
                }
                // Refreshes the list first, then saves, so the removal is kept after a restart.
                adapter.replaceData(scriptBean.items);
                saveScript();
            }
        }).showAtBottom(R.layout.activity_word_script);
    }

    /**
     * Writes the whole list under the key that loadScript reads.
     */
    private void saveScript() {
        sharedConfig.putObject("ai_script_key", scriptBean);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // loadScript both fills scriptBean and sets up the adapter, so the other handlers rely on
        // this call.
        loadScript();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initViews(View... root) {
        super.initViews(root);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2("AI视频脚本");
    }

    /**
     * Falls back to one built-in sample question and answer when nothing is stored. The layout
     * manager and adapter are created only on the first call; later calls only replace the data.
     */
    public void loadScript() {
        scriptBean = sharedConfig.getObject("ai_script_key", WordScriptBean.class);
        if (scriptBean == null) {
            scriptBean = new WordScriptBean();
            scriptBean.items = new ArrayList<>();
            scriptBean.items.add(new WordScriptBean.Item("我想拍一个短视频，时长40秒，讲述一对男女分手的桥段，请帮我写一个拍摄脚本。", "场景1：男女在一个公园里散步，两人不说话，气氛很尴尬。\n\n男：（停下脚步）我们真的需要分手了吗？\n\n女：（低着头）是的，我们已经没办法继续下去了。\n\n场景2：男女坐在咖啡厅里，女的拿着手绢擦眼泪。\n\n女：我真的很爱你，但我们的性格太不一样了。\n\n男：（轻轻握住女的手）我也很爱你，但或许你是对的，我们真的需要分开了。\n\n场景3：男女坐在一个荒凉的海滩上，看着海浪翻滚。\n\n女：（哭泣）我真的希望我们有未来，但我感觉我们的人生路线已经开始分道扬镳了。\n\n男：（抱着女）我明白，但我们之间的感情不会因为分开而消失。\n\n场景4：男女走在繁华的市区，忙碌的人群中，两人突然停下来。\n\n女：（紧抱男）我不敢面对今后的未来，我们还是分手吧。\n\n男：对不起，我没有给你幸福，但我们还是可以做朋友。\n\n场景5：男女坐在公园的长椅上，夕阳慢慢落下，两人静静地看着对方。\n\n男：我会一直想着你，尽管我们已经分手。\n\n女：我会想念我们在一起的时光，但这是必要的选择。\n\n场景6：男女站在一起，在风中互相拥抱。\n\n男女：再见。\n\n（画面转黑）"));
        }
        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            rvItems.setLayoutManager(layoutManager);
            adapter = new RecyclerAdapter<WordScriptBean.Item>(this, new int[]{R.layout.item_word_script_item}) {
                @Override
                protected void bindItem(RecyclerViewHelper viewHelper, WordScriptBean.Item bean) {
                    // Appending an empty string turns a null field into the text "null" instead of
                    // passing null.
                    viewHelper.setText2(R.id.tv_question, bean.question + "");
                    viewHelper.setText2(R.id.tv_content, bean.answer + "");
                    viewHelper.setText2(R.id.tv_time, TimeFormatUtils.formatDateTime(bean.time));
                    // The label matches what useOrCopyItem will do in the current mode.
                    viewHelper.setText2(R.id.tv_use, fromTextVideo ? "使用" : "复制");
                    // Tapping the row opens the item menu, while the use label acts directly.
                    viewHelper.getRootView().setOnClickListener((view) -> onItemMenuClick(bean, view));
                    viewHelper.setOnClickListener2(R.id.tv_use, (view -> onUseClick(bean, view)));
                }

                private void onItemMenuClick(WordScriptBean.Item bean, View view) {
                    showItemMenu(bean);
                }

                private void onUseClick(WordScriptBean.Item bean, View view) {
                    useOrCopyItem(bean);
                }
            };
            rvItems.setAdapter(adapter);
        }
        adapter.replaceData(scriptBean.items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_script);
        ButterKnife.bind(this);
        // A known user id gives a stable session; without one, each screen instance uses its own
        // random id.
        if (StringUtils2.isNotEmpty(UserSession.getInstance().getUserId())) {
            sessionId = UserSession.getInstance().getUserId();
        } else {
            sessionId = UUID.randomUUID().toString();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves again when the screen is destroyed, so any change since the last save is stored.
        saveScript();
    }

    @Override
    @OnClick
    public void onViewClick(View v) {
        super.onViewClick(v);
        if (v.getId() == R.id.commit_btn) {
            submitQuestion();
        } else if (v.getId() == R.id.style_textView) {
            showStylePicker();
        }
    }
}
