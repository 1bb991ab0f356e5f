/*
 * Runs a caption-list editor for auto-recognized captions. It lists them by start time, with blank
 * gap rows, and supports text editing, splitting at the cursor, merging with a neighbour,
 * deleting, multi-select and AI keyword emphasis. showEditMenu must run first: it sets up the
 * style child handler, finds the views, binds listeners, builds the list and backs up every text
 * entity. Edits are held in CaptionItem copies and in the newCaptions and deletedCaptions lists,
 * but split and merge also change the engine's entities at once. applyChanges writes the remaining
 * edits when the "完成" button is pressed. commitChanges restores the backups and drops entities
 * added since entry. A KeyboardHeightWatcher registered in the constructor shows or hides the
 * input panels, and resetView unregisters it.
 */
package com.aldatro.video.ui.edit.handler;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.CacheableResponseListener;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.CaptionEmphasize;
import com.aldatro.video.model.KeyBoardEvent;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.PreviewTimelineEvent;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.KeyboardHeightWatcher;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.view.ItemView;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.ClickGuard;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.popwindow.ConfirmDialog;
import com.meicam.sdk.NvsStreamingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CaptionEditHandler<T extends CaptionEditHandler.CaptionEditCallback> extends TimelineItemHandler<T> implements View.OnClickListener {

    /**
     * Used as the log tag here and by CaptionAdapter.
     */
    static final String TAG = CaptionEditHandler.class.getSimpleName();
    private RecyclerView captionList;      // 添加字幕的列表
    private EditText textInput;           // 字幕编辑区
    private Button splitButton;             // 分句按钮
    private Button nextButton;              // 合并下一条 按钮
    private Button prevButton;              // 合并上一条 按钮
    private ImageView clearIcon;              // 关闭字幕输入
    private LinearLayout inputPanel;        // 字幕编辑区
    private RelativeLayout listContainer;   // 字幕列表 和 分句容器
    private LinearLayout optionPanel;       // 顶部的功能区
    private ImageView toggleImage;            // 多选/退出多选
    private ImageView deleteIcon;               // 删除 文字
    private TextView deleteText;              // 删除
    private TextView editText;                // 编辑
    private TextView aiText;                  // AI 识别
    private Button actionButton;            // 删除 / 完成
    private LinearLayout selectPanel;       // 多选 全选 的 布局
    private RelativeLayout headerLayout;
    private ImageView selectAllIcon;          // 选择全部图标
    private ImageView cancelIcon;
    private View normalBar;                   // 普通模式的底栏
    TextStyleHandler<TextStyleHandler.TextStyleCallback> captionSession; //样式编辑的 handler
    private View overlay;                   // 背景的 遮罩
    private RecyclerAdapter<CaptionItem> adapter;  // 字幕列表适配器
    /**
     * Set to true by a PauseEvent and to false whenever a row starts previewing. While true,
     * bindItem shows the edit icon on every row.
     */
    boolean paused; // 是否暂停
    /**
     * The row whose time span is being previewed, or null. bindItem compares it by entity object
     * to choose the play icon.
     */
    CaptionItem activeCaption; // 正在预览的字幕
    /**
     * Read by the adapter and both click listeners to switch taps between editing or previewing
     * and toggling checkboxes.
     */
    boolean selectMode;     //选择模式
    private String currentText; // 当前输入的字幕内容
    /**
     * Index into captions of the row open in the text panel, or -1 for none. The text watcher,
     * split, merge and delete all index captions with it, so it must match the list after any
     * insert or removal.
     */
    int selectedIndex = -1;     // 选中列表的 位置角标
    private boolean keyboardShown = false; // 键盘是否打开
    /**
     * Rows created by splitCaption. Only hasUnsavedChanges reads it, and only to check whether it
     * is empty.
     */
    private List<CaptionItem> newCaptions = new ArrayList<>();      // 分句新生成的字幕列表
    /**
     * Rows removed by merge, single delete or multi-select delete. applyChanges removes the item
     * views only for those whose entity is still an auto-recognized entity in the composition.
     */
    private List<CaptionItem> deletedCaptions = new ArrayList<>();  // 封装的 要删除的 实体字幕列表

    // 键盘高度 变化 监听
    private KeyboardHeightWatcher keyboardWatcher;


    // 字幕列表数据源（包含空白间隔项）
    ArrayList<CaptionItem> captions;

    // 进入编辑时的字幕备份，放弃修改时用于恢复
    private Map<VideoTextEntity, VideoTextEntity> entityBackups = new HashMap<>();
    /**
     * Row index of the entity that was selected on entry. buildCaptionList sets it and initList
     * scrolls there.
     */
    private int initialIndex = 0; // 从 首页字幕区域 点击 进入编辑页， 对应滚筒 初始化位置

    public CaptionEditHandler(EditState editState, RelativeLayout container, TimelineHandler<T> editTarget) {
        super(editState, container, editTarget);
        // 键盘监听
        getActivity2().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener((this.keyboardWatcher = new KeyboardHeightWatcher(getActivity2(), new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int h) {
                // Panels open for a keyboard only while this handler's content is shown. Hiding
                // the keyboard always closes them.
                if (isContentShown())
                    setPanelVisible(true);
            }

            @Override
            public void onKeyboardHidden() {
                setPanelVisible(false);
            }
        })).getLayoutListener());
    }

    // 其他页面内容   隐藏 显示 处理
    private void setPanelVisible(boolean visible) {
        try {

            // Returns quietly if findViews has not run yet, because keyboard events can arrive
            // before showEditMenu.
            if (inputPanel == null || selectPanel == null)
                return;
            // The multi-select bar is hidden in both directions. setSelectMode shows it again when
            // needed.
            selectPanel.setVisibility(View.GONE);//底部多选全选
            overlay.setVisibility(visible ? View.VISIBLE : View.GONE);  //背景的 遮罩
            inputPanel.setVisibility(visible ? View.VISIBLE : View.GONE);//编辑面板
            headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);//顶部全部布局 包括选中列表的内容
            optionPanel.setVisibility(visible ? View.VISIBLE : View.GONE); //字幕选项
            listContainer.setVisibility(visible ? View.VISIBLE : View.GONE);//字幕包括 分句布局

            // Opening makes room above the keyboard, and closing resets the list's bottom margin.
            // If the keyboard height is still 0, nothing is resized.
            if (visible) {
                // 显示字幕输入的 时候 处理；
                if (keyboardWatcher.getKeyboardHeight() > 0) {

                    // 调整 字幕列表的  margin
                    int pad = (keyboardWatcher.getKeyboardHeight() + DensityUtils.dp2px(getActivity2(), 45.0F) + DensityUtils.dp2px(getActivity2(), 70.0F));
                    RelativeLayout.LayoutParams captionListParams = (RelativeLayout.LayoutParams) captionList.getLayoutParams();
                    captionListParams.bottomMargin = pad;
                    captionList.setLayoutParams(captionListParams);

                    // 调整字幕容器的 高度 为 键盘高度；
                    setListHeight(keyboardWatcher.getKeyboardHeight());

                }
            } else {
                // 还原 字幕列表 的 margin
                RelativeLayout.LayoutParams captionListParams = (RelativeLayout.LayoutParams) captionList.getLayoutParams();
                captionListParams.bottomMargin = 0;
                captionList.setLayoutParams(captionListParams);
            }

        } catch (Exception exception) {
            LogUtils.exception(TAG, exception);
        }
    }


    // 关闭字幕输入框
    private void closeInput() {
        // The flag is cleared before hiding, and the panels are closed even if the keyboard was
        // already down.
        keyboardShown = false;
        MediaUtils2.hideKeyboardIfNotNull(textInput);//隐藏键盘
        setPanelVisible(false);
    }

    // 字幕编辑列表 初始化
    private void initList() {
        captionList.setLayoutManager(new LinearLayoutManager(getActivity2()));
        // 有间隔的位置用 空白项填充
        List<CaptionItem> items = buildCaptionList();
        // The same list is passed as both the adapter data and the adapter's items. That list is
        // also the handler's captions, so list edits made here change what the adapter reads.
        captionList.setAdapter(adapter = new CaptionAdapter(this,
                getActivity2(),
                items, new int[]{R.layout.item_caption_recycler}, items));
        captionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView,
                                   int dx,
                                   int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // The first fully visible row becomes the highlighted one. At -1, when no row
                    // is fully visible, every row is unhighlighted.
                    int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();


                    // 第一个完全可见的条目设为高亮
                    for (int i = 0; i < items.size(); i++) {
                        boolean highlighted = i == first;
                        if (items.get(i).highlighted != highlighted)
                            items.get(i).highlighted = highlighted;
                    }
                    // Runs on every scroll callback, so every bound row is redrawn during a
                    // scroll.
                    adapter.notifyDataSetChanged();

                } catch (Exception ex) {
                    LogUtils.exception(TAG, ex);
                }
            }


            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only when scrolling settles does the highlighted row become the selected asset
                // and move the playhead, through selectCaption.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;

                CaptionItem entry = null;
                for (int i = 0; i < items.size(); i++) {

                    if (i < items.size() && items.get(i).highlighted) {
                        entry = items.get(i);
                        break;
                    }

                }
                if (entry != null)
                    selectCaption(entry);
            }
        });

        // 延迟 50 毫秒 跳转到初始化的位置
        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                captionList.scrollToPosition(initialIndex);
            }
        }, 50);

    }

    // 重置键盘隐藏
    private void resetSelection() {
        // Paired with resetView, which posts KeyBoardEvent(true). Resetting also forgets any row
        // that was open for editing.
        getEventBus().post(new KeyBoardEvent(false));
        selectedIndex = -1;
    }


    // 绑定事件
    private void bindListeners() {
        // Every button and panel goes to the single onClick switch, keyed by view id.
        toggleImage.setOnClickListener(this);   //多选/退出多选
        deleteText.setOnClickListener(this);    //删除空白字幕
        editText.setOnClickListener(this);      //进入多选
        aiText.setOnClickListener(this);        //AI 识别
        actionButton.setOnClickListener(this);  //删除/完成
        selectPanel.setOnClickListener(this);   //全选
        splitButton.setOnClickListener(this);   //字幕分句
        prevButton.setOnClickListener(this);    //字幕合并上一句
        nextButton.setOnClickListener(this);    //字幕合并 下一句
        deleteIcon.setOnClickListener(this);    //删除当前字幕
        cancelIcon.setOnClickListener(this);    // 关闭字幕输入
        KeyframeEditor.setPressFeedback(deleteText);
        KeyframeEditor.setPressFeedback(editText);
        KeyframeEditor.setPressFeedback(aiText);
        // A touch outside the text field runs resetView, so the keyboard listener is removed even
        // when the panel's own buttons are not used.
        getActivity2().addTouchListener(this::resetView);
        // 键盘事件 绑定字幕修改
        this.textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence,
                                          int start,
                                          int before,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence,
                                      int start,
                                      int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also fires when the code calls setText, such as in startEditing, mergeCaptions
                // and splitCaption. It writes the text into both the row and its entity and then
                // redraws the preview. If selectedIndex is -1, captions.get throws and the catch
                // only logs it, so nothing is written.
                try {
                    currentText = editable.toString();
                    CaptionItem entry = captions.get(selectedIndex);
                    entry.text = currentText;
                    entry.entity.setText(currentText);
                    adapter.notifyItemChanged(selectedIndex);
                    getEditor().updateTextEffect(entry.entity);
                    // Posted after the text effect update, so the preview rectangle is placed for
                    // the new text.
                    getEventBus().post(new RefreshRectPositionEvent());
                } catch (Exception ex) {
                    LogUtils.exception(TAG, ex);
                }
            }
        });
        this.clearIcon.setOnClickListener(this);    //关闭字幕输入
    }

    // 找到所有的View
    private void findViews() {
        this.captionList = contentView.findViewById(R.id.caption_list);             //添加字幕的列表

        this.toggleImage = contentView.findViewById(R.id.caption_toggle_image);     //多选/退出多选
        this.actionButton = contentView.findViewById(R.id.caption_action_button);   //删除/完成
        this.normalBar = contentView.findViewById(R.id.caption_normal_scrollbar);      //普通模式底栏
        this.deleteText = contentView.findViewById(R.id.caption_delete_text_action);    //删除空白字幕
        this.editText = contentView.findViewById(R.id.caption_edit_text_action);        //进入多选
        this.aiText = contentView.findViewById(R.id.caption_ai_text_action);            //AI识别

        this.inputPanel = contentView.findViewById(R.id.caption_access_panel);      //编辑面板
        this.overlay = contentView.findViewById(R.id.caption_overlay);              //背景 遮罩

        this.headerLayout = contentView.findViewById(R.id.caption_header_layout);   //上方工具容器
        this.optionPanel = contentView.findViewById(R.id.caption_option_panel);     //添加字幕的顶部布局

        this.textInput = contentView.findViewById(R.id.caption_input_field);        //字幕编辑区
        this.clearIcon = contentView.findViewById(R.id.caption_clear_icon);         //关闭字幕输入
        this.splitButton = contentView.findViewById(R.id.caption_split_button);     //分句按钮
        this.nextButton = contentView.findViewById(R.id.caption_merge_next_button); // 合并下一条 按钮
        this.prevButton = contentView.findViewById(R.id.caption_merge_prev_button); // 合并上一条 按钮
        this.listContainer = contentView.findViewById(R.id.caption_list_container);//字幕 和 批量 选项布局

        this.deleteIcon = contentView.findViewById(R.id.caption_delete_icon);       //删除当前字幕
        this.cancelIcon = contentView.findViewById(R.id.caption_exit_icon);         //关闭编辑框
        this.selectPanel = contentView.findViewById(R.id.caption_selection_panel);  //全选区域

        this.selectAllIcon = contentView.findViewById(R.id.caption_select_all_icon);//全选/取消全选

        // The input panel starts hidden. showKeyboard only schedules the keyboard while it is not
        // visible.
        this.inputPanel.setVisibility(View.GONE); // 编辑面板
    }

    // exit
    private void exitWithoutCheck(PanelCallback close) {
        // Skips the unsaved-changes dialog. It is used as the dialog's confirm action.
        super.finishAction(close);
    }

    // 退出 确认dialog
    @Override
    protected void finishAction(PanelCallback close) {
        // Any deletion, split, merge, or text or time change asks for confirmation first.
        // Otherwise the panel finishes directly.
        if (hasUnsavedChanges())
            new ConfirmDialog(getActivity2(), () -> exitWithoutCheck(close)).showAtBottom(R.layout.dialog_confirm);
        else
            super.finishAction(close);
    }

    @Override
    public void resetView() {
        // Unregisters the keyboard watcher added in the constructor, so later layouts no longer
        // toggle these panels.
        if (this.keyboardWatcher != null)
            getActivity2().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.keyboardWatcher.getLayoutListener());
        getEventBus().post(new KeyBoardEvent(true));
        super.resetView();
    }

    @Override
    public void removeView(View view, RemoveCallback callback) {
        if (view == null)
            return;

        // Removing a fixed-length ItemView makes the group layouts refresh before the view leaves
        // its groups.
        if (view instanceof ItemView) {
            if (((ItemView) view).getItemConfig().fixedLength)
                refreshGroupLayouts();
        }

        removeFromGroups(view);
        this.itemViews.remove(view);
        if (callback != null) {
            // 外部移除
            try {
                // The callback receives the view's tag. bindItemViews passes applyEntity, which
                // casts that tag to VideoTextEntity to remove it from the engine.
                callback.onRemoved(view.getTag());
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
        }
    }


    //   事件处理
    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof PauseEvent) {
            // Any pause marks the state as paused and redraws the list, so the play icon goes back
            // to the edit icon.
            this.paused = true;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }


    //  showEditMenu
    @Override
    public void showEditMenu(SelectedAsset assetInfo) {
        super.showEditMenu(assetInfo);

        //   TextStyleHandler  样式编辑
        childHandlers.add(this.captionSession = new TextStyleHandler<>(this.editState, container, createEditCallback(new TextStyleHandler.TextStyleCallback() {
            @Override
            public void onEntityChanged(VideoTextEntity entry) {
                for (int i = 0; i < captions.size(); i++) {
                    CaptionItem entity = captions.get(i);
                    entity.highlighted = false;
                    if (entity.entity == entry) {
                        entity.highlighted = true;
                        if (captionList != null)
                            captionList.scrollToPosition(i);
                    }
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onTokensChanged() {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        })));

        // findViews must run before bindListeners and initList, which use the found views.
        // backupEntities runs last, over the composition as it is on entry.
        this.resetSelection();
        this.findViews();
        this.bindListeners();
        this.initList();
        this.backupEntities();
    }

    @Override
    protected void applyAndExit(PanelCallback close, boolean finish) {
        // Edits are written into the entities before the base class continues. resetView then
        // unregisters the keyboard watcher.
        applyChanges();
        super.applyAndExit(close, finish);
        this.resetView();
    }

    // view 点击事件处理
    @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
    @Override
    public void onClick(View view) {
        try {
            // Taps that come too quickly after the previous one are dropped.
            if (ClickGuard.isFastClick())
                return;
            switch (view.getId()) {
                case R.id.caption_merge_next_button: { //与下一句 合并
                    // The next row merges into the selected one. The result keeps the selected
                    // row's start time, and its text is the current text followed by the next
                    // row's text.
                    mergeCaptions(captions.get(selectedIndex + 1), captions.get(selectedIndex), selectedIndex);
                    break;
                }

                case R.id.caption_split_button: { //光标处 分句
                    // Splits the row open in the panel at the text field's cursor.
                    splitAtCursor(captions.get(selectedIndex));
                    break;
                }
                case R.id.caption_toggle_image: { //退出编辑 或 退出多选
                    if (captionSession != null)
                        captionSession.resetView();
                    if (deleteText == null)
                        return;
                    // The normal bottom bar is visible only outside select mode. There the toggle
                    // leaves the editor through the unsaved-changes check; in select mode it
                    // clears every checkbox and returns to normal mode.
                    if (normalBar.getVisibility() == View.VISIBLE) {
                        finishAction(new PanelCallback() {
                            @Override
                            public void onApply() {

                            }

                            @Override
                            public void close() {
                                //放弃修改，恢复进入时的字幕
                                commitChanges();
                                closeEditor();
                            }
                        });
                    } else {
                        Iterator<CaptionItem> iterator = captions.iterator();
                        while (iterator.hasNext())
                            iterator.next().selected = false;
                        setSelectMode(false);
                    }
                    break;
                }
                case R.id.caption_edit_text_action: { //进入多选
                    setPanelVisible(false);
                    MediaUtils2.hideKeyboard(textInput);
                    setSelectMode(true);
                    break;
                }

                case R.id.caption_exit_icon:
                case R.id.caption_clear_icon: { //关闭字幕输入
                    closeInput();
                    // Closing the panel also ends row editing, so the greyed row is drawn normally
                    // again.
                    selectedIndex = -1;
                    adapter.notifyDataSetChanged();
                    break;
                }

                case R.id.caption_delete_text_action: {
                    setPanelVisible(false); // 隐藏内容
                    MediaUtils2.hideKeyboard(textInput); // 隐藏键盘
                    // The panels and keyboard are hidden first, then every blank gap row is
                    // removed from the list.
                    deleteMarked(); // 删除空白字幕
                    break;
                }
                case R.id.caption_ai_text_action: {                                             // ai 识别
                    // sure() runs recognizeCaptions. cancel() binds the current selection and the
                    // caption rows into the style handler, passing true.
                    final InputDialog dialog = new InputDialog(getActivity2(), new InputDialog.InputCallback() {

                        @Override
                        public void sure(String text) {
                            recognizeCaptions();
                        }

                        @Override
                        public void cancel() {
                            if (captionSession != null)
                                captionSession.bindEntries(getSelection(), captions, true);
                        }
                    },
                            InputDialog.DialogType.EXIT, false);
                    dialog.setTitleText("提示");
                    dialog.setConfirmText("手动修改");
                    dialog.setCancelText("开始识别");
                    dialog.setMessageText("AI标重点将覆盖当前已有的重点标记，确定要AI识别么？");
                    dialog.show();
                    break;
                }

                case R.id.caption_delete_icon:                                       // 编辑框 删除 字幕；
                    confirmDelete();
                    break;
                case R.id.caption_selection_panel: {
                    //全选
                    toggleSelectAll();
                    break;
                }
                case R.id.caption_action_button: {                                  //删除 or 完成
                    if (deleteText == null)
                        return;
                    if (captionSession != null)
                        captionSession.resetView();
                    // The button's own label chooses the action. setSelectMode(false) sets "完成",
                    // which writes all edits and closes. Any other label, the "删除" forms, asks
                    // before removing the checked rows.
                    if (TextUtils.equals(actionButton.getText().toString(), "完成")) {
                        applyAndExit(new PanelCallback() {
                            @Override
                            public void onApply() {
                                closeEditor();
                            }

                            @Override
                            public void close() {

                            }
                        }, false);
                        break;
                    }

                    // 删除勾选的字幕
                    new ConfirmDialog(getActivity2(), "确定删除文字？", "确定", () -> removeCheckedCaptions()).showAtBottom(R.layout.dialog_confirm);
                    break;
                }
                case R.id.caption_merge_prev_button:                                 // 合并 上一条 字幕
                    // The selected row merges into the one above it. The merged row keeps the
                    // upper row's start time and index selectedIndex - 1. startEditing disables
                    // this button on row 0.
                    mergeCaptions(captions.get(selectedIndex), captions.get(selectedIndex - 1), selectedIndex - 1);
                    break;

                default:
                    break;

            }

        } catch (Exception ex) {
            LogUtils.exception(TAG, ex);
        }
    }

    // ============================================= 其他 功能 函数 ============================================= //

    // 关闭 编辑器
    private void closeEditor() {
        setPanelVisible(false); // 点击关闭字幕 窗口
        MediaUtils2.hideKeyboard(captionList);
        // Takes this handler's view out of the shared container after the keyboard and panels are
        // hidden.
        container.removeView(contentView);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void removeCheckedCaptions() {
        // Splits rows into kept and removed. The list is then refilled in place, so the same list
        // object that the adapter items and text watcher read stays in use.
        List<CaptionItem> remains = new ArrayList<>();
        for (CaptionItem item : captions) {
            if (!item.selected)
                remains.add(item);
            else
                deletedCaptions.add(item);
        }
        captions.clear();
        captions.addAll(remains);
        adapter.replaceData(captions);
        setSelectMode(false);
    }

    // 放弃修改：用备份恢复字幕，移除编辑中新加的字幕
    private void commitChanges() {
        // For each backed-up entity: if it is still in the composition, its backed-up properties
        // are copied back onto it; if not, the original object is added back. Its effect is then
        // redrawn.
        Set<VideoTextEntity> originals = entityBackups.keySet();
        List<VideoTextEntity> entities = getComposition2().videoTextEntities;
        for (VideoTextEntity original : originals) {
            VideoTextEntity backup = entityBackups.get(original);
            if (backup == null)
                continue;
            if (entities.contains(original))
                backup.copyProperty(original);
            else
                entities.add(original);
            getEditor().updateTextEffect(original);
        }
        // Any composition entity with no backup, such as the second half added by splitCaption, is
        // removed from the engine and from the composition list.
        Iterator<VideoTextEntity> iterator = entities.iterator();
        while (iterator.hasNext()) {
            VideoTextEntity entity = iterator.next();
            if (!originals.contains(entity)) {
                getEditor().removeTextEntities(entity);
                iterator.remove();
            }
        }
        if (this.editTarget != null)
            ((CaptionEditCallback) this.editTarget).refreshCaptions();
    }

    //编辑完  保存数据
    private void applyChanges() {
        // The item views and preview container come from the edit target. Without item views
        // nothing is applied.
        this.itemViews = ((CaptionEditCallback) this.editTarget).getItemViews();
        this.itemContainer = ((CaptionEditCallback) this.editTarget).getPreviewContainer();
        if (this.itemViews == null)
            return;
        // 标记 删除
        for (CaptionItem captionItem : this.deletedCaptions) {
            for (VideoTextEntity previousTextEntity : getComposition2().videoTextEntities) {
                // Only deleted rows whose entity is an auto-recognized entity still in the
                // composition are marked -1. Gap rows' entities were never added, so they are
                // skipped.
                if (previousTextEntity.isAutoReg && captionItem.entity == previousTextEntity) {
                    captionItem.state = -1;
                    break;
                }
            }
        }
        // findItemView can return null. removeView ignores null, so deleted entities with no view
        // are not removed from the engine here.
        List<ItemView> temp = new ArrayList<>();
        for (CaptionItem captionItem : deletedCaptions)
            if (captionItem.state == -1)
                temp.add(findItemView(captionItem.entity));
        bindItemViews(temp);
        for (CaptionItem captionItem : captions) {
            //新建
            if (captionItem.state == 1) {
                ((CaptionEditCallback) this.editTarget).addEntity(captionItem.entity);
                getEditor().addVideoTextEntity(captionItem.entity);
                continue;
            }
            //修改
            if (captionItem.state == 0) {
                // An untouched blank gap row is skipped. A non-blank row in state 0 always has its
                // text and time range written back and its view refreshed.
                if (captionItem.blank &&
                        captionItem.text.equals(captionItem.entity.getText()) &&
                        captionItem.startTime == captionItem.entity.getTimeRange().getStartTime() &&
                        captionItem.duration == captionItem.entity.getTimeRange().getDuration() &&
                        !captionItem.dirty) {
                    continue;
                }
                captionItem.entity.setText(captionItem.text);
                captionItem.entity.setTimeRange(new TimeRange(captionItem.startTime, captionItem.duration));
                ItemView view = findItemView(captionItem.entity);
                if (view != null) {
                    view.refreshItemConfig();
                    view.setText(captionItem.text);
                }
                getEditor().updateTextEffect(captionItem.entity);

            }
        }
        if (this.editTarget != null)
            ((CaptionEditCallback) this.editTarget).refreshCaptions();
    }

    // 检测是否有未保存的修改
    private boolean hasUnsavedChanges() {

        // Any deletion, split or merge counts as unsaved, even if the result matches the start.
        if (deletedCaptions != null && !deletedCaptions.isEmpty()) {
            return true;
        }

        if (newCaptions != null && !newCaptions.isEmpty()) {
            return true;
        }

        if (captions == null) {
            return false;
        }
        for (CaptionItem entry : captions) {
            // Text is compared with the backup taken on entry, and times with the live entity. A
            // gap row has no backup, so its "" text compares equal to "" and counts as unchanged.
            VideoTextEntity backup = entityBackups.get(entry.entity);
            String original = backup != null ? backup.getText() : "";
            if (!TextUtils.equals(entry.text, original) ||
                    entry.startTime != entry.entity.getTimeRange().getStartTime() ||
                    entry.duration != entry.entity.getTimeRange().getDuration()) {
                return true;
            }
        }
        return false;
    }

    // 光标 切割字幕
    private void splitAtCursor(CaptionItem captionItem) {
        // The cursor position is read from the text field, which holds this row's text. A cursor
        // at 0 or at the end would leave one half empty, so both are ignored.
        int mIndex = textInput.getSelectionStart(); // 当前光标位置
        if (TextUtils.isEmpty(captionItem.text))
            return;
        if (mIndex <= 0 || mIndex == captionItem.text.length())
            return; // 光标在首尾时 是无效分句；
        splitCaption(captionItem, mIndex, this.selectedIndex);
    }

    private void backupEntities() {
        List<VideoTextEntity> entities = getComposition2().videoTextEntities;
        for (VideoTextEntity videoTextEntity : entities) {
            VideoTextEntity backup = new VideoTextEntity();
            // copyProperty copies from the live entity onto the new copy; commitChanges later
            // copies it back the other way.
            videoTextEntity.copyProperty(backup);
            entityBackups.put(videoTextEntity, backup);
        }
    }

    // 点击当前 字幕内容 实现 播放 字幕
    @SuppressLint("NotifyDataSetChanged")
    final void onItemTapped(CaptionItem captionItem) {
        // During playback a tap stops the preview first. Tapping the active row again only clears
        // it, while another row starts previewing that row. With no active row, nothing restarts.
        if (getEditor().getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            // The list is redrawn both before and after, so the icons change as soon as playback
            // stops.
            adapter.notifyDataSetChanged();
            resetPreview();
            if (this.activeCaption != null) {
                if (captionItem != this.activeCaption) {
                    previewCaption(captionItem);
                    this.paused = false;
                    this.activeCaption = captionItem;
                } else {
                    this.activeCaption = null;
                }

            }
        } else {
            previewCaption(captionItem);
            this.paused = false;
            this.activeCaption = captionItem;
        }
        adapter.notifyDataSetChanged();
    }

    // 预览 字幕所在的时间段；
    private void previewCaption(CaptionItem entry) {
        // Seconds become microseconds for the event. A row at 1.5 s lasting 2 s posts 1,500,000
        // and 2,000,000.
        getEventBus().post(new PreviewTimelineEvent((long) (entry.startTime * 1000 * 1000), (long) (entry.duration * 1000 * 1000)));
    }

    // 普通删除 确认dialog
    private void confirmDelete() {
        // The text panel closes before the dialog opens. deleteCurrent still uses selectedIndex,
        // which closeInput does not reset.
        closeInput();
        new ConfirmDialog(getActivity2(), "确定删除文字？", "确定", () -> deleteCurrent()).showAtBottom(R.layout.dialog_confirm);
    }

    // 移除已删除字幕对应的 ItemView
    private void bindItemViews(List<ItemView> itemViews) {
        for (ItemView itemView : itemViews) {
            // Each view is unhooked from groups and the item list, then its tagged entity is
            // removed from the engine.
            removeView(itemView, o -> applyEntity(o));
        }
    }

    private void applyEntity(Object o) {
        getEditor().removeTextEntities((VideoTextEntity) o);
    }

    // AI识别 字幕 重点后 为字幕重点词添加 样式
    @SuppressLint("NotifyDataSetChanged")
    private void applyEmphasis(CaptionEmphasize response) {
        if (response == null || response.data == null)
            return;

        try {

            // Every row's tokens are cleared first, so the AI result replaces any earlier emphasis
            // rather than adding to it.
            for (int i = 0; i < this.captions.size(); i++)
                this.captions.get(i).entity.getTokens().clear();

            // Setting dirty on every row stops applyChanges from skipping unchanged blank rows.
            for (int i = 0; i < this.captions.size(); i++)
                this.captions.get(i).dirty = true;

            // For each returned text, only the first row with exactly the same text gets tokens:
            // one single-character token per keyword character. For example, text "hello world"
            // with keyword "world" gives start 6 and tokens [6,7) through [10,11).
            for (int i = 0; i < response.data.texts.length; i++) {
                // 找到原文相同的字幕，为重点词逐字写入 token
                String keyword = response.data.texts[i].keyword;
                for (CaptionItem mCaptionItem : this.captions) {
                    if (!TextUtils.equals(response.data.texts[i].original, mCaptionItem.text))
                        continue;

                    int start = mCaptionItem.text.indexOf(keyword);
                    for (int j = start; j < (start + keyword.length()); j++) {
                        final String mItem = keyword.substring(j - start, j - start + 1);
                        VideoTextEntity.StringToken token = new VideoTextEntity.StringToken(mItem, new Range<Integer>(j, j + 1));
                        List<VideoTextEntity.StringToken> tokens = mCaptionItem.entity.getTokens();
                        mCaptionItem.entity.isValid = false;
                        tokens.add(token);
                    }
                    // 一条内容只需修改一个即可
                    break;
                }
            }

            // Every row's effect is redrawn, including rows whose tokens were only cleared.
            for (CaptionItem entry : this.captions) {
                getEditor().updateTextEffect(entry.entity);
            }

            // 样式设置 列表 和 底部滚筒 更新
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // 同步样式编辑面板
            if (this.captionSession != null)
                this.captionSession.bindEntries(this.getSelection(), captions, false);
        } catch (Exception e) {
            // Errors are logged as a message only, and rows updated before the failure keep their
            // new tokens.
            LogUtils.error(TAG, e.getMessage());
        }
    }

    // ============================================= 底部多选删除的处理函数 ============================================= //

    // 删除空白字幕
    @SuppressLint("NotifyDataSetChanged")
    private void deleteMarked() {
        // An empty list only shows a toast. Otherwise every blank gap row is removed; these rows
        // are not put in deletedCaptions.
        if (this.captions == null || this.captions.isEmpty()) {
            getActivity2().showToast("文字内容不能为空");
            return;
        }
        Iterator<CaptionItem> iterator = captions.iterator();
        while (iterator.hasNext()) {
            CaptionItem entry = iterator.next();
            if (entry.blank)
                iterator.remove();
        }
        adapter.replaceData(captions);
    }

    // 切换多选模式
    @SuppressLint("NotifyDataSetChanged")
    private void setSelectMode(boolean mode) {
        try {
            // Both modes hide the option panel and list container and show the overlay. The two
            // branches differ only in the selection chrome.
            optionPanel.setVisibility(View.GONE);   //文字编辑和删除icon
            listContainer.setVisibility(View.GONE); //字幕包括中控布局
            overlay.setVisibility(View.VISIBLE); //蒙层
            if (mode) {
                selectMode = true; //标识 多选模式；
                selectAllIcon.setImageResource(R.drawable.ic_select_all_uncheck); //取消 全选
                selectPanel.setVisibility(View.VISIBLE); //全选区域
                toggleImage.setImageResource(R.drawable.ic_caption_selected); //多选按钮 样式
                inputPanel.setVisibility(View.VISIBLE);        //选中后面板可见
                normalBar.setVisibility(View.INVISIBLE); // 多选时 普通模式底栏不可见；
                // The delete button starts disabled until refreshSelectAll or toggleSelectAll
                // finds checked rows.
                setActionButton(false, "删除");
                // Entering select mode ends row editing, so no row stays greyed.
                selectedIndex = -1;
                adapter.notifyDataSetChanged();
            } else {
                selectMode = false;
                toggleImage.setImageResource(R.drawable.ic_caption_select);
                // Leaving select mode puts the "完成" label back, which onClick uses to choose
                // apply-and-close.
                setActionButton(true, "完成");
                inputPanel.setVisibility(View.GONE);
                normalBar.setVisibility(View.VISIBLE); // 普通模式底栏可见；
                selectPanel.setVisibility(View.GONE); //隐藏全选区域
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtils.error("Handler", e.getMessage());
        }
    }

    // 更新 字幕容器高度；
    private void setListHeight(int height) {
        ViewGroup.LayoutParams params = this.listContainer.getLayoutParams();
        // Sets a fixed pixel height, which setPanelVisible uses to match the keyboard.
        params.height = height;
        this.listContainer.setLayoutParams(params);
    }

    // 更新 完成按钮文本
    private void setActionButton(boolean enable, String text) {

        if (enable) {
            // A disabled action button is drawn at half opacity and an enabled one fully opaque.
            this.actionButton.setAlpha(1);
        } else {
            this.actionButton.setAlpha(0.5F);
        }
        this.actionButton.setEnabled(enable);
        this.actionButton.setText(text);

    }

    //全选
    @SuppressLint("NotifyDataSetChanged")
    private void toggleSelectAll() {

        // If every row is checked, all are unchecked; otherwise all are checked. For example, 2 of
        // 3 checked becomes 3 checked with the label "删除(3)". An empty list counts as all checked,
        // so it ends unchecked with a disabled "删除".
        boolean all_selected = true;
        for (CaptionItem entity : captions) {
            if (!entity.selected)
                all_selected = false;
        }
        Iterator<CaptionItem> iterator = captions.iterator();
        while (iterator.hasNext())
            iterator.next().selected = !all_selected;
        boolean selected;
        selected = !all_selected;
        selectAllIcon.setImageResource(selected ? R.drawable.ic_select_all_checked : R.drawable.ic_select_all_uncheck);
        adapter.notifyDataSetChanged();
        setActionButton(selected, selected ? ("删除(" + captions.size() + ")") : "删除");
    }

    // 根据勾选数量 刷新全选图标和删除按钮
    final void refreshSelectAll() {
        // Counts checked rows to set the icon and button. For example, 2 of 5 checked gives an
        // unchecked icon and "删除(2)", and 0 checked disables the button.
        int checked = 0;
        for (CaptionItem entry : captions) {
            if (entry.selected)
                checked++;
        }
        // With an empty list, 0 checked equals the size, so the checked icon and "删除(0)" are
        // shown.
        if (checked == captions.size()) {
            selectAllIcon.setImageResource(R.drawable.ic_select_all_checked);
            setActionButton(true, "删除(" + captions.size() + ")");
        } else {
            selectAllIcon.setImageResource(R.drawable.ic_select_all_uncheck);
            if (checked == 0) {
                setActionButton(false, "删除");
            } else {
                setActionButton(true, "删除(" + checked + ")");
            }
        }
    }

    // ============================================= 字幕列表 作用方法 ============================================= //
    @SuppressLint("NotifyDataSetChanged")
    final void selectCaption(CaptionItem captionItem) {
        //默认的选中状态；

        for (int i = 0; i < captions.size(); i++) {
            CaptionItem old = captions.get(i);
            old.highlighted = false;
            // Rows are matched by entity object, so only the row holding this entity is
            // highlighted and scrolled to.
            if (old.entity == captionItem.entity) {
                old.highlighted = true;
                if (captionList != null)
                    captionList.scrollToPosition(i);

            }
        }

        // notify levels changed
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // The selected asset is set on both the local selection and the shared edit state, then
        // posted for other listeners.
        SelectedAsset selection2 = new SelectedAsset(captionItem.entity);
        getSelection().entity = captionItem.entity;
        // 同步 选中的素材
        editState.setSelectedAsset(selection2);
        getEventBus().post(selection2);

        // 设置当前 播放点
        seek((long) (captionItem.startTime * 1000 * 1000) + 30 * 1000, 0, true);
    }

    // AI 标重点
    @SuppressLint("NotifyDataSetChanged")
    private void recognizeCaptions() {

        // 字幕文字内容
        if (captions == null || captions.isEmpty()) {
            getActivity2().showToast("文字内容不能为空");
            return;
        }
        // Texts are sent in list order, including "" for blank gap rows. applyEmphasis matches the
        // result by text, not by position.
        String[] texts = new String[captions.size()];
        for (int i = 0; i < captions.size(); i++)
            texts[i] = captions.get(i).text;
        // 请求 ai 识别
        showLoading(LoadingType.AI_TEXT);
        getActivity2().activityHelper.emphasizeCaptions(texts, new RequestOptions(false, true, new CacheableResponseListener<CaptionEmphasize>() {
            @Override
            public void onSuccess(CaptionEmphasize response, String source, ResponseCallback<CaptionEmphasize> cache) {
                super.onSuccess(response, source, cache);
                // The loading dialog closes on success and on error; only success applies the
                // emphasis.
                dismissLoadingDialogAsync();
                applyEmphasis(response);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                dismissLoadingDialogAsync();
            }
        }));
    }


    // ============================================= 封装数据源 & 上下合并、分句 ============================================= //

    // 时间戳 默认 秒格式化
    final String formatTime(double tim) {
        // Fractions are dropped, and the result is minutes:seconds with two-digit seconds. For
        // example, 5.7 gives "00:05", 75.9 gives "01:15" and 605 gives "10:05". Minutes above 99
        // simply have more digits.
        int intValue = (int) Math.floor(tim);
        if (intValue < 10)
            return "00:0" + intValue;
        if (intValue < 60)
            return "00:" + intValue;
        int divideBy = intValue / 60;
        int moduleBy = intValue % 60;
        if (divideBy < 10) {
            if (moduleBy < 10)
                return "0" + divideBy + ":0" + moduleBy;
            return "0" + divideBy + ":" + moduleBy;
        } else if (moduleBy < 10) {
            return divideBy + ":0" + moduleBy;
        } else {
            return divideBy + ":" + moduleBy;
        }
    }

    // 循环  itemViews 遍历获取 entity 对应的 ItemView ；
    private ItemView findItemView(VideoTextEntity itemEntry) {
        for (int j = 0; j < itemViews.size(); j++) {
            ItemView itemView = itemViews.get(j);
            Object captionEntry = itemView.getTag();
            // Matching is by object identity with the view's tag, so only the exact entity object
            // is found.
            if (captionEntry instanceof VideoTextEntity && captionEntry == itemEntry)
                return itemView;
        }
        return null;
    }

    // 封装数据 源
    private List<CaptionItem> buildCaptionList() {
        // Rebuilding resets both the new and deleted row lists, so entering the editor starts with
        // no pending changes.
        captions = new ArrayList<>();
        deletedCaptions = new ArrayList<>();
        newCaptions = new ArrayList<>();

        // videoTextEntity -> CaptionItem
        VideoTextEntity selected = getSelection().entity;
        for (VideoTextEntity textEntity : getComposition2().videoTextEntities) {
            // Only auto-recognized entities become rows; other text entities are not listed or
            // edited here.
            if (!textEntity.isAutoReg) continue;
            CaptionItem item = new CaptionItem(textEntity);
            item.startTime = textEntity.getTimeRange().getStartTime();
            item.duration = textEntity.getTimeRange().getDuration();
            item.text = textEntity.getText();
            if (selected == textEntity)//默认选中
                item.highlighted = true;
            captions.add(item);
        }
        Collections.sort(captions, (o1, o2) -> Double.compare(o1.entity.getTimeRange().getStartTime(), o2.entity.getTimeRange().getStartTime()));//时间顺排序

        // 间隔超过 0.5 秒的位置 插入 blank 空白项 ；

        ArrayList<CaptionItem> list2 = new ArrayList<>();
        double cursor = 0D;
        for (CaptionItem item : captions) {
            // A blank row is added only for a gap of more than 0.5 s after the previous end;
            // overlapping captions add none. For example, captions at 0.2–1.0 and 2.0–3.0 on a 5 s
            // timeline give no leading row, a 1.0–2.0 gap row and a 3.0–5.0 tail row.
            if (cursor < item.startTime && item.startTime - cursor > 0.5D) {
                VideoTextEntity emptyEntity = new VideoTextEntity();
                emptyEntity.setTimeRange(new TimeRange(cursor, item.startTime - cursor));
                emptyEntity.setText("");
                emptyEntity.isAutoReg = true;

                CaptionItem itemExt = new CaptionItem(emptyEntity);
                itemExt.entity.isAutoReg = true;
                itemExt.startTime = emptyEntity.getTimeRange().getStartTime();
                itemExt.duration = emptyEntity.getTimeRange().getDuration();
                itemExt.text = emptyEntity.getText();
                itemExt.blank = true;

                // Gap entities are never added to the composition. They exist only as rows and
                // have no backup.
                list2.add(itemExt);
            }
            list2.add(item);
            cursor = item.startTime + item.duration;
        }
        // The tail gap is added for any positive remainder, with no 0.5 s minimum. With no
        // template session the total is 0, so no tail is added.
        if (cursor < getTotalDuration()) {
            VideoTextEntity emptyEntity = new VideoTextEntity();
            emptyEntity.setTimeRange(new TimeRange(cursor, getTotalDuration() - cursor));
            emptyEntity.setText("");
            emptyEntity.isAutoReg = true;

            CaptionItem itemExt = new CaptionItem(emptyEntity);
            itemExt.startTime = emptyEntity.getTimeRange().getStartTime();
            itemExt.duration = emptyEntity.getTimeRange().getDuration();
            itemExt.text = emptyEntity.getText();
            itemExt.blank = true;

            list2.add(itemExt);
        }
        captions = list2;

        for (int i = 0; i < captions.size(); i++) {
            // If the selected entity is not in the list, initialIndex keeps its previous value.
            if (captions.get(i).entity == selected) {
                initialIndex = i;
                break;
            }
        }

        return captions;
    }

    // 合并两条字幕
    @SuppressLint("NotifyDataSetChanged")
    private void mergeCaptions(CaptionItem mainCaption, CaptionItem subCaption, int keyIndex) {
        // 合并前目标字幕的文字长度，用于偏移 token
        int cutTag = subCaption.text.length();
        subCaption.text = subCaption.text + mainCaption.text;//文本
        subCaption.duration = subCaption.duration + mainCaption.duration;//时长
        // The merged row is blank only if both rows were blank.
        subCaption.blank = mainCaption.blank && subCaption.blank; //空白标记
        subCaption.entity.setText(subCaption.text);//字幕内容
        subCaption.entity.setDuration(subCaption.duration);//字幕 时长同步
        subCaption.entity.isValid = false;//字幕标记为无效

        // 同步输入框
        textInput.setText(subCaption.text);
        // The cursor is put at the end of the merged text. This setText also triggers the text
        // watcher for the current selectedIndex.
        textInput.setSelection(TextUtils.isEmpty(subCaption.text) ? 0 : subCaption.text.length());

        // 合并 文字之后 文字重点的处理
        List<VideoTextEntity.StringToken> key_tokens = mainCaption.entity.getTokens();
        if (!key_tokens.isEmpty()) {
            // 偏移 被合并字幕的 token
            Iterator<VideoTextEntity.StringToken> it = key_tokens.iterator();
            while (it.hasNext()) {
                VideoTextEntity.StringToken mcTK = it.next();
                mcTK.start = mcTK.start + cutTag;
                mcTK.end = mcTK.end + cutTag;
                // Shifted tokens that start at or past the merged text's end are dropped.
                if (mcTK.start >= subCaption.text.length()) {
                    it.remove();
                }
            }
            // 合并目标的 token
            List<VideoTextEntity.StringToken> pre_tokens = subCaption.entity.getTokens();
            // 包含 mainToken
            pre_tokens.addAll(key_tokens);
            subCaption.entity.setTokens(pre_tokens);
        }

        // 更新 subCaption 的 文字样式
        getEditor().updateTextEffect(subCaption.entity);

        // 删除 mainCaption
        getEditor().removeTextEntities(mainCaption.entity);

        captions.remove(mainCaption); // 删除 被合并的当前字幕；

        // A merged-away row that came from a split is dropped from newCaptions and counted as
        // deleted instead.
        newCaptions.remove(mainCaption);
        deletedCaptions.add(mainCaption);

        // keyIndex is the kept row's index after the removal, so the panel stays on the merged
        // row.
        selectedIndex = keyIndex;

        // adapter 更新数据源
        adapter.replaceData(captions);

        adapter.notifyDataSetChanged();

        // 选中 合并后的字幕
        selectCaption(subCaption);

        getEventBus().post(new RefreshRectPositionEvent());
    }

    // 字幕 一条 分成两部分 ；
    private void splitCaption(CaptionItem main, int inputIndex, int tabIndex) {

        // segment text
        String oneLine = main.text.substring(0, inputIndex);
        String twoLine = main.text.substring(inputIndex);
        double duration = main.duration;
        // Duration is split by the share of characters. For example, "abcdef" at 10 s lasting 3 s
        // split at 2 gives "ab" for 1 s and "cdef" from 11 s for 2 s.
        double diff = (inputIndex * 1.0) / main.text.length();
        main.text = oneLine;
        // 按文字比例 切分时长;
        main.duration = duration * diff;
        main.entity.setText(oneLine);
        main.entity.setDuration(main.duration);


        // 复制出 后半句的实体
        VideoTextEntity sub = new VideoTextEntity((JsonObject) main.entity.toJson(), true);

        // 前半句 只保留范围内的 token
        List<VideoTextEntity.StringToken> pre_tokens = main.entity.getTokens();
        for (Iterator<VideoTextEntity.StringToken> iterator = pre_tokens.iterator(); iterator.hasNext(); ) {
            VideoTextEntity.StringToken oneLine_token = iterator.next();
            // The first half keeps only tokens that start before its new length.
            if (oneLine_token.start >= main.text.length())
                iterator.remove();
        }

        // 更新 前半句 的 文字样式
        getEditor().updateTextEffect(main.entity);


        // 后半句 时间段
        sub.setTimeRange(new TimeRange(main.duration + main.startTime, (1 - diff) * duration));
        // 后半句 文字
        sub.setText(twoLine);

        // 后半句 token 偏移，只保留范围内的
        List<VideoTextEntity.StringToken> sub_keys = sub.getTokens();
        for (Iterator<VideoTextEntity.StringToken> iterator = sub_keys.iterator(); iterator.hasNext(); ) {
            VideoTextEntity.StringToken sub_one_token = iterator.next();
            // The second half's tokens move left by the first half's length. Only those that now
            // start inside the second half's text are kept.
            sub_one_token.start = sub_one_token.start - main.text.length();
            sub_one_token.end = sub_one_token.end - main.text.length();
            if (!(sub_one_token.start >= 0 && sub_one_token.start < twoLine.length()))
                iterator.remove();
        }

        // The new entity enters the composition now. commitChanges removes it if the edits are
        // discarded, and applyChanges adds it to the engine again as a new row.
        getComposition2().videoTextEntities.add(sub);

        // 更新 subEntity 的 文字样式
        getEditor().updateTextEffect(sub);


        // 封装 新的数据源  insert down line
        CaptionItem oCaptionEntry = new CaptionItem(sub);
        oCaptionEntry.state = 1; // 新增
        CaptionItem originEntry = oCaptionEntry;
        originEntry.text = twoLine;
        originEntry.startTime = sub.getTimeRange().getStartTime();
        originEntry.duration = sub.getTimeRange().getDuration();

        // The new row goes right after the split row, or is appended when the split row is last.
        if (tabIndex + 1 == captions.size()) {
            captions.add(originEntry);
        } else {
            captions.add(tabIndex + 1, originEntry);
        }
        newCaptions.add(originEntry);

        // 编辑区字幕同步
        textInput.setText(oneLine);

        // adapter 更新数据源
        adapter.replaceData(captions);

        adapter.notifyDataSetChanged();
    }


    private void resetPreview() {
        this.getEditor().stopStreaming();
    }


    // 删除当前选中的字幕
    @SuppressLint("NotifyDataSetChanged")
    private void deleteCurrent() {
        // Uses selectedIndex as set when the row was opened. The removed row is counted in
        // deletedCaptions for apply.
        deletedCaptions.add(captions.get(selectedIndex));

        captions.remove(selectedIndex);

        // adapter 更新数据源
        adapter.replaceData(captions);

        this.selectedIndex = -1;
        adapter.notifyDataSetChanged();
    }


    private void setButtonEnabled(Button button, int flag) {
        // Only flag 1 enables the button with white text; any other value disables it and greys
        // the text.
        if (flag == 1) {
            button.setEnabled(true);
            button.setTextColor(ContextCompat.getColor(getActivity2(), R.color.white));
        } else {
            button.setEnabled(false);
            button.setTextColor(ContextCompat.getColor(getActivity2(), R.color.disbaled_text_color));
        }
    }

    // 进入字幕文字编辑
    @SuppressLint("NotifyDataSetChanged")
    final void startEditing(CaptionItem captionItem, int index) {
        //当前选中的文字
        this.selectedIndex = index;
        // The list is redrawn before the clamp, so an index of -1 from a failed lookup greys no
        // row but edits row 0.
        adapter.notifyDataSetChanged();
        if (this.selectedIndex < 0)
            this.selectedIndex = 0;
        textInput.setText(captionItem.text);
        // The cursor goes to the trimmed length, so it lands before any trailing whitespace.
        textInput.setSelection(textInput.getText().toString().trim().length());

        // showKeyboard runs before setPanelVisible, because it does nothing once the input panel
        // is visible.
        showKeyboard();
        setPanelVisible(true);

        // Merge-up is disabled on row 0 and merge-down on the last row, so the merge handlers do
        // not read outside the list. A one-row list matches row 0 first, so merge-down stays
        // enabled.
        if (this.selectedIndex == 0) {
            setButtonEnabled(prevButton, 0);
            setButtonEnabled(nextButton, 1);
        } else if (this.selectedIndex + 1 == captions.size()) {
            setButtonEnabled(nextButton, 0);
            setButtonEnabled(prevButton, 1);
        } else {
            setButtonEnabled(nextButton, 1);
            setButtonEnabled(prevButton, 1);
        }
    }

    private void showKeyboard() {
        if (inputPanel.getVisibility() == View.VISIBLE)
            return;
        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                // The field is made focusable if it is not, and the keyboard is shown 250 ms later
                // on the main thread.
                if (!textInput.isFocusable() && !textInput.isFocusableInTouchMode()) {
                    textInput.setFocusable(true);
                    textInput.setFocusableInTouchMode(true);
                }
                MediaUtils2.showKeyboard(textInput);
            }
        }, 250);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_confirm;
    }

    public double getTotalDuration() {
        TemplateTimelineController timelineController = this.editState.getTemplateSession();
        if (timelineController == null)
            return 0;
        // Seconds, the same unit as CaptionItem times; buildCaptionList uses this for the tail gap
        // row.
        return timelineController.getTimelineDurationSeconds();
    }

    /**
     * 编辑 页描述
     */
    public static class CaptionItem {
        /**
         * Start and duration are in seconds. Split and merge edit them here, and applyChanges
         * copies them into the entity's time range.
         */
        public double startTime;
        public VideoTextEntity entity;
        public double duration;
        public String text;
        public boolean selected; // 是否选中；
        public boolean blank = false; // 字幕间的 空白段
        public int state; // 0 可修改 1 新增 -1 删除
        public boolean dirty = false; // 识别 是否需要更新
        public boolean highlighted = false; // 是否高亮显示

        public CaptionItem(VideoTextEntity entity) {
            this.entity = entity; // 外部的数据源；
        }
    }


    /**
     * editTarget is cast to this interface. applyChanges uses every method here, and commitChanges
     * calls refreshCaptions.
     */
    public interface CaptionEditCallback extends TimelineHost {
        ViewGroup getPreviewContainer();

        void refreshCaptions();

        void addEntity(VideoTextEntity entity);

        List<ItemView> getItemViews();
    }

}
