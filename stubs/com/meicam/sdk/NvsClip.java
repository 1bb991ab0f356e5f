/*
 * Stand-in for com.meicam.sdk.NvsClip of the Meishe (NvStreaming) video SDK, which ships only as a vendor
 * jar with native code. A clip of a track: its file, trim range in the file, place on the timeline, speed
 * (constant or a curve), volume and fades. Times are in microseconds; no media is decoded.
 */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NvsClip extends NvsObject {
    NvsTrack track;
    String filePath;
    /** Length of the source (file or nested timeline); images have no end. */
    long sourceDuration;
    boolean image;
    long trimIn;
    long trimOut;
    long inPoint;
    long outPoint;
    double speed = 1;
    boolean keepAudioPitch = true;
    SpeedCurve curve;
    float leftVolumeGain = 1;
    float rightVolumeGain = 1;
    long fadeInDuration;
    long fadeOutDuration;
    boolean loopAudio;
    /** The transition to the next clip of the track, if any. */
    NvsFx transition;

    NvsClip(NvsTrack track, String filePath, NvsAVFileInfo info, long trimIn, long trimOut) {
        this.track = track;
        this.filePath = filePath;
        this.image = info.avFileType == NvsAVFileInfo.AV_FILE_TYPE_IMAGE;
        this.sourceDuration = info.duration;
        this.trimIn = trimIn;
        this.trimOut = trimOut;
    }

    /** The clip's length on the timeline, from its trim range and speed. */
    long length() {
        if (curve != null) {
            return curve.timelineLength(trimOut - trimIn);
        }
        return Math.round((trimOut - trimIn) / speed);
    }

    /** Applies a change of length: the clip keeps its in point and the later clips follow. */
    void relayout() {
        long oldOut = outPoint;
        outPoint = inPoint + length();
        if (track != null) {
            track.shiftAfter(this, outPoint - oldOut);
        }
    }

    void copyStateTo(NvsClip other) {
        other.speed = speed;
        other.keepAudioPitch = keepAudioPitch;
        other.curve = curve;
        other.leftVolumeGain = leftVolumeGain;
        other.rightVolumeGain = rightVolumeGain;
        other.loopAudio = loopAudio;
    }

    public int getIndex() {
        return track == null ? -1 : track.clips.indexOf(this);
    }

    public String getFilePath() {
        return filePath;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void changeSpeed(double speed, boolean keepAudioPitch) {
        if (speed <= 0) {
            return;
        }
        this.speed = speed;
        this.keepAudioPitch = keepAudioPitch;
        this.curve = null;
        relayout();
    }

    /**
     * Sets a speed curve: "(x,y)" triples of a control point and its two handles, x the position in
     * the trimmed source (any scale, first to last point) and y the speed there. An empty string
     * goes back to the constant speed. Returns false when the string holds no curve.
     */
    public boolean changeCurvesVariableSpeed(String curveString, boolean keepAudioPitch) {
        if (curveString == null || curveString.isEmpty()) {
            curve = null;
            relayout();
            return true;
        }
        SpeedCurve parsed = SpeedCurve.parse(curveString);
        if (parsed == null) {
            return false;
        }
        curve = parsed;
        this.keepAudioPitch = keepAudioPitch;
        relayout();
        return true;
    }

    /** The source position (time in the file) shown at a timeline position. */
    public long GetClipPosByTimelinePosCurvesVariableSpeed(long timelinePos) {
        long offset = Math.max(0, Math.min(timelinePos, outPoint) - inPoint);
        if (curve != null) {
            return trimIn + curve.sourceOffset(offset, trimOut - trimIn);
        }
        return trimIn + Math.round(offset * speed);
    }

    /** The timeline position at which a source position (time in the file) is shown. */
    public long GetTimelinePosByClipPosCurvesVariableSpeed(long clipPos) {
        long offset = Math.max(0, Math.min(clipPos, trimOut) - trimIn);
        if (curve != null) {
            return inPoint + curve.timelineOffset(offset, trimOut - trimIn);
        }
        return inPoint + Math.round(offset / speed);
    }

    /** Moves the start in the file; with affectSibling the later clips follow, else the in point moves. */
    public long changeTrimInPoint(long newTrimIn, boolean affectSibling) {
        newTrimIn = Math.max(0, Math.min(newTrimIn, trimOut - 1));
        if (affectSibling) {
            trimIn = newTrimIn;
            relayout();
        } else {
            long oldTrimIn = trimIn;
            trimIn = newTrimIn;
            long newIn = outPoint - length();
            NvsClip previous = track == null ? null : track.neighbour(this, -1);
            if (newIn < 0 || (previous != null && newIn < previous.outPoint)) {
                trimIn = oldTrimIn;
            } else {
                inPoint = newIn;
            }
        }
        return trimIn;
    }

    /** Moves the end in the file (not past a video's end); with affectSibling the later clips follow. */
    public long changeTrimOutPoint(long newTrimOut, boolean affectSibling) {
        newTrimOut = Math.max(trimIn + 1, newTrimOut);
        if (!image && sourceDuration > 0) {
            newTrimOut = Math.min(newTrimOut, sourceDuration);
        }
        if (affectSibling) {
            trimOut = newTrimOut;
            relayout();
        } else {
            long oldTrimOut = trimOut;
            trimOut = newTrimOut;
            NvsClip next = track == null ? null : track.neighbour(this, 1);
            if (next != null && inPoint + length() > next.inPoint) {
                trimOut = oldTrimOut;
            } else {
                outPoint = inPoint + length();
            }
        }
        return trimOut;
    }

    public boolean changeFilePath(String path) {
        NvsAVFileInfo info = NvsAVFileInfo.read(path);
        if (info == null) {
            return false;
        }
        filePath = path;
        image = info.avFileType == NvsAVFileInfo.AV_FILE_TYPE_IMAGE;
        sourceDuration = info.duration;
        return true;
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        this.leftVolumeGain = leftVolumeGain;
        this.rightVolumeGain = rightVolumeGain;
    }

    public void setFadeInDuration(long duration) {
        this.fadeInDuration = duration;
    }

    public void setFadeOutDuration(long duration) {
        this.fadeOutDuration = duration;
    }

    public void setLoopAudio(boolean loopAudio) {
        this.loopAudio = loopAudio;
    }

    /**
     * A speed curve over the trimmed source: Bezier segments between control points, the speed read
     * by position in the source. Timeline lengths come from summing source steps over the speed.
     */
    static final class SpeedCurve {
        private static final Pattern POINT = Pattern.compile("\\(\\s*([-+0-9.eE]+)\\s*,\\s*([-+0-9.eE]+)\\s*\\)");
        private static final int STEPS = 400;
        private final double[] xs;
        private final double[] ys;
        /** Timeline time per unit of source, summed at each of the STEPS source steps. */
        private final double[] cumulative = new double[STEPS + 1];

        private SpeedCurve(double[] xs, double[] ys) {
            this.xs = xs;
            this.ys = ys;
            for (int i = 0; i < STEPS; i++) {
                double u = (i + 0.5) / STEPS;
                cumulative[i + 1] = cumulative[i] + (1.0 / STEPS) / Math.max(0.01, speedAt(u));
            }
        }

        static SpeedCurve parse(String text) {
            List<double[]> points = new ArrayList<>();
            Matcher matcher = POINT.matcher(text);
            try {
                while (matcher.find()) {
                    points.add(new double[]{Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2))});
                }
            } catch (NumberFormatException e) {
                return null;
            }
            if (points.isEmpty() || points.size() % 3 != 0) {
                return null;
            }
            double[] xs = new double[points.size()];
            double[] ys = new double[points.size()];
            for (int i = 0; i < points.size(); i++) {
                xs[i] = points.get(i)[0];
                ys[i] = points.get(i)[1];
            }
            return new SpeedCurve(xs, ys);
        }

        /** Speed at u (0..1 over the first to the last control point). */
        double speedAt(double u) {
            int count = xs.length / 3;
            if (count == 1) {
                return ys[0];
            }
            double first = xs[0];
            double span = xs[(count - 1) * 3] - first;
            double x = first + u * span;
            for (int k = 0; k < count - 1; k++) {
                double x0 = xs[k * 3];
                double x3 = xs[(k + 1) * 3];
                if (x > x3 && k < count - 2) {
                    continue;
                }
                // Segment: point k, its out handle, the next point's in handle, the next point.
                double x1 = xs[k * 3 + 2], x2 = xs[(k + 1) * 3 + 1];
                double y0 = ys[k * 3], y1 = ys[k * 3 + 2], y2 = ys[(k + 1) * 3 + 1], y3 = ys[(k + 1) * 3];
                double lo = 0, hi = 1;
                for (int i = 0; i < 40; i++) {
                    double t = (lo + hi) / 2;
                    if (bezier(x0, x1, x2, x3, t) < x) {
                        lo = t;
                    } else {
                        hi = t;
                    }
                }
                return bezier(y0, y1, y2, y3, (lo + hi) / 2);
            }
            return ys[ys.length - 3];
        }

        private static double bezier(double p0, double p1, double p2, double p3, double t) {
            double s = 1 - t;
            return s * s * s * p0 + 3 * s * s * t * p1 + 3 * s * t * t * p2 + t * t * t * p3;
        }

        long timelineLength(long sourceLength) {
            return Math.round(cumulative[STEPS] * sourceLength);
        }

        long timelineOffset(long sourceOffset, long sourceLength) {
            if (sourceLength <= 0) {
                return 0;
            }
            double u = Math.max(0, Math.min(1, sourceOffset / (double) sourceLength)) * STEPS;
            int i = Math.min(STEPS - 1, (int) u);
            double value = cumulative[i] + (cumulative[i + 1] - cumulative[i]) * (u - i);
            return Math.round(value * sourceLength);
        }

        long sourceOffset(long timelineOffset, long sourceLength) {
            if (sourceLength <= 0) {
                return 0;
            }
            double target = timelineOffset / (double) sourceLength;
            int i = 0;
            while (i < STEPS - 1 && cumulative[i + 1] < target) {
                i++;
            }
            double step = cumulative[i + 1] - cumulative[i];
            double f = step <= 0 ? 0 : Math.max(0, Math.min(1, (target - cumulative[i]) / step));
            return Math.round((i + f) / STEPS * sourceLength);
        }
    }
}
