/*
 * Shows text entities in groups, each followed by a footer, with an optional cover preview above
 * each entity's text. A tapped cover either forwards the tap or, when its entity is selected,
 * opens a picker to replace that entity's video. Selection is tracked both as an entity, compared
 * by identity, and as flat adapter positions. The flat positions count every group's children plus
 * one footer per group. Playback time, a scroll offset or explicit indices can all move the
 * selection. updateSelectionAtTime reports the new position without redrawing, so the caller must
 * call refreshSelection to repaint the old and new rows.
 */
package com.aldatro.video.ui.TextVideo;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.base.basemodule.app.AppContextHolder;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.networkmodule.request.ImageLoader;
import com.aldatro.video.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.TextVideo.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.aldatro.video.ui.TextVideo.groupedadapter.holder.BaseViewHolder;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 文字成片视频预览 Adapter，支持点击替换视频资源
 */
public class TextVideoTextPreviewAdapter extends GroupedRecyclerViewAdapter {

    public interface AssetsChangeListener {
        void onAssetsChanged(List<MediaAsset> assets, int groupPosition, int childPosition);
    }

    public interface ItemClickListener {
        void onItemClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }

    public interface PlaybackListener {
        void onSelected(int index);
        void onPause();
    }

    private final String className = TextVideoTextPreviewAdapter.class.getName();
    /**
     * Outer list is groups, inner list is the entities shown as child rows of that group.
     */
    private List<List<VideoTextEntity>> entityGroups = new ArrayList<>();
    /**
     * Compared with == everywhere, so an equal but different entity object does not count as
     * selected.
     */
    private VideoTextEntity selectedEntity;
    /**
     * Empty until setEntityGroupsAndAssets, so no cover images load before then.
     */
    private List<MediaAsset> assets = new ArrayList<>();
    private final String basePath;
    private JFTBaseActivity activity;
    private AssetsChangeListener assetsChangeListener;
    private ItemClickListener itemClickListener;
    private PlaybackListener playbackListener;
    private boolean selectable = false;
    private boolean previewEnabled = false;
    /**
     * previousIndex and currentIndex are flat adapter positions that refreshSelection redraws.
     */
    private int previousIndex = 0;
    private int currentIndex = 0;

    public TextVideoTextPreviewAdapter(
            Context context,
            JFTBaseActivity act,
            String basePath,
            List<List<VideoTextEntity>> groups,
            VideoTextEntity selected,
            boolean showPickBtn,
            boolean previewOn) {
        super(context);
        this.activity = act;
        this.basePath = basePath;
        this.entityGroups = groups;
        this.selectedEntity = selected;
        this.selectable = showPickBtn;
        this.previewEnabled = previewOn;
    }

    @Override
    public int getGroupCount() {
        return entityGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return entityGroups.get(groupPosition).size();
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        // Every group has a footer, which toFlatPosition counts as one extra position per group.
        return true;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return false;
    }

