/*
 * Binds a list of asset items into a RecyclerView grid of thumbnail cells and handles taps and
 * drag reordering on them. A tap finds the cell's adapter position through the attached
 * RecyclerView and marks that item as the only selected one. It then notifies the listener and
 * rebinds every cell so the selection frame follows. Drag callbacks arrive through the
 * ItemTouchListener methods, which shift items in place in the list given to the constructor and
 * report each change through onDataChanged, so the caller sees every reorder or removal.
 */
package com.aldatro.video.ui.musicalbum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.luck.picture.lib.tools.AttrsUtils;
import com.aldatro.video.base.JFTBaseActivity;

import java.util.Collections;
import java.util.List;

public class GridAdapter<T extends MusicAlbumAssetsView.AssetItem> extends RecyclerView.Adapter<GridAdapter.DataViewHolder> implements View.OnClickListener, ItemTouchCallBack.ItemTouchListener {

    /**
     * Set while attached and cleared on detach; onClick needs it to map a tapped view back to its
     * position.
     */
    private RecyclerView recyclerView;
    private OnItemActionListener itemActionListener;
    private List<T> items;
    /**
     * Drag reordering is on by default, while swipe removal stays off unless this flag is turned
     * on.
     */
    private boolean movable = true;
    private boolean removable = false;
    private Context context;


    public GridAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Clears the selection on every item except the one at position, so at most one item is
     * selected afterwards; a position outside the list leaves none selected.
     */
    private void selectItem(int position) {
        for (int index = 0; index < items.size(); ++index) {
            T item = items.get(index);
            item.selected = (index == position);
        }
    }


    @Override
    public void onItemSwiped(int position) {
        // Swipes are ignored unless removal is enabled, so the list stays untouched.
        if (!removable) {
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
        if (itemActionListener != null) {
            itemActionListener.onDataChanged();
        }
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        T item = items.get(position);
        // The label is one-based, so the item at position 0 shows 1.
        holder.indexText.setText(String.valueOf(position + 1));
        holder.titleText.setText(item.getDurationText());
        holder.checkMark.setVisibility(item.isVideo() ? View.VISIBLE : View.INVISIBLE);
        holder.checkLayout.setVisibility(item.hasAsset() ? View.VISIBLE : View.INVISIBLE);
        holder.frame.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        // Items with an asset show their thumbnail and index. The thumbnail is loaded through the
        // hosting activity, so the constructor's context must be a JFTBaseActivity or the cast
        // throws.
        if (item.hasAsset()) {
            ((JFTBaseActivity) context).loadDefaultImage(holder.thumbnail, item.url);

            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.placeholderText.setVisibility(View.INVISIBLE);

            holder.indexText.setVisibility(View.VISIBLE);

            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.thumbnail.setVisibility(View.INVISIBLE);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.placeholderText.setVisibility(View.VISIBLE);

            // Empty slots take a themed drawable as the frame background and keep the frame
            // visible whatever their selected flag says.
            Drawable holderDrawable = AttrsUtils.getTypeValueDrawable(context, 2130969574, 2131232056);
            holder.frame.setBackground(holderDrawable);

            holder.frame.setVisibility(View.VISIBLE);
            holder.indexText.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131493223, null);
        // Every cell shares this adapter as its click listener; onClick works out from the view
        // which item was tapped.
        view.setOnClickListener(this);
        DataViewHolder holder = new DataViewHolder(view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(lp);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setOnItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        if (itemActionListener != null) {
            // getChildAdapterPosition returns NO_POSITION when the view has no current adapter
            // position, and such taps are dropped.
            int pos = recyclerView.getChildAdapterPosition(view);
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            selectItem(pos);
            itemActionListener.onItemClick(recyclerView, view, pos, items.get(pos));
            // A full refresh is needed because selecting one item can clear the frame on any other
            // cell.
            notifyDataSetChanged();
        }
    }


    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }


    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        if (!movable) {
            return false;
        }
        // the last item is fixed and cannot be moved or replaced
        if (fromPosition == this.items.size() - 1 || toPosition == this.items.size() - 1) {
            return false;
        }
        // Adjacent swaps move one item rather than exchanging two: moving from 1 to 3 swaps 1-2
        // then 2-3, so the item lands at 3 and the old items at 2 and 3 shift to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.items, i, i - 1);
            }
        }

        // The view is told to animate the move before the listener hears of it; returning true
        // tells ItemTouchHelper the item has moved.
        notifyItemMoved(fromPosition, toPosition);
        if (itemActionListener != null) {
            itemActionListener.onDataChanged();
        }
        return true;
    }


    public static class DataViewHolder extends RecyclerView.ViewHolder {
        ImageView checkMark;
        LinearLayout checkLayout;
        ImageView thumbnail;
        ImageView frame;
        TextView indexText;
        TextView placeholderText;
        TextView titleText;

        public DataViewHolder(View itemView) {
            super(itemView);
            this.checkMark = (ImageView) itemView.findViewById(R.id.check_mark);
            this.checkLayout = (LinearLayout) itemView.findViewById(R.id.check_layout);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_time);
            this.indexText = (TextView) itemView.findViewById(R.id.index_label);
            this.frame = (ImageView) itemView.findViewById(R.id.frame_image);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_image);
            this.placeholderText = (TextView) itemView.findViewById(R.id.placeholder_label);
        }
    }


    /**
     * onItemClick follows each tap that resolves to a position, after the selection is updated;
     * onDataChanged follows each reorder and each removal from the list.
     */
    public interface OnItemActionListener {
        void onItemClick(RecyclerView recyclerView, View view, int pos, MusicAlbumAssetsView.AssetItem item);

        void onDataChanged();
    }
}
