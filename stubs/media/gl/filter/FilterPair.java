/*
 * Stand-in for media.gl.filter.FilterPair of the LanSong video SDK (vendor jar with native code, served by
 * no registry; scrambled package): two filters applied one after the other.
 */
package media.gl.filter;

public class FilterPair extends ImageFilter {
    private final ImageFilter first;
    private final ImageFilter second;

    public FilterPair(ImageFilter first, ImageFilter second) {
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
