/*
 * Fills text with one karaoke color through a fragment shader. prepare builds the program and
 * installs it as the base effect's composition, and applyParams copies input.label into it.
 * setUniforms then turns that string into a normalized RGB uniform at draw time. The color string
 * lives on the program, so a frame with no text runs keeps the previous color.
 */
package com.aldatro.video.b.motion;

import android.opengl.GLES20;
import android.util.Size;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.Effect.Input;
import com.aldatro.video.effect.Effect.TextRun;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;
import com.aldatro.video.utils.ColorUtils2;

import java.util.Collections;
import java.util.List;

/**
 * 卡拉ok颜色填充动画
 */
public class KaraokeColorEffect extends BaseEffect {
    /**
     * Created in prepare; applyParams dereferences it, so prepare has to run before any frame is
     * applied.
     */
    private KaraokeProgram program;

    private static class KaraokeProgram extends RemoteShaderEffect {

        int colorLocation;
        //卡拉ok颜色
        String colorValue;

        public KaraokeProgram(String fragmentShaderCode) {
            super(Collections.emptyList(), fragmentShaderCode);
        }

        @Override
        public void setUniforms(Size realOutputSize) {
            super.setUniforms(realOutputSize);
            int[] argb;
            if (StringUtils2.isEmpty(colorValue)) {
                //默认颜色大红
                argb = ColorUtils2.toRgb(0xFFFF0000);
            } else {
                argb = ColorUtils2.parseRgb(colorValue);
            }

            // Each of the first three entries is divided by 255 for the vec3 uniform, so 255
            // becomes 1.0 and 128 about 0.502.
            GLES20.glUniform3f(colorLocation, argb[0] / 255.f, argb[1] / 255.f, argb[2] / 255.0f);
        }

        @Override
        public void onProgramLinked(int program) {
            super.onProgramLinked(program);
            colorLocation = GLES20.glGetUniformLocation(program, "karaokeColor");
        }
    }


    @Override
    protected void applyParams(Input input) {
        super.applyParams(input);
        List<TextRun> runList = input.collectRuns();
        if (runList.isEmpty()) return;

        //卡拉ok颜色
        program.colorValue = input.label;
    }


    @Override
    public void prepare() {
        program = new KaraokeProgram(ShaderSources.Companion.getKaraokeFillSource());
        composition = program;
        program.initBuffer();

    }

}
