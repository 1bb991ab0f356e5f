/*
 * Shows a full-height panel where the user searches GIFs by keyword, browses results in a
 * three-column grid and picks one for the edit. showEditMenu binds the views and calls
 * setupGifList, which installs the adapter, spacing, paging and search listeners and then starts
 * the first load through showLoading. loadGifs asks activityHelper.searchGifs for the current
 * keyword and offset, and showGifs replaces or appends results depending on whether currentPage is
 * zero. Choosing an item reuses a local copy when one exists under a hash of its URL, otherwise
 * downloads it, and passes the URL and local path to onGifSelected.
 */
package com.aldatro.video.ui.edit.handler;

import com.base.basetoolutilsmodule.density.DensityUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.aldatro.video.R;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.SearchGifBean;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 二级页面,gif搜索
 *
 * @param <T> 回调接口类型
 */
public class GifSearchHandler<T extends GifSearchHandler.GifSearchListener> extends BaseEditHandler<T> implements View.OnClickListener {
    private RecyclerView gifRecyclerView;
    private RecyclerAdapter<SearchGifBean.GifBean> gifAdapter;
    private TextView searchButton;
    private EditText searchInput;
    /**
     * Used as an offset, not a page number: showGifs sets it to the count of loaded items, and
     * showLoading resets it to 0 for a new search.
     */
    private int currentPage;
    /**
     * After a first page this holds the very list object passed to showGifs, and later pages are
     * appended to it.
     */
    private List<SearchGifBean.GifBean> gifs = new ArrayList<>();
    /**
     * Keyword used by the first load before the user types anything.
     */
    private String keyword = "happy";
    private CircularProgressIndicator loadingIndicator;

    @SuppressLint("WrongConstant")
    public GifSearchHandler(EditState editState, RelativeLayout panelContainer, TimelineHandler<T> editTarget) {
        super(editState, panelContainer, editTarget);
    }

    /**
     * 显示加载状态，从第一页重新加载 GIF。
     */
    private void showLoading() {
        // The search button is hidden while loading so the spinner takes its place; showGifs or
        // the error path restores it.
        searchButton.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        // Resetting to 0 makes showGifs replace the list rather than append to it.
        currentPage = 0;
        loadGifs();
    }

    /**
     * 用户在键盘上点搜索时，收起键盘并把搜索按钮当作真正的提交动作。
     *
     * @param v        当前输入框
     * @param actionId 键盘动作类型
     * @param event    键盘事件
     * @return 是否已消费搜索动作
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 隐藏键盘
            MediaUtils2.hideKeyboardIfNotNull(searchInput);

            // The key action goes through performClick so it passes the same empty-input check in
            // onClick as a tap on the button.
            searchButton.performClick();
            return true;
        }
        // Other editor actions return false so their default handling still runs.
        return false;
    }

    /**
     * 加载gif数据
     */
    private void loadGifs() {
        // keyword and currentPage are read when the call is made, so a scroll-triggered load asks
        // from the current item count onward.
        getActivity2().activityHelper.searchGifs(keyword, currentPage, new RequestOptions(false, false, new CacheableResponseListener<SearchGifBean>() {
            @Override
            public void onResponse(SearchGifBean response) {
                super.onResponse(response);
                try {

                    // Any exception while showing the result, including a response without data,
                    // is logged and dropped. In that case the loading state is ended.
                    showGifs(response.data.gifs);
                } catch (Exception e) {
                    LogUtils.exception(logTag,e);
                    searchButton.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.GONE);
                }
            }
        }));
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // The panel height is forced to MATCH_PARENT, so the search view fills its container.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(layoutParams);

        gifRecyclerView = contentView.findViewById(R.id.gifRecyclerView);

        searchButton = contentView.findViewById(R.id.searchSearchBtn);
        searchInput = contentView.findViewById(R.id.searchInput);
        loadingIndicator = contentView.findViewById(R.id.loadingIndicator);

