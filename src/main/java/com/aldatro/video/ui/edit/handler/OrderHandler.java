/*
 * Shows the composition's media assets as a horizontal, drag-sortable strip and writes the new
 * order back to the composition on drop. showEditMenu builds the AssetItem list and wires the
 * adapter to an ItemTouchHelper, whose callback reports drag start, each swap and the final drop
 * to the adapter. During a drag only assetItems is swapped; on drop adjustTimesForMove shifts
 * layers, text, effects and mosaics by clip times, then copies assetItems' order into the
 * composition. selectedIndex is shared by the remove button, the playhead subscription and item
 * taps.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.ItemViewRefreshEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.imagefix.IconLoader;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.TimeFormatUtils;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsVideoClip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 排序
 */
public class OrderHandler<T extends TimelineHost> extends BaseEditHandler<T>{
    /**
     * Receives asset removals from the remove button.
     */
    protected ClipOperationHandler<ClipOperationHandler.ClipCallback> controller;
    private RecyclerView recyclerView;
    private TextView removeButton;
    private MyAdapter adapter;
    /**
     * Mirror of the composition's assets in display order; during a drag it runs ahead of the
     * composition's list until onItemDropped rebuilds that list from it.
     */
    private List<AssetItem> assetItems;
    /**
     * Index into assetItems of the highlighted item, or -1 before the menu is shown.
     */
    private int selectedIndex = -1;

    public OrderHandler(EditState editState, RelativeLayout container,
                        ClipOperationHandler _controller, TimelineHandler<T> callback) {
        super(editState, container, callback);
        this.controller = _controller;
    }

    /**
     * Maps the current playhead time to the clip under it and then to that clip's asset index. It
     * returns 0 when the clip has no asset, and indexOf yields -1 if the asset is not in the list.
     */
    private int findSelectedIndex() {
        NvsVideoClip clip = getVideoTrack().getClipByTimelinePosition(getCurrentTime());
        MediaAsset asset = getEditor().getMediaAssetOf(clip);
        if (asset != null) {
            return getComposition2().getAssets().indexOf(asset);
        }
        return 0;
    }

    /**
     * Replaces assetItems with a fresh list, so callers must notify the adapter afterwards.
     */
    private void loadAssetItems(List<MediaAsset> assets) {
        assetItems = new ArrayList<>();
        for (MediaAsset asset : assets) {
            AssetItem assetItem = new AssetItem();
            assetItem.url = getComposition2().getUrl(asset);
            assetItem.duration = asset.range.getDurationL();
            assetItem.asset = asset;
            assetItems.add(assetItem);
        }
    }

    /**
     * Row model holding the asset with its source url and range duration, cached for binding.
     */
    public class AssetItem {
        public String url;
        public long duration;
        public MediaAsset asset;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.sub_panel_video_order;
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        loadAssetItems(getComposition2().getAssets());
        recyclerView = contentView.findViewById(R.id.rv_video_order);
        removeButton = contentView.findViewById(R.id.tx_remove);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Returning true consumes every touch on the shadow view so it does not reach views
        // beneath it.
        contentView.findViewById(R.id.view_shadow).setOnTouchListener((v, event) -> true);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // Must run before layout binds rows so the border appears on the clip under the playhead.
        selectedIndex = findSelectedIndex();
        SimpleItemTouchHelperCallback simpleItemTouchHelperCallback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        setDefaultDismissListener();
        // Applying detaches the panel and posts the current selection so other panels update to
        // it.
        setDismissListener(new PanelCallback() {
            @Override
            public void onApply() {
                container.removeView(contentView);
                getEventBus().post(new SelectedAsset(getSelectedMediaAsset()));
            }

            @Override
            public void close() {

            }
        });
        removeButton.setOnClickListener(this::onRemoveClick);
        // Keeps the highlight in step with the playhead while the panel is open.
        disposables.add(editState.subscribeCurrentTime(this::onPositionChanged));
    }

