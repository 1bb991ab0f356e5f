/*
 * Stand-in: PictureSelector v2.7.3-rc10's OnPhotoSelectChangedListener (the served interface,
 * io.github.lucksiege:pictureselector) plus onLongClick of the customised fork the app was built on.
 * It compiles into target/classes over the AAR's copy.
 */
package com.luck.picture.lib.listener;

import java.util.List;

/**
 * @author：luck
 * @date：2020-03-26 10:34
 * @describe：OnPhotoSelectChangedListener
 */
public interface OnPhotoSelectChangedListener<T> {
    /**
     * Photo callback
     */
    void onTakePhoto();

    /**
     * Selected LocalMedia callback
     *
     * @param data
     */
    void onChange(List<T> data);

    /**
     * Image preview callback
     *
     * @param data
     * @param position
     */
    void onPictureClick(T data, int position);

    /**
     * The fork's: a long press on an item; nothing by default
     */
    default void onLongClick(T data, int position) {
    }
}
