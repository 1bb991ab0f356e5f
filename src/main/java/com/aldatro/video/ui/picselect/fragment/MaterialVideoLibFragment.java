package com.aldatro.video.ui.picselect.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.OrientationHelper;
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
import com.aldatro.video.ui.picselect.listener.PickerCallback;
import com.aldatro.video.ui.picselect.listener.ProgressCallback;
import com.aldatro.video.ui.picselect.listener.SelectionCallback;
import com.aldatro.video.ui.picselect.helper.LocalMediaFactory;
import com.aldatro.video.ui.picselect.helper.MaterialDownloadPresenter;
import com.aldatro.video.ui.picselect.widget.CompletedView;
import com.aldatro.video.utils.StatusBarUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for selecting materials from the material library
 */
public class MaterialVideoLibFragment extends JFTBaseFragment implements OnPhotoSelectChangedListener, ProgressCallback {

    @BindView(2131297785)
    RecyclerPreloadView mRecyclerView;

    @BindView(2131297914)
    RefreshLayout mSwipeRefreshLayout;

    @BindView(2131298502)
    TextView tvEmpty;

    /**
     * ButterKnife view binding unbinder
     */
    private Unbinder unbinder;

    /**
     * Refresh header for the smart refresh layout
     */
    private MaterialHeader refreshHeader;

    /**
     * Current page number for pagination
     */
    private int pageNum;

    /**
     * Flag indicating if data is currently loading
     */
    private boolean loading = false;

    /**
     * PickerCallback event handler
     */
    public PickerCallback eventHandler;

    /**
     * Category of materials to display
     */
    public MaterialVideoGroupBean.Category category;

    /**
     * Picture selection configuration
     */
    protected PictureSelectionConfig config;

    /**
     * Callback for selection events
     */
    private SelectionCallback listener;

    /**
     * Adapter for displaying material media
     */
    protected MyCustomPictureImageGridAdapter adapter;

    /**
     * Handler for material downloads
     */
    private MaterialDownloadPresenter pictureHandler;

    /**
     * Handles pull-to-refresh actions
     * @param refreshLayout the refresh layout instance
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        // Check if this is a search result category
        if (category != null && !TextUtils.isEmpty(category.searchKeyword)) {
            // Search results start at page 1, and onSuccess treats pageNum == 1 as the first
            // search page. If this value changes, the check there must change with it.
            pageNum = 1; // Search results start from page 1
        } else {
            // Category lists start at page 0, matching the pageNum == 0 check in onSuccess that
            // replaces rather than appends.
            pageNum = 0; // Regular categories start from page 0
        }
        // forceRefresh is only passed to the category request. The search request takes no such
        // flag.
        loadData(true);
    }

    /**
     * Handles load-more actions
     * @param refreshLayout the refresh layout instance
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        // The page advances before the request, so the reply no longer matches the first-page
        // value and its items are appended. For example, category pages 0, 1, 2: page 0 replaces
        // the list, 1 and 2 append.
        if (this.loading || this.category == null) {
            finishRefresh();
            return;
        }
        pageNum++;
        loadData(false);
    }

    /**
     * Creates new instance of MaterialVideoLibFragment
     * @param config Picture selection configuration
     * @param category Material category
     * @return New fragment instance
     */
    public static MaterialVideoLibFragment newInstance(PictureSelectionConfig config, MaterialVideoGroupBean.Category category) {
        // Arguments go into the Bundle so a recreated fragment can read them back in initViews, so
        // both values must stay Serializable.
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        args.putSerializable("category", category);
        MaterialVideoLibFragment fragment = new MaterialVideoLibFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initializes views and fields
     */
    @Override
    public void initData() {
        super.initData();
        this.pictureHandler = new MaterialDownloadPresenter(this);
        // Instances must come from newInstance. Without arguments, getArguments() is null and this
        // line throws.
        this.config = (PictureSelectionConfig) getArguments().getSerializable("config");
        this.category = (MaterialVideoGroupBean.Category) getArguments().getSerializable("category");

        // Configure swipe refresh layout
        this.mSwipeRefreshLayout.setHeaderHeight(70.0F);
        // The cast requires the layout's refresh header to be a MaterialHeader, or this throws
        // ClassCastException.
        this.refreshHeader = (MaterialHeader) this.mSwipeRefreshLayout.getRefreshHeader();
        this.refreshHeader.setProgressBackgroundColorSchemeResource(R.color.white);
        this.refreshHeader.setColorSchemeResources(com.aldatro.video.R.color.theme_blue);
        this.mSwipeRefreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        this.mSwipeRefreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));
        this.mSwipeRefreshLayout.autoRefresh();

