/*
 * Shows a horizontal list of background textures stored in a folder under the app's external files
 * directory. Row 0 is always an empty path, drawn as a "none" icon. On first use, a background
 * thread unzips jy_bg.zip from the assets into that folder and shows its progress in a dialog. The
 * shared-config flag hasLoadBackground_2 records that this finished, so later opens just read the
 * folder again. Every view update (progress, dismissing the dialog, reloading the list, the
 * failure toast) is posted to the main thread. Selecting a row sends its path and position to the
 * listener, and row 0 sends an empty string.
 */
package com.aldatro.video.ui.edit.handler.style;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 背景纹理选择组件：
 * <p>
 * 提供预设的背景纹理图片列表供用户快速选择。
 * <p>
 * 首次使用时加载纹理资源包并在本地缓存复用。
 */
public class TexturePanel {
  private final String TAG = TexturePanel.class.getSimpleName();
  private MediaFileHelper downloader;
  /**
   * Built in the constructor. The unzip progress fills it, and finishing or failing dismisses it.
   */
  private MProgressBarDialog downloadDialog;
  protected JFTBaseActivity activity;
  protected View view;
  private RecyclerAdapter adapter;
  /**
   * -1 means nothing is selected. 0 means the "none" row is selected, which shows no check mark at
   * all.
   */
  private int selectedPosition = -1;
  /**
   * The same list object is given to the adapter and refilled by loadTextures.
   */
  private List<String> items = new ArrayList<>();
  private final TextureSelectListener listener;

  public TexturePanel(JFTBaseActivity activity, View view, int selectedPosition,
      TextureSelectListener listener) {
    this.activity = activity;
    this.view = view;
    this.selectedPosition = selectedPosition;
    this.listener = listener;
    downloader = new MediaFileHelper();
    downloadDialog = MediaUtils2.buildLoadingDialog(activity);
  }

  private void loadTextures() {
    // The list is cleared and "" added first, so row 0 is always the "none" item.
    items.clear();
    String folder = MediaFileHelper.getExternalFilesDirPath(activity) + "/jy_bg_textures/";
    items.add("");
    // If the folder is missing or cannot be listed, the method returns before replaceData, so the
    // adapter is not refreshed.
    if (!new File(folder).exists()) {
      return;
    }
    // listFiles gives no ordering guarantee, so the texture order can follow the file system.
    File[] files = new File(folder).listFiles();
    if (files == null) {
      return;
    }
    for (File f : files) {
      items.add(f.getAbsolutePath());
    }
    // adapter is null until setupRecycler has run. initViews sets up the list before loading, so
    // it is set on that path.
    if (adapter != null) {
      adapter.replaceData(items);
    }
  }

