/*
 * Shows the stored image favorites in the inherited grid instead of loading them from the network.
 * loadData reads MaterialFavoriteManager.getImageFavorites, binds the list and toggles the empty
 * label. It runs on the first initData, each time the page becomes visible and whenever the
 * adapter reports a data change. Pull refresh and load more are turned off, and onSuccess is
 * empty, so network responses change nothing.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.os.Bundle;
import android.view.View;

import com.base.basemodule.model.BaseResponse;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class MaterialImageFavoriteFragment extends MaterialImgLibFragment {
    public static MaterialImageFavoriteFragment newInstance(PictureSelectionConfig config) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("config", config);
        MaterialImageFavoriteFragment fragment = new MaterialImageFavoriteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void initData() {
        super.initData();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnableRefresh(false);
            mSwipeRefreshLayout.setEnableLoadMore(false);
        }
        stopRefresh();
        loadData(true);  // 首次加载
        if (adapter != null){
            // Any data change reported by the adapter triggers a full reload from storage.
            adapter.setAdapterDataListener(this::reloadFavorites);
        }
    }

    @Override
    public void onSuccess(BaseResponse baseResponse) {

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
    private void reloadFavorites(){
        loadData(true);
    }

    @Override
    public void loadData(boolean isRefresh) {
        List<LocalMedia> mediaList = MaterialFavoriteManager.getImageFavorites();
        if (adapter != null) {
            adapter.bindData(mediaList);
        }
        if (tvEmpty != null) {
            // INVISIBLE keeps the label's space in the layout while there are favorites.
            tvEmpty.setVisibility(mediaList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
        stopRefresh();
    }

}
