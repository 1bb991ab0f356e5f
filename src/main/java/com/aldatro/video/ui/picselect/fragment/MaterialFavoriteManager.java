/*
 * Keeps three lists of favorite media items (video, image and AI-drawn) in static in-memory lists,
 * each backed by a JSON string in DataCache under its own key. Each getter loads its list lazily
 * when it finds it empty, then returns the shared live list rather than a copy. The add and remove
 * methods change that live list in place, then serialize the whole list with toJson and write it
 * back. Every change except clearAiDrawFavorites runs on a background thread through
 * MainThreadHelper; addFavorites and removeFavorites then report back through OnResultListener on
 * the main thread. parseLocalMedia and toJson define the stored item format between them.
 */
package com.aldatro.video.ui.picselect.fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.base.basemodule.cache.DataCache;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MaterialFavoriteManager {
    /**
     * The live video list, which is the same object getVideoFavorites returns. The synchronized
     * wrapper serializes single calls such as add and remove across threads.
     */
    private static final List<LocalMedia> videoFavorites = Collections.synchronizedList(new ArrayList<>());
    private static final List<LocalMedia> imageFavorites = Collections.synchronizedList(new ArrayList<>());
    /**
     * The AI-drawn list is a plain ArrayList and is returned as-is by getAiDrawFavorites. It is
     * kept newest first because addAiDrawFavorite inserts at index 0.
     */
    private static final ArrayList<LocalMedia> aiDrawFavorites = new ArrayList<>();

    /**
     * Runs on the calling thread. Loading through getAiDrawFavorites first means items that are
     * stored but not yet in memory also get their files deleted, by each item's real path. Only
     * then are the memory list and the stored key dropped.
     */
    public static void clearAiDrawFavorites() {
        ArrayList<LocalMedia> list = getAiDrawFavorites();
        if (!list.isEmpty()) {
            for (LocalMedia localMedia : list) {
                FileUtils.deleteFileOrDirectory(localMedia.getRealPath());
            }
        }
        aiDrawFavorites.clear();
        DataCache.getInstance().remove("MaterialFavorite_AiDraw");
    }

    /**
     * Finds the first item with the same path or the same id as the argument. It deletes the file
     * at that item's path (not its real path) and takes the item out of the live list. The whole
     * list is written back even when nothing matched.
     */
    public static void removeAiDrawFavorite(LocalMedia media) {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            List<LocalMedia> currentList = getAiDrawFavorites();
            LocalMedia mediaToRemove = null;
            for (LocalMedia item : currentList) {
                if (item.getPath().equals(media.getPath()) || item.getId() == media.getId()) {
                    mediaToRemove = item;
                    break;
                }
            }
            if (mediaToRemove != null) {
                FileUtils.deleteFileOrDirectory(mediaToRemove.getPath());
                currentList.remove(mediaToRemove);
            }
            // This copy is only a snapshot to serialize. It removes no duplicates; uniqueness
            // comes from the checks done when items are added.
            List<LocalMedia> distinctFavorites = new ArrayList<>(currentList);
            JsonArray jsonArray = new JsonArray();
            for (LocalMedia item : distinctFavorites) {
                jsonArray.add(toJson(item));
            }
            DataCache.getInstance().putString("MaterialFavorite_AiDraw", jsonArray.toString());
        });
    }

    /**
     * Returns the live static list, so changes made by callers land directly in the cached list. A
     * non-empty list is returned at once. An empty one triggers a read of the stored JSON, so a
     * stored empty array is read again on every call. A missing or empty stored string returns the
     * empty list unparsed.
     */
    public static ArrayList<LocalMedia> getAiDrawFavorites() {
        ArrayList<LocalMedia> mediaList = aiDrawFavorites;
        if (!mediaList.isEmpty()) {
            return mediaList;
        }
        String jsonString = DataCache.getInstance().getString("MaterialFavorite_AiDraw");
        if (jsonString.isEmpty()) {
            return mediaList;
        }
        try {
            JsonArray jsonArray = new JsonParser().parse(jsonString).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                LocalMedia media = parseLocalMedia(jsonObject);
                aiDrawFavorites.add(media);
            }
        } catch (Exception e) {
            // Items parsed before a bad entry stay in the list; the error is only logged, and the
            // partly filled list is returned.
            com.base.basetoolutilsmodule.log.LogUtils.error("MaterialFavoriteManager", e.getMessage());
        }
        return aiDrawFavorites;
    }

    /**
     * Same lazy load as getAiDrawFavorites, applied to the synchronized image list and the image
     * key.
     */
    public static List<LocalMedia> getImageFavorites() {
        List<LocalMedia> mediaList = imageFavorites;
        if (!mediaList.isEmpty()) {
            return mediaList;
        }
        String jsonString = DataCache.getInstance().getString("MaterialFavorite_Image");
        if (jsonString.isEmpty()) {
            return mediaList;
        }
        try {
            JsonArray jsonArray = new JsonParser().parse(jsonString).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                LocalMedia media = parseLocalMedia(jsonObject);
                imageFavorites.add(media);
            }
        } catch (Exception e) {
            com.base.basetoolutilsmodule.log.LogUtils.error("MaterialFavoriteManager", e.getMessage());
        }
        return imageFavorites;
    }

    /**
     * Same lazy load as getAiDrawFavorites, applied to the synchronized video list and the video
     * key.
     */
    public static List<LocalMedia> getVideoFavorites() {
        List<LocalMedia> mediaList = videoFavorites;
        if (!mediaList.isEmpty()) {
            return mediaList;
        }
        String jsonString = DataCache.getInstance().getString("MaterialFavorite_Video");
        if (jsonString.isEmpty()) {
            return mediaList;
        }
        try {
            JsonArray jsonArray = new JsonParser().parse(jsonString).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                LocalMedia media = parseLocalMedia(jsonObject);
                videoFavorites.add(media);
            }
        } catch (Exception e) {
            com.base.basetoolutilsmodule.log.LogUtils.error("MaterialFavoriteManager", e.getMessage());
        }
        return videoFavorites;
    }

    /**
     * Loads only the video and image lists ahead of time, off the main thread. The AI-drawn list
     * still loads on its first use.
     */
    public static void preloadFavorites() {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            getVideoFavorites();
            getImageFavorites();
        });
    }

    /**
     * Skips the insert when any stored item shares the path or the id with the new one. For
     * example, a new item with a different path but id 7 is dropped if a stored item has id 7. A
     * new item goes to index 0, and the list is written back even when nothing was added.
     */
    public static void addAiDrawFavorite(LocalMedia media) {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            List<LocalMedia> currentList = getAiDrawFavorites();
            boolean exists = false;
            for (LocalMedia item : currentList) {
                if (item.getPath().equals(media.getPath()) || item.getId() == media.getId()) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                currentList.add(0, media);
            }
            List<LocalMedia> distinctFavorites = new ArrayList<>(currentList);
            JsonArray jsonArray = new JsonArray();
            for (LocalMedia item : distinctFavorites) {
                jsonArray.add(toJson(item));
            }
            DataCache.getInstance().putString("MaterialFavorite_AiDraw", jsonArray.toString());
        });
    }

    /**
     * Splits the input by mime type: items where isHasVideo is true go to the video group, and
     * every other item goes to the image group. Each group is merged by appending items not
     * matched by path or id, then written back. A group with no incoming items is neither loaded
     * nor rewritten.
     */
    public static void addFavorites(List<LocalMedia> mediaList, OnResultListener listener) {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            List<LocalMedia> videoList = new ArrayList<>();
            List<LocalMedia> imageList = new ArrayList<>();
            for (LocalMedia item : mediaList) {
                if (PictureMimeType.isHasVideo(item.getMimeType())) {
                    videoList.add(item);
                } else {
                    imageList.add(item);
                }
            }
            if (!videoList.isEmpty()) {
                List<LocalMedia> currentVideoList = getVideoFavorites();
                for (LocalMedia newItem : videoList) {
                    boolean found = false;
                    for (LocalMedia existingItem : currentVideoList) {
                        // New items go straight into the live list, so a second copy of an item
                        // within the same batch is also caught here.
                        if (existingItem.getPath().equals(newItem.getPath()) || existingItem.getId() == newItem.getId()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // Items are appended at the end, so video and image favorites stay oldest
                        // first, unlike the AI-drawn list.
                        currentVideoList.add(newItem);
                    }
                }
                List<LocalMedia> distinctVideoList = new ArrayList<>(currentVideoList);
                JsonArray videoJsonArray = new JsonArray();
                for (LocalMedia item : distinctVideoList) {
                    videoJsonArray.add(toJson(item));
                }
                DataCache.getInstance().putString("MaterialFavorite_Video", videoJsonArray.toString());
            }
            if (!imageList.isEmpty()) {
                List<LocalMedia> currentImageList = getImageFavorites();
                for (LocalMedia newItem : imageList) {
                    boolean found = false;
                    for (LocalMedia existingItem : currentImageList) {
                        if (existingItem.getPath().equals(newItem.getPath()) || existingItem.getId() == newItem.getId()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        currentImageList.add(newItem);
                    }
                }
                List<LocalMedia> distinctImageList = new ArrayList<>(currentImageList);
                JsonArray imageJsonArray = new JsonArray();
                for (LocalMedia item : distinctImageList) {
                    imageJsonArray.add(toJson(item));
                }
                DataCache.getInstance().putString("MaterialFavorite_Image", imageJsonArray.toString());
            }
            // The listener is posted to the main thread only after both writes, so a caller that
            // reads the lists in onResult sees the merged state.
            MainThreadHelper.getInstance().runOnMain(() -> {
                if (listener != null) {
                    listener.onResult();
                }
            });
        });
    }

    /**
     * Builds a LocalMedia from one stored object, setting only the fields whose keys are present.
     * Absent keys keep whatever a new LocalMedia starts with. A value of the wrong JSON type
     * throws from its getAs call. In the getters, that exception stops the load loop and leaves
     * the items parsed so far.
     */
    public static LocalMedia parseLocalMedia(JsonObject jsonObject) {
        LocalMedia media = new LocalMedia();
        if (jsonObject.has("id")) {
            media.setId(jsonObject.get("id").getAsLong());
        }
        if (jsonObject.has("path")) {
            media.setPath(jsonObject.get("path").getAsString());
        }
        if (jsonObject.has("realPath")) {
            media.setRealPath(jsonObject.get("realPath").getAsString());
        }
        if (jsonObject.has("originalPath")) {
            media.setOriginalPath(jsonObject.get("originalPath").getAsString());
        }
        if (jsonObject.has("compressPath")) {
            media.setCompressPath(jsonObject.get("compressPath").getAsString());
        }
        if (jsonObject.has("cutPath")) {
            media.setCutPath(jsonObject.get("cutPath").getAsString());
        }
        if (jsonObject.has("androidQToPath")) {
            media.setAndroidQToPath(jsonObject.get("androidQToPath").getAsString());
        }
        if (jsonObject.has("duration")) {
            media.setDuration(jsonObject.get("duration").getAsLong());
        }
        if (jsonObject.has("isChecked")) {
            media.setChecked(jsonObject.get("isChecked").getAsBoolean());
        }
        if (jsonObject.has("isCut")) {
            media.setCut(jsonObject.get("isCut").getAsBoolean());
        }
        if (jsonObject.has("position")) {
            media.setPosition(jsonObject.get("position").getAsInt());
        }
        if (jsonObject.has("num")) {
            media.setNum(jsonObject.get("num").getAsInt());
        }
        if (jsonObject.has("mimeType")) {
            media.setMimeType(jsonObject.get("mimeType").getAsString());
        }
        if (jsonObject.has("chooseModel")) {
            media.setChooseModel(jsonObject.get("chooseModel").getAsInt());
        }
        if (jsonObject.has("compressed")) {
            media.setCompressed(jsonObject.get("compressed").getAsBoolean());
        }
        if (jsonObject.has("width")) {
            media.setWidth(jsonObject.get("width").getAsInt());
        }
        if (jsonObject.has("height")) {
            media.setHeight(jsonObject.get("height").getAsInt());
        }
        if (jsonObject.has("cropImageWidth")) {
            media.setCropImageWidth(jsonObject.get("cropImageWidth").getAsInt());
        }
        if (jsonObject.has("cropImageHeight")) {
            media.setCropImageHeight(jsonObject.get("cropImageHeight").getAsInt());
        }
        if (jsonObject.has("cropOffsetX")) {
            media.setCropOffsetX(jsonObject.get("cropOffsetX").getAsInt());
        }
        if (jsonObject.has("cropOffsetY")) {
            media.setCropOffsetY(jsonObject.get("cropOffsetY").getAsInt());
        }
        if (jsonObject.has("cropResultAspectRatio")) {
            media.setCropResultAspectRatio(jsonObject.get("cropResultAspectRatio").getAsFloat());
        }
        if (jsonObject.has("size")) {
            media.setSize(jsonObject.get("size").getAsLong());
        }
        if (jsonObject.has("isOriginal")) {
            media.setOriginal(jsonObject.get("isOriginal").getAsBoolean());
        }
        if (jsonObject.has("fileName")) {
            media.setFileName(jsonObject.get("fileName").getAsString());
        }
        if (jsonObject.has("parentFolderName")) {
            media.setParentFolderName(jsonObject.get("parentFolderName").getAsString());
        }
        if (jsonObject.has("orientation")) {
            media.setOrientation(jsonObject.get("orientation").getAsInt());
        }
        if (jsonObject.has("loadLongImageStatus")) {
            media.setLoadLongImageStatus(jsonObject.get("loadLongImageStatus").getAsInt());
        }
        if (jsonObject.has("isLongImage")) {
            media.setLongImage(jsonObject.get("isLongImage").getAsBoolean());
        }
        if (jsonObject.has("bucketId")) {
            media.setBucketId(jsonObject.get("bucketId").getAsLong());
        }
        if (jsonObject.has("isMaxSelectEnabledMask")) {
            media.setMaxSelectEnabledMask(jsonObject.get("isMaxSelectEnabledMask").getAsBoolean());
        }
        if (jsonObject.has("isEditorImage")) {
            media.setEditorImage(jsonObject.get("isEditorImage").getAsBoolean());
        }
        if (jsonObject.has("dateAddedTime")) {
            media.setDateAddedTime(jsonObject.get("dateAddedTime").getAsLong());
        }
        if (jsonObject.has("selectPosition")) {
            media.setSelectPosition(jsonObject.get("selectPosition").getAsInt());
        }
        if (jsonObject.has("progress")) {
            media.setProgress(jsonObject.get("progress").getAsFloat());
        }
        if (jsonObject.has("preViewUrl")) {
            media.setPreViewUrl(jsonObject.get("preViewUrl").getAsString());
        }
        if (jsonObject.has("isMaterial")) {
            media.setMaterial(jsonObject.get("isMaterial").getAsBoolean());
        }
        return media;
    }

    /**
     * Removal matches by path only, not by id. A request item with an empty path removes nothing.
     * If the loaded video list is empty, the video part is skipped and image removals still run.
     * If the loaded image list is empty, the return ends the task and the listener call is
     * skipped.
     */
    public static void removeFavorites(List<LocalMedia> mediaList, OnResultListener listener) {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            List<LocalMedia> videoList = new ArrayList<>();
            List<LocalMedia> imageList = new ArrayList<>();
            for (LocalMedia item : mediaList) {
                if (PictureMimeType.isHasVideo(item.getMimeType())) {
                    videoList.add(item);
                } else {
                    imageList.add(item);
                }
            }
            // The first getVideoFavorites call also does the lazy load, so the second call gets
            // the same loaded list.
            if (!videoList.isEmpty() && !getVideoFavorites().isEmpty()) {
                List<LocalMedia> currentVideoList = getVideoFavorites();
                // Removal goes through the iterator, because removing inside a for-each over the
                // list would throw ConcurrentModificationException. Example: stored paths [a, b,
                // c] and a request for [b] leave [a, c], which is then written back.
                Iterator<LocalMedia> iterator = currentVideoList.iterator();
                while (iterator.hasNext()) {
                    LocalMedia currentFav = iterator.next();
                    for (LocalMedia toRemove : videoList) {
                        if (!toRemove.getPath().isEmpty() && toRemove.getPath().equals(currentFav.getPath())) {
                            iterator.remove();
                            // One match is enough to drop the current entry, so the inner loop
                            // stops there.
                            break;
                        }
                    }
                }
                List<LocalMedia> distinctVideoList = new ArrayList<>(currentVideoList);
                JsonArray videoJsonArray = new JsonArray();
                for (LocalMedia item : distinctVideoList) {
                    videoJsonArray.add(toJson(item));
                }
                DataCache.getInstance().putString("MaterialFavorite_Video", videoJsonArray.toString());
            }
            if (!imageList.isEmpty()) {
                List<LocalMedia> currentImageList = getImageFavorites();
                if (currentImageList.isEmpty()) {
                    return;
                }
                // Same path-only iterator removal as the video part. An image entry is dropped
                // when any requested image has the same non-empty path.
                Iterator<LocalMedia> iterator = currentImageList.iterator();
                while (iterator.hasNext()) {
                    LocalMedia currentFav = iterator.next();
                    for (LocalMedia toRemove : imageList) {
                        if (!toRemove.getPath().isEmpty() && toRemove.getPath().equals(currentFav.getPath())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                List<LocalMedia> distinctImageList = new ArrayList<>(currentImageList);
                JsonArray imageJsonArray = new JsonArray();
                for (LocalMedia item : distinctImageList) {
                    imageJsonArray.add(toJson(item));
                }
                DataCache.getInstance().putString("MaterialFavorite_Image", imageJsonArray.toString());
            }
            MainThreadHelper.getInstance().runOnMain(() -> {
                if (listener != null) {
                    listener.onResult();
                }
            });
        });
    }

    /**
     * The inverse of parseLocalMedia, using the same key names. Null strings are left out, so they
     * parse back unset, while id, numbers and booleans are always written. A key renamed here must
     * also be renamed in parseLocalMedia, or stored favorites lose that field when read back.
     */
    public static JsonObject toJson(LocalMedia media) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", media.getId());
        if (media.getPath() != null) {
            jsonObject.addProperty("path", media.getPath());
        }
        if (media.getRealPath() != null) {
            jsonObject.addProperty("realPath", media.getRealPath());
        }
        if (media.getOriginalPath() != null) {
            jsonObject.addProperty("originalPath", media.getOriginalPath());
        }
        if (media.getCompressPath() != null) {
            jsonObject.addProperty("compressPath", media.getCompressPath());
        }
        if (media.getCutPath() != null) {
            jsonObject.addProperty("cutPath", media.getCutPath());
        }
        if (media.getAndroidQToPath() != null) {
            jsonObject.addProperty("androidQToPath", media.getAndroidQToPath());
        }
        jsonObject.addProperty("duration", media.getDuration());
        jsonObject.addProperty("isChecked", media.isChecked());
        jsonObject.addProperty("isCut", media.isCut());
        // The position value is read from the field directly; the other values come through
        // getters.
        jsonObject.addProperty("position", media.position);
        jsonObject.addProperty("num", media.getNum());
        if (media.getMimeType() != null) {
            jsonObject.addProperty("mimeType", media.getMimeType());
        }
        jsonObject.addProperty("chooseModel", media.getChooseModel());
        jsonObject.addProperty("compressed", media.isCompressed());
        jsonObject.addProperty("width", media.getWidth());
        jsonObject.addProperty("height", media.getHeight());
        jsonObject.addProperty("cropImageWidth", media.getCropImageWidth());
        jsonObject.addProperty("cropImageHeight", media.getCropImageHeight());
        jsonObject.addProperty("cropOffsetX", media.getCropOffsetX());
        jsonObject.addProperty("cropOffsetY", media.getCropOffsetY());
        jsonObject.addProperty("cropResultAspectRatio", media.getCropResultAspectRatio());
        jsonObject.addProperty("size", media.getSize());
        jsonObject.addProperty("isOriginal", media.isOriginal());
        if (media.getFileName() != null) {
            jsonObject.addProperty("fileName", media.getFileName());
        }
        if (media.getParentFolderName() != null) {
            jsonObject.addProperty("parentFolderName", media.getParentFolderName());
        }
        jsonObject.addProperty("orientation", media.getOrientation());
        jsonObject.addProperty("loadLongImageStatus", media.getLoadLongImageStatus());
        jsonObject.addProperty("isLongImage", media.isLongImage());
        jsonObject.addProperty("bucketId", media.getBucketId());
        jsonObject.addProperty("isMaxSelectEnabledMask", media.isMaxSelectEnabledMask());
        jsonObject.addProperty("isEditorImage", media.isEditorImage());
        jsonObject.addProperty("dateAddedTime", media.getDateAddedTime());
        jsonObject.addProperty("selectPosition", media.getSelectPosition());
        jsonObject.addProperty("progress", media.getProgress());
        if (media.getPreViewUrl() != null) {
            jsonObject.addProperty("preViewUrl", media.getPreViewUrl());
        }
        jsonObject.addProperty("isMaterial", media.isMaterial());
        return jsonObject;
    }

    /**
     * The callback used by addFavorites and removeFavorites, delivered on the main thread. The
     * AI-drawn list methods take no callback.
     */
    public interface OnResultListener {
        void onResult();
    }
}
