/*
 * Backs the grid of puzzle layout previews for the current image count. Each cell draws its
 * PuzzleImgModel in a PuzzleImgLayoutView, and the cell at selectedPosition is drawn with the
 * highlight line colour. A tap stores the position, hands the layout to LayoutSelectCallback and
 * redraws all cells. setSelectedPosition lets PuzzleImgPanel move the highlight when it picks a
 * layout itself.
 */
package com.aldatro.video.ui.edit.puzzleimg.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.ui.edit.puzzleimg.widget.PuzzleImgLayoutView;
import com.aldatro.video.utils.MediaFileUtils;

public class PuzzleLayoutAdapter<T extends PuzzleLayoutAdapter.LayoutSelectCallback> extends RecyclerAdapter<PuzzleImgModel> {

    private T callback;
    private int itemSize = 0;
    /**
     * Defaults to the first layout, which is also the one PuzzleImgPanel applies when images are
     * first chosen.
     */
    private int selectedPosition = 0; // 当前选择的布局索引

    /**
     * Cells are sized to fit four per row after five 10dp gaps; for example, a 1080px-wide screen
     * at 3x density gives (1080 - 5 × 30) / 4 = 232px per cell.
     */
    public PuzzleLayoutAdapter(JFTBaseActivity activity, T callback) {
        super(activity, new int[]{R.layout.item_puzzle_border_color});
        this.callback = callback;
        // 一行 4 个，扣除 5 个 10dp 间距
        itemSize = (int) ((MediaFileUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 10.0F) * 5.0F) / 4.0F);
    }

    private void onItemClick(RecyclerViewHelper helper, PuzzleImgModel data, View v) {
        selectedPosition = helper.getAdapterPosition();
        if (callback != null) {
            callback.onLayoutSelected(data);
        }
        notifyDataSetChanged(); // 刷新列表
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void bindItem(RecyclerViewHelper helper, PuzzleImgModel data) {
        PuzzleImgLayoutView view = (PuzzleImgLayoutView) helper.getView(R.id.line_view);
        // 调整预览视图大小
        View root = helper.getRootView();
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.height = params.width = itemSize;
        root.setLayoutParams(params);

        // 绑定布局预览
        view.setModel(data);
        // Only the cell at selectedPosition gets "#ffffff"; all other cells get "#343434".
        view.setLineColor(selectedPosition == helper.getAdapterPosition() ? "#ffffff" : "#343434");

        // 点击事件
        helper.getRootView().setOnClickListener(v -> onItemClick(helper, data, v));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        // Only moves the highlight; unlike a tap, it does not call the callback, so the caller
        // must apply the layout itself.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public interface LayoutSelectCallback {
        void onLayoutSelected(PuzzleImgModel layout); // 选择布局时回调
    }
}
