/*
 * Serializable event carrying one selected media file; its public fileInfo field can be
 * reassigned.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;

import java.io.Serializable;

public class AudioSelectEvent extends BaseEvent implements Serializable {

    public MediaFileHelper.FileInfo fileInfo;

    public AudioSelectEvent(MediaFileHelper.FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }
}
