/*
 * Lets the user edit a list of text rows, each with its own voice, speed and inline pause tags
 * such as <1s>, and turns them into speech through a TTS request. The rows live in textItems,
 * drawn by an adapter whose bindings write edits straight back into the items. The list is
 * restored from shared config in bindListeners and saved there in onStop. A pause bar shown above
 * the soft keyboard inserts tags into whichever row's EditText has focus, tracked through
 * editingItem and focusedItemEditText. Synthesis turns pause tags into break markup, reuses a
 * matching cached file when one exists, and otherwise requests the service and downloads the
 * result. It can then mix in a chosen background track over a trimmed range and records the file
 * in a history list.
 */
package com.aldatro.video.ui.edit.func;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.google.gson.reflect.TypeToken;
import com.aldatro.video.R;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.TTSListBean;
import com.aldatro.video.model.TTSRequestBean;
import com.aldatro.video.model.TextAudioItem;
import com.aldatro.video.model.TextAudioListBean;
import com.aldatro.video.model.TtsDoBeanV2;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.BgmPlayer;
import com.aldatro.video.ui.edit.imagefix.KeyboardHeightWatcher;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TimelineCompiler;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.FloatFormatter;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaScanUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ConfirmDialog;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.PasteEditText;
import com.aldatro.video.widget.popwindow.AudioAdjustPopWindow;
import com.aldatro.video.widget.popwindow.SeekBarPopWindow;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsLiveWindow;


import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 多段文字转语音。
 */
@Route(path = "/ui/same/MultTextAudioActivity")
@SuppressLint("NonConstantResourceId")
public class MultTextAudioActivity extends JFTBaseActivity {

    /**
     * Filled by the generated injector from the "fromIntent" extra. Value 1 starts with the title
     * button hidden, and once an audio exists that button returns the file to the caller instead
     * of opening history.
     */
    @Autowired
    public int fromType = 0;// 来源：1 为导入编辑

