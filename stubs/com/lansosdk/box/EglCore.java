/*
 * Stand-in for com.lansosdk.box.EglCore, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the render thread's EGL context. The stand-in engine draws nothing, so no
 * context is made.
 */
package com.lansosdk.box;

public class EglCore {
    public EglCore(int flags) {
    }

    public void release() {
    }
}
