/*
 * Shows one category's items as a two-column staggered grid with pull-to-refresh and paging.
 * initData builds the adapter, seeds it from the optional MagicProvider, adds a scroll listener
 * and then requests page 0 through presenter.listMagicByFolder. onSuccess replaces the list for
 * page 0 and appends to it for later pages. The page counter and the loading flag are shared by
 * the scroll listener, loadPage and both response callbacks: loadPage sets loading, a
 * MagicListBean reply or an error clears it, and the scroll listener skips its request while it is
 * set. Tapping an item opens a PortraitPreviewDialog over the adapter's whole current list.
 */
package com.aldatro.video.ui.xiezhen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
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
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.MagicListBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.RoundedCornerTransformation;
import com.aldatro.video.widget.popwindow.PortraitPreviewDialog;

import java.util.List;

/**
 * Create through newInstance, which sets category and magicProvider as plain fields; with no
 * category, loadPage sends nothing and the grid shows only the provider's items.
 */
public class PortrailFragment extends JFTBaseFragment {

    /**
     * Set by ButterKnife.bind in onCreateView and set back to null by unbind in onDestroyView.
     */
    @BindView(R.id.rvSames)
    RecyclerView rvSames;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerAdapter<MagicListBean.FaceMagic> adapter;
    private Unbinder unbinder;
    /**
     * Kept so that a later tap dismisses the open dialog before a new one is shown.
     */
    private PortraitPreviewDialog previewDialog;

    /**
     * Zero-based page sent with each request; when a reply arrives, 0 means replace the list and
     * anything higher means append to it.
     */
    private int page = 0;
    /**
     * True from loadPage until onSuccess (for a MagicListBean) or onErrorResponse clears it.
     */
    private boolean loading = false;

    public PhotoMovieCategoryBean.Category category;
    private MagicProvider magicProvider;

    /**
     * Supplies the items shown before the first server page arrives; initData calls it once with
     * this fragment's category and puts the result in the adapter.
     */
    public interface MagicProvider {
        List<MagicListBean.FaceMagic> getMagics(PhotoMovieCategoryBean.Category category);
    }

    /**
     * The dialog is built from the adapter's full list plus the tapped item; without a
     * FragmentManager it is created but never shown.
     */
    private void showPreviewDialog(MagicListBean.FaceMagic magic) {
        if (previewDialog != null) {
            previewDialog.dismissAllowingStateLoss();
        }
        previewDialog = new PortraitPreviewDialog(adapter.getData(), magic);
        if (getFragmentManager() != null) {
            previewDialog.showDialogSafely(getFragmentManager(), "SamePreviewDialog");
        }
    }

