/*
 * Panel for browsing downloadable effects by category and previewing one pending effect on the
 * video track from a given start time. Categories are fetched through
 * activityHelper.listEffectFolders, both in the constructor and in bindAsset. onCategoriesLoaded
 * builds one EffectFragment per category, with this handler as its listener, and feeds the tab
 * RecyclerView and the ViewPager, which stay in step through currentIndex. When a fragment reports
 * a pick, onEffectSelected replaces pendingEffect, works out its duration, applies it, posts a
 * PreviewTimelineEvent and notifies the callback. The panel's apply keeps the effect and close
 * removes it. bindAsset must run to show the panel and bind its views.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.EffectCategoryInfoBean;
import com.aldatro.video.model.EffectConfigBean;
import com.aldatro.video.model.EffectInfoBean;
import com.aldatro.video.model.PreviewTimelineEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.imagefix.EffectConfigLoader;
import com.aldatro.video.ui.fragments.mine.MineHelper;
import com.aldatro.video.ui.same.EffectFragment;
import com.aldatro.video.ui.template.model.RemoteEffects;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * T is bounded by EffectHandlerCallback so editTarget can be cast to it when reporting effects.
 */
public class OnlineEffectHandler<T extends OnlineEffectHandler.EffectHandlerCallback> extends BaseEditHandler<T> implements EffectFragment.OnEffectSelectListener {

    private static final String TAG = "eb";
    private ViewPager viewPager;
    private RecyclerAdapter<EffectCategoryInfoBean.Item> categoryAdapter;
    private CenterLayoutManager categoryLayoutManager;
    /**
     * The one effect currently previewed; null before any pick and after onSelectionCleared or
     * bindAsset.
     */
    private VideoEffects pendingEffect;
    /**
     * Start of each new effect's range, set by bindAsset; durations in this class use the same
     * unit, with config seconds scaled by 1E06.
     */
    private long startTime;
    private List<EffectCategoryInfoBean.Item> categories;
    private List<JFTBaseFragment> fragments = new ArrayList<>();
    private List<String> categoryTitles = new ArrayList<>();
    /**
     * Index shared by tab highlighting, tab taps and pager page changes.
     */
    private int currentIndex = 0;

    public interface EffectHandlerCallback extends TimelineHost {
        void onEffectAdded(VideoEffects effect);
        void onEffectUpdated(VideoEffects effect);
    }

    /**
     * The category request starts here, before any views are bound, so the first response can only
     * fill the lists until bindAsset supplies viewPager and the adapter.
     */
    public OnlineEffectHandler(EditState editor, RelativeLayout rootContainer, TimelineHandler<T> handlerHost) {
        super(editor, rootContainer, handlerHost);
        loadCategories();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_panel_effects;
    }

    private void loadCategories() {
        getActivity2().activityHelper.listEffectFolders(UserSession.getInstance().getUserId(),
                new RequestOptions(false,true,"OnlineEffectHandler_folders", new CacheableResponseListener<EffectCategoryInfoBean>() {
                    @Override
                    public void onResponse(EffectCategoryInfoBean result) {
                        super.onResponse(result);
                        // Errors while applying the response are logged, not rethrown.
                        try { onCategoriesLoaded(result); } catch (Exception e) { LogUtils.exception(TAG, e); }
                    }
                })
        );
    }

