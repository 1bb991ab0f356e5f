/*
 * Stand-in for aex.template.model.layer.AexLayerSource of the LanSong video SDK (vendor jar with native
 * code, served by no registry; scrambled package): the content of one Aex template layer and its time
 * span. It keeps whether it is loaded and whether its content was changed; loading decodes nothing.
 */
package aex.template.model.layer;

import com.lansosdk.box.EglCore;

public class AexLayerSource {
    /** Told when a source has loaded. */
    public interface LoadListener {
    }

    public String name;
    public long startUs;
    public long durationUs;
    private boolean ready;
    private boolean changed;

    public boolean isReady() {
        return ready;
    }

    public boolean isChanged() {
        return changed;
    }

    public void load(EglCore core, LoadListener listener) {
        ready = true;
        changed = false;
    }

    public void prepare() {
    }

    public void release() {
        ready = false;
    }
}
