/*
 * Hosts the material library as a tab strip over a ViewPager, built from material groups fetched
 * from the server. The group list is requested when listeners are set up, when the tab is shown
 * again without groups, and on reload. onSuccess clears the child list and hands it, with the
 * pager and tab strip, to TemplateHelper. As a PickerCallback it passes adapters, preload views,
 * titles, clicks and selection changes on to eventHandler when one is set. It also keeps the last
 * adapter so it can hand it over again when shown.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.MaterialVideoGroupBean;
import com.aldatro.video.ui.fragments.template.TemplateHelper;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.ui.picselect.listener.PickerCallback;
import com.aldatro.video.ui.picselect.listener.SelectionCallback;
import com.aldatro.video.utils.StatusBarUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MaterialLibFragment extends JFTBaseFragment implements PickerCallback, SelectionCallback {


    @BindView(R.id.viewpagertab)
    SmartTabLayout viewpagertab;
    @BindView(R.id.viewpager)
    ViewPager viewpager;


    private Unbinder binder;
    private MaterialVideoGroupBean groupBean;
    /**
     * Child tab fragments; emptied on each group response before the tabs are set up, and walked
     * by refreshFragments.
     */
    List<JFTBaseFragment> fragments = new ArrayList<>();
    /**
     * Outer host for everything forwarded here; every forwarding method checks it for null.
     */
    public PickerCallback eventHandler;
    protected PictureSelectionConfig config;
    private SelectionCallback tabListener;
    /**
     * Last adapter a child handed over; sent to the host again in onHiddenChanged.
     */
    protected MyCustomPictureImageGridAdapter adapter;

    /**
     * Only the config is passed; initData reads it back under the same key.
     */
    public static MaterialLibFragment newInstance(PictureSelectionConfig config) {
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        MaterialLibFragment fragment = new MaterialLibFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView() {
        return null;
    }

    @Override
    public void initData() {
        super.initData();
        config = (PictureSelectionConfig) getArguments().getSerializable("config");
    }

    @Override
    public void initViews(View... views) {
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());

    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The picker adds this tab when it is first shown, and a fragment added shown gets no
        // onHiddenChanged: the groups load here, as MaterialImageTabFragment's do.
        presenter.listMaterialGroups(new RequestOptions(false, true, this));
    }

    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        try {
            if (response instanceof MaterialVideoGroupBean) {
                groupBean = (MaterialVideoGroupBean) response;
                // Cleared first so that a repeated group response does not leave old children in
                // the list that refreshFragments walks.
                fragments.clear();
                TemplateHelper.getInstance().setupVideoTabs(config, fragments, this, viewpagertab, viewpager, groupBean);
            }
        } catch (Exception e) {
            // Errors while setting up tabs are logged and not rethrown.
            LogUtils.exception(tag, e);
        }
    }

    @Override
    public void onLoadStart() {

    }

    /**
     * Forwarded unchanged when eventHandler is set and dropped otherwise, as are the title, list
     * and click methods below.
     */
    @Override
    public void setPreloadView(RecyclerPreloadView mRecyclerView) {
        if (eventHandler != null)
            eventHandler.setPreloadView(mRecyclerView);
    }

    @Override
    public void onDataRefresh() {

    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and bound; every group request goes through the presenter
        // created here.
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.fragment_templatevedio, null);
        binder = ButterKnife.bind(this, view);
        presenter = new ApiRequests(this);
        userManager = JFTBaseApplication.instance.getUserConfig();
        getViewDelegate().applySettings(JFTBaseApplication.instance.getSettings());
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binder.unbind();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Both must be set, and the adapter stays null until a child has handed one over.
            if (eventHandler != null && adapter != null) {
                eventHandler.setImageGridAdapter(adapter);
            }
            // Groups that have not come yet are asked for again when the tab is shown again.
            // Once groupBean is set, showing it again does not refetch, while onReload always does.
            if (groupBean == null)
                presenter.listMaterialGroups(new RequestOptions(false, true, this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @OnClick({R.id.bt_back})
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.bt_back:
                // The back button reports index 4 and count 0 to the tab listener, if one is set.
                if (tabListener != null)
                    tabListener.onSelectionChanged(4, 0);
                break;
        }
    }

    public void refreshFragments() {
        // Each child is cast to MaterialVideoLibFragment, and its grid is redrawn.
        for (JFTBaseFragment fragment : fragments) {
            ((MaterialVideoLibFragment) fragment).refreshAdapter();
        }
    }

    @Override
    public void onSelectionChanged(int index, int count) {

    }

    public void setOnTabSelectListener(SelectionCallback listener) {
        this.tabListener = listener;
    }

    @Override
    public void setImageGridAdapter(MyCustomPictureImageGridAdapter adapter) {
        // Stored before forwarding so that onHiddenChanged can give the same adapter to the host
        // later.
        this.adapter = adapter;
        if (eventHandler != null)
            eventHandler.setImageGridAdapter(adapter);
    }

    /**
     * Until this is called, every forward is dropped.
     */
    public void setOnHandlePicSelectFragmentEvent(PickerCallback eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public void setTitleView(TextView mTvPictureTitle) {
        if (eventHandler != null)
            eventHandler.setTitleView(mTvPictureTitle);
    }

    @Override
    public void onMediaListLoaded(List<LocalMedia> mediaList) {
        if (eventHandler != null)
            eventHandler.onMediaListLoaded(mediaList);
    }

    @Override
    public void onMediaClick(LocalMedia media, int position) {
        if (eventHandler != null)
            eventHandler.onMediaClick(media, position);
    }

    @Override
    public void onReload() {
        super.onReload();
        presenter.listMaterialGroups(new RequestOptions(false, true, this));
    }
}
