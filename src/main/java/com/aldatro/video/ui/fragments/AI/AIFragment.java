/*
 * Shows a two-column staggered grid of AI features and sends each tap to a matching screen or
 * preview. initViews builds the grid and a black title bar. initData asks the presenter for the
 * feature list, and onDataLoaded puts the optional header first, then the items, into the adapter.
 * Taps are routed by feature id to fixed ARouter paths, to an image picker, to a web page or to an
 * effect preview dialog. needsReload is set when a request fails and cleared when data arrives, so
 * showing the fragment again retries the load.
 */
package com.aldatro.video.ui.fragments.AI;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.NetworkUnavaliableError;
import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.FeatureAIListResponse;
import com.aldatro.video.model.ImageEffectsListBean;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class AIFragment extends JFTBaseFragment {



    /**
     * 列表 RecyclerView
     */
    @BindView(R.id.listView)
    RecyclerView listView;



    /**
     * ButterKnife binding made in onCreateView against the view from super; onDestroyView releases
     * it, which also sets listView back to null.
     */
    private Unbinder binder;
    /**
     * Stays null until setupRecyclerView runs, which is why onDataLoaded checks it before filling
     * the list.
     */
    private AIItemAdapter adapter;


    /**
     * Set by onErrorResponse and cleared at the start of onDataLoaded; onHiddenChanged reads it to
     * decide whether to call initData again.
     */
    private boolean needsReload = false;

    /**
     * GAP_HANDLING_NONE keeps the layout manager from moving items between the two columns to
     * close gaps, so cards stay in the column they were first placed in.
     */
    private void setupRecyclerView() {
        int spanCount = 2;
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        listView.setLayoutManager(layoutManager);

        // The host activity is cast to JFTBaseActivity for the adapter, so hosting this fragment
        // in any other activity fails here with ClassCastException.
        adapter = new AIItemAdapter(((JFTBaseActivity) getActivity()), this::onFeatureClick);
        listView.setAdapter(adapter);
    }

    /**
     * At most one preview dialog is tracked; showPreviewDialog dismisses the old one before
     * replacing it.
     */
    private AIEffectPreviewDialog previewDialog;

    /**
     * Chooses the action by the server-given item.id. For example, "eraser" opens the picker and
     * then the image fix screen. An id outside the listed cases falls to default, which opens the
     * effect preview.
     */
    private void onFeatureClick(FeatureAIListResponse.FeatureItem item) {
        switch (item.id) {
            case "faceplay":
                ARouter.getInstance().build("/ui/same/FaceMagicActivity").navigation();
                break;
            case "videoScript":
                ARouter.getInstance().build("/ui/script/WordScriptActivity").navigation();
                break;
            case "photofaceart":
                ARouter.getInstance().build("/xiezhen/PortraitActivity").navigation();
                break;

            case "seamlessStitching":

                break;
            case "eraser":
                pickImage();
                break;
            case "url":
                // For "url" items the item's directUrl is passed to the web screen as the loadUrl
                // extra.
                ARouter.getInstance().build("/ui/other/WebActivity").withString("loadUrl", item.directUrl).navigation();
                break;

            default: {
                // Copies the feature into the effect model the dialog expects: id becomes type,
                // preview becomes snapshot, and sourceNeedFace becomes faceRequired.
                ImageEffectsListBean.Item itemEffects = new ImageEffectsListBean.Item();
                itemEffects.title = item.title;
                itemEffects.type = item.id;
                itemEffects.snapshot = item.preview;
                itemEffects.faceRequired = item.sourceNeedFace;
                itemEffects.tryTimes = item.tryTimes;
                showPreviewDialog(itemEffects);
                break;
            }

        }

    }

    /**
     * Requests a single image; only the first result's local path is used.
     */
    private void pickImage() {
        MediaFileUtils.pickImage(getActivity(), 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                // A null or empty result ends here without opening any screen.
                if (result == null || result.size() <= 0) return;
                String path = result.get(0).getLocalPath();

                ARouter.getInstance().build("/ui/edit/func/ImageFixActivity")
                        .withString("imageUrl", path)
                        .navigation();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * needsReload is cleared before any check, so a success still counts even when the adapter is
     * missing or the data throws.
     */
    private void onDataLoaded(FeatureAIListResponse featureListResponse) {
        needsReload = false;
        try {
            FeatureAIListResponse.Data data = featureListResponse.data;
            // adapter exists only after setupRecyclerView has run in initViews.
            if (adapter == null) {
                return;
            }
            ArrayList<FeatureAIListResponse.FeatureItem> list = new ArrayList<>();
            // The header is flagged so the adapter gives it view type 0 and full width. For
            // example, header H with items [A, B] becomes [H, A, B].
            FeatureAIListResponse.FeatureItem header = data.header;
            if (header != null) {
                header.isHeader = true;
                list.add(header);
            }
            list.addAll(data.items);
            adapter.setItems(list);

        } catch (Exception e) {
            // A null data or data.items throws inside the try and ends here, so it is logged and
            // the grid keeps its old contents.
            LogUtils.exception(tag, e);
        }
    }


    private void showPreviewDialog(ImageEffectsListBean.Item item) {
        // dismissAllowingStateLoss lets the old dialog close even after the state has been saved,
        // where a plain dismiss would throw.
        if (previewDialog != null) {
            previewDialog.dismissAllowingStateLoss();
        }
        previewDialog = new AIEffectPreviewDialog(item);
        // With no fragment manager, for example when the fragment is detached, the dialog is built
        // but never shown.
        if (getFragmentManager() != null) {
            previewDialog.showDialogSafely(getFragmentManager(), "AIEffectPreviewDialog");
        }

    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setupRecyclerView();


        showTitleBar();
        setTitleText("玩法");
        setTitleBarColor(R.color.black);
        setTitleColor(R.color.white);
        setStatusBarColor(R.color.black);


        // Turns light status bar mode off to match the black bar colors set just above.
        StatusBarUtils.setLightStatusBar(false, getActivity());

    }


    @Override
    public View createContentView() {
        // Inflated with a null parent, so layout params on the layout root are not applied at this
        // point.
        return getLayoutInflater().inflate(R.layout.fragment_ai, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fields are bound to the root built by super, so listView is found inside the content
        // view.
        binder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binder.unbind();
    }


    /**
     * Reloads only when the fragment becomes visible again after a failed request; a loaded list
     * is not fetched again on each show.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (needsReload) {
                initData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void initData() {
        super.initData();
        // Each super call keeps the base listener's own handling running before the fragment adds
        // its own.
        presenter.listAiFeatures(new RequestOptions(false, true, new CacheableResponseListener<FeatureAIListResponse>() {
            @Override
            public void onSuccess(FeatureAIListResponse response, String cacheKey, ResponseCallback<FeatureAIListResponse> callback) {
                super.onSuccess(response, cacheKey, callback);
                onDataLoaded(response);
            }

            @Override
            public void onErrorResponse(VolleyError error2) {
                super.onErrorResponse(error2);

                // Only a missing network shows a message; any other error is silent, but every
                // error still sets needsReload.
                if (error2 instanceof NetworkUnavaliableError) {
                    showMessage("网路异常，请检查网络");
                }
                needsReload = true;
            }
        }));
    }


}
