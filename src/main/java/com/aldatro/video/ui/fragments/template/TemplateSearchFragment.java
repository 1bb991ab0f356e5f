/*
 * Searches templates by keyword and shows the results in a two-column staggered grid. Pressing the
 * keyboard's search action with a non-empty key calls search, which shows a loading indicator and
 * asks the presenter. A successful response replaces the grid's data. Tapping a result opens a
 * preview dialog over the full result list. The host activity must be a JFTBaseActivity, because
 * toasts and loading calls go through that cast.
 */
package com.aldatro.video.ui.fragments.template;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.adapter.MySameItemAdapter;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.PhotoMovieListBean;
import com.aldatro.video.model.PhotoMovieSearchResponse;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.popwindow.SamePreviewDialog;

/**
 * fragment 模板搜索
 */
@SuppressLint("NonConstantResourceId")
public class TemplateSearchFragment extends JFTBaseFragment {

    private Unbinder unbinder;
    @BindView(R.id.etKey)
    EditText etKey;
    @BindView(R.id.rv_sames)
    RecyclerView rvSames;
    private MySameItemAdapter adapter;
    private SamePreviewDialog previewDialog;

    @Override
    public void initData() {
        super.initData();
        etKey.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Two staggered columns. GAP_HANDLING_NONE means items are never moved to close gaps. This
     * runs from initViews, so the adapter exists before any result arrives.
     */
    private void initRecyclerView() {

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        rvSames.setLayoutManager(staggeredGridLayoutManager);
        rvSames.setItemViewCacheSize(100);
        rvSames.setAdapter((adapter = new MySameItemAdapter(getContext(), this::showPreview)));
    }

    /**
     * Handles only the search action. An empty key shows a toast and sends nothing. The method
     * always returns false, so the event is never reported as consumed.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String key = etKey.getText().toString();
            if (TextUtils.isEmpty(key)) {
                ((JFTBaseActivity) getActivity()).showToast("请输入搜索关键字");
                return false;
            }
            search(key);
        }
        return false;
    }

    /**
     * The loading indicator is dismissed on both the success and the error path. A response with
     * no data at either level leaves the previous results in place.
     */
    private void search(String key) {
        JFTBaseActivity activity = ((JFTBaseActivity) getActivity());
        activity.showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        presenter.searchPhotoMovies(key, new RequestOptions(false, false, new ActivityResponseListener<PhotoMovieSearchResponse>(activity) {

            @Override
            protected void onSuccess(PhotoMovieSearchResponse response) {
                activity.dismissLoadingLater();
                if (response.data == null || response.data.data == null) {
                    return;
                }
                adapter.setData(response.data.data);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                activity.showToast("换一个搜索关键字试试");
                activity.dismissLoadingLater();
            }
        }));
    }

    /**
     * Closes any open preview first, so only one shows, and passes all loaded results with the
     * tapped item. The dialog opens only when a fragment manager is available.
     */
    private void showPreview(PhotoMovieListBean.PhotoMovieItem photoMovieItem) {
        if (previewDialog != null) {
            previewDialog.dismissAllowingStateLoss();
        }
        previewDialog = new SamePreviewDialog(adapter.getPhotoMovieItems(), photoMovieItem, "");
        if (getFragmentManager() != null) {
            previewDialog.showSafely(getFragmentManager(), "SamePreviewDialog");
        }
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);

        StatusBarUtils.setStatusBarVisible(false, getActivity());
        StatusBarUtils.setLightStatusBar(false, getActivity());
        initRecyclerView();
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.temp_fragment_search, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Kept so onDestroyView can clear the bound fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
