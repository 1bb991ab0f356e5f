/*
 * Runs the LUT filter panel: bindFilterPanel binds the views, picks the effect being edited or a
 * fresh one, and wires the intensity bar, then either fetches the remote filter list or rebuilds
 * pages from the list it already holds. Fetched filters are grouped by groupId into one
 * LutEffectFragment page each. A horizontal tab list of group names shares selectedPage with the
 * ViewPager, so moving either one moves the other. Picking a filter calls back onFilterSelected,
 * which rebuilds currentEffects and hands it to the edit target as new or to the editor as an
 * update. A playhead subscription pulls the keyframed intensity back into the bar.
 */
package com.aldatro.video.ui.edit.handler.effect;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.fragments.mine.MineHelper;
import com.aldatro.video.ui.same.LutEffectFragment;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.RemoteEffects;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoFilter;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: LUT滤镜编辑
 */

public class LutFilterHandler<T extends LutFilterHandler.LutEffectsListener> extends BaseEditHandler<T>
    implements LutEffectFragment.FilterSelectListener {

  private ImageView closeButton;
  private RecyclerView filterRecycler;
  private ViewPager pager;

  /**
   * Start of the range given to a newly added filter; set by bindFilterPanel and read only when no
   * existing effect is being edited.
   */
  private long startTime;
  /**
   * Index shared by the tab list and the pager; each tab is highlighted by comparing its adapter
   * position with this value.
   */
  private int selectedPage = 0;
  private List<JFTBaseFragment> pageFragments = new ArrayList<>();
  private List<String> groupNames = new ArrayList<>();
  private List<String> pageTitles = new ArrayList<>();
  /**
   * Stays null until the first response arrives; bindFilterPanel uses null to decide whether to
   * fetch again.
   */
  private List<LutRemoteBean.LutRemoteFilter> lutFilters;
  private RecyclerAdapter<String> filterNameAdapter;

  /**
   * Effect edited by this panel; set to null when the user clears the filter and recreated on the
   * next selection.
   */
  private VideoEffects currentEffects = new VideoEffects();

  private IndicatorSeekBar intensitySeekBar;
  /**
   * Last intensity set by the user, 80 by default; each newly chosen filter takes this value, so
   * later filters keep the chosen strength.
   */
  private float intensity = 80;

  public LutFilterHandler(EditState editState, RelativeLayout container, TimelineHandler<T> timelineHandler) {
    super(editState, container, timelineHandler);
    // On each playhead change the bar is moved to the keyframed intensity; the subscription is
    // kept in disposables with the handler's other subscriptions.
    disposables.add(editState.subscribeCurrentTime(
        currentTime -> {
          syncIntensityProgress(currentTime);
        }
    ));
  }

  /**
   * Attaches a fresh section adapter over the given pages, restores selectedPage and keeps the tab
   * highlight in step with swipes.
   */
  private void setupPager(ViewPager viewPager, List<JFTBaseFragment> fragmentList, List<String> titles) {
    viewPager.setAdapter(new MineHelper.SectionPagerAdapter(
        getActivity2().getSupportFragmentManager(),
        fragmentList, titles));
    // Keeps one page on each side of the current one alive.
    viewPager.setOffscreenPageLimit(1);
    viewPager.setCurrentItem(selectedPage);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      @SuppressLint("NotifyDataSetChanged")
      public void onPageSelected(int position) {
        // Store the swiped-to page first, so the tab redraw below highlights the right tab.
        selectedPage = position;
        if (filterNameAdapter != null) {
          filterNameAdapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void onCloseClick(View view) {
    resetView();
  }

  /**
   * Asks KeyframeEditor for the filter intensity at the given time; does nothing when no effect is
   * selected or the bar is not yet bound.
   */
  private void syncIntensityProgress(Long currentTime) throws Throwable {
    VideoEffects effects = getEffects2();
    if (effects == null) return;
    if (intensitySeekBar != null) {
      float lut = KeyframeEditor.getFilterIntensityAt(getComposition2(), effects.filter, currentTime);
      intensitySeekBar.setProgress(lut);
    }
  }

  private void loadLutFilters() {
    // super.onResponse runs first, then the items are stored and the pages rebuilt; any exception,
    // such as missing data, is logged and leaves the pages as they were.
    getActivity2().activityHelper.listFilters(new RequestOptions(false, true, "LutFilterHandler",
        new CacheableResponseListener<LutRemoteBean>() {
          @Override
          public void onResponse(LutRemoteBean response) {
            super.onResponse(response);
            try {
              lutFilters = response.data.items;
              buildGroupPages();
            } catch (Exception e) {
              LogUtils.exception(logTag, e);
            }
          }
        }));
  }

  /**
   * Groups filters by groupId in first-seen order, e.g. groupIds A, B, A give two pages, [f1, f3]
   * and [f2]. Tab names are collected separately by groupName, so tabs and pages line up only when
   * each groupId carries one distinct groupName.
   */
  private void buildGroupPages() {
    if (null == lutFilters) return;
    try {
      // Cleared first, since this runs again on each reopen and on each response and would
      // otherwise duplicate pages and tabs.
      groupNames.clear();
      pageFragments.clear();
      LinkedHashMap<String, List<LutRemoteBean.LutRemoteFilter>> filterGroups = new LinkedHashMap<>();
      for (LutRemoteBean.LutRemoteFilter lutRemoteFilter : lutFilters) {
        if (!filterGroups.containsKey(lutRemoteFilter.groupId)) {
          List<LutRemoteBean.LutRemoteFilter> filters = new ArrayList<>();
          filters.add(lutRemoteFilter);
          filterGroups.put(lutRemoteFilter.groupId, filters);
        } else {
          List<LutRemoteBean.LutRemoteFilter> filters = filterGroups.get(lutRemoteFilter.groupId);
          if (filters == null) {
            filters = new ArrayList<>();
          }
          filters.add(lutRemoteFilter);
          filterGroups.put(lutRemoteFilter.groupId, filters);
        }
        if (!groupNames.contains(lutRemoteFilter.groupName)) {
          groupNames.add(lutRemoteFilter.groupName);
        }
      }

      for (Map.Entry<String, List<LutRemoteBean.LutRemoteFilter>> stringListEntry : filterGroups.entrySet()) {
        // Each page gets the filter of the selected effect, falling back to currentEffects' filter
        // when no effect is selected.
        if (getEffects2() != null)
          pageFragments.add(LutEffectFragment.newInstance(stringListEntry.getValue(), getEffects2().filter, LutFilterHandler.this));
        else
          pageFragments.add(LutEffectFragment.newInstance(stringListEntry.getValue(),currentEffects.filter, LutFilterHandler.this));
      }
      // Push the new names to the tabs and reattach the pager, since a rebuilt page list needs a
      // new adapter.
      if (filterNameAdapter != null) {
        filterNameAdapter.replaceData(groupNames);
      }
      if (pager != null) {
        setupPager(pager, pageFragments, pageTitles);
      }
    } catch (Exception e) {
      LogUtils.exception(logTag, e);
    }
  }

  /**
   * Sets up the horizontal tab list over groupNames, attaches the pager and builds pages from any
   * filters already loaded.
   */
  private void setupGroupTabs(RecyclerView category) {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity2());
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    category.setLayoutManager(linearLayoutManager);

    filterNameAdapter = new RecyclerAdapter<String>(getActivity2(), groupNames, new int[]{R.layout.item_filter_name}) {
      @Override
      protected void bindItem(RecyclerViewHelper helper, String groupName) {
        try {
          helper.setText2(R.id.filter_name_text, groupName);
          // Selected state goes on both the text and the row, so either can style the active tab.
          helper.getView(R.id.filter_name_text).setSelected(helper.getAdapterPosition() == selectedPage);
          helper.getRootView().setSelected(helper.getAdapterPosition() == selectedPage);
          helper.getRootView().setOnClickListener(view -> onTabClick(helper, view));
        } catch (Exception e) {
          LogUtils.exception(logTag, e);
        }
      }

      private void onTabClick(RecyclerViewHelper helper, View view) {
        // Tab taps set selectedPage, redraw the highlight and scroll the pager; the pager's
        // listener then sets the same index again.
        selectedPage = helper.getAdapterPosition();
        notifyDataSetChanged();
        pager.setCurrentItem(selectedPage, true);
      }
    };
    category.setAdapter(filterNameAdapter);
    setupPager(pager, pageFragments, pageTitles);
    buildGroupPages();
  }

  /**
   * Must follow showEditMenu in the base class, which fills contentView; if nothing was inflated
   * the panel is left unbound.
   */
  public void bindFilterPanel(SelectedAsset selectedAsset, long startTime) {
    super.showEditMenu(selectedAsset);
    if (contentView == null) return;
    this.startTime = startTime;
    // Edit the selected effect in place; otherwise start a blank effect with an empty filter for a
    // later add.
    if (getEffects2() != null) {
      currentEffects = getEffects2();
    } else {
      currentEffects = new VideoEffects();
      currentEffects.filter = new VideoFilter();
    }
    filterRecycler = contentView.findViewById(R.id.filter_recycler_view);
    pager = contentView.findViewById(R.id.pager);
    closeButton = contentView.findViewById(R.id.filter_close_btn);
    closeButton.setOnClickListener(this::onCloseClick);
    intensitySeekBar = contentView.findViewById(R.id.intensity_seek_bar);
    // Start from the remembered intensity, then override it with the selected effect's keyframed
    // value at the current time.
    intensitySeekBar.setProgress(intensity);
    if (selectedAsset != null && selectedAsset.selectedVideoEffects != null) {
      intensitySeekBar.setProgress(KeyframeEditor.getFilterIntensityAt(getComposition2(), selectedAsset.selectedVideoEffects.filter, getCurrentTime()));
    }
    intensitySeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
      @Override
      public void onSeeking(SeekParams seekParams) {
        // Ignores programmatic setProgress calls, such as those from the playhead subscription, so
        // moving the playhead never writes intensity back.
        if (!seekParams.fromUser) {
          return;
        }
        if (selectedAsset == null) return;
        intensity = seekParams.progressFloat;
        VideoEffects videoEffects = selectedAsset.selectedVideoEffects;
        if (videoEffects != null && videoEffects.filter != null) {
          // Three cases: a keyframe active at the playhead takes the value along with the filter;
          // keyframes without an active one get a new keyframe; no keyframes means the filter
          // intensity is set directly.
          Keyframe kf = editState.getKeyframe();
          if (kf != null) {
            kf.filterIntensity = intensity;
            videoEffects.filter.intensity = intensity;
          } else if (!videoEffects.keyframes.isEmpty()) {
            // 添加新关键帧
            addEffectKeyframe(videoEffects);
          } else {
            // 没有关键帧，有效果，直接编辑强度
            videoEffects.filter.intensity = intensity;
          }
          finishEdit();
        }
        //同步到当前滤镜，之后新添加的滤镜使用此强度
        if (currentEffects != null && currentEffects.filter != null) {
          currentEffects.filter.intensity = intensity;
          finishEdit();
        }

      }
    });

    setupGroupTabs(filterRecycler);
    if (lutFilters == null) {
      loadLutFilters();
    } else {
      buildGroupPages();
    }
  }

  @Override
  public void onFilterSelected(LutRemoteBean.LutRemoteFilter filter, String filterCacheDir) {
    if (filter == null) {
      getEditor().removeEffect(currentEffects);
      editTarget.onEffectRemoved(currentEffects);
      currentEffects = null;
      return;
    }
    if (currentEffects == null) {
      currentEffects = new VideoEffects();
      currentEffects.filter = new VideoFilter();
    }
    currentEffects.type = VideoEffects.EffectsType.filter;
    currentEffects.remoteEffect = new RemoteEffects();
    // Only a new effect gets a range, from startTime with a fixed default duration; an edited
    // effect keeps its own.
    if (getEffects2() == null) {//这个地方是新增
      TimeRange range = currentEffects.getRange();
      range.setStartTime(startTime);
      range.setDuration(3000000L);
    }
    // A new VideoFilter each time, so no field of the previous filter carries over; intensity
    // comes from the last user value.
    currentEffects.filter = new VideoFilter();
    currentEffects.filter.id = filter.id;
    currentEffects.filter.remoteFilterUrl = filter.androidUrl;
    currentEffects.filter.intensity = intensity;
    currentEffects.filter.name = filter.title;
    // Moves the downloaded filter files from the cache directory into the composition's editor
    // directory.
    currentEffects.filter.moveToComposition(getComposition2().editorDirectory, filterCacheDir);
    if (editTarget != null) {
      // Same test as above: with no selected effect the effect is added through the target,
      // otherwise the editor updates the existing one.
      if (getEffects2() == null) {
        editTarget.onEffectAdded(currentEffects);
      } else {
        getEditor().updateEffect(currentEffects);
      }
    }
  }


  @Override
  protected int getLayoutRes() {
    return R.layout.handler_lut_filter;
  }

  /**
   * Host callbacks for filter effects being added or cleared, on top of the timeline host.
   */
  public interface LutEffectsListener extends TimelineHost {

    void onEffectRemoved(VideoEffects effects);

    void onEffectAdded(VideoEffects currentEffects);

  }

}
