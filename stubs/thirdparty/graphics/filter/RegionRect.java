/*
 * Stand-in for thirdparty.graphics.filter.RegionRect of the LanSong video SDK (vendor jar with native
 * code, served by no registry; scrambled package): a region in parts of the picture size (0..1).
 */
package thirdparty.graphics.filter;

public class RegionRect {
    public float x;
    public float y;
    public float width;
    public float height;

    public RegionRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
