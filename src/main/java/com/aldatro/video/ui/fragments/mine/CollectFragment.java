/*
 * Shows cached collected movies in a two-column staggered grid, with a "nothing collected" text
 * when the cache holds none. The list is reloaded when the fragment becomes visible, when a
 * SameCollectBean event arrives and when the preview dialog asks for a refresh. Loading reads the
 * cache on a background thread and posts the view updates back to the main thread. There, null
 * checks cover views that were unbound in the meantime. Tapping an item opens a preview dialog
 * over all the items in the adapter.
 */
package com.aldatro.video.ui.fragments.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.adapter.MySameItemAdapter;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.CacheListMovie;
import com.aldatro.video.model.PhotoMovieListBean.PhotoMovieItem;
import com.aldatro.video.model.SameCollectBean;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.popwindow.SamePreviewDialog;

import java.util.List;

public class CollectFragment extends JFTBaseFragment {
    @BindView(R.id.rv_sames)
    RecyclerView rvSames;
    @BindView(R.id.tv_no_collected)
    TextView tvNoCollected;

    private Unbinder unbinder;
    /**
     * Created in setupRecyclerView; the background load checks it for null before using it.
     */
    private MySameItemAdapter adapter;

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
        setupRecyclerView();
    }

    @Override
    public View createContentView() {
        LayoutInflater mInflater = getLayoutInflater();
        return mInflater.inflate(2131492930, null);
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof SameCollectBean) {
            loadCollectedMovies();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        loadCollectedMovies();
    }

    private void setupRecyclerView() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the layout manager from moving items between the two columns to
        // close gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rvSames.setLayoutManager(layoutManager);
        // Up to 100 off-screen item views are kept before they go back to the shared recycling
        // pool.
        rvSames.setItemViewCacheSize(100);
        adapter = new MySameItemAdapter(getActivity(), new MySameItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(PhotoMovieItem photoMovieItem) {
                showPreview(photoMovieItem);
            }
        });
        rvSames.setAdapter(adapter);
    }

    private void loadCollectedMovies() {
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                // A null cache, a null item list and an empty list all count as empty. In each of
                // those cases the text is shown and the adapter is cleared; only a list with at
                // least one item replaces the adapter data.
                CacheListMovie cacheListMovie = DataCache.getInstance().get("cacheListMovie", CacheListMovie.class);
                if (cacheListMovie != null && cacheListMovie.items != null && cacheListMovie.items.size() > 0) {
                    List<PhotoMovieItem> newList = cacheListMovie.items;
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // The views may already be nulled by unbind when this runnable runs,
                            // so each one is checked first.
                            if (tvNoCollected != null) {
                                tvNoCollected.setVisibility(View.GONE);
                            }
                            if (adapter != null) {
                                adapter.setData(newList);
                            }
                        }
                    });
                } else {
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (tvNoCollected != null) {
                                tvNoCollected.setVisibility(View.VISIBLE);
                            }
                            if (adapter != null) {
                                adapter.clear();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 弹出预览框
     */
    private void showPreview(PhotoMovieItem photoMovieItem) {
        try {
            // The dialog gets every item in the adapter along with the tapped item.
            final SamePreviewDialog tipDialog = new SamePreviewDialog(adapter.getPhotoMovieItems(), photoMovieItem);
            // The dialog is shown through the child fragment manager, and only when
            // getFragmentManager is not null.
            if (getFragmentManager() != null) {
                tipDialog.showSafely(getChildFragmentManager(), "SamePreviewDialog2");
            }
            // A refresh request from the dialog reloads the grid from the cache.
            tipDialog.setRefreshListener(new SamePreviewDialog.RefreshListener() {
                @Override
                public void refresh() {
                    loadCollectedMovies();
                }
            });
        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged with this fragment's tag
            // and not passed on.
            LogUtils.exception(tag, e);
        }
    }
}
