package com.aldatro.video.ui.picselect.fragment;

import b.j.b.h_2;
import b.j.b.n;
import b.j.b.p;

import com.base.basemodule.cache.DataCache;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds three favorite lists in static memory: video, image and AI-draw. Each is mirrored as a
 * JSON array string in DataCache under "MaterialFavorite_Video", "MaterialFavorite_Image" or
 * "MaterialFavorite_AiDraw". A list is loaded from the cache only on first access. Every change
 * rewrites the whole stored array.
 */
public class MaterialFavoriteManager {
    /**
     * Each single call on the video and image lists is synchronized. The for-each loops below
     * still walk these lists without holding their lock.
     */
    private static final List<LocalMedia> videoFavorites = Collections.synchronizedList(new ArrayList<>());
    private static final List<LocalMedia> imageFavorites = Collections.synchronizedList(new ArrayList<>());
    /**
     * This list is a plain ArrayList. Its add and remove paths run inside background tasks.
     */
    private static final ArrayList<LocalMedia> aiDrawFavorites = new ArrayList<>();

    /**
     * Runs on the calling thread. The getter is called first so entries that are only in the cache
     * are loaded and their files deleted too. Files are deleted by realPath, then memory and the
     * cache key are cleared.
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

    public static void removeAiDrawFavorite(LocalMedia media) {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            List<LocalMedia> currentList = getAiDrawFavorites();
            LocalMedia mediaToRemove = null;
            for (LocalMedia item : currentList) {
                // An entry counts as the same media when either the path or the id matches.
                // Removal stops at the first match.
                if (item.getPath().equals(media.getPath()) || item.getId() == media.getId()) {
                    mediaToRemove = item;
                    break;
                }
            }
            if (mediaToRemove != null) {
                // Here the file at getPath() is deleted. The clear method above deletes by
                // realPath.
                FileUtils.deleteFileOrDirectory(mediaToRemove.getPath());
                currentList.remove(mediaToRemove);
            }
            // This is only a snapshot copy; no duplicates are removed here. Uniqueness comes from
            // the match checks made when adding.
            List<LocalMedia> distinctFavorites = new ArrayList<>(currentList);
            h_2 jsonArray = new h_2();
            for (LocalMedia item : distinctFavorites) {
                jsonArray.o(toJson(item));
            }
            // The stored array is rewritten even when no entry matched.
            DataCache.getInstance().putString("MaterialFavorite_AiDraw", jsonArray.toString());
        });
    }

    /**
     * Returns the live static list, so callers that change it change the shared favorites. While
     * the list is empty, every call rereads the cache. On a parse error, the entries parsed so far
     * stay in the list, the rest are dropped, and the error is only logged.
     */
    public static ArrayList<LocalMedia> getAiDrawFavorites() {
        ArrayList<LocalMedia> mediaList = aiDrawFavorites;
        if (!mediaList.isEmpty()) {
            return mediaList;
        }
        String jsonString = DataCache.getInstance().getString("MaterialFavorite_AiDraw");
        // An empty stored string means nothing has been saved yet, and the empty list is returned.
        if (jsonString.isEmpty()) {
            return mediaList;
        }
        try {
            h_2 jsonArray = new p().b(jsonString).e();
            for (int i = 0; i < jsonArray.size(); i++) {
                n jsonObject = jsonArray.r(i).f();
                LocalMedia media = parseLocalMedia(jsonObject);
                aiDrawFavorites.add(media);
            }
        } catch (Exception e) {
            b.m.a.b.a_2.a("MaterialFavoriteManager", e.getMessage());
        }
        return aiDrawFavorites;
    }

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
            h_2 jsonArray = new p().b(jsonString).e();
            for (int i = 0; i < jsonArray.size(); i++) {
                n jsonObject = jsonArray.r(i).f();
                LocalMedia media = parseLocalMedia(jsonObject);
                imageFavorites.add(media);
            }
        } catch (Exception e) {
            b.m.a.b.a_2.a("MaterialFavoriteManager", e.getMessage());
        }
        return imageFavorites;
    }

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
            h_2 jsonArray = new p().b(jsonString).e();
            for (int i = 0; i < jsonArray.size(); i++) {
                n jsonObject = jsonArray.r(i).f();
                LocalMedia media = parseLocalMedia(jsonObject);
                videoFavorites.add(media);
            }
        } catch (Exception e) {
            b.m.a.b.a_2.a("MaterialFavoriteManager", e.getMessage());
        }
        return videoFavorites;
    }

    /**
     * Loads video and image favorites off the main thread so later getter calls hit memory.
     * AI-draw favorites are not preloaded.
     */
    public static void preloadFavorites() {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            getVideoFavorites();
            getImageFavorites();
        });
    }

    /**
     * New AI-draw entries go to the front, so the list is kept newest first. A duplicate by path
     * or id is ignored, but the list is still re-saved.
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
            h_2 jsonArray = new h_2();
            for (LocalMedia item : distinctFavorites) {
                jsonArray.o(toJson(item));
            }
            DataCache.getInstance().putString("MaterialFavorite_AiDraw", jsonArray.toString());
        });
    }

    /**
     * Items are split by mime type. Anything isHasVideo rejects goes to the image list. New items
     * are appended at the end, unlike AI-draw favorites. The listener, which may be null, is
     * called on the main thread after both writes.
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
                // Each accepted item joins currentVideoList right away, so a repeat later in the
                // same batch is also skipped.
                for (LocalMedia newItem : videoList) {
                    boolean found = false;
                    for (LocalMedia existingItem : currentVideoList) {
                        if (existingItem.getPath().equals(newItem.getPath()) || existingItem.getId() == newItem.getId()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        currentVideoList.add(newItem);
                    }
                }
                List<LocalMedia> distinctVideoList = new ArrayList<>(currentVideoList);
                h_2 videoJsonArray = new h_2();
                for (LocalMedia item : distinctVideoList) {
                    videoJsonArray.o(toJson(item));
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
                h_2 imageJsonArray = new h_2();
                for (LocalMedia item : distinctImageList) {
                    imageJsonArray.o(toJson(item));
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
     * Inverse of toJson: key names must stay in step with it. A missing key leaves that field at
     * the LocalMedia default, so entries saved with fewer fields still load.
     */
    public static LocalMedia parseLocalMedia(n jsonObject) {
        LocalMedia media = new LocalMedia();
        if (jsonObject.w("id")) {
            media.setId(jsonObject.t("id").h());
        }
        if (jsonObject.w("path")) {
            media.setPath(jsonObject.t("path").j());
        }
        if (jsonObject.w("realPath")) {
            media.setRealPath(jsonObject.t("realPath").j());
        }
        if (jsonObject.w("originalPath")) {
            media.setOriginalPath(jsonObject.t("originalPath").j());
        }
        if (jsonObject.w("compressPath")) {
            media.setCompressPath(jsonObject.t("compressPath").j());
        }
        if (jsonObject.w("cutPath")) {
            media.setCutPath(jsonObject.t("cutPath").j());
        }
        if (jsonObject.w("androidQToPath")) {
            media.setAndroidQToPath(jsonObject.t("androidQToPath").j());
        }
        if (jsonObject.w("duration")) {
            media.setDuration(jsonObject.t("duration").h());
        }
        if (jsonObject.w("isChecked")) {
            media.setChecked(jsonObject.t("isChecked").a());
        }
        if (jsonObject.w("isCut")) {
            media.setCut(jsonObject.t("isCut").a());
        }
        if (jsonObject.w("position")) {
            media.setPosition(jsonObject.t("position").d());
        }
        if (jsonObject.w("num")) {
            media.setNum(jsonObject.t("num").d());
        }
        if (jsonObject.w("mimeType")) {
            media.setMimeType(jsonObject.t("mimeType").j());
        }
        if (jsonObject.w("chooseModel")) {
            media.setChooseModel(jsonObject.t("chooseModel").d());
        }
        if (jsonObject.w("compressed")) {
            media.setCompressed(jsonObject.t("compressed").a());
        }
        if (jsonObject.w("width")) {
            media.setWidth(jsonObject.t("width").d());
        }
        if (jsonObject.w("height")) {
            media.setHeight(jsonObject.t("height").d());
        }
        if (jsonObject.w("cropImageWidth")) {
            media.setCropImageWidth(jsonObject.t("cropImageWidth").d());
        }
        if (jsonObject.w("cropImageHeight")) {
            media.setCropImageHeight(jsonObject.t("cropImageHeight").d());
        }
        if (jsonObject.w("cropOffsetX")) {
            media.setCropOffsetX(jsonObject.t("cropOffsetX").d());
        }
        if (jsonObject.w("cropOffsetY")) {
            media.setCropOffsetY(jsonObject.t("cropOffsetY").d());
        }
        if (jsonObject.w("cropResultAspectRatio")) {
            media.setCropResultAspectRatio(jsonObject.t("cropResultAspectRatio").c());
        }
        if (jsonObject.w("size")) {
            media.setSize(jsonObject.t("size").h());
        }
        if (jsonObject.w("isOriginal")) {
            media.setOriginal(jsonObject.t("isOriginal").a());
        }
        if (jsonObject.w("fileName")) {
            media.setFileName(jsonObject.t("fileName").j());
        }
        if (jsonObject.w("parentFolderName")) {
            media.setParentFolderName(jsonObject.t("parentFolderName").j());
        }
        if (jsonObject.w("orientation")) {
            media.setOrientation(jsonObject.t("orientation").d());
        }
        if (jsonObject.w("loadLongImageStatus")) {
            media.setLoadLongImageStatus(jsonObject.t("loadLongImageStatus").d());
        }
        if (jsonObject.w("isLongImage")) {
            media.setLongImage(jsonObject.t("isLongImage").a());
        }
        if (jsonObject.w("bucketId")) {
            media.setBucketId(jsonObject.t("bucketId").h());
        }
        if (jsonObject.w("isMaxSelectEnabledMask")) {
            media.setMaxSelectEnabledMask(jsonObject.t("isMaxSelectEnabledMask").a());
        }
        if (jsonObject.w("isEditorImage")) {
            media.setEditorImage(jsonObject.t("isEditorImage").a());
        }
        if (jsonObject.w("dateAddedTime")) {
            media.setDateAddedTime(jsonObject.t("dateAddedTime").h());
        }
        if (jsonObject.w("selectPosition")) {
            media.setSelectPosition(jsonObject.t("selectPosition").d());
        }
        if (jsonObject.w("progress")) {
            media.setProgress(jsonObject.t("progress").c());
        }
        if (jsonObject.w("preViewUrl")) {
            media.setPreViewUrl(jsonObject.t("preViewUrl").j());
        }
        if (jsonObject.w("isMaterial")) {
            media.setMaterial(jsonObject.t("isMaterial").a());
        }
        return media;
    }

    /**
     * Removal matches by path only, not by id. A request item with an empty path removes nothing.
     * If the loaded video list is empty, the return ends the whole task: image removals, the image
     * save and the listener call are all skipped. The same holds for an empty image list and the
     * listener.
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
            if (!videoList.isEmpty()) {
                List<LocalMedia> currentVideoList = getVideoFavorites();
                if (currentVideoList.isEmpty()) {
                    return;
                }
                // The iterator's remove is used so entries can be dropped while walking the list.
                Iterator<LocalMedia> iterator = currentVideoList.iterator();
                while (iterator.hasNext()) {
                    LocalMedia currentFav = iterator.next();
                    for (LocalMedia toRemove : videoList) {
                        if (!toRemove.getPath().isEmpty() && toRemove.getPath().equals(currentFav.getPath())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                List<LocalMedia> distinctVideoList = new ArrayList<>(currentVideoList);
                h_2 videoJsonArray = new h_2();
                for (LocalMedia item : distinctVideoList) {
                    videoJsonArray.o(toJson(item));
                }
                DataCache.getInstance().putString("MaterialFavorite_Video", videoJsonArray.toString());
            }
            if (!imageList.isEmpty()) {
                List<LocalMedia> currentImageList = getImageFavorites();
                if (currentImageList.isEmpty()) {
                    return;
                }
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
                h_2 imageJsonArray = new h_2();
                for (LocalMedia item : distinctImageList) {
                    imageJsonArray.o(toJson(item));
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
     * Null strings are left out, so parseLocalMedia keeps its defaults for them. Numbers and
     * booleans are always written. The position value is read from the field directly.
     */
    public static n toJson(LocalMedia media) {
        n jsonObject = new n();
        jsonObject.q("id", media.getId());
        if (media.getPath() != null) {
            jsonObject.r("path", media.getPath());
        }
        if (media.getRealPath() != null) {
            jsonObject.r("realPath", media.getRealPath());
        }
        if (media.getOriginalPath() != null) {
            jsonObject.r("originalPath", media.getOriginalPath());
        }
        if (media.getCompressPath() != null) {
            jsonObject.r("compressPath", media.getCompressPath());
        }
        if (media.getAndroidQToPath() != null) {
            jsonObject.r("androidQToPath", media.getAndroidQToPath());
        }
        jsonObject.q("duration", media.getDuration());
        jsonObject.p("isChecked", media.isChecked());
        jsonObject.p("isCut", media.isCut());
        jsonObject.q("position", media.position);
        jsonObject.q("num", media.getNum());
        if (media.getMimeType() != null) {
            jsonObject.r("mimeType", media.getMimeType());
        }
        jsonObject.q("chooseModel", media.getChooseModel());
        jsonObject.p("compressed", media.isCompressed());
        jsonObject.q("width", media.getWidth());
        jsonObject.q("height", media.getHeight());
        jsonObject.q("cropImageWidth", media.getCropImageWidth());
        jsonObject.q("cropImageHeight", media.getCropImageHeight());
        jsonObject.q("cropOffsetX", media.getCropOffsetX());
        jsonObject.q("cropOffsetY", media.getCropOffsetY());
        jsonObject.q("cropResultAspectRatio", media.getCropResultAspectRatio());
        jsonObject.q("size", media.getSize());
        jsonObject.p("isOriginal", media.isOriginal());
        if (media.getFileName() != null) {
            jsonObject.r("fileName", media.getFileName());
        }
        if (media.getParentFolderName() != null) {
            jsonObject.r("parentFolderName", media.getParentFolderName());
        }
        jsonObject.q("orientation", media.getOrientation());
        jsonObject.q("loadLongImageStatus", media.getLoadLongImageStatus());
        jsonObject.p("isLongImage", media.isLongImage());
        jsonObject.q("bucketId", media.getBucketId());
        jsonObject.p("isMaxSelectEnabledMask", media.isMaxSelectEnabledMask());
        jsonObject.p("isEditorImage", media.isEditorImage());
        jsonObject.q("dateAddedTime", media.getDateAddedTime());
        jsonObject.q("selectPosition", media.getSelectPosition());
        jsonObject.q("progress", media.getProgress());
        if (media.getPreViewUrl() != null) {
            jsonObject.r("preViewUrl", media.getPreViewUrl());
        }
        jsonObject.p("isMaterial", media.isMaterial());
        return jsonObject;
    }

    public interface OnResultListener {
        void onResult();
    }
}
