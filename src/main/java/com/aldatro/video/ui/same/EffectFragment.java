/*
 * Shows one effect category as a four-column grid and reports the user's pick to an
 * OnEffectSelectListener. newInstance stores the category and listener. initData sends the list
 * request through the presenter and builds the adapter, and onSuccess fills that adapter with the
 * returned items, adding two magnifier entries for one category. A tap selects or deselects an
 * item. A local item is reported at once with an empty path, while a remote one first has its zip
 * downloaded and is reported with the downloaded path on success. The selection is held in the
 * adapter, so at most one item is highlighted at a time.
 */
package com.aldatro.video.ui.same;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import base.media.app.download.DownloadManager;

import com.aldatro.video.R;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.request.ImageLoader;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.tools.ScreenUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.EffectCategoryInfoBean;
import com.aldatro.video.model.EffectInfoBean;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.ClickGuard;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.widget.CirclePercentView;

import java.util.List;
import java.util.Objects;

@SuppressLint("NonConstantResourceId")
public class EffectFragment extends JFTBaseFragment {
    /**
     * Log tag passed to LogUtils.exception when a click handler throws.
     */
    private final static String TAG = EffectFragment.class.getSimpleName();

    private Unbinder unbinder;
    private RecyclerAdapter<EffectInfoBean.Item> adapter;

    @BindView(R.id.rv_sames)
    RecyclerView rvSames;

    @BindView(R.id.ll_bottom_time)
    View llBottomTime;

    /**
     * Set by newInstance; loadEffects does nothing while it is null, and its id chooses both the
     * request folder and whether onSuccess adds the magnifier entries.
     */
    public EffectCategoryInfoBean.Item category;

    private OnEffectSelectListener listener;

    /**
     * Stops loadEffects from starting overlapping requests; it is cleared only when onSuccess
     * receives an EffectInfoBean.
     */
    private boolean isLoading = false;

    private MProgressBarDialog progressDialog;

    /**
     * True from the start of a download in downloadZip until onFailure or onSuccess runs.
     */
    private boolean isDownloading = false;

    /**
     * Implemented by the host. onEffectSelected gets an empty zipPath for local items and the
     * downloaded path for remote ones, and onSelectionCleared fires when the highlighted item is
     * tapped again.
     */
    public interface OnEffectSelectListener {
        void onEffectSelected(EffectInfoBean.Item effect, String zipPath);
        void onSelectionCleared();
    }

