/*
 * Contract between the picker's media grid and its host: it hands over the preload view, adapter
 * and title view, and reports load start, refresh, loaded media, selection and clicks.
 */
package com.aldatro.video.ui.picselect.listener;

import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;

import java.util.List;

public interface PickerCallback {
    void setPreloadView(RecyclerPreloadView preloadView);

    void onLoadStart();

    void onDataRefresh();

    void setImageGridAdapter(MyCustomPictureImageGridAdapter adapter);

    void setTitleView(TextView titleView);

    void onItemSelected(int position);

    void onMediaListLoaded(List<LocalMedia> mediaList);

    void onMediaClick(LocalMedia media, int position);
}
