/*
 * Reports an item, its list and its position, along with the CompletedView ring that shows its
 * progress.
 */
package com.aldatro.video.ui.picselect.listener;

import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.ui.picselect.widget.CompletedView;

import java.util.List;

public interface ProgressCallback {
    void onMediaProgress(List<LocalMedia> list, int position, LocalMedia media, CompletedView completedView);
}
