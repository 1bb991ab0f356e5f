/*
 * Draws the text through an erase-wipe shader that prepare installs as the composition, leaving
 * all other behaviour to BaseEffect.
 */
package com.aldatro.video.b.motion;

import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;

import java.util.Collections;

public class StaticTemplate extends BaseEffect {

    @Override
    public void prepare() {
        composition = new RemoteShaderEffect(Collections.emptyList(), ShaderSources.Companion.getEraseWipeSource());
        composition.initBuffer();
    }

}
