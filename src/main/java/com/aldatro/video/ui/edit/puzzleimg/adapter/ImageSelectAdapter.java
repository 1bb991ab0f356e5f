/*
 * Backs the image grid of the puzzle picker and keeps a per-path selection count, so one image can
 * fill several puzzle cells. Taps add one to a path's count and the remove control takes one away.
 * Each change rebuilds the expanded path list, sends it to SelectionCallback and redraws every
 * row. The total across all counts is capped at PuzzleImgManager.puzzleTypeCount. PuzzleImgPanel
 * uses the callback to rebuild the puzzle, and it uses removePath and clearSelection to drop
 * images from outside the grid.
 */
package com.aldatro.video.ui.edit.puzzleimg.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.puzzleimg.PuzzleImgManager;
import com.aldatro.video.utils.MediaFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageSelectAdapter<T extends ImageSelectAdapter.SelectionCallback> extends RecyclerAdapter<LocalMedia> {

    private T callback;
    private JFTBaseActivity activity;
    private int itemSize = 0;
    /**
     * Maps a real file path to how many times it is picked; a path with a count above zero is
     * selected, and paths that drop to zero or below are removed from the map.
     */
    private Map<String, Integer> selectedCounts = new ConcurrentHashMap<>(); // 记录每张图片的选中次数

    public ImageSelectAdapter(JFTBaseActivity activity, T callback) {
        super(activity, new int[]{R.layout.item_puzzle_select_image});
        this.activity = activity;
        this.callback = callback;
        // A quarter of the screen width, matching the 4-column GridLayoutManager that
        // PuzzleImgPanel sets on this list, so rows come out square.
        itemSize = MediaFileUtils.getScreenWidth(activity) / 4;
    }

    private void onItemClick(LocalMedia data, View v) {
        Integer count = selectedCounts.get(data.getRealPath());
        count = count == null ? 0 : count;
        // The cap counts expanded entries, not distinct images: with a cap of 4 and counts {a:3,
        // b:1}, the list already has 4 entries, so any further tap only shows the toast and leaves
        // the counts unchanged.
        if (getSelectedPaths().size() >= PuzzleImgManager.puzzleTypeCount) {
            activity.showToast("最多能选择"+PuzzleImgManager.puzzleTypeCount+"张");
            return;
        }
        count += 1; // 增加选中次数
        selectedCounts.put(data.getRealPath(), count);
        if (callback != null) {
            callback.onSelectionChanged(getSelectedPaths());
        }
        notifyDataSetChanged(); // 刷新列表
    }

    private void onRemoveClick(LocalMedia data, View v) {
        Integer count = selectedCounts.get(data.getRealPath());
        count = count == null ? 0 : count;
        // On a path that was never picked the count goes from 0 to -1 and the entry is removed
        // again, so the map ends unchanged, but the callback and refresh below still run.
        count -= 1; // 减少选中次数
        selectedCounts.put(data.getRealPath(), count);
        if (count <= 0) {
            selectedCounts.remove(data.getRealPath()); // 移除未选中的图片
        }
        if (callback != null) {
            callback.onSelectionChanged(getSelectedPaths());
        }
        notifyDataSetChanged();
    }

    /**
     * Repeats each path once per pick, e.g. {a:2, b:1} gives [a, a, b]; entries are grouped in the
     * map's iteration order, not in tap order.
     */
    private List<String> getSelectedPaths() {
        List<String> selectedPaths = new ArrayList<>();
        if (selectedCounts.isEmpty()) {
            return selectedPaths;
        }
        // 根据选中次数构建路径列表
        for (Map.Entry<String, Integer> entry : selectedCounts.entrySet()) {
            Integer count = entry.getValue();
            if (count != null && count > 0) {
                for (int i = 0; i < count; i++) {
                    selectedPaths.add(entry.getKey());
                }
            }
        }
        return selectedPaths;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearSelection() {
        // The refresh runs before the callback, and the callback then receives an empty list,
        // which PuzzleImgPanel treats as removing the whole puzzle.
        selectedCounts.clear();
        notifyDataSetChanged();
        if (callback != null) {
            callback.onSelectionChanged(getSelectedPaths());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void bindItem(RecyclerViewHelper helper, LocalMedia data) {
        // 调整视图大小
        View root = helper.getRootView();
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // Forces square cells of itemSize whatever size the item layout declares.
        params.height = params.width = itemSize;
        root.setLayoutParams(params);

        // 绑定缩略图
        activity.loadDefaultImage((ImageView) helper.getView(R.id.imagview), data.getRealPath());

        // 显示选中状态
        Integer count = selectedCounts.get(data.getRealPath());
        helper.setVisible(R.id.icon_check, count != null && count > 0);
        helper.setVisible(R.id.text_count, count != null && count > 0);
        helper.setText2(R.id.text_count, String.valueOf(count)); // 显示选中次数

        // 事件绑定
        root.setOnClickListener(v -> onItemClick(data, v));
        // Each row's remove control takes away one pick of that image; the root click above adds
        // one.
        helper.setOnClickListener2(R.id.remove_layout, v -> onRemoveClick(data, v));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removePath(String file) {
        // Unlike onRemoveClick, a path with no entry returns at once, with no callback and no
        // refresh.
        Integer count = selectedCounts.get(file);
        if (count == null) {
            return;
        }
        count -= 1;
        if (count <= 0) {
            selectedCounts.remove(file);
        } else {
            selectedCounts.put(file, count);
        }
        if (callback != null) {
            callback.onSelectionChanged(getSelectedPaths());
        }
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        return !selectedCounts.isEmpty();
    }

    public interface SelectionCallback {
        void onSelectionChanged(List<String> selectedPaths); // 选中状态变化
    }
}
