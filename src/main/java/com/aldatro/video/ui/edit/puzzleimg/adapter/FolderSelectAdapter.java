/*
 * Backs the folder picker list: each row shows a media folder's cover, name and image count, and a
 * tick marks the row at selectedPosition. Tapping a different row stores its position and reports
 * the folder through FolderSelectCallback; tapping the row that is already ticked only asks the
 * callback to close the panel. PuzzleImgPanel reads getSelectedPosition to decide which folder's
 * images to page in.
 */
package com.aldatro.video.ui.edit.puzzleimg.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;

public class FolderSelectAdapter<T extends FolderSelectAdapter.FolderSelectCallback> extends RecyclerAdapter<LocalMediaFolder> {

    private T callback;
    /**
     * Starts at 0, so the first folder counts as chosen before any tap, which matches
     * PuzzleImgPanel loading folders.get(0) on first load.
     */
    private int selectedPosition = 0; // 当前选择的文件夹索引
    private JFTBaseActivity activity;

    public FolderSelectAdapter(JFTBaseActivity activity, T callback) {
        super(activity, new int[]{R.layout.item_puzzle_folder_item});
        this.activity = activity;
        this.callback = callback;
    }

    private void onItemClick(RecyclerViewHelper helper, LocalMediaFolder data, View v) {
        if (selectedPosition == helper.getAdapterPosition()) {
            if (callback != null) {
                callback.close(); // 同一文件夹，关闭面板
            }
        } else {
            // The new index is stored before the callback runs, so a callback that reads
            // getSelectedPosition (as PuzzleImgPanel does) already sees the tapped folder.
            selectedPosition = helper.getAdapterPosition();
            if (callback != null) {
                callback.onFolderSelected(data); // 选择新文件夹
            }
        }
        // A full refresh is needed because both the old and the new row must rebind to move the
        // tick.
        notifyDataSetChanged(); // 刷新列表
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void bindItem(RecyclerViewHelper helper, LocalMediaFolder data) {
        // 绑定文件夹数据
        activity.loadDefaultImage((ImageView) helper.getView(R.id.image_folder_cover), data.getFirstImagePath());
        helper.setText2(R.id.text_folder_name, data.getName()); // 文件夹名称
        helper.setText2(R.id.text_folder_count, String.valueOf(data.getImageNum())); // 图片数量

        // 显示选中状态
        helper.setVisible(R.id.icon_selected, helper.getAdapterPosition() == selectedPosition);

        // 点击事件
        helper.getRootView().setOnClickListener(v -> onItemClick(helper, data, v));
    }

    // 获取当前选择位置
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public interface FolderSelectCallback {
        void onFolderSelected(LocalMediaFolder folder); // 选择文件夹时回调
        void close(); // 关闭文件夹面板时回调
    }
}
