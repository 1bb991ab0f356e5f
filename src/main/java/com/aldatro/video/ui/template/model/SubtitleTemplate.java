/*
 * Stores a subtitle script together with its source ids, named string parameters and a private
 * text style. It can apply that style to other entities, copy itself, and round-trip through JSON.
 * Each instance owns its own collections and its own style entity, so outside objects are never
 * shared.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SubtitleTemplate {
    public final String script;
    public List<String> sourceIds;
    public Map<String, String> parameters;
    public final VideoTextEntity style;

    public SubtitleTemplate(String script, List<String> sourceIds, VideoTextEntity templateStyle) {
        this(script, sourceIds, new LinkedHashMap<>(), templateStyle);
    }

    public SubtitleTemplate(String script, List<String> sourceIds, Map<String, String> parameters,
                            VideoTextEntity templateStyle) {
        this.script = script;
        // The ids and parameters are copied into new collections, so later changes to the caller's
        // list or map do not reach this template. Insertion order of the parameters is kept.
        this.sourceIds = new ArrayList<>(sourceIds);
        this.parameters = new LinkedHashMap<>(parameters);
        this.style = new VideoTextEntity("subtitle-template-style");
        // The style holds only what copyTemplateStyleTo carries over, never the caller's entity
        // itself.
        templateStyle.copyTemplateStyleTo(style);
    }

    public void applyStyleTo(VideoTextEntity entity) {
        style.copyTemplateStyleTo(entity);
    }

    public SubtitleTemplate copy() {
        // Passing its own style as templateStyle gives the copy a fresh style entity filled by the
        // same copy step.
        return new SubtitleTemplate(script, sourceIds, parameters, style);
    }

    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("script", script);
        JsonArray ids = new JsonArray();
        for (String id : sourceIds) ids.add(id);
        object.add("sourceIds", ids);
        JsonObject variables = new JsonObject();
        for (Map.Entry<String, String> item : parameters.entrySet()) {
            variables.addProperty(item.getKey(), item.getValue());
        }
        object.add("parameters", variables);
        JsonObject serializedStyle = style.toJson().getAsJsonObject();
        // The font is written as an extra key on top of whatever the entity's toJson already
        // includes.
        serializedStyle.addProperty("font", style.getFont());
        object.add("style", serializedStyle);
        return object;
    }

    /**
     * Expects all four keys. Gson returns null for a missing one, so reading such input ends in an
     * exception.
     */
    public SubtitleTemplate(JsonObject object) {
        script = object.get("script").getAsString();
        sourceIds = new ArrayList<>();
        for (JsonElement id : object.getAsJsonArray("sourceIds")) sourceIds.add(id.getAsString());
        parameters = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> item : object.getAsJsonObject("parameters").entrySet()) {
            parameters.put(item.getKey(), item.getValue().getAsString());
        }
        style = new VideoTextEntity("subtitle-template-style");
        VideoTextEntity persisted = new VideoTextEntity(object.getAsJsonObject("style"), false);
        persisted.copyTemplateStyleTo(style);
    }
}
