/*
 * Describes a sticker loaded from JSON and finds its frame images on disk, falling back from a
 * direct file to the template folder to unzip directories. The constructor fills the fields and
 * can derive uri from url. gifAbsPath and parseToGifMetadata then probe the same candidate
 * folders. GifMetadata holds a sorted frame list plus optional pag file. It hands out one cached
 * GL texture for whichever frame a playback time selects. Each GifMetadata is tied to its Sticker
 * instance and shares the outer TAG.
 */
package com.aldatro.video.ui.template.model;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.utils.GifUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.HashUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Sticker extends AbstractTemplateProperty<Sticker>{
    public static final String STICKER_FOLDER = "stickers";
    private static final String TAG = Sticker.class.getSimpleName();
    public String url = "";
    public String thumbnail = "";
    public int fps = 0;
    public boolean isEmoji = false;
    public String uri = "";

    public Sticker() {
    }

    /**
     * Missing JSON fields fall back to defaults, so fps becomes 15 here, while the no-arg
     * constructor leaves it 0. When uri is empty and url starts with "/var", uri becomes the
     * sticker folder plus an MD5 hex of the last path segment. For example, "/var/x/a.gif" gives
     * "stickers/" + md5Hex("a.gif").
     */
    public Sticker(JsonObject object) {
        this.url = ModelUtils.getString(object.get("url"), "");
        this.uri = ModelUtils.getString(object.get("uri"), "");
        this.thumbnail = ModelUtils.getString(object.get("thumbnail"), "");
        this.fps = ModelUtils.getInt(object.get("fps"), 15);
        this.isEmoji = ModelUtils.getBool(object.get("isEmoji"), false);
        if (TextUtils.isEmpty(uri) && url.startsWith("/var")) {
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            uri = STICKER_FOLDER + "/" + HashUtils.md5Hex(fileName);
        }
    }



    /**
     * 检测是否存在，存在返回路径， 否则空
     */
    public String gifAbsPath(String templateFolder){
        // A url that already names an existing .gif file wins before any folder lookup.
        if(new File(url).exists() && StringUtils2.isEqual(FilenameUtils.getExtension(url), "gif")){
            return url;
        }

        String absLocalPath = "";
        //先检测本地路径是否存在
        if (!TextUtils.isEmpty(templateFolder) && !TextUtils.isEmpty(uri)) {
            File file = new File(templateFolder + File.separator + uri);
            if (file.exists()) {
                absLocalPath = templateFolder + File.separator + uri;
            }
        }

        //解压后路径
        String savePathAfterUnzip = FileUtils.getMovieUnzipDownloadDir() + HashUtils.md5Lower16(url);
        // The unzip directory, keyed by a 16-char lower MD5 of url, overrides a template-folder
        // match found above. The template stickers folder, keyed by full MD5 hex, is tried only
        // when that directory is absent.
        if(new File(savePathAfterUnzip).exists()){
            absLocalPath = savePathAfterUnzip;
        } else {
            savePathAfterUnzip = FileUtils.joinPaths(templateFolder, STICKER_FOLDER, HashUtils.md5Hex(url));
            if(new File(savePathAfterUnzip).exists()){
                absLocalPath = savePathAfterUnzip;
            }
        }

        //在目录中查找gif文件
        File[] resourceFiles = new File(absLocalPath).listFiles();
        if (resourceFiles != null) {
            for (File resourceFile : resourceFiles) {
                String path = resourceFile.getAbsolutePath();
                if (FileUtils.isGif(path)) {
                    return path;
                }
            }
        }
        return "";
    }
    /**
     * Probes the same places as gifAbsPath, but a template-relative uri folder returns immediately
     * instead of being overridden by the unzip directory. A static image url becomes a one-frame
     * metadata with no folder. Returns null when no candidate folder exists, so callers must check
     * for null.
     */
    public GifMetadata parseToGifMetadata(String templateFolder){
        if(FileUtils.isStaticImageFile(url)){
            GifMetadata gifMetadata = new GifMetadata();
            gifMetadata.frames.add(url);
            return gifMetadata;
        }
        String absLocalPath = "";
        //先检测本地路径是否存在
        if (!TextUtils.isEmpty(templateFolder) && !TextUtils.isEmpty(uri)) {
            File file = new File(templateFolder + File.separator + uri);
            if (file.exists()) {
                absLocalPath = templateFolder + File.separator + uri;
                GifMetadata gifMetadata = new GifMetadata(absLocalPath, fps);
                gifMetadata.setPagUriIfNeed();
                return gifMetadata;
            }
        }

        //解压后路径
        String savePathAfterUnzip = FileUtils.getMovieUnzipDownloadDir() + HashUtils.md5Lower16(url);
        if(new File(savePathAfterUnzip).exists()){
            GifMetadata gifMetadata = new GifMetadata(savePathAfterUnzip, fps);
            gifMetadata.setPagUriIfNeed();
            return gifMetadata;
        } else {
            savePathAfterUnzip = FileUtils.joinPaths(templateFolder, STICKER_FOLDER, HashUtils.md5Hex(url));
            if(new File(savePathAfterUnzip).exists()){
                GifMetadata gifMetadata = new GifMetadata(savePathAfterUnzip, fps);
                gifMetadata.setPagUriIfNeed();
                return gifMetadata;
            }
        }
        return null;
    }
    @Override
    public JsonElement toJson() {
        // Gson serializes the instance fields; the static constants are skipped by default.
        return (JsonObject) new Gson().toJsonTree(this);
    }

    @Override
    public void copyProperty(Sticker sticker) {
        if(sticker==null){
            return;
        }
        sticker.url = url;
        sticker.thumbnail = thumbnail;
        sticker.fps = fps;
        sticker.isEmoji = isEmoji;
        sticker.uri = uri;
    }

    /**
     * Non-static inner class, so instances exist only through a Sticker. textureId starts at -1
     * until a texture is loaded. frameDuration stays 0 until fps or config.json supplies it.
     */
    public class GifMetadata{
        public List<String> frames = new ArrayList<>();
        private int textureId = -1;
        private String texturePath = "";
        private float frameDuration = 0;
        private String foldFile = "";
        private boolean hasPag;
        private String pagUri;
        private android.util.Size imageSize;

        public GifMetadata() {
        }

        /**
         * A path that is not a directory leaves frames empty but still records foldFile. Static
         * images in the folder are collected as frames. Only when none exist are frames extracted
         * from a GIF, namely the last one seen in listing order. Sorting puts them in numeric
         * file-name order. For fps 15 the duration is 1/15 ≈ 0.067 s; fps 30 gives 0.033, which is
         * clamped up to 0.05.
         */
        public GifMetadata(String fold, int fps) {
            foldFile = fold;
            File folder = new File(fold);
            if(!folder.isDirectory()){
                return;
            }
            File[] files = folder.listFiles();
            if (files == null) return;
            String gifUrl = null;
            for (File file : files) {
                String path = file.getAbsolutePath();
                if (FileUtils.isStaticImageFile(path)) {
                    frames.add(path);
                } else if(FileUtils.isGif(path)){
                    gifUrl = path;
                }
            }
            if(frames.isEmpty() && StringUtils2.isNotEmpty(gifUrl)){
                frames.addAll(GifUtils.extractGifFrames(gifUrl, fold, 1));
            }
            sort();
            //refresh frame duration
            if (fps > 0) {
                frameDuration = (float) Math.max(0.05, 1.0 / fps);
            }
        }
        public void cleanup() {
            // After deletion the id is set to 0, not -1; both count as "no texture" in
            // getImageTexture.
            if(textureId > 0) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = 0;
            }
        }
        public float getFrameDuration() {
            // A positive duration is cached, so config.json is read at most until it yields a
            // non-zero value. Without fps, file or key, the method returns 0.1 s but keeps the
            // stored value at 0.
            if (frameDuration > 0) {
                return frameDuration;
            }
            File file = new File(FileUtils.joinPaths(foldFile, "config.json"));
            if (file.exists()) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new FileReader(file.getPath()));
                } catch (FileNotFoundException e) {
                    LogUtils.exception(TAG, e);
                }
                if (reader != null) {
                    try {
                        JsonElement json = new JsonParser().parse(reader);
                        JsonObject j = json.getAsJsonObject();
                        frameDuration = ModelUtils.getFloat(j.get("frameDuration"), 0);
                    } finally {
                        IOUtils.closeQuietly(reader);
                    }
                }
            }
            return frameDuration == 0 ? 0.1f : frameDuration;
        }
        public android.util.Size getImageSize() {
            ensureSize();
            return imageSize;
        }
        private void ensureSize(){
            if(imageSize == null){
                // Requires at least one frame; an empty list throws here and in getImageTexture.
                imageSize = MediaUtils2.getImageSize(frames.get(0));
            }
        }
        public int getImageTexture(long time, long duration) {
            ensureSize();
            // The frame index is the number of whole durations elapsed, wrapped by frame count.
            // For example, time 350 and duration 100 with 3 frames gives 3 % 3 = 0. A zero
            // duration throws ArithmeticException.
            int index = (int) (time / duration) % frames.size();
            String path = frames.get(index);
            if (path.equals(texturePath)) {
                if (textureId > 0) {
                    return textureId;
                }
            }

            // The current texture id is passed in when the frame changes, and the returned id
            // replaces it. Only one texture is held per metadata, and repeated calls for the same
            // frame reuse it.
            textureId = MediaUtils2.loadTexture(path, textureId);
            texturePath = path;
            return textureId;
        }

        public String getPagUri() {
            return pagUri;
        }
        private void setPagUriIfNeed(){
            if(TextUtils.isEmpty(foldFile)){
                return;
            }

            File folder = new File(foldFile);
            File[] files = folder.listFiles();
            if (files == null) return;
            for (File file : files) {
                String path = file.getAbsolutePath();
                // Matches any path ending in "pag", even without a dot, and takes the first one in
                // listing order.
                if (path.endsWith("pag")) {
                   setPagUri(path);
                   return;
                }
            }
        }

        public boolean isHasPag() {
            return hasPag;
        }

        /**
         * Setting a uri always marks hasPag true, even for an empty value.
         */
        public void setPagUri(String pagUri) {
            this.hasPag = true;
            this.pagUri = pagUri;
        }

        public void sort() {
            Collections.sort(frames, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return extractInt(lhs) - extractInt(rhs);
                }

                // Digits are taken from the file name only and joined, so "f_12.png" gives 12 and
                // a name without digits gives 0. A digit run too large for int throws and is
                // caught, and the name then also sorts as 0.
                int extractInt(String s) {
                    int num = 0;
                    try {
                        String numStr = new File(s).getName().replaceAll("\\D", "");
                        num = numStr.isEmpty() ? 0 : Integer.parseInt(numStr);
                        return num;
                    } catch (Exception e) {
                        LogUtils.exception(TAG, e);
                    }
                    return num;
                }
            });
        }
    }
}
