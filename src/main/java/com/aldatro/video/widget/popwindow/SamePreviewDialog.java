/*
 * Presents a full-width bottom dialog whose ViewPager2 pages through one SamePreviewFragment per
 * PhotoMovieItem, starting at the item passed in. onCreateView binds the views, onViewCreated
 * builds the pager, and page changes update currentItem and the collect icons. Collecting writes a
 * per-item flag and a cached list to DataCache, posts a SameCollectBean on EventBus and calls the
 * refresh listener. The apply button asks the visible fragment to start a download and closes the
 * dialog through a callback. Each close route releases the preview players. A one-time guide
 * overlay with two bouncing hands shows until it is tapped.
 */
package com.aldatro.video.widget.popwindow;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.CacheListMovie;
import com.aldatro.video.model.PhotoMovieListBean;
import com.aldatro.video.model.PhotoMovieListBean.PhotoMovieItem;
import com.aldatro.video.model.SameCollectBean;
import com.aldatro.video.ui.same.SamePreviewFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SamePreviewDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = SamePreviewDialog.class.getSimpleName();

    private ImageView collectedIcon;
    private ImageView uncollectedIcon;
    private ImageView closeButton;
    private ViewPager2 previewPager;
    /**
     * Shared by reference with SectionPagerAdapter, so clearing and refilling it changes what the
     * pager serves; a pager position is an index into this list.
     */
    private final List<JFTBaseFragment> previewFragments = new ArrayList<>();
    private Button applyButton;
    private List<PhotoMovieItem> photoItems;
    /**
     * Item whose page is shown. It is set by the constructor, replaced on each page selection and
     * read by the collect buttons.
     */
    private PhotoMovieItem currentItem;
    private RefreshListener refreshListener;
    /**
     * Passed unchanged to startDownload when applying.
     */
    private String sourceTag;
    //引导页面
    private View guideView;
    private ImageView leftGuideHand;
    private ImageView rightGuideHand;
    private ObjectAnimator leftGuideAnimator;
    private ObjectAnimator rightGuideAnimator;
    //viewpage2适配器
    private SectionPagerAdapter pagerAdapter;

    /**
     * Leaves photoItems null, so setupPager shows only the guide and builds no pages.
     */
    public SamePreviewDialog() {
    }

    public interface RefreshListener {
        void refresh();
    }

    /**
     * Returns the position of the first item whose id equals currentItem's id. It returns 0 when
     * either value is null or nothing matches. Example: ids [a, b, c] with current b gives 1;
     * current d gives 0.
     */
    private int findCurrentIndex() {
        int index = 0;
        if (currentItem == null) {
            return index;
        }
        if (photoItems == null) {
            return index;
        }
        for (PhotoMovieItem photoItem : photoItems) {
            if (photoItem.id.equals(currentItem.id)) {
                index = photoItems.indexOf(photoItem);
                break;
            }
        }

        return index;
    }

    /**
     * Stores the shown flag so later opens skip the overlay, then hides it and stops both hand
     * animations.
     */
    private void hideGuide(View view) {
        DataCache.getInstance().putBoolean("hasShowSamePreviewGuild", true);
        guideView.setVisibility(View.GONE);
        cancelGuideAnimation();
    }

    /**
     * Clearing the fields after cancel makes repeat calls do nothing, such as onDismiss running
     * after hideGuide.
     */
    private void cancelGuideAnimation() {
        if (leftGuideAnimator != null) {
            leftGuideAnimator.cancel();
            leftGuideAnimator = null;
        }
        if (rightGuideAnimator != null) {
            rightGuideAnimator.cancel();
            rightGuideAnimator = null;
        }
    }

    /**
     * Re-applies the stored flag through setCollected. Besides updating the icons, each run
     * rewrites the flag and the cache, posts the event and calls the refresh listener.
     */
    private void updateCollectState() {
        if (currentItem == null) {
            return;
        }

        setCollected(currentItem, isCollected(currentItem));
    }

    private void showGuideAnimation() {
        boolean hasShown = DataCache.getInstance().getBoolean("hasShowSamePreviewGuild");
        //判断是否首次展示提示界面
        if (hasShown) {
            guideView.setVisibility(View.GONE);
        } else {
            guideView.setVisibility(View.VISIBLE);
            guideView.setOnClickListener(this::hideGuide);

            // 为 ImageView 添加上下动画
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(leftGuideHand, "translationY", 0, -100, 0);
            // The left hand rises 100 pixels and returns over 2000 ms and repeats until cancelled.
            // The animator is kept so cancelGuideAnimation can stop it.
            animator1.setDuration(2000);
            animator1.setRepeatCount(ObjectAnimator.INFINITE);
            animator1.setRepeatMode(ObjectAnimator.INFINITE);
            animator1.start();
            leftGuideAnimator = animator1;

            // 为 ImageView 添加上下动画
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(rightGuideHand, "translationY", 0, 100, 0);
            // Mirrors the left hand, moving down 100 pixels and back.
            animator2.setDuration(2000);
            animator2.setRepeatCount(ObjectAnimator.INFINITE);
            animator2.setRepeatMode(ObjectAnimator.INFINITE);
            animator2.start();
            rightGuideAnimator = animator2;
        }
    }

    /**
     * Despite its name, this asks each preview fragment to delete its zip file; the close button
     * runs it after stopPreviews.
     */
    private void pausePreviews() {
        if (previewFragments != null && previewFragments.size() > 0) {
            for (JFTBaseFragment previewFragment : previewFragments) {
                if (previewFragment instanceof SamePreviewFragment) {
                    SamePreviewFragment samePreviewFragment = (SamePreviewFragment) previewFragment;
                    samePreviewFragment.deleteZipFile();
                }
            }
        }
    }


    /**
     * The guide is handled before the empty check, so it still shows when there are no items.
     * Existing players are released before the list is cleared, so old fragments stop playing
     * across a rebuild. Any exception is logged and the pager is left as far as setup got.
     */
    private void setupPager() {
        try {
            showGuideAnimation();

            if (photoItems == null || photoItems.size() <= 0) {
                return;
            }
            stopPreviews();
            previewFragments.clear();
            for (PhotoMovieItem movieItem : photoItems) {
                previewFragments.add(SamePreviewFragment.newInstance(movieItem));
            }
            pagerAdapter = new SectionPagerAdapter(getActivity(), previewFragments);
            previewPager.setAdapter(pagerAdapter);
            // While the user drags, every preview pauses and remembers its state. Once the pager
            // settles, previews that were playing resume.
            previewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        pauseFragments();
                    } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        resumeFragments();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    try {
                        // The position indexes photoItems directly. This lines up because one
                        // fragment was added per item, in the same order.
                        currentItem = photoItems.get(position);
                        updateCollectState();
                    } catch (Exception e) {
                        LogUtils.exception(TAG, e);
                    }
                }
            });
            // Jumps to the starting item without animation; the following updateCollectState syncs
            // the icons for that item.
            previewPager.setCurrentItem(findCurrentIndex(), false);
            updateCollectState();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Acts on all previews, not only the visible one.
     */
    private void pauseFragments() {
        if (previewFragments.size() > 0) {
            for (JFTBaseFragment previewFragment : previewFragments) {
                if (previewFragment instanceof SamePreviewFragment) {
                    SamePreviewFragment fragment = (SamePreviewFragment) previewFragment;
                    fragment.pauseAndRemember();
                }
            }
        }
    }

    private void resumeFragments() {
        if (previewFragments.size() > 0) {
            for (JFTBaseFragment previewFragment : previewFragments) {
                if (previewFragment instanceof SamePreviewFragment) {
                    SamePreviewFragment fragment = (SamePreviewFragment) previewFragment;
                    fragment.restoreIfWasPlaying();
                }
            }
        }
    }

    /**
     * 停止所有预览页面播放
     */
    public void stopPreviews() {
        // Releases the player of every preview. It runs before a rebuild, on close, after apply
        // and from onDismiss.
        if (previewFragments != null && previewFragments.size() > 0) {
            for (JFTBaseFragment previewFragment : previewFragments) {
                if (previewFragment instanceof SamePreviewFragment) {
                    SamePreviewFragment fragment = (SamePreviewFragment) previewFragment;
                    fragment.releasePlayer();
                }
            }
        }
    }

    /**
     * Serves prebuilt fragment instances instead of creating new ones. It derives item ids from
     * each instance's hashCode so FragmentStateAdapter can tell which pages still exist.
     */
    public static class SectionPagerAdapter extends FragmentStateAdapter {
        private List<JFTBaseFragment> fragments;

        public SectionPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<JFTBaseFragment> fragments) {
            super(fragmentActivity);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * The id comes from the fragment instance, so it stays the same for as long as that object
         * is in the list, whatever its position.
         */
        @Override
        public long getItemId(int position) {
            JFTBaseFragment jftBaseFragment = fragments.get(position);
            return jftBaseFragment.hashCode();
        }

        /**
         * A linear scan using the same hashCode as getItemId, so an id counts as present only
         * while its fragment is still in the list.
         */
        @Override
        public boolean containsItem(long itemId) {
            for (JFTBaseFragment fragment : fragments) {
                if (fragment.hashCode() == itemId) {
                    return true;
                }
            }
            return false;
        }
    }

    public SamePreviewDialog(ArrayList<PhotoMovieListBean.PhotoMovieItem> photoItems, PhotoMovieListBean.PhotoMovieItem item) {
        this.photoItems = photoItems;
        this.currentItem = item;
    }

    public SamePreviewDialog(ArrayList<PhotoMovieListBean.PhotoMovieItem> photoItems, PhotoMovieListBean.PhotoMovieItem item, String tag) {
        this(photoItems, item);
        this.sourceTag = tag;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Keeps a cached list of collected items under "cacheListMovie", creating it when it or its
     * item list is missing. Collecting adds the item at the front only if no entry has the same
     * id; uncollecting removes the first entry with that id. Example: for cache [x, y], collecting
     * z gives [z, x, y], collecting x again changes nothing, and then uncollecting y gives [z, x].
     * The data is written back in every case, and failures are only logged.
     */
    public void saveCollectCache(boolean isCollect, PhotoMovieItem item) {
        if (item == null) {
            return;
        }
        try {
            CacheListMovie data = DataCache.getInstance().getObject("cacheListMovie", CacheListMovie.class);
            if (data == null) {
                data = new CacheListMovie();
                data.items = new ArrayList<>();
            }
            List<PhotoMovieListBean.PhotoMovieItem> photoMovieItems = data.items;
            if (photoMovieItems == null) {
                photoMovieItems = new ArrayList<>();
                data.items = photoMovieItems;
            }

            if (isCollect) {
                boolean contains = false;
                for (PhotoMovieItem item2 : photoMovieItems) {
                    if (item2.id.equals(item.id)) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    photoMovieItems.add(0, item);
                }
            } else {
                for (PhotoMovieItem item2 : photoMovieItems) {
                    if (item2.id.equals(item.id)) {
                        // Breaking right after the removal ends the for-each before it steps over
                        // the modified list again.
                        photoMovieItems.remove(item2);
                        break;
                    }
                }
            }

            DataCache.getInstance().putObject("cacheListMovie", data);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Icons update first. With a null item nothing is stored, but the event and the refresh still
     * go out.
     */
    private void setCollected(PhotoMovieListBean.PhotoMovieItem item, boolean collected) {
        collectedIcon.setVisibility(collected ? View.VISIBLE : View.GONE);
        uncollectedIcon.setVisibility(collected ? View.GONE : View.VISIBLE);
        if (item != null) {
            // Per-item flag keyed by the item id, read back by isCollected.
            DataCache.getInstance().putBoolean(item.id, collected);
            saveCollectCache(collected, item);
        }
        EventBus.getDefault().post(new SameCollectBean(collected));
        if (refreshListener != null) {
            refreshListener.refresh();
        }
    }

    private void bindViews(View view) {
        collectedIcon = view.findViewById(R.id.collectedIcon);
        uncollectedIcon = view.findViewById(R.id.uncollectedIcon);
        closeButton = view.findViewById(R.id.closeButton);
        previewPager = view.findViewById(R.id.previewPager);
        applyButton = view.findViewById(R.id.applyButton);
        guideView = view.findViewById(R.id.guideView);
        leftGuideHand = view.findViewById(R.id.leftGuideHand);
        rightGuideHand = view.findViewById(R.id.rightGuideHand);

        // All four clickable views route to onClick.
        collectedIcon.setOnClickListener(this);
        uncollectedIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    private boolean isCollected(PhotoMovieItem item) {
        if (item != null) {
            return DataCache.getInstance().getBoolean(item.id);
        }
        return false;
    }

    /**
     * Tapping the uncollected icon collects the current item, and tapping the collected icon
     * uncollects it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.uncollectedIcon) {
            setCollected(currentItem, true);
        } else if (id == R.id.collectedIcon) {
            setCollected(currentItem, false);
        } else if (id == R.id.closeButton) {
            // Releases the players, then deletes the zip files, then dismisses with state loss
            // allowed.
            stopPreviews();
            pausePreviews();
            dismissAllowingStateLoss();
        } else if (id == R.id.applyButton) {
            //启动当前Fragment的应用逻辑
            applyCurrentPreview();
        }
    }

    private void applyCurrentPreview() {
        try {
            if (previewPager != null) {
                // A local index that shadows the field. Because previewFragments backs the
                // adapter, the pager position selects the visible fragment.
                int currentItem = previewPager.getCurrentItem();
                JFTBaseFragment jftBaseFragment = previewFragments.get(currentItem);
                // Only a SamePreviewFragment can apply, and the dialog closes when startDownload
                // calls the callback. An out-of-range index is caught and logged.
                if (jftBaseFragment instanceof SamePreviewFragment) {
                    ((SamePreviewFragment) jftBaseFragment).startDownload(this.applyButton, this.sourceTag, () -> {
                        dismissPreview();
                    });
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 关闭对话框
     */
    private void dismissPreview() {
        stopPreviews();
        dismissAllowingStateLoss();
    }

    /*
     * 通过反射设置内部显示状态后，以允许状态丢失的方式添加
     */
    public void showSafely(FragmentManager manager, String tag) {
        // A fragment that is already added is not added twice. The two DialogFragment flags are
        // set through reflection before the add. The transaction is committed with state loss
        // allowed, so it does not throw after the host has saved its state. If a field lookup
        // fails, the exception is logged and nothing is added.
        try {
            if (isAdded()) {
                return;
            }
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    /**
     * Builds a full-screen styled dialog with no title, anchored to the bottom at full width, that
     * does not cancel on an outside touch.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.fullScreenDialog);
        //此功能用来定义Dialog是否有标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置dialog中的view
        LayoutInflater from = LayoutInflater.from(getContext());
        View view = from.inflate(R.layout.dialog_same_preview, null);
        dialog.setContentView(view);
        //默认情况下点击Dialog界面外部，该Dialog会取消
        dialog.setCanceledOnTouchOutside(false);
        // 获取Dialog的Window
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.showDialogAnimation);
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置dialog的位置
        params.gravity = Gravity.BOTTOM;
        // 设置dialog的大小(也可以直接在style中定义)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 设置Window属性
        window.setAttributes(params);
        return dialog;
    }

    /**
     * Inflates the layout again and binds this copy, so the fields and listeners belong to the
     * view returned here, not to the one set in onCreateDialog.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater from = LayoutInflater.from(getContext());
        View view = from.inflate(R.layout.dialog_same_preview, null);
        bindViews(view);
        return view;
    }

    /**
     * Runs for any dismissal, including back press, so players and guide animations stop even when
     * onClick was not used.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        stopPreviews();
        cancelGuideAnimation();
    }

    /**
     * setupPager needs the views that onCreateView bound, and that has run by this point.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPager();
    }
}
