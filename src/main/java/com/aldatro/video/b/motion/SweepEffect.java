/*
 * Reveals text runs one by one while a gesture position moves across them, for a shader that also
 * samples a white strip texture. The duration is cut into equal windows, one per run: apply sets
 * each run's alpha by its window, and applyParams places the gesture on the run whose window holds
 * the progress and fills the SweepProgram's fields. computePosition maps a run into normalized
 * output coordinates. Uniform locations and the strip are created in onProgramLinked, uploaded in
 * setUniforms and freed in release.
 */
package com.aldatro.video.b.motion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.Effect.Input;
import com.aldatro.video.effect.Effect.Output;
import com.aldatro.video.effect.Effect.TextRun;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.animation.Easing;
import com.aldatro.video.utils.MediaUtils2;

import java.util.Collections;
import java.util.List;

/**
 * 渐变或者说划过
 */
public class SweepEffect extends BaseEffect {

    /**
     * Built in prepare; the fields applyParams writes here are what the next setUniforms uploads.
     */
    private SweepProgram program;

    @Override
    public Output apply(Input input) {
        Output output = super.apply(input);
        float step = input.duration;
        List<TextRun> list = input.collectRuns();
        int length = list.size();
        if (length == 0) {
            return output;
        }
        // Equal windows per run: duration 4 over four runs gives step 1, so run i spans i to i +
        // 1.
        step = step / length;
        float progress = input.progress;
        for (int i = 0; i < length; i++) {
            float offset = i * step;
            offset = Math.max(offset, 0);

            TextRun run = list.get(i);
            // With step 1 and progress 2.5, runs 0 and 1 are past their windows and keep whatever
            // alpha they had, run 2 gets alpha 1 and run 3 stays at 0.
            if (progress < 0) {
                //起点之前，元素透明
                run.alpha = 0.f;
            } else if (progress <= offset) {
                //起点前
                run.alpha = 0.f;
            } else if (!(offset + step < progress)) {
                //进行中
                run.alpha = 1.f;
            }
        }

        return output;
    }

    @Override
    protected void applyParams(Input input) {
        super.applyParams(input);
        float step = input.duration;
        List<TextRun> list = input.collectRuns();
        int length = list.size();
        if (length == 0) {
            return;
        }
        step = step / length;
        float progress = input.progress;
        //手势位置,亮条参数等数据

        TextRun tempTextRun = list.get(0);
        //以首字符的中间位置作为手势起点
        Point center0 = computePosition(tempTextRun, input, 0.5f);
        //这个是估算找个字左右起点(肯定不是最左或者最右状态)
        program.gestureX = (float) (center0.x) - tempTextRun.rect.width / 2.0f;
        // These estimates from the first run stay in place whenever no window holds the progress,
        // that is before the first run starts or after the last ends.
        program.gestureY = (float) (center0.y) + tempTextRun.rect.height * 0.6f;

        // Windows (offset, offset + step] do not overlap for a positive step, so at most one run
        // reaches the else branch; lineHeight, lineWidth and textAlpha are written only there and
        // otherwise keep the previous frame's values.
        for (int i = 0; i < length; i++) {
            float offset = i * step;
            offset = Math.max(offset, 0);

            TextRun run = list.get(i);
            if (progress < 0) {
                //起点之前，元素透明
                continue;
            } else if (progress <= offset) {
                //起点前
                continue;
            } else if (offset + step < progress) {
                //终点之后

            } else {
                // subProgress is the fraction of this run's window elapsed: progress 2.5, offset 2
                // and step 1 give 0.5.
                float localProgress = progress - offset;
                float subProgress = localProgress / step;
                //缓动
                float eased = Easing.instance.easeGesture(subProgress);
                // Passing 1 shifts the point by 0.4 of the run's scaled size; the gesture then
                // moves a further 0.4 of the run width along x and a sixth of its height along y.
                Point center = computePosition(run, input, 1.f);

                program.gestureX = (float) center.x + run.rect.width / 5.f * 2.f;

                program.gestureY = (float) center.y + run.rect.height / 6.0f;
                program.lineHeight = 0.1f * run.rect.height;
                program.lineWidth = run.rect.width * 0.8f;
                program.textAlpha = eased;

            }
        }
        this.program.textWidth = input.startIndex;
        this.program.textHeight = input.endIndex;
    }


