/*
 * Performs the same three-track upward scroll as the layout-only variant, and also renders through
 * a shader built from the edge-fade source. prepare creates the shader program and hands it to the
 * BaseEffect composition. apply computes run offsets and the window size, then takes the time
 * mapper from BaseEffect's own apply result. Without text runs, apply returns a full-size output
 * and skips the base call.
 */
package com.aldatro.video.b.effect;

import android.util.Size;

import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;

import java.util.Collections;
import java.util.List;

public class ScrollTrackEffect extends BaseEffect {

    private ScrollProgram program;

    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight()));
        List<TextRun> textRuns = input.collectRuns();
        int size = textRuns.size();
        if (size == 0) {
            return output;
        }
        float progress = input.progress;
        float duration = input.fraction;
        // trackHeight is the frame height divided evenly among the layers. y counts whole loops
        // plus the current fraction in tracks, and is capped at 1.2 × height.
        float trackHeight = (float) input.size.getHeight() / input.layers.size();
        float y = (int)(progress / duration) * trackHeight + progress % duration / duration * trackHeight;
        y = (float) Math.min(y, input.size.getHeight() * 1.2);
        // keep the visible window of three tracks centred
        if (input.size.getHeight() > trackHeight * 3) {
            // Centres the three-track window. For example, with height 1000 and trackHeight 200, y
            // is reduced by 200.
            y -= (input.size.getHeight() - trackHeight * 3) / 2;
        }
        for(int i = 0; i < size; i++) {
            TextRun run = textRuns.get(i);
            run.offset.y = -y / input.size.getHeight();
        }
        Output scroll = new Output(input.layers, new Size(input.size.getWidth(), Math.min(input.size.getHeight(), (int)(trackHeight * 3))));
        // Only the time mapper is taken from the base result; layers and size come from the scroll
        // computation above.
        scroll.timeMapper = super.apply(input).getTimeMapper();
        return scroll;
    }

    @Override
    public void prepare() {
        program = new ScrollProgram(Collections.<String>emptyList(), ShaderSources.Companion.getEdgeFadeSource());
        composition = program;
        program.initBuffer();
    }

    /**
     * Adds nothing to RemoteShaderEffect; it only fixes the constructor arguments used by prepare.
     */
    private static class ScrollProgram extends RemoteShaderEffect {
        public ScrollProgram(List<String> imageUrl, String fragmentSrc) {
            super(imageUrl, fragmentSrc);
        }
    }
}
