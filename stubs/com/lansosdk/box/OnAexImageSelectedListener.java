/*
 * Stand-in for com.lansosdk.box.OnAexImageSelectedListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told when an image of an Aex composition is selected or the selection is dropped.
 */
package com.lansosdk.box;

import media.ae.aex.AexImageItem;

public interface OnAexImageSelectedListener {
    void onSelected(AexImageItem item);

    void onCancel();
}