    /**
     * 计算字符在输出图层中的归一化位置
     */
    private Point computePosition(TextRun run, Input input, float progress) {

        //原坐标系
        Size initialSize = outputSize(input);
        // Scales the run's center by stepCount, centers that span inside the output width and
        // divides by the width; e.g. width 1000, stepCount 500 and center x 0.5 give (250 + 250) /
        // 1000 = 0.5.
        float textCenterX = (float) (run.rect.center().x * input.stepCount + (initialSize.getWidth() - input.stepCount) / 2)
                / initialSize.getWidth();

        float textCenterY = (float) (run.rect.center().y * input.gap + (initialSize.getHeight() - input.gap) / 2)
                / initialSize.getHeight();

        float x = (float) (textCenterX + input.startValue);
        float y = (float) (textCenterY + input.endValue);

        //原始元素的偏移修正
        double shift = progress * 0.8 - 0.4;
        // shift is -0.4 at progress 0, 0 at 0.5 and 0.4 at 1, so the 0.5 call returns the plain
        // center and the 1.0 call moves it by 0.4 of the run's width and height, scaled like the
        // center.
        x = (float) (x + run.rect.width * input.stepCount / initialSize.getWidth() * shift);
        y = (float) (y + run.rect.height * input.gap / initialSize.getHeight() * shift);
        return new Point(x, y);
    }

    @Override
    protected Size outputSize(Input input) {
        // Returns a new Size equal to the input size, so computePosition normalizes against the
        // unscaled input canvas.
        return new Size(input.size.getWidth(), input.size.getHeight());
    }

    @Override
    public void prepare() {
        program = new SweepProgram(Collections.emptyList(), ShaderSources.Companion.getGestureTextAlphaSource());
        composition = program;
        program.initBuffer();
    }


    /**
     * Carries the gesture values set by SweepEffect and the uniform locations found after linking;
     * setUniforms pushes every value to its location on each draw.
     */
    private static class SweepProgram extends RemoteShaderEffect {

        //图片纹理id
        private int gestureTextureId = -1;

        private int gestureHeightLocation;
        private int gestureWidthLocation;
        private int textWidthLocation;
        private int textHeightLocation;

        private int gestureXLocation;
        private int gestureYLocation;
        private int lineWidthLocation;
        private int lineHeightLocation;
        private int textAlphaLocation;
        private int gestureTextureLocation;

        float gestureX;
        float gestureY;
        float lineWidth;
        float lineHeight;
        float textAlpha;
        int textWidth;
        int textHeight;

        int gestureHeight;
        int gestureWidth;


        public SweepProgram(List<String> textureNames, String fragmentShaderCode) {
            super(textureNames, fragmentShaderCode);
        }


        @Override
        public void setUniforms(Size realOutputSize) {
            super.setUniforms(realOutputSize);


            //文字宽度，高度。
            GLES20.glUniform1f(gestureXLocation, gestureX);
            GLES20.glUniform1f(gestureYLocation, gestureY);
            GLES20.glUniform1f(textWidthLocation, textWidth);
            GLES20.glUniform1f(textHeightLocation, textHeight);
            GLES20.glUniform1f(gestureHeightLocation, gestureHeight);
            GLES20.glUniform1f(gestureWidthLocation, gestureWidth);
            GLES20.glUniform1f(lineHeightLocation, lineHeight);
            GLES20.glUniform1f(lineWidthLocation, lineWidth);
            GLES20.glUniform1f(textAlphaLocation, textAlpha);

            // The strip goes on unit 27 and the sampler uniform is set to 27; the two must name
            // the same unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE27);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gestureTextureId);
            GLES20.glUniform1i(gestureTextureLocation, 27);
        }


        @Override
        public void release() {
            super.release();

            // The -1 sentinel skips deletion when no texture exists and makes a repeated release
            // do nothing.
            if (gestureTextureId >= 0) {
                GLES20.glDeleteTextures(1, new int[]{gestureTextureId}, 0);
                gestureTextureId = -1;
            }

        }


        @Override
        public void onProgramLinked(int programId) {
            super.onProgramLinked(programId);

            // A 240 by 5 white strip; updateTexture receives the current id, -1 before the first
            // upload, and its result is the id later bound and deleted.
            Bitmap bitmap = Bitmap.createBitmap(240, 5, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);// 设置白色

            gestureHeight = bitmap.getHeight();
            gestureWidth = bitmap.getWidth();
            gestureTextureId = MediaUtils2.updateTexture(bitmap, gestureTextureId);

            gestureXLocation = GLES20.glGetUniformLocation(programId, "gestureX");
            gestureYLocation = GLES20.glGetUniformLocation(programId, "gestureY");
            textWidthLocation = GLES20.glGetUniformLocation(programId, "textWidth");
            textHeightLocation = GLES20.glGetUniformLocation(programId, "textHeight");
            gestureTextureLocation = GLES20.glGetUniformLocation(programId, "gestureTexture");

            gestureHeightLocation = GLES20.glGetUniformLocation(programId, "gestureHeight");
            gestureWidthLocation = GLES20.glGetUniformLocation(programId, "gestureWidth");
            lineHeightLocation = GLES20.glGetUniformLocation(programId, "lineHeight");
            lineWidthLocation = GLES20.glGetUniformLocation(programId, "lineWidth");
            textAlphaLocation = GLES20.glGetUniformLocation(programId, "textAlpha");
        }
    }


}
