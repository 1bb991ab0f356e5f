/*
 * Fills the recent media strip on MainActivity. Each cell shows a thumbnail loaded from the item's
 * path and gets a MediaClickListener that opens that item in the editor.
 */
package com.aldatro.video.ui;

import android.content.Context;
import android.widget.ImageView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

class MediaAdapter extends RecyclerAdapter<LocalMedia> {
    final MainActivity activity;

    MediaAdapter(MainActivity activity, Context context, List beans, int... layoutId) {
        super(context, beans, layoutId);
        this.activity = activity;
    }

    @Override
    protected void bindMediaItem(RecyclerViewHelper holder, LocalMedia item) {
        // Thumbnails load through the activity's loadDefaultImage, so the adapter keeps the
        // activity reference.
        activity.loadDefaultImage((ImageView) holder.getView(2131296912), item.getPath());
        holder.getItemView().setOnClickListener(new MediaClickListener(this, item));
    }
}
