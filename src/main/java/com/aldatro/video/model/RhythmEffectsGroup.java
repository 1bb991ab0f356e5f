package com.aldatro.video.model;

import java.util.List;

/**
 * Beat-synced effects of a template; the editors use its transitions.
 */
public class RhythmEffectsGroup {
    private List<Transitions> transitions;

    public List<Transitions> getTransitions() {
        return transitions;
    }
}
