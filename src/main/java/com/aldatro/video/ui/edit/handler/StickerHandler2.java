/*
 * Shows the sticker picker: a category tab strip above a pager of sticker pages, filled from a
 * category list fetched through the activity helper. refreshPages builds page 0 as the local emoji
 * fragment, followed by one StickerFragment per titled category. It also builds a tab list headed
 * by two icon tabs, so tab n maps to page n - 1, while tab 0 instead opens a GifSearchHandler
 * panel. selectedIndex holds the page index, and tab clicks and page changes keep it in step.
 * Stickers picked in a page or in the panel reach the edit target through insertSticker.
 */
package com.aldatro.video.ui.edit.handler;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.base.basemodule.activity.BaseFragment;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StickerCategoryInfo;
import com.aldatro.video.model.StickerInfo;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.fragments.mine.MineHelper;
import com.aldatro.video.ui.same.LocalStickerFragment;
import com.aldatro.video.ui.same.StickerFragment;
import com.aldatro.video.widget.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class StickerHandler2<T extends StickerHandler2.StickerCallback> extends TimelineItemHandler<T> implements StickerFragment.OnStickerSelectedListener, LocalStickerFragment.OnStickerSelectListener {

    private ViewPager viewPager;
    private RecyclerView categoryRecycler;
    private CenterLayoutManager layoutManager;

    private GifSearchHandler<GifSearchHandler.GifSearchListener> stickerPanel;
    private RecyclerAdapter<StickerCategoryInfo.Item> categoryAdapter;
    private List<StickerCategoryInfo.Item> categories;
    private StickerCategoryInfo.Item allItem;
    private StickerCategoryInfo.Item localItem;
    /**
     * Index of the current page, not of the tab. The default 1 opens the page after Emoji, which
     * is the first titled category; loadCategories moves a preselected category to that spot.
     */
    private int selectedIndex = 1;
    private List<JFTBaseFragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Id of a category to move to the front when the category list arrives; it only has an effect
     * if it is set before the response is handled.
     */
    public String selectedStickerId;

    public interface StickerCallback extends TimelineHost {
        void insertSticker(String url, String name, int sub);
    }

    public StickerHandler2(EditState editState, RelativeLayout container, TimelineHandler<T> parentHandler) {
        super(editState, container, parentHandler);
        loadCategories();
        allItem = new StickerCategoryInfo.Item();
        allItem.iconDrawable = R.drawable.sticker_tab_icon;
        localItem = new StickerCategoryInfo.Item();
        localItem.iconDrawable = R.drawable.sy_emoji;
    }

    /**
     * Used for picks from the GIF panel, whose callback carries no sub value, so 0 is sent.
     */
    private void sendSticker(String url, String name) {
        ((StickerCallback) editTarget).insertSticker(url, name, 0);
    }

    private void refreshPages() {
        if (categories == null) return;
        fragments.clear();
        titles.clear();
        // The header items are inserted into a copy, so categories keeps only the fetched items;
        // after the inserts the copy starts with the local item, then the all item.
        List<StickerCategoryInfo.Item> clone = new ArrayList<>(categories);
        for (StickerCategoryInfo.Item item : clone) {
            if (item == allItem) continue;
            if (item == null) continue;
            if (TextUtils.isEmpty(item.title)) continue;
            titles.add(item.title);
            fragments.add(StickerFragment.newInstance(item, this));
        }
        // Inserted at index 0 after the loop, so the local fragment is page 0 and category pages
        // start at page 1.
        titles.add(0, "Emoji");
        fragments.add(0, LocalStickerFragment.newInstance(this));

        if (!categories.contains(allItem))
            clone.add(0, allItem);

        clone.add(0, localItem);

        // Both are null until showEditMenu has run; a response that arrives earlier only fills
        // fragments and titles, and showEditMenu rebuilds the views from them later.
        if (categoryAdapter != null)
            categoryAdapter.replaceData(clone);
        if (viewPager != null)
            setupPager(viewPager, fragments, titles);
    }

    private void loadCategories() {
        RequestOptions request = new RequestOptions(false, true, "stickerCategory", new CacheableResponseListener<StickerCategoryInfo>() {
            @Override
            public void onResponse(final StickerCategoryInfo result) {
                super.onResponse(result);
                // A null result leaves any earlier categories in place.
                if (result == null) return;
                try {
                    categories = result.data;
                    // Move the preselected category to the front
                    if (StringUtils2.isNotEmpty(selectedStickerId) && categories != null) {
                        for (StickerCategoryInfo.Item cat : categories) {
                            if (StringUtils2.isEqual(cat.id, selectedStickerId)) {
                                // The list is changed inside the for-each, so the break right
                                // after it keeps the iterator from throwing a
                                // ConcurrentModificationException on its next step.
                                categories.remove(cat);
                                categories.add(0, cat);
                                break;
                            }
                        }
                    }
                    refreshPages();
                } catch (Exception e) {
                    // A failure while reordering or building pages is logged and not rethrown.
                    LogUtils.exception(StickerHandler2.this.className, e);
                }
            }
        });
        getActivity2().activityHelper.listStickerGroups(request);
    }

    private void setupCategoryList(RecyclerView categoryRecycler) {
        this.layoutManager = new CenterLayoutManager(getActivity2(), CenterLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(layoutManager);
        (categoryAdapter = new RecyclerAdapter<StickerCategoryInfo.Item>(getActivity2(), categories, new int[]{R.layout.template_sticky_header}) {

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Holders are never recycled, so each keeps the click listener and highlight bound
                // for its own position; the other onBindViewHolder overload does the same.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            protected void bindItem(RecyclerViewHelper holder, StickerCategoryInfo.Item paramItem) {
                try {
                    holder.setText2(R.id.name, "" + paramItem.title);
                    // The local and all tabs at positions 0 and 1 show their iconDrawable, and all
                    // other tabs show the category title.
                    if (holder.getAdapterPosition() == 0 || holder.getAdapterPosition() == 1) {
                        holder.setVisible(R.id.name, false);
                        holder.setVisible(R.id.icon, true);
                        ((ImageView) holder.getView(R.id.icon)).setImageResource(paramItem.iconDrawable);
                    } else {
                        holder.setVisible(R.id.name, true);
                        holder.setVisible(R.id.icon, false);
                    }
                    // The tab one position after the current page index is the current one (tab 0
                    // opens the emoji panel): its name is highlighted and its root selected.
                    holder.setTextColor2(R.id.name, holder.getAdapterPosition() == (selectedIndex + 1) ?
                            ContextCompat.getColor(getActivity2(), R.color.theme_bg_color)
                            : ContextCompat.getColor(getActivity2(), R.color.white));
                    holder.getRootView().setSelected(holder.getAdapterPosition() == selectedIndex + 1);
                    holder.getRootView().setOnClickListener((view -> {
                        // Example: tapping tab 3 sets selectedIndex to 2, rebinds the strip so tab
                        // 3 is highlighted, shows page 2 and centers tab 3 after a delay. Tapping
                        // tab 0 leaves selectedIndex at 0 and does not touch the pager.
                        selectedIndex = holder.getAdapterPosition();
                        // The first tab opens the separate panel instead of a page
                        if ((selectedIndex) == 0) {
                            showEmojiPanel();
                            return;
                        }
                        selectedIndex -= 1;
                        notifyDataSetChanged();
                        // This also fires onPageSelected, which stores the same index and rebinds
                        // the strip once more.
                        viewPager.setCurrentItem(selectedIndex, true);
                        scrollToCenterDelayed(categoryRecycler, selectedIndex + 1);
                    }));
                } catch (Exception e) {
                    LogUtils.exception(StickerHandler2.this.className, e);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        }).setHasStableIds(true);

        categoryRecycler.setAdapter(categoryAdapter);
        // On the first show fragments may still be empty; refreshPages rebuilds the pager once the
        // categories exist.
        setupPager(viewPager, fragments, titles);
    }

    /**
     * Each call installs a new pager adapter over the given lists and reopens the page at
     * selectedIndex. It keeps one page loaded on each side of the current one.
     */
    private void setupPager(ViewPager mViewPager, List<JFTBaseFragment> mFragments, List<String> list) {
        mViewPager.setAdapter(new MineHelper.SectionPagerAdapter(getActivity2().getSupportFragmentManager(), mFragments, list));
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(selectedIndex);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps selectedIndex on the page index, so after a swipe the next bind highlights
                // tab i + 1.
                selectedIndex = i;
                if (categoryAdapter != null)
                    categoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void scrollToCenter(RecyclerView categoryRecycler, int selectedIndex) {
        if (layoutManager != null) {
            layoutManager.smoothScrollToPosition(categoryRecycler, new RecyclerView.State(), selectedIndex);
        }
    }

    private void scrollToCenterDelayed(RecyclerView categoryRecycler, int selectedIndex) {
        // The scroll runs 200 ms later on the strip's own message queue, after the pager has
        // started moving.
        categoryRecycler.postDelayed(() -> {
            scrollToCenter(categoryRecycler, selectedIndex);
        }, 200);
    }

    /**
     * Does nothing until showEditMenu has created the panel.
     */
    private void showEmojiPanel() {
        if (stickerPanel != null) {
            stickerPanel.showEditMenu(getSelection());
        }
    }

    @Override
    public void resetView() {
        super.resetView();
        if (stickerPanel != null)
            stickerPanel.resetView();
    }

    public void refreshFragments() {
        // Clears the pick in each page fragment; fragments of other types are left as they are.
        for (BaseFragment f : fragments) {
            if (f instanceof StickerFragment) {
                ((StickerFragment) f).resetSelection();
            } else if (f instanceof LocalStickerFragment) {
                ((LocalStickerFragment) f).clearSelection();
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.carousel_sticker2;
    }

    @Override
    public void onStickerSelected(StickerInfo.Item item, String url) {
        // Picks are dropped while the panel is detached or has no target. The call passes
        // item.url, the url argument and item.fps in the url, name and sub slots.
        if (contentView == null || !contentView.isAttachedToWindow() || editTarget == null) return;
        ((StickerCallback) editTarget).insertSticker(item.url, url, item.fps);
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);

        if (stickerPanel == null) {
            // The panel is created once and kept in childHandlers; its callback turns each GIF
            // pick into sendSticker.
            childHandlers.add(stickerPanel = new GifSearchHandler<>(editState, container, createEditCallback((GifSearchHandler.GifSearchListener) (url, name) -> sendSticker(url, name))));
        }
        categoryRecycler = contentView.findViewById(R.id.categories_recycler);
        viewPager = contentView.findViewById(R.id.stickers_pager);
        setupCategoryList(categoryRecycler);
        // Categories are fetched again only if no earlier response has filled them; otherwise the
        // pages are rebuilt from the held list into the freshly bound views.
        if (categories == null)
            loadCategories();
        else
            refreshPages();
    }
}