  /**
   * 配置底部纹理列表：初始化 RecyclerView 布局与适配器。
   *
   * @param recyclerView 纹理列表控件
   */
  private void setupRecycler(RecyclerView recyclerView) {
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new RecyclerAdapter<String>(activity, items, new int[] { R.layout.item_texture }) {
      /**
       * 处理列表项点击：更新选中状态并触发回调。
       *
       * @param helper   列表项辅助对象
       * @param path     当前项对应的纹理路径
       * @param itemView 被点击的列表项视图
       */
      private void onItemClick(RecyclerViewHelper helper, String path, View itemView) {
        try {
          selectedPosition = helper.getAdapterPosition();
          if (listener != null) {
            // Position 0 always reports an empty path with index 0.
            if (selectedPosition == 0) {
              listener.onTextureSelected("", selectedPosition);
            } else {
              listener.onTextureSelected(path, selectedPosition);
            }
          }
          // Redraws every row so the check mark moves to the new selection.
          notifyDataSetChanged();
        } catch (Exception e) {
          LogUtils.exception(TAG, e);
        }
      }

      @Override
      protected void bindItem(RecyclerViewHelper helper, String path) {
        // An empty path shows the built-in "none" drawable instead of loading a file.
        if (!TextUtils.isEmpty(path)) {
          activity.loadDefaultImage((ImageView) helper.getView(R.id.image_view), path);
        } else {
          helper.setImageResource2(R.id.image_view, R.drawable.outlined_block_24);
        }
        ImageView imageView = (ImageView) helper.getView(R.id.image_view);
        int padding = DensityUtils.dp2px(activity, 14);
        // When the "none" row is selected, no row shows the mark. Otherwise only the row at
        // selectedPosition shows it.
        if (selectedPosition != 0) {
          helper.getView(R.id.selected_icon_image_view)
              .setVisibility(
                  helper.getAdapterPosition() == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        } else {
          helper.getView(R.id.selected_icon_image_view).setVisibility(View.INVISIBLE);
        }
        // The "none" icon gets 14 dp of padding and FIT_CENTER. Textures fill the cell with no
        // padding and CENTER_CROP.
        if (helper.getAdapterPosition() == 0) {
          imageView.setPadding(padding, padding, padding, padding);
        } else {
          imageView.setPadding(0, 0, 0, 0);
        }
        imageView.setScaleType(helper.getAdapterPosition() == 0 ? ImageView.ScaleType.FIT_CENTER
            : ImageView.ScaleType.CENTER_CROP);
        helper.getRootView().setOnClickListener(v -> onItemClick(helper, path, v));
      }
    };
    recyclerView.setAdapter(adapter);
  }

  /**
   * Runs on the main thread, because it dismisses the dialog and shows a toast.
   */
  private void onDownloadFailed() {
    if (downloadDialog != null) {
      downloadDialog.dismiss();
    }
    activity.showToast(activity.getResources().getString(R.string.download_resource_failed));
  }

  private void downloadBackgrounds() {
    if (downloader != null) {
      try {
        // Unzips only while the flag is false. Once it is set, later calls only rescan the folder.
        if (!activity.getSharedConfig().getBoolean("hasLoadBackground_2")) {
          downloader.unzipFromAssets(activity, "jy_bg.zip",
              MediaFileHelper.getExternalFilesDirPath(activity) + "/jy_bg_textures",
              true, new MediaFileHelper.UnzipListener() {
                /**
                 * 关闭进度弹窗并刷新纹理列表。
                 */
                private void dismissAndLoad() {
                  if (downloadDialog != null) {
                    downloadDialog.dismiss();
                  }
                  loadTextures();
                }

                /**
                 * 更新进度显示。
                 *
                 * @param p 当前进度百分比
                 */
                private void updateProgress(float p) {
                  if (downloadDialog != null) {
                    downloadDialog.showProgress((int) p, 100, (int) p + "/100");
                  }
                }

                @Override
                public void onFinish() {
                  // The flag is saved before the view work is posted, and that work runs on the
                  // main thread because it touches views.
                  activity.getSharedConfig().putBoolean("hasLoadBackground_2", true);
                  MainThreadHelper.getInstance().runOnMain(() -> dismissAndLoad());
                }

                @Override
                public void onProgress(float percent) {
                  // The float percent is cut to an int for both the bar and the "p/100" label. For
                  // example, 42.8 shows 42/100.
                  MainThreadHelper.getInstance().runOnMain(() -> updateProgress(percent));
                }
              });
        } else {
          // The archive was already extracted, so the list is just rebuilt from the folder.
          MainThreadHelper.getInstance().runOnMain(() -> loadTextures());
        }
      } catch (IOException e) {
        LogUtils.exception(TAG, e);
        // The flag is cleared so the next load tries to unzip again, then a failure toast is shown
        // on the main thread.
        activity.getSharedConfig().putBoolean("hasLoadBackground_2", false);
        MainThreadHelper.getInstance().runOnMain(() -> onDownloadFailed());
      }
    }
  }

  public void initViews() {
    RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
    setupRecycler(recyclerView);
    // Runs after setupRecycler, so loadTextures finds an adapter to refresh.
    loadBackgrounds();
  }

  public void loadBackgrounds() {
    // Public, so callers can rescan the folder again. downloadBackgrounds itself runs off the main
    // thread.
    MainThreadHelper.getInstance().runOnBackground(() -> downloadBackgrounds());
  }

  /**
   * 纹理选择监听器。
   */
  public interface TextureSelectListener {
    /**
     * 纹理选择回调。
     *
     * @param path  纹理资源路径
     * @param index 纹理在列表中的位置索引
     */
    void onTextureSelected(String path, int index);
  }
}
