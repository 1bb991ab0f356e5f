/*
 * Shows one template category as a two-column staggered grid that pages by an order cursor and
 * mixes in feed ads. initData, swipe refresh and the refresh button reset lastOrder to 0 and call
 * requestData, which asks the presenter for the category's list; for the tail-template id it asks
 * for a separate tailer list, and only while the grid is empty. Scrolling down to the last item
 * moves the cursor to the smallest loaded order and requests the next page. onSuccess replaces the
 * grid data when the cursor is 0 and appends it otherwise, and the shared loading flag blocks a
 * second request until onSuccess or onErrorResponse clears it. Tapping an item opens a face-magic
 * or template preview dialog.
 */
package com.aldatro.video.ui.same;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.adapter.MySameItemAdapter;
import com.aldatro.video.base.JFTBaseFragment;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.MagicListBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.model.PhotoMovieListBean;
import com.aldatro.video.model.RefreshSameEvent;
import com.aldatro.video.ui.ad.FeedAdLoader;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.popwindow.MagicPreviewDialog;
import com.aldatro.video.widget.popwindow.SamePreviewDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class TemplateFragment extends JFTBaseFragment {
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.rv_sames)
    RecyclerView rvSames;
    @BindView(R.id.btn_refresh)
    Button btnRefresh;
    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView unbinds it, which sets the
     * three view fields to null, so callbacks arriving later test mSwipeRefreshLayout for null.
     */
    private Unbinder unbinder;
    private MySameItemAdapter adapter;
    /**
     * Paging cursor passed to the presenter: 0 means the first page, otherwise it is the smallest
     * item order already loaded.
     */
    private double lastOrder = 0;
    /**
     * Set by newInstance; while it is null requestData sends nothing.
     */
    public PhotoMovieCategoryBean.Category category;
    /**
     * Only the template preview is kept here; the face-magic dialog opened by openPreview is not,
     * so onStop and onHiddenChanged close only this one.
     */
    private SamePreviewDialog previewDialog;
    /**
     * True from the moment a request is sent until onSuccess with a PhotoMovieListBean or
     * onErrorResponse; while set, requestData only stops the refresh spinner.
     */
    private boolean loading = false;
    /**
     * Session id for category requests, created lazily by getRequestId and emptied by refreshData
     * so a swipe refresh starts a new one.
     */
    private String requestId;
    private boolean initialLoad = true;

    /**
     * Swipe-to-refresh listener: resets the cursor and the session id, so the next category
     * request gets a fresh id and its result replaces the grid.
     */
    private void refreshData() {
        lastOrder = 0;
        requestId = "";
        requestData(initialLoad);
    }

    /**
     * Refresh-button and retry path: shows the spinner and reloads page one without a loading
     * indicator, keeping the current request id.
     */
    private void onRefreshClick(View view) {
        try {
            mSwipeRefreshLayout.setRefreshing(true);
            lastOrder = 0;
            requestData(false);
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    /**
     * Feed-ad callback from loadPreviewImages; the returned items go to the adapter's addAds.
     */
    private void updateItems(List items) {
        adapter.addAds(items);
    }

    private void loadPreviewImages() {
        // Ad width is a sixth of the screen width minus 40dp; e.g. a 1080px screen at density 3
        // gives (1080 - 120) / 6 = 160px.
        final int width = (MediaFileUtils.getScreenWidth(getActivity()) - DensityUtils.dp2px(getActivity(), 40.0F)) / 6;
        FeedAdLoader.getInstance().loadFeedAd(new Size(width, 0), this::updateItems);
    }

    private void requestData(boolean showLoading) {
        // A request already in flight or a missing category sends nothing; only the spinner is
        // stopped, null-checked because the views may already be unbound.
        if (loading || category == null) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            // Set before the request so scroll and refresh triggers arriving meanwhile are
            // ignored.
            loading = true;
            switch (category.id) {
                // The tail-template tab has its own list call and loads it only while the grid is
                // empty; once items exist, refreshes just stop the spinner and scroll paging sends
                // nothing.
                case "flag_tail_template_tag":
                    if (adapter.getPhotoMovieItems().isEmpty()) {
                        presenter.listPhotoMovieTailers(lastOrder, new RequestOptions(false, showLoading, category.id + "@" + lastOrder, this));
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    break;
                default:
                    // Other tabs send the session id, the category value and the cursor; the same
                    // id is reused across pages until refreshData empties it.
                    presenter.listPhotoMovieCategoriesV2(getRequestId(), category.category, lastOrder, new RequestOptions(false, showLoading, category.id + "@" + lastOrder, this));
                    break;
            }
        }
        // Ads are requested for every call without a loading indicator and for every first-page
        // call, even when the request above was skipped.
        if (!showLoading || lastOrder == 0) {
            loadPreviewImages();
        }

    }

    /**
     * Item-click handler: closes any open template preview first, then opens either a face-magic
     * preview or a template preview given the whole current list, the tapped item and the category
     * id.
     */
    private void openPreview(PhotoMovieListBean.PhotoMovieItem item) {
        if (previewDialog != null) {
            previewDialog.dismissAllowingStateLoss();
        }
        // Items carrying a face magic with a non-empty project id get the magic preview with a
        // one-element list holding only that magic, shown under the same tag as the template
        // preview.
        if (item.faceMagic != null && StringUtils2.isNotEmpty(item.faceMagic.projectId)) {
            MagicPreviewDialog magicPreviewDialog = new MagicPreviewDialog(new ArrayList<MagicListBean.FaceMagic>(Collections.singleton(item.faceMagic)), item.faceMagic);
            // getFragmentManager returns null once the fragment is detached, and the dialog is
            // then not shown.
            if (getFragmentManager() != null) {
                magicPreviewDialog.showDialog(getFragmentManager(), SamePreviewDialog.class.getSimpleName());
            }
            return;
        }
        previewDialog = new SamePreviewDialog(adapter.getPhotoMovieItems(), item,category.id);
        if (getFragmentManager() != null) {
            previewDialog.showSafely(getFragmentManager(), SamePreviewDialog.class.getSimpleName());
        }
    }

    private void initRecyclerView() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        //防止item之间互换位置
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rvSames.setLayoutManager(layoutManager);
        rvSames.setItemViewCacheSize(100);
        adapter = new MySameItemAdapter(getContext(), this::openPreview);
        rvSames.setAdapter(adapter);
        // Pages forward when a scroll settles at the last item after a downward movement.
        rvSames.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Reflects only the last onScrolled delta, so a final upward nudge cancels the
            // next-page load.
            boolean scrolledDown = false;

            private void loadNextPage() {
                try {
                    if (!loading) {
                        // Moves the cursor to the smallest order in the loaded list, e.g. orders
                        // 50, 30, 40 give 30; skipped while a request runs, and requestData then
                        // applies its own loading check.
                        for (final PhotoMovieListBean.PhotoMovieItem item : adapter.getPhotoMovieItems()) {
                            if (lastOrder == 0) {
                                lastOrder = item.order;
                            }
                            if (lastOrder >= item.order) {
                                lastOrder = item.order;
                            }
                        }
                    }
                    requestData(false);
                } catch (Exception e) {
                    LogUtils.exception(TemplateFragment.this.tag, e);
                }
            }


            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Each span reports its own last visible position; the largest one is the
                    // highest adapter position on screen.
                    int[] ints = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                    int lastItem = findMaxValue(ints);
                    int totalItemCount = layoutManager.getItemCount();
                    // Only a scroll that comes to rest with the final position visible, e.g.
                    // position 19 of 20 items, loads more.
                    if (lastItem == (totalItemCount - 1) && scrolledDown) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledDown = dy > 0;
            }
        });
    }

    /**
     * Sets category directly on the new fragment; requestData needs it before any request goes
     * out.
     */
    public static TemplateFragment newInstance(PhotoMovieCategoryBean.Category category) {
        TemplateFragment fragment = new TemplateFragment();
        fragment.category = category;
        return fragment;
    }

    /**
     * Largest of the per-span positions, e.g. [7, 8] gives 8; an empty array gives
     * Integer.MIN_VALUE, which never equals a last index.
     */
    private int findMaxValue(int[] ints) {
        int value = Integer.MIN_VALUE;
        for (int i : ints) {
            if (i > value) {
                value = i;
            }
        }
        return value;
    }

    /**
     * Creates the id once with HashUtils.md5Lower16 of the current time in milliseconds and
     * returns the same value until refreshData empties it.
     */
    private String getRequestId() {
        if (TextUtils.isEmpty(requestId)) {
            requestId = HashUtils.md5Lower16(System.currentTimeMillis() + "");
        }
        return requestId;
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        // Swipe refresh goes through refreshData, which also renews the request id; the button
        // goes through onRefreshClick, which keeps it.
        initRecyclerView();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorBlue4);
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshData);
        btnRefresh.setOnClickListener(this::onRefreshClick);
    }

    @Override
    public void initData() {
        super.initData();
        setTitleVisible(false);
        lastOrder = 0;
        // Starts the first page from cursor 0 with the loading indicator.
        requestData(initialLoad);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    /**
     * Counts automatic refresh-button clicks made by updateEmptyState; it is never reset, so at
     * most three happen per fragment instance.
     */
    private int refreshRetryCount = 0;

    /**
     * Called after every response: shows the refresh button while the grid is empty and clicks it
     * up to three times, each click reloading page one through onRefreshClick; once items exist
     * the button is hidden.
     */
    private void updateEmptyState() {
        // Both are null before setup and after onDestroyView, so late responses change nothing
        // here.
        if (adapter == null || btnRefresh == null) {
            return;
        }
        if (adapter.getPhotoMovieItems() == null || adapter.getPhotoMovieItems().size() == 0) {
            btnRefresh.setVisibility(View.VISIBLE);
            if (refreshRetryCount < 3) {
                refreshRetryCount ++;
                btnRefresh.performClick();
            }
        } else {
            btnRefresh.setVisibility(View.GONE);
        }
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.fragment_template, null);
    }

    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Only list responses clear loading and change the grid; other response types still reach
        // updateEmptyState.
        if (response instanceof PhotoMovieListBean) {
            loading = false;
            final List<PhotoMovieListBean.PhotoMovieItem> list = ((PhotoMovieListBean) response).data;
            if (adapter == null) {
                return;
            }
            if (list != null && list.size() > 0) {
                // Cursor 0 means first page, so the list replaces the grid; an empty or null list
                // leaves the grid unchanged, and an empty grid then triggers the retry in
                // updateEmptyState.
                if (lastOrder == 0) {
                    adapter.setData(list);
                } else if (!response.isCache()) {
                    adapter.appendData(list);
                }
            }
        }
        updateEmptyState();
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof RefreshSameEvent) {
            // Reloads page one without a loading indicator and keeps the current request id.
            lastOrder = 0;
            requestData(false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // Binding after the base class has built the layout fills the three @BindView fields.
        unbinder = ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the view fields to null; the null checks in the response callbacks depend on this.
        unbinder.unbind();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Clearing the flag lets the retry from updateEmptyState or a later scroll send a new
        // request.
        loading = false;

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        updateEmptyState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Closes the template preview when this tab is hidden; showing the tab again does not
        // reopen it.
        if (previewDialog != null && hidden) {
            previewDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (previewDialog != null) {
            previewDialog.dismissAllowingStateLoss();
        }
    }

}
