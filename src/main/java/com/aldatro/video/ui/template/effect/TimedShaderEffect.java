/*
 * Shader effect limited to a time window. The start and duration are passed to setStartTime and
 * setDuration, and kept locally to drive the progress, elapsed-time and duration uniforms.
 */
package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;

import com.meicam.sdk.NvsCustomVideoFx;

public class TimedShaderEffect extends ShaderFilter {
    private long windowStart;
    private long windowDuration;
    private int progressLocation;
    private int durationLocation;
    private int escapedTimeLocation;

    public TimedShaderEffect(String fragmentShader,long startTime,long duration) {
        super(EffectRegistry.Companion.getDefaultVertexShader(), fragmentShader);
        setStartTime(startTime);
        setDuration(duration);
        windowStart=startTime;
        windowDuration=duration;
    }



    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        // Progress is written only after the start and for a positive duration, e.g. start
        // 1,000,000, duration 2,000,000 and effectTime 2,000,000 give 0.5.
        if (context.effectTime>windowStart&&windowDuration>0){
            GLES20.glUniform1f(progressLocation,(float)(context.effectTime-windowStart)/windowDuration);
        }
        // Elapsed time in seconds from the window start; negative before it.
        GLES20.glUniform1f(escapedTimeLocation,(float)(context.effectTime-windowStart)/1000000f);
        GLES20.glUniform1f(durationLocation,(float)windowDuration/1000000f);
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        progressLocation = GLES20.glGetUniformLocation(program, "progress");
        durationLocation = GLES20.glGetUniformLocation(program, "duration");
        escapedTimeLocation = GLES20.glGetUniformLocation(program, "escapedTime");
    }
}
