package com.aldatro.video.ui.TextVideo;

import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Text-to-video project: a template composition plus the text pages (groups of lines), the TTS
 * voice id, the template's text rect and whether the clips are matched automatically. These are
 * stored with the composition, so a draft opens with its pages.
 */
public class TextVideoComposition extends TemplateMediaAssetsComposition {

    // No initializers: the super constructor already calls parse, which sets these.
    public boolean autoResource;
    public String ttsId;
    public Rect textRect;
    public List<List<VideoTextEntity>> textGroups;

    public TextVideoComposition(String folder) {
        super(folder);
        if (textGroups == null) {
            textGroups = new ArrayList<>();
        }
    }

    @Override
    public void parse(JsonObject obj) {
        super.parse(obj);
        textGroups = new ArrayList<>();
        if (obj.has("autoResource")) {
            autoResource = obj.get("autoResource").getAsBoolean();
        }
        if (obj.has("ttsId")) {
            ttsId = obj.get("ttsId").getAsString();
        }
        if (obj.has("textRect")) {
            textRect = new Rect(obj.get("textRect"));
        }
        if (obj.has("textGroups")) {
            for (JsonElement group : obj.get("textGroups").getAsJsonArray()) {
                List<VideoTextEntity> list = new ArrayList<>();
                for (JsonElement entity : group.getAsJsonArray()) {
                    list.add(new VideoTextEntity(entity.getAsJsonObject(), false));
                }
                textGroups.add(list);
            }
        }
    }

    @Override
    public JsonElement toJson() {
        JsonObject object = super.toJson().getAsJsonObject();
        object.addProperty("autoResource", autoResource);
        if (ttsId != null) {
            object.addProperty("ttsId", ttsId);
        }
        if (textRect != null) {
            object.add("textRect", textRect.toJson());
        }
        JsonArray groups = new JsonArray();
        for (List<VideoTextEntity> group : textGroups) {
            JsonArray list = new JsonArray();
            for (VideoTextEntity entity : group) {
                list.add(entity.toJson());
            }
            groups.add(list);
        }
        object.add("textGroups", groups);
        return object;
    }
}
