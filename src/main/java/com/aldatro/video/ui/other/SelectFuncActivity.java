/*
 * Shows a three-column grid of tool cells that the user taps to select or deselect, with a badge
 * on each selected cell holding its place in the selection order. The cells are loaded from the
 * VevEditBean singleton when listeners are bound, and the whole list is written back to it after
 * every tap. A tap toggles the cell, renumbers the order with updateSelectionOrder, then rebinds
 * every row so all badges show the new numbers. A touch listener dims a pressed cell without
 * consuming the event, so the click still fires.
 */
package com.aldatro.video.ui.other;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.ToolCell;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择功能
 */
@Route(path = "/ui/other/SelectFuncActivity")
public class SelectFuncActivity extends JFTBaseActivity
{
    private List<ToolCell> funcList = new ArrayList<>();
    private RecyclerAdapter<ToolCell> funcAdapter;
    @BindView(2131298092)
    RecyclerView rvFuncs;

    private void setupRecyclerView(){
        GridLayoutManager gm = new GridLayoutManager(this, 3);
        rvFuncs.setLayoutManager(gm);
        rvFuncs.addItemDecoration(new GridSpacingItemDecoration(3, MediaFileUtils.dpToPx(this, 5.0), true));
        funcAdapter = new RecyclerAdapter<ToolCell>(this, new int[]{2131493163}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, final ToolCell item) {
                helper.setImageResource2(2131297196, item.resId);
                helper.setText2(2131298671, item.name);

                // A selected cell that has no order yet takes its row number plus one. For
                // example, a selected cell at adapter index 4 with position 0 gets order 5.
                if (item.isSelected && item.position == 0) {
                    item.position = helper.getAdapterPosition() + 1;
                }

                // The number text is set on every bind, but its visibility follows isSelected, so
                // an unselected cell keeps its text hidden.
                helper.setVisible(2131298628, item.isSelected);
                helper.setText2(2131298628, "" + item.position);

                helper.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectFuncActivity.this.onViewClick(v);
                        // The toggle must come before updateSelectionOrder, which reads isSelected
                        // to choose between closing a gap and appending. notifyDataSetChanged then
                        // rebinds every row, because a deselection can change other cells'
                        // numbers.
                        item.isSelected = !item.isSelected;
                        updateSelectionOrder(item);
                        notifyDataSetChanged();
                        VevEditBean.getInstance().cacheAllToolCell(funcAdapter.getData());
                    }
                });
                helper.getRootView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        // Returning false leaves the event unconsumed, so the click listener above
                        // still gets the tap.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setAlpha(0.5f);
                                //延时还原，防止收不到抬起或取消事件
                                if (v.getId() == View.NO_ID) {
                                    // This delayed reset is scheduled only when the pressed row
                                    // has no view id. Rows with an id rely on the up or cancel
                                    // branch below.
                                    MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            v.setAlpha(1f);
                                        }
                                    }, 500);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                v.setAlpha(1f);
                                break;
                        }
                        return false;
                    }
                });
            }
        };
        rvFuncs.setAdapter(funcAdapter);
    }

    /**
     * 校准已选功能的选择顺序
     */
    private void updateSelectionOrder(ToolCell cell){
        // Works in one pass over the adapter data. After a deselection, every cell numbered after
        // this one moves down by one; after a selection, the cell is appended after the highest
        // order found. Example: orders 1, 2, 3 with the second cell deselected become 1, 0, 2, and
        // a newly selected cell then gets 3.
        int maxOrder = 0;
        for(ToolCell tc : funcAdapter.getData()){
            if (tc.position > maxOrder){
                maxOrder = tc.position;
            }
            if ( !cell.isSelected && tc.position > cell.position){
                tc.position --;
            }
        }
        if (cell.isSelected) {
            cell.position = maxOrder + 1;
        } else {
            cell.position = 0;
        }
    }

    @Override
    public void bindListeners()
    {
        super.bindListeners();
        // This must run first, because it creates funcAdapter, which replaceData below needs.
        setupRecyclerView();
        funcList = VevEditBean.getInstance().getAllToolCells(this);
        funcAdapter.replaceData(funcList);
    }

    @Override
    public void initViews(View... views)
    {
        super.initViews(views);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false,this);
        setTitleText2(getResources().getString(2131886135));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2131492945);
        ButterKnife.bind(this);
    }
}
