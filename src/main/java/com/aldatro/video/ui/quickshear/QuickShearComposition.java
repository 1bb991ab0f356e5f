/*
 * Extends the template composition model with a list of QuickShearActivity.Segment entries stored
 * under the "audioTexts" key, and can load an existing project from composition.json in an editor
 * directory. The loading constructor reads and parses that file and lets parse fill the base
 * fields and the segment list. It then derives customRatio from "previewBaseSize" and calls sort.
 * toJson and copyProperty carry the segment list along with the base data.
 */
package com.aldatro.video.ui.quickshear;

import android.util.Size;

import com.google.gson.stream.JsonReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.ModelUtils;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QuickShearComposition extends TemplateMediaAssetsComposition {
    private final String TAG = QuickShearComposition.class.getName();
    /**
     * Replaced as a whole by parse and by copyProperty on the target, and never edited in place
     * here. It starts empty, so toJson writes an empty array when nothing was loaded.
     */
    public List<QuickShearActivity.Segment> audioTexts = new ArrayList<>();

    /**
     * Reads no file and sets nothing beyond the field defaults.
     */
    public QuickShearComposition() {
    }

    /**
     * Any exception is caught and only logged, including I/O errors, malformed JSON or a root that
     * is not an object, so the object may be left partly filled. When composition.json does not
     * exist, only customRatio, uuid and editorDirectory are set and sort is not called.
     */
    public QuickShearComposition(String editorDirectory) {
        super();
        try {
            customRatio = 0;
            uuid = UUID.randomUUID().toString();
            this.editorDirectory = editorDirectory;
            File file = new File(FileUtils.joinPaths(editorDirectory, "composition.json"));
            if (file.exists()) {
                JsonReader reader = new JsonReader(new FileReader(FileUtils.joinPaths(editorDirectory, "composition.json")));
                JsonElement jsonElement;
                // The reader is closed in finally so a parse failure does not leave the file open;
                // the exception still reaches the outer catch.
                try {
                    jsonElement = new JsonParser().parse(reader);
                } finally {
                    reader.close();
                }
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                parse(jsonElement.getAsJsonObject());
                if (jsonObject.has("previewBaseSize")) {
                    Size size = ModelUtils.parse(jsonObject.get("previewBaseSize").getAsJsonArray());
                    // The ratio is taken from previewBaseSize when no positive ratio is set yet,
                    // or when that size differs from templateEditBaseSize. For example, a width of
                    // 720 and a height of 1280 give 720.0 / 1280 = 0.5625. Multiplying by 1.0
                    // forces double division, since int division here would give 0.
                    if (customRatio <= 0 || !size.equals(templateEditBaseSize)) {
                        customRatio = (1.0 * size.getWidth()) / size.getHeight();
                    }
                    // templateEditBaseSize is filled from previewBaseSize only when it is still
                    // null, so a value already parsed is kept.
                    if (templateEditBaseSize == null) {
                        templateEditBaseSize = size;
                    }
                }
                // Fallback used when neither the parsed data nor previewBaseSize produced a
                // positive ratio, including when previewBaseSize is absent.
                if (customRatio <= 0)
                    customRatio = 0.5625f;
                sort();
            }
        } catch (Exception e) {
            // Only the message is logged; there is no stack trace, and the message can itself be
            // null.
            com.base.basetoolutilsmodule.log.LogUtils.error(TAG, e.getMessage());
        }
    }

    @Override
    public void parse(JsonObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject.has("audioTexts")) {
            JsonArray audioArrayJson = jsonObject.get("audioTexts").getAsJsonArray();
            List<QuickShearActivity.Segment> list = new ArrayList<>();
            for (int i = 0; i < audioArrayJson.size(); i++) {
                list.add(new QuickShearActivity.Segment(audioArrayJson.get(i).getAsJsonObject()));
            }
            audioTexts = list;
        }
    }

    /**
     * This override and the two after it have empty bodies, so these calls do nothing for this
     * composition.
     */
    @Override
    public void rebindAllRelativeAssetTme() {

    }

    @Override
    public void refreshAllRelativeAssetTime() {

    }

    @Override
    public void refreshAllBindAsset() {

    }


    /**
     * "audioTexts" is always written, even when empty, so calling parse on this output replaces
     * the list rather than keeping an older one.
     */
    @Override
    public JsonElement toJson() {
        JsonObject jsonObject = super.toJson().getAsJsonObject();
        JsonArray audioArray = new JsonArray();
        for (QuickShearActivity.Segment audioItem : audioTexts) {
            audioArray.add(audioItem.toJson());
        }
        jsonObject.add("audioTexts", audioArray);
        return jsonObject;
    }

    @Override
    public void copyProperty(TemplateMediaAssetsComposition composition) {
        super.copyProperty(composition);
        if (composition instanceof QuickShearComposition) {
            QuickShearComposition tmp = (QuickShearComposition) composition;
            List<QuickShearActivity.Segment> list = new ArrayList<>();
            for (QuickShearActivity.Segment audioText : audioTexts) {
                QuickShearActivity.Segment audioTextItem = new QuickShearActivity.Segment();
                audioText.copyTo(audioTextItem);
                list.add(audioTextItem);
            }
            tmp.audioTexts = list;
        }
    }

}
