/*
 * Stand-in for media.gl.filter.FilterGroup of the LanSong video SDK (vendor jar with native code, served
 * by no registry; scrambled package): a group of two filters applied one after the other.
 */
package media.gl.filter;

public class FilterGroup extends ImageFilter {
    private final ImageFilter first;
    private final ImageFilter second;

    public FilterGroup(ImageFilter first, ImageFilter second) {
        super(first, second);
        this.first = first;
        this.second = second;
    }

    public ImageFilter getFirstFilter() {
        return first;
    }

    public ImageFilter getSecondFilter() {
        return second;
    }
}
