/*
 * Represents a span as a start and a duration in seconds; the L accessors convert to microseconds
 * by multiplying by timeMeasure and truncating. Ranges can be built from JSON, from microsecond
 * values or from seconds. The class clamps negative starts, tests inclusive containment and
 * intersects two ranges, returning ZERO, one of the operands itself or a new range.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

public class TimeRange extends AbstractTemplateProperty<TimeRange> {

    public static final TimeRange ZERO = TimeRange.fromMicrosecond(0, 0);
    public static final long timeMeasure = 1000000L;

    public double startTime;
    public double duration;

    public static TimeRange formatNvTimeRange(TimeRange range){
        // A negative start is moved to 0 and the duration is shortened by the same amount: start
        // -2, duration 5 becomes start 0, duration 3.
        TimeRange timeRange = new TimeRange(Math.max(0, range.getStartTime()), range.getDuration() + (range.getStartTime() < 0 ? range.getStartTime() : 0));
        return timeRange;
    }

    public static TimeRange fromMicrosecond(long startTime, long duration) {
        TimeRange timeRange = new TimeRange();
        timeRange.startTime = startTime / 1000000.0;
        timeRange.duration = duration / 1000000.0;
        return timeRange;
    }

    public boolean contains(long mime) {
        // Both ends are inclusive, and both are compared after truncation to microseconds.
        return mime >= this.getStartTimeL() && mime <= this.getEndTimeL();
    }

    public double getDuration() {
        return duration;
    }

    public long getDurationL() {
        return (long) (duration * timeMeasure);
    }

    public double getEndTime() {
        return this.startTime + this.duration;
    }

    public long getEndTimeL() {
        return this.getStartTimeL() + this.getDurationL();
    }

    public double getStartTime() {
        return startTime;
    }

    public long getStartTimeL() {
        return (long) (startTime * timeMeasure);
    }

    public TimeRange intersect(TimeRange target) {
        // Ranges that only touch at an end are not disjoint here and give a zero-length range.
        if (this.startTime > target.getEndTime()) {
            return ZERO;
        }
        if (this.getEndTime() < target.startTime) {
            return ZERO;
        }
        if (this.startTime <= target.startTime && this.getEndTime() >= target.getEndTime()) {
            // The contained operand is returned as is, not copied, so changing the result changes
            // that operand.
            return target;
        }
        if (this.startTime >= target.startTime && this.getEndTime() < target.getEndTime()) {
            return this;
        }
        if (this.startTime < target.getStartTime()) {
            // This handles partial overlap on the left. For example, this [1,4] and target [2,6]
            // give start 2 and duration 4-2=2 seconds, computed in microseconds.
            return TimeRange.fromMicrosecond(target.getStartTimeL(), this.getEndTimeL() - target.getStartTimeL());
        }
        return TimeRange.fromMicrosecond(this.getStartTimeL(), target.getEndTimeL() - this.getStartTimeL());
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("startTime", this.startTime);
        json.addProperty("duration", this.duration);
        return json;
    }

    @Override
    public String toString() {
        return "TimeRange{" +
                "startTime=" + startTime +
                ", duration=" + duration +
                '}';
    }

    public TimeRange(JsonObject jsonObject) {
        // Missing keys leave the field at 0.
        if (jsonObject.has("startTime")) {
            this.startTime = ModelUtils.getDouble(jsonObject.get("startTime"), 0);
        }
        if (jsonObject.has("duration")) {
            this.duration = ModelUtils.getDouble(jsonObject.get("duration"), 0);
        }
    }

    public TimeRange() {

    }

    public TimeRange(double startTime, double duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public boolean contains(double time) {
        return time >= this.getStartTime() && time <= this.getEndTime();
    }

    /**
     * This overload takes microseconds. An int or long argument such as setDuration(5) selects it
     * over the double overload and sets 0.000005 seconds.
     */
    public void setDuration(long duration) {
        this.duration = duration / 1e6;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime / 1e6;
    }

    @Override
    public void copyProperty(TimeRange target) {
        if (target == null) {
            return;
        }
        target.startTime = this.startTime;
        target.duration = this.duration;
    }
}
