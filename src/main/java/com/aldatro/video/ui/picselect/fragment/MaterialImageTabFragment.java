/*
 * Hosts the image material tabs and relays between them and the outer picker. loadTabGroups
 * fetches the group list through presenter. On success, TemplateHelper rebuilds tabFragments, the
 * pager and the tab strip, with this fragment passed in as the callback. PickerCallback calls from
 * the tabs, such as the grid adapter, preload view, title, clicks and media lists, are forwarded
 * to picSelectCallback when it is set. The groups load in initListeners, and load again when the
 * fragment is shown while groupBean is still null, for example after a failed request.
 */
package com.aldatro.video.ui.picselect.fragment;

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

import org.greenrobot.eventbus.EventBus;

import com.android.volley.VolleyError;
import com.base.networkmodule.f.RequestOptions;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.R;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.MaterialVideoGroupBean;
import com.aldatro.video.ui.fragments.template.TemplateHelper;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.ui.picselect.listener.PickerCallback;
import com.aldatro.video.ui.picselect.listener.SelectionCallback;
import com.aldatro.video.utils.StatusBarUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源版材料父级
 */
public class MaterialImageTabFragment extends JFTBaseFragment implements PickerCallback , SelectionCallback {

    private Unbinder unbinder;
    protected PictureSelectionConfig selectionConfig;
    public PickerCallback picSelectCallback;
    /**
     * Filled by TemplateHelper on each successful group load.
     */
    List<JFTBaseFragment> tabFragments = new ArrayList<>();
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.viewpagertab)
    SmartTabLayout viewpagertab;

    /**
     * Non-null once a load has succeeded; onHiddenChanged uses null to decide whether to request
     * the groups again.
     */
    private MaterialVideoGroupBean groupBean;
    private void loadTabGroups() {
        // The listener is bound to the host activity; its error handler only calls the base class,
        // so groupBean stays null after a failure.
        presenter.listImageMaterialGroups(new RequestOptions(false, true,
                new ActivityResponseListener<MaterialVideoGroupBean>((JFTBaseActivity) MaterialImageTabFragment.this.getActivity()) {
                    @Override
                    protected void onSuccess(MaterialVideoGroupBean data) {
                        groupBean = data;
                        // Cleared before rebuilding, so repeated loads do not stack fragments.
                        tabFragments.clear();
                        TemplateHelper.getInstance().setupImageTabs(selectionConfig, tabFragments, MaterialImageTabFragment.this,  viewpagertab, viewpager, groupBean);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);

                    }
                }));
    }

    /**
     * Last adapter reported by a tab, kept so it can be sent to the picker again when this
     * fragment is shown.
     */
    protected MyCustomPictureImageGridAdapter gridAdapter;
    public static MaterialImageTabFragment newInstance(PictureSelectionConfig config) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("config", config);
        MaterialImageTabFragment fragment = new MaterialImageTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        // Requires arguments, which newInstance always sets.
        selectionConfig = (PictureSelectionConfig) getArguments().getSerializable("config");
    }
    @Override
    public void initViews(View... views) {
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onDataRefresh() {

    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public View createContentView() {
        return null;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The first group request is made here, once the listeners are set up.
        loadTabGroups();
    }
    @Override
    public void setPreloadView(RecyclerPreloadView pRecyclerView) {
        if (picSelectCallback != null){
            picSelectCallback.setPreloadView(pRecyclerView);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the pager, tab strip and button are bound by ButterKnife.
        View view = getLayoutInflater().inflate(R.layout.fragment_material_image_libs, null);
        unbinder = ButterKnife.bind(this, view);
        presenter = new ApiRequests(this);
        userManager = JFTBaseApplication.instance.getUserConfig();
        getViewDelegate().applySettings(JFTBaseApplication.instance.getSettings());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound pager and tab strip and detaches the button's click listener.
        unbinder.unbind();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the picker gets back the last tab adapter, and a missing group list is
        // requested again.
        if (!hidden){
            // 绑定适配器
            if (picSelectCallback != null && gridAdapter!= null){
                picSelectCallback.setImageGridAdapter(gridAdapter);
            }
            if(groupBean == null){
                loadTabGroups();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @OnClick
    public void onViewClick(View v) {
        super.onViewClick(v);

        switch (v.getId()) {

            // The top-right button reports 4 and 1 to fragmentListener when one is set.
            case R.id.tv_right:
                if(fragmentListener != null){
                    fragmentListener.onSelectionChanged(4,1);
                }
                break;
        }
    }

    @Override
    public void setImageGridAdapter(MyCustomPictureImageGridAdapter pAdapter) {
        gridAdapter = pAdapter;
        if (picSelectCallback!= null){
            picSelectCallback.setImageGridAdapter(pAdapter);
        }

    }

    public void setOnHandlePicSelectFragmentEvent(PickerCallback picSelectCallback) {
        this.picSelectCallback = picSelectCallback;
    }

    @Override
    public void setTitleView(TextView tvTitle) {
        if(picSelectCallback!= null){
            picSelectCallback.setTitleView(tvTitle);
        }
    }

    /**
     * Only tabs that are MaterialImgLibFragment get refreshAdapter; other fragment types in the
     * list are skipped.
     */
    public void refreshTabFragments( ){
        for(JFTBaseFragment f : tabFragments){
            if(f instanceof MaterialImgLibFragment) {
                ((MaterialImgLibFragment) f).refreshAdapter();
            }
        }
    }

    /**
     * Set by the host; only the top-right button reads it.
     */
    private SelectionCallback fragmentListener;

    public void setFragmentListener(SelectionCallback listener) {
        this.fragmentListener = listener;
    }

    @Override
    public void onSelectionChanged(int selectType, int selectCount) {
    }

    @Override
    public void onMediaListLoaded(List<LocalMedia> mediaSet) {
       if(picSelectCallback!= null){
           picSelectCallback.onMediaListLoaded(mediaSet);
       }
    }

    @Override
    public void onMediaClick(LocalMedia media, int position) {
        if(picSelectCallback!= null){
            picSelectCallback.onMediaClick(media, position);
        }
    }
}
