/*
 * Stand-in for com.lansosdk.box.OnLSOAexImageChangedListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told when play reaches another image of an Aex composition.
 */
package com.lansosdk.box;

import media.ae.aex.AexImageItem;

public interface OnLSOAexImageChangedListener {
    void onAexPlayerAexImageChanged(int index, AexImageItem item);
}
