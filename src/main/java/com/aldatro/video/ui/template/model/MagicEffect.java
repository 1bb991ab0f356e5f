/*
 * Names a magic effect by a type string and whether it needs a face, and serializes both to JSON.
 * It also derives where an effect-processed file lives: under a magic folder beneath a given path,
 * with the type appended to the file's base name.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

import org.apache.commons.io.FilenameUtils;

public class MagicEffect extends AbstractTemplateProperty<MagicEffect> {
    public final static String TAG_VIDEO_BODY_SEGMENT = "video_body_segment";
    private static final String ASSETS_MAGIC_FOLDER =  "magic";
    public String type = "";
    public boolean requireFace = false;

    public MagicEffect() {
        this.type = "";
        this.requireFace = false;
    }

    public MagicEffect(String type, boolean requireFace) {
        this.type = type;
        this.requireFace = requireFace;
    }

    public MagicEffect(JsonObject jsonObject) {
        this.type = ModelUtils.getString(jsonObject.get("type"), "");
        this.requireFace = ModelUtils.getBool(jsonObject.get("requireFace"), false);
    }

    @Override
    public JsonElement toJson() {
        JsonObject map = new JsonObject();
        map.addProperty("type", this.type);
        map.addProperty("requireFace", requireFace);
        return map;
    }

    /**
     * For example, name clip.mp4 with type blur gives clip_blur.mp4 inside path/magic, joined by
     * FileUtils.joinPaths; a name without an extension ends in a trailing dot, as in clip_blur.
     */
    public String createFileUri(String path, String name) {
        String fileExtension = FilenameUtils.getExtension(name);
        String nameWithoutExtension = FilenameUtils.getBaseName(name);
        String magicFilePath =
                FileUtils.joinPaths(path,
                        ASSETS_MAGIC_FOLDER,
                        String.format("%s_%s.%s", nameWithoutExtension, type, fileExtension));


        return magicFilePath;
    }

    @Override
    public void copyProperty(MagicEffect dest) {
        if (dest == null)
            return;
        dest.type = this.type;
        dest.requireFace = this.requireFace;
    }
}