        contentView.findViewById(R.id.closeButton).setOnClickListener(this);
        // setupGifList uses gifRecyclerView, searchButton, searchInput and loadingIndicator, so it
        // has to run after they are found here.
        setupGifList();
    }

    @Override
    public float toLayoutScale(float px) {
        if (contentView == null) {
            return super.toLayoutScale(px);
        }
        // While contentView exists the result is the window's decor view height in pixels and does
        // not depend on px; otherwise the base class computes it.
        return getActivity2().getWindow().getDecorView().getHeight();
    }


    protected void setupGifList() {
        Context context = editState.getActivity();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        // Cell size is a third of the screen width minus four 3dp gaps: on a 1080px screen at
        // density 3 that is (1080 - 4*9) / 3 = 348px, and bindItem sets each cell's height to this
        // value.
        int with = (DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 3) * 4) / 3;
        gifRecyclerView.setLayoutManager(gridLayoutManager);

        gifRecyclerView.setAdapter(gifAdapter = new RecyclerAdapter<SearchGifBean.GifBean>(context, new int[]{R.layout.grid_item_asset_gif}) {
            /**
             * 下载指定 GIF，并在下载完成后把本地文件地址回传给当前页面。
             *
             * @param downloadButton 下载按钮
             * @param url            GIF 原图地址
             */
            private void downloadGif(ImageView downloadButton, final String url) {
                try {

                    String dir = FileUtils.getMovieUnzipDownloadDir();

                    // The spinner is posted to the main thread, while the visibility change just
                    // below runs on the calling thread.
                    MainThreadHelper.getInstance().runOnMain(() -> showLoadingAnimation(downloadButton));
                    downloadButton.setVisibility(View.VISIBLE);
                    ((DownloadManager) null).download(url, dir, FileUtils.buildFileNameWithExt(url, "gif"), new DownloadManager.DownloadCallback() {
                        /**
                         * 下载成功后刷新当前单元，并把本地 GIF 文件交给编辑流程使用。
                         *
                         * @param filePath GIF 本地路径
                         */
                        private void applyGif(ImageView downloadButton, String url, String filePath) {
                            // Re-enables the button, restores the download icon and stops the
                            // spin, then rebinds every cell before handing the file to the
                            // listener.
                            downloadButton.setEnabled(true);
                            downloadButton.setImageResource(R.drawable.ic_download);
                            downloadButton.clearAnimation();
                            notifyDataSetChanged();

                            editTarget.onGifSelected(url, filePath);
                        }

                        @Override
                        public void onProgress(float v) {

                        }

                        @Override
                        public void onFailure() {
                            downloadButton.setEnabled(true);
                            downloadButton.clearAnimation();
                            editState.getActivity().showToast("下载失败");
                            downloadButton.setImageResource(R.drawable.ic_failed);
                        }

                        @Override
                        public void onSuccess(String filePath) {
                            try {
                                // onSuccess posts applyGif to the main thread because it changes
                                // views and the adapter.
                                MainThreadHelper.getInstance().runOnMain(() -> applyGif(downloadButton, url, filePath));
                            } catch (Exception e) {
                                LogUtils.exception(logTag,e);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.exception(logTag,e);
                }
            }

            /**
             * 创建下载 GIF 时显示的旋转动画，让用户知道当前还在下载。
             *
             * @return 旋转动画
             */
            private Animation createSpinAnimation() {
                // Rotates a full turn about the view's own centre every 500 ms, repeating without
                // end.
                Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setRepeatMode(Animation.INFINITE);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setDuration(500);
                return animation;
            }

            /**
             * 点击某个 GIF 项时，优先复用本地文件；如果还没下载，就先下载。
             *
             * @param gifBean        当前点击的 GIF 数据
             * @param downloadButton 当前项对应的下载按钮
             * @param v              被点击的 GIF 图片
             */
            private void onItemClick(SearchGifBean.GifBean gifBean, ImageView downloadButton, View v) {
                // A local copy is looked up under the download directory plus HashUtils.md5Lower16
                // of the original URL; bindItem builds the same path to pick the icon.
                String gifSaveDir = FileUtils.getMovieUnzipDownloadDir() + File.separator + HashUtils.md5Lower16(gifBean.originalUrl);
                if (!new File(gifSaveDir).exists()) {
                    downloadGif(downloadButton, gifBean.originalUrl);
                } else {
                    editTarget.onGifSelected(gifBean.originalUrl, gifSaveDir);
                    // With a local copy resetView is called right after the selection is reported,
                    // as the close button does.
                    resetView();
                }
            }

            /**
             * 用户明确点下载时，直接触发当前 GIF 的下载流程。
             *
             * @param downloadButton 当前项下载按钮
             * @param gifBean        当前要下载的 GIF 数据
             * @param v              被点击的下载按钮
             */
            private void onDownloadClick(ImageView downloadButton, SearchGifBean.GifBean gifBean, View v) {
                downloadGif(downloadButton, gifBean.originalUrl);
            }

            /**
             * 下载开始后临时禁用下载按钮，并切换到旋转动画图标。
             *
             * @param downloadButton 当前项下载按钮
             */
            private void showLoadingAnimation(ImageView downloadButton) {
                downloadButton.setEnabled(false);
                downloadButton.setImageResource(R.drawable.ic_edit_loading);
                // The animation starts only if none is attached, so repeated clicks do not stack a
                // second spin.
                if (downloadButton.getAnimation() == null) {
                    downloadButton.startAnimation(createSpinAnimation());
                }
            }

            @Override
            protected void bindItem(RecyclerViewHelper vh, SearchGifBean.GifBean gifBean) {
                editState.getActivity().loadDefaultImage((ImageView) vh.getView(R.id.imageView), gifBean.previewUrl);
                RelativeLayout itemView = (RelativeLayout) vh.getView(R.id.itemView);
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
                layoutParams.height = with;
                itemView.setLayoutParams(layoutParams);
                ImageView downloadButton = (ImageView) vh.getView(R.id.downloadButton);
                // Each bind first resets the button to the failed icon and hides it, because
                // holders are reused across items; the download icon replaces it when a local copy
                // exists.
                downloadButton.setImageResource(R.drawable.ic_failed);
                downloadButton.setVisibility(View.INVISIBLE);
                // Tapping the cell itself goes through onItemClick, which reuses a local copy or
                // downloads.
                vh.getRootView().setOnClickListener(v -> onItemClick(gifBean, downloadButton, v));
                String gifSaveDir = FileUtils.getMovieUnzipDownloadDir() + File.separator + HashUtils.md5Lower16(gifBean.originalUrl);
                if (new File(gifSaveDir).exists()) {
                    downloadButton.setImageResource(R.drawable.ic_download);
                } else {
                    // The separate download tap is only wired when no local copy exists.
                    downloadButton.setOnClickListener(v -> onDownloadClick(downloadButton, gifBean, v));
                }
            }
        });
        gifRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 3dp on every side, so neighbouring cells sit 6dp apart.
                outRect.left = DensityUtils.dp2px(context, 3);
                outRect.right = DensityUtils.dp2px(context, 3);
                outRect.top = DensityUtils.dp2px(context, 3);
                outRect.bottom = DensityUtils.dp2px(context, 3);
            }
        });
        gifRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();


                // 停止滑动且已到最后一项时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // More is loaded only when scrolling has stopped and the last adapter item is
                    // visible; e.g. with 60 items the last visible position must be 59, and the
                    // request then uses 60 as offset.
                    if ((lastVisibleItem == totalItemCount - 1) && visibleItemCount > 0) {
                        loadGifs();
                    }
                }
            }
        });

        searchInput.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        //搜索按钮被点击
        searchButton.setOnClickListener(this);
        // Opening the panel starts a load with the current keyword straight away.
        showLoading();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.closeButton) {
            resetView();
        } else if (id == R.id.searchSearchBtn) {

            // keyword is only overwritten after validation, so a rejected search keeps the
            // previous keyword.
            String input = searchInput.getText().toString();
            // Empty input only shows a toast and returns, leaving results and loading state as
            // they are.
            if (TextUtils.isEmpty(input)) {
                getActivity2().showToast("请输入搜索关键字");
                return;
            }
            keyword = input;
            // A new keyword restarts from offset 0, so its results replace the old list.
            showLoading();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.panel_gif_search_menu;
    }

    public void showGifs(List<SearchGifBean.GifBean> gifs) {
        // The loading state ends before the null check, so a null list still brings the search
        // button back.
        searchButton.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);

        if (gifs == null) {
            return;
        }
        // e.g. a first response of 30 items becomes the list and sets currentPage to 30; a next
        // response of 30 is appended and sets it to 60.
        if (currentPage == 0) {
            this.gifs = gifs;
        } else {
            this.gifs.addAll(gifs);
        }
        currentPage = this.gifs.size();
        if (gifAdapter != null) {
            // The adapter receives the full accumulated list, not only the newest page.
            gifAdapter.replaceData(this.gifs);
        }

    }

    public interface GifSearchListener extends TimelineHost {
        /**
         * 选中 GIF 后回传原图地址和本地文件路径。
         *
         * @param gifUrl      GIF 原图地址
         * @param gifFilePath GIF 本地路径
         */
        void onGifSelected(String gifUrl, String gifFilePath);
    }

}
