/*
 * Holds one video filter's settings (id, name, lut, intensity, remote zip URL, local uri), read
 * from a JSON object and written back under the same keys. When the JSON gives no remote URL, the
 * constructor looks one up in a fixed table keyed by the id. moveToComposition copies a filter
 * folder's files into a project directory and records that folder's relative path in uri.
 * getCubeFile, getLutImgUrl and getLutShader locate files inside a folder the caller passes in.
 * isValid reports whether a remote or a local source is known.
 */
package com.aldatro.video.ui.template.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

import java.io.File;

/**
 * VideoFilter 视频滤镜、效果/滤镜
 */

public class VideoFilter extends AbstractTemplateProperty<VideoFilter> {
    /**
     * Used as the log tag when moveToComposition catches an exception.
     */
    private static final String TAG = VideoFilter.class.getSimpleName();
    /**
     * moveToComposition writes the same folder name as a literal instead of using this constant.
     */
    public static final String FILTER_FOLDER = "filters";

    public String id = "";
    public String name ="";

    public String lut = "";
    public Float intensity = 0f;
    /**
     * After JSON construction this has been passed through ModelUtils.replaceWithCDN, and it stays
     * empty when neither the JSON nor the id table supplies a URL.
     */
    public String remoteFilterUrl = "";
    /**
     * Relative path inside a project directory, set by moveToComposition from "filters" plus the
     * shader folder's name.
     */
    public String uri = "";

    public VideoFilter() {
    }

    /**
     * Every key is optional, and an absent key leaves that field at its declared default.
     */
    public VideoFilter(JsonObject obj) {
        if (obj.has("id"))
            id = ModelUtils.getString(obj.get("id"), "");
        if (obj.has("name"))
            name = ModelUtils.getString(obj.get("name"), "");
        if (obj.has("lut"))
            lut = ModelUtils.getString(obj.get("lut"), "");
        if (obj.has("intensity"))
            intensity = ModelUtils.getFloat(obj.get("intensity"), 0f);
        if (obj.has("remoteFilterUrl"))
            remoteFilterUrl = ModelUtils.getString(obj.get("remoteFilterUrl"), "");
        // The fallback runs after id has been read, so an id of "Mono" with no remoteFilterUrl key
        // takes the table entry for "mono", while an unknown id leaves the URL empty.
        if (TextUtils.isEmpty(remoteFilterUrl))
            remoteFilterUrl = getRemoteFilterUrlById(id);
        if (obj.has("uri"))
            uri = ModelUtils.getString(obj.get("uri"), "");
        // The rewrite applies both to a URL taken from the JSON and to one taken from the table,
        // and it runs even when the URL is empty.
        remoteFilterUrl = ModelUtils.replaceWithCDN(remoteFilterUrl);
    }

