/*
 * Stand-in for media.gl.filter.BitmapInputFilter of the LanSong video SDK (vendor jar with native code,
 * served by no registry; scrambled package): a filter with a second, bitmap input. It keeps the bitmap;
 * with recycle set, a bitmap it replaces is recycled.
 */
package media.gl.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class BitmapInputFilter extends ImageFilter {
    private Bitmap bitmap;
    private boolean recycle;

    public BitmapInputFilter(GPUImageFilter... filters) {
        super(filters);
    }

    public void setBitmapWithRecycle(Bitmap bitmap, boolean recycle) {
        if (this.bitmap != null && this.bitmap != bitmap && this.recycle) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
        this.recycle = recycle;
    }
}
