/*
 * Shows one category of photo movies in a two-column grid, loaded page by page using an order
 * value as the cursor. Loads go through loadMovies, which sends one request at a time while a
 * category is set. Replies arrive in onSuccess or onErrorResponse, which clear isRequesting, stop
 * the spinner and update the refresh button. A pageOrder of 0 means a first page that replaces the
 * grid; any other value appends. Swipe, the refresh button, RefreshSameEvent and the first visible
 * moment reset pageOrder to 0, while scrolling sets it to the smallest loaded order before loading
 * more.
 */
package com.aldatro.video.ui.same;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.base.basemodule.model.BaseResponse;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.model.PhotoMovieListBean;
import com.aldatro.video.model.RefreshSameEvent;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.RoundedCornerTransformation;
import com.aldatro.video.widget.popwindow.SamePreviewDialog;

import java.util.List;

/**
 * 同款
 */
public class SameFragment extends JFTBaseFragment {

    /**
     * Set through newInstance, and read back from the arguments when the fragment is recreated.
     * While it is null, loadMovies sends nothing.
     */
    public PhotoMovieCategoryBean.Category category;
    private RecyclerAdapter<PhotoMovieListBean.PhotoMovieItem> movieAdapter;
    private Unbinder unbinder;
    private SamePreviewDialog previewDialog;
    @BindView(R.id.rv_sames)
    RecyclerView rvSames;
    @BindView(R.id.btn_refresh)
    Button btnRefresh;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 0 marks a first-page request. Before paging it holds the smallest order among loaded items,
     * which is sent as the cursor.
     */
    private double pageOrder = 0.0d;
    /**
     * Set when a request is sent. It is cleared by an error, or by a success only when the
     * response is a PhotoMovieListBean.
     */
    private boolean isRequesting = false;
    private boolean isFirstLoad = true;
    /**
     * Counts automatic refresh-button clicks after empty results; capped at 3 and not reset in
     * this class.
     */
    private int retryCount = 0;

