/*
 * Shows one category of voices as a five-column grid of square cells. newInstance stores the
 * category, and initData builds the adapter from its items. The fragment keeps no selection
 * itself: it asks selectListener which item is selected when binding each cell, and reports taps
 * to it before rebinding every cell so the selection mark moves. The swipe-refresh layout is shown
 * but never refreshes.
 */
package com.aldatro.video.ui.edit.func;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.R;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.TTSListBean;
import com.aldatro.video.utils.StatusBarUtils;

public class TextReadSelectFragment extends JFTBaseFragment {
    private Unbinder unbinder;
    @BindView(2131297623)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set only by newInstance; if null, the grid stays empty.
     */
    public TTSListBean.CategoryItem categoryItem;
    private RecyclerAdapter<TTSListBean.Item> adapter;
    @BindView(2131298119)
    RecyclerView rvSames;
    /**
     * Owns the current selection; without it taps do nothing and no cell shows as selected.
     */
    private SelectListener selectListener;

    private void initRecyclerView() {
        // Five columns with 6dp gaps; false leaves the outer edges without spacing.
        rvSames.addItemDecoration(new GridSpacingItemDecoration(5, DensityUtils.dpToPx(getActivity(), 6.0F), false));
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        rvSames.setLayoutManager(gridLayoutManager);
        rvSames.setItemViewCacheSize(100);
        // Width left after six 6dp gaps, split five ways: on a 1080px screen at 3x density, 6dp is
        // 18px, so (1080 - 108) / 5 = 194 after integer division.
        final int itemSize = (DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dpToPx(getActivity(), 6.0F) * 6) / 5;
        // The image is one gap smaller than its cell, 194 - 18 = 176 in the example above.
        final int imageSize = itemSize - DensityUtils.dpToPx(getActivity(), 6.0F);
        adapter = new RecyclerAdapter<TTSListBean.Item>(getActivity(), new int[]{2131493240}) {

            private void onItemClick(TTSListBean.Item item, View v) {
                if (selectListener != null) {
                    selectListener.onItemSelected(item);
                }
                // Rebinds every cell so the old selection's mark hides and the new one shows.
                notifyDataSetChanged();
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper helper, final TTSListBean.Item item) {
                LinearLayout rootView = (LinearLayout) helper.getView(2131297438);
                // Padding is cleared so the fixed cell size is not reduced further.
                rootView.setPadding(0, 0, 0, 0);
                GridLayoutManager.LayoutParams layoutParamsRoot = (GridLayoutManager.LayoutParams) rootView.getLayoutParams();
                layoutParamsRoot.width = layoutParamsRoot.height = itemSize;
                rootView.setLayoutParams(layoutParamsRoot);
                View ivIcon = helper.getView(R.id.ll_content);
                RelativeLayout.LayoutParams layoutParamsIv = (RelativeLayout.LayoutParams) ivIcon.getLayoutParams();
                layoutParamsIv.width = layoutParamsIv.height = imageSize;
                ivIcon.setLayoutParams(layoutParamsIv);
                ImageView ivRoot = (ImageView) helper.getView(2131297199);
                RelativeLayout.LayoutParams layoutParamsRootV = (RelativeLayout.LayoutParams) ivRoot.getLayoutParams();
                layoutParamsRootV.width = layoutParamsRootV.height = imageSize;
                ivRoot.setLayoutParams(layoutParamsRootV);
                helper.setText2(2131298567, item.title);
                helper.setText2(2131298491, item.desc);
                // Items match by id; TextUtils.equals treats two null ids as equal.
                boolean isSelected = selectListener != null && selectListener.getSelectedItem() != null && TextUtils.equals(selectListener.getSelectedItem().id, item.id);
                // INVISIBLE keeps the mark's space, so cells do not shift when selection changes.
                helper.getView(2131297199).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                ImageView ivSex = (ImageView) helper.getView(2131297288);
                ivSex.setColorFilter(TextReadSelectFragment.this.getResources().getColor(R.color.white));
                // Any gender other than "female", including null, gets the second icon.
                if ("female".equals(item.gender)) {
                    ivSex.setImageResource(2131231389);
                } else {
                    ivSex.setImageResource(2131231390);
                }
                helper.getRootView().setOnClickListener(v -> onItemClick(item, v));
            }
        };
        rvSames.setAdapter(adapter);

        if (categoryItem != null) {
            // The category's items go straight to the adapter; nothing here copies or filters
            // them.
            adapter.replaceData(categoryItem.items);
        }
    }

    public static TextReadSelectFragment newInstance(TTSListBean.CategoryItem categoryItem) {
        TextReadSelectFragment fragmentInfo = new TextReadSelectFragment();
        fragmentInfo.categoryItem = categoryItem;
        return fragmentInfo;
    }

    @Override
    public void initData() {
        super.initData();
        initRecyclerView();
        mSwipeRefreshLayout.setColorSchemeResources(2131100252);
        // Disabled and not refreshing, so a swipe never starts a reload.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public View createContentView() {
        // Inflated without a parent, so the root's own layout params are not applied here.
        return getLayoutInflater().inflate(2131493125, null);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public void onReloadData() {
        super.onReloadData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Bound to the view returned by the superclass; the unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets mSwipeRefreshLayout and rvSames to null, so they must not be used after the view is
        // destroyed.
        unbinder.unbind();
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Implemented by the host, which keeps the selected item and decides what a selection does.
     */
    public interface SelectListener {
        void onItemSelected(TTSListBean.Item item);

        TTSListBean.Item getSelectedItem();
    }
}
