/*
 * Models a progress bar as an optional style plus a list of ranges, each tied to an optional text
 * entity. ProgressRange keeps its start and length as fractions of a total duration, so one range
 * maps onto whatever timeline length is passed to its getters and setters. toJson, the JSON
 * constructors and copyProperty carry the style, the ranges and their entities across, building
 * fresh objects from JSON where the target has none.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.utils.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

public class ProgressLayer extends AbstractTemplateProperty<ProgressLayer> {
    private static final String TAG = ProgressLayer.class.getSimpleName();
    /**
     * The getter returns the list itself, so callers add and edit ranges directly.
     */
    private List<ProgressRange> progressRanges = new ArrayList<>();
    private ProgressStyleBean styleBean;

    public List<ProgressRange> getProgressRanges() {
        return progressRanges;
    }

    public ProgressStyleBean getStyleBean() {
        return styleBean;
    }

    public void setStyleBean(ProgressStyleBean styleBean) {
        this.styleBean = styleBean;
    }

    @Override
    public JsonElement toJson() {
        JsonObject data = new JsonObject();
        if (styleBean != null) {
            data.add("styleBean", styleBean.toJson());
        }
        JsonArray datas = new JsonArray();
        for (ProgressRange range : progressRanges) {
            datas.add(range.toJson());
        }
        data.add("progressRanges", datas);
        return data;
    }

    @Override
    public void copyProperty(ProgressLayer source) {
        // Values flow from this layer into the argument.
        super.copyProperty(source);
        if (source == null) {
            return;
        }
        // There are three cases: a target without a style gets one built from this style's JSON, a
        // target with one has this style copied into it, and with no style here the target's is
        // cleared.
        if (styleBean != null && source.styleBean == null) {
            source.styleBean = new ProgressStyleBean(styleBean.toJson().getAsJsonObject());
        } else if (styleBean != null) {
            styleBean.copyProperty(source.styleBean);
        } else {
            source.styleBean = null;
        }
        MediaUtils2.copyPropertyList(source.progressRanges, progressRanges, ProgressRange.class);

    }

    public ProgressLayer() {
    }

    /**
     * Stores fractions, not microseconds. Example: offset 2,000,000, duration 1,000,000 and total
     * 10,000,000 store 0.2 and 0.1. With a total of 20,000,000, the getters then give start
     * 4,000,000 and end 6,000,000.
     */
    public static class ProgressRange extends AbstractTemplateProperty<ProgressRange> {
        private double startTime;
        private double duration;
        private VideoTextEntity entity;

        /**
         * A total of zero leaves infinite or NaN fractions, since double division does not throw.
         */
        public ProgressRange(long offsetUs, long durationUs, long totalDurationUs) {
            startTime = offsetUs / (double) totalDurationUs;
            duration = durationUs / (double) totalDurationUs;
        }

        /**
         * The cast to long truncates any fractional microsecond.
         */
        public long getDuration(long totalDurationUs) {
            return (long) (duration * totalDurationUs);
        }

        public long getEndTime(long totalDurationUs) {
            return (long) ((startTime + duration) * totalDurationUs);
        }

        public long getStartTime(long totalDurationUs) {
            return (long) (startTime * totalDurationUs);
        }

        public void setRange(long offsetUs, long durationUs, long totalDurationUs) {
            startTime = offsetUs / (double) totalDurationUs;
            duration = durationUs / (double) totalDurationUs;
        }

        public void setDuration(long durationUs, long totalDurationUs) {
            duration = durationUs / (double) totalDurationUs;
        }

        public VideoTextEntity getEntity() {
            return entity;
        }

        public void setEntity(VideoTextEntity entity) {
            this.entity = entity;
        }

        /**
         * Inclusive at both ends, after both bounds are converted with the same total.
         */
        public boolean contains(long time, long totalDurationUs) {
            return getStartTime(totalDurationUs) <= time && getEndTime(totalDurationUs) >= time;
        }

        public void setStartTime(long startTimeUs, long totalDurationUs) {
            startTime = startTimeUs / (double) totalDurationUs;
        }

        /**
         * The fractions are written as they are, so the JSON does not depend on any total
         * duration.
         */
        @Override
        public JsonElement toJson() {
            JsonObject data = new JsonObject();
            data.addProperty("startTime", startTime);
            data.addProperty("duration", duration);
            if (entity != null) {
                data.add("entity", entity.toJson());
            }
            return data;
        }

        @Override
        public void copyProperty(ProgressRange source) {
            super.copyProperty(source);
            if (source == null) {
                return;
            }
            source.startTime = startTime;
            source.duration = duration;
            // The same three cases as the layer's style: clear it, build it from JSON, or copy
            // into the existing entity.
            if (entity == null) {
                source.entity = null;
            } else if (source.entity == null) {
                source.entity = new VideoTextEntity(entity.toJson().getAsJsonObject(), false);
            } else {
                entity.copyProperty(source.entity);
            }

        }

        /**
         * Missing fractions read as 0, per the defaults passed.
         */
        public ProgressRange(JsonObject data) {
            startTime = ModelUtils.getDouble(data.get("startTime"), 0);
            duration = ModelUtils.getDouble(data.get("duration"), 0);
            if (data.has("entity")) {
                entity = new VideoTextEntity(data.get("entity").getAsJsonObject(), false);
            }
        }
    }

    /**
     * An error is logged and keeps the ranges and style read before it.
     */
    public ProgressLayer(JsonObject data) {
        try {
            if (data.has("progressRanges")) {
                JsonArray datas = data.get("progressRanges").getAsJsonArray();
                for (int i = 0; i < datas.size(); ++i) {
                    progressRanges.add(new ProgressRange(datas.get(i).getAsJsonObject()));
                }
            }
            if (data.has("styleBean")) {
                styleBean = new ProgressStyleBean(data.get("styleBean").getAsJsonObject());
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }

    }
}
