/*
 * Lists the custom text entries of the selected entity's pag decorator. Each row shows the entry's
 * text, an edit action and a style action. Edit opens the shared TextEditHandler2 on that entry,
 * and style opens a Font-only TextStyleHandler2. bindAsset must be called to show the popup, store
 * the editor and build the list. The list is refreshed on SelectedAsset events and when the editor
 * closes. Finishing or resetting clears the editor's current pag entry.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetHeaderModel;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文本列表
 */
public class TextListHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    /**
     * Supplied by bindAsset; until then, edit clicks on rows do nothing.
     */
    private TextEditHandler2 textEditor;
    private TextStyleHandler2<TextStyleHandler2.TextStyleListener> stylePanel;
    private RecyclerView recyclerView;

    private RecyclerAdapter<VideoTextEntity.PagTextInfo> textAdapter;

    public TextListHandler(EditState editState, RelativeLayout container, TimelineHandler<T> parentTimeline) {
        super(editState, container, parentTimeline);
    }

    private void openStylePanel(VideoTextEntity.PagTextInfo pagText) {
        // A new style panel is created on every click. Its null EditText means no text input takes
        // part in styling.
        stylePanel = new TextStyleHandler2<>(editState, container, createEditCallback(new TextStyleHandler2.TextStyleListener() {
            @Override
            public EditText getEditText() {
                return null;
            }

            @Override
            public void onConfirm() {
                // Confirming clears the focused entry, so later styling applies to the whole
                // entity again.
                if (editState.getSelectedTextEntity() != null && editState.getSelectedTextEntity().hasPag()) {
                    editState.getSelectedTextEntity().textDecorator.focusedPagText = null;
                }
                stylePanel.resetView();
            }
        }));
        List<VEditorStyleSetHeaderModel.TextStyleType> styles = new ArrayList<>();
        styles.add(VEditorStyleSetHeaderModel.TextStyleType.Font);
        stylePanel.bindAsset(getSelection(), VEditorStyleSetHeaderModel.TextStyleType.Font);
        stylePanel.setBackVisible(true);
        stylePanel.updateStyleTypes(styles);
        // Without replace-all, styling is narrowed to the clicked entry through focusedPagText.
        if (editState.getSelectedTextEntity() != null && editState.getSelectedTextEntity().hasPag() && !editState.getSelectedTextEntity().textDecorator.pagReplaceAll) {
            editState.getSelectedTextEntity().textDecorator.focusedPagText = pagText;
        }
    }

    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity2());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        textAdapter = new RecyclerAdapter<VideoTextEntity.PagTextInfo>(getActivity2(), new int[]{R.layout.item_text_elements_layout}) {
            private void onEditorClosed() {
                // Detaching the callback stops later closes of the shared editor, started
                // elsewhere, from refreshing this list.
                textEditor.onCloseCallback = null;
                refreshList();
            }

            /**
             * 点击后打开编辑对应的文本内容
             * @param pagText
             * @param view
             */
            private void openEditor(VideoTextEntity.PagTextInfo pagText, View view) {
                try {
                    if (textEditor != null) {
                        textEditor.showEditMenu(getSelection());
                        // Must follow showEditMenu, which clears the current entry at its end.
                        // setCurrentPagText also fills the input, so the editor starts with this
                        // entry's text.
                        textEditor.setCurrentPagText(pagText);
                        textEditor.onCloseCallback = () -> onEditorClosed();
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            /**
             * 点击后打开编辑对应的文本样式
             * @param pagText
             * @param view
             */
            private void openStyle(VideoTextEntity.PagTextInfo pagText, View view) {
                openStylePanel(pagText);
            }

            @Override
            protected void bindItem(RecyclerViewHelper helper, VideoTextEntity.PagTextInfo item) {
                helper.setText2(R.id.tvContent, item.text);
                helper.setOnClickListener2(R.id.tvEdit, (view) -> openEditor(item, view));
                helper.setOnClickListener2(R.id.ivStyle, (view) -> openStyle(item, view));
            }
        };
        recyclerView.setAdapter(textAdapter);
        refreshList();
    }

    private void refreshList() {
        VideoTextEntity entity = getSelectedTextEntity();
        // Does nothing until initList has created the adapter and the selection has a decorator
        // with custom texts.
        if (entity == null || textAdapter == null || entity.textDecorator == null || entity.textDecorator.pagCustomTexts == null) {
            return;
        }
        if (entity.textDecorator.pagReplaceAll) {
            // With replace-all set, every entry holds the same text, because the editor writes all
            // of them, so only the first is listed.
            textAdapter.replaceData(Collections.singletonList(entity.textDecorator.pagCustomTexts.get(0)));
        } else {
            textAdapter.replaceData(entity.textDecorator.pagCustomTexts);
        }
    }

    @Override
    protected void finishAction(PanelCallback callback) {
        super.finishAction(callback);
        if (textEditor != null) {
            // Clears the editor's entry so a later direct open shows the entity's own text again.
            textEditor.setCurrentPagText(null);
        }
    }

    @Override
    public void resetView() {
        super.resetView();
        if (textEditor != null) {
            textEditor.setCurrentPagText(null);
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof SelectedAsset) {
            refreshList();
        }
    }

    public void bindAsset(SelectedAsset selectedAsset, TextEditHandler2 textEditor) {
        // Calls the base showEditMenu directly to set up contentView before its views are found.
        super.showEditMenu(selectedAsset);
        this.textEditor = textEditor;

        recyclerView = contentView.findViewById(R.id.recyclerView);

        initList();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_text_list_layout;
    }
}
