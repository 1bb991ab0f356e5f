/*
 * Reads an image-sequence effect description from a local effect folder into a
 * RemoteEffects.ImageFrameInfo. Two layouts are accepted: a GeneralEffect folder holding
 * generalEffect.json and a texture directory, or a config.json next to an images directory. The
 * GeneralEffect layout wins when both exist. Both layouts fill the blend mode and the image paths
 * and then call sort; only the config.json layout also sets fps and loop.
 */
package com.aldatro.video.ui.edit.imagefix;

import com.google.gson.stream.JsonReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.template.model.ModelUtils;
import com.aldatro.video.ui.template.model.RemoteEffects;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class EffectConfigLoader {
    private static final String TAG = EffectConfigLoader.class.getSimpleName();

    /**
     * Returns null when neither layout is present, when the JSON file cannot be opened, or when
     * reading the GeneralEffect JSON fails inside its inner try.
     */
    public static RemoteEffects.ImageFrameInfo loadImageFrameInfo(String localPath) {
        JsonReader reader = null;
        try {
            // Only the folder's existence is checked; if generalEffect.json itself is missing, the
            // FileNotFoundException is caught below and null is returned.
            if (new File(localPath + File.separator + "GeneralEffect").exists()) {
                reader = new JsonReader(new FileReader(localPath + "/GeneralEffect/generalEffect.json"));
            } else if (new File(localPath + "/config.json").exists()) {
                // 旧格式：config.json + images 目录
                reader = new JsonReader(new FileReader(localPath + "/config.json"));
                // Only FileNotFoundException is caught by the outer handler, so a malformed
                // config.json propagates to the caller after the reader is closed in finally.
                JsonObject config = new JsonParser().parse(reader).getAsJsonObject();
                RemoteEffects.ImageFrameInfo obj = new RemoteEffects.ImageFrameInfo();
                obj.setBlend(ModelUtils.getInt(config.get("blendMode"), 0));
                // Values of 1000 or more are shifted down once: 1003 becomes 3 and 2500 becomes
                // 1500.
                if (obj.getBlend() >= 1000) {
                    obj.setBlend(obj.getBlend() - 1000);
                }
                // 15 and true are passed as the defaults for fps and loop.
                obj.setFps(ModelUtils.getInt(config.get("fps"), 15));
                obj.setLoop(ModelUtils.getBool(config.get("loop"), true));
                File imageDir = new File(localPath + File.separator + "images");
                if (imageDir.exists()) {
                    File[] files = imageDir.listFiles();
                    if (files != null) {
                        for (File subFile : files) {
                            // Entries whose names start with a dot are skipped, so files such as
                            // .DS_Store never reach the image list.
                            if (subFile.getName().startsWith(".")) {
                                continue;
                            }
                            obj.getImages().add(subFile.getPath());
                        }
                    }
                }
                obj.sort();
                return obj;
            } else {
               return null;
            }
            // Parsed outside the inner try, so malformed JSON here also propagates instead of
            // returning null.
            JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
            try {
                RemoteEffects.ImageFrameInfo obj = new RemoteEffects.ImageFrameInfo();
                if (json.has("effect")) {
                    // The blend mode is read from effect[0].fUniforms, from the entry named
                    // blendMode, taking the first element of its data array.
                    JsonArray uniforms = json.get("effect").getAsJsonArray().get(0).getAsJsonObject().get("fUniforms").getAsJsonArray();
                    for (int i =0;i<uniforms.size();i++) {
                        JsonObject tmp = uniforms.get(i).getAsJsonObject();
                        String name = ModelUtils.getString(tmp.get("name"),"");
                        if (name.equals("blendMode")) {
                            int blend = ModelUtils.getInt( tmp.get("data").getAsJsonArray().get(0),0);
                            obj.setBlend(blend);
                            if (obj.getBlend() >= 1000) {
                                obj.setBlend(obj.getBlend() - 1000);
                            }
                        }
                    }

                }
                // The textures in resource1 become the frame images, collected with the same
                // dot-file rule as the images folder.
                File file = new File(localPath + File.separator + "GeneralEffect/resource1/texture");
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File subFile : files) {
                            if (subFile.getName().startsWith(".")) {
                                continue;
                            }
                            obj.getImages().add(subFile.getPath());
                        }
                    }
                }
                obj.sort();
                return obj;
            }catch (Exception e) {
                LogUtils.debug(RemoteEffects.class.getName(), e.getMessage());
            }
        } catch (FileNotFoundException e) {
            LogUtils.exception(TAG, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.debug(TAG, e.getMessage());
                }
            }
        }
        return null;
    }
}
