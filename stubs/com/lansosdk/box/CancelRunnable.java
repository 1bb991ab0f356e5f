/*
 * Stand-in for com.lansosdk.box.CancelRunnable, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): the thread a cancelled channel render waits on until its render
 * thread ends.
 */
package com.lansosdk.box;

public class CancelRunnable implements Runnable {
    private final LSOChannelRender render;

    public CancelRunnable(LSOChannelRender render) {
        this.render = render;
    }

    @Override
    public void run() {
        render.waitForExit();
    }
}