        // Configure grid layout
        this.mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dip2px(getContext(), 8), true));
        this.mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL));
        this.mRecyclerView.setReachBottomRow(2);

        // Remove animations
        RecyclerView.ItemAnimator animator = this.mRecyclerView.getItemAnimator();
        // The cast assumes the default animator is a SimpleItemAnimator. Animations are dropped
        // entirely because the list is redrawn with notifyDataSetChanged on every append and
        // refresh.
        if (animator != null) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            this.mRecyclerView.setItemAnimator(null);
        }

        // Configure adapter
        this.adapter = new MyCustomPictureImageGridAdapter(getContext(), this.config);
        this.adapter.setMaterialMode(true);
        this.adapter.setShowCamera(false);
        this.adapter.setOnPhotoSelectChangedListener(this);
        this.adapter.setProgressCallback(this);
        this.mRecyclerView.setAdapter(this.adapter);

        // Initialize event handler if present
        if (this.eventHandler != null) {
            this.eventHandler.setImageGridAdapter(this.adapter);
            // This fragment passes no empty-state view to the handler.
            this.eventHandler.setTitleView(null);
            this.eventHandler.setPreloadView(this.mRecyclerView);
        }
    }

    /**
     * Sets up the status bar for this fragment
     * @param views Views passed by the base fragment
     */
    @Override
    public void initViews(View... views) {
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    /**
     * Handles successful API response
     * @param response API response object
     */
    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        try {
            // The refresh state and loading flag are reset before parsing. If parsing throws, the
            // exception is caught below, and loading would otherwise stay true and block every
            // later loadData.
            finishRefresh();
            this.loading = false;
            
            if (response instanceof MaterialVideoBean) {
                MaterialVideoBean materialResponse = (MaterialVideoBean) response;
                // isEnd also turns off preload-driven paging on the recycler below, so no further
                // page is requested after the last.
                this.mSwipeRefreshLayout.setEnableLoadMore(!materialResponse.data.isEnd);
                List<LocalMedia> selectionList = new ArrayList<>();
                this.mRecyclerView.setEnabledLoadMore(!materialResponse.data.isEnd);
                
                // A null or empty result still reaches the bind step. On the first page this binds
                // an empty list and clears the grid.
                if (materialResponse.data.result != null && materialResponse.data.result.size() > 0) {
                    for (MaterialVideoBean.Item item : materialResponse.data.result) {
                        LocalMedia media = LocalMediaFactory.createFromMaterial(item);
                        selectionList.add(media);
                    }
                }
                
                // Page 0 is the first category page: its items replace the grid, while later pages
                // extend it.
                if (this.pageNum == 0) {
                    this.adapter.bindData(selectionList);
                } else {
                    // Appending is followed by a full notify rather than a ranged insert.
                    this.adapter.getData().addAll(selectionList);
                    this.adapter.notifyDataSetChanged();
                }
            } else if (response instanceof VideoSearchBean) {
                VideoSearchBean searchResponse = (VideoSearchBean) response;
                this.mSwipeRefreshLayout.setEnableLoadMore(!searchResponse.data.isEnd);
                List<LocalMedia> selectionList = new ArrayList<>();
                this.mRecyclerView.setEnabledLoadMore(!searchResponse.data.isEnd);
                
                if (searchResponse.data.items != null && searchResponse.data.items.size() > 0) {
                    for (VideoSearchBean.Item item : searchResponse.data.items) {
                        LocalMedia media = LocalMediaFactory.createFromSearch(item);
                        selectionList.add(media);
                    }
                }
                
                // Search paging starts at 1, so page 1 replaces and later pages append.
                if (this.pageNum == 1) {
                    this.adapter.bindData(selectionList);
                } else {
                    this.adapter.getData().addAll(selectionList);
                    this.adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception exception) {
            // Errors while building items are only logged. loading was already reset above, so
            // paging can continue.
            LogUtils.exception(this.tag, exception);
        }
    }

    /**
     * Handles media download progress
     * @param selectionList List of selected media
     * @param current Item position
     * @param media The media item being downloaded
     * @param view Progress view
     */
    @Override
    public void onMediaProgress(List<LocalMedia> selectionList, int current, LocalMedia media, CompletedView view) {
        // The adapter is passed so the presenter can act on the item at position current.
        this.pictureHandler.onMaterialSelected(this.adapter, current, media, view);
    }

    /**
     * Handles media list updates
     * @param list Updated media list
     */
    @Override
    public void onChange(List list) {
        if(eventHandler != null) {
            eventHandler.onMediaListLoaded(list);
        }
    }

    /**
     * Creates fragment view
     * @param inflater Layout inflater
     * @param container Parent view group
     * @param savedInstanceState Previous saved state
     * @return Created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(com.aldatro.video.R.layout.fragment_material_video_lib, null);
        this.unbinder = ButterKnife.bind(this, view);
        // loadData calls through presenter, so it must be set before any refresh or load-more
        // fires.
        this.presenter = new ApiRequests(this);
        this.userManager = JFTBaseApplication.instance.getUserConfig();
        getViewDelegate().applySettings(JFTBaseApplication.instance.getSettings());

        // Register EventBus if not already registered
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    /**
     * Cleans up when view is destroyed
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Downloads report into views of this layout, so they are stopped before the bindings are
        // cleared.
        cancelRequests();
        // After unbinding, the view fields are null. finishRefresh checks for that, because
        // replies can arrive later.
        this.unbinder.unbind();
    }

    /**
     * Handles API errors
     * @param volleyError Error details
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        // Failures must also clear loading, or no further page could ever be requested.
        finishRefresh();
        this.loading = false;
        int firstPage = (this.category != null && !TextUtils.isEmpty(this.category.searchKeyword)) ? 1 : 0;
        if (this.pageNum > firstPage) {
            this.pageNum--;
        }
    }

    /**
     * Handles fragment visibility changes
     * @param hidden Current hidden state
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The handler keeps whichever adapter was handed to it last, so it is given this grid
        // again each time the fragment is shown.
        if (!hidden && this.eventHandler != null) {
            this.eventHandler.setImageGridAdapter(this.adapter);
        }
    }

    /**
     * Handles item clicks
     * @param item Clicked item
     * @param position Item position
     */
    @Override
    public void onPictureClick(Object item, int position) {
        // Adapter items are expected to be LocalMedia. Anything else throws ClassCastException
        // here.
        onPictureClick((LocalMedia) item, position);
    }

    /**
     * Stops any ongoing downloads
     */
    public void cancelRequests() {
        if (this.pictureHandler != null) {
            this.pictureHandler.cancelDownloads();
        }
    }

    /**
     * Ends refresh animation
     */
    public void finishRefresh() {
        // Null once the view has been unbound, so late network callbacks do nothing.
        if (this.mSwipeRefreshLayout != null) {
            this.mSwipeRefreshLayout.finishRefresh();
            this.mSwipeRefreshLayout.finishLoadMore();
        }
    }

    /**
     * Sets the PickerCallback
     * @param eventHandler The event handler
     */
    public void setOnHandlePicSelectFragmentEvent(PickerCallback eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Handles visibility changes
     * @param visible Current visibility
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Redraws only when becoming visible, to pick up selection changes made while hidden.
        if (visible) {
            refreshAdapter();
        }
    }

    /**
     * Loads material data
     * @param forceRefresh Whether to force refresh
     */
    public void loadData(boolean forceRefresh) {
        // Only one request runs at a time: a second call, or a call without a category, just stops
        // the refresh indicator and returns.
        if (this.loading || this.category == null) {
            finishRefresh();
            return;
        }

        this.loading = true;
        // A non-empty searchKeyword selects the search source. This is the same condition
        // onRefresh uses to choose page 1.
        if (!TextUtils.isEmpty(this.category.searchKeyword)) {
            // Search materials
            this.presenter.searchVideoMaterials(this.pageNum, this.category.searchKeyword, new RequestOptions(false, false, this));
        } else {
            // Load category materials
            this.presenter.listMaterialsByGroup(this.pageNum, this.category.id, new RequestOptions(false, forceRefresh, this.category.id, this));
        }
    }

    /**
     * Handles item clicks
     * @param media Clicked media item
     * @param position Item position
     */
    public void onPictureClick(LocalMedia media, int position) {
        if(eventHandler != null) {
            // The adapter is handed over first so the handler reads position against this grid.
            eventHandler.setImageGridAdapter(adapter);
            eventHandler.onMediaClick(media, position);
        }

    }

    /**
     * Unimplemented camera handler
     */
    @Override
    public void onTakePhoto() {
    }

    /**
     * Refreshes the adapter
     */
    public void refreshAdapter() {
        // The adapter is null until initViews has run.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the material handling listener
     * @param listener The selection callback
     */
    public void setOnHandleMaterialListener(SelectionCallback listener) {
        this.listener = listener;
    }

    /**
     * Creates content view
     * @return null as this fragment doesn't provide content
     */
    @Override
    public View createContentView() {
        return null;
    }
}