    private void initRecyclerView() {
        // Four columns share five 15dp gaps (two edges, three between). For example, a 1080px
        // screen at density 3 gives (1080 - 45 * 5) / 4 = 213px per item, and imageWH below
        // becomes 213 - 6 = 207px.
        int itemWidth =  (DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 15) * (5)) / 4;
        final int imageWH = itemWidth - DensityUtils.dp2px(getContext(), 2);
        int spacingInPixels = ScreenUtils.dip2px(getContext(), 15);
        rvSames.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, false));
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        rvSames.setLayoutManager(manager);
        // A large view cache, together with the non-recyclable holders below, gives each bound row
        // its own views and progress ring instead of reusing them.
        rvSames.setItemViewCacheSize(100);

        (adapter = new RecyclerAdapter<EffectInfoBean.Item>(getContext(), new int[]{2131493211}) {
            // Adapter position of the highlighted item, or -1 for none; because it is an adapter
            // field, every row's click handler reads and writes the same value.
            private int selectedPosition = -1;
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Marks the holder non-recyclable so the progress view captured by a running
                // download's callbacks is not rebound to another item.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper helper, EffectInfoBean.Item item) {
                LinearLayout linearLayout = helper.getView(R.id.ll_img_bg);
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) linearLayout.getLayoutParams();
                params.width = itemWidth;
                linearLayout.setLayoutParams(params);

                ImageView imgView = helper.getView(R.id.img_view);
                RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
                imgParams.width = imgParams.height = imageWH;
                imgView.setLayoutParams(imgParams);

                ImageView selectedBg = helper.getView(R.id.img_select_bg);
                RelativeLayout.LayoutParams selectParams = (RelativeLayout.LayoutParams) selectedBg.getLayoutParams();
                selectParams.width = selectParams.height = itemWidth;
                selectedBg.setLayoutParams(selectParams);

                // Static images go through the base fragment's loadImage; other preview formats
                // use ImageLoader directly.
                if (FileUtils.isStaticImageFile(item.previewUrl)) {
                    loadImage((ImageView) helper.getView(R.id.img_view), item.previewUrl, 2131231727);
                }
                else {
                    ImageLoader.loadImage(getContext(), (ImageView) helper.getView(R.id.img_view), item.previewUrl , 2131231727);
                }

                helper.setText2(R.id.tv_title, item.name);

                // Only the row whose position equals selectedPosition shows the selection frame;
                // INVISIBLE rather than GONE keeps the cell's layout space unchanged.
                selectedBg.setVisibility(selectedPosition == helper.getAdapterPosition() ? View.VISIBLE : View.INVISIBLE);
                // 获取圆形进度控件
                CirclePercentView progressView = helper.getView(R.id.progress_circular);

                helper.getRootView().setOnClickListener(view -> {
                    try {
                        // Clicks that ClickGuard flags as too quick for this view id, with a 500
                        // window, are dropped before any selection change.
                        if (ClickGuard.isFastClick(view.getId(), 500))
                            return;

                        // 如果重复选中，则取消选择
                        if (selectedPosition == helper.getAdapterPosition()) {
                            // A second tap on the highlighted row, e.g. position 3 while
                            // selectedPosition is 3, tells the listener first, then sets
                            // selectedPosition to -1 so the full redraw removes the frame.
                            if (listener != null)
                                listener.onSelectionCleared();

                            selectedPosition = -1;
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        // A different row becomes selected and every row is rebound, so the old
                        // frame disappears before the item is reported or downloaded.
                        selectedPosition = helper.getAdapterPosition();
                        adapter.notifyDataSetChanged();

                        // Local items need no download and are reported with an empty path; any
                        // other item goes to downloadZip, which reports only after the zip
                        // arrives.
                        if (item.isLocal()) {
                            // 本地素材
                            if (listener != null)
                                listener.onEffectSelected(item, "");
                        }
                        else {
                            // 下载资源包
                            downloadZip(progressView, item);
                        }
                    }
                    catch (Exception ex) {
                        // Any exception during selection or download start is logged, and the
                        // click has no further effect.
                        LogUtils.exception(TAG, ex);
                    }
                });
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        }).setHasStableIds(true);

        rvSames.setAdapter(adapter);
    }

    // 下载资源文件包
    private void downloadZip(CirclePercentView progressView, EffectInfoBean.Item item) {
        // An empty zipUrl returns without reporting, although the click handler has already
        // highlighted the row.
        if (TextUtils.isEmpty(item.zipUrl))
            return ;

        progressView.setVisibility(View.VISIBLE);
        isDownloading = true;

        // The saved name is HashUtils.md5Lower16 of the URL's file name, placed in the movie unzip
        // download directory; the path handed to onSuccess is passed on to the listener.
        DownloadManager.downloadZip(item.zipUrl, FileUtils.getMovieUnzipDownloadDir(), HashUtils.md5Lower16(FileUtils.getFileName(item.zipUrl)) , new DownloadManager.DownloadCallback() {
            @Override
            public void onProgress(float progress) {
                progressView.setPercentage(progress);
                // Progress at 0 leaves visibility alone. Above 100 the view is hidden even before
                // onSuccess() arrives.
                if (progress > 0) {
                    progressView.setVisibility(View.VISIBLE);

                    if (progress > 100)
                        progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure() {
                // Failure only hides the progress ring; the row stays highlighted and the listener
                // is not called.
                progressView.setVisibility(View.GONE);
                isDownloading = false;
            }

            @Override
            public void onSuccess(String path) {
                progressView.setVisibility(View.GONE);
                isDownloading = false;

                if (listener != null)
                    listener.onEffectSelected(item, path);
            }
        });
    }


    /**
     * category and listener are set as plain fields rather than through the argument bundle, so
     * they are present only on instances made here.
     */
    public static EffectFragment newInstance(EffectCategoryInfoBean.Item category, OnEffectSelectListener listener) {
        EffectFragment fragment = new EffectFragment();
        fragment.category = category;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();

        // 定义加载中对话框
        progressDialog =
                new MProgressBarDialog.Builder(getActivity())
                        .isWindowFullscreen(false)
                        .setStyle(MProgressBarDialog.MProgressBarDialog_Style_Circle)
                        .setBackgroundWindowColor(getResources().getColor(2131100352))
                        .setBackgroundViewColor(getResources().getColor(2131100351))
                        .setTextColor(getResources().getColor(R.color.white))
                        .setStrokeColor(getResources().getColor(2131100352))
                        .setProgressbarBackgroundColor(getResources().getColor(R.color.white))
                        .setProgressColor(getResources().getColor(2131100252))
                        .setStrokeWidth(2)
                        .setCircleProgressBarBackgroundWidth(200)
                        .setCornerRadius(6)
                        .setCircleProgressBarWidth(3)
                        .setCircleProgressBarBackgroundWidth(3)
                        .setAnimationID(2131952407).build();


        // The request is sent before initRecyclerView creates the adapter that onSuccess fills.
        loadEffects(true);
        initRecyclerView();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);

        setTitleVisible(false);

        StatusBarUtils.setLightStatusBar(false, getActivity());

        // llBottomTime is bound by ButterKnife in onCreateView and is hidden in this fragment.
        llBottomTime.setVisibility(View.GONE);
    }

    private void loadEffects(boolean isRefresh) {
        // Skips when a request is already in flight or no category was given.
        if (isLoading || category == null)
            return;

        isLoading = true;
        // Lists effects for the current user and this category id; isRefresh and this fragment are
        // passed along in RequestOptions.
        presenter.listEffectsByFolder(UserSession.getInstance().getUserId(), category.id, new RequestOptions(false, isRefresh, category.id, this));
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(2131493138, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding after super.onCreateView means the view hierarchy that rvSames and llBottomTime
        // are looked up in already exists.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, and a second unbind throws, so it must run once for
        // each onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);

        // Other response types are handled only by the base class and leave isLoading unchanged.
        if (response instanceof EffectInfoBean) {
            isLoading = false;
            List<EffectInfoBean.Item> efffects = ((EffectInfoBean) response).data;

            // 兼容无特效的场景
            boolean hasNoEffect = false;
            // A first item with type -1000 marks a list that already carries a no-effect entry; in
            // that case no magnifiers are added.
            if (efffects.size() > 0 && efffects.get(0).type == -1000)
                hasNoEffect = true;

            // 添加放大镜特效
            if (Objects.equals(category.id, "5ed5044e1ee0c46a5f39b5f9")) {
                // Both inserts go to index 0, so the dashed magnifier ends up second, e.g. [A, B]
                // becomes [magnifier, dashed magnifier, A, B]. The returned list itself is
                // modified, and an empty list still gets both entries.
                if (!hasNoEffect) {
                    EffectInfoBean.Item magnifier = EffectInfoBean.Item.getMagnifierItem();
                    efffects.add(0, EffectInfoBean.Item.getDashMagnifierItem()); // 虚线放大镜
                    efffects.add(0, magnifier); // 放大镜
                }
            }

            // An empty result leaves the adapter's previous data in place instead of clearing it.
            if (efffects.size() > 0)
                adapter.replaceData(efffects);
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

}
