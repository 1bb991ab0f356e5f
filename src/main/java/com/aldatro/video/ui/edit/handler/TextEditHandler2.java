/*
 * Popup editor for the text of a subtitle entity. showEditMenu finds the panel views, nests a
 * TextStyleHandler2 inside the panel and fills the input with the display text. It attaches a
 * TextInputWatcher and a keyboard-height watcher that resizes the panel. Each edit updates the
 * shared text field; if nothing is selected, a new VideoTextEntity styled like the latest updated
 * one is created and added. Writing text to the entity is delayed by 30 ms and restarted on each
 * keystroke. Most public setters and helpers touch views or stylePanel, so they need showEditMenu
 * to have run first.
 */
package com.aldatro.video.ui.edit.handler;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.BoardHiddenEvent;
import com.aldatro.video.model.KeyBoardEvent;
import com.aldatro.video.model.PreviewTimelineEvent;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetHeaderModel;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.ui.edit.data.AnimType;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.KeyboardHeightWatcher;
import com.aldatro.video.ui.edit.imagefix.TextEntityHelper;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsVideoClip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 文本编辑模块
 */
public class TextEditHandler2<T extends TextEditHandler2.TextEditCallback> extends BaseEditHandler<T> {
    private final LinkedHashMap<VideoTextEntity, NvsVideoClip> clipByEntity = new LinkedHashMap<>();
    /**
     * Run synchronously on Done, before the delayed commit; TextListHandler uses it to refresh its
     * list.
     */
    public Runnable onCloseCallback;
    private EditText textInput;
    /**
     * Mirrors the input's content. The watcher and handleEvent write it; applyTextRunnable and
     * commitText read it.
     */
    private String text;
    private ImageView clearButton;
    private RelativeLayout panelLayout;
    private TextInputWatcher textWatcher;
    private RelativeLayout pagLayout;
    private RelativeLayout toolLayout;
    private TextStyleHandler2<TextStyleHandler2.TextStyleListener> stylePanel;
    /**
     * When set, the input shows this entry instead of the entity text, and applyTextRunnable
     * writes into it. showEditMenu clears it at the end, so callers must set it afterwards.
     */
    private VideoTextEntity.PagTextInfo currentPagText;

    /**
     * Read inside showEditMenu, so it must be set before that call. Mode 3 uses smaller height
     * offsets, skips bindAsset and opens the keyboard once the panel is laid out. Mode 2 hides the
     * tool row for entities without a decorator.
     */
    private int editMode = 1;

    private VEditorStyleSetHeaderModel.TextStyleType textStyleType = VEditorStyleSetHeaderModel.TextStyleType.Define;
    public boolean initialFocus = false;
    /**
     * Its layout listener is added in the constructor, re-added in showEditMenu and removed in
     * resetView. Only the shown callback does anything: it resizes the panel to the keyboard
     * height.
     */
    private final KeyboardHeightWatcher keyboardListener = new KeyboardHeightWatcher(getActivity2(), new KeyboardHeightWatcher.KeyboardListener() {
        @Override
        public void onKeyboardShown(int height) {
            resizeHeight(height);
        }

        @Override
        public void onKeyboardHidden() {
        }
    });

    private boolean hasPagUri(VideoTextEntity entity) {
        return entity != null && entity.textDecorator != null && !TextUtils.isEmpty(entity.textDecorator.pagUri);
    }

    private boolean hasTextDecorator(VideoTextEntity entity) {
        return entity != null && entity.textDecorator != null;
    }