    //控件。
    @BindView(R.id.rv_texts_info)
    RecyclerView rvTextsInfo;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    /**
     * Live window handed to the timeline compiler when speech is mixed with the background track.
     */
    @BindView(2131297618)
    NvsLiveWindow mLiveWindow;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.tv_selected_bg_name)
    TextView tvSelectedBgName;

    /**
     * Pause-tag bar. dispatchTouchEvent hit-tests its touches instead of using click listeners,
     * and the keyboard watcher moves and shows or hides it.
     */
    @BindView(R.id.ll_pause)
    ViewGroup llPause;
    @BindView(R.id.tv_pause_01)
    View tvPause01;
    @BindView(R.id.tv_pause_05)
    View tvPause05;
    @BindView(R.id.tv_pause_10)
    View tvPause10;

    @BindView(R.id.tv_pause_define)
    View tvPauseDefine;
    /**
     * Chip for the last custom pause duration; it stays hidden until one has been entered or
     * restored.
     */
    @BindView(R.id.tv_pause_define_time)
    TextView tvPauseDefineTime;


    // 本界面逻辑依赖的数据。
    private List<TextAudioItem> textItems = new ArrayList<>();//文本音频滚动列表
    private RecyclerAdapter<TextAudioItem> textAdapter;//音频滚动列表的 adapter。
    /**
     * Row whose play, speed or voice control was tapped last. The voice picker result in
     * onActivityResult is applied to it, and synthesizeItem reads voice and speed from it.
     */
    private TextAudioItem selectedItem;//正在编辑的 item

    /**
     * Chosen background track and the range picked in the adjust popup. Each new pick resets the
     * range to start 0 and duration 100, and setTimeRange overwrites it afterwards.
     */
    public MediaFileHelper.FileInfo bgAudioInfo;
    public long rangeStart;
    public int rangeDuration;
    private TextView historyButton; // 标题栏右侧的历史按钮

    /**
     * Per-row limit: typing past it truncates, and a paste or large jump past it is split into
     * several rows by setItemContent.
     */
    private final int MAX_TEXT_LENGTH = 1000; // 单个 item 最大允许输入字符数
    private InputDialog confirmDialog2;
    /**
     * Set by the paste callback and cleared only in setItemContent, so the next text change after
     * a paste takes the splitting path.
     */
    private boolean isPasting = false; // 是否正在粘贴文本（用于区分手动输入 / 粘贴）
    /**
     * Shared by all rows: every rebind places the caret at this offset, clamped to that row's text
     * length.
     */
    private int cursorPosition = 0; // 插入停顿标签后的光标位置
    private KeyboardHeightWatcher keyboardHelper;
    /**
     * Both this and editingItem are cleared when the field loses focus; insertPauseTag does
     * nothing while either is null.
     */
    private EditText focusedItemEditText; // 当前获得焦点的文本输入框（用于插入<>停顿标签）
    private TextAudioItem editingItem; // 当前正在编辑的 item

    private AudioAdjustPopWindow audioPopup; // 选好音频后可以调整片段
    private ConfirmDialog exportTipPopup;
    /**
     * Path handed back to the caller in the import flow; set when a cached file is reused or a
     * download finishes.
     */
    private String lastAudioPath; // 最后一次合成后的音频本地路径
    /**
     * Custom pause text ending in "s", persisted under flag_cache_define_time so the chip survives
     * restarts.
     */
    private String defineTimeText;

    @Override
    public void bindListeners() {
        super.bindListeners();

        // Must run before initRecyclerView, since it replaces the textItems list that the adapter
        // is then built on.
        loadTextCache();// 加载暂存文本内容

        audioPopup = new AudioAdjustPopWindow(this);
        exportTipPopup = new ConfirmDialog(this);
        exportTipPopup.setTitleText("导出的音频，可在文件管理器，内存卡上的JYMusic目录下查看");

        // The title bar's right text acts as the history button; its click goes to
        // handleBackClick.
        historyButton = getRightText();// 添加历史功能:创建标题栏右侧的文本按钮
        if(historyButton != null) {
            showRightTextColor(2131100252);
            historyButton.setVisibility(View.VISIBLE);
            historyButton.setText("历史");
            historyButton.setOnClickListener(this::handleBackClick);
            // In the import flow the button starts hidden. Synthesis shows it again once a file
            // exists, and it then hands that file back instead of opening history.
            if (fromType == 1) {
                historyButton.setText("导入编辑");
                historyButton.setVisibility(View.GONE);
            }
        }

        initRecyclerView();//初始化，滚动列表。

        // Restores the last custom pause so its quick-insert chip is available right away.
        if(!TextUtils.isEmpty(defineTimeText = sharedConfig.getString("flag_cache_define_time"))){
            tvPauseDefineTime.setVisibility(View.VISIBLE);
            tvPauseDefineTime.setText("停顿" + defineTimeText);
        }
    }

    // 历史按钮点击
    private void handleBackClick(View view) {
        onViewClick(view);
        // With fromType 1 and a finished audio, the path goes back in a one-element list under
        // "audio_path_list" with result code 200. In any other case the history screen opens.
        if(fromType == 1 && StringUtils2.isNotEmpty(lastAudioPath)){
            ArrayList<String> paths = new ArrayList<>();
            paths.add(lastAudioPath);
            Intent intent = new Intent();
            intent.putExtra("audio_path_list", paths);
            setResult(200, intent);
            finish();
        }else{
            ARouter.getInstance().build("/ui/edit/func/TextAudioSelectHistoryActivity").navigation();
        }
    }

    // 设置标题内容
    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false,  this);
        setTitleText2(getResources().getString(R.string.tts_text_to_speech));
    }

    /**
     * Any event whose raw point lies inside the visible pause bar is consumed here and never
     * reaches child views. Only ACTION_UP acts, and the chip under the finger picks the tag.
     * Events outside the bar follow normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        // 判断点击是否在 llPause 区域内
        if (isTouchInView(llPause, x, y)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Chip ids and inserted values differ: tvPause01 inserts 0.5s, tvPause05
                    // inserts 1s and tvPause10 inserts 2s.
                    if (isTouchInView(tvPause01, x, y)) {
                        insertPauseTag("0.5s");
                    } else if (isTouchInView(tvPause05, x, y)) {
                        insertPauseTag("1s");
                    } else if (isTouchInView(tvPause10, x, y)) {
                        insertPauseTag("2s");
                    } else if (isTouchInView(tvPauseDefine, x, y)) {
                        showPauseDefineDialog();
                    } else if (isTouchInView(tvPauseDefineTime, x, y)) {
                        // The custom chip inserts nothing until a custom time has been entered.
                        if(!TextUtils.isEmpty(defineTimeText)){
                            insertPauseTag(defineTimeText);
                        }
                    }
                    break;
            }
            return true;
        }

        // 点击不是在 llPause 内，继续 child View 的事件
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Builds the view's bounds from getLocationInWindow plus its width and height and tests the
     * point against them; a null or non-visible view gives false. Example: a 1080x120 view at (0,
     * 1800) contains (540, 1850) but not (540, 1930).
     */
    private boolean isTouchInView(View view, int x, int y) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;

        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains(x, y);
    }

    // 选择声音后，更新 Item 声音
    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 1092 is the voice picker opened from a row's voice area; the picked voice
            // arrives in the "item" extra.
            if (requestCode == 1092 && resultCode == Activity.RESULT_OK) {
                if(data == null) { // 返回键点击时， data 为空。
                    return;
                }

                TTSListBean.Item clickVoice = (TTSListBean.Item) data.getSerializableExtra("item");
                if(clickVoice != null && selectedItem != null){
                    // With more than one row the user is asked whether the voice applies to every
                    // row; with a single row it is set directly.
                    if(textItems.size() > 1){ // 提示应用到全部
                        applyVoiceToAll(clickVoice);
                    }else{
                        selectedItem.boeingCrew = clickVoice;
                        textAdapter.notifyDataSetChanged();
                    }
                }
            }
            else if (requestCode == 10081 && resultCode == 1008) {
                if (data != null) {
                    MediaFileHelper.FileInfo info = (MediaFileHelper.FileInfo) data.getSerializableExtra("audioInfo");
                    if (info != null) {
                        ivDelete.setVisibility(View.VISIBLE);
                        tvSelectedBgName.setText(info.name + "");

                        // A newly picked track starts with this default range until the adjust
                        // popup reports one through setTimeRange.
                        rangeStart = 0;
                        rangeDuration = 100;
                        bgAudioInfo = info;
                        applyBackgroundAudio(info);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("Trans", e.getMessage());
        }
    }

    /**
     * Opens the adjust popup and plays the track; the range the user sets comes back through
     * setTimeRange into rangeStart and rangeDuration.
     */
    private void applyBackgroundAudio(MediaFileHelper.FileInfo audio) {
        if (audioPopup == null) return;

        audioPopup.showAtBottom(R.layout.popup_seekbar_ending);
        audioPopup.setListener(this::setTimeRange);
        audioPopup.play(audio.path, audio.name);
    }

    private void setTimeRange(long start, int duration) {
        rangeStart = start;
        rangeDuration = duration;
    }

    /**
     * "Sure" gives every row its own copy of the voice; "cancel" sets it on selectedItem only.
     * Back presses and outside touches cannot dismiss the dialog.
     */
    private void applyVoiceToAll(TTSListBean.Item voice){
        confirmDialog2 = new InputDialog(this, new InputDialog.InputCallback() {
            @Override
            public void sure(String inputContent) {
                for (TextAudioItem item : textItems) {
                    item.boeingCrew = voice.copy();
                }
                textAdapter.notifyDataSetChanged();
                confirmDialog2.dismiss();
            }
            @Override
            public void cancel() {
                selectedItem.boeingCrew = voice.copy();
                textAdapter.notifyDataSetChanged();
                confirmDialog2.dismiss();
            }
        }, InputDialog.DialogType.EXIT, false);
        confirmDialog2.setMessageText("应用到全部吗?").setTitleText("提示");
        confirmDialog2.setCancelable(false);
        confirmDialog2.setCanceledOnTouchOutside(false);
        confirmDialog2.show();
    }

    private void initRecyclerView() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);// 垂直结构
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvTextsInfo.setLayoutManager(linearLayoutManager);

        // Ensures there is at least one row, with a default voice, on first launch or when the
        // cache is empty.
        if(textItems.isEmpty()){ // 当列表为空时，添加一个默认的选择项。
            textItems.add(new TextAudioItem(new TTSListBean.Item("aliyun_aiqi", "艾琪")));
        }

        // 设置适配器
        textAdapter = new RecyclerAdapter<TextAudioItem>(this, textItems, new int[]{R.layout.item_tts_text_v2}) {
            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            @Override
            protected void bindItem(RecyclerViewHelper helper, TextAudioItem item) {
                // 配置音频选择功能
                if (item.boeingCrew != null) {
                    helper.setText(R.id.tvAudioType, "" + item.boeingCrew.title);
                } else {
                    helper.setText(R.id.tvAudioType, "--");
                }
                ((ImageView) helper.getView(R.id.btnPlayAudio)).setImageResource(!item.playing ? R.mipmap.tts_list_play : R.mipmap.tts_list_pause);// 设置播放暂停按钮
                helper.setText(R.id.tv_speed,"语速：" + item.speed);// 配置音频速度功能

                // 总时长区域
                if(item.duration > 0){
                    helper.setText(R.id.tvDuration, TimeFormatUtils.formatClock(item.duration));
                }else{
                    helper.setText(R.id.tvDuration, "" );
                }

                // 渲染文本部分，文本输入功能。
                PasteEditText et = (PasteEditText) helper.getView(R.id.etContent); // 取当前 et
                if (et.textWatcher != null) { // 如果存在 text 监听移除。
                    et.removeTextChangedListener(et.textWatcher);
                }

                String content = item.content + "";
                // Pause tags are drawn at half size. Text of zero or one character cannot hold a
                // tag and is set plainly. Example: in "hi<0.5s>ok" the span covers offsets 2 to 8.
                if(content.length() > 1){
                    SpannableStringBuilder spannable = new SpannableStringBuilder(content);
                    // 匹配 <0.5s>， <1s>， <1.5s> 这种格式的内容
                    Pattern pattern = Pattern.compile("<(\\d+(?:\\.\\d+)?)s>");
                    Matcher matcher = pattern.matcher(content);
                    while (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();

                        String match = matcher.group();
                        spannable.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    et.setText(spannable);
                }else{
                    et.setText(content);
                }
                // 设置光标位置
                et.setSelection(Math.min(cursorPosition, et.getText().length()));

                et.setHint(String.format(Locale.getDefault(), "最多可输入%d字，超出可分段添加", MAX_TEXT_LENGTH)); // 设置提示语
                // Focus changes record which field and item receive pause tags.
                et.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(et, item, view, hasFocus));

                // 触摸 listener，解决父 view 上下滑动与文字编辑的冲突
                et.setOnTouchListener((v, event) -> {
                    //  Disallow the touch request for parent scroll
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // While the finger moves, the field stops being focusable, so a drag scrolls
                    // the list instead of editing. On release, focus is allowed again and the
                    // parent may intercept once more. Returning false lets the EditText handle the
                    // event as well.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            et.setFocusable(true);
                            et.setFocusableInTouchMode(true);
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            et.setFocusable(false);
                            break;
                    }
                    return false;
                });

                // 配置按钮效果逻辑

                // 更新添加按钮的可见性：仅当前元素是最后一个 item 时显示
                helper.setVisible(R.id.btnNewItem, helper.getAdapterPosition() == textItems.size() - 1);


                // 添加监听功能
                // 为 ViewHolder 自身存一个数据，方便后续取值。
                helper.getRootView().setTag(item);
                // 添加文本变化监听器 - 只监听文本编辑框，而不是整个item布局
                et.addTextChangedListener(et.textWatcher = new TextWatcher() {
                    // Snapshot of the text before each change, used to find which characters a
                    // deletion removed.
                    private String previousText;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        previousText = s.toString(); // 在文本变化之前保存旧文本
                    }

                    @SuppressLint({"NotifyDataSetChanged"})
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try{
                            if (s != null) {
                                String inputText = s.toString();

                                // 处理删除操作：如果删除的是<>的一部分，需要删除整个标签
                                if (before > count) {
                                    // 计算删除的文本内容
                                    String deletedText = previousText.subSequence(start, start + before).toString();

                                    // 检查删除的文本是否为<或>，如果是，需要删除整个标签
                                    if (TextUtils.equals(deletedText, "<") || TextUtils.equals(deletedText, ">")) {
                                        // Deleting a single bracket removes the whole tag.
                                        // Example: in "ab<1s>cd", deleting ">" at 5 finds "<" at 2
                                        // and leaves "abcd". Deleting "<" at 2 finds ">" three
                                        // characters on and leaves the same text.
                                        String tagRemovedText = null;
                                        if (TextUtils.equals(deletedText, "<")) {
                                            // 删除的是<，向后找到对应的>
                                            int rightBracketIndex = previousText.substring(start).indexOf(">");
                                            if (rightBracketIndex != -1) {
                                                tagRemovedText = previousText.substring(0, start) +
                                                        previousText.substring(start + rightBracketIndex + 1);
                                            }
                                        } else {
                                            // 删除的是>，向前找到对应的<
                                            int leftBracketIndex = previousText.substring(0, start).lastIndexOf("<");
                                            if (leftBracketIndex != -1) {
                                                tagRemovedText = previousText.substring(0, leftBracketIndex) +
                                                        previousText.substring(start + 1);
                                            }
                                        }

                                        // The new content reaches the field only through the
                                        // rebind started by notifyDataSetChanged. The return skips
                                        // the length handling below.
                                        if (tagRemovedText != null) {
                                            // 更新文本并立即返回，避免后续处理
                                            item.content = tagRemovedText;
                                            notifyDataSetChanged();
                                            return;
                                        }
                                    }
                                }

                                // 是否为粘贴输入
                                boolean is_paste = isPasting; // 粘贴

                                // 检查文本长度是否超过限制
                                int textLength = inputText.length();

                                // 如果文本长度超过限制，进行处理
                                if (textLength > MAX_TEXT_LENGTH &&
                                        textLength - item.content.length() > 50) {
                                    // Growth of more than 50 characters that also crosses the
                                    // limit is split like a paste. Example: going from 990 to 1100
                                    // characters splits, while going from 990 to 1030 is cut to
                                    // 1000 below.
                                    setItemContent(inputText, item); // 调用方法设置内容
                                } else {
                                    // A paste always takes the splitting path, which also clears
                                    // the paste flag.
                                    if (is_paste) {
                                        setItemContent(inputText, item);
                                    } else {
                                        item.content = inputText;
                                        // Typing past the limit keeps the first 1000 characters.
                                        // setTextKeepState writes the shorter text back into the
                                        // field, which runs this watcher again with text at the
                                        // limit.
                                        if (inputText.length() > MAX_TEXT_LENGTH) {
                                            item.content = item.content.substring(0, MAX_TEXT_LENGTH);
                                            et.setTextKeepState(item.content);
                                        }
                                    }
                                }
                            } else {
                                // A null text leaves the row with empty content.
                                item.content = "";
                            }
                        }catch (Exception e){
                            LogUtils.exception(logTag, e);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // 为 EditText 添加粘贴监听：标记当前事件为粘贴操作
                et.setOnPasteCallback(() -> {
                    // Marks only the next text change as a paste; setItemContent resets the flag.
                    isPasting = true;
                });

                // 删除当前 item，至少保留一个
                helper.setOnClickListener2(R.id.ivDelete, v -> {
                    try {
                        // The list keeps at least one row. The item comes from the root view's
                        // tag, so the row as currently bound is the one removed.
                        if (textItems.size() == 1) {
                            showToast("最后一个无法删除");
                            return;
                        }
                        TextAudioItem tag = (TextAudioItem) helper.getRootView().getTag();
                        textItems.remove(tag);
                        textAdapter.replaceData(textItems);
                    } catch (Exception e) {
                        LogUtils.exception(logTag, e);
                    }
                });


                // 新增一个item
                helper.setOnClickListener2(R.id.btnNewItem, v -> {
                    try {
                        TextAudioItem tag = (TextAudioItem) helper.getRootView().getTag();
                        // The new row is built from the tapped row with copyWithOutContent and
                        // appended at the end of the list, not after the tapped row.
                        textItems.add(tag.copyWithOutContent());
                        textAdapter.replaceData(textItems);
                    } catch (Exception e) {
                        LogUtils.exception(logTag, e);
                    }
                });

                // 播放
                helper.setOnClickListener2(R.id.btnPlayAudio, v -> {
                    try {
                        // selectedItem is set first because synthesizeItem reads the voice and
                        // speed from it.
                        selectedItem = (TextAudioItem) helper.getRootView().getTag();
                        synthesizeItem(selectedItem);
                    } catch (Exception e) {
                        LogUtils.exception(logTag, e);
                    }
                });

                helper.setOnClickListener2(R.id.llSpeed, v -> {
                    try {
                        // The speed popup changes this row's item directly, through the value it
                        // reports.
                        selectedItem = (TextAudioItem) helper.getRootView().getTag();
                        showSpeedDialog(selectedItem);
                    } catch (Exception e) {
                        LogUtils.exception(logTag, e);
                    }
                });

                helper.setOnClickListener2(R.id.llAudioType, v -> {
                    try {
                        // The picker answers through onActivityResult with request 1092, which
                        // applies the voice to selectedItem.
                        selectedItem = (TextAudioItem) helper.getRootView().getTag();
                        ARouter.getInstance().build("/ui/edit/func/TextAudioSelectActivity")
                                .navigation(MultTextAudioActivity.this, 1092);
                    } catch (Exception e) {
                        LogUtils.exception(logTag, e);
                    }
                });
            }
        };

        rvTextsInfo.setAdapter(textAdapter);
    }

    // Item 的文本输入框获取焦点时
    private void onFocusChanged(PasteEditText editText, TextAudioItem item, View view, boolean hasFocus) {
        // Holds the focused field and its item for insertPauseTag; losing focus clears both, so a
        // tap on a chip with no focused row does nothing.
        if (hasFocus) {
            focusedItemEditText = editText;
            editingItem = item;
        } else {
            focusedItemEditText = null;
            editingItem = null;
        }
    }

    // 显示调整语速弹窗
    private  void showSpeedDialog(TextAudioItem item){
        SeekBarPopWindow popup =new SeekBarPopWindow(this, (value) -> {
            setItemSpeed(item, value);
        });
        // The slider is limited to 0.5–1.5 and starts at the row's current speed; the value it
        // reports is stored and the list redrawn.
        popup.setRange(0.5f, 1.5f);
        popup.setLabelText("调整语速");
        popup.showAtBottom(R.layout.popup_seekbar_ending);
        popup.setProgress(item.speed);
    }

    // 应用音速到指定 Item
    private void setItemSpeed(TextAudioItem item, float value) {
        item.speed = value;
        textAdapter.notifyDataSetChanged();
    }

    // Item 插入一个停顿标签
    @SuppressLint("NotifyDataSetChanged")
    private void insertPauseTag(String time) {
        if (editingItem != null && focusedItemEditText != null) {
            try{
                // A caret strictly inside the text inserts the tag there; at either end, including
                // 0, the tag is appended. Example: "abcd" with caret 2 and time "1s" gives
                // "ab<1s>cd" and cursorPosition 6.
                int currentPos = focusedItemEditText.getSelectionStart();
                if (currentPos != 0 && currentPos != editingItem.content.length()) {
                    // 在光标处插入
                    String str = editingItem.content.substring(0, currentPos);
                    String timeTag = "<" + time + ">";
                    str = str + timeTag;
                    editingItem.content = str + editingItem.content.substring(currentPos);
                    cursorPosition = str.length();
                } else {
                    // 光标在开头或末尾时追加到末尾
                    editingItem.content += "<" + time + ">";
                    cursorPosition = editingItem.content.length();
                }
                if (textAdapter != null) {
                    // The rebind writes the new content into the field and places the caret at
                    // cursorPosition.
                    textAdapter.notifyDataSetChanged();
                }
            }catch (Exception e){
                LogUtils.exception(logTag, e);
            }

        }
    }

    // item 内容过长时，自动分割段落
    private void setItemContent(String inputText, TextAudioItem item) {
        // Clears the paste flag so only the change that follows a paste goes through this path.
        isPasting = false;
        if (inputText.length() > MAX_TEXT_LENGTH) {
            // 定义分隔符列表
            List<String> delimiterList = new ArrayList<>();
            delimiterList.add("\n");
            delimiterList.add(".");
            delimiterList.add("?");
            delimiterList.add("!");
            delimiterList.add("，");
            delimiterList.add("：");
            delimiterList.add("；");
            delimiterList.add("～");
            delimiterList.add("、");
            delimiterList.add("。");
            delimiterList.add("？");
            delimiterList.add("！");
            // 分割文本为句子
            String singleSentence = "";
            int inputTextLength = inputText.length();
            List<String> allList = new ArrayList<>();
            // Splits the text into sentences one character at a time. A sentence ends after any
            // delimiter or on reaching 1000 characters, so no sentence exceeds the limit. Example:
            // "Hi. Yo!" gives "Hi." and " Yo!".
            while (inputTextLength > 0) {
                String text = inputText.substring(0, 1);
                singleSentence += text;
                inputText = inputText.substring(1);
                // 判断是否为分隔符，如果是则认为是句子结束
                if (delimiterList.contains(text) || singleSentence.length() >= MAX_TEXT_LENGTH) {
                    allList.add(singleSentence);
                    singleSentence = "";
                }
                inputTextLength--;
            }
            // Any trailing text without a closing delimiter becomes the last sentence.
            if (!StringUtils2.isEmpty(singleSentence)) {
                allList.add(singleSentence);
            }
            // 将句子拼接成段落
            String temparaph = "";
            List<String> paphList = new ArrayList<>();

            for (String string : allList) {
                // 段落拼接
                if ((temparaph + string).length() >= MAX_TEXT_LENGTH || temparaph.length() >= MAX_TEXT_LENGTH) {
                    // 将拼接好的段落保存
                    if (!StringUtils2.isEmpty(temparaph)) {
                        paphList.add(temparaph);
                        temparaph = "";
                    }
                }
                temparaph += string;
            }
            // 保存最后一个段落
            if (!StringUtils2.isEmpty(temparaph)) {
                paphList.add(temparaph);
            }

            // 根据段落数量设置内容
            if (paphList.size() == 1) {
                item.content = paphList.get(0);
            } else {
                // 将第一个段落设置为当前item内容
                item.content = paphList.remove(0);
                int index = textItems.indexOf(item);
                // 将剩余段落创建为新的item
                for (String string : paphList) {
                    TextAudioItem _item = item.copyWithOutContent();
                    _item.content = string;
                    textItems.add(++index, _item);
                }
                textAdapter.replaceData(textItems);
            }
            // The toast appears on every over-limit input, even when the result fits in one
            // paragraph.
            showToast("文本过长，已自动分段");
        } else {
            item.content = inputText;
        }
    }

    // 暂存文本内容的恢复功能
    private void saveTextCache() {
        // An empty list is not written, so the previously saved cache stays.
        if(textItems.isEmpty()) {return;}
        sharedConfig.putObject("flag_text_cache", textItems);
    }
    private void loadTextCache() {
        // Replaces textItems with the cached list, or with a new empty list when nothing is
        // stored; the adapter created afterwards reads this list.
        List<TextAudioItem> cachedList = (List<TextAudioItem>) sharedConfig.getObject("flag_text_cache", new TypeToken<List<TextAudioItem>>(){}.getType());
        if(cachedList == null){
            cachedList = new ArrayList<>();
        }
        textItems = cachedList;
    }

    // 使用输入框定义停顿
    private void showPauseDefineDialog() {
        InputDialog dialog = new InputDialog(this, new InputDialog.InputCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void sure(String inputContent) {
                try {
                    if (TextUtils.isEmpty(inputContent)) {
                        return;
                    }
                    // 先设置界面显示
                    tvPauseDefineTime.setVisibility(View.VISIBLE);
                    // Accepts 0 to 10 inclusive. Out-of-range values show a toast and are not
                    // saved; a non-number throws and is only logged. Either way the chip was
                    // already made visible above.
                    float value = Float.parseFloat(inputContent);
                    if (value < 0 || value > 10) {
                        showToast("请输入合法时间不能大于10s");
                        return;
                    }
                    // 浮点数转文本
                    defineTimeText = FloatFormatter.format(value, 1) + "s";
                    // The formatted value plus "s" is saved, shown on the chip and then inserted
                    // into the focused row, in that order.
                    sharedConfig.putString("flag_cache_define_time", defineTimeText);
                    // 先设置界面显示
                    tvPauseDefineTime.setText("停顿" + defineTimeText);
                    // 后插入到文本
                    insertPauseTag(defineTimeText);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.INPUT,false);
        dialog.setInputHint("请输入0.1-10s时间").setTitleText("请输入暂停时长");
        // Number keyboard with the decimal flag, so values like 2.5 can be typed.
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dialog.show();
    }

    // 合成单个文本的音频
    @SuppressLint({"NotifyDataSetChanged"})
    private void synthesizeItem(TextAudioItem item){
        // 1. 判断是否登录及是否有权限使用合成
        if (!isLoggedIn()) {
            requestLogin(false);
            return;
        }

        // The first synthesis only sets the has_use_text_audio flag. Later ones need UserSession
        // to be ready, otherwise the VIP page opens instead.
        if(sharedConfig.getBoolean("has_use_text_audio")){
            if(!UserSession.getInstance().isReady()){
                showVipPage(null);
                return;
            }
        }else{
            sharedConfig.putBoolean("has_use_text_audio", true);
        }
        //2. 判断必要最小依赖参数
        if (selectedItem.boeingCrew == null) {
            showToast("请选择声音类型");
            return;
        }
        String mContent = item.content;//播报内容
        if (TextUtils.isEmpty(mContent)) {
            showToast("请输入需要翻译的文本");
            return;
        }

        String plainContent = stripPauseTags(mContent);
        // The file name is built from the first 15 characters of the text with pause tags removed
        // and path separators replaced by '_', plus a hash of the full text including tags.
        // Example: "Hello<1s>world" gives the title "Helloworld".
        String title = "" + plainContent.substring(0, Math.min(15,plainContent.length())).trim().replace(File.separatorChar, '_');// 取去掉停顿标签后的前15个字符作为标题名称；
        String fileName = title + "-" + HashUtils.md5Lower16(mContent) + ".mp3";
        String filePath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), fileName);
        File fileCache = new File(filePath);
        // An existing file with this name is offered again without a new request, and becomes
        // lastAudioPath.
        if(fileCache.exists()){
            MediaFileUtils.showPopupWithCallback(this, R.layout.popup_seekbar_ending, filePath, fileName,true, null, () -> openTtsAudioFile(filePath));
            lastAudioPath = filePath;
            if(historyButton != null){ historyButton.setVisibility(View.VISIBLE); }
            return;
        }

        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        // Pause tags are converted to break markup before sending; see convertPauseTags.
        TTSRequestBean ttsRequestBean = new TTSRequestBean(selectedItem.boeingCrew.id, convertPauseTags(item.content), selectedItem.speed);
        activityHelper.doTtsV2(Collections.singletonList(ttsRequestBean), new RequestOptions(false, false,
                new CacheableResponseListener<TtsDoBeanV2>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(TtsDoBeanV2 cachedResult, String cacheKey,
                                  ResponseCallback<TtsDoBeanV2> callback) {
                        super.onSuccess(cachedResult, cacheKey, callback);
                        dismissLoadingLater();
                        // The returned URL is downloaded under the same file name; downloadAudio
                        // handles storing and mixing.
                        downloadAudio(cachedResult.data.url, fileName);
                    }

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        super.onErrorResponse(error);
                        // On a failed request, the loading indicator is dismissed and nothing else
                        // changes.
                        dismissLoadingLater();
                    }
                }
        ));
    }

    // 合成全部文本的音频
    @SuppressLint("NotifyDataSetChanged")
    private void synthesizeAllItems(){
        if(textItems == null){return;}

        if (!isLoggedIn()) {
            requestLogin(false);
            return;
        }
        if(sharedConfig.getBoolean("has_use_text_audio")){
            if(!UserSession.getInstance().isReady()){
                showVipPage(null);
                return;
            }
        }else{
            sharedConfig.putBoolean("has_use_text_audio", true);
        }

        List<TTSRequestBean> requests = new ArrayList<>();
        String signature = ""; // 用于生成缓存文件名的标记。
        // Every row must have a voice; the first row without one aborts the whole request with a
        // toast.
        for (TextAudioItem item : textItems){
            if(item.boeingCrew == null){
                showToast("请选择播音员");
                return;
            }
            String content = convertPauseTags(item.content);
            TTSRequestBean ttsRequestBean = new TTSRequestBean(item.boeingCrew.id, content, item.speed);
            // The signature joins each row's converted text, speed and voice id, and then the
            // background track name, so changing any of them changes the hashed file name.
            signature += content + item.speed + item.boeingCrew.id;

            requests.add(ttsRequestBean);
        }
        if (bgAudioInfo != null) {
            signature += bgAudioInfo.name;
        }

        // Only the first row's text, with tags removed and cut to 15 characters, names the
        // combined file.
        String title = textItems.get(0).content;// 取第一个 item 的文本作为标题名称；
        title = stripPauseTags(title);

        String cacheId = "" + title.substring(0, Math.min(15,title.length())).trim();
        String fileName = cacheId + "-" + HashUtils.md5Lower16(signature) + ".mp3";
        String filePath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), fileName);
        File fileCache = new File(filePath);
        // A cached combined file is offered for playing and sharing without a new request.
        if(fileCache.exists()){
            MediaFileUtils.showPopupWithCallback(this, R.layout.popup_seekbar_ending, filePath, fileName,true, null, () -> openAudioFile(filePath));
            if(historyButton != null){ historyButton.setVisibility(View.VISIBLE); }
            return;
        }

        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        activityHelper.doTtsV2(requests, new RequestOptions(false, false, new CacheableResponseListener<TtsDoBeanV2>(){
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(TtsDoBeanV2 cachedResult, String cacheKey, ResponseCallback<TtsDoBeanV2> callback) {
                super.onSuccess(cachedResult, cacheKey, callback);
                // Unlike the single-row path, the loading indicator stays up here until the
                // download callbacks dismiss it.
                downloadAudio(cachedResult.data.url, fileName);
            }
            @Override
            public void onErrorResponse(final VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingLater();
            }
        }));
    }

    private void openAudioFile(String filePath){
        shareAudioFile(filePath);
    }

    private void openTtsAudioFile(String filePath){
        shareAudioFile(filePath);
    }

    /**
     * Both open callbacks and the saved-audio popup share the file through MediaScanUtils.
     */
    private void shareAudioFile(String filePath){
        MediaScanUtils.INSTANCE.shareFile(this, filePath);
    }

    @Override
    @OnClick
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.btn_submit:
                // Submit synthesizes all rows as one request.
                synthesizeAllItems();
                break;

            case R.id.iv_delete:
                // Removing the track only clears the selection; the range values stay until the
                // next pick resets them.
                bgAudioInfo = null;
                tvSelectedBgName.setText("");
                ivDelete.setVisibility(View.INVISIBLE);
                break;

            case R.id.ll_select_audio_bg:
                // With a track chosen, a tap reopens its adjust popup; otherwise the audio picker
                // opens for request 10081.
                if(bgAudioInfo != null) {
                    applyBackgroundAudio(bgAudioInfo);
                }else{
                    ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                            .withInt("selectedType", 0)
                            .withInt("selectFrom", 1)
                            .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0)
                            .navigation(this, 10081);
                }

                break;

            case R.id.tvSelectedBgName:
                // Tapping the name opens the picker to replace the track, whether or not one is
                // chosen.
                ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                        .withInt("selectedType", 0)
                        .withInt("selectFrom", 1)
                        .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0)
                        .navigation(this, 10081);
                break;

            default:
                break;
        }
    }

    // 声音合成后，下载并打开播放音频
    private void downloadAudio(String url, String fileName) {
        // Downloads into the audio temp dir under fileName; a failure only hides the loading
        // indicator.
        DownloadManager.download(url,
                FileUtils.getAudioTempDir(),
                fileName,
                new DownloadManager.DownloadCallback() {
                    @Override
                    public void onFailure() {
                        dismissLoadingLater();
                    }

                    @Override
                    public void onSuccess(String path) {
                        dismissLoadingLater();
                        if(historyButton != null){ historyButton.setVisibility(View.VISIBLE); }
                        // Records the downloaded speech file for the import-flow return.
                        lastAudioPath = path;

                        // With a background track, the timeline compiler mixes the speech with the
                        // track's chosen range, and history gets the compiled file. Without one,
                        // the downloaded file is used directly.
                        if (bgAudioInfo != null) {
                            TimelineCompiler.getInstance().startCompose(MultTextAudioActivity.this, path, bgAudioInfo.path, rangeStart, rangeDuration, mLiveWindow, compiledPath -> {
                                onAudioReady(compiledPath);
                            });
                        }else{
                            showSavedAudioHint(path);
                            saveAudioRecord(path);// 历史存储，导出都使用这个地址。
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                    }
                });
    }

    private void onAudioReady(String compiledPath) {
        // Called with the compiler's output path, so the popup and history point at the mixed
        // file.
        showSavedAudioHint(compiledPath);
        saveAudioRecord(compiledPath);// 历史存储，导出都使用这个地址。
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showSavedAudioHint(String audioPath) {
        // The popup plays the file and its action shares it; the toast points the user to the
        // history screen.
        MediaFileUtils.showPopupWithCallback(this, R.layout.popup_seekbar_ending, audioPath, org.apache.commons.io.FilenameUtils.getName(audioPath),true, null, () -> shareAudioFile(audioPath));
        showToast("可至历史记录查看/分享");
    }

    // 保存合成记录到历史列表
    public void saveAudioRecord(String audioPath){
        //保存到历史列表;
        TextAudioListBean.TextItem item = new TextAudioListBean.TextItem();
        item.filePath = audioPath;
        item.name = org.apache.commons.io.FilenameUtils.getName(audioPath);

        // Time and duration are filled only when the media info can be read; otherwise they keep
        // their defaults.
        NvsAVFileInfo info = KeyframeEditor.getAvFileInfo(audioPath);
        if (info != null) {
            item.time = System.currentTimeMillis();
            item.duration = info.getDuration();
        }
        item.localPath = audioPath;
        // The newest record goes first in the list stored under textAudioAllItem; a missing list
        // is created first.
        TextAudioListBean textAudioList = sharedConfig.getObject("textAudioAllItem", TextAudioListBean.class);
        if(textAudioList == null){
            textAudioList = new TextAudioListBean();
            textAudioList.items = new ArrayList<>();
        }
        textAudioList.items.add(0, item);
        sharedConfig.putObject("textAudioAllItem", textAudioList);
    }

    private String convertPauseTags(String content) {
        // 正则表达式匹配 <数字s>
        Pattern pattern = Pattern.compile("<(\\d+(?:\\.\\d+)?)s>");
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            String number = matcher.group(1); // 获取匹配的数字部分（例如 0.5，1，1.5 等）
            String newTag;
            // Tags with a decimal point become milliseconds, and whole numbers keep seconds.
            // Example: "<1.5s>" becomes <break time="1500ms"/> and "<2s>" becomes <break
            // time="2s"/>.
            if (number.contains(".")) {
                // 如果是小数，转换为毫秒格式
                int ms = (int) (Double.parseDouble(number) * 1000);
                newTag = "<break time=\"" + ms + "ms\"/>";
            } else {
                // 如果是整数，保留秒单位
                newTag = "<break time=\"" + number + "s\"/>";
            }
            // replace swaps every copy of the matched tag at once. The matcher keeps scanning the
            // original string, so a repeated tag is found again, and replacing it then changes
            // nothing.
            content = content.replace(matcher.group(), newTag); // 替换原字符串中的匹配项
        }
        return content;
    }

    // 去掉<0.5s>形式的停顿标签
    private String stripPauseTags(String content) {
        Pattern pattern = Pattern.compile("<(\\d+(?:\\.\\d+)?)s>");
        Matcher matcher = pattern.matcher(content);
        // Used for file names, so a title is built from the spoken text only.
        return matcher.replaceAll(""); // 直接删除匹配的部分
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mult_text_audio);
        // Binding must precede the keyboard callbacks below, which read llPause.
        ButterKnife.bind(this);
        onDataReady();
        // 初始化键盘高度监听
        keyboardHelper = new KeyboardHeightWatcher(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // When the keyboard shows, the pause bar is lifted by the keyboard height and made
                // visible; when it hides, the margin is reset and the bar hidden.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llPause.getLayoutParams();
                params.setMargins(0, 0, 0, keyboardHeight);
                llPause.setLayoutParams(params);
                llPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHidden() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llPause.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                llPause.setVisibility(View.INVISIBLE);
            }
        });

        // 注册键盘监听
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                keyboardHelper.getLayoutListener()
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared background player, the compiler listener and the popup's player when
        // the screen is destroyed.
        BgmPlayer.getInstance().release();
        TimelineCompiler.getInstance().clearListener();
        if (audioPopup != null) {
            audioPopup.releasePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on stop keeps the rows when the user leaves the screen; loadTextCache restores
        // them on the next launch.
        saveTextCache();
    }

}
