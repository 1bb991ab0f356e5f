/*
 * Shows one material category, or a keyword search, as a two-column staggered grid that pages from
 * the server through pull-to-refresh and load-more. initData wires the refresh layout, grid and
 * adapter, then autoRefresh fires onRefresh, which picks the first page number and calls loadData.
 * The request goes out through the base-class presenter, and the reply comes back in onSuccess or
 * onErrorResponse. The page counter and the loading, loadMorePending and refreshing flags are
 * shared by these callbacks; loadData refuses to send while a request is still in flight. Clicks,
 * selection changes and download progress from the adapter are passed on to the host's
 * PickerCallback and to a MaterialDownloadPresenter.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnPhotoSelectChangedListener;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.MaterialVideoBean;
import com.aldatro.video.model.MaterialVideoGroupBean;
import com.aldatro.video.model.VideoSearchBean;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.ui.picselect.helper.LocalMediaFactory;
import com.aldatro.video.ui.picselect.helper.MaterialDownloadPresenter;
import com.aldatro.video.ui.picselect.listener.PickerCallback;
import com.aldatro.video.ui.picselect.listener.ProgressCallback;
import com.aldatro.video.ui.picselect.listener.SelectionCallback;
import com.aldatro.video.ui.picselect.widget.CompletedView;
import com.aldatro.video.utils.StatusBarUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MaterialImgLibFragment extends JFTBaseFragment
        implements OnPhotoSelectChangedListener<LocalMedia>, ProgressCallback {

    /**
     * Picker settings read back from the arguments in initData and handed to the adapter.
     */
    protected PictureSelectionConfig config;
    @BindView(R.id.mRecyclerView)
    RecyclerPreloadView mRecyclerView;

    @BindView(R.id.mSwipeRefreshLayout)
    RefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    protected MyCustomPictureImageGridAdapter adapter;
    /**
     * A non-empty searchKeyword switches every request to the keyword search. When the category is
     * null, loadData and load-more only close the indicators.
     */
    public MaterialVideoGroupBean.Category category;
    private Unbinder binder;
    /**
     * Set when loadData sends a request and cleared by either response callback; while it is set,
     * further loads are refused.
     */
    private boolean loading = false;
    /**
     * Page last requested. Category lists count from 0 and searches from 1, so onSuccess replaces
     * the grid on that first page and appends on any other page.
     */
    private int page = 1;
    private MaterialHeader header;
    /**
     * Created in initData; its downloads are cancelled in onDestroyView.
     */
    private MaterialDownloadPresenter downloadPresenter;
    /**
     * Host that receives this tab's adapter, clicks and selection changes; it may be null, and
     * every use checks for that.
     */
    public PickerCallback eventHandler;
    private SelectionCallback tabListener;
    /**
     * Starts true in initData and turns false after the first successful response, so only
     * refreshes made before a first success pass true to loadData.
     */
    private boolean refreshing;
    /**
     * Marks a load-more request in flight so that a failure can step the page back; both response
     * callbacks clear it.
     */
    private boolean loadMorePending;

    /**
     * Config and category travel as Serializable extras under these keys, and initData reads them
     * back from getArguments, so the fragment needs them set.
     */
    public static MaterialImgLibFragment newInstance(PictureSelectionConfig config, MaterialVideoGroupBean.Category category) {
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        args.putSerializable("category", category);
        MaterialImgLibFragment fragment = new MaterialImgLibFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView() {
        return null;
    }

    @Override
    public void initData() {
        super.initData();
        downloadPresenter = new MaterialDownloadPresenter(this);
        refreshing = true;
        config = (PictureSelectionConfig) getArguments().getSerializable("config");
        category = (MaterialVideoGroupBean.Category) getArguments().getSerializable("category");
        mSwipeRefreshLayout.setHeaderHeight(70.0F);
        header = (MaterialHeader) mSwipeRefreshLayout.getRefreshHeader();
        header.setProgressBackgroundColorSchemeResource(R.color.white);
        header.setColorSchemeResources(R.color.primaryColor);
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Keyword searches start at page 1, category lists at page 0
                if (category != null && !TextUtils.isEmpty(category.searchKeyword)) {
                    page = 1;
                } else {
                    page = 0;
                }
                // Passes the field rather than a constant, so the automatic first load carries
                // true, and so does any refresh made before a success.
                loadData(refreshing);
            }
        });
        // Called after the refresh listener is set, so the first load runs through that listener.
        mSwipeRefreshLayout.autoRefresh();
        mSwipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Refused while a request is running or when there is no category; finishing the
                // load-more keeps the indicator from spinning.
                if (loading || category == null) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                // The page advances before the request. If the request fails, onErrorResponse
                // steps it back: from page 2, a failed load-more leaves page at 2 again for the
                // next try.
                page++;
                loadMorePending = true;
                loadData(false);
            }
        });
        // Two columns with 8dp gaps, converted to pixels for the screen density; the span count
        // matches the layout manager below.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dip2px(getContext(), 8), true));

        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setReachBottomRow(2);

        // Change animations are switched off and then the animator is removed, so each
        // notifyDataSetChanged after a page redraws items without animating.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator != null) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            mRecyclerView.setItemAnimator(null);
        }

        // Material mode with no camera cell; this fragment is both the selection listener and the
        // progress callback.
        adapter = new MyCustomPictureImageGridAdapter(getContext(), config);
        adapter.setMaterialMode(true);
        adapter.setShowCamera(false);
        adapter.setOnPhotoSelectChangedListener(this);
        adapter.setProgressCallback(this);
        mRecyclerView.setAdapter(adapter);
        // If the host is already set, it gets the adapter and preload view as soon as the grid
        // exists; the title view is passed as null.
        PickerCallback eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.setImageGridAdapter(adapter);
            eventHandler.setTitleView(null);
            eventHandler.setPreloadView(mRecyclerView);
        }
    }

    @Override
    public void initViews(View... views) {
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());

    }

    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        try {
            // The flags and indicators are reset before the type check, so any response ends the
            // loading state, even one of another type or one that throws later.
            loading = false;
            loadMorePending = false;
            refreshing = false;
            stopRefresh();
            if (response instanceof MaterialVideoBean) {
                final MaterialVideoBean responseModel = (MaterialVideoBean) response;
                // isEnd turns off load-more both on the refresh layout and on the grid's own
                // preload trigger; a later page without isEnd turns it back on.
                if (responseModel.data.isEnd) {
                    mSwipeRefreshLayout.setEnableLoadMore(false);
                } else {
                    mSwipeRefreshLayout.setEnableLoadMore(true);
                }
                List<LocalMedia> modelList = new ArrayList<>();
                if (responseModel.data.isEnd) {
                    mRecyclerView.setEnabledLoadMore(false);
                } else {
                    mRecyclerView.setEnabledLoadMore(true);
                }
                // A null or empty result gives an empty list, which clears the grid when it
                // arrives on the first page.
                if (responseModel.data.result != null && responseModel.data.result.size() > 0) {
                    for (MaterialVideoBean.Item item : responseModel.data.result) {
                        modelList.add(LocalMediaFactory.createFromMaterial(item));
                    }
                }
                // Example: a refresh requests page 0 and rebinds the grid, then load-more requests
                // page 1 and appends to it.
                if (page == 0) {
                    adapter.bindData(modelList);
                } else {
                    adapter.getData().addAll(modelList);
                    adapter.notifyDataSetChanged();
                }
            } else if (response instanceof VideoSearchBean) {
                final VideoSearchBean responseModel = (VideoSearchBean) response;
                List<LocalMedia> modelList = new ArrayList<>();
                // For search results, isEnd only toggles load-more on the refresh layout.
                if (responseModel.data.isEnd) {
                    mSwipeRefreshLayout.setEnableLoadMore(false);
                } else {
                    mSwipeRefreshLayout.setEnableLoadMore(true);
                }
                if (responseModel.data.items != null && responseModel.data.items.size() > 0) {
                    for (VideoSearchBean.Item item : responseModel.data.items) {
                        modelList.add(LocalMediaFactory.createFromSearch(item));
                    }
                }
                // Searches start at page 1, so page 1 replaces the grid and page 2 onward is
                // appended.
                if (page == 1) {
                    adapter.bindData(modelList);
                } else {
                    adapter.getData().addAll(modelList);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            // Errors while building the grid are logged and not rethrown; the flags were already
            // reset above.
            LogUtils.exception(tag, e);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onMediaProgress(List<LocalMedia> dataList, int position, LocalMedia localMedia, CompletedView progressBar) {
        // The presenter gets the adapter, position and the item's progress view for the selected
        // material.
        downloadPresenter.onMaterialSelected(adapter, position, localMedia,progressBar);
    }

    @Override
    public void onChange(List selectData) {
        // The host receives selection changes through onMediaListLoaded.
        if (eventHandler != null) {
            eventHandler.onMediaListLoaded(selectData);
        }
    }

    @Override
    public void onTakePhoto() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and ButterKnife fills the bound fields that
        // initData uses. The base-class presenter created here is the one loadData sends through.
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.fragment_templatevedio_lib, null);
        binder = ButterKnife.bind(this, view);
        presenter = new ApiRequests(this);
        userManager = JFTBaseApplication.instance.getUserConfig();
        getViewDelegate().applySettings(JFTBaseApplication.instance.getSettings());
        // The check keeps a recreated view from registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, which is why stopRefresh checks for null; pending
        // downloads are cancelled as well.
        binder.unbind();
        releasePresenter();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        loading = false;
        // Only a failed load-more steps the page back; a failed refresh keeps its reset page.
        if (loadMorePending) {
            page--;
        }
        loadMorePending = false;
        stopRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the tab is shown again, the host is given this grid's adapter again.
        if (!hidden) {
            if (eventHandler != null) {
                eventHandler.setImageGridAdapter(adapter);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Redraws the grid each time the tab becomes visible.
        if (isVisibleToUser) {
            refreshAdapter();
        }
    }

    public void stopRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.finishRefresh();
            mSwipeRefreshLayout.finishLoadMore();
        }
    }

    public void releasePresenter() {
        if (downloadPresenter != null) {
            downloadPresenter.cancelDownloads();
        }
    }

    public void loadData(boolean refreshing) {
        if (loading || category == null) {
            mSwipeRefreshLayout.finishRefresh();
            mSwipeRefreshLayout.finishLoadMore();
            return;
        }
        loading = true;
        // A non-empty keyword requests a search page; otherwise the category's list is requested
        // by id, with the refreshing argument passed in its options.
        if (!TextUtils.isEmpty(category.searchKeyword)) {
            presenter.searchImageMaterials(page, category.searchKeyword, new RequestOptions(false, false, this));
        } else {
            presenter.listMaterialsByGroup(page, category.id, new RequestOptions(false, refreshing, category.id, this));
        }
    }

    @Override
    public void onPictureClick(LocalMedia localMedia, int position) {
        if (eventHandler != null) {
            // The adapter is handed over before the click so that the host handles the click
            // against this grid.
            eventHandler.setImageGridAdapter(adapter);
            eventHandler.onMediaClick(localMedia, position);
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * If it is set before initData, the host gets the adapter at creation; otherwise it gets it on
     * the next show or click.
     */
    public void setOnHandlePicSelectFragmentEvent(PickerCallback eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setOnTabSelectListener(SelectionCallback listener) {
        this.tabListener = listener;
    }

}