    @Override
    public int getChildLayout(int viewType) {
        return 2131493575;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 2131493571;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return 0;
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // The preview block is bound only when previewEnabled; otherwise it is hidden and only the
        // text is set.
        VideoTextEntity entity = entityGroups.get(groupPosition).get(childPosition);
        FrameLayout topLayout = (FrameLayout) holder.itemView.findViewById(2131296970);
        topLayout.setVisibility(previewEnabled ? View.VISIBLE : View.GONE);
        if (previewEnabled) {
            RoundAngleImageView coverImg = holder.itemView.findViewById(2131297253);
            MediaAsset asset = findAssetForEntity(entity);
            // The placeholder is set first so a recycled row never shows another entity's cover
            // while the new one loads or when no asset matches.
            coverImg.setImageResource(2131231727);
            if (asset != null) {
                // A trailing slash is stripped from basePath, so "/a/b/" is passed as "/a/b".
                String previewUrl = asset.getPreviewUrl(basePath.endsWith("/") ? basePath.substring(0, basePath.length() - 1) : basePath);
                if (previewUrl != null) {
                    ImageLoader.loadImageWithSize(AppContextHolder.context, coverImg, previewUrl, 2131231727, 2131231727);
                }
            }
            // Selection is captured at bind time, so the cover click uses the state from the last
            // bind, not the current one.
            boolean isSelected = (selectedEntity != null && selectedEntity == entity);
            ImageView checkedImg = holder.itemView.findViewById(2131297177);
            ImageView dotImg = holder.itemView.findViewById(2131297140);
            checkedImg.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            dotImg.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            coverImg.setOnClickListener(view -> {
                pickLocalMedia(isSelected, holder, groupPosition, childPosition, entity, view);
            });
        }

        TextView contentText = (TextView) holder.itemView.findViewById(2131298660);
        // The default color is set on every bind before the selected color, so a recycled row
        // never keeps the white of a previously selected entity.
        contentText.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, 2131099947));
        contentText.setText(entity.getText());
        if (selectedEntity != null && selectedEntity == entity) {
            contentText.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.white));
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void setOnChildClickListener(GroupedRecyclerViewAdapter.OnChildClickListener listener) {
        super.setOnChildClickListener(listener);
    }

    /**
     * Returns the first asset whose id contains the entity's base id, using a substring match
     * rather than equality.
     */
    private MediaAsset findAssetForEntity(VideoTextEntity entity) {
        if (assets.isEmpty()) return null;
        String entityKey = TextVideoEditActivity.baseId(entity.id);
        if (entityKey == null) return null;
        for (MediaAsset a : assets) {
            if (a.getId().contains(entityKey)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Scans groups and children from last to first, so when time ranges overlap the latest entity
     * containing the time wins.
     */
    private VideoTextEntity findEntityAtTime(long time) {
        if (entityGroups.isEmpty()) return null;
        VideoTextEntity match = null;
        int gc = entityGroups.size();
        for (int g = 0; g < gc; g++) {
            List<VideoTextEntity> group = entityGroups.get(gc - g - 1);
            int ec = group.size();
            for (int e = 0; e < ec; e++) {
                VideoTextEntity ep = group.get(ec - e - 1);
                if (ep.getTimeRange().contains(time)) {
                    match = ep;
                    break;
                }
            }
            if (match != null) break;
        }
        return match;
    }

    /**
     * Keeps the last identity match; an entity not in the groups maps to group 0, child 0, which
     * is flat position 0.
     */
    private int getFlatPositionOf(VideoTextEntity entity) {
        int targetGroup = 0;
        int targetChild = 0;
        int gc = entityGroups.size();
        for (int g = 0; g < gc; g++) {
            List<VideoTextEntity> group = entityGroups.get(g);
            int ec = group.size();
            for (int e = 0; e < ec; e++) {
                if (entity == group.get(e)) {
                    targetChild = e;
                    targetGroup = g;
                }
            }
        }
        return toFlatPosition(targetGroup, targetChild);
    }

    /**
     * force re-reports the same entity, for example after a seek; without it nothing happens while
     * the time stays inside the selected entity's range.
     */
    public void updateSelectionAtTime(long time, boolean force) {
        VideoTextEntity entity = findEntityAtTime(time);
        if (entity == null) return;
        if (force || entity != selectedEntity) {
            selectedEntity = entity;
            int flat = getFlatPositionOf(entity);
            previousIndex = currentIndex;
            currentIndex = flat;
            if (playbackListener != null) {
                playbackListener.onSelected(flat);
            }
        }
    }

    public void refreshSelection() {
        // Redraws the old and new rows, since each row's colors and check marks depend only on the
        // selection at bind time.
        notifyItemChanged(previousIndex);
        notifyItemChanged(currentIndex);
    }

    /**
     * Negative or out-of-range indices return null; a different entity is selected and both rows
     * are redrawn only when the selection actually changes.
     */
    public VideoTextEntity selectEntity(int groupIndex, int childIndex) {
        if (entityGroups.isEmpty()) return null;
        if (groupIndex < 0 || childIndex < 0) return null;
        int flat = toFlatPosition(groupIndex, childIndex);
        previousIndex = currentIndex;
        currentIndex = flat;
        if (groupIndex >= entityGroups.size()) return null;
        List<VideoTextEntity> group = entityGroups.get(groupIndex);
        if (childIndex >= group.size()) return null;
        VideoTextEntity entity = group.get(childIndex);
        if (selectedEntity != entity) {
            selectedEntity = entity;
            refreshSelection();
        }
        return entity;
    }

    /**
     * Maps a scroll offset in pixels to an entity, treating each child row as 35 dp and each
     * footer as 8 dp. An offset in the first half of a row picks that row; one in the second half
     * picks the next entity. At density 2, rows are 70 px, so offset 30 selects (0,0) and offset
     * 40 selects (0,1).
     */
    public VideoTextEntity entityAtPosition(int position) {
        int groupHeaderHeight = DensityUtils.dpToPx(AppContextHolder.appContext, 35);
        int groupFooterHeight = DensityUtils.dpToPx(AppContextHolder.appContext, 8);
        int currentY = 0;
        int gc = entityGroups.size();
        int targetGroup = 0;
        int targetChild = 0;
        for (int g = 0; g < gc; g++) {
            List<VideoTextEntity> group = entityGroups.get(g);
            int ec = group.size();
            for (int e = 0; e < ec; e++) {
                if (currentY <= position) {
                    if (groupHeaderHeight / 2 + currentY >= position) {
                        return selectEntity(g, e);
                    }
                    // In the second half of the last row of a group the selection moves to the
                    // next group's first entity, or stays on the very last entity when no group
                    // follows.
                    if (currentY + groupHeaderHeight > position) {
                        int nextChild = e + 1;
                        if (nextChild < ec) {
                            targetChild = nextChild;
                            targetGroup = g;
                        } else {
                            int nextGroup = g + 1;
                            if (nextGroup < gc) {
                                targetChild = 0;
                                targetGroup = nextGroup;
                            } else {
                                targetChild = ec - 1;
                                targetGroup = gc - 1;
                            }
                        }
                        return selectEntity(targetGroup, targetChild);
                    }
                }
                currentY += groupHeaderHeight;
            }
            // An offset inside a footer moves the selection to the next group's first entity, or
            // to the last entity of the last group.
            if (currentY <= position && currentY + groupFooterHeight >= position) {
                int nextGroup = g + 1;
                if (nextGroup < gc) {
                    targetChild = 0;
                    targetGroup = nextGroup;
                } else {
                    targetGroup = gc - 1;
                    targetChild = ec - 1;
                }
                return selectEntity(targetGroup, targetChild);
            }
            if (hasFooter(g)) {
                currentY += groupFooterHeight;
            }
            targetGroup = g + 1;
        }
        // Offsets beyond the end of all rows select the last entity of the last group.
        if (position >= currentY) {
            targetGroup = gc - 1;
            targetChild = entityGroups.get(Math.min(targetGroup, entityGroups.size() - 1)).size() - 1;
        }
        return selectEntity(targetGroup, targetChild);
    }

    /**
     * Adds each earlier group's size plus its footer, then the child index. With group sizes [3,
     * 2], (1, 1) gives 3 + 1 + 1 = 5.
     */
    public int toFlatPosition(int groupIndex, int childIndex) {
        int flat = 0;
        for (int g = 0; g < groupIndex; g++) {
            flat += entityGroups.get(g).size();
            if (hasHeader(g)) flat++;
            if (hasFooter(g)) flat++;
        }
        return flat + childIndex;
    }

    private void pickLocalMedia(
            boolean selected,
            BaseViewHolder holder,
            int groupIndex,
            int childIndex,
            VideoTextEntity entity,
            View view) {
        // A tap on an unselected cover only reports the click; the picker opens only for the
        // selected entity.
        if (!selected) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this, holder, groupIndex, childIndex);
            }
            return;
        }
        // Playback is paused before the picker opens.
        if (playbackListener != null) {
            playbackListener.onPause();
        }
        MediaFileUtils.openAllMediaPickerWithPreview(activity, 1, true, false, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                // Only the first picked item is used, and an empty result changes nothing.
                if (result.isEmpty()) return;
                String entityKey = TextVideoEditActivity.baseId(entity.id);
                if (entityKey == null) return;
                LocalMedia media = result.get(0);
                MediaAsset newAsset = new MediaAsset(
                        media.getLocalPath(),
                        TimelineUtils.getDefaultTimeRange(media.getLocalPath()),
                        basePath);
                newAsset.setOriginPath(media.getRealPath());
                // The replacement asset starts muted.
                newAsset.volume = 0;
                // Every asset whose id contains the entity's base id is replaced, each with its
                // own MediaAsset built through copyProperty.
                for (int i = 0; i < assets.size(); i++) {
                    MediaAsset a = assets.get(i);
                    if (a.getId().contains(entityKey)) {
                        MediaAsset copy = new MediaAsset();
                        newAsset.copyProperty(copy);
                        // The new id keeps the base id as a prefix, so findAssetForEntity and
                        // later replacements still match this asset.
                        copy.setId(entityKey + "_" + UUID.randomUUID().toString());
                        assets.set(i, copy);
                    }
                }
                if (assetsChangeListener != null) {
                    assetsChangeListener.onAssetsChanged(assets, groupIndex, childIndex);
                }
                // Redraws every row so the new cover shows wherever this asset is used.
                notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Resets both flat positions to 0 along with the selection; with no entities the previous
     * selection and positions are left unchanged.
     */
    private void selectFirstEntity() {
        if (entityGroups.isEmpty()) return;
        List<VideoTextEntity> firstGroup = entityGroups.get(0);
        if (firstGroup.isEmpty()) return;
        selectedEntity = firstGroup.get(0);
        previousIndex = currentIndex = 0;
    }

    public void setAssetsChangeListener(AssetsChangeListener listener) {
        this.assetsChangeListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * Replacing the groups always moves the selection to the first entity before redrawing.
     */
    public void setEntityGroups(List<List<VideoTextEntity>> groups) {
        this.entityGroups = groups;
        selectFirstEntity();
        notifyDataChanged();
    }

    public void setEntityGroupsAndAssets(List<List<VideoTextEntity>> groups, List<MediaAsset> newAssets) {
        this.entityGroups = groups;
        this.assets = newAssets;
        selectFirstEntity();
        notifyDataChanged();
    }
}