    private void setupRecyclerView() {
        // Gap handling is off, so items keep the column they were placed in instead of being moved
        // to close gaps.
        StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        llm.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rvSames.setLayoutManager(llm);
        // Up to 100 off-screen item views are kept ready before views fall back to the recycled
        // pool.
        rvSames.setItemViewCacheSize(100);

        // Screen width less 40 dp, split into two columns below. Example: on a 1080 px screen
        // where 40 dp is 120 px this is 960, so each image is 480 px wide.
        int itemWidth_ = MediaFileUtils.getScreenWidth(getActivity()) - DensityUtils.dpToPx(getActivity(), 40);
        adapter = new RecyclerAdapter<MagicListBean.FaceMagic>(getContext(), new int[]{R.layout.layout_recyeler_item_sames}) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Both bind overloads mark the holder as not recyclable before delegating, so its
                // view stays with this position.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            protected void bindItem(RecyclerViewHelper holder, MagicListBean.FaceMagic item) {
                ImageView itemImage = ((ImageView) holder.getView(R.id.iv_image));
                int itemWidth = itemWidth_ / 2;
                ViewGroup.LayoutParams params = itemImage.getLayoutParams();
                params.width = itemWidth;
                // A missing or non-positive ratio becomes 0.5625 and is written back to the item;
                // this also keeps the division below away from zero.
                if (item.ratio <= 0) {
                    item.ratio = 0.5625F;
                }
                // Height is width over ratio: 480 / 0.5625 = 853.33, cast down to 853 px.
                params.height = (int) (itemWidth / item.ratio);
                itemImage.setLayoutParams(params);

                holder.setText2(R.id.tv_title, "" + item.title);
                holder.setVisible(R.id.tv_title, false);
                // With an activity attached, the image goes through Glide with 5-unit rounded
                // corners; otherwise the base class loadImage is used.
                if (getActivity() != null) {
                    // A thumbnail built from the preview URL is stored on the item, so later binds
                    // of the same item reuse it.
                    if (TextUtils.isEmpty(item.thumbnail)) {
                        item.thumbnail = buildThumbnailUrl(item.preview);
                    }
                    Glide.with(getActivity())
                            .load(item.thumbnail)
                            .apply(new com.bumptech.glide.request.RequestOptions().transform(new RoundedCornerTransformation(5)))
                            .into((ImageView) holder.getView(R.id.iv_image));
                } else {
                    loadImage(itemImage, item.thumbnail, -1);
                }
                // The tag view is shown for items whose free value is 0 or below.
                holder.setVisible(R.id.tv_tag, item.free <= 0);
                // onViewClick runs first on every tap; the preview opens only when the clicked
                // view's id is not 0.
                holder.getRootView().setOnClickListener(v -> {
                    onViewClick(v);
                    if (v.getId() != 0) {
                        showPreviewDialog(item);
                    }
                });
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        };
        rvSames.setAdapter(adapter);

    }

    /**
     * Appends a fixed processing query to the given URL using '?', so it expects a URL with no
     * query string of its own; it is called with the item's preview.
     */
    private String buildThumbnailUrl(String thumbnail) {
        return thumbnail + "?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast";
    }

    public static PortrailFragment newInstance(PhotoMovieCategoryBean.Category category, MagicProvider provider) {
        PortrailFragment instance = new PortrailFragment();
        instance.category = category;
        instance.magicProvider = provider;
        return instance;
    }

    /**
     * Pull-to-refresh goes back to page 0, so the reply replaces the list.
     */
    private void refreshList() {
        page = 0;
        loadPage();
    }

    /**
     * The reply comes back to this fragment's onSuccess or onErrorResponse; onSuccess picks it out
     * by response type.
     */
    private void loadPage() {
        if (category != null) {
            loading = true;
            presenter.listMagicByFolder(category.id, page, new RequestOptions(false, false, this));
        }
    }

    @Override
    public void initData() {
        super.initData();
        setupRecyclerView();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.home_tab_orange);
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshList);
        // Seeds the grid before any request is sent; page 0's reply then replaces these items.
        if (magicProvider != null) {
            List<MagicListBean.FaceMagic> magics = magicProvider.getMagics(category);
            adapter.replaceData(magics);
        }

        rvSames.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // 距离末尾还剩多少条时预加载下一页
            private int pageThreshold = 20;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll event; only a staggered grid layout is handled.
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    final int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = -1;
                    // One position comes back per column; the maximum is the furthest fully
                    // visible item, and the value stays -1 when none is fully visible.
                    for (int position : layoutManager.findLastCompletelyVisibleItemPositions(null)) {
                        lastVisibleItem = Math.max(lastVisibleItem, position);
                    }
                    // Asks for the next page in three cases: the last item is fully visible; the
                    // list holds more than 20 items and the furthest visible item is exactly 20
                    // from the end; or the list holds 20 items or fewer. Example: with 60 items a
                    // load starts at position 40 and again at 59. An empty list gives -1 on both
                    // sides of the first test.
                    if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                        loadNextPage();
                    } else if (totalItemCount > pageThreshold) {
                        if (lastVisibleItem == totalItemCount - pageThreshold) {
                            loadNextPage();
                        }
                    } else {
                        loadNextPage();
                    }
                }
            }

            private void loadNextPage() {
                try {
                    // Skipped while a request is pending; otherwise page advances before the
                    // request, so the reply is appended.
                    if (loading) return;
                    page = page + 1;
                    loadPage();
                } catch (Exception e) {
                    LogUtils.exception(tag, e);
                }
            }
        });
        // Requests page 0 after the listener is in place; the loading flag set here makes the
        // listener wait for this reply.
        loadPage();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.fragment_portrail, null);
        return view;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        // Stops the refresh spinner on every reply; only a MagicListBean clears loading and
        // changes the list. A null or empty Items list leaves the list as it was, even for page 0,
        // and exceptions such as a null data field are logged rather than thrown.
        super.onSuccess(response);
        try {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            if (response instanceof MagicListBean) {
                MagicListBean magicListBean = (MagicListBean) response;
                loading = false;
                if (magicListBean.data.Items != null && magicListBean.data.Items.size() > 0) {
                    if (page == 0) {
                        adapter.replaceData(magicListBean.data.Items);
                    } else {
                        adapter.addAll(magicListBean.data.Items);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds after the base class has built the view; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the binding throws if unbind runs twice.
        unbinder.unbind();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Clears loading so the next scroll can ask again; page keeps the value it was already
        // advanced to.
        loading = false;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
