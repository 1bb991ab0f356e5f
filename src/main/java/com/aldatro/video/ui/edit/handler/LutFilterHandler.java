/*
 * Drives the LUT filter menu for the selected media asset. Filters are fetched through the
 * activity helper and grouped by groupId into one LutEffectFragment page each. The pages sit in a
 * ViewPager mirrored by a horizontal list of group names, and both share currentPage to keep tab
 * highlight and page in step. Choosing a filter in a page calls back onFilterSelected, which
 * writes the filter into the asset and has the editor apply it. The intensity slider writes filter
 * or keyframe intensity, and a current-time subscription moves the slider as playback advances.
 * showEditMenu binds the views, so it must run before the methods that use them.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.LutRemoteBean;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.fragments.mine.MineHelper;
import com.aldatro.video.ui.same.LutEffectFragment;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.VideoFilter;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LutFilterHandler<T extends TimelineHost> extends BaseEditHandler<T> implements LutEffectFragment.FilterSelectListener {
    private View applyAllButton;
    private ViewPager pager;
    /**
     * Index of the shown group; the pager listener and the group-name list both read and write it
     * to mark the selected tab.
     */
    private int currentPage = 0;
    /**
     * One page per filter group, rebuilt by refreshPages in the order of the group map.
     */
    private List<JFTBaseFragment> pageFragments = new ArrayList<>();
    private List<String> groupNames = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();


    private RecyclerAdapter<String> adapter;
    private LinearLayout filterPanel;
    private ImageView clearButton;
    private ImageView backButton;
    private RecyclerView filterList;
    /**
     * Filter list from the last response; it stays null until loaded, and showEditMenu uses that
     * to decide whether to fetch.
     */
    private List<LutRemoteBean.LutRemoteFilter> filters;

    private IndicatorSeekBar intensitySeekBar;
    /**
     * Last intensity set from the slider, starting at 80. onFilterSelected gives this value to a
     * newly chosen filter and to all keyframes of its asset.
     */
    private float intensity = 80;

    public LutFilterHandler(EditState editState, RelativeLayout parent, TimelineHandler<T> container) {
        super(editState, parent, container);
        // Keep the intensity slider in step with the playhead position
        disposables.add(editState.subscribeCurrentTime(this::updateIntensity));
    }

    /**
     * Attaches a new adapter over the current pages on each call, then restores currentPage. Only
     * selection changes are handled: they update currentPage and redraw the tabs.
     */
    private void setupPager(ViewPager pager, List<JFTBaseFragment> pageFragments, List<String> pageTitles) {
        MineHelper.SectionPagerAdapter sectionPagerAdapter = new MineHelper.SectionPagerAdapter(getActivity2().getSupportFragmentManager(),
                pageFragments, pageTitles);
        pager.setAdapter(sectionPagerAdapter);
        pager.setOffscreenPageLimit(1);
        pager.setCurrentItem(currentPage);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void onApplyAllClick(View view) {
        applyFilterToAll();
    }

    private void onBackClick(View view) {
        resetView();
    }

    private void onClearClick(View view) {
        clearFilter();
    }

    /**
     * Runs on every current-time change from the subscription. It sets the slider to the filter
     * intensity that KeyframeEditor gives for that time, so with keyframes the slider follows the
     * playhead. It does nothing before showEditMenu has bound the slider.
     */
    private void updateIntensity(Long aLong) throws Throwable {
        MediaAsset selectedMediaAsset = getSelectedMediaAsset();
        if (selectedMediaAsset == null) {
            return;
        }
        if (intensitySeekBar != null) {
            float filterIntensity = KeyframeEditor.getFilterIntensityAt(getComposition2(), selectedMediaAsset.filter, aLong);
            intensitySeekBar.setProgress(filterIntensity);
        }
    }

    /**
     * Requests the remote filter list, then stores the items and rebuilds the pages. Any exception
     * while handling the response is logged rather than thrown.
     */
    private void loadFilters(){
        getActivity2().activityHelper.listFilters(new RequestOptions(false, true, "LutFilterHandler", new
                CacheableResponseListener<LutRemoteBean>() {
            @Override
            public void onResponse(LutRemoteBean response) {
                super.onResponse(response);
                try {
                    filters = response.data.items;
                    refreshPages();
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        }));
    }

    /**
     * Gives every asset its own VideoFilter built from the selected filter's JSON, so the assets
     * do not share one filter object, then has the editor apply remote filters. Does nothing
     * without a selected asset or filter.
     */
    private void applyFilterToAll() {
        List<MediaAsset> assets = getComposition2().getAssets();
        if (getSelectedMediaAsset() == null || getSelectedMediaAsset().filter == null) {
            return;
        }
        VideoFilter filter = getSelectedMediaAsset().filter;
        for (MediaAsset asset : assets) {
            asset.filter = new VideoFilter((JsonObject) filter.toJson());
        }
        getEditor().applyRemoteFilters();
        getActivity2().showToast("已应用至全部");
    }

    /**
     * Rebuilds group names and pages from filters. The LinkedHashMap keeps groups in first-seen
     * order, so page i is the i-th distinct groupId, while tab names are the distinct groupNames
     * in first-seen order. Tabs and pages line up when each groupId has exactly one groupName. An
     * exception is logged and stops the rebuild where it occurred.
     */
    private void refreshPages() {
        if (filters == null){
            return;
        }
        try {
            groupNames.clear();
            pageFragments.clear();
            Map<String, List<LutRemoteBean.LutRemoteFilter>> fragmentMap = new LinkedHashMap<>();
            for (LutRemoteBean.LutRemoteFilter filter : filters) {
                if (!fragmentMap.containsKey(filter.groupId)) {
                    List<LutRemoteBean.LutRemoteFilter> fragmentFilters = new ArrayList<>();
                    fragmentFilters.add(filter);
                    fragmentMap.put(filter.groupId, fragmentFilters);
                } else {
                    List<LutRemoteBean.LutRemoteFilter> list = fragmentMap.get(filter.groupId);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(filter);
                    fragmentMap.put(filter.groupId, list);
                }
                if (!groupNames.contains(filter.groupName)) {
                    groupNames.add(filter.groupName);
                }
            }
            for (Map.Entry<String, List<LutRemoteBean.LutRemoteFilter>> entry : fragmentMap.entrySet()) {
                // Each page gets its group's filters, the selected asset's current filter, and
                // this handler as selection listener.
                JFTBaseFragment fragment = LutEffectFragment.newInstance(entry.getValue(), getSelectedMediaAsset().filter,this);
                pageFragments.add(fragment);
            }
            // The tab list and pager are refreshed only once showEditMenu has created them.
            if (adapter != null){
                adapter.replaceData(groupNames);
            }
            if (pager != null){
                setupPager(pager, pageFragments, pageTitles);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_edit_menu_lut;
    }

    /**
     * Clears the selected asset's filter through the same path as a selection, with an empty
     * storage directory.
     */
    private void clearFilter() {
        onFilterSelected(null, "");
    }

    /**
     * Without a selected asset the panel is hidden. INVISIBLE rather than GONE keeps the panel's
     * space, so the layout does not jump.
     */
    private void updateFilterViews() {
        MediaAsset selectedMediaAsset = getSelectedMediaAsset();
        VideoFilter filter = selectedMediaAsset == null ? null : selectedMediaAsset.filter;
        if (filter != null && filter.isValid()) {
            filterPanel.setVisibility(View.VISIBLE);
            clearButton.setEnabled(true);
        } else {
            filterPanel.setVisibility(View.INVISIBLE);
            clearButton.setEnabled(false);
        }
    }

    /**
     * Sets up the horizontal list of group names. A tab click makes its position current, redraws
     * all tabs so only that position is marked selected, and scrolls the pager there. The method
     * then builds the pager and pages from any filters already held.
     */
    private void setupFilterList(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter<String>(getActivity2(), groupNames, new int[]{R.layout.item_text_with_view}) {
            private void onItemClick(RecyclerViewHelper holder, View view) {
                currentPage = holder.getAdapterPosition();
                notifyDataSetChanged();
                pager.setCurrentItem(currentPage,true);
            }

            @Override
            protected void bindItem(RecyclerViewHelper holder, String distortionFilter) {
                try {
                    holder.setText2(R.id.tv_item_title,distortionFilter);
                    holder.getView(R.id.indicator).setSelected(holder.getAdapterPosition() == currentPage);
                    holder.getRootView().setSelected(holder.getAdapterPosition() == currentPage);
                    holder.getRootView().setOnClickListener(view -> onItemClick(holder, view));
                } catch (Exception e) {
                    LogUtils.exception(logTag,e);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        setupPager(pager,pageFragments,pageTitles);
        refreshPages();
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        if (contentView == null) {
            return;
        }
        filterPanel = contentView.findViewById(R.id.filter_panel);
        filterList = contentView.findViewById(R.id.filter_list);
        pager = contentView.findViewById(R.id.viewpager);
        applyAllButton = contentView.findViewById(R.id.btn_apply_all);
        applyAllButton.setOnClickListener(this::onApplyAllClick);

        intensitySeekBar = contentView.findViewById(R.id.seekbar_intensity);
        // The slider starts at the intensity in effect at the current time, but only when the
        // asset has a valid filter.
        MediaAsset selectedMediaAsset = selectedAsset.selectedMediaAsset;
        if (selectedMediaAsset != null && selectedMediaAsset.filter != null && selectedMediaAsset.filter.isValid()) {
            intensitySeekBar.setProgress(KeyframeEditor.getFilterIntensityAt(getComposition2(), selectedAsset.selectedMediaAsset.filter, getCurrentTime()));
        }
        intensitySeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Ignores progress set by code, such as from updateIntensity, so following the
                // playhead does not write intensity back.
                if (!seekParams.fromUser) {
                    return;
                }
                intensity = seekParams.progressFloat;
                MediaAsset selectedMediaAsset = selectedAsset.selectedMediaAsset;
                if (selectedMediaAsset == null || selectedMediaAsset.filter == null) {
                    return;
                }
                // With a current keyframe, both it and the base filter intensity take the value.
                // With keyframes but none current, a keyframe is added through addKeyframe.
                // Without keyframes only the base intensity changes.
                Keyframe keyframe =  editState.getKeyframe();
                if (keyframe != null){
                    keyframe.filterIntensity = intensity;
                    selectedMediaAsset.filter.intensity = intensity;
                }else {
                    if (!selectedMediaAsset.keyframes.isEmpty()) {
                        addKeyframe(selectedMediaAsset);
                    }else {
                        selectedMediaAsset.filter.intensity = intensity;
                    }
                }
                finishEdit();
            }
        });

        backButton = contentView.findViewById(R.id.btn_back);
        clearButton = contentView.findViewById(R.id.btn_clear);
        backButton.setOnClickListener(this::onBackClick);
        clearButton.setOnClickListener(this::onClearClick);

        setupFilterList(filterList);

        // Fetches on the first show; later shows reuse the held list.
        if (filters == null) {
            loadFilters();
        }else {
            refreshPages();
        }
        updateFilterViews();
    }

    @Override
    public void onFilterSelected(LutRemoteBean.LutRemoteFilter filterId, String externalStorageDir) {
        MediaAsset selectedMediaAsset = getSelectedMediaAsset();
        if (selectedMediaAsset == null) {
            return;
        }
        if (filterId == null) {
            selectedMediaAsset.filter = null;
        } else {
            if (selectedMediaAsset.filter == null) {
                selectedMediaAsset.filter = new VideoFilter();
            }
            selectedMediaAsset.filter.id = filterId.id;
            selectedMediaAsset.filter.remoteFilterUrl = filterId.androidUrl;
            selectedMediaAsset.filter.intensity = intensity;
            selectedMediaAsset.filter.name = filterId.title;
            selectedMediaAsset.filter.moveToComposition(getComposition2().editorDirectory,externalStorageDir);
            for (Keyframe keyframe : selectedMediaAsset.keyframes) {
                keyframe.filterIntensity = intensity;
            }
        }
        // Every page is told the chosen id, or an empty id when the filter was cleared.
        for (JFTBaseFragment fragment : pageFragments) {
            ((LutEffectFragment)fragment).selectFilterById(filterId == null ? "" : filterId.id);
        }
        // Applies only to the selected asset, unlike applyFilterToAll.
        getEditor().applyRemoteFilter(selectedMediaAsset);

        finishEdit();
        updateFilterViews();
    }

    /**
     * Needs showEditMenu to have run first, since that is where applyAllButton is set.
     */
    public void hideApplyAllButton() {
        applyAllButton.setVisibility(View.GONE);
    }
}
