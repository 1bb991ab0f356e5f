/*
 * Builds picture-selector LocalMedia entries, flagged as material, from either a search item or a
 * material library item. Both factories decode the URL into the path, copy size and preview, and
 * set the MIME type through setMimeTypeFromPath. They then ask FileUtils for a local copy to fill
 * the real path, so the MIME type must be set before that lookup.
 */
package com.aldatro.video.ui.picselect.helper;

import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DateUtils;
import com.aldatro.video.model.MaterialVideoBean;
import com.aldatro.video.model.VideoSearchBean;
import com.aldatro.video.ui.editor.file.FileUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.Random;

public class LocalMediaFactory {
    public static LocalMedia createFromSearch(VideoSearchBean.Item item) throws Exception {
        LocalMedia media = new LocalMedia();
        // The id is the time in milliseconds plus a random offset below 10000, so two items made
        // in the same millisecond clash only when their offsets match.
        media.setId(DateUtils.getCurrentTimeMillis() + new Random().nextInt(10000));
        // The stored path is URL-decoded; a malformed percent escape makes URLDecoder throw, and
        // the declared Exception passes that to the caller.
        media.setPath(URLDecoder.decode(item.url, "utf-8"));
        media.setWidth(item.width);
        media.setMaterial(true);
        media.setHeight(item.height);
        // The thumbnail wins over previewURL; with both empty the preview URL stays unset.
        if (!TextUtils.isEmpty(item.thumbnail)) {
            media.setPreViewUrl(item.thumbnail);
        } else if (!TextUtils.isEmpty(item.previewURL)) {
            media.setPreViewUrl(item.previewURL);
        }
        // Suffix detection reads the raw, undecoded URL, while the file lookup below uses the
        // decoded path.
        if (TextUtils.isEmpty(item.type)) {
            setMimeTypeFromPath(media, FileUtils.getFileExtension(item.url));
        } else {
            setMimeTypeFromPath(media, item.type);
        }
        File file = FileUtils.getMaterialFile(media.getPath(), media.getMimeType());
        if (file == null) {
            media.setRealPath("");
        } else {
            media.setRealPath(file.getAbsolutePath());
        }
        // The duration is scaled by 1000 and truncated, so 2.5 becomes 2500.
        media.setDuration((long) (item.duration * 1000.0F));
        return media;
    }

    /**
     * Unlike createFromSearch, there is no previewURL fallback for the preview.
     */
    public static LocalMedia createFromMaterial(MaterialVideoBean.Item item) throws Exception {
        LocalMedia media = new LocalMedia();
        media.setId(System.currentTimeMillis() + new Random().nextInt(10000));
        media.setPath(URLDecoder.decode(item.url, "utf-8"));
        media.setWidth(item.width);
        media.setMaterial(true);
        media.setHeight(item.height);
        if (!TextUtils.isEmpty(item.thumbnail)) {
            media.setPreViewUrl(item.thumbnail);
        }
        if (TextUtils.isEmpty(item.type)) {
            setMimeTypeFromPath(media, FileUtils.getFileExtension(item.url));
        } else {
            setMimeTypeFromPath(media, item.type);
        }
        File file = FileUtils.getMaterialFile(media.getPath(), media.getMimeType());
        if (file == null) {
            media.setRealPath("");
        } else {
            media.setRealPath(file.getAbsolutePath());
        }
        media.setDuration((long) (item.duration * 1000.0F));
        return media;
    }

    public static void setMimeTypeFromPath(LocalMedia media, String url) {
        // With no dot, lastIndexOf gives -1, so the whole string is kept; a type such as
        // "video/mp4" still matches by its ending.
        String suffix = url.substring(url.lastIndexOf(".") + 1);
        // Matching is by ending and is case-sensitive, so "MP4" matches nothing, and an unmatched
        // suffix leaves the MIME type as it was.
        if (suffix.endsWith("mp4")) {
            media.setMimeType(PictureMimeType.ofMP4());
        } else if (suffix.endsWith("3gp")) {
            media.setMimeType(PictureMimeType.of3GP());
        } else if (suffix.endsWith("mpeg")) {
            media.setMimeType(PictureMimeType.ofMPEG());
        } else if (suffix.endsWith("avi")) {
            media.setMimeType(PictureMimeType.ofAVI());
        } else if (suffix.endsWith("png")) {
            media.setMimeType(PictureMimeType.ofPNG());
        } else if (suffix.endsWith("jpeg")) {
            media.setMimeType(PictureMimeType.ofJPEG());
        } else if (suffix.endsWith("jpg")) {
            media.setMimeType(PictureMimeType.ofJPEG());
        } else if (suffix.endsWith("gif")) {
            media.setMimeType(PictureMimeType.ofGIF());
        } else if (suffix.endsWith("bmp")) {
            media.setMimeType(PictureMimeType.ofBMP());
        } else if (suffix.endsWith("webp")) {
            media.setMimeType(PictureMimeType.ofWEBP());
        }
    }
}
