/*
 * Shows a five-column grid of emoji images and reports the file path of a tapped image to the
 * listener. When the panel opens, a background task runs first. If the shared-config flag
 * hasLoadEmojis is not yet set, it unpacks jy_emoji.zip from the app assets into the external
 * files directory and shows progress in a loading dialog. If the flag is set, it goes straight to
 * filling the list. Results are posted back to the main thread. There the adapter receives fixed
 * paths emoji_1.png to emoji_145.png, built from names alone and not from the directory's
 * contents.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.DimensionUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情贴纸处理器
 */
public class EmojiHandler<T extends EmojiHandler.EmojiListener> extends BaseEditHandler<T> {

    public interface EmojiListener extends TimelineHost {
        void onEmojiSelected(String emojiPath);
    }

    private MediaFileHelper editorAssets = new MediaFileHelper();
    /**
     * Built in the constructor, updated with unzip progress, and dismissed when unpacking finishes
     * or fails.
     */
    private MProgressBarDialog progressDialog;
    private RecyclerView emojiRecyclerView;
    private RecyclerAdapter<String> emojiAdapter;

    public EmojiHandler(EditState editState, RelativeLayout container,
                        TimelineHandler<T> timelineHandler) {
        super(editState, container, timelineHandler);
        progressDialog = MediaUtils2.buildLoadingDialog(getActivity2());
    }

    @Override protected int getLayoutRes() { return R.layout.layout_edit_emoji_tab_view; }

    @Override
    public void showEditMenu(SelectedAsset event) {
        super.showEditMenu(event);
        startEmojiLoad();
        emojiRecyclerView = contentView.findViewById(R.id.recycler_view);
        // Each opening creates a new layout manager and adapter on the view just found.
        // updateEmojiList only builds a grid itself when no adapter exists yet.
        setupEmojiGrid();
    }

    public void startEmojiLoad() {
        MainThreadHelper.getInstance().runOnBackground(this::loadEmojiAssets);
    }

    private void loadEmojiAssets() {
        if (editorAssets == null) return;
        try {
            // The flag makes unpacking a one-time step. Only onFinish sets it. An IOException
            // clears it, so the next opening tries to unpack again.
            if (!getActivity2().getSharedConfig().getBoolean("hasLoadEmojis")) {
                editorAssets.unzipFromAssets(getActivity2(), "jy_emoji.zip",
                        MediaFileHelper.getExternalFilesDirPath(getActivity2()) + "/jy_emoji", true,
                        new MediaFileHelper.UnzipListener() {
                    @Override public void onProgress(final float percent) {
                        // Progress arrives on the unzip callback, so the dialog update is posted
                        // to the main thread.
                        MainThreadHelper.getInstance().runOnMain(() -> updateProgress(percent));
                    }
                    @Override public void onFinish() {
                        // The flag is written before the main-thread post, and only on this
                        // success path.
                        getActivity2().getSharedConfig().putBoolean("hasLoadEmojis", true);
                        MainThreadHelper.getInstance().runOnMain(() -> onUnzipDone());
                    }
                });
            } else {
                MainThreadHelper.getInstance().runOnMain(() -> refreshEmojiList());
            }
        } catch (IOException e) {
            LogUtils.exception(logTag, e);
            getActivity2().getSharedConfig().putBoolean("hasLoadEmojis", false);
            MainThreadHelper.getInstance().runOnMain(() -> onEmojiLoadFailed());
        }
    }

    private void onUnzipDone() {
        if (progressDialog != null) progressDialog.dismiss();
        updateEmojiList();
    }

    private void updateProgress(float percent) {
        if (progressDialog != null) {
            // percent is truncated and treated as part of 100. For example, 37.8 becomes 37 and is
            // shown as 37/100.
            int p = (int) percent;
            progressDialog.showProgress(p, 100, String.valueOf(p) + "/100");
        }
    }

    private void onEmojiLoadFailed() {
        if (progressDialog != null) progressDialog.dismiss();
        // Any IOException during loading is reported to the user with the network_error string.
        getActivity2().showToast(getActivity2().getResources().getString(R.string.network_error));
    }

    private void refreshEmojiList() {
        updateEmojiList();
    }

    private void updateEmojiList() {
        List<String> emojis = buildEmojiPaths();
        // Creating the grid here means replaceData always has an adapter to fill. This relies on
        // emojiRecyclerView already having been found.
        if (emojiAdapter == null) {
            setupEmojiGrid();
        }
        emojiAdapter.replaceData(emojis);
    }

    private void setupEmojiGrid() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity2(), 5);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        emojiRecyclerView.setLayoutManager(gridLayoutManager);
        emojiAdapter = new RecyclerAdapter<String>(getActivity2(), new int[]{R.layout.layout_edit_emoji_view}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, String path) {
                ImageView imageView = (ImageView) helper.getView(R.id.image);
                getActivity2().loadImage(imageView, path, -1);
                ViewGroup.LayoutParams params = helper.getRootView().getLayoutParams();
                // Each cell is a fifth of the screen width to match the five grid columns. For
                // example, a 1080 px wide screen gives 216 px cells.
                params.width = DimensionUtils.getScreenWidth(getActivity2()) / 5;
                helper.getRootView().setLayoutParams(params);
                helper.getRootView().setOnClickListener(v -> onItemClick(path, v));
            }

            private void onItemClick(String path, View v) {
                // When no editTarget is set, the tap is ignored.
                if (editTarget != null) {
                    editTarget.onEmojiSelected(path);
                }
            }
        };
        emojiRecyclerView.setAdapter(emojiAdapter);
    }

    private List<String> buildEmojiPaths() {
        List<String> paths = new ArrayList<String>();
        String emojiPath = MediaFileHelper.getExternalFilesDirPath(getActivity2()) + "/jy_emoji/";
        // Paths are generated for indices 1 through 145 under the unpack directory, for example
        // .../jy_emoji/emoji_1.png. No check is made that each file exists.
        for (int i = 1; i <= 145; i++) {
            String emojiName = emojiPath + "emoji_" + i + ".png";
            paths.add(emojiName);
        }
        return paths;
    }
}