    /**
     * Returns the first child whose lowercased name ends in "cube"; without a dot in the suffix,
     * "lut.CUBE" matches. listFiles has no fixed order, so with several matches which one comes
     * back is not fixed. Returns null when the path is not a listable directory or nothing
     * matches.
     */
    public File getCubeFile(String shader) {
        File folder = new File(shader);
        File[] listFiles = folder.listFiles();
        if (listFiles == null) return null;
        for (File listFile : listFiles) {
            String lower = listFile.getName().toLowerCase();
            if (lower.endsWith("cube")) {
                return listFile;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public Float getIntensity() {
        return intensity;
    }

    public String getLut() {
        return lut;
    }

    /**
     * Only builds the path and does not check that the file exists; for example "/a/f" gives
     * "/a/f/shader.png".
     */
    public String getLutImgUrl(String shader) {
        return shader + File.separator + "shader.png";
    }

    public String getLutShader(String shader) {
        return shader + File.separator + "new_shader.glsl";
    }

    public String getName() {
        return name;
    }

    public String getRemoteFilterUrl() {
        return remoteFilterUrl;
    }

    /**
     * The id is trimmed and lowercased before matching, so " MUSE " matches the "muse" entry; an
     * unmatched id returns an empty string. id must be non-null.
     */
    public String getRemoteFilterUrlById(String id) {
        String filterUrl = "";
        switch (id.trim().toLowerCase()) {
            case "muse":
                filterUrl = "http://cdn.filterhost.example/filter/ios/f4737531-4104-433b-a38c-e6222284559d.zip";
                break;
            case "chunguang":
                filterUrl = "http://cdn.filterhost.example/filter/ios/1e5f6fb2-8975-417c-89e3-1c455391f6cc.zip";
                break;
            case "zhegnqibo":
                filterUrl = "http://cdn.filterhost.example/filter/ios/3fe2c387-747e-4674-95b0-5a2f6dd9884c.zip";
                break;
            case "xianliang":
                filterUrl = "http://cdn.filterhost.example/filter/ios/048d09e6-0478-4f9f-962e-f2a0edd9f83b.zip";
                break;
            case "niupizhi":
                filterUrl = "http://cdn.filterhost.example/filter/ios/fd33950a-093b-45a0-8932-4e3e95da3718.zip";
                break;
            case "degula":
                filterUrl = "http://cdn.filterhost.example/filter/ios/13b32e76-1ee2-4c7a-b7b1-52507ede2d84.zip";
                break;
            case "yuantu":
                filterUrl = "http://cdn.filterhost.example/filter/ios/676d3e51-a97d-4395-a3d5-2c45c5c5fb4e.zip";
                break;
            case "zhongxia":
                filterUrl = "http://cdn.filterhost.example/filter/ios/ca73657c-9862-47ad-876f-b4316b1b8687.zip";
                break;
            case "jiangzhehu":
                filterUrl = "http://cdn.filterhost.example/filter/ios/02b81457-b823-46bc-9d95-82b28acdd2f4.zip";
                break;
            case "juguang":
                filterUrl = "http://cdn.filterhost.example/filter/ios/ed0a9de3-cb97-4bab-b79e-9469651bd934.zip";
                break;
            case "guoqijuan":
                filterUrl = "http://cdn.filterhost.example/filter/ios/cd2b07e7-b116-46c1-8739-183da3407437.zip";
                break;
            case "qingxi":
                filterUrl = "http://cdn.filterhost.example/original/1625321340037_5fabed79.zip";
                break;
            case "jingdu":
                filterUrl = "http://cdn.filterhost.example/original/1625321911531_510b0b8a.zip";
                break;
            case "wushan":
                filterUrl = "http://cdn.filterhost.example/filter/ios/a3ca0510-77e7-4505-bc2a-a1734212a472.zip";
                break;
            case "gudu":
                filterUrl = "http://cdn.filterhost.example/filter/ios/0aba3d9f-249c-45ee-ac7e-92f197877f0a.zip";
                break;
            case "keda":
                filterUrl = "http://cdn.filterhost.example/filter/ios/8f985dae-6ac3-4720-9c8e-17fa61dc08d7.zip";
                break;
            case "mono":
                filterUrl = "http://cdn.filterhost.example/filter/ios/0eac0294-a5ab-41db-baae-6f445c1b05c5.zip";
                break;
            case "xiari":
                filterUrl = "http://cdn.filterhost.example/filter/ios/fc808927-ca72-48a3-9113-444b84487665.zip";
                break;
            case "1980":
                filterUrl = "http://cdn.filterhost.example/original/1625818173733_13f10a53.zip";
                break;
            case "1970":
                filterUrl = "http://cdn.filterhost.example/original/1625818470200_49a32060.zip";
                break;
            case "huji":
                filterUrl = "http://cdn.filterhost.example/filter/ios/49e00c3a-da55-433d-9e7f-c11da9813cd9.zip";
                break;
            case "noir":
                filterUrl = "http://cdn.filterhost.example/filter/ios/29e622af-b769-4d77-a803-914a9f8ae8b8.zip";
                break;
            case "blues":
                filterUrl = "http://cdn.filterhost.example/filter/ios/41c0c967-65e7-442d-873d-caaa3be2ba59.zip";
                break;
            case "tonal":
                filterUrl = "http://cdn.filterhost.example/filter/ios/13927093-8df3-4554-8ec5-131dcbc3bdcf.zip";
                break;
            case "meishi1":
                filterUrl = "http://cdn.filterhost.example/filter/ios/ca78f215-cb75-422e-9c86-e67290310f80.zip";
                break;
            case "meishi2":
                filterUrl = "http://cdn.filterhost.example/filter/ios/0a3edefa-d218-4918-a7ce-4aedb31e6f63.zip";
                break;
            case "meishi5":
                filterUrl = "http://cdn.filterhost.example/filter/ios/0d653400-9aee-4812-9069-702edb5cb223.zip";
                break;
            case "meishi3":
                filterUrl = "http://cdn.filterhost.example/filter/ios/1c990449-5ea9-4c68-9ac7-48593aa4db6b.zip";
                break;
            case "meishi4":
                filterUrl = "http://cdn.filterhost.example/filter/ios/d80d9c37-6aea-44c1-99a9-7737e0d86762.zip";
                break;
        }
        return filterUrl;
    }

    public String getUri() {
        return uri;
    }

    /**
     * True when a remote URL or a local uri is known; both being empty means there is nothing to
     * load.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.remoteFilterUrl) || !TextUtils.isEmpty(this.uri);
    }

    /**
     * 移动文件到工程目录，记录有效的文件路径uri
     */
    public void moveToComposition(String compositionDir, String shader) {
        // With either argument empty the method returns before touching uri or any files.
        if (TextUtils.isEmpty(compositionDir) || TextUtils.isEmpty(shader))
            return;

        try {
            File old = new File(shader);
            String folderName = FileUtils.joinPaths("filters", FileUtils.getFileName(shader));
            // If uri already holds this relative path, the method returns without copying, so a
            // folder that was already moved is not copied again.
            if (folderName.equals(this.uri)) {
                return;
            }
            // uri is updated before any copying, so it changes even when the source folder is
            // missing or a copy throws.
            this.uri = folderName;
            if (old.exists() && old.isDirectory()) {
                File[] files = old.listFiles();
                if (files == null) return;
                // Only the direct children of the shader folder are handled. Each is copied to
                // compositionDir/<folderName>/<child name>; for example, child "a.cube" with
                // compositionDir "/p" lands at the join of "/p/filters/<name>" and "a.cube".
                for (File file : files) {
                    String filePath = FileUtils.joinPaths(compositionDir + File.separator + folderName, file.getName());
                    FileUtils.copyFile(file.getAbsolutePath(), filePath);
                }
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the caller cannot tell whether the copy
            // finished.
            LogUtils.exception(TAG, e);
        }

    }

    @Override
    public JsonElement toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("id", id);
        root.addProperty("name", name);
        root.addProperty("lut", lut);
        root.addProperty("intensity", intensity);
        root.addProperty("remoteFilterUrl", remoteFilterUrl);
        root.addProperty("uri", uri);
        return root;
    }

    @Override
    public void copyProperty(VideoFilter dest) {
        if (dest == null) return;
        dest.id = this.id;
        dest.lut = this.lut;
        dest.intensity = this.intensity;
        dest.remoteFilterUrl = this.remoteFilterUrl;
        dest.uri = this.uri;
    }
}
