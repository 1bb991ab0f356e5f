/*
 * Shows a two-column grid of effect items for one category; tapping an item opens a preview dialog
 * for it. newInstance stores the category and an ItemProvider. initData builds the grid and asks
 * the provider for that category's items. ButterKnife binds the views in onCreateView and unbinds
 * them in onDestroyView, which nulls the fields.
 */
package com.aldatro.video.ui.imgeffects;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.ImageEffectsListBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.ui.fragments.AI.AIEffectPreviewDialog;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.RoundedCornerTransformation;

import java.util.List;

public class ImageEffectsFragment extends JFTBaseFragment {
    private Unbinder unbinder;
    /**
     * Supplies the items in initData; when null, the adapter is given no data.
     */
    private ItemProvider provider;
    public PhotoMovieCategoryBean.Category category;
    @BindView(2131297623)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(2131298119)
    RecyclerView rvSames;
    private RecyclerAdapter<ImageEffectsListBean.Item> adapter;
    private AIEffectPreviewDialog previewDialog;


    private void setupRecyclerView() {
        // Despite its name this is a two-column grid.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 2);
        rvSames.setLayoutManager(linearLayoutManager);
        // Keeps up to 100 off-screen item views cached instead of rebinding them.
        rvSames.setItemViewCacheSize(100);
        adapter = new RecyclerAdapter<ImageEffectsListBean.Item>(
                getContext(),
                new int[]{
                        2131493187
                }
        ) {
            // Always runs onViewClick, then opens the preview only when the clicked view's id is
            // not 0.
            private void onItemClick(ImageEffectsListBean.Item item, View v) {
                onViewClick(v);
                if (v.getId() != 0) {
                    showPreviewDialog(item);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Both bind overloads mark the holder non-recyclable before binding, so whichever
                // one RecyclerView calls, the holder is not reused for another position.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            protected void bindItem(RecyclerViewHelper helper, ImageEffectsListBean.Item item) {
                helper.setText(2131298671, "" + item.title);
                if (getActivity() != null) {
                    if (TextUtils.isEmpty(item.snapshot)) {
                        item.snapshot = buildSnapshotUrl(item.snapshot);
                    }
                    // Glide is tied to the host activity and rounds corners with a radius of 5;
                    // with no activity, loadImage is used instead.
                    Glide.with(getActivity()).load(item.snapshot).apply(new RequestOptions().transform(new RoundedCornerTransformation(5))).into((ImageView) helper.getView(2131297949));
                } else {
                    loadImage((ImageView) helper.getView(2131297949), item.snapshot, -1);
                }
                helper.setVisible(2131297315, false);
                // The whole item view opens the item, capturing the item bound here.
                helper.getItemView().setOnClickListener((v) -> {
                    onItemClick(item, v);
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
     * Appends an OSS video-snapshot processing query to the URL by plain concatenation.
     */
    private String buildSnapshotUrl(String url) {
        return url + "?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast";
    }


    /**
     * Sets category and provider directly on the instance rather than in arguments.
     */
    public static ImageEffectsFragment newInstance(PhotoMovieCategoryBean.Category category, ItemProvider provider) {
        ImageEffectsFragment movieTemplateFragment = new ImageEffectsFragment();
        movieTemplateFragment.category = category;
        movieTemplateFragment.provider = provider;
        return movieTemplateFragment;
    }

    private double savedValue = 0.0;

    /**
     * Dismisses any earlier preview first, so this fragment shows at most one.
     * dismissAllowingStateLoss does not throw if state is already saved.
     */
    private void showPreviewDialog(ImageEffectsListBean.Item item) {
        if (previewDialog != null) {
            previewDialog.dismissAllowingStateLoss();
        }
        previewDialog = new AIEffectPreviewDialog(item);
        // Without a fragment manager, the dialog is created but not shown.
        if (getFragmentManager() != null) {
            previewDialog.showDialogSafely(getFragmentManager(), "AIEffectPreviewDialog");
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Uses rvSames and mSwipeRefreshLayout, so it needs the binding done in onCreateView. The
        // adapter must exist before setData.
        setupRecyclerView();
        mSwipeRefreshLayout.setColorSchemeResources(2131100252);
        // Swipe-to-refresh is disabled; the layout is only coloured and, on error, told to stop
        // refreshing.
        mSwipeRefreshLayout.setEnabled(false);
        if (provider != null) {
            List<ImageEffectsListBean.Item> items = provider.getItems(category);
            adapter.setData(items);
        }
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());

    }

    @Override
    public View createContentView() {
        View view = getLayoutInflater().inflate(2131493157, null);
        return view;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The unbinder is kept so onDestroyView can clear the same binding.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, which is why onErrorResponse checks the
        // refresh layout first.
        unbinder.unbind();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Returns the items for a category. ImageEffectsActivity.getCategoryItems has this shape and
     * never returns null.
     */
    public interface ItemProvider {
        List<ImageEffectsListBean.Item> getItems(PhotoMovieCategoryBean.Category category);
    }
}
