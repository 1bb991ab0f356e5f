/*
 * Searches remote material by keyword and shows the results in a two-column staggered grid with
 * pull-to-refresh and load-more paging. It runs a video search when searchType is 0 and an image
 * search when it is 1. Submitting the keyword from the keyboard starts the refresh. Refresh resets
 * pageNum to 1 and load-more advances it; onSuccess converts each result item to LocalMedia and
 * either replaces or appends the grid data. Taps and selection changes go to eventHandler,
 * download progress goes to pickHelper, and the clear action empties the grid and reports to
 * requestListener.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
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
import com.aldatro.video.model.VideoSearchBean;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.ui.picselect.listener.PickerCallback;
import com.aldatro.video.ui.picselect.listener.ProgressCallback;
import com.aldatro.video.ui.picselect.listener.SelectionCallback;
import com.aldatro.video.ui.picselect.helper.LocalMediaFactory;
import com.aldatro.video.ui.picselect.helper.MaterialDownloadPresenter;
import com.aldatro.video.ui.picselect.widget.CompletedView;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材搜索
 */
public class MaterialLibSearchFragment extends JFTBaseFragment implements OnPhotoSelectChangedListener<LocalMedia>, ProgressCallback {
    private MaterialDownloadPresenter pickHelper;
    /**
     * Chooses the request in requestPage: 0 runs the video search and 1 runs the image search. Any
     * other value sends no request. Left unset, it defaults to 0.
     */
    public int searchType; //搜索类型
    /**
     * Page most recently requested. It is set to 1 on refresh, incremented on load-more and rolled
     * back on failure, and onSuccess reads it to decide between replacing and appending.
     */
    private int pageNum = 0;
    /**
     * Last successful response, kept so the clear action can mark it as ended.
     */
    private VideoSearchBean searchResult;
    private String keyword;
    /**
     * Set it before initData runs if it should receive the adapter and recycler view that initData
     * hands over.
     */
    public PickerCallback eventHandler;
    private SelectionCallback requestListener;
    protected MyCustomPictureImageGridAdapter adapter;
    protected PictureSelectionConfig config;

    @BindView(R.id.recyclerView)
    RecyclerPreloadView mRecyclerView;

