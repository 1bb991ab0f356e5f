/*
 * Stand-in for com.lansosdk.box.LSOAsset of the LanSong video SDK (vendor jar with native code, served by
 * no registry): a picture or video file opened for a composition. A picture is decoded (BitmapFactory); a
 * video is read by its info (see BoxMediaInfo). A file that is neither can't be opened and throws.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LSOAsset {
    /** How long a picture lasts in a composition unless told otherwise. */
    static final long IMAGE_DURATION_US = 3000000;

    final String path;
    final int width;
    final int height;
    final long durationUs;
    public BackgroundBitmap imageSource;
    public BackgroundBitmap backgroundBitmap;
    public BoxMediaInfo videoInfo;

    public LSOAsset(String path) throws Exception {
        this.path = path;
        BoxMediaInfo info = new BoxMediaInfo(path);
        if (!info.prepare()) {
            throw new Exception("LSOAsset error. file not found: " + path);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageSource = new BackgroundBitmap(bitmap, true);
            backgroundBitmap = imageSource;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            durationUs = IMAGE_DURATION_US;
        } else if (info.hasVideo) {
            videoInfo = info;
            width = info.width;
            height = info.height;
            durationUs = info.durationUs;
        } else {
            throw new Exception("LSOAsset error. not a picture or video: " + path);
        }
    }

    public boolean isBitmap() {
        return imageSource != null;
    }

    public boolean isVideo() {
        return videoInfo != null;
    }
}
