/*
 * Handles taps on a row's title. In normal mode, on a non-blank row, it resets the style handler,
 * selects the row (which seeks to it) and opens text editing at the row's index in the adapter
 * items; blank rows are ignored. In select mode it toggles the row's checkbox.
 */
package com.aldatro.video.ui.edit.handler;

import android.view.View;

class CaptionItemClickListener implements View.OnClickListener {
    final CaptionAdapter adapter;
    final CaptionEditHandler.CaptionItem item;

    CaptionItemClickListener(CaptionAdapter adapter, CaptionEditHandler.CaptionItem captionItem) {
        this.adapter = adapter;
        this.item = captionItem;
    }

    @Override
    public void onClick(View v) {
        if (!this.adapter.owner.selectMode) {
            if (!this.item.blank) {
                if (adapter.owner.captionSession != null)
                    adapter.owner.captionSession.resetView();
                // 选中字幕 并进入编辑
                adapter.owner.selectCaption(this.item);
                // indexOf gives -1 if the item is no longer in the list, and startEditing clamps
                // that to 0.
                adapter.owner.startEditing(this.item, adapter.items.indexOf(this.item));
            }

        } else {
            this.adapter.toggleChecked(this.item);
        }
    }
}
