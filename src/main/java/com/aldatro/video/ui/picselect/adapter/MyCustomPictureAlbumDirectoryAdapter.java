package com.aldatro.video.ui.picselect.adapter;

import com.luck.picture.lib.adapter.PictureAlbumDirectoryAdapter;
import com.luck.picture.lib.config.PictureSelectionConfig;

/**
 * The album folder list of the picker's folder popup: PictureSelector's folder adapter.
 */
public class MyCustomPictureAlbumDirectoryAdapter extends PictureAlbumDirectoryAdapter {
    public MyCustomPictureAlbumDirectoryAdapter(PictureSelectionConfig config) {
        super(config);
    }
}
