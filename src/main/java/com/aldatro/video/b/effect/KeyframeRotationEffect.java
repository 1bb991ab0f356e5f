/*
 * Rotates and shifts the whole output along fixed keyframe tracks that repeat every
 * input.fraction. Progress is normalized to a loop ratio. Each track is searched for the segment
 * containing that ratio, and the value is interpolated inside it: rotation is eased with a cubic
 * Bézier and converted to radians, while the offset is linear and scaled by the first run's
 * height. Without text runs, an untouched full-size output is returned.
 */
package com.aldatro.video.b.effect;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.animation.Easing;
import com.aldatro.video.ui.template.model.Point;

import java.util.List;

public class KeyframeRotationEffect implements Effect {

    /**
     * One rotation keyframe: a loop ratio in [0, 1] and an angle in degrees.
     */
    static class AngleKeyframe {
        float time;
        float angle;

        public AngleKeyframe(float time, float angle) {
            this.time = time;
            this.angle = angle;
        }
    }

    /**
     * One offset keyframe: a loop ratio and a point in units of the first run's pixel height.
     */
    static class PointKeyframe {
        float time;
        Point point;

        public PointKeyframe(float time, Point point) {
            this.time = time;
            this.point = point;
        }
    }


    @Override
    public Output apply(Input input) {
        Output output = new Output(input.layers, new Size(input.size.getWidth(), input.size.getHeight()));
        List<TextRun> runs = input.collectRuns();
        int size = runs.size();
        if (size == 0) {
            return output;
        }
        // Normalized loop position, which stays in [0, 1) for non-negative progress. If no segment
        // contains it, rotation and offset keep the values the Output was created with.
        float progress = (input.progress % input.fraction) / input.fraction;
        // Control values passed unchanged to Easing.cubicBezier for every angle segment.
        float[] bezier = {0.63f, 1.98f, 0.79f, 1.64f};
        AngleKeyframe[] angleFrames = {
                new AngleKeyframe(0, -2),
                new AngleKeyframe(0.25f, 4),
                new AngleKeyframe(0.5f, -4),
                new AngleKeyframe(0.75f, 4),
                new AngleKeyframe(1, -2),
        };
        PointKeyframe[] pointFrames = {
                new PointKeyframe(0, new Point(0, 0)),
                new PointKeyframe(0.25f, new Point(0.1, -0.4)),
                new PointKeyframe(0.5f, new Point(0.2, -0.1)),
                new PointKeyframe(0.75f, new Point(0.15, 0.15)),
                new PointKeyframe(1, new Point(0, 0)),
        };
        // interpolate the rotation between the two surrounding keyframes
        for(int i = 0; i < angleFrames.length; i++) {
            // Stops at the last keyframe, because it has no successor to interpolate towards.
            if (i + 1 == angleFrames.length) {
                break;
            }
            AngleKeyframe curFrame = angleFrames[i];
            AngleKeyframe nextFrame = angleFrames[i + 1];
            // Both bounds are inclusive, so a ratio exactly on a shared keyframe time, such as
            // 0.25, is handled by the earlier segment with ratio 1.
            if (progress <= nextFrame.time && progress >= curFrame.time) {
                float ratio = (progress - curFrame.time) / (nextFrame.time - curFrame.time);
                // For example, at progress 0.375 the segment is 4 → −4 with ratio 0.5, so the
                // angle is 4 − 8 × cubicBezier(0.5, bezier) degrees.
                float angle = curFrame.angle + (nextFrame.angle - curFrame.angle) * Easing.instance.cubicBezier(ratio, bezier);
                output.rotation = (float) (angle * Math.PI / 180);
                break;
            }
        }

        // interpolate the offset linearly, scaled by the first run's height
        for (int i = 0; i < pointFrames.length; i++) {
            if (i + 1 == pointFrames.length) {
                break;
            }
            PointKeyframe curFrame = pointFrames[i];
            PointKeyframe nextFrame = pointFrames[i + 1];
            if (progress <= nextFrame.time && progress >= curFrame.time) {
                float ratio = (progress - curFrame.time) / (nextFrame.time - curFrame.time);
                double x = curFrame.point.x + (nextFrame.point.x - curFrame.point.x) * ratio;
                double y = curFrame.point.y + (nextFrame.point.y - curFrame.point.y) * ratio;
                // rect.height is multiplied by the frame height to get pixels. At progress 0.375
                // the point is (0.15, −0.25); with a run height of 0.1 and a 1000-pixel frame,
                // scaledValue is 100 and the offset is (15, −25).
                float scaledValue = input.collectRuns().get(0).rect.height * input.size.getHeight();
                output.offset.x = (float)x * scaledValue;
                output.offset.y = (float)y * scaledValue;
                break;
            }
        }
        return output;
    }
}
