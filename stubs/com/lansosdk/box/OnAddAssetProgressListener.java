/*
 * Stand-in for com.lansosdk.box.OnAddAssetProgressListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told the progress of adding assets to an LSOEditPlayer, then the layers made of them.
 */
package com.lansosdk.box;

import java.util.List;

public interface OnAddAssetProgressListener {
    void onAddAssetProgress(int index, int count, int percent);

    void onAddAssetCompleted(List<LSOLayer> layers, boolean success);
}
