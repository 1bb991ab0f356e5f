/*
 * Drives the transition panel for the cut after clip `clipIndex`. A transition is stored as the
 * tail of that clip and the header of the next one, each lasting half of `duration`. Five category
 * pages sit in a `ViewPager`, mirrored by a horizontal category list. `currentPage` is the shared
 * index that keeps the two in step. The page fragments call back into this handler when a
 * transition, "none" or a category is chosen, and each change is written to the composition,
 * pushed to the editor and previewed. `initForClip` must run after the content view exists. It
 * builds the fragment list before `setupTypeList` attaches the pager that uses it.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.PreviewTimelineEvent;
import com.aldatro.video.model.RefreshTransViewEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.RemoteAnimationCopier;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.fragments.mine.MineHelper;
import com.aldatro.video.ui.same.TransFragment;
import com.aldatro.video.ui.same.TransPagFragment;
import com.aldatro.video.ui.template.model.ClipTransInfo;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAsset.ClipTranslationPair;
import com.aldatro.video.ui.template.transition.TransitionUtils;
import com.aldatro.video.widget.CenterLayoutManager;
import com.meicam.sdk.NvsClip;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

public class TransitionHandler<T extends TimelineHost> extends BaseEditHandler<T> implements TransFragment.TransSelectionListener {
    private ViewPager viewPager;
    private RecyclerView typeList;
    private View applyAllView;
    /**
     * Index shared by the pager page and the highlighted category row; it equals the position in
     * `types`.
     */
    private int currentPage;
    private List<JFTBaseFragment> fragments = new ArrayList<>();
    private List<TransitionUtils.TransitionCategory> types = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private CenterLayoutManager layoutManager;
    private LinearLayout tailHint;
    /**
     * The last transition and category picked in a fragment. `applyTransition` only writes a
     * transition while both are set.
     */
    private TransitionUtils.TransitionCategory pendingType;
    private ClipTransInfo pendingTrans;
    private IndicatorSeekBar durationSeekBar;
    /**
     * Position in the composition's asset list of the clip whose outgoing transition is being
     * edited.
     */
    private int clipIndex;
    /**
     * Total transition length in seconds. Half goes to the clip's tail and half to the next clip's
     * header, so 1 s gives 0.5 s each.
     */
    private float duration = 1;//时长 秒
    private RecyclerAdapter<TransitionUtils.TransitionCategory> typeAdapter;

    public TransitionHandler(EditState editState, RelativeLayout container, TimelineHandler<T> handler) {
        super(editState, container, handler);
    }

    private void setupPager(ViewPager viewPager, List<JFTBaseFragment> fragments, List<String> titles) {
        MineHelper.SectionPagerAdapter adapter = new MineHelper.SectionPagerAdapter(getActivity2().getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the shared index and rebinds the category list so its highlight
                // follows the pager.
                currentPage = position;
                if (typeAdapter != null) {
                    typeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void onApplyAllClick(View v) {
        applyTransition(true);
    }

    private void scrollTypeListToCurrent() {
        // Scrolls the category list so the row at `currentPage` is brought to the centre through
        // the custom layout manager.
        layoutManager.smoothScrollToPosition(typeList, new RecyclerView.State(), currentPage);
    }

    private void updateTailHint() {
        // The hint is shown while the clip has any tail transition. INVISIBLE keeps its layout
        // space, and an out-of-range index leaves the visibility as it was.
        if (getComposition2().getAssets().size() > clipIndex) {
            MediaAsset asset = getComposition2().getAssets().get(clipIndex);
            if (asset.videoTranslationPair.getTail() != MediaAsset.ClipTranslationType.none) {
                tailHint.setVisibility(View.VISIBLE);
            } else {
                tailHint.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void previewTransition() {
        try {
            getEventBus().post(new RefreshTransViewEvent()); // 刷新转场
            // The preview window is centred on the cut, with `duration` seconds converted to
            // timeline microseconds. For example, a 1,000,000 µs window at an out point of
            // 5,000,000 starts at 4,500,000.
            long translationTimeUs = (long) (duration * microsPerSecond); //转场时间轴时间
            long startTime = getVideoTrack().getClipByIndex(clipIndex).getOutPoint() - translationTimeUs / 2;
            getEventBus().post(new PreviewTimelineEvent(startTime, translationTimeUs));
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    private void applyTransition(boolean applyAll) {
        // Apply-to-all with nothing pending clears every clip. Each one gets a fresh pair with
        // zero header and tail durations, so all transitions are removed.
        if (applyAll && pendingTrans == null) {
            List<MediaAsset> assets = getComposition2().getAssets();
            for (int i = 0; i < assets.size(); i++) {
                MediaAsset asset = assets.get(i);
                ClipTranslationPair pair = new ClipTranslationPair();
                asset.videoTranslationPair = pair;
                asset.videoTranslationPair.headerDuration = 0;
                asset.videoTranslationPair.tailDuration = 0;
            }
            getEditor().updateTransitions();
            updateTailHint();
            getEventBus().post(new RefreshTransViewEvent());
            getActivity2().showToast("已应用至全部");
            return;
        }
        // From here the current clip must exist. A null pair or an out-of-range index ends the
        // call without changes.
        ClipTranslationPair currentTrans = getCurrentPair();
        if (currentTrans == null) {
            return;
        }
        List<MediaAsset> assets = getComposition2().getAssets();
        if (assets.size() <= clipIndex) {
            return;
        }
        MediaAsset asset = assets.get(clipIndex);
        if (asset == null) {
            return;
        }
        if (pendingTrans != null && pendingType != null) {
            // 将转场效果应用到该片段上
            ClipTranslationPair pair = asset.videoTranslationPair;
            // Only the tail is cleared; the clip's header, set by the previous cut, is kept.
            pair.resetTail();
            if (pendingType == TransitionUtils.TransitionCategory.pags) { //包装动画预设
                // Animation presets are identified by their download URL, and their files are
                // copied into the composition's editor directory. Other types use the transition
                // type's value.
                pair.tailId = pendingTrans.zipUrl;
                RemoteAnimationCopier.copyRemoteAnimation(getComposition2().editorDirectory, pendingTrans.cacheFilePath, pendingTrans.zipUrl);
            } else {
                pair.tailId = pendingTrans.translationType.value;
            }
            pair.tail = pendingTrans.translationType;
            pair.tailDuration = duration / 2.0;
            // The last clip has no next clip, so only its tail is written.
            if (assets.size() > clipIndex + 1) {
                MediaAsset nextAsset = assets.get(clipIndex + 1);
                nextAsset.videoTranslationPair.resetHeader();
                nextAsset.videoTranslationPair.header = pendingTrans.translationType;
                nextAsset.videoTranslationPair.headerDuration = duration / 2.0;
                if (pendingType == TransitionUtils.TransitionCategory.pags) { //包装动画预设
                    nextAsset.videoTranslationPair.headerId = pendingTrans.zipUrl;
                } else {
                    nextAsset.videoTranslationPair.headerId = pendingTrans.translationType.value;
                }
            }
            if (applyAll) { // 应用全部转场
                // Uses the duration slider's current reading, not the `duration` field. For
                // example, 1.2 gives 0.6 s of header and 0.6 s of tail on every clip.
                float progress = durationSeekBar.getProgressFloat();
                for (int i = 0; i < assets.size(); i++) {
                    MediaAsset assetInList = assets.get(i);
                    // Each clip gets its own copy built from the pair's JSON, with its header set
                    // to the same type as the tail, so every cut uses the chosen transition.
                    ClipTranslationPair pair2 = new ClipTranslationPair((JsonObject) pair.toJson());
                    pair2.resetHeader();
                    pair2.header = pair.tail;
                    pair2.headerId = pair.tailId;
                    assetInList.videoTranslationPair = pair2;
                    assetInList.videoTranslationPair.tailDuration = progress / 2.0;
                    assetInList.videoTranslationPair.headerDuration = progress / 2.0;
                }
                getEditor().updateTransitions();
                getActivity2().showToast("已应用至全部");
            } else { // 只应用一片转场
                getEditor().updateTransition(asset, pair, clipIndex);
            }
            previewTransition();
            // Tells every page which category now holds the active transition.
            notifyFragments(pendingType);
            updateTailHint();
        }
    }

    private void buildFragments() {
        // Clears and rebuilds the lists in a fixed order; a category's index here is its pager
        // page and its row in the type list.
        types.clear();
        titles.clear();
        fragments.clear();
        types.add(TransitionUtils.TransitionCategory.base);
        types.add(TransitionUtils.TransitionCategory.motion);
        types.add(TransitionUtils.TransitionCategory.effect);
        types.add(TransitionUtils.TransitionCategory.pags);
        types.add(TransitionUtils.TransitionCategory.shape);
        for (TransitionUtils.TransitionCategory category : types) {
            titles.add(category.getLabel());
            if (category == TransitionUtils.TransitionCategory.pags) {
                // The animation-preset category uses its own fragment type. Each fragment receives
                // the current pair and this handler as its selection listener.
                fragments.add(TransPagFragment.newInstance(getCurrentPair(), category, this));
            } else {
                fragments.add(TransFragment.newInstance(getCurrentPair(), category, this));
            }
        }
    }

    private void notifyFragments(TransitionUtils.TransitionCategory category) {
        for (JFTBaseFragment fragment : fragments) {
            // Only the two fragment types built in `buildFragments` are notified; any other
            // fragment in the list is skipped.
            if (fragment instanceof TransFragment) {
                ((TransFragment) fragment).onCategoryChanged(category);
            } else if (fragment instanceof TransPagFragment) {
                ((TransPagFragment) fragment).onCategoryChanged(category);
            }
        }
    }

    /**
     * Returns the pair of the clip at `clipIndex`. It returns null when the index is past the end
     * or the asset is null.
     */
    private ClipTranslationPair getCurrentPair() {
        List<MediaAsset> assets = getComposition2().getAssets();
        if (assets.size() <= clipIndex) {
            return null;
        }
        MediaAsset asset = assets.get(clipIndex);
        if (asset == null) {
            return null;
        }
        return asset.videoTranslationPair;
    }

    private void setupTypeList() {
        layoutManager = new CenterLayoutManager(getActivity2(), RecyclerView.HORIZONTAL, false);
        typeList.setLayoutManager(layoutManager);
        typeAdapter = new RecyclerAdapter<TransitionUtils.TransitionCategory>(getActivity2(), types, new int[]{R.layout.item_trans_type}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, TransitionUtils.TransitionCategory item) {
                try {
                    helper.setText2(R.id.tv_name, item.getLabel());
                    // Both the label and the row are marked selected only for the row at
                    // `currentPage`.
                    helper.getView(R.id.tv_name).setSelected(helper.getAdapterPosition() == currentPage);
                    helper.getRootView().setSelected(helper.getAdapterPosition() == currentPage);
                    helper.getRootView().setOnClickListener(v -> {
                        // A tap moves the shared index, rebinds the rows, centres the tapped row
                        // and pages the pager to match.
                        currentPage = helper.getAdapterPosition();
                        notifyDataSetChanged();
                        layoutManager.smoothScrollToPosition(typeList, new RecyclerView.State(), currentPage);
                        viewPager.setCurrentItem(currentPage, true);
                    });
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        };
        typeList.setAdapter(typeAdapter);
        // The pager is attached here, so the fragment list must already be built.
        setupPager(viewPager, fragments, titles);
    }

    public void bindClip(SelectedAsset asset, int index) {
        // Runs the base menu setup first. `initForClip` returns early if that left `contentView`
        // null.
        super.showEditMenu(asset);
        initForClip(asset, index);
    }

    public void initForClip(SelectedAsset asset, int index) {
        if (contentView == null) {
            return;
        }
        // Every new clip opens on the first category page.
        currentPage = 0;
        this.clipIndex = index;
        buildFragments();
        viewPager = contentView.findViewById(R.id.viewpager);
        applyAllView = contentView.findViewById(R.id.tv_apply_all);
        applyAllView.setOnClickListener(this::onApplyAllClick);
        typeList = contentView.findViewById(R.id.type_list);
        setupTypeList();
        tailHint = contentView.findViewById(R.id.ll_tail_hint);
        durationSeekBar = contentView.findViewById(R.id.durationSeekBar);
        // The slider first shows the last used duration. It switches to the clip's own length when
        // the clip already has a tail, for example a 0.75 s tail giving 1.5 s.
        durationSeekBar.setProgress(duration);
        List<MediaAsset> assets = getComposition2().getAssets();
        if (assets.size() > index) {
            MediaAsset assetI = assets.get(index);
            if (assetI != null) {
                ClipTranslationPair pairI = assetI.videoTranslationPair;
                if (pairI != null && pairI.tailDuration > 0) {
                    duration = (float) (pairI.tailDuration * 2);
                    durationSeekBar.setProgress(duration);
                }
            }
        }
        durationSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            // Holds the latest seek reading, because `onStopTrackingTouch` only receives the bar
            // itself.
            private SeekParams seekParams;

            @Override
            public void onSeeking(SeekParams seekParams) {
                this.seekParams = seekParams;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // The undo step is recorded before any change, even when no seek reading arrived
                // and the method returns next.
                recordEdit("转场时长");
                if (seekParams == null) {
                    return;
                }
                // The new duration is kept for later clips even if the checks below stop this clip
                // from being updated.
                duration = seekParams.progressFloat;
                if (getVideoTrack() == null) {
                    return;
                }
                List<MediaAsset> assets = getComposition2().getAssets();
                if (assets.size() <= index) {
                    return;
                }
                MediaAsset asset = assets.get(index);
                if (asset == null) {
                    return;
                }
                ClipTranslationPair pair = asset.videoTranslationPair;
                // Only the durations change. The types on the clip's tail and the next clip's
                // header stay as they were.
                pair.tailDuration = duration / 2.0;
                if (assets.size() > index + 1) {
                    MediaAsset nextAsset = assets.get(index + 1);
                    nextAsset.videoTranslationPair.headerDuration = duration / 2.0;
                }
                getEditor().updateTransition(asset, pair, index);
                previewTransition();
            }
        });
        updateTailHint();
    }

    @Override
    public void unregisterEvents() {
        // Emptying the lists drops the fragment references; `initForClip` builds them again next
        // time.
        super.unregisterEvents();
        types.clear();
        titles.clear();
        fragments.clear();
    }

    @Override
    public void onItemSelected(TransitionUtils.TransitionCategory category) {
        // A category chosen inside a page moves the pager to it; the list scroll is posted to run
        // 200 ms later on the pager's handler.
        currentPage = types.indexOf(category);
        viewPager.setCurrentItem(currentPage);
        viewPager.postDelayed(this::scrollTypeListToCurrent, 200);
    }

    @Override
    public void onTransClicked(ClipTransInfo trans, TransitionUtils.TransitionCategory type) {
        if (getVideoTrack() == null) {
            return;
        }
        // Stored before `applyTransition`, which reads these fields. The undo step is recorded
        // before the transition is applied.
        pendingTrans = trans;
        pendingType = type;
        recordEdit("添加转场");
        applyTransition(false);
    }

    @Override
    public void onNoneSelected() {
        try {
            if (getVideoTrack() == null) {
                return;
            }
            recordEdit("取消转场");
            // Clearing the pending transition means a later apply-to-all removes transitions from
            // every clip instead of copying one.
            pendingTrans = null;
            notifyFragments(TransitionUtils.TransitionCategory.none);
            getEditor().clearTransitionAt(clipIndex);
            getEventBus().post(new RefreshTransViewEvent());
            NvsClip clip = getVideoTrack().getClipByIndex(clipIndex);
            if (clip != null) {
                // The preview uses the same window centred on the cut as `previewTransition`,
                // built from this clip's out point.
                long translationTimeUs = (long) (duration * microsPerSecond); //转场时间轴时间
                long startTime = clip.getOutPoint() - translationTimeUs / 2;
                getEventBus().post(new PreviewTimelineEvent(startTime, translationTimeUs));
            }
            updateTailHint();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    public boolean isContentShown() {
        // Also requires the container to hold at least one child view.
        return super.isContentShown() && container.getChildCount() > 0;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_trans_new;
    }


}
