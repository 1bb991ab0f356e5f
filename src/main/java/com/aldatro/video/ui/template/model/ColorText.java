/*
 * Reads a text style from a JSON object holding colour, layer, stroke, gradient and shadow
 * settings. Every key is optional. A missing key leaves the field at its initialiser, so lists
 * stay empty, the colour stays white and shadowConfig stays null. The list keys are turned into
 * typed lists by Gson reflection. Gson fills TextLayer and Stroke through their empty constructors
 * and field names, not through their JsonObject constructors, and those constructors expect offset
 * as a string holding array text.
 */
package com.aldatro.video.ui.template.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ColorText {
    public String imageUri = "";
    public String color = "#ffffff";
    public List<TextLayer> multiTextLayer = new ArrayList<>();
    public List<Stroke> strokes = new ArrayList<>();
    public List<String> charColors = new ArrayList<>();
    public List<String> fillGradients = new ArrayList<>();
    public VideoTextEntity.ShadowConfig shadowConfig;

    public ColorText(JsonObject json) {
        if (json.has("imageUri")) {
            imageUri = ModelUtils.getString(json.get("imageUri"), "");
        }
        if (json.has("color")) {
            color = ModelUtils.getString(json.get("color"), "#ffffff");
        }
        if (json.has("multiTextLayer")) {
            // A key that is present but not an array, including a JSON null, makes getAsJsonArray
            // throw instead of keeping the default. An empty array gives an empty list. The array
            // text is handed to Gson with a TypeToken, so each element becomes a TextLayer matched
            // by field name.
            String multiTextLayerStr = json.get("multiTextLayer").getAsJsonArray().toString();
            if (!TextUtils.isEmpty(multiTextLayerStr)) {
                Gson gson = new Gson();
                this.multiTextLayer = gson.fromJson(gson.fromJson(multiTextLayerStr, JsonArray.class).toString(),
                        new TypeToken<List<TextLayer>>() {
                        }.getType());
            }
        }
        //描边
        if (json.has("strokes")) {
            // Same pattern as multiTextLayer, producing Stroke objects. A stroke element without
            // width keeps 0 because Gson runs the empty constructor and its field initialisers.
            String strokesStr = json.get("strokes").getAsJsonArray().toString();
            if (!TextUtils.isEmpty(strokesStr)) {
                Gson gson = new Gson();
                this.strokes = gson.fromJson(gson.fromJson(strokesStr, JsonArray.class).toString(),
                        new TypeToken<List<Stroke>>() {
                        }.getType());
            }
        }
        if (json.has("charColors")) {
            // Elements become strings; for example ["#ff0000","#00ff00"] gives two entries, one
            // for each character in order.
            String charColorsStr = json.get("charColors").getAsJsonArray().toString();
            if (!TextUtils.isEmpty(charColorsStr)) {
                Gson gson = new Gson();
                this.charColors = gson.fromJson(gson.fromJson(charColorsStr, JsonArray.class).toString(),
                        new TypeToken<List<String>>() {
                        }.getType());
            }
        }

        if (json.has("fillGradients")) {
            String fillGradientsStr = json.get("fillGradients").getAsJsonArray().toString();
            if (!TextUtils.isEmpty(fillGradientsStr)) {
                Gson gson = new Gson();
                this.fillGradients = gson.fromJson(gson.fromJson(fillGradientsStr, JsonArray.class).toString(),
                        new TypeToken<List<String>>() {
                        }.getType());
            }
        }

        // 阴影配置信息
        if (json.has("shadow")) {
            // getAsJsonObject throws if shadow is not an object. When the key is absent
            // shadowConfig stays null, so readers must check for null.
            this.shadowConfig = new VideoTextEntity.ShadowConfig(json.get("shadow").getAsJsonObject());
        }

    }

    public static class TextLayer {
        public String color = "";
        public List<Double> offset = new ArrayList<>();
        public int alpha = 255;

        /**
         * The list parsing in ColorText does not use this constructor. It reads offset as a string
         * whose text is an array, so "[1.5,-2]" gives [1.5, -2.0], and a missing alpha keeps 255.
         */
        public TextLayer(JsonObject json) {
            if (json.has("color")) {
                color = ModelUtils.getString(json.get("color"), "");
            }
            if (json.has("alpha")) {
                alpha = ModelUtils.getInt(json.get("alpha"), 255);
            }

            if (json.has("offset")) {
                String offsetStr = json.get("offset").getAsString();
                if (!TextUtils.isEmpty(offsetStr)) {
                    Gson gson = new Gson();
                    this.offset = gson.fromJson(gson.fromJson(offsetStr, JsonArray.class).toString(),
                            new TypeToken<List<Double>>() {
                            }.getType());

                }
            }
        }

        /**
         * Lets Gson create instances while keeping the field initialisers, so alpha stays 255 when
         * the JSON leaves it out.
         */
        public TextLayer() {
        }
    }


    public static class Stroke {
        public String color = "";
        public List<Double> offset = new ArrayList<>();
        public int alpha = 255;
        public float width = 0;

        /**
         * Same reading rules as TextLayer, plus width, which stays 0 when absent; offset must
         * again be array text held in a string.
         */
        public Stroke(JsonObject json) {
            if (json.has("color")) {
                color = ModelUtils.getString(json.get("color"), "");
            }
            if (json.has("alpha")) {
                alpha = ModelUtils.getInt(json.get("alpha"), 255);
            }
            if (json.has("width")) {
                width = ModelUtils.getFloat(json.get("width"), 0);
            }
            if (json.has("offset")) {
                String offsetStr = json.get("offset").getAsString();
                if (!TextUtils.isEmpty(offsetStr)) {
                    Gson gson = new Gson();
                    this.offset = gson.fromJson(gson.fromJson(offsetStr, JsonArray.class).toString(),
                            new TypeToken<List<Double>>() {
                            }.getType());
                }
            }
        }

        /**
         * Empty constructor for Gson, as in TextLayer, so the defaults survive reflective parsing.
         */
        public Stroke() {
        }
    }

}
