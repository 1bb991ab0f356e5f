/*
 * Stand-in for media.gl.filter.ImageFilter, the filter base of the LanSong video SDK (vendor jar with
 * native code, served by no registry; this is its scrambled package). LanSong's filters are a copy of
 * GPUImage's, so the stand-in hands on to the served GPUImage: an ImageFilter runs the GPUImage filters
 * it is made of, in order.
 */
package media.gl.filter;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class ImageFilter extends GPUImageFilterGroup {
    public ImageFilter(GPUImageFilter... filters) {
        super(new ArrayList<>(Arrays.asList(filters)));
    }
}