    public TextEditHandler2(EditState editState, RelativeLayout container, TimelineHandler<T> parentTimeline) {
        super(editState, container, parentTimeline);
        // Starts listening before any popup is shown; showEditMenu removes and re-adds the
        // listener so it is never registered twice.
        getActivity2().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener.getLayoutListener());
    }

    private void moveCursorToEnd() {
        // Assumes text is non-null; showEditMenu schedules this only when text is non-empty.
        textInput.setSelection(text.length());
    }

    private void commitText() {
        resetView();
        // Whitespace-only text counts as empty, so "  " removes the entity. Entities that carry a
        // pag are kept even when empty.
        if (TextUtils.isEmpty(text.trim()) && editTarget != null && getSelectedTextEntity() != null && !getSelectedTextEntity().hasPag()) {
            editTarget.removeEntity(getSelectedTextEntity());
        }
    }

    private void onDoneClick(View view) {
        MediaUtils2.hideKeyboardIfNotNull(textInput);
        // A zero delay still posts the commit to a later main-loop turn, so onCloseCallback below
        // runs before commitText resets the view.
        MainThreadHelper.getInstance().runOnMainDelayed(this::commitText, 0);
        if (onCloseCallback != null)
            onCloseCallback.run();
    }

    private void focusInput(View view) {
        // Acts only while the input is focusable in neither mode; once enabled, later clicks leave
        // focus handling to the EditText.
        if (!textInput.isFocusable() && !textInput.isFocusableInTouchMode()) {
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            MediaUtils2.showKeyboard(view);
        }
    }

    private void clearText(View view) {
        textInput.setText("");
    }

    /**
     * Hides the soft keyboard and posts KeyBoardEvent(true); showEditMenu posts false when
     * opening, so true goes with the closing paths.
     */
    private void showKeyboard() {
        MediaUtils2.hideKeyboardIfNotNull(textInput);
        getEventBus().post(new KeyBoardEvent(true));
    }

    /**
     * Panel height = given height + extra dp. The extra is 10 dp for a decorator with a pag URI,
     * otherwise 20 dp in mode 3 and 45 dp in other modes. Example: 800 px in mode 1 with no
     * decorator gives 800 + dp2px(45). Returns early after unregisterEvents nulls the panel.
     * stylePanel and pagLayout must already be assigned.
     */
    private void resizeHeight(int height) {
        if (panelLayout == null)
            return;
        ViewGroup.LayoutParams layoutParams = panelLayout.getLayoutParams();

        if (hasTextDecorator(getSelectedTextEntity())) {
            // Any decorated entity shrinks the pag row to 12 dp, whether or not it has a URI.
            LinearLayout.LayoutParams pagLayoutParams = (LinearLayout.LayoutParams) pagLayout.getLayoutParams();
            pagLayoutParams.height = DensityUtils.dp2px(getActivity2(), 12);
            pagLayout.setLayoutParams(pagLayoutParams);
            if (hasPagUri(getSelectedTextEntity())) {
                layoutParams.height = (height + DensityUtils.dp2px(getActivity2(), 10));
            } else {
                // Shown code sets editMode only to 1, 2 or 3.
                layoutParams.height = (height + DensityUtils.dp2px(getActivity2(), editMode == 3 ? 20 : 45));
            }
        } else {
            layoutParams.height = (height + DensityUtils.dp2px(getActivity2(), editMode == 3 ? 20 : 45));
        }
        panelLayout.setLayoutParams(layoutParams);
        stylePanel.setHeight(layoutParams.height);
    }

    /**
     * Decorated entities always show the tool row and hide the pag row; the text panel is hidden
     * only when a pag URI exists. Plain entities lose the tool row only in mode 2.
     */
    private void updateToolVisibility() {
        if (hasTextDecorator(getSelectedTextEntity())) {
            toolLayout.setVisibility(View.VISIBLE);
            pagLayout.setVisibility(View.INVISIBLE);
            if (hasPagUri(getSelectedTextEntity())) {
                panelLayout.setVisibility(View.INVISIBLE);
            } else {
                panelLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (editMode == 2) {
                toolLayout.setVisibility(View.GONE);
            } else {
                toolLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initColorList(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity2());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        List<String> colorList = new ArrayList<String>();
        int lenCustomColor = VevEditBean.CUSTOMCOLORLIST.length;
        for (int i = 0; i < lenCustomColor; i++) {
            // Inserting each entry at index 0 reverses the array, so [A, B, C] is shown as C, B,
            // A.
            colorList.add(0, VevEditBean.CUSTOMCOLORLIST[i]);
        }
        RecyclerAdapter<String> colorListAdapter = new RecyclerAdapter<String>(getActivity2(), colorList, new int[]{R.layout.item_text_color_layout}) {
            // -1 means no swatch is highlighted until the first click.
            private int selectedPosition = -1;

            /**
             * 选中对应的文本色
             *
             * @param helper
             * @param view
             */
            private void onColorClick(RecyclerViewHelper helper, View view) {
                try {
                    String color = (String) view.getTag();
                    // The highlight moves before the null check, so it updates even when no entity
                    // is selected.
                    selectedPosition = helper.getAdapterPosition();

                    if (getSelectedTextEntity() == null) {
                        return;
                    }

                    // For a karaoke animation on the FontAnim tab, the color becomes the karaoke
                    // color and only the entity's time range is previewed. Otherwise it becomes
                    // the text color and the whole timeline is refreshed.
                    if (stylePanel.getCurrentStyle() == VEditorStyleSetHeaderModel.TextStyleType.FontAnim
                            && getSelectedTextEntity().animation != null && getSelectedTextEntity().animation.animationType == AnimType.karaoke.getId()) {
                        getSelectedTextEntity().animation.karaokeColor = color;
                        getEventBus().post(new PreviewTimelineEvent(getSelectedTextEntity().getTimeRange().getStartTimeL(), getSelectedTextEntity().getTimeRange().getDurationL()));
                    } else {
                        getSelectedTextEntity().setColor(color);
                        getEditor().refreshTimeline();
                    }
                    getEventBus().post(new SelectedAsset(getSelectedTextEntity()));
                    // Redraws every row so the highlight leaves the old swatch.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            protected void bindItem(RecyclerViewHelper helper, String item) {
                // 色块
                helper.setBackgroundColor2(2131297426, Color.parseColor(item));
                // Only the clicked position shows the selection overlay.
                helper.setVisible(R.id.flSelected, (helper.getAdapterPosition() == this.selectedPosition));
                // The tag carries the color string that onColorClick reads back.
                helper.getRootView().setTag(item);
                helper.getRootView().setOnClickListener((View view) -> {
                    onColorClick(helper, view);
                });
            }
        };//配置适配器
        recyclerView.setAdapter(colorListAdapter);
    }

    public static void copyTextStyle(VideoTextEntity to, VideoTextEntity from) {
        if (from == null || to == null) {
            return;
        }
        // Copying is skipped when either side is null, so a first-ever entity keeps default
        // styling.
        TextEntityHelper.copyStyle(to, from);
    }

    public void refreshStylePanel() {
        stylePanel.requestSort();
    }

    @Override
    protected void finishAction(PanelCallback callback) {
        // Hides the keyboard before the base class closes the panel.
        showKeyboard();
        super.finishAction(callback);
    }

    @Override
    public void resetView() {
        if (stylePanel != null) {
            stylePanel.resetView();
        }
        if (keyboardListener != null) {
            // Stops keyboard resizing after the popup closes; showEditMenu registers the listener
            // again.
            getActivity2().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener.getLayoutListener());
        }
        super.resetView();
    }

    public void setCurrentPagText(VideoTextEntity.PagTextInfo currentPagText) {
        this.currentPagText = currentPagText;
        if (textInput != null && currentPagText != null) {
            // setText fires any attached TextWatcher, so this also updates text and schedules
            // applyTextRunnable for the selected entity.
            textInput.setText(currentPagText.text);
        }
    }

    public void setTextStyleType(VEditorStyleSetHeaderModel.TextStyleType textStyleType) {
        this.textStyleType = textStyleType;
        if (stylePanel != null) {
            stylePanel.setCurrentStyle(textStyleType);
        }
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setInitialFocus(boolean initialFocus) {
        this.initialFocus = initialFocus;
    }

    public void setAvailableStyles(List<VEditorStyleSetHeaderModel.TextStyleType> styles) {
        stylePanel.updateStyleTypes(styles);
    }

    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        if (stylePanel != null) {
            stylePanel.unregisterEvents();
        }
        if (clipByEntity != null) {
            clipByEntity.clear();
        }
        // Nulling the panel makes later keyboard callbacks return early in resizeHeight.
        panelLayout = null;
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof SelectedAsset) {
            VideoTextEntity entity = ((SelectedAsset) event).entity;
            // A null selection closes the editor after hiding the keyboard.
            if (entity == null) {//未选中对象，退出编辑模式
                showKeyboard();
                resetView();
                return;
            }
            String newText = getDisplayText(entity);
            // Identical text is ignored, so the input is not rewritten and the cursor keeps its
            // place.
            if (newText.equals(text)) {
                return;
            }

            if (textInput == null) {
                return;
            }
            text = newText;
            if (textWatcher != null) {
                // The watcher is detached before setText so this programmatic change does not run
                // afterTextChanged. That would schedule a write or create a new entity. A fresh
                // watcher is attached afterwards.
                textInput.removeTextChangedListener(textWatcher);
            }
            textWatcher = new TextInputWatcher();
            textInput.setText(text);
            textInput.addTextChangedListener(textWatcher);

            textInput.setSelection(text.length());
        } else if (event instanceof BoardHiddenEvent) {
            resetView();
        }
    }

    /**
     * Returns "" for a null entity. Otherwise the current pag entry's text takes precedence over
     * the entity's own text.
     */
    private String getDisplayText(VideoTextEntity entity) {
        if (entity == null) {
            return "";
        }
        if (currentPagText != null) {
            return currentPagText.text;
        } else {
            return entity.getText();
        }
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        ViewTreeObserver decorObserver = getActivity2().getWindow().getDecorView().getViewTreeObserver();
        decorObserver.removeOnGlobalLayoutListener(keyboardListener.getLayoutListener());
        decorObserver.addOnGlobalLayoutListener(keyboardListener.getLayoutListener());

        getEventBus().post(new KeyBoardEvent(false));

        // These views belong to contentView, which the base showEditMenu call above has already
        // set up.
        panelLayout = contentView.findViewById(R.id.mContentLayout);
        textInput = contentView.findViewById(R.id.et_content);
        clearButton = contentView.findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);

        // The style panel lives inside panelLayout, gets this EditText, and closes this editor on
        // confirm.
        stylePanel = new TextStyleHandler2<>(editState, panelLayout, createEditCallback(new TextStyleHandler2.TextStyleListener() {
            @Override
            public EditText getEditText() {
                return textInput;
            }

            @Override
            public void onConfirm() {
                resetView();
            }
        }));
        stylePanel.setDefineMode(initialFocus);
        stylePanel.setParentLayout(panelLayout);
        if (editMode != 3) {
            stylePanel.bindAsset(getSelection(), textStyleType);
        }
        text = getDisplayText(getSelectedTextEntity());
        // Filled before the watcher is attached further down, so the initial text does not trigger
        // a write back to the entity.
        textInput.setText(text);
        if (!TextUtils.isEmpty(text)) {
            // Moving the cursor 100 ms later lets the input finish applying its new text first.
            MainThreadHelper.getInstance().runOnMainDelayed(this::moveCursorToEnd, 100);

        }
        contentView.findViewById(R.id.tv_done).setOnClickListener(this::onDoneClick);
        textInput.setOnClickListener(this::focusInput);
        textWatcher = new TextInputWatcher();
        textInput.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(this::clearText);

        pagLayout = contentView.findViewById(R.id.rl_pag_layout);
        toolLayout = contentView.findViewById(R.id.ll_bottom_tool_layout);

        initColorList(contentView.findViewById(R.id.mRecyclerView));
        if (panelLayout != null)
            panelLayout.setVisibility(getSelectedTextEntity() == null || getSelectedTextEntity().textDecorator == null ? View.VISIBLE : View.INVISIBLE);
        // Sizes the panel before any keyboard appears, using 180 dp (mode 3) or 240 dp as the base
        // height. Example: mode 3 with no decorator gives dp2px(180) + dp2px(20).
        resizeHeight(DensityUtils.dp2px(getActivity2(), editMode == 3 ? 180 : 240));

        updateToolVisibility();
        // The style panel shows its own back button only when the tool row is hidden, for example
        // a plain entity in mode 2.
        stylePanel.setBackVisible(toolLayout.getVisibility() != View.VISIBLE);

        if (!TextUtils.isEmpty(textInput.getText().toString())) {
            textInput.setSelection(textInput.getText().toString().length());
        }
        if (hasTextDecorator(getSelectedTextEntity())) {
            // This listener removes itself on the first layout pass, so the keyboard opens once,
            // after the panel has its size.
            panelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    panelLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    MediaUtils2.showKeyboard(textInput);
                }
            });
        }

        if (editMode == 3) {
            panelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    panelLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    MediaUtils2.showKeyboard(textInput);
                }
            });
        }
        // Cleared only after the display text was read above.
        currentPagText = null;
    }

    @Override
    protected void applyAndExit(PanelCallback callback, boolean finish) {
        // Hides the keyboard before the base class applies the edit and exits.
        showKeyboard();
        super.applyAndExit(callback, finish);
    }

    public void dismissInput() {
        MediaUtils2.hideKeyboardIfNotNull(textInput);
        resetView();
    }

    /**
     * Needs showEditMenu to have assigned pagLayout.
     */
    public void hidePagLayout() {
        pagLayout.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_subtitle_edit_layout;
    }

    /**
     * Runs 30 ms after typing stops. It writes text to the entity and then handles any pag custom
     * texts. The current entry is updated only if it belongs to this entity's list. With
     * replace-all set, or with exactly one entry, every entry receives the text. Errors are
     * logged, for example when the selection is gone and the first call throws.
     */
    private final Runnable applyTextRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                getSelectedTextEntity().setText(text);
                if (getSelectedTextEntity().textDecorator != null && getSelectedTextEntity().textDecorator.pagCustomTexts != null) {
                    if (currentPagText != null && getSelectedTextEntity().textDecorator.pagCustomTexts.contains(currentPagText)) {
                        currentPagText.text = text;
                    }
                    if (getSelectedTextEntity().textDecorator.pagReplaceAll || getSelectedTextEntity().textDecorator.pagCustomTexts.size() == 1) {
                        for (VideoTextEntity.PagTextInfo info : getSelectedTextEntity().textDecorator.pagCustomTexts) {
                            info.text = text;
                        }
                    }
                }
                // Notifies the host, rebuilds the text effect in the editor, and asks listeners to
                // reposition the selection rectangle, in that order.
                editTarget.updateEntity(getSelectedTextEntity());
                getEditor().updateTextEffect(getSelectedTextEntity());
                getEventBus().post(new RefreshRectPositionEvent());
            } catch (Exception e) {
                LogUtils.exception(logTag, e);
            }
        }
    };

    private class TextInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                text = s.toString();

                // The clear button is shown only while there is text to clear.
                if (TextUtils.isEmpty(text)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // Typing with nothing selected creates a new entity. The selection is set first so
                // getSelectedTextEntity returns the new entity below.
                if (getSelectedTextEntity() == null) {
                    editState.setSelectedAsset(new SelectedAsset(new VideoTextEntity()));
                    VideoTextEntity entity = getSelectedTextEntity();
                    entity.setText(text);
                    VideoTextEntity lastEntity = getEditor().composition.getLatestUpdateVideoTextEntity();
                    copyTextStyle(entity, lastEntity);
                    if (lastEntity != null) {
                        entity.setPosition(lastEntity.copyPosition());
                    }
                    // Positions are kept in the unit square; anything outside it is reset to the
                    // center. Example: x = 1.2 gives (0.5, 0.5).
                    if (entity.getPosition().x < 0 || entity.getPosition().x > 1 || entity.getPosition().y < 0 || entity.getPosition().y > 1) {
                        entity.setPosition(new Point(0.5, 0.5));
                    }
                    entity.setTextAlpha(1);
                    // Stroke alpha is raised to 1 only when it is already positive, so a stroke
                    // that was off stays off.
                    if (entity.getStrokeAlpha() > 0) {
                        entity.setStrokeAlpha(1);
                    }
                    // The range starts at the current playhead with 3_000_000 passed as the
                    // length.
                    entity.setTimeRange(TimeRange.fromMicrosecond(getCurrentTime(), 3_000_000));
                    if (editTarget != null) {
                        editTarget.updateEntity(entity);
                        editTarget.addEntity(entity);
                    }
                    recordEdit("添加字幕");
                    if (getComposition2().isCover) {
                        // On a cover, the text spans the whole timeline from 0 instead.
                        entity.setTimeRange(new TimeRange(0, getEditor().getTimelineDurationSeconds()));
                        getEditor().addCoverTextEntity(entity);
                    } else {
                        getEditor().addVideoTextEntity(entity);
                    }
                    getEventBus().post(new SelectedAsset(entity));
                }
                MainThreadHelper.getInstance().cancel(applyTextRunnable);
                // Cancelling before reposting restarts the delay on each keystroke. Quickly typing
                // "abc" therefore writes once, with the latest text.
                MainThreadHelper.getInstance().runOnMainDelayed(applyTextRunnable, 30);
            } catch (Exception e) {
                LogUtils.exception(logTag, e);
            }
        }
    }

    /**
     * updateEntity is called before addEntity for new entities; removeEntity is called when an
     * empty, pag-less entity is committed.
     */
    public interface TextEditCallback extends TimelineHost {
        void updateEntity(VideoTextEntity entity);

        void addEntity(VideoTextEntity entity);

        void removeEntity(VideoTextEntity entity);
    }
}
