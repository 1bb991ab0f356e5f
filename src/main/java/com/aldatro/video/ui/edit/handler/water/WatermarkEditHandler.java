/*
 * Runs the watermark editing panel, where a radio group switches between a grid of watermark
 * templates and a list of editable text lines. bindWatermark stores the watermark and copies it
 * into originalWatermark before loadAsset looks up the views, builds both lists and picks the
 * starting tab. Clicking a template copies it into a new current watermark and sends that to the
 * callback's applyWatermark. Typing in a line writes back to the watermark's main text or a
 * sub-text and schedules a frame tick. A keyboard watcher resizes the text list and the panel as
 * the soft keyboard shows and hides.
 */
package com.aldatro.video.ui.edit.handler.water;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.KeyboardHeightWatcher;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.WatermarkingEntity;
import com.aldatro.video.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class WatermarkEditHandler<T extends WatermarkEditHandler.WatermarkCallback> extends BaseEditHandler<T> {
    private WatermarkingEntity currentWatermark;
    private RadioGroup positionGroup;
    private RecyclerView watermarkGrid;
    private RecyclerView textList;
    /**
     * 0 opens the panel on the template grid; any other value opens it on text editing, but only
     * when a watermark is bound.
     */
    private int editMode = 0;
    /**
     * -1 means no line is being edited and every row shows at 40dp. Otherwise only that adapter
     * position keeps its height and the other rows collapse to 0.
     */
    private int selectedTextIndex = -1;
    private RecyclerAdapter<String> textAdapter;
    /**
     * Backing data for textAdapter. Index 0 holds the main text and index n holds sub-text n-1,
     * which is the mapping afterTextChanged relies on.
     */
    private List<String> texts = new ArrayList<>();
    /**
     * Height of the panel, recorded at its first layout after loadAsset; it stays 0 before that
     * and is the base for adjustPanelHeight.
     */
    private int panelHeight;
    private WatermarkingEntity originalWatermark = new WatermarkingEntity();
    /**
     * On show, the panel grows and the rows are rebound so the touched row is the one kept. On
     * hide, the row selection is cleared, so after the refresh every row is visible again.
     */
    private KeyboardHeightWatcher panelHelper = new KeyboardHeightWatcher(getActivity2(), new KeyboardHeightWatcher.KeyboardListener() {
        @Override
        public void onKeyboardShown(int height) {
            adjustPanelHeight(height);
            refreshTexts(currentWatermark);
        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onKeyboardHidden() {
            adjustPanelHeight(0);
            selectedTextIndex = -1;
            refreshTexts(currentWatermark);
        }
    });

    public WatermarkEditHandler(EditState editState, RelativeLayout canvasContainer, TimelineHandler<T> timelineHandler) {
        super(editState, canvasContainer, timelineHandler);
        // Listens on the window's decor view, so layout changes caused by the soft keyboard reach
        // the watcher.
        getActivity2().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(panelHelper.getLayoutListener());
    }

    /**
     * With a null wm, originalWatermark keeps its earlier contents and loadAsset opens on the
     * template grid.
     */
    public void bindWatermark(SelectedAsset asset, WatermarkingEntity wm, int editMode) {
        currentWatermark = wm;
        if (wm != null) {
            wm.copyProperty(originalWatermark);
        }
        loadAsset(asset, editMode);
    }

    @Override
    public void resetView() {
        super.resetView();
    }

    public interface WatermarkCallback extends TimelineHost {
        void applyWatermark(WatermarkingEntity wm);
    }

    public void loadAsset(SelectedAsset asset, int editMode) {
        super.showEditMenu(asset);
        // The listener removes itself on its first call, so panelHeight is measured once for each
        // loadAsset.
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                panelHeight = contentView.getHeight();
            }
        });
        this.editMode = editMode;
        positionGroup = contentView.findViewById(R.id.position_radio_group);
        watermarkGrid = contentView.findViewById(R.id.rv_watermark_list);
        textList = contentView.findViewById(R.id.ll_watermark_add_text);
        // initLists needs both RecyclerViews found first, and it creates the textAdapter that
        // refreshTexts below uses.
        initLists();
        setDismissListener(new PanelCallback() {
            @Override
            public void onApply() {
                resetView();
            }

            @Override
            public void close() {

            }
        });
        // The listener is set before the first check, so that check can run onPositionChecked and
        // set which list is visible.
        positionGroup.setOnCheckedChangeListener((group, checkedId) -> onPositionChecked(group, checkedId));
        if (editMode == 0 || currentWatermark == null) {
            positionGroup.check(R.id.rb_select_watermark_position);
        } else {
            positionGroup.check(R.id.rb_edit_text);
        }
        refreshTexts(currentWatermark);
    }

    private void onPositionChecked(RadioGroup group, int checkedId) {

        if (checkedId == R.id.rb_select_watermark_position) {
            watermarkGrid.setVisibility(View.VISIBLE);
            textList.setVisibility(View.GONE);
        } else {
            // Text editing needs a watermark. Without one the tab is forced back to the template
            // grid, which comes back into this method through the first branch.
            if (currentWatermark == null) {
                getActivity2().showToast("请先选择水印");
                positionGroup.check(R.id.rb_select_watermark_position);
            } else {
                watermarkGrid.setVisibility(View.GONE);
                textList.setVisibility(View.VISIBLE);
            }

        }
    }


    @SuppressLint("NotifyDataSetChanged")
    private void refreshTexts(WatermarkingEntity wm) {
        // For main text "A" with sub-texts ["B", "C"], the list becomes ["A", "B", "C"]; when
        // sub-texts are null, only the main text is shown.
        if (wm == null) return;
        texts.clear();
        texts.add(wm.getText());
        List<String> subTexts = wm.getSubTexts();
        if (subTexts != null) {
            texts.addAll(subTexts);
        }

        textAdapter.replaceData(texts);
    }

    /**
     * 调整面板高度
     */
    private void adjustPanelHeight(int keyboardHeight) {
        // Does nothing until loadAsset has found the views.
        if (textList == null || contentView == null) return;
        int defaultHeight = DensityUtils.dpToPx(getActivity2(), 50.0F);
        ViewGroup.LayoutParams params = textList.getLayoutParams();
        params.height = Math.max(panelHeight - defaultHeight,
                keyboardHeight + DensityUtils.dpToPx(getActivity2(), 50.0F));
        textList.setLayoutParams(params);

        // At density 3 with panelHeight 600 and a keyboard of 900px, the text list becomes
        // max(450, 1050) = 1050 and the offset is 900 + 150 + 120 - 600 = 570, so the panel
        // becomes 1170. With the keyboard hidden the list becomes max(450, 150) = 450, the offset
        // is -330, and the panel returns to 600.
        int offset = keyboardHeight + defaultHeight + DensityUtils.dpToPx(getActivity2(), 40.0F) - panelHeight;
        ViewGroup.LayoutParams panel = contentView.getLayoutParams();
        // Basing the sum on panelHeight keeps negative LayoutParams constants such as
        // WRAP_CONTENT out of it. The max also stops the panel from shrinking below its measured
        // height.
        panel.height = Math.max(panelHeight, panelHeight + offset);
        contentView.setLayoutParams(panel);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.panel_edit_watermark;
    }

    private void initLists() {
        // The templates are built for the composition's preview size.
        List<WatermarkingEntity> list = WatermarkingTemplates.createTemplates(getComposition2().getVideoPreviewSize());
        watermarkGrid.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(getActivity2(), 10.0F), false));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity2(), 4);
        watermarkGrid.setLayoutManager(gridLayoutManager);
        watermarkGrid.setItemViewCacheSize(100);
        // Splits the screen width into four columns after five 10dp gaps. On a 1080px screen at
        // density 3 this gives (1080 - 150) / 4 = 232px per item and a 220px thumbnail.
        int itemWidth = (DensityUtils.getScreenWidth(getActivity2()) - DensityUtils.dpToPx(getActivity2(), 10.0F) * 5) / 4;
        int imgSize = itemWidth - DensityUtils.dpToPx(getActivity2(), 4.0F);
        watermarkGrid.setAdapter(new RecyclerAdapter<WatermarkingEntity>(getActivity2(), list, new int[]{R.layout.item_watermark}) {
            // Adapter position of the template clicked in this panel, or -1 before any click; a
            // second click on the same item is ignored.
            private int selectedPos = -1;

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper helper, WatermarkingEntity wm) {
                LinearLayout itemContainer = (LinearLayout) helper.getView(R.id.ll_root);
                itemContainer.setPadding(0, 0, 0, 0);
                GridLayoutManager.LayoutParams itemParams = (GridLayoutManager.LayoutParams) itemContainer.getLayoutParams();
                itemParams.width = itemParams.height = itemWidth;
                itemContainer.setLayoutParams(itemParams);
                ImageView wmThumbView = (ImageView) helper.getView(R.id.iv_add_item_thumb);
                RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) wmThumbView.getLayoutParams();
                thumbParams.height = thumbParams.width = imgSize;
                wmThumbView.setLayoutParams(thumbParams);
                ImageView border = (ImageView) helper.getView(R.id.iv_add_item_bg);
                RelativeLayout.LayoutParams borderParams = (RelativeLayout.LayoutParams) border.getLayoutParams();
                borderParams.height = borderParams.width = itemWidth - 2;
                border.setLayoutParams(borderParams);
                // The border shows for the clicked position or for any template of the same type
                // as the current watermark, so a bound watermark highlights its template before
                // any click.
                helper.getView(R.id.iv_add_item_bg).setVisibility((selectedPos == helper.getAdapterPosition() ||
                        (currentWatermark != null && currentWatermark.getType().ordinal() == wm.getType().ordinal()))
                        ? View.VISIBLE : View.INVISIBLE);
                ((RoundAngleImageView) helper.getView(R.id.iv_add_item_thumb))
                        .setImageBitmap(WatermarkRenderer.getInstance().getPreviewBitmap(getComposition2(), wm));
                helper.getRootView().setOnClickListener(v -> {
                    if (selectedPos == helper.getAdapterPosition()) return;
                    // A fresh entity is filled from the template so the template in the list is
                    // not edited in place. That entity is then copied into originalWatermark, so
                    // the snapshot follows the new choice.
                    currentWatermark = new WatermarkingEntity();
                    wm.copyProperty(currentWatermark);
                    currentWatermark.copyProperty(originalWatermark);
                    currentWatermark.setValid(false);
                    editTarget.applyWatermark(currentWatermark);
                    selectedPos = helper.getAdapterPosition();
                    // Rebinds every item so the border moves to the new selection.
                    notifyDataSetChanged();
                    refreshTexts(currentWatermark);
                });
            }
        });
        LinearLayoutManager textLayoutManager = new LinearLayoutManager(getActivity2());
        textList.setLayoutManager(textLayoutManager);
        textList.setAdapter(textAdapter = new RecyclerAdapter<String>(getActivity2(), new ArrayList<String>(), new int[]{R.layout.item_edit_text}) {

            @Override
            @SuppressLint({"ClickableViewAccessibility", "NotifyDataSetChanged"})
            protected void bindItem(RecyclerViewHelper helper, String item) {
                helper.setText2(R.id.et_ask_content, item);
                EditText et_chat = (EditText) helper.getView(R.id.et_ask_content);
                if (selectedTextIndex == -1) {
                    ViewGroup.LayoutParams params = helper.getRootView().getLayoutParams();
                    params.height = DensityUtils.dpToPx(WatermarkEditHandler.this.getActivity2(), 40.0F);
                    helper.getRootView().setLayoutParams(params);
                } else {
                    ViewGroup.LayoutParams params = helper.getRootView().getLayoutParams();
                    params.height = selectedTextIndex == helper.getAdapterPosition() ?
                            DensityUtils.dpToPx(WatermarkEditHandler.this.getActivity2(), 40.0F) : 0;
                    helper.getRootView().setLayoutParams(params);
                }
                // Returning false lets the EditText still take the touch; only the row selection
                // is recorded.
                et_chat.setOnTouchListener((v, event) -> onTextTouched(helper, v, event));
                // Rows are recycled, so the watcher from an earlier bind is kept in the view tag
                // and removed before the new one is added. Without this, one edit would fire the
                // watchers of several rows.
                Object oldWatcher = et_chat.getTag(R.id.et_ask_content);
                if (oldWatcher instanceof TextWatcher) {
                    et_chat.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            String text = s.toString();
                            boolean changed = false;
                            // Position 0 edits the main text; position n replaces sub-text n-1 in
                            // a copy of the list, which is then set back.
                            if (helper.getAdapterPosition() == 0) {
                                if (!TextUtils.equals(text, currentWatermark.getText())) {
                                    currentWatermark.setText(text);
                                    changed = true;
                                }
                            } else {
                                List<String> subTexts = new ArrayList<>(currentWatermark.getSubTexts());
                                if (!TextUtils.equals(subTexts.get(helper.getAdapterPosition() - 1), text)) {
                                    subTexts.set(helper.getAdapterPosition() - 1, text);
                                    currentWatermark.setSubTexts(subTexts);
                                    changed = true;
                                }
                            }
                            // Only a real change marks the watermark not valid and schedules a
                            // frame tick, so rebinding a row with the same text does nothing.
                            if (changed) {
                                currentWatermark.updateTextAndSubText(originalWatermark);
                                currentWatermark.setValid(false);
                                scheduleFrameTick(50L);
                            }
                        } catch (Exception e) {
                            // Any failure in the write-back, such as a position outside the
                            // sub-text list, is logged and that edit is dropped.
                            LogUtils.exception(logTag, e);
                        }
                    }
                };
                et_chat.addTextChangedListener(watcher);
                et_chat.setTag(R.id.et_ask_content, watcher);
                // Focus is cleared on every bind, and only the selected row takes it back, with
                // the cursor placed at the end.
                et_chat.clearFocus();
                if (selectedTextIndex != -1 &&
                        selectedTextIndex == helper.getAdapterPosition()) {
                    et_chat.requestFocus();
                    et_chat.setSelection(et_chat.getText().length());
                    et_chat.setFocusableInTouchMode(true);
                }
            }

            private boolean onTextTouched(RecyclerViewHelper helper, View v, MotionEvent event) {
                // Records the row on finger-up; onKeyboardShown then refreshes the list so that
                // the other rows collapse.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    selectedTextIndex = helper.getAdapterPosition();
                }
                return false;
            }
        });
    }
}
