/*
 * Stand-in for com.lansosdk.box.CancelTask, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the thread a cancelled Aex player waits on until its render thread ends.
 */
package com.lansosdk.box;

public class CancelTask implements Runnable {
    private final LSOAexPlayerRunnable player;

    public CancelTask(LSOAexPlayerRunnable player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.waitDone();
    }
}
