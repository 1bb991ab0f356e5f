/*
 * Stand-in for com.lansosdk.box.ResourceCache, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): GL resources shared by the layers of a render. The stand-in makes
 * none, so there is nothing to free.
 */
package com.lansosdk.box;

public class ResourceCache {
    private static final ResourceCache INSTANCE = new ResourceCache();

    public static ResourceCache getInstance() {
        return INSTANCE;
    }

    public void release() {
    }
}