    private void setupCategoryList(RecyclerView recyclerView) {
        categoryLayoutManager = new CenterLayoutManager(getActivity2(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(categoryLayoutManager);
        recyclerView.setLayoutManager(categoryLayoutManager);
        // The adapter wraps categories as they stand now; later loads push new data through
        // replaceData.
        categoryAdapter = new RecyclerAdapter<EffectCategoryInfoBean.Item>(getActivity2(), categories, R.layout.item_function) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder publicHolder, int position, @NonNull List<Object> payloads) {
                // Both bind overloads mark the holder non-recyclable before delegating to the base
                // binding.
                publicHolder.setIsRecyclable(false);
                super.onBindViewHolder(publicHolder, position, payloads);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper publicHolder, EffectCategoryInfoBean.Item item) {
                try {
                    publicHolder.setText2(R.id.tv_function_name, item.title);
                    // The title and the row are marked selected only at currentIndex.
                    publicHolder.getView(R.id.tv_function_name).setSelected(publicHolder.getAdapterPosition() == currentIndex);
                    publicHolder.getRootView().setSelected(publicHolder.getAdapterPosition() == currentIndex);
                    publicHolder.getRootView().setOnClickListener(v -> {
                        // A tap moves the pager, rebinds the tabs for the new highlight and, 200
                        // ms later, smooth-scrolls the tab list toward the tapped position.
                        currentIndex = publicHolder.getAdapterPosition();
                        viewPager.setCurrentItem(currentIndex, true);
                        notifyDataSetChanged();
                        scrollToCategoryDelayed(recyclerView, currentIndex);
                    });
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder publicHolder, int position) {
                publicHolder.setIsRecyclable(false);
                super.onBindViewHolder(publicHolder, position);
            }
        };
        recyclerView.setAdapter(categoryAdapter);
    }

    /**
     * setCurrentItem restores currentIndex after a reload; swipes update currentIndex and
     * re-highlight the tabs, but do not scroll the tab list.
     */
    private void setupPager(ViewPager viewPager, List<JFTBaseFragment> fragments, List<String> titles) {
        viewPager.setAdapter(new MineHelper.SectionPagerAdapter(getActivity2().getSupportFragmentManager(), fragments, titles));
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                if (categoryAdapter != null) {
                    categoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void scrollToCategoryDelayed(RecyclerView recyclerView, int position) {
        recyclerView.postDelayed(() -> smoothScrollToCategory(recyclerView, position), 200);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onCategoriesLoaded(EffectCategoryInfoBean entity) {
        // Clearing first keeps repeated loads from duplicating fragments and titles; if data is
        // null the lists stay empty and categories keeps its old value.
        fragments.clear();
        categoryTitles.clear();
        if (entity.data != null) {
            categories = entity.data;
            for (EffectCategoryInfoBean.Item item : entity.data) {
                fragments.add(EffectFragment.newInstance(item, this));
                categoryTitles.add(item.title);
            }
            if (categoryAdapter != null) {
                categoryAdapter.replaceData(entity.data);
            }
            if (viewPager != null) {
                setupPager(viewPager, fragments, categoryTitles);
            }
        }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void smoothScrollToCategory(RecyclerView recyclerView, int position) {
        if (categoryLayoutManager != null) {
            // Scrolling goes through categoryLayoutManager with a new RecyclerView.State; it does
            // nothing before setupCategoryList has run.
            categoryLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
        }
    }

    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
    }

    @Override
    public void onEffectSelected(EffectInfoBean.Item effect, String unzipDir) {
        // A null pick is ignored and leaves the current preview in place.
        if (effect == null) return;

        try {
            recordEdit("添加特效");
            // The previous preview is removed first, so only one picked effect is on the track at
            // a time.
            getEditor().removeEffect(pendingEffect);

            pendingEffect = new VideoEffects();
            TimeRange range = pendingEffect.getRange();
            range.setStartTime(startTime);
            long start = startTime;
            // Default length, which is 3 seconds at 1E06 units per second.
            long duration = 3000000L;

            pendingEffect.getRemoteEffect().url = effect.zipUrl;
            pendingEffect.getRemoteEffect().name = effect.name;

            // Types above -1000 are remote: a config that does not loop and has a positive
            // duration sets the length, e.g. 1.5 becomes 1500000. Other types are local and get
            // their type from getTypeForLocalEffect plus a Magnifier.
            if (effect.type > -1000) {
                EffectConfigBean config = pendingEffect.loadConfig(unzipDir);
                if (config != null && !config.loop && config.duration > 0) {
                    duration = (long) (config.duration * 1E06);
                }
            } else {
                pendingEffect.type = effect.getTypeForLocalEffect();
                pendingEffect.magnifier = new VideoEffects.Magnifier();
            }

            // Clamps to the end of the track, e.g. start 9000000, duration 3000000 and track
            // 10000000 give 1000000.
            if (start + duration > getVideoTrack().getDuration()) {
                duration = getVideoTrack().getDuration() - start;
            }

            // Remote type mapping: 2 is video, 3 is shader, 1 is image and any other value is
            // frame; only image and frame look for an image sequence.
            if (effect.type > -1000) {
                switch (effect.type) {
                    case 2:
                        pendingEffect.getRemoteEffect().type = RemoteEffects.Type.video;
                        break;
                    case 3:
                        pendingEffect.getRemoteEffect().type = RemoteEffects.Type.shader;
                        break;
                    default:
                        if (effect.type == 1) {
                            pendingEffect.getRemoteEffect().type = RemoteEffects.Type.image;
                        } else {
                            pendingEffect.getRemoteEffect().type = RemoteEffects.Type.frame;
                        }
                        // Image sequences last one frame interval per image
                        RemoteEffects.ImageFrameInfo frameInfo = EffectConfigLoader.loadImageFrameInfo(unzipDir);
                        if (frameInfo != null && frameInfo.getImages() != null && !frameInfo.getImages().isEmpty()) {
                            List<String> images = frameInfo.getImages();
                            // speed is seconds per image, and fps values of 0 or less fall back to
                            // 15. The duration is the per-image time in microsPerSecond units
                            // multiplied by the image count, capped at the rest of the track; this
                            // replaces the earlier clamped value.
                            float speed = 1f / (frameInfo.getFps() <= 0 ? 15 : frameInfo.getFps());
                            duration = Math.min((long) (speed * microsPerSecond) * images.size(), getVideoTrack().getDuration() - start);
                        }
                        break;
                }
            }

            // Set only after every branch has settled the final duration.
            range.setDuration(duration);
            getEditor().applyVideoEffects(pendingEffect, false);
            // The posted event carries the same start and duration as the range.
            getEventBus().post(new PreviewTimelineEvent(start, duration));
            // The callback is told about each new pick only when an edit target is set.
            if (editTarget != null) {
                ((EffectHandlerCallback) editTarget).onEffectAdded(pendingEffect);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    @Override
    public void onSelectionCleared() {
        if (pendingEffect != null) {
            getEditor().removeEffect(pendingEffect);
            pendingEffect = null;
        }
    }

    /**
     * Reuses the base showEditMenu and then resets pendingEffect, so an effect from an earlier
     * session is no longer tracked or removed by this panel.
     */
    public void bindAsset(SelectedAsset selectedAsset, long startTime) {
        super.showEditMenu(selectedAsset);
        this.pendingEffect = null;
        this.startTime = startTime;


        // Apply reports the pending effect, which is null if nothing was picked, as updated; close
        // removes it. Both then finish the edit.
        setDismissListener(new PanelCallback() {
            @Override
            public void onApply() {
                if (editTarget != null) ((EffectHandlerCallback) editTarget).onEffectUpdated(pendingEffect);
                finishEdit();
            }

            @Override
            public void close() {
                getEditor().removeEffect(pendingEffect);
                finishEdit();
            }
        });

        // Swallow clicks on the header
        contentView.findViewById(R.id.headerTouchControll).setOnClickListener(view -> {});
        // Views are bound before loadCategories so that this response reaches the pager and the
        // tab adapter.
        viewPager = contentView.findViewById(R.id.filtersViewPager);
        setupCategoryList(contentView.findViewById(R.id.subMenuBar));
        loadCategories();
    }
}
