/*
 * Popup listing a composition's text entities, each with its formatted start time and a check box,
 * so the user can toggle single texts or all of them. selectedItems starts as the caller's list
 * and row taps change it in place, while the select-all button swaps in a fresh list. The listener
 * receives the current list after each change. The select-all button's selected state and label
 * follow whether the selected count equals the total. The constructor uses itemAdapter right after
 * super(context), so the adapter must already exist by then; it is created in findViews through
 * setupItemList.
 */
package com.aldatro.video.ui.edit.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.popwindow.BasePopWindow;

import java.util.ArrayList;
import java.util.List;

public class TextSelectionPopup extends BasePopWindow {
    private ImageView closeButton;
    private TextView selectAllButton;
    private RecyclerView itemList;
    private RecyclerAdapter<VideoTextEntity> itemAdapter;
    private List<VideoTextEntity> allItems = new ArrayList<>();
    private List<VideoTextEntity> selectedItems = new ArrayList<>();
    private TemplateMediaAssetsComposition composition;
    private OnSelectionChangedListener selectionListener;

    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<VideoTextEntity> selectedItems);
    }

    public TextSelectionPopup(Context context, TemplateMediaAssetsComposition template, List<VideoTextEntity> selectedItems) {
        super(context);
        this.composition = template;
        // allItems is the composition's own list, so the rows show exactly the template's
        // entities.
        this.allItems = template.videoTextEntities;
        // The caller's list is kept rather than copied, so row toggles are visible to the caller
        // until the select-all button replaces it.
        this.selectedItems = selectedItems;
        itemAdapter.replaceData(allItems);
        updateSelectAllState();
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.edit_bar_for_text_copy_entrance;
    }

    @Override
    protected void findViews(View parentView) {
        setMaskColor(Color.parseColor("#7F000000"));
        closeButton = parentView.findViewById(R.id.close_video_copy);
        selectAllButton = parentView.findViewById(R.id.tv_select_all);
        itemList = parentView.findViewById(R.id.rv_video_copy);
        setupItemList();
    }

    @Override
    protected void bindListeners() {
        closeButton.setOnClickListener(view -> dismiss());
        selectAllButton.setOnClickListener(v -> {
            // A selected button means all items are selected, so a tap clears the selection;
            // otherwise it selects a copy of every item. Both branches assign a new list and leave
            // the previous one untouched.
            if (selectAllButton.isSelected()) {
                deselectAll();
                selectedItems = new ArrayList<>();
            } else {
                selectAll();
                selectedItems = new ArrayList<>(allItems);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedItems);
            }
            // Rebinds every row so each check box image matches the new selection.
            itemAdapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void initContent() {
    }

    @Override public boolean shouldDimBackground() { return false; }

    private void setupItemList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        itemList.setLayoutManager(layoutManager);
        itemAdapter = new RecyclerAdapter<VideoTextEntity>(context, allItems, R.layout.item_video_copy) {

            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            @Override
            protected void bindItem(RecyclerViewHelper publicHolder, VideoTextEntity item) {
                LinearLayout root = publicHolder.getView(R.id.ll_item_root);
                TextView textView = publicHolder.getView(R.id.tv_text);
                TextView title = publicHolder.getView(R.id.tv_time);
                ImageView selectBox = publicHolder.getView(R.id.box_select);
                textView.setText(item.getText());
                // startTime is multiplied by 1000 and truncated before formatClock, e.g. 2.5
                // becomes 2500.
                title.setText(TimeFormatUtils.formatClock((long)(item.getTimeRange().startTime * 1000.0)));
                // Membership is checked through List.contains, which relies on VideoTextEntity
                // equality.
                if (selectedItems.contains(item)) {
                    selectBox.setImageResource(R.drawable.selected_all);
                } else {
                    selectBox.setImageResource(R.drawable.unselected_all);
                }
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap toggles this row's membership, then resyncs the select-all button
                        // and rebinds all rows.
                        if (selectedItems.contains(item)) {
                            selectedItems.remove(item);
                        } else {
                            selectedItems.add(item);
                        }
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(selectedItems);
                        }
                        updateSelectAllState();
                        notifyDataSetChanged();
                    }
                });
            }

        };
        itemList.setAdapter(itemAdapter);
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    private void updateSelectAllState() {
        // Only the sizes are compared, e.g. 3 of 3 shows the button as selected; with no items and
        // nothing selected, 0 equals 0 and it is selected too.
        if (allItems.size() == selectedItems.size()) {
            selectAll();
        } else {
            deselectAll();
        }
    }

    private void selectAll() {
        selectAllButton.setSelected(true);
        // The button's selected state and label always change together; the label here switches to
        // the deselect-all text.
        selectAllButton.setText("取消全选");
    }

    private void deselectAll() {
        selectAllButton.setSelected(false);
        selectAllButton.setText("全选");
    }
}
