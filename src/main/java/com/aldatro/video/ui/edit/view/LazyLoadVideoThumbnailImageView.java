/*
 * Image view for one thumbnail slot that remembers the clip time it shows and whether its bitmap
 * has loaded. It asks VideoThumbnailLoader for a bitmap only when no request is outstanding and
 * none is loaded. A requestId above zero marks an outstanding request. setTime cancels it when the
 * time changes, and setImageBitmap marks the view loaded only for a non-null bitmap.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

public class LazyLoadVideoThumbnailImageView extends AppCompatImageView {
    private final String assetId;//媒体素材Id
    public final String path;//媒体素材路径
    /**
     * Package-private; zero or below means no request is outstanding.
     */
    long requestId = 0;//请求唯一id
    public boolean bitmapLoaded = false;//bitmap是否已经被加载
    private long time;//显示缩略图时间
    private final boolean accurate;//是否获取的是准确帧

    public LazyLoadVideoThumbnailImageView(Context context, String assetId, String path, boolean accurate) {
        super(context);
        this.assetId = assetId;
        this.path = path;
        this.accurate = accurate;
    }

    /**
     * Cancels through the loader and resets the id, so a later requestThumbnail can ask again.
     */
    public void cancelRequest() {
        if (requestId > 0) {
            VideoThumbnailLoader.instance.cancelIconTask(requestId);
            requestId = 0;
        }
    }

    public boolean isAccurate() {
        return accurate;
    }

    public void requestThumbnail() {
        if (requestId <= 0 && !bitmapLoaded) {
            VideoThumbnailLoader.instance.requestIcon(this);
        }
    }

    public String getAssetId() {
        return assetId;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmapLoaded = bm != null;
    }

    /**
     * Setting the same time keeps both the pending request and the loaded bitmap.
     */
    public void setTime(long time) {
        //如果时间变化，那么要取消掉原来的request
        if (this.time != time) {
            cancelRequest();
            bitmapLoaded = false;
            requestId = 0;
        }
        this.time = time;
    }
}
