/*
 * Handles taps on the whole row. In normal mode it reads the caption at the holder's current
 * layout position, not the item captured at bind time, and passes it to onItemTapped to start or
 * stop the preview. In select mode it toggles the captured item's checkbox.
 */
package com.aldatro.video.ui.edit.handler;

import android.view.View;

import com.base.basemodule.baseadapter.RecyclerViewHelper;

class CaptionRowClickListener implements View.OnClickListener {
    final CaptionAdapter adapter;
    final RecyclerViewHelper holder;
    final CaptionEditHandler.CaptionItem item;

    CaptionRowClickListener(CaptionAdapter adapter,
                            RecyclerViewHelper viewHolder,
                            CaptionEditHandler.CaptionItem captionItem) {
        this.adapter = adapter;
        this.holder = viewHolder;
        this.item = captionItem;
    }

    @Override
    public void onClick(View view) {
        if (!this.adapter.owner.selectMode) {
            // The layout position reflects inserts and removals since this row was bound.
            CaptionEditHandler.CaptionItem captionItem = (CaptionEditHandler.CaptionItem) this.adapter.owner.captions.get(holder.getLayoutPosition());
            this.adapter.owner.onItemTapped(captionItem);
        } else {
            this.adapter.toggleChecked(this.item);
        }
    }
}
