/*
 * Stand-in for media.ae.aex.JsonElement of the LanSong video SDK (vendor jar with native code, served by
 * no registry; scrambled package): an After Effects (Lottie) JSON file as the SDK reads it: its size,
 * frame rate, frame range and layers.
 */
package media.ae.aex;

import java.util.ArrayList;
import java.util.List;

public class JsonElement {
    public int width;
    public int height;
    public float frameRate;
    public float inPoint;
    public float outPoint;
    /** The layer names, in file order. */
    public final List<String> items = new ArrayList<>();

    /** The length in milliseconds. */
    public long getDuration() {
        return frameRate > 0 ? (long) ((outPoint - inPoint) * 1000 / frameRate) : 0;
    }

    public List<String> getItems() {
        return items;
    }

    public int getFrameCount() {
        return Math.max(0, Math.round(outPoint - inPoint));
    }
}
