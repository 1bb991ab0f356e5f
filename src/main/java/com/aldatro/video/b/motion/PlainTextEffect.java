/*
 * Draws text with the horizontal wipe fragment shader and no extra textures, installing that
 * program as the base effect's composition and initializing its buffers in prepare.
 */
package com.aldatro.video.b.motion;

import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;

import java.util.Collections;

public class PlainTextEffect extends BaseEffect {

    @Override
    public void prepare() {
        RemoteShaderEffect program = new RemoteShaderEffect(Collections.emptyList(), ShaderSources.Companion.getHorizontalWipeSource());
        composition = program;
        program.initBuffer();
    }


}
