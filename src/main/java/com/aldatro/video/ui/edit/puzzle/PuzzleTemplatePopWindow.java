/*
 * Shows a popup grid of puzzle layout templates, each a Rect[][] drawn by a PuzzleTempView, plus a
 * collapsible panel with row and column inputs. findViews stores the views, and bindListeners
 * builds a four-column adapter over the templates from PuzzleLayouts and wires the confirm and
 * toggle buttons. Tapping a cell toggles selectedIndex and rebinds every item, so only the
 * selected one is tinted. Confirm closes the window and hands the listener either a uniform grid
 * built from the typed numbers or the selected template; typed numbers take priority.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.toast.ToastUtils;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.widget.popwindow.BasePopWindow;

import java.util.List;

public class PuzzleTemplatePopWindow extends BasePopWindow {

    private RecyclerView recyclerView;
    private TextView confirmButton;
    private RecyclerAdapter<Rect[][]> adapter;
    private List<Rect[][]> templates;
    private OnTemplateSelectListener listener;
    /**
     * Position in templates of the highlighted item; -1 means nothing is selected, and onConfirm
     * then has no template to fall back on.
     */
    private int selectedIndex = -1;
    private View toggleView;
    private View panelView;
    /**
     * Starts false, so the first toggle opens the panel.
     */
    private boolean expanded;
    private EditText rowsInput;
    private EditText colsInput;

    public PuzzleTemplatePopWindow(Context context, OnTemplateSelectListener listener) {
        super(context);
        this.expanded = false;
        this.listener = listener;
    }

    /**
     * The window is dismissed first, so it closes even when nothing is delivered. Both fields must
     * be filled for the typed grid to be used: rows "2" and cols "3" pass the 1..5 check and
     * deliver createUniformGrid(2, 3), while "6" shows a toast and sends nothing, even if a
     * template is selected. If either field is empty, the selected template is sent, or nothing
     * when selectedIndex is -1. Text that parseInt rejects throws, and the catch logs it.
     */
    private void onConfirm(View view) {
        dismiss();
        try {
            if (listener != null) {
                int index = selectedIndex;
                Rect[][] template = index != -1 ? templates.get(index) : null;
                String row = rowsInput.getText().toString();
                String col = colsInput.getText().toString();
                if (!TextUtils.isEmpty(row) && !TextUtils.isEmpty(col)) {
                    int rowInt = Integer.parseInt(row);
                    int colInt = Integer.parseInt(col);
                    if (rowInt > 0 && colInt > 0 && rowInt <= 5 && colInt <= 5) {
                        listener.onTemplateSelect(PuzzleLayouts.getInstance().createUniformGrid(rowInt, colInt));
                    } else {
                        ToastUtils.show("请输入大于0小于等于9的数字");
                    }
                } else if (template != null) {
                    listener.onTemplateSelect(template);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    private void onToggleClicked(View view) {
        expanded = !expanded;
        // GONE rather than INVISIBLE, so the collapsed panel takes no layout space.
        panelView.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.popup_puzzle_template;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {
        // Four templates per row, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // templates is assigned here, and onConfirm later indexes into it with selectedIndex.
        templates = PuzzleLayouts.getInstance().createLayouts();
        adapter = new RecyclerAdapter<Rect[][]>(context, templates, new int[]{
                R.layout.item_template
        }) {

            // Tapping the item that is already selected clears the selection, and any other tap
            // moves it. A full notifyDataSetChanged rebinds the previously tinted item, so it
            // returns to black.
            private void selectItem(RecyclerViewHelper helper, View v) {
                if (selectedIndex == helper.getItemPosition()) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = helper.getItemPosition();
                }
                notifyDataSetChanged();
            }

            @Override
            @SuppressLint("NotifyDataSetChanged")
            protected void bindItem(RecyclerViewHelper holder, Rect[][] data) {
                PuzzleTempView tempView = (PuzzleTempView) holder.getView(R.id.temp_view);
                tempView.setRects(data);
                // The tint is taken from selectedIndex at bind time, which is why every selection
                // change needs a rebind.
                tempView.setColor(selectedIndex == holder.getItemPosition()
                        ? context.getResources().getColor(R.color.theme_color) : Color.BLACK);
                // The click listener is set again on each bind, so the captured holder always
                // reports the current position.
                tempView.setOnClickListener(v -> selectItem(holder, v));
            }
        };
        recyclerView.setAdapter(adapter);
        confirmButton.setOnClickListener(this::onConfirm);
        toggleView.setOnClickListener(this::onToggleClicked);
    }

    @Override
    protected void findViews(View mContentView) {
        // bindListeners dereferences these fields, so they must be assigned before it runs.
        recyclerView = mContentView.findViewById(R.id.recycler_view);
        confirmButton = mContentView.findViewById(R.id.confirm_button);
        toggleView = mContentView.findViewById(R.id.toggle_view);
        panelView = mContentView.findViewById(R.id.panel_view);
        rowsInput = mContentView.findViewById(R.id.rows_input);
        colsInput = mContentView.findViewById(R.id.cols_input);
        KeyframeEditor.setPressFeedback(confirmButton);
        KeyframeEditor.setPressFeedback(toggleView);
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }


    /**
     * Receives the chosen layout as rows of Rect, either a preset template or a generated uniform
     * grid.
     */
    public interface OnTemplateSelectListener {
        void onTemplateSelect(Rect[][] rects);
    }
}
