/*
 * Stand-in for com.lansosdk.box.LSOSegCompositionCallback of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the reporting base of the camera recorders (progress, finished file,
 * errors) and their length. No listener can be set on it here, so reports go to the log.
 */
package com.lansosdk.box;

public class LSOSegCompositionCallback extends LSOObject {
    protected long durationUs;
    protected long totalDurationUs;

    protected final void postProgress(long timeUs) {
        notifyProgress(timeUs);
    }

    protected final void postCompleted(String path) {
        notifyCompleted(path);
    }

    protected final void postSdkError(int code) {
        notifyError(code);
    }

    protected final void notifyProgress(long timeUs) {
        LSOLog.d("record progress " + timeUs + " us");
    }

    protected final void notifyCompleted(String path) {
        LSOLog.i("record completed: " + path);
    }

    protected final void notifyError(int code) {
        LSOLog.e("record error " + code);
    }
}