    private void onRemoveClick(View view) {
        try {
            // Repeated taps in quick succession are dropped so one tap cannot remove two assets.
            if (cn.forward.androids.utils.ClickUtils.isFastClick()) {
                return;
            }
            // The selected index is resolved before removal; any exception, including a bad index,
            // is logged rather than thrown.
            AssetItem assetItem = assetItems.get(selectedIndex);
            controller.removeAsset(assetItem.asset);
            assetItems.remove(selectedIndex);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Moves the highlight only when the playhead enters a different clip and playback is stopped,
     * so playback does not rebind the list on every tick.
     */
    private void onPositionChanged(Long position) throws Throwable {
        int itemIndex = findSelectedIndex();
        if (itemIndex == selectedIndex || isPlaying()) {
            return;
        }
        selectedIndex = itemIndex;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // A reset swaps in a whole new composition, so the strip is rebuilt from its assets rather
        // than patched.
        if (event instanceof ResetCompositionEvent) {
            loadAssetItems(((ResetCompositionEvent)event).getComposition().getAssets());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Interface for drag listener
    public interface ItemDragListener {
        void onDragStarted(RecyclerView.ViewHolder holder);
        void onDragEnded(RecyclerView.ViewHolder holder);
        void onItemMove(RecyclerView.ViewHolder fromPosition, RecyclerView.ViewHolder toPosition);

        /**
         * start and end are adapter positions at drag start and at the last move; called only when
         * they differ.
         */
        void onItemDropped(RecyclerView.ViewHolder holder, int start, int end);
    }

    // SimpleItemTouchHelperCallback class
    public static class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
        /**
         * Both start at -1; endPosition tracks the last target and startPosition the position
         * where the drag began.
         */
        private int startPosition = -1;
        private int endPosition = -1;
        private final ItemDragListener listener;

        public SimpleItemTouchHelperCallback(ItemDragListener listener) {
            this.listener = listener;
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Notifying while RecyclerView computes layout could change the adapter mid-pass, so
            // the scale reset is skipped then.
            if (!recyclerView.isComputingLayout()) {
                listener.onDragEnded(viewHolder);
            }
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;

        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Resetting endPosition to the dragged row's own position whenever flags are queried
            // means a drag that never moves leaves endPosition equal to startPosition, so no drop
            // is reported.
            endPosition = viewHolder.getAdapterPosition();
            int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                    | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0; // No swipe action
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            // Each onMove overwrites endPosition, so after several steps it holds the final target
            // only.
            endPosition = target.getAdapterPosition();
            listener.onItemMove(viewHolder, target);
            // Returning true tells ItemTouchHelper the adapter accepted the move.
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // Not handling swipe
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            try {
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    listener.onDragStarted(viewHolder);
                    startPosition =  viewHolder.getAdapterPosition();
                }else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    if (endPosition != startPosition) {
                        listener.onItemDropped(viewHolder, startPosition, endPosition);
                    }
                }
            } catch (Exception e) {
                LogUtils.error("Order", e.getMessage());
            }
        }
    }

    /**
     * Pending time change for one overlay object, matched later by reference identity.
     */
    public class ShiftRecord {
        public Object target;
        public double newTime;

        public ShiftRecord(Object target, double newTime) {
            this.target = target;
            this.newTime = newTime;
        }
    }

    // MyAdapter class
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> implements ItemDragListener {

        /**
         * Reorders timed overlays for a clip moved from start to end. It reads clip in and out
         * points from the composition's asset list, which still holds the pre-drag order, and
         * converts them to seconds by dividing by microsPerSecond.
         */
        private void adjustTimesForMove(int start, int end) {
            try {
                MediaAsset asset = getComposition2().getAssets().get(start);
                NvsClip clip = getEditor().getClipOfAsset(asset);
                double assetEnd = 1.0D * (double) clip.getOutPoint() / microsPerSecond;
                double assetStart = 1.0D * (double) clip.getInPoint() / microsPerSecond;


                asset = getComposition2().getAssets().get(end);
                clip = getEditor().getClipOfAsset(asset);
                double assetEndOrigin = 1.0D * clip.getOutPoint() / microsPerSecond;
                double assetStartOrigin = 1.0D * clip.getInPoint() / microsPerSecond;

                // 存储所有需要更新的对象和新的时间值
                List<ShiftRecord> layerShifts = new ArrayList<>();
                List<ShiftRecord> textEntityShifts = new ArrayList<>();
                List<ShiftRecord> effectShifts = new ArrayList<>();
                List<ShiftRecord> mosaicShifts = new ArrayList<>();
                double shiftTime;
                // Moving left: the moved clip's items shift back by shiftTime and every item in
                // clips end..start-1 shifts forward by the moved clip's length. Example with clips
                // of 2, 3, 4, 5 s starting at 0, 2, 5, 9, start 3, end 1: shiftTime = 9 - 2 = 7,
                // an item at 10 goes to 3, and one at 6 goes to 11.
                if (start > end) {
                    shiftTime = (assetStart - assetStartOrigin);
                    for (int i = end; i <= start; i++) {
                        asset = getComposition2().getAssets().get(i);
                        clip = getEditor().getClipOfAsset(asset);
                        double aEnd = 1.0D * clip.getOutPoint() / microsPerSecond;
                        double aStart = 1.0D * clip.getInPoint() / microsPerSecond;
                        if (i == start) {
                            collectShiftedItems(layerShifts, textEntityShifts, effectShifts, mosaicShifts,
                                    aStart, aEnd, shiftTime);
                        } else {
                            collectShiftedItems(layerShifts, textEntityShifts, effectShifts, mosaicShifts,
                                    aStart, aEnd, -(assetEnd - assetStart));
                        }
                    }
                } else { //start < end
                    // Moving right: the moved clip's items go forward by shiftTime and clips
                    // start+1..end shift back by its length. Example with clips 0-2, 2-5, 5-9,
                    // start 0, end 2: shiftTime = 9 - 2 = 7, an item at 1 goes to 8, and one at 6
                    // goes to 4.
                    shiftTime = (assetEndOrigin - assetEnd);
                    for (int i = start; i <= end; i++) {
                        asset = getComposition2().getAssets().get(i);
                        clip = getEditor().getClipOfAsset(asset);
                        double aEnd = 1.0D * clip.getOutPoint() / microsPerSecond;
                        double aStart = 1.0D * clip.getInPoint() / microsPerSecond;
                        if (i == start) {
                            collectShiftedItems(layerShifts, textEntityShifts, effectShifts, mosaicShifts,
                                    aStart, aEnd, -shiftTime);
                        } else {
                            collectShiftedItems(layerShifts, textEntityShifts, effectShifts, mosaicShifts,
                                    aStart, aEnd, (assetEnd - assetStart));
                        }
                    }
                }

                // 收集完成后统一更新所有值
                for (ShiftRecord shift : layerShifts) {
                    for (LayerAssetComposition layer : getComposition2().layers) {
                        if (shift.target == layer) {
                            layer.showingTime = shift.newTime;
                            break;
                        }
                    }
                }

                for (ShiftRecord shift : textEntityShifts) {
                    for (VideoTextEntity textEntity : getComposition2().videoTextEntities) {
                        if (shift.target == textEntity) {
                            // Only the start changes; the existing duration is carried into the
                            // new range.
                            textEntity.setTimeRange(new TimeRange(shift.newTime,
                                    textEntity.getTimeRange().getDuration()));
                            break;
                        }
                    }
                }

                for (ShiftRecord shift : effectShifts) {
                    for (VideoEffects effect : getComposition2().getEffects()) {
                        if (shift.target == effect) {
                            effect.range.startTime = shift.newTime;
                            break;
                        }
                    }
                }

                for (ShiftRecord shift : mosaicShifts) {
                    for (MosaicLayer mosaic : getComposition2().getMosaics()) {
                        if (shift.target == mosaic) {
                            mosaic.showingTime = shift.newTime;
                            break;
                        }
                    }
                }

                // Once the overlays are shifted, the composition takes assetItems' order, which
                // ItemTouchHelper swaps already produced.
                getComposition2().getAssets().clear();
                for (AssetItem assetItem : assetItems) {
                    getComposition2().getAssets().add(assetItem.asset);
                }
            } catch (Exception e) {
                LogUtils.exception(logTag, e);
            }
        }

        // 将收集的数据项添加到列表中
        private void collectShiftedItems(List<ShiftRecord> layerShifts, List<ShiftRecord> textEntityShifts,
                                         List<ShiftRecord> effectShifts, List<ShiftRecord> mosaicShifts,
                                         double rangeStart, double rangeEnd, double shiftTime) {
            // An item belongs to a clip range when its start time lies in that range, with the
            // start inclusive and the end exclusive. Only the start moves, and durations are kept.
            for (LayerAssetComposition layer : getComposition2().layers) {
                double showingTime = layer.showingTime;
                // The start is inclusive and the end exclusive, so an item starting exactly at a
                // clip boundary belongs only to the later clip.
                if (showingTime >= rangeStart && showingTime < rangeEnd) {
                    layerShifts.add(new ShiftRecord(layer, showingTime - shiftTime));
                }
            }

            for (VideoTextEntity textEntity : getComposition2().videoTextEntities) {
                if (textEntity.getTimeRange().getStartTime() >= rangeStart && textEntity.getTimeRange().getStartTime() < rangeEnd) {
                    textEntityShifts.add(new ShiftRecord(textEntity,
                            textEntity.getTimeRange().getStartTime() - shiftTime));
                }
            }

            for (VideoEffects effect : getComposition2().getEffects()) {
                double startTime = effect.range.startTime;
                if (startTime >= rangeStart && startTime < rangeEnd) {
                    effectShifts.add(new ShiftRecord(effect, startTime - shiftTime));
                }
            }

            for (MosaicLayer mosaic : getComposition2().getMosaics()) {
                double showingTime = mosaic.showingTime;
                if (showingTime >= rangeStart && showingTime < rangeEnd) {
                    mosaicShifts.add(new ShiftRecord(mosaic, showingTime - shiftTime));
                }
            }
        }

        /**
         * Moves the playhead to the clip's in point; the asset is read from the composition's
         * list, so it must be called after that list is reordered.
         */
        private void seekToAsset(int position) {
            try {
                MediaAsset asset = getComposition2().getAssets().get(position);
                if (editCallback != null) {
                    NvsClip strip = getEditor().getClipOfAsset(asset);
                    if (strip != null) {
                        editCallback.seekTo(strip.getInPoint(), true);
                    }
                }
            } catch (Exception e) {
                LogUtils.error("OrderHandler", e.getMessage());
            }
        }

        @Override
        public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setScaleX(1.2f);
            viewHolder.itemView.setScaleY(1.2f);
            // Scales the row up and vibrates to signal that a long press started a drag.
            MediaUtils2.vibrateWithDelay(getActivity2());
        }

        @Override
        public void onDragEnded(RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setScaleX(1.0f);
            viewHolder.itemView.setScaleY(1.0f);
        }

        @Override
        public void onItemMove(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder) {
            try {
                int fromPosition = fromHolder.getAdapterPosition();
                int toPosition = toHolder.getAdapterPosition();
                // Both positions are checked against the list size before swapping; each call
                // swaps one step and records an edit.
                if (fromPosition < assetItems.size() && toPosition < assetItems.size()) {
                    recordEdit("排序");
                    Collections.swap(assetItems, fromPosition, toPosition);
                    notifyItemMoved(fromPosition, toPosition);
                }
                // The row's scale is reset after each step, so the enlarged look lasts only until
                // the first move.
                onDragEnded(fromHolder);
            } catch (Exception e) {
                LogUtils.exception(logTag, e);
            }
        }

        @Override
        public void onItemDropped(RecyclerView.ViewHolder holder, int start, int end) {
            // With one item there is nothing to reorder, so the composition is left unchanged.
            if (assetItems.size() > 1) {
                adjustTimesForMove(start, end);
                refreshAfterEdit();
                // The moved clip stays selected at its new index and the player seeks to its
                // start.
                selectedIndex = end;
                notifyDataSetChanged();
                seekToAsset(end);
                getEventBus().post(new ItemViewRefreshEvent());
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            if (holder != null) {
                final AssetItem assetItem = assetItems.get(position);
                holder.boundItem = assetItem;
                holder.durationText.setText(TimeFormatUtils.formatClock(
                        assetItem.duration / 1000));
                // A default image is shown at once and replaced when the async icon for the range
                // start arrives.
                getActivity2().loadDefaultImage(holder.thumbnail, assetItem.url);
                IconLoader.getInstance().loadIcon(assetItem.url, assetItem.asset.range.getStartTimeL(), new IconLoader.IconListener() {
                    @Override
                    public void onIconLoaded(Bitmap icon) {
                        // Holders are recycled, so an icon that arrives after the holder was
                        // rebound to another item is discarded.
                        if (holder.boundItem != assetItem) {
                            return;
                        }
                        holder.thumbnail.setImageBitmap(icon);
                    }
                });
            }
            holder.selectionBorder.setVisibility(selectedIndex == holder.getAbsoluteAdapterPosition() ?
                    View.VISIBLE : View.INVISIBLE);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected row does nothing; otherwise the playhead seeks
                    // to that clip and every row rebinds to move the border.
                    if (selectedIndex != holder.getAbsoluteAdapterPosition()) {
                        selectedIndex = holder.getAbsoluteAdapterPosition();
                        seekToAsset(selectedIndex);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return assetItems.size();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity2()).
                    inflate(R.layout.item_order, null);
            return new MyViewHolder(view);
        }

        // ViewHolder class
        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * View references found once per holder; boundItem records which AssetItem the holder
             * currently shows.
             */
            public TextView durationText;
            public ImageView selectionBorder;
            public ImageView thumbnail;
            public AssetItem boundItem;

            public MyViewHolder(View itemView) {
                super(itemView);
                durationText = itemView.findViewById(R.id.tv_time);
                selectionBorder = itemView.findViewById(R.id.iv_select);
                thumbnail = itemView.findViewById(R.id.iv_preview);
            }
        }
    }

}
