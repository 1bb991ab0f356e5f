/*
 * Describes a downloadable effect (name, url, uri, snapshot, type code) and reads its unpacked
 * folder on disk to build render inputs. It builds shader pass lists as ShaderInfo, image-sequence
 * playback as ImageFrameInfo, an aspect-ratio-matched alpha video path, and a video blend type.
 * Every reader method reopens the files under effectPath on each call and caches nothing on the
 * effect itself. ImageFrameInfo is the only stateful part: it keeps one GL texture id and the
 * image path loaded into it, so its texture calls need a current GL context. The JSON constructor
 * and toJson map the type to and from its integer code.
 */
package com.aldatro.video.ui.template.model;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaUtils2;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class RemoteEffects extends AbstractTemplateProperty<RemoteEffects> {

    private static final String TAG = RemoteEffects.class.getSimpleName();

    public String name = "";
    public String url = "";
    public String uri = "";
    public String snapshot = "";
    public Type type = Type.image;

    public RemoteEffects() {
    }

    /**
     * Picks the subfolder named "WxH" whose W/H ratio is closest to the requested ratio. The first
     * valid folder seeds the choice, and later ones replace it only when strictly closer. E.g.
     * ratio 0.5625 with folders 1080x1920 (0.5625) and 1920x1080 (1.78) picks 1080x1920. Returns
     * null when the path is missing, when no name qualifies, or when anything throws during the
     * scan, such as a non-numeric part.
     */
    public static String getFolder(String path, double ratio) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            File[] list = file.listFiles();
            String folderName = "";
            float key_ratio = 0;
            for (File item : list) {
                if (!item.isDirectory()) {
                    continue;
                }
                if (!item.getName().contains("x")) {
                    continue;
                }
                String[] sizes = item.getName().split("x");
                if (sizes.length != 2) {
                    continue;
                }

                float now_ratio = Float.parseFloat(sizes[0]) / Float.parseFloat(sizes[1]);
                if (key_ratio == 0) {
                    folderName = item.getName();
                    key_ratio = now_ratio;
                } else {
                    if (Math.abs(key_ratio - ratio) > Math.abs(now_ratio - ratio)) {
                        folderName = item.getName();
                        key_ratio = now_ratio;
                    }
                }
            }
            if (!TextUtils.isEmpty(folderName)) {
                return folderName;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Collects .png files beside the shader whose names start with FilenameUtils.removeExtension of the shader's file
     * name. The order follows listFiles and is unspecified. Returns an empty list when there is no
     * parent folder.
     */
    public static List<String> getShaderRelatedImages(String shaderPath) {
        File shaderFile = new File(shaderPath);
        File folder = shaderFile.getParentFile();
        List<String> images = new ArrayList<>();
        if (folder != null && folder.exists() && folder.isDirectory()) {
            String withoutSuffix = FilenameUtils.removeExtension(shaderFile.getName());
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    String filename = file.getName();
                    if (file.isFile() && filename.endsWith(".png") && filename.startsWith(withoutSuffix)) {
                        images.add(file.getPath());
                    }
                }
            }
        }
        return images;
    }

    public String getAlphaVideo(String effectPath, double model_ratio) {
        String folder = getFolder(effectPath, model_ratio);
        if (!TextUtils.isEmpty(folder)) {
            // The returned path is built from the chosen folder without checking that the video
            // file exists.
            return effectPath + "/" + folder + "/" + "backgroundVideo.mp4";
        }
        return null;
    }

    public String getCompositionUri() {
        // A non-empty uri is returned without its extension, e.g. "effects/abc.json" gives
        // "effects/abc". Otherwise the key is derived from the MD5 hex of the url, so the same url
        // always maps to the same composition path.
        if (!this.uri.isEmpty()) {
            return FilenameUtils.removeExtension(this.uri);
        } else {
            return "effects/" + HashUtils.md5Hex(this.url);
        }
    }

    /**
     * One shader pass: the shader file, its texture images, the source inputs it reads and its
     * float parameters. getShaders fills the private lists directly, and the getters hand out the
     * live lists.
     */
    public static class ShaderInfo {
        private final List<String> shaderImages = new ArrayList<>();
        private String shaderPath = "";
        private final List<String> sources = new ArrayList<>();
        private final List<Float> parameters = new ArrayList<>();
        public String id = "";

        public ShaderInfo() {
        }

        public ShaderInfo(String shaderPath) {
            this.shaderPath = shaderPath;
        }

        public boolean dependOriginalSource() {
            // A source entry of "0" marks that the pass reads the original input.
            return sources.contains("0");
        }

        public boolean dependOtherSource() {
            // True whenever any source is listed, including "0".
            return !sources.isEmpty();
        }

        public List<String> getShaderImages() {
            return shaderImages;
        }

        public String getShaderPath() {
            return shaderPath;
        }

        public List<String> getSources() {
            return sources;
        }

        public void setShaderPath(String shaderPath) {
            this.shaderPath = shaderPath;
        }
    }

    /**
     * Image-sequence effect state: frame paths, blend code (default 21), fps (default 15) and loop
     * flag. It caches the GL texture of the last frame shown together with that frame's path.
     */
    public static class ImageFrameInfo {
        private List<String> images = new ArrayList<>();
        private int blend = 21;
        private int fps = 15;
        private boolean loop = false;
        private int textureId = -1;
        private String textureImagePath = "";
        private android.util.Size imageSize;

        public ImageFrameInfo() {
        }

        /**
         * Size is read lazily from the first image and then reused, so images must be non-empty
         * before getImageSize or getImageTexture is called.
         */
        private void ensureSize() {
            if (imageSize == null) {
                imageSize = MediaUtils2.getImageSize(images.get(0));
            }
        }

        public void cleanup() {
            // Only a positive id is deleted, and it is then reset to 0, so repeated calls do
            // nothing.
            if (textureId > 0) {
                int[] textures = {textureId};
                GLES20.glDeleteTextures(1, textures, 0);
                textureId = 0;
            }
        }

        public int getBlend() {
            return blend;
        }

        public int getFps() {
            return fps;
        }

        public android.util.Size getImageSize() {
            ensureSize();
            return imageSize;
        }

        public int getImageTexture(long position, long frameDuration) {
            ensureSize();
            // The cast binds before the modulo, so the frame index is (position / frameDuration)
            // wrapped by the image count. E.g. 10 images with frameDuration 66 and position 700
            // give 700/66=10, then 10%10=0. frameDuration must be nonzero.
            int idx = (int) (position / frameDuration) % this.images.size();
            String imagePath = this.images.get(idx);

            // The same frame as last time reuses the cached texture. Otherwise the old id is
            // passed to MediaUtils2.loadTexture, and the result and path are remembered.
            if (textureImagePath.equals(imagePath) && textureId > 0) {
                return textureId;
            } else {
                textureId = MediaUtils2.loadTexture(imagePath, textureId);
                textureImagePath = imagePath;
            }

            return textureId;
        }

        public List<String> getImages() {
            return images;
        }

        public boolean isLoop() {
            return loop;
        }

        public void setBlend(int blend) {
            this.blend = blend;
        }

        public void setFps(int fps) {
            this.fps = fps;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        public void sort() {
            // Orders frames by the digits in their file names, so "f_2.png" (2) comes before
            // "f_12.png" (12), where lexical order would reverse them. Names without digits, or
            // with digit runs too long for an int, rank as 0.
            Collections.sort(images, new Comparator<String>() {
                private int extractInt(String sr) {
                    try {
                        File file = new File(sr);
                        sr = file.getName().replaceAll("\\D", "");
                        return sr.isEmpty() ? 0 : Integer.parseInt(sr);
                    } catch (Exception e) {
                        LogUtils.exception(TAG, e);
                    }
                    return 0;
                }

                @Override
                public int compare(String o1, String o2) {
                    return extractInt(o1) - extractInt(o2);
                }
            });
        }
    }

    /**
     * Each constant carries the string code used in JSON; from returns null for an unknown code.
     */
    public enum Type {
        image("1"),
        video("2"),
        shader("3"),
        frame("4");

        public final String value;

        Type(String v) {
            this.value = v;
        }

        static Type from(String type) {
            for (Type item : Type.values()) {
                if (item.value.equals(type)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Reads one of two layouts. If a GeneralEffect folder exists, it reads generalEffect.json and
     * the frames under GeneralEffect/resource1/texture, and fps and loop keep their defaults (15,
     * false). Otherwise it reads config.json, where fps defaults to 15 and loop to true, and the
     * frames come from images/. Returns null when a JSON file is missing or the GeneralEffect
     * branch throws.
     */
    public ImageFrameInfo getImageFrameInfo(String effectPath) {
        try {
            if (new File(effectPath + "/" + "GeneralEffect").exists()) {
                com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new FileReader(effectPath + "/" + "GeneralEffect/generalEffect.json"));
                JsonObject root;
                try {
                    // The reader is closed in finally before root is used, so the file is released
                    // even if parsing fails.
                    root = new JsonParser().parse(reader).getAsJsonObject();
                } finally {
                    IOUtils.closeQuietly(reader);
                }
                ImageFrameInfo imageFrameInfo = new ImageFrameInfo();
                try {
                    if (root.has("effect")) {
                        JsonArray array = root.get("effect").getAsJsonArray();
                        // Only the first effect entry is inspected, and blend is taken from its
                        // uniform named blendMode.
                        JsonObject item = array.get(0).getAsJsonObject();
                        JsonArray vector = item.get("fUniforms").getAsJsonArray();
                        for (int i = 0; i < vector.size(); i++) {
                            JsonObject uniform = vector.get(i).getAsJsonObject();
                            if (ModelUtils.getString(uniform.get("name"), "").equals("blendMode")) {
                                JsonArray data = uniform.get("data").getAsJsonArray();
                                int blendType = ModelUtils.getInt(data.get(0), 0);
                                imageFrameInfo.setBlend(blendType);
                                // Blend codes may be stored offset by 1000, e.g. 1021 becomes 21.
                                if (blendType >= 1000) {  //特殊处理  1000 + blend
                                    imageFrameInfo.setBlend(imageFrameInfo.getBlend() - 1000);
                                }
                            }
                        }
                    }

                    File texture = new File(effectPath + File.separator + "GeneralEffect/resource1/texture");
                    if (texture.exists()) {
                        File[] files = texture.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                // Dot-files are skipped so hidden entries in the folder are not
                                // treated as frames.
                                if (!file.getName().startsWith(".")) {
                                    imageFrameInfo.getImages().add(file.getPath());
                                }
                            }
                        }
                    }
                    // listFiles order is unspecified, so sorting makes playback follow the numbers
                    // in the frame names.
                    imageFrameInfo.sort();
                    return imageFrameInfo;
                } catch (Exception e) {
                    LogUtils.debug(RemoteEffects.class.getName(), e.getMessage());
                }
            } else {
                com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new FileReader(effectPath + "/" + "config.json"));
                JsonObject root;
                try {
                    root = new JsonParser().parse(reader).getAsJsonObject();
                } finally {
                    IOUtils.closeQuietly(reader);
                }
                ImageFrameInfo imageFrameInfo = new ImageFrameInfo();
                // Same 1000-offset rule as the GeneralEffect branch, e.g. a stored 1007 becomes 7.
                imageFrameInfo.setBlend(ModelUtils.getInt(root.get("blendMode"), 0));
                if (imageFrameInfo.getBlend() >= 1000) {  //特殊处理  1000 + blend
                    imageFrameInfo.setBlend(imageFrameInfo.getBlend() - 1000);
                }
                imageFrameInfo.setFps(ModelUtils.getInt(root.get("fps"), 15));
                imageFrameInfo.setLoop(ModelUtils.getBool(root.get("loop"), true));
                File texture = new File(effectPath + File.separator + "images");
                if (texture.exists()) {
                    File[] files = texture.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (!file.getName().startsWith(".")) {
                                imageFrameInfo.getImages().add(file.getPath());
                            }
                        }
                    }
                }
                imageFrameInfo.sort();
                return imageFrameInfo;
            }
        } catch (FileNotFoundException e) {
            LogUtils.exception(TAG, e);
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public List<ShaderInfo> getShaders(String effectPath) {
        if (testMode()) {  //copy 测试
            FileUtils.deleteFileOrDirectory(effectPath);
            MediaUtils2.copyAssets(JFTBaseApplication.instance, "test_effect", effectPath);
        }
        List<ShaderInfo> shaders = new ArrayList<>();
        // Builds the shader list from config.json when it has a non-empty "shaders" array.
        // Otherwise, or if reading it throws, the method falls back to scanning the folder.
        File configPath = new File(FileUtils.joinPaths(effectPath, "config.json"));
        File rootFolder = new File(effectPath);
        if (configPath.exists()) {
            try {
                com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new FileReader(configPath));
                JsonParser parser = new JsonParser();
                JsonObject root;
                try {
                    root = parser.parse(reader).getAsJsonObject();
                } finally {
                    IOUtils.closeQuietly(reader);
                }
                JsonArray jsonArray = ModelUtils.getJsonArray(root.get("shaders"));
                if (!jsonArray.isEmpty()) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject object = jsonArray.get(i).getAsJsonObject();
                        // The uri gets ".shader" first, and if that file is absent it switches to
                        // ".glsl" without checking that file. E.g. uri "blur" gives
                        // effectPath/blur.shader, else effectPath/blur.glsl.
                        ShaderInfo shaderInfo = new ShaderInfo(FileUtils.joinPaths(effectPath, ModelUtils.getString(object.get("uri"), "") + ".shader"));
                        File shaderFile = new File(shaderInfo.getShaderPath());
                        if (!shaderFile.exists()) {
                            shaderInfo.setShaderPath(FileUtils.joinPaths(effectPath, ModelUtils.getString(object.get("uri"), "") + ".glsl"));
                        }
                        // A missing id gets a random UUID, so the id differs on every call for
                        // that entry.
                        shaderInfo.id = ModelUtils.getString(object.get("id"), UUID.randomUUID().toString());
                        JsonArray images = ModelUtils.getJsonArray(object.get("images"));
                        for (int j = 0; j < images.size(); j++) {
                            shaderInfo.shaderImages.add(FileUtils.joinPaths(effectPath, ModelUtils.getString(images.get(j), "")));
                        }

                        JsonArray array = ModelUtils.getJsonArray(object.get("sources"));
                        for (int j = 0; j < array.size(); j++) {
                            shaderInfo.sources.add(ModelUtils.getString(array.get(j), ""));
                        }

                        array = ModelUtils.getJsonArray(object.get("parameters"));
                        for (int j = 0; j < array.size(); j++) {
                            // Parameters that cannot be read as floats become 0, which keeps list
                            // positions aligned with the config.
                            shaderInfo.parameters.add(ModelUtils.getFloat(array.get(j), 0));
                        }
                        shaders.add(shaderInfo);
                    }
                    return shaders;
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
        }
        // Each non-hidden .shader or .glsl file becomes a pass. Its images are sibling .png files
        // whose names start with the shader's base name, so "blur" also picks up "blur_mask.png"
        // and "blur2.png". These passes keep an empty id and no sources, so dependOtherSource is
        // false.
        if (rootFolder.exists() && rootFolder.isDirectory()) {  //直接加载本地目录
            File[] files = rootFolder.listFiles();
            if (files == null) {
                return shaders;
            }
            for (File file : files) {
                if (file.isHidden()) {
                    continue;
                }
                String ext = FilenameUtils.getExtension(file.getName());
                if (ext.equals("shader") || ext.equals("glsl")) {
                    String shaderName = FilenameUtils.removeExtension(file.getName());
                    ShaderInfo shaderInfo = new ShaderInfo();
                    shaderInfo.setShaderPath(file.getPath());
                    for (File item : files) {
                        String filename = item.getName();
                        if (item.isFile() && filename.endsWith(".png") && filename.startsWith(shaderName)) {
                            shaderInfo.getShaderImages().add(item.getPath());
                        }
                    }
                    shaders.add(shaderInfo);
                }
            }
            return shaders;
        }
        return shaders;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public Type getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    /**
     * videoBlendMode takes precedence: 0 gives normal and 2 gives screen. Any other value falls
     * through to blendMode, where 1 or 7 give screen and everything else gives normal. E.g.
     * {"videoBlendMode":3,"blendMode":7} yields screen. A missing file, bad JSON or neither key
     * yields normal.
     */
    public BlendType getVideoBlendType(String effectPath) {
        try {
            com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new FileReader(effectPath + "/config.json"));
            JsonObject root;
            try {
                root = new JsonParser().parse(reader).getAsJsonObject();
            } finally {
                IOUtils.closeQuietly(reader);
            }
            if (root.has("videoBlendMode")) {
                int blendMode = ModelUtils.getInt(root.get("videoBlendMode"), 0);
                if (blendMode == 0) {
                    return BlendType.normal;
                } else if (blendMode == 2) {
                    return BlendType.screen;
                }
            }
            if (root.has("blendMode")) {
                int blendMode = ModelUtils.getInt(root.get("blendMode"), 0);
                if (blendMode == 1 || blendMode == 7) {
                    return BlendType.screen;
                } else {
                    return BlendType.normal;
                }
            }
        } catch (Exception e) {
            LogUtils.debug(RemoteEffects.class.getName(), e.getMessage());
        }
        return BlendType.normal;
    }

    public static boolean testMode() {
        return false;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("url", url);
        json.addProperty("uri", uri);
        json.addProperty("snapshot", snapshot);
        // The type code is written as an integer, e.g. frame becomes 4, matching how the JSON
        // constructor reads it back.
        json.addProperty("type", Integer.valueOf(type.value));
        return json;
    }

    @Override
    public void copyProperty(RemoteEffects remoteEffects) {
        if (remoteEffects == null) {
            return;
        }
        remoteEffects.name = this.name;
        remoteEffects.url = this.url;
        remoteEffects.uri = this.uri;
        remoteEffects.snapshot = this.snapshot;
        remoteEffects.type = this.type;
    }

    public RemoteEffects(JsonObject object) {
        name = ModelUtils.getString(object.get("name"), "");
        url = ModelUtils.getString(object.get("url"), "");
        uri = ModelUtils.getString(object.get("uri"), "");
        snapshot = ModelUtils.getString(object.get("snapshot"), "");
        // A missing type reads as 0, giving the code "0", which matches no constant, so type
        // becomes null instead of the image default.
        type = Type.from(String.valueOf(ModelUtils.getInt(object.get("type"), 0)));
        this.url = ModelUtils.replaceWithCDN(url);
    }
}
