/*
 * Records which cached stabilized render belongs to a source video at each of three quality
 * levels, and the quality chosen. It finds the cached file for a request and hands it to
 * StabilizationCache. Reading from JSON falls back to an empty default on any bad input. A cached
 * file is used only when the stored sourceKey matches the key derived from the current source id.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pribelio.sdk.stabilization.StabilizationCache;

import java.io.File;

public class VideoStabilization {
    public String sourceKey = "";
    /**
     * 0 means no stabilization is selected; 1, 2 and 3 select fast, standard and best.
     */
    public int quality;
    public String fast = "";
    public String standard = "";
    public String best = "";

    public static VideoStabilization fromJson(JsonElement value) {
        VideoStabilization stabilization = new VideoStabilization();
        // Null or non-object input gives a default with quality 0 and empty strings.
        if (value == null || !value.isJsonObject()) return stabilization;
        JsonObject object = value.getAsJsonObject();
        try {
            stabilization.quality = object.has("quality") ? object.get("quality").getAsInt() : 0;
            // Out-of-range values such as 5 or -1 are reset to 0.
            if (stabilization.quality < 0 || stabilization.quality > 3) {
                stabilization.quality = 0;
            }
            stabilization.sourceKey = string(object, "sourceKey");
            stabilization.fast = string(object, "fast");
            stabilization.standard = string(object, "standard");
            stabilization.best = string(object, "best");
            return stabilization;
        } catch (RuntimeException invalid) {
            return new VideoStabilization();
        }
    }

    public static String key(String mediaId) {
        String hash = AudioSeparationState.key(mediaId);
        // An empty hash gives an empty key, which cached never accepts.
        return hash.isEmpty() ? "" : "hybrid-projective-v4-android-1:" + hash;
    }

    private static String string(JsonObject object, String name) {
        // A key that is absent or set to JSON null reads as an empty string.
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /**
     * Returns the cached file only when every check passes, otherwise null. Example: with quality
     * 2 and standard set to "stabilization/a.mp4", the file cacheDirectory/stabilization/a.mp4 is
     * returned if it exists and is over 32 bytes. Quality 0 gives an empty uri and always fails.
     */
    public File cached(String cacheDirectory, String sourceId, int requestedQuality) {
        if (sourceKey.isEmpty() || !sourceKey.equals(key(sourceId))) return null;
        String value = uri(requestedQuality);
        // The uri must stay a relative path under the stabilization folder, and any path
        // containing ".." is refused.
        if (!value.startsWith("stabilization/") || value.contains("..")) return null;
        File target = new File(cacheDirectory, value);
        return target.isFile() && target.length() > 32 ? target : null;
    }

    public JsonElement toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("quality", quality);
        object.addProperty("sourceKey", sourceKey);
        object.addProperty("fast", fast);
        object.addProperty("standard", standard);
        object.addProperty("best", best);
        return object;
    }

    /**
     * Levels outside 1 to 3 are ignored.
     */
    public void setUri(int qualityLevel, String value) {
        if (qualityLevel == 1) {
            fast = value;
        } else if (qualityLevel == 2) {
            standard = value;
        } else if (qualityLevel == 3) {
            best = value;
        }
    }

    public String uri(int qualityLevel) {
        return qualityLevel == 1 ? fast
                : qualityLevel == 2 ? standard
                : qualityLevel == 3 ? best : "";
    }

    public StabilizationCache.Reference request(String cacheDirectory, String sourceId) {
        // Uses the stored quality, so a stored 0 always yields null.
        return request(cacheDirectory, sourceId, quality);
    }

    public StabilizationCache.Reference request(String cacheDirectory, String sourceId,
                                                int requestedQuality) {
        File source = cached(cacheDirectory, sourceId, requestedQuality);
        return source == null ? null : StabilizationCache.request(source.getPath(), sourceId,
                sourceKey, requestedQuality);
    }

    public VideoStabilization copy() {
        // Copies by round-tripping through JSON, which also applies the quality range check again.
        return fromJson(toJson());
    }
}
