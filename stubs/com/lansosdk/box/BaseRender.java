/*
 * Stand-in for com.lansosdk.box.BaseRender of the LanSong video SDK (vendor jar with native code, served
 * by no registry): the reporting base of a render (errors, read-back frames). No listener can be set on it
 * here, so reports go to the log.
 */
package com.lansosdk.box;

public class BaseRender extends LSOObject {
    protected final void notifyError(int code) {
        LSOLog.e("render error " + code);
    }

    protected final void notifyFrame(YuvFrame frame) {
        LSOLog.d("render frame " + frame.width + "x" + frame.height);
    }
}