    @BindView(R.id.mSwipeRefreshLayout)
    RefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.ivDelete)
    ImageView ivDelete;
    private MaterialHeader materialHeader;
    private Unbinder unbinder;

    public MaterialLibSearchFragment() {
    }

    public static MaterialLibSearchFragment newInstance(PictureSelectionConfig config) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("config", config);
        MaterialLibSearchFragment fragment = new MaterialLibSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding here fills the views that initData, the listeners and finishRefreshing use.
        // Those views become null again after unbind in onDestroyView, which is why several
        // methods null-check them.
        View view = getLayoutInflater().inflate(R.layout.fragment_material_lib_search, null);
        unbinder = ButterKnife.bind(this, view);
        presenter = new ApiRequests(this);
        userManager = JFTBaseApplication.instance.getUserConfig();
        getViewDelegate().applySettings(JFTBaseApplication.instance.getSettings());
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public View createContentView() {
        return null;
    }

    @Override
    public void initData() {
        super.initData();
        pickHelper = new MaterialDownloadPresenter(this);
        // Reads the config stored by newInstance; the adapter needs it and is built below.
        config = (PictureSelectionConfig) getArguments().getSerializable("config");
        mSwipeRefreshLayout.setHeaderHeight(70);
        materialHeader = (MaterialHeader) mSwipeRefreshLayout.getRefreshHeader();
        materialHeader.setProgressBackgroundColorSchemeResource(R.color.white);
        materialHeader.setColorSchemeResources(R.color.text_color_black);
        // Both listeners route into requestPage, so the refresh layout alone drives all network
        // requests.
        mSwipeRefreshLayout.setOnRefreshListener(this::onPullDownRefresh);
        mSwipeRefreshLayout.setOnLoadMoreListener(this::onPullUpLoadMore);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dip2px(getContext(), 8), true));
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Starts preloading when the list comes within two rows of the bottom.
        mRecyclerView.setReachBottomRow(2);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            mRecyclerView.setItemAnimator(null);
        }

        // Material mode without a camera cell, so every grid position is a search result.
        adapter = new MyCustomPictureImageGridAdapter(this.getContext(), config);
        adapter.setShowCamera(false);
        adapter.setMaterialMode(true);
        adapter.setOnPhotoSelectChangedListener(MaterialLibSearchFragment.this);
        adapter.setProgressCallback(this);
        mRecyclerView.setAdapter(adapter);

        if (eventHandler != null) {
            eventHandler.setImageGridAdapter(adapter);
            eventHandler.setTitleView(null);
            eventHandler.setPreloadView(mRecyclerView);
        }
        setupSearchListeners(etSearch);
        updateClearButton(false);
        // Opens the keyboard 300 ms later. The null check covers the case where the view was
        // unbound during that delay.
        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (etSearch != null)
                    MediaUtils2.showKeyboard(etSearch);
            }
        }, 300);
    }

    /**
     * 设置搜索框相关监听
     */
    private void setupSearchListeners(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton(!TextUtils.isEmpty(etSearch.getText().toString().trim()));
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed, and it is consumed even when the
                // keyword is empty, so the keyboard stays open with the toast. Other actions
                // return false to keep default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = etSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        showToast2("请输入搜索内容");
                    } else {
                        //执行搜索操作
                        mSwipeRefreshLayout.autoRefresh();
                        MediaUtils2.hideKeyboardIfNotNull(etSearch);
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 更新清空按钮显示状态
     */
    private void updateClearButton(boolean visible) {
        if (ivDelete != null) {
            ivDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setRequestListener(SelectionCallback requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * Called on a pull-down gesture and also on autoRefresh after a keyword is submitted.
     */
    private void onPullDownRefresh(RefreshLayout refreshLayout) {
        requestPage(true);
    }

    private void onPullUpLoadMore(RefreshLayout refreshLayout) {
        requestPage(false);
    }

    /**
     * For example, after a refresh and two load-mores, pageNum is 3. The keyword is the one last
     * submitted, not the current text in the box. Exceptions from building or sending the request
     * are logged and no other action is taken.
     */
    private void requestPage(boolean isRefresh) {
        try {
            if (isRefresh) {
                pageNum = 1;
            } else {
                pageNum++;
            }
            if (searchType == 0) {
                presenter.searchVideoMaterials(pageNum, keyword, new RequestOptions(false, false, this));
            } else if (searchType == 1) {
                presenter.searchImageMaterials(pageNum, keyword, new RequestOptions(false, false, this));
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    @Override
    public void onSuccess(BaseResponse result) {
        super.onSuccess(result);
        // Ends both indicators first, so neither keeps spinning even if parsing below throws.
        finishRefreshing();
        try {
            if (result instanceof VideoSearchBean) {
                searchResult = (VideoSearchBean) result;
                List<LocalMedia> data = new ArrayList<>();
                // Load-more stays available only until the server reports the last page.
                mSwipeRefreshLayout.setEnableLoadMore(!searchResult.data.isEnd);
                if (searchResult.data.items != null && searchResult.data.items.size() > 0) {
                    for (VideoSearchBean.Item item : searchResult.data.items) {
                        data.add(LocalMediaFactory.createFromSearch(item));
                    }
                }
                // The branch follows the current pageNum rather than the page the response came
                // from: page 1 replaces the grid, and any later page is appended and the whole
                // grid redrawn.
                if (pageNum == 1) {
                    adapter.bindData(data);
                } else {
                    adapter.getData().addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Undoes the increment from a failed load-more. For example, if page 3 fails, pageNum
        // returns to 2 so the next load-more asks for 3 again. A failed refresh stays at 1.
        if (pageNum > 1) {
            pageNum--;
        }
        finishRefreshing();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reopens the keyboard each time the fragment is shown again.
        if (!hidden) {
            if (etSearch != null) {
                MediaUtils2.showKeyboard(etSearch);
            }
        }
    }

    @Override
    public void onPictureClick(LocalMedia media, int position) {
        if (eventHandler != null) {
            eventHandler.onMediaClick(media, position);
        }
    }

    @Override
    public void initViews(View... views) {
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @OnClick({R.id.ivDelete, R.id.clearView})
    @Override
    public void onViewClick(View v) {
        try {
            super.onViewClick(v);
            int viewId = v.getId();
            // The delete icon only empties the text (which hides the icon through the watcher);
            // the current results stay.
            if (viewId == R.id.ivDelete) {
                etSearch.setText("");
            } else if (viewId == R.id.clearView) {
                // The clear view resets paging, empties the box and grid, and marks any cached
                // result as ended. It then reports 1 for a video search or 2 for an image search,
                // together with searchType, to requestListener.
                pageNum = 1;
                etSearch.setText("");
                if (searchResult != null) {
                    searchResult.data.isEnd = true;
                }
                if (adapter != null) {
                    adapter.bindData(new ArrayList<>());
                }
                if (requestListener != null) {
                    if (searchType == 0) {
                        requestListener.onSelectionChanged(1, searchType);
                    } else if (searchType == 1) {
                        requestListener.onSelectionChanged(2, searchType);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    public void setOnHandlePicSelectFragmentEvent(PickerCallback event) {
        eventHandler = event;
    }

    @Override
    public void onTakePhoto() {
    }

    public void releaseHelper() {
        if (pickHelper != null) {
            pickHelper.cancelDownloads();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending downloads before unbind clears the views. unbinder is only set if
        // onCreateView ran.
        releaseHelper();
        unbinder.unbind();
    }

    /**
     * Ends both the refresh and the load-more indicator whichever one is active; the null check
     * covers calls after unbind.
     */
    public void finishRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.finishRefresh();
            mSwipeRefreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onMediaProgress(List<LocalMedia> list, int index, LocalMedia media, CompletedView progressView) {
        // Delegates to pickHelper, passing the adapter so it can update the tapped item and its
        // progress view.
        if (pickHelper != null && adapter != null) {
            pickHelper.onMaterialSelected(adapter, index, media, progressView);
        }
    }

    @Override
    public void onChange(List<LocalMedia> selectedImages) {
        if (eventHandler != null) {
            // Hands over the adapter again before forwarding the selection, so the handler works
            // on this fragment's grid.
            eventHandler.setImageGridAdapter(adapter);
            eventHandler.onMediaListLoaded(selectedImages);
        }
    }
}
