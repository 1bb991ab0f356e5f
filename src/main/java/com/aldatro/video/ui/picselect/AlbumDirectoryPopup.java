/*
 * Shows the picture library's media folders as a drop-down list over a dimming mask. The
 * constructor fixes window behaviour and then calls initViews, which creates the adapter and list
 * that every other method uses. updateFolders loads folders and caps the list height, and
 * markCheckedFolders flags the folders that hold selected media. showAsDropDown fades the mask in
 * and dismiss fades it out, with the dismissing flag blocking nested dismiss calls.
 */
package com.aldatro.video.ui.picselect;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.listener.OnAlbumItemClickListener;
import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.R;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureAlbumDirectoryAdapter;

import java.util.List;

/**
 * @describe:相册目录弹窗
 */

public class AlbumDirectoryPopup extends PopupWindow {
    private static final String TAG = AlbumDirectoryPopup.class.getSimpleName();
    /**
     * True only while super.dismiss() runs, so a nested call to dismiss made during that call
     * returns at once; showAsDropDown resets it to false.
     */
    private boolean dismissing = false;
    private Context context;
    private MyCustomPictureAlbumDirectoryAdapter folderAdapter;
    private View maskView, contentView, dismissButton;
    private RecyclerView folderList;
    private PictureSelectionConfig config;
    private int listMaxHeight, chooseMode;


    public AlbumDirectoryPopup(Context context, PictureSelectionConfig config) {
        this.context = context;
        this.config = config;
        this.chooseMode = config.chooseMode;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.picture_window_album, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.PictureThemeWindowStyle);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Cap used by updateFolders once there are more than five folders, for example 2000 px of
        // screen height gives 800 px.
        listMaxHeight = (int) (ScreenUtils.getScreenHeight(context) * 0.4);
        initViews();
    }

    public void updateFolders(List<LocalMediaFolder> folders) {
        folderAdapter.setChooseMode(chooseMode);
        folderAdapter.bindFolderData(folders);
        // A null list or up to five folders lets the list wrap its content; six or more pin it to
        // listMaxHeight so it scrolls, e.g. 12 folders on a 2000 px screen get 800 px.
        int size = folders == null || folders.size() <= 5 ? ViewGroup.LayoutParams.WRAP_CONTENT : listMaxHeight;
        ViewGroup.LayoutParams lp = folderList.getLayoutParams();
        // The existing params object is changed in place, so the new height applies when the list
        // is next laid out.
        lp.height = size;
    }

    public LocalMediaFolder getFolder(int position) {
        // Only the upper bound is checked: an empty list or a position at or past the end gives
        // null, while a negative position goes straight to List.get.
        return folderAdapter.getFolderData().size() > 0 && position < folderAdapter.getFolderData().size() ? folderAdapter.getFolderData().get(position): null;
    }


    public List<LocalMediaFolder> getFolders() {
        return folderAdapter.getFolderData();
    }

    @Override
    public void dismiss() {
        if(dismissing) return;
        // The mask fades out over 50 ms while the window itself is dismissed at once below.
        maskView.animate().alpha(0.f).setDuration(50).start();
        dismissing = true;
        super.dismiss();
        dismissing = false;
    }

    private void onMaskClick(View view) {
        dismiss();
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    public void initViews() {
        maskView = contentView.findViewById(R.id.rootViewBg);
        folderAdapter = new MyCustomPictureAlbumDirectoryAdapter(config);
        folderList = ((RecyclerView) contentView.findViewById(R.id.folder_list));
        folderList.setLayoutManager(new LinearLayoutManager(context));
        folderList.setAdapter(folderAdapter);
        dismissButton = contentView.findViewById(R.id.tvSure);
        maskView.setOnClickListener(this::onMaskClick);
        // The button only gets this click handler on versions below API 21; on newer versions
        // nothing here listens to it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dismissButton.setOnClickListener(this::onDismissClick);
        }
    }

    public boolean isEmpty() {
        return folderAdapter.getFolderData().size() == 0;
    }

    public void setOnAlbumItemClickListener(OnAlbumItemClickListener albumItemClickListener) {
        folderAdapter.setOnAlbumItemClickListener(albumItemClickListener);
    }

    /**
     * 设置选中状态
     *
     * @param images
     */
    public void markCheckedFolders(List<LocalMedia> images) {
        // Any exception, such as a null images list or a folder with no name, is logged and
        // swallowed, so folders handled before it keep their new flags and the adapter is not
        // rebound.
        try {
            List<LocalMediaFolder> data = folderAdapter.getFolderData();
            int count = data.size();
            int size = images.size();
            for (int i = 0; i < count; i++) {
                LocalMediaFolder folder = data.get(i);
                // The count is reset and then set to at most 1 on the first match, so it acts as a
                // 0/1 flag: a folder holding three selected items still gets 1.
                folder.setCheckedNum(0);
                for (int j = 0; j < size; j++) {
                    LocalMedia media = images.get(j);
                    boolean equalFolderName = folder.getName().equals(media.getParentFolderName());
                    // A folder whose bucket id is -1 matches on the first image, so it is flagged
                    // whenever at least one image is selected and cleared when none are.
                    if (equalFolderName || folder.getBucketId() == -1) {
                        folder.setCheckedNum(1);
                        break;
                    }
                }
            }
            // Rebinds the same list so the adapter redraws the changed counts.
            folderAdapter.bindFolderData(data);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    @Override
    public void showAsDropDown(View view) {
        try {
            // On API 24 the popup is placed by hand at x 0, directly under the anchor's bottom
            // edge in window coordinates, instead of using the superclass drop-down placement.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1] + view.getHeight());
            } else {
                super.showAsDropDown(view);
            }
            dismissing = false;
            // The mask fades in over 250 ms after a 250 ms delay.
            maskView.animate().alpha(1f).setDuration(250).setStartDelay(250).start();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }
}
