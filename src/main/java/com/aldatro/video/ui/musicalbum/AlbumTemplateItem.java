/*
 * Wraps one downloaded template description for the album picker, adding UI state (selected,
 * progress) and local paths. The folder is derived from the zip's file name, and
 * getResourceManager builds one TemplateResourceManager from it and reuses it.
 */
package com.aldatro.video.ui.musicalbum;

import com.aldatro.video.model.DynamicTemplateBean;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;

public class AlbumTemplateItem {
    protected final String tag = AlbumTemplateItem.class.getSimpleName();
    private TemplateResourceManager cachedManager;
    public boolean selected;
    public float progress;
    private DynamicTemplateBean.DynamicTemplate template;
    private String overridePath = "";

    AlbumTemplateItem(DynamicTemplateBean.DynamicTemplate remote) {
        this.template = remote;
    }

    public String getFolderPath() {
        if (!overridePath.isEmpty()) return  overridePath;
        // With no override, the folder is the movie download dir plus HashUtils.md5Lower16 of the
        // zip's file name, so the same zip name always maps to the same folder.
        return FileUtils.getMovieDownloadDir() + HashUtils.md5Lower16(FileUtils.getFileName(getZip()));
    }

    public String getBasePath() {
        if (!overridePath.isEmpty()) return  overridePath;
        return FileUtils.getMovieDownloadDir();
    }

    public Boolean getFree() {
        return template.free;
    }

    public String getId() {
        return template.id;
    }


    public TemplateResourceManager getResourceManager() {
        // Built once on first call; id, zip, title and folder path are captured at that moment.
        if (cachedManager != null) return cachedManager;
        cachedManager = new TemplateResourceManager(getId(), getZip(), getTitle(), getFolderPath());
        return cachedManager;
    }

    public String getThumbnail() {
        return template.thumbnail;
    }

    public String getTitle() {
        return template.title;
    }

    public String getZip() {
        return template.zip;
    }
}
