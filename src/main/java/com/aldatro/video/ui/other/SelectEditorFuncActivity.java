/*
 * Lets the user choose and order the editor's tool buttons. allFuncs holds every tool from
 * VevEditBean, each with a show flag and a position; visibleFuncs is the subset the list shows,
 * and both lists share the same bean objects. In normal mode the list shows the shown tools in
 * position order, dragging reorders them and each row's minus button hides a tool. The "更多" title
 * button switches to edit mode, which lists the hidden tools so they can be added back. Back
 * leaves edit mode first; only a back from normal mode saves allFuncs, posts RefreshEditorRVEvent
 * and finishes.
 */
package com.aldatro.video.ui.other;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.RefreshEditorRVEvent;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.utils.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择剪辑功能
 */

@Route(path = "/ui/other/SelectEditorFuncActivity")
public class SelectEditorFuncActivity extends JFTBaseActivity {


    @BindView(R.id.rv_funcs)
    RecyclerView rvFuncs;
    private RecyclerAdapter<VevEditorBean> adapter;
    /**
     * Master list of every tool; it is replaced in bindListeners and saved on exit.
     */
    private List<VevEditorBean> allFuncs = new ArrayList<>();
    /**
     * Package-visible so the adapter and ToggleClickListener can read it: false lists shown tools
     * with a remove icon, true lists hidden tools with an add icon.
     */
    boolean editMode; // 编辑模式
    /**
     * Also edited directly by ToggleClickListener when a hidden tool is restored.
     */
    List<VevEditorBean> visibleFuncs = new ArrayList<>();

    @Override
    public void initViews(View... v) {
        super.initViews(v);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(getResources().getString(R.string.mid_select_editor_func));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // 可显示列表
        initRecyclerView();
        // 当前显示功能取值到allFuncs
        allFuncs = VevEditBean.getInstance().getEditorDefaultToolsCells(this);
        // This has to run after initRecyclerView, because exitEditMode calls adapter.replaceData.
        exitEditMode();
        // 拖拽回调
        EditorFuncTouchCallback touchCallback = new EditorFuncTouchCallback();
        // The helper is attached once here, so rows can be dragged in either mode.
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(rvFuncs);
    }

    @Override
    public void backPressed(View view) {
        handleBack();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_editor_func);
        ButterKnife.bind(this);
    }

    private void initRecyclerView() {
        rvFuncs.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectEditorFuncAdapter(this, this, R.layout.select_editor_function_item);
        rvFuncs.setAdapter(adapter);
    }

    /**
     * 获取选中的个数
     */
    final int countSelected() {
        // Counts beans whose selected flag is set across all tools, whatever the mode;
        // ToggleClickListener uses count + 1 as the position of a restored tool.
        int count = 0;

        for (VevEditorBean bean : allFuncs) {

            if (bean.isSelected()) {
                count++;
            }
        }

        return count;
    }

    /**
     * 隐藏当前剪辑功能
     *
     * @param editorCell 编辑功能
     */
    final void hideFunc(VevEditorBean editorCell) {
        // After a hide at least one tool is hidden, so the "更多" button is shown; the remaining
        // visible tools are renumbered.
        updateMoreButton(false);
        editorCell.setShow(false);
        visibleFuncs.remove(editorCell);
        updatePositions();
    }

    /**
     * 更新position
     */
    private void updatePositions() {
        // Positions are 1-based and follow the current list order, e.g. after hiding the second of
        // three tools the other two get 1 and 2. clearView also calls this, so the order left by a
        // drag becomes the saved order.
        int position = 0;
        for (VevEditorBean editorCell : visibleFuncs) {
            editorCell.setPosition(++position);
        }
        adapter.replaceData(visibleFuncs);
    }

    private void handleBack() {
        // In edit mode, back only returns to the normal list and does not leave the screen.
        if (editMode) { // 若处于编辑状态,返回状态改变
            exitEditMode();
        } else {
            // 缓存更新剪辑功能
            saveEditorCells();
            finish();
        }
    }

    /**
     * 缓存更新剪辑功能
     */
    private void saveEditorCells() {
        // Saves every tool, hidden or shown, with its current show flag and position, then posts
        // the event so any subscriber can reload its tool list.
        VevEditBean.getInstance().cacheAllEditorCell(allFuncs);
        EventBus.getDefault().post(new RefreshEditorRVEvent());
    }

    /**
     * 拖拽排序回调
     */
    class EditorFuncTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            View parent = viewHolder.itemView.findViewById(R.id.clRoot);
            if (parent != null) {
                // Restores the row background when the drag ends, then renumbers visibleFuncs so
                // the new order is kept.
                parent.setBackgroundColor(ContextCompat.getColor(SelectEditorFuncActivity.this, 2131100352));
            }
            updatePositions();
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

            // Grid layouts can drag in all four directions and lists only vertically; the swipe
            // flags are 0, so swiping never removes a row and onSwiped stays empty.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            } else {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            try {
                int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
                int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
                // Moves the item one step at a time so every item in between shifts by one, e.g.
                // moving 0 to 3 swaps 0-1, 1-2 and 2-3, turning A B C D into B C D A.
                if (fromPosition < toPosition) {
                    //分别把中间所有的item的位置重新交换
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(visibleFuncs, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(visibleFuncs, i, i - 1);
                    }
                }
                adapter.notifyItemMoved(fromPosition, toPosition);
            } catch (Exception e) {
                LogUtils.exception(logTag, e);
            }
            // Always reports the move as accepted to ItemTouchHelper.
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }


        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Highlights the row when a drag starts; clearView sets its background back.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                View parent = viewHolder.itemView.findViewById(R.id.clRoot);
                if (parent != null) {
                    parent.setBackgroundColor(ContextCompat.getColor(SelectEditorFuncActivity.this, R.color.color_seekbar_progress));
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }
    }

    /**
     * true hides the title button; false shows "更多" and makes a tap on it enter edit mode.
     */
    private void updateMoreButton(boolean selected) {
        if (selected) {
            hideRightText();
        } else {
            // 更多按钮
            showRightText("更多").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterEditMode();
                }
            });
        }
    }

    private void enterEditMode() {
        this.editMode = true;
        // visibleFuncs is refilled with the hidden tools so ToggleClickListener's removals act on
        // the rows on screen; the title button is hidden while editing.
        visibleFuncs.clear();
        for (VevEditorBean editorBean : allFuncs) {
            if (!editorBean.isShow()) {
                visibleFuncs.add(editorBean);
            }
        }
        adapter.replaceData(visibleFuncs);
        updateMoreButton(true);
    }

    private void exitEditMode() {
        this.editMode = false;
        visibleFuncs.clear();
        // Sorts the master list by position so the shown tools come back in their saved order;
        // hidden tools are sorted by their old positions too.
        Collections.sort(allFuncs, (obj1, obj2) -> //根据position进行排序
                (obj1.getPosition() < obj2.getPosition() ? -1 : 1));

        // Stays true only if no tool is hidden; then there is nothing to add back, so the title
        // button is hidden.
        boolean leaveEnough = true;

        for (VevEditorBean editorCell : allFuncs) {
            if (editorCell.isShow()) {
                visibleFuncs.add(editorCell);
            } else {
                leaveEnough = false;
            }
        }
        updateMoreButton(leaveEnough);
        adapter.replaceData(visibleFuncs);
    }
}
