/*
 * Stand-in for com.lansosdk.box.OnAexTextSelectedListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told when a text of an Aex composition is selected or the selection is dropped.
 */
package com.lansosdk.box;

import media.ae.aex.AexTextItem;

public interface OnAexTextSelectedListener {
    void onSelected(AexTextItem item);

    void onCancel();
}
