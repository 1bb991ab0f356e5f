/*
 * Binds each row of the caption list and sends row taps back to the owning CaptionEditHandler.
 * bindItem takes the row's visibility, colours and right-hand icon from the owner's fields:
 * selectMode, selectedIndex, paused and activeCaption. It then attaches CaptionItemClickListener
 * to the title and CaptionRowClickListener to the whole row. toggleChecked is the shared path for
 * taps in multi-select mode: it flips the item, redraws every row and has the owner recount the
 * checked rows. initList passes the same list as both the adapter data and items, so positions
 * checked against items match adapter positions.
 */
package com.aldatro.video.ui.edit.handler;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.widget.TextEmphasizeView;
import com.meicam.sdk.NvsStreamingContext;

import java.util.List;

class CaptionAdapter extends RecyclerAdapter<CaptionEditHandler.CaptionItem> {
    final CaptionEditHandler owner;

    /**
     * The row list that initList passed in. Its size finds the last position, and
     * CaptionItemClickListener looks up a row's index in it.
     */
    final List items;

    CaptionAdapter(CaptionEditHandler owner,
                   Context ctx,
                   List data,
                   int[] layout_id,
                   List items) {
        super(ctx, data, layout_id);
        this.owner = owner;
        this.items = items;
    }

    @SuppressLint("NotifyDataSetChanged")
    final void toggleChecked(CaptionEditHandler.CaptionItem captionItem) {
        // Flips only the checkbox flag. The whole list is redrawn because bindItem picks the
        // checked or unchecked icon from this flag.
        captionItem.selected = !captionItem.selected;
        CaptionAdapter.this.notifyDataSetChanged();
        // Runs after the flag flips, so the "select all" icon and the delete button count reflect
        // this tap.
        this.owner.refreshSelectAll();
    }

    @Override
    protected void bindItem(RecyclerViewHelper viewHolder,
                            CaptionEditHandler.CaptionItem captionItem) {
        try {
            // The last position shows only the caption_comp_end footer, and its caption container
            // is hidden. With 5 items, position 4 is the footer, whatever caption it holds.
            if (viewHolder.getAdapterPosition() == this.items.size() - 1) {
                viewHolder.setVisible(R.id.caption_comp_end, true);
                viewHolder.setVisible(R.id.caption_item_container, false);
            } else {
                viewHolder.setVisible(R.id.caption_comp_end, false);
                viewHolder.setVisible(R.id.caption_item_container, true);
            }

            viewHolder.setText2(R.id.tv_time, owner.formatTime(captionItem.startTime));
            int fontColor;
            // Blank gap rows, which buildCaptionList inserts between captions, are drawn in a grey
            // text colour. Real captions are drawn in white.
            if (captionItem.blank)
                fontColor = R.color.color_878791;
            else
                fontColor = R.color.white;
            TextEmphasizeView tv_title = (TextEmphasizeView) viewHolder.getView(R.id.tv_title);
            // The highlighted flag is set by the list's scroll listener on the first fully visible
            // row. That row gets the tinted background and the others get the dark one.
            viewHolder.setBackgroundColor2(R.id.caption_item_container,
                    this.owner.getActivity2().getResources()
                            .getColor(captionItem.highlighted ? R.color.primaryColor2Trans20 : R.color.color_1C1C21));
            tv_title.setCaption(captionItem);

            // select model
            if (!this.owner.selectMode) {
                // In normal mode, the row being text-edited (selectedIndex) gets the disabled text
                // colour. A selectedIndex of -1 matches no position, so every row keeps its normal
                // colour.
                viewHolder.setTextColor2(R.id.tv_title,
                        this.owner.selectedIndex != viewHolder.getAdapterPosition() ? ContextCompat.getColor(this.owner.getActivity2(), fontColor) : ContextCompat.getColor(this.owner.getActivity2(), R.color.disbaled_text_color));
                // The play icon shows only for the active row while not paused and not in the
                // playback state. Every other case shows the edit icon.
                if (this.owner.paused) {
                    viewHolder.setImageResource2(R.id.caption_edit_icon, R.drawable.ic_caption_edit);
                } else if (this.owner.activeCaption == null) {
                    viewHolder.setImageResource2(R.id.caption_edit_icon, R.drawable.ic_caption_edit);
                } else if (this.owner.activeCaption.entity != captionItem.entity) {
                    viewHolder.setImageResource2(R.id.caption_edit_icon, R.drawable.ic_caption_edit);
                } else if (this.owner.getEditor().getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    viewHolder.setImageResource2(R.id.caption_edit_icon, R.drawable.ic_caption_edit);
                } else {
                    viewHolder.setImageResource2(R.id.caption_edit_icon, R.drawable.ic_caption_play);
                }
            } else {
                // In select mode the edit/play icon becomes a checkbox that follows
                // captionItem.selected, and no row is greyed.
                viewHolder.setTextColor2(R.id.tv_title, ContextCompat.getColor(this.owner.getActivity2(), fontColor));
                if (captionItem.selected)
                    viewHolder.setImageResource2(R.id.caption_edit_icon, R.drawable.ic_select_all_checked);
                else {
                    viewHolder.setImageResource2(R.id.caption_edit_icon, R.drawable.ic_select_all_uncheck);
                }
            }
            // New listeners are made on every bind, so each one holds the item bound to this row
            // now, not an item from an earlier recycled bind.
            viewHolder.getView(R.id.tv_title).setOnClickListener(new CaptionItemClickListener(this, captionItem));
            viewHolder.setOnClickListener2(R.id.caption_item_root, new CaptionRowClickListener(this, viewHolder, captionItem));
        } catch (Exception e) {
            // Any exception during binding is only logged, so the row stays as far as binding got.
            LogUtils.exception(CaptionEditHandler.TAG, e);
        }
    }
}
