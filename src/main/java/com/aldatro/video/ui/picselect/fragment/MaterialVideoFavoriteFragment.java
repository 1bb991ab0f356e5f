/*
 * Shows saved favorite videos, reusing the video-library grid but filling it from
 * MaterialFavoriteManager instead of a network request. Pull-to-refresh and load-more are turned
 * off, and the list reloads whenever the page becomes visible or the adapter reports a data
 * change. The empty onSuccess means any response passed to it leaves the grid unchanged.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.os.Bundle;
import android.view.View;

import com.base.basemodule.model.BaseResponse;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;

import java.util.List;

/**
 * 收藏的视频
 */
public class MaterialVideoFavoriteFragment extends MaterialVideoLibFragment {

    public MaterialVideoFavoriteFragment() {
    }

    public static MaterialVideoFavoriteFragment newInstance(PictureSelectionConfig config) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("config", config);
        MaterialVideoFavoriteFragment fragment = new MaterialVideoFavoriteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        // The parent setup runs first so the refresh layout and adapter exist before they are
        // configured and loaded here.
        super.initData();
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnableRefresh(false);  // 禁用下拉刷新
            mSwipeRefreshLayout.setEnableLoadMore(false);  // 禁用上拉加载
        }
        finishRefresh();
        loadData(true);
        if(adapter != null){
            // Reloads from the store after the adapter reports a change, so a removed favorite
            // disappears from the grid.
            adapter.setAdapterDataListener(new MyCustomPictureImageGridAdapter.AdapterDataListener() {
                @Override
                public void onDataChanged() {
                    loadData(true);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadData(true);
        }
    }

    /**
     * 加载收藏数据
     */
    @Override
    public void loadData(boolean tip) {
        List<LocalMedia> favorites = MaterialFavoriteManager.getVideoFavorites();
        if (adapter != null) {
            adapter.bindData(favorites);
        }
        if (tvEmpty != null) {
            tvEmpty.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
        finishRefresh();
    }

    @Override
    public void onSuccess(BaseResponse result) {
    }
}
