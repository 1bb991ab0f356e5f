/*
 * Reveals text runs one after another while a hand image, drawn by a GL shader, follows the run
 * currently appearing. prepare must run first, since it creates the GestureShader and installs it
 * as composition. When the program links, the shader uploads the hand bitmap and looks up its
 * uniforms. applyParams fills the shader's touch-point and size fields, and setUniforms pushes
 * them on each draw. apply lets BaseEffect produce its output, then fades each run in across its
 * equal share of the duration.
 */
package com.aldatro.video.b.motion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.template.animation.Easing;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;
import com.aldatro.video.utils.MediaUtils2;

import java.util.Collections;
import java.util.List;

public class GestureTemplate extends BaseEffect {

    private GestureShader shader;

    private static class GestureShader extends RemoteShaderEffect {
        float touchX;
        float touchY;
        int textWidth;
        int textHeight;
        /**
         * -1 means no texture yet; updateTexture receives the current id on link, and release
         * checks it before deleting.
         */
        private int gestureTextureId = -1;

        private int gestureXLocation;
        private int gestureYLocation;
        private int textWidthLocation;
        private int textHeightLocation;
        private int gestureTextureLocation;

        public GestureShader(List<String> colors, String code) {
            super(colors, code);
        }

        @Override
        public void setUniforms(Size outputSize) {
            super.setUniforms(outputSize);
            GLES20.glUniform1f(gestureXLocation, touchX);
            GLES20.glUniform1f(gestureYLocation, touchY);

            GLES20.glUniform1f(textWidthLocation, textWidth);
            GLES20.glUniform1f(textHeightLocation, textHeight);

            // Texture unit 27 holds the hand image, and the sampler uniform is set to that same
            // unit number.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE27);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gestureTextureId);
            GLES20.glUniform1i(gestureTextureLocation, 27);
        }

        @Override
        public void release() {
            super.release();
            if (gestureTextureId >= 0) {
                GLES20.glDeleteTextures(1, new int[]{gestureTextureId}, 0);
                // Reset so a second release does not delete the id again.
                gestureTextureId = -1;
            }
        }

        @Override
        public void onProgramLinked(int program) {
            super.onProgramLinked(program);
            //texture id
            Bitmap b = BitmapFactory.decodeResource(JFTBaseApplication.instance.getResources(), R.mipmap.hand);
            gestureTextureId = MediaUtils2.updateTexture(b, gestureTextureId);
            gestureXLocation = GLES20.glGetUniformLocation(program, "gestureX");
            gestureYLocation = GLES20.glGetUniformLocation(program, "gestureY");
            textWidthLocation = GLES20.glGetUniformLocation(program, "textWidth");
            textHeightLocation = GLES20.glGetUniformLocation(program, "textHeight");
            gestureTextureLocation = GLES20.glGetUniformLocation(program, "gestureTexture");
        }

    }

    private Point computeTouchPoint(TextRun run, Input input, float r) {
        Size outputSize = outputSize(input);
        // 文字中心在输出画面中的相对位置
        float x = (float) (run.rect.center().x * input.stepCount + (outputSize.getWidth() - input.stepCount) / 2) / outputSize.getWidth();
        float y = (float) (run.rect.center().y * input.gap + (outputSize.getHeight() - input.gap) / 2) / outputSize.getHeight();
        float touchX = (float) (x + input.startValue);
        float touchY = (float) (y + input.endValue);
        double width = run.rect.width * input.stepCount / outputSize.getWidth();
        // shift runs from -0.4 at r = 0 through 0 at r = 0.5 to 0.4 at r = 1, so the point sweeps
        // across the run from 40% before its center to 40% past it.
        double shift = r * 0.8 + -0.4;
        touchY = (float) (touchY + run.rect.height * input.gap / outputSize.getHeight() * shift);
        return new Point((float) (touchX + width * shift), touchY);
    }

    @Override
    protected void applyParams(Input input) {
        super.applyParams(input);
        float duration = input.duration;
        List<TextRun> runs = input.collectRuns();
        int count = runs.size();
        if (count == 0) return;
        float part = duration / (float) count;
        float progress = input.progress;
        // 初始化触摸点
        Point point = computeTouchPoint(runs.get(0), input, 0.5f);
        shader.touchX = (float) point.x;
        shader.touchY = (float) point.y;
        // 动态计算触摸点
        for (int i = 0; i < count; i++) {
            TextRun run = runs.get(i);
            if (progress < 0) continue;
            float offset_time_start = Math.max(0, part * i);
            if (progress <= offset_time_start) continue;
            // Slots (part*i, part*(i+1)] do not overlap, so at most one run sets the point.
            if (offset_time_start + part < progress) continue;
            float r = Easing.instance.easeOut((progress - offset_time_start) / part);
            Point touch = computeTouchPoint(run, input, r);
            shader.touchX = (float) touch.x;
            shader.touchY = (float) touch.y;
         }
        // The shader's textWidth and textHeight uniforms receive startIndex and endIndex.
        shader.textWidth = input.startIndex;
        shader.textHeight = input.endIndex;
    }

    @Override
    protected Size outputSize(Input input) {
        return new Size(input.size.getWidth() * 2, input.size.getHeight() * 2);
    }

    @Override
    public void prepare() {
        shader = new GestureShader(Collections.emptyList(), ShaderSources.Companion.getGestureOverlaySource());
        composition = shader;
        shader.initBuffer();
    }

    @Override
    public Output apply(Input initInput) {
        Output output = super.apply(initInput);
        float duration = initInput.duration;
        List<TextRun> runs = initInput.collectRuns();
        int count = runs.size();
        if (count == 0) return output;
        float part = duration / (float) count;
        float progress = initInput.progress;
        for (int i = 0; i < count; i++) {
            TextRun run = runs.get(i);
            if (progress < 0) {
                run.alpha = 0;
                continue;
            }
            float offset_time_start = Math.max(0, part * i);
            // Runs whose slot has not started are hidden, runs past their slot keep their current
            // alpha, and the current run fades in with easeOut.
            if (progress <= offset_time_start) {
                run.alpha = 0;
                continue;
            }
            if (offset_time_start + part < progress) continue;
            run.alpha = Easing.instance.easeOut((progress - offset_time_start) / part);
         }
        return output;
    }
}
