/*
 * Shows media in a grid with All, Video and Picture tabs, and leaves loading and item handling to
 * a PickerCallback. initData reads the config passed through newInstance, builds the grid and
 * adapter, and gives the adapter, empty-text view and preload view to the callback. It then picks
 * the starting tab from the config, and each tab change is reported through onItemSelected. The
 * callback must be set before initData to receive the adapter there; otherwise it only gets the
 * adapter when the fragment is shown again.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.luck.picture.lib.animators.AlphaInAnimationAdapter;
import com.luck.picture.lib.animators.SlideInBottomAnimationAdapter;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnPhotoSelectChangedListener;
import com.luck.picture.lib.listener.OnRecyclerViewPreloadMoreListener;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.ui.picselect.listener.PickerCallback;
import com.aldatro.video.utils.StatusBarUtils;

import java.util.List;

public class PicSelectFragment extends JFTBaseFragment implements OnPhotoSelectChangedListener, OnRecyclerViewPreloadMoreListener {


    @BindView(2131297785) RecyclerPreloadView mRecyclerView;
    @BindView(2131298441) TextView tvAll;
    @BindView(2131298502) TextView mTvEmpty;
    @BindView(2131298685) TextView tvVideo;
    @BindView(2131298587) TextView tvPic;
    /**
     * rlTop is hidden when chooseMode is image-only or video-only.
     */
    @BindView(2131297954) View rlTop;
    /**
     * ButterKnife view binding unbinder
     */
    private Unbinder unbinder;
    /**
     * PickerCallback event handler
     */
    public PickerCallback eventHandler;

    /**
     * Picture selection configuration
     */
    protected PictureSelectionConfig config;

    /**
     * 是否需要刷新列表
     */
    protected boolean needRefresh =false;
    /**
     * Adapter for displaying media
     */
    protected MyCustomPictureImageGridAdapter adapter;

    /**
     * Records the tab, marks only its label as selected and reports it to the handler; 0 is All, 1
     * is Video, and any other value, not just 2, selects Picture. It notifies even when the tab is
     * unchanged, so click handling checks isSelected first.
     */
    private void selectTab(int type) {
        this.currentTab = type;
        if(type==0){
            this.tvAll.setSelected(true);
            this.tvVideo.setSelected(false);
            this.tvPic.setSelected(false);
        }else if(type==1){
            this.tvAll.setSelected(false);
            this.tvVideo.setSelected(true);
            this.tvPic.setSelected(false);
        }else {
            this.tvAll.setSelected(false);
            this.tvVideo.setSelected(false);
            this.tvPic.setSelected(true);
        }
        if(this.eventHandler!=null){
            eventHandler.onItemSelected(currentTab);
        }
    }

    /**
     * Starts at 0, but initData always calls selectTab, so afterwards the value is 1 or 2 until
     * the user taps All.
     */
    private int currentTab=0;
    /**
     * Creates a new instance of PicSelectFragment with the provided configuration.
     *
     * @param config The picture selection configuration.
     * @return A new instance of PicSelectFragment.
     */
    public static PicSelectFragment newInstance(PictureSelectionConfig config) {
        // The config travels in the arguments under the key initData reads back, so it comes back
        // when the framework recreates the fragment.
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        PicSelectFragment fragment = new PicSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initializes views and fields
     */
    @Override
    public void initData() {
        super.initData();


        this.config = (PictureSelectionConfig) getArguments().getSerializable("config");
        int chooseMode = this.config.chooseMode;

        StringUtils.tempTextFont(mTvEmpty, chooseMode);
        // Configure grid layout
        this.mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(this.config.imageSpanCount <= 0 ? 1 : this.config.imageSpanCount,
                ScreenUtils.dip2px(getContext(), 8), false));
        // A span count of zero or less falls back to one column, and the spacing decoration uses
        // the same count; for example, imageSpanCount 4 gives four columns separated by 8dp
        // converted to pixels.
        this.mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), this.config.imageSpanCount <= 0 ? 1 : this.config.imageSpanCount));
        // Without paging the list is marked fixed-size; with paging the preload view gets a
        // bottom-row threshold of 2 and this fragment as its preload listener.
        if (!this.config.isPageStrategy) {
            this.mRecyclerView.setHasFixedSize(true);
        } else {
            this.mRecyclerView.setReachBottomRow(2);
            this.mRecyclerView.setOnRecyclerViewPreloadListener(this);
        }

        // Remove animations
        RecyclerView.ItemAnimator animator = this.mRecyclerView.getItemAnimator();
        if (animator != null) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            this.mRecyclerView.setItemAnimator(null);
        }

        // Configure adapter
        this.adapter = new MyCustomPictureImageGridAdapter(getContext(), this.config);
        this.adapter.setOnPhotoSelectChangedListener(this);
        int animationMode = this.config.animationMode;
        // animationMode 1 wraps the adapter in an alpha fade-in, 2 in a slide-in from the bottom,
        // and any other value uses it directly; the unwrapped adapter is the one given to the
        // handler and refreshed by refreshAdapter.
        if (animationMode != 1) {
            if (animationMode != 2) {
                this.mRecyclerView.setAdapter(this.adapter);
            } else {
                this.mRecyclerView.setAdapter(new SlideInBottomAnimationAdapter(this.adapter));
            }
        } else {
            this.mRecyclerView.setAdapter(new AlphaInAnimationAdapter(this.adapter));
        }

        // Initialize event handler if present
        if (this.eventHandler != null) {
            this.eventHandler.setImageGridAdapter(this.adapter);
            // mTvEmpty is passed as the handler's title view.
            this.eventHandler.setTitleView(mTvEmpty);
            this.eventHandler.setPreloadView(this.mRecyclerView);
        }
        // Image-only mode starts on Picture and video-only on Video, both hiding rlTop; any other
        // mode starts on Video with rlTop shown.
        if(chooseMode==PictureMimeType.ofImage()){
            selectTab(2);
            rlTop.setVisibility(View.GONE);
        }else if(chooseMode==PictureMimeType.ofVideo()){
            selectTab(1);
            rlTop.setVisibility(View.GONE);
        }else {
            selectTab(1);
        }
        // These flags override the choice above by selecting Picture again, and each selectTab
        // call notifies the handler, so video-only mode with isTemplate reports 1 and then 2.
        if(config.isTemplate){
            selectTab(2);
        }
        if (config.isBookTemp){
            selectTab(2);
        }

    }

    /**
     * Sets up the status bar for this fragment
     *
     * @param views Views passed by the base fragment
     */
    @Override
    public void initViews(View... views) {
        // Hides the base fragment's title and applies the status bar style; the views argument is
        // not read.
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    /**
     * Handles media list updates
     *
     * @param list Updated media list
     */
    @Override
    public void onChange(List list) {
        // Without a handler the reported list change is dropped.
        if (eventHandler != null) {
            eventHandler.onMediaListLoaded(list);
        }
    }

    /**
     * Creates fragment view
     *
     * @param inflater           Layout inflater
     * @param container          Parent view group
     * @param savedInstanceState Previous saved state
     * @return Created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent and binds the annotated views; the unbinder is kept for
        // onDestroyView.
        View view = getLayoutInflater().inflate(com.aldatro.video.R.layout.fragment_pic_select, null);
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Cleans up when view is destroyed
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and their click listeners; a second call throws, so this must run
        // once per created view.
        this.unbinder.unbind();
    }

    /**
     * Handles fragment visibility changes
     *
     * @param hidden Current hidden state
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the handler gets this adapter back, and a pending needRefresh
        // re-reports the current tab once before the flag is cleared; with no handler the flag
        // stays set.
        if (!hidden && this.eventHandler != null) {
            this.eventHandler.setImageGridAdapter(this.adapter);
            if(needRefresh){
                selectTab(currentTab);
                needRefresh = false;
            }
        }
    }

    /**
     * Handles item clicks
     *
     * @param item     Clicked item
     * @param position Item position
     */
    @Override
    public void onPictureClick(Object item, int position) {
        onPictureClick((LocalMedia) item, position);
    }



    /**
     * Notifies the event handler when the list reaches its end
     */
    @Override
    public void onRecyclerViewPreloadMore() {
        // Loading more is left to the handler; without one nothing happens.
        if (eventHandler != null) {
            eventHandler.onLoadStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Forwards camera requests to the event handler
     */
    @Override
    public void onTakePhoto() {
        // The camera action becomes a data refresh on the handler rather than opening a camera
        // here.
        if (eventHandler != null) {
            eventHandler.onDataRefresh();
        }
    }

    @OnClick
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        int id = view.getId();
        // A tap on the already selected tab returns early, so the handler is not told about the
        // same tab twice.
        if(id== com.aldatro.video.R.id.tv_all){
            if(tvAll.isSelected()){
                return;
            }
            selectTab(0);
        }else if(id==com.aldatro.video.R.id.tv_video){
            if(tvVideo.isSelected()){
                return;
            }
            selectTab(1);
        }else if(id==com.aldatro.video.R.id.tv_pic){
            if(tvPic.isSelected()){
                return;
            }
            selectTab(2);
        }
    }

    /**
     * Handles item clicks
     *
     * @param media    Clicked media item
     * @param position Item position
     */
    public void onPictureClick(LocalMedia media, int position) {
        // Forwards the media and its grid position to the handler; without one the click is
        // ignored.
        if (eventHandler != null) {
            eventHandler.onMediaClick(media, position);
        }

    }

    /**
     * Refreshes the adapter
     */
    public void refreshAdapter() {
        // Redraws every item of the inner adapter, and does nothing before initData has created
        // it.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the PickerCallback
     *
     * @param eventHandler The event handler
     */
    public void setOnHandlePicSelectFragmentEvent(PickerCallback eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * 设置是否需要刷新列表
     *
     * @param needRefresh 是否需要刷新
     */
    public void setNeedRefresh(boolean needRefresh) {
        // The flag is only read in onHiddenChanged, when the fragment is shown with a handler set.
        this.needRefresh = needRefresh;
    }

    /**
     * Creates content view
     *
     * @return null as this fragment doesn't provide content
     */
    @Override
    public View createContentView() {
        // Returns null; the view comes from onCreateView instead.
        return null;
    }
}
