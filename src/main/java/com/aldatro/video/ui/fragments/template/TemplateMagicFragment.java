/*
 * Shows magic templates in a two-column grid that loads page by page, with pull to refresh and a
 * preview dialog on tap. initData binds the list and asks for page 0. Scrolling near the end asks
 * for the next page through requestPage, and refresh restarts at page 0. requestPage counts
 * pending calls in inFlight and closes the isLoading gate. onSuccess reopens the gate and either
 * replaces the list for page 0 or appends to it. Both response callbacks end in finishRequest,
 * which runs any refresh held back while a request was pending.
 */
package com.aldatro.video.ui.fragments.template;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.bumptech.glide.Glide;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.MagicListBean;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.RoundedCornerTransformation;
import com.aldatro.video.widget.popwindow.MagicPreviewDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * fragment 魔法模板列表
 */
@SuppressLint("NonConstantResourceId")
public class TemplateMagicFragment extends JFTBaseFragment {
    private Unbinder unbinder;
    /**
     * Index of the last page requested. onSuccess reads it when the response returns to decide
     * between replacing and appending.
     */
    private int page = 0;// 分页，用于分页加载
    private RecyclerAdapter<MagicListBean.FaceMagic> magicAdapter;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.rv_sames)
    RecyclerView rvSames;
    /**
     * Despite its name, true means another page may be requested. requestPage sets it false and
     * only onSuccess sets it true again, so scrolling sends one request at a time.
     */
    private final AtomicBoolean isLoading = new AtomicBoolean(true);
    // Number of page requests whose response has not arrived yet.
    private int inFlight = 0;
    // Set when a refresh is asked for while a page request is still pending.
    private boolean refreshQueued = false;
    private MagicPreviewDialog previewDialog;

    @Override
    public void initData() {
        super.initData();

        initRecyclerView();

        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_title_bg);
        mSwipeRefreshLayout.setOnRefreshListener(this::refresh);
        requestPage();
    }

    private void initRecyclerView() {

        // GridLayoutManager is a LinearLayoutManager, so the scroll listener's type check below
        // passes for this grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);


        rvSames.setLayoutManager(layoutManager);
        rvSames.setItemViewCacheSize(100);
        magicAdapter = new RecyclerAdapter<MagicListBean.FaceMagic>(getContext(), new int[]{R.layout.lv_item_magic_template}) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Holders are marked not recyclable in both bind overloads, since RecyclerView may
                // call either one. Each bound row therefore keeps its own view.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            protected void bindItem(RecyclerViewHelper holder, MagicListBean.FaceMagic item) {
                holder.setText(R.id.tv_title, item.title + "");
                if (getActivity() != null) {
                    // A missing thumbnail is derived from the preview URL and stored on the item,
                    // so later binds reuse it.
                    if (TextUtils.isEmpty(item.thumbnail)) {
                        item.thumbnail = buildThumbnailUrl(item.preview);
                    }
                    Glide.with(getActivity())
                            .load(item.thumbnail)
                            .apply(new com.bumptech.glide.request.RequestOptions().transform(new RoundedCornerTransformation(5)))
                            .into((ImageView) holder.getView(R.id.iv_cover));
                } else {
                    // Without an activity, the base loader gets the thumbnail as stored, without
                    // the derived fallback or rounded corners.
                    loadImage((ImageView) holder.getView(R.id.iv_cover), item.thumbnail, -1);
                }

                // The VIP badge shows for items whose free value is 0 or less.
                holder.setVisible(R.id.icon_vip, item.free <= 0);
                holder.getRootView().setOnClickListener(v -> {

                    onViewClick(v);

                    // onViewClick runs first for every tap. The preview opens only when the root
                    // view's id is not 0.
                    if (v.getId() == 0) {
                        return;
                    }

                    showPreview(item);
                });
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        };

        rvSames.setAdapter(magicAdapter);

        rvSames.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Distance from the end at which the next page is requested, once the list holds more
            // than this many items.
            private int mThreshold = 10;

            // Returns while the gate is closed, so repeated scroll events send a single request.
            // Otherwise it moves to the next page and requests it. Any exception is swallowed.
            private void loadNextPage() {
                try {
                    if (!isLoading.get()) {
                        return;
                    }
                    page++;
                    requestPage();
                } catch (Exception exp) {
                    exp.getLocalizedMessage();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                //滚动监听器
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    // There are three triggers. The first is the last item being fully visible.
                    // The second applies above 10 items: the last fully visible position is
                    // exactly 10 from the end, so with 30 items position 20 or 29 loads. The
                    // third: with 10 items or fewer, any scroll event loads.
                    if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                        loadNextPage();
                    } else if (totalItemCount > mThreshold) {
                        if (lastVisibleItem == totalItemCount - mThreshold) {
                            loadNextPage();
                        }
                    } else {
                        loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * Builds a cover URL by appending a fixed snapshot query to the preview video URL.
     */
    private String buildThumbnailUrl(String origin) {
        return origin + "?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast";
    }

    /**
     * Resets to the first page, whose response replaces the list. This call does not check the
     * isLoading gate. While a page request is pending, the reset waits until it has finished.
     */
    private void refresh() {
        // Waiting keeps page unchanged until the pending response is handled. If a refresh comes
        // during a page-3 load, that response appends first, then finishRequest calls back here
        // and page 0 replaces the list.
        if (inFlight > 0) {
            refreshQueued = true;
            return;
        }
        page = 0;
        requestPage();
    }

    private void finishRequest() {
        // The check keeps the count from going below zero.
        if (inFlight > 0) {
            inFlight--;
        }
        if (refreshQueued && inFlight == 0) {
            refreshQueued = false;
            refresh();
        }
    }

    /**
     * The request is counted before it is sent. Every response, success or error, must end in
     * finishRequest to balance inFlight.
     */
    private void requestPage() {
        inFlight++;
        isLoading.set(false);
        presenter.listMagicEffectsByPage(page, new RequestOptions(false, true, this));
    }

    private void showPreview(MagicListBean.FaceMagic photoMovieItem) {
        // Closes a preview that is still open, so only one shows. The new dialog gets the whole
        // loaded list plus the tapped item.
        if (previewDialog != null) {
            previewDialog.dismissAllowingStateLoss();
        }
        previewDialog = new MagicPreviewDialog(magicAdapter.getData(), photoMovieItem);
        if (getFragmentManager() != null) {
            previewDialog.showDialog(getFragmentManager(), "SamePreviewDialog");
        }
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);

        StatusBarUtils.setStatusBarVisible(false, getActivity());
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.temp_fragment_tab_template_magic, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Kept for onDestroyView, where the bound fields become null.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // A response can arrive after onDestroyView has unbound the views, hence the null check.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        finishRequest();
    }

    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        try {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                // The gate reopens only here, and only while the views are bound.
                isLoading.set(true);
            }
            if (response instanceof MagicListBean) {
                MagicListBean magicListBean = (MagicListBean) response;
                // Page 0 comes from initData or refresh and replaces the list. Any other page is
                // appended.
                if (page == 0) {
                    magicAdapter.replaceData(magicListBean.data.Items);
                } else {
                    magicAdapter.addAll(magicListBean.data.Items);
                }
            }
        } catch (Exception exp) {
            LogUtils.exception(tag, exp);
        }
        // Placed outside the try, so the pending count drops even when handling the response
        // threw.
        finishRequest();
    }
}
