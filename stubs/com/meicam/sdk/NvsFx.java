/*
 * Stand-in for com.meicam.sdk.NvsFx of the Meishe video SDK (vendor jar with native code): an effect's
 * named parameters and float keyframes, kept as the app sets them (no pixels are rendered).
 */
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NvsFx extends NvsObject {
    final String builtinName;
    final NvsCustomVideoFx.Renderer renderer;
    final Map<String, Object> params = new HashMap<>();
    final Map<String, TreeMap<Long, Double>> keyframes = new HashMap<>();

    NvsFx(String builtinName, NvsCustomVideoFx.Renderer renderer) {
        this.builtinName = builtinName;
        this.renderer = renderer;
    }

    public void setFloatVal(String name, double value) {
        params.put(name, value);
    }

    /** An unset float is the engine's default: 1 for scale and opacity, 0 for the rest. */
    public double getFloatVal(String name) {
        Object value = params.get(name);
        if (value instanceof Double) {
            return (Double) value;
        }
        return name.startsWith("Scale") || name.equals("Opacity") ? 1 : 0;
    }

    /** Sets a keyframe at time (relative to the fx's start); the value is linear between keyframes. */
    public boolean setFloatValAtTime(String name, double value, long time) {
        TreeMap<Long, Double> frames = keyframes.get(name);
        if (frames == null) {
            frames = new TreeMap<>();
            keyframes.put(name, frames);
        }
        frames.put(time, value);
        return true;
    }

    public double getFloatValAtTime(String name, long time) {
        TreeMap<Long, Double> frames = keyframes.get(name);
        if (frames == null || frames.isEmpty()) {
            return getFloatVal(name);
        }
        Map.Entry<Long, Double> before = frames.floorEntry(time);
        Map.Entry<Long, Double> after = frames.ceilingEntry(time);
        if (before == null) {
            return after.getValue();
        }
        if (after == null || after.getKey().equals(before.getKey())) {
            return before.getValue();
        }
        double f = (time - before.getKey()) / (double) (after.getKey() - before.getKey());
        return before.getValue() + (after.getValue() - before.getValue()) * f;
    }

    public boolean removeAllKeyframe(String name) {
        return keyframes.remove(name) != null;
    }

    public void setBooleanVal(String name, boolean value) {
        params.put(name, value);
    }

    public void setStringVal(String name, String value) {
        params.put(name, value);
    }

    public void setMenuVal(String name, String value) {
        params.put(name, value);
    }

    public void setColorVal(String name, NvsColor value) {
        params.put(name, value);
    }

    public void setArbDataVal(String name, Object value) {
        params.put(name, value);
    }
}