    private void initRecyclerView() {
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        rvSames.setLayoutManager(manager);
        // Up to 100 offscreen item views are kept attached instead of being rebound.
        rvSames.setItemViewCacheSize(100);
        movieAdapter = new RecyclerAdapter<PhotoMovieListBean.PhotoMovieItem>(getContext(),
                new int[]{R.layout.item_rv_same}) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Holders are marked not recyclable on both bind paths, so their views are not
                // handed back to the shared pool.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            protected void convert(RecyclerViewHelper holder, PhotoMovieListBean.PhotoMovieItem item) {
                holder.setText(R.id.tv_title, item.title + "");
                if (getActivity() != null) {
                    // A missing thumbnail is built from the preview URL and stored on the item, so
                    // later binds reuse it.
                    if (TextUtils.isEmpty(item.thumbnail)) {
                        item.thumbnail = buildThumbnailUrl(item.preview);
                    }
                    Glide.with(getActivity())
                            .load(item.thumbnail)
                            .apply(new RequestOptions().transform(new RoundedCornerTransformation(5)))
                            .into((ImageView) holder.getView(R.id.iv_thumb));
                } else {
                    // With no activity attached, Glide is not used and the base loader is called
                    // instead.
                    loadImage((ImageView) holder.getView(R.id.iv_thumb), item.thumbnail, -1);
                }
                // The pro label shows when free is 0 or below.
                holder.setVisible(R.id.tv_pro, item.free <= 0);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onViewClick(v);
                        // A preview opens only when the clicked view has a nonzero id, after
                        // onViewClick has handled the click.
                        if (v.getId() != 0) {
                            showPreview(item);
                        }
                    }
                });
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        };
        rvSames.setAdapter(movieAdapter);
        rvSames.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int loadMoreThreshold = 10;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // GridLayoutManager extends LinearLayoutManager, so the grid passes this check.
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // visibleItemCount holds the total number of items, not only the visible ones.
                    int visibleItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Example with 30 items and a threshold of 10: loading starts when the last
                    // fully visible position is 29 or exactly 20. With 10 items or fewer, every
                    // scroll event tries to load.
                    if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                        checkLoadMore();
                    } else {
                        if (visibleItemCount > loadMoreThreshold) {
                            if (lastVisibleItem == visibleItemCount - loadMoreThreshold) {
                                checkLoadMore();
                            }
                        } else {
                            checkLoadMore();
                        }
                    }
                }
            }

            private void checkLoadMore() {
                // Any scroll event while a request is in flight is ignored, and pageOrder keeps
                // its value.
                if (isRequesting) {
                    return;
                }
                try {
                    // The smallest loaded order is the cursor for the next page
                    for (PhotoMovieListBean.PhotoMovieItem item1 : movieAdapter.getData()) {
                        if (pageOrder == 0) {
                            pageOrder = item1.order;
                        }
                        pageOrder = pageOrder >= item1.order ? item1.order : pageOrder;
                    }
                    loadMovies(false);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });

        // Runs 800 ms after setup. If the grid is still empty, it clicks the refresh button, whose
        // own handler waits another 800 ms before loading.
        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (movieAdapter != null && movieAdapter.getData().size() == 0) {
                    if (btnRefresh != null) {
                        btnRefresh.performClick();
                    }
                }
            }
        }, 800);
    }

    private String buildThumbnailUrl(String url) {
        // The fixed query string is appended to the preview URL, and the result is used as the
        // thumbnail image URL.
        return url + "?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast";
    }

    public static SameFragment newInstance(PhotoMovieCategoryBean.Category category) {
        SameFragment fragment = new SameFragment();
        // The category goes both into the field and into the arguments; initViews reads it back
        // from the arguments, so it also survives recreation.
        fragment.category = category;
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateRefreshButton() {
        if (movieAdapter == null || btnRefresh == null)
            return;
        // Empty data shows the button and clicks it automatically, at most three times. Any data
        // hides the button.
        if (movieAdapter.getData() == null || movieAdapter.getData().size() == 0) {
            btnRefresh.setVisibility(View.VISIBLE);
            if (retryCount < 3) {
                retryCount++;
                btnRefresh.performClick();
            }
        } else {
            btnRefresh.setVisibility(View.GONE);
        }
    }

    private void loadMovies(boolean isFirst) {
        // When a request is running or no category is set, nothing is sent and only the spinner is
        // stopped. Otherwise pageOrder is passed as the cursor, and isFirst with the category id
        // go into the request options, with this fragment as the callback.
        if (!isRequesting && category != null) {
            isRequesting = true;
            presenter.listPhotoMovieCategoriesV2(null, category.category, pageOrder, new com.base.networkmodule.f.RequestOptions(false, isFirst, category.id, this));
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showPreview(PhotoMovieListBean.PhotoMovieItem item) {
        if (previewDialog != null) {
            // An open preview is closed before the new one is created, so at most one is held.
            previewDialog.dismissAllowingStateLoss();
        }
        // The preview receives the whole loaded list along with the tapped item.
        previewDialog = new SamePreviewDialog(movieAdapter.getData(), item);
        if (getFragmentManager() != null) {
            previewDialog.showSafely(getFragmentManager(), "SamePreviewDialog");
        }
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.fragment_same, null);
    }

    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Only a PhotoMovieListBean changes the list. An empty or null list keeps what is shown.
        if (response instanceof PhotoMovieListBean) {
            isRequesting = false;
            List<PhotoMovieListBean.PhotoMovieItem> items = ((PhotoMovieListBean) response).data;
            if (movieAdapter == null)
                return;
            if (items != null && items.size() > 0) {
                // A pageOrder of 0 replaces the data. Otherwise items are appended, except that a
                // response flagged as cached is not added.
                if (pageOrder == 0) {
                    movieAdapter.setData(items);
                } else {
                    if (!response.isCache()) {
                        movieAdapter.addAll(items);
                    }
                }
            }
        }
        // Runs for every successful response, so the automatic retry also fires after a first page
        // that comes back empty.
        updateRefreshButton();
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof RefreshSameEvent) {
            // An event resets to the first page and reloads without the isFirst flag.
            pageOrder = 0;
            loadMovies(false);
        }
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        // Relies on the arguments set by newInstance; the category from there overwrites the
        // field.
        category = getArguments().getParcelable("category");
        initRecyclerView();

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageOrder = 0;
                loadMovies(false);
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The spinner shows at once, but the reload runs 800 ms later.
                    mSwipeRefreshLayout.setRefreshing(true);
                    btnRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageOrder = 0;
                            loadMovies(false);
                        }
                    }, 800);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens on the view the base class created; onDestroyView releases it.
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
        isRequesting = false;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        updateRefreshButton();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The preview is closed when the fragment is hidden, when it stops, and when it stops
        // being visible to the user.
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

    @Override
    public void initData() {
        super.initData();
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (previewDialog != null) {
                previewDialog.dismissAllowingStateLoss();
            }
        }
        // Only the first time the fragment becomes visible. The immediate load is followed by a
        // check after 500 ms that loads again if the grid is still empty. If the first request is
        // still in flight then, loadMovies only stops the spinner.
        if (isVisibleToUser && isFirstLoad) {
            isFirstLoad = false;

            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    pageOrder = 0;
                    loadMovies(true);
                }
            });
            MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (movieAdapter != null) {
                        if (movieAdapter.getData() != null && movieAdapter.getData().size() == 0) {
                            pageOrder = 0;
                            loadMovies(true);
                        }
                    } else {
                        pageOrder = 0;
                        loadMovies(true);
                    }
                }
            }, 500);
        }
    }
}
