/*
 * Stand-in for com.lansosdk.box.EventHandler, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): brings the events a composition's render thread posts back to the
 * listener thread and tells the composition's listeners there.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class EventHandler extends Handler {
    private final LSOAexCompositionFeedback feedback;

    /** owner is the object the events are about (the feedback itself in the one caller). */
    public EventHandler(Object owner, LSOAexCompositionFeedback feedback, Looper looper) {
        super(looper);
        this.feedback = feedback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 304:
                feedback.notifyPlayProgress();
                break;
            case 305:
                feedback.notifyPlayCompleted();
                break;
            case 306:
                long total = feedback.totalDuration > 0 ? feedback.totalDuration : 1;
                int percent = (int) Math.min(100, feedback.progressTime * 100 / total);
                feedback.notifyCompressProgress((int) (feedback.progressTime / 1000), percent);
                if (percent >= 100) {
                    feedback.notifyCompressCompleted();
                }
                break;
            case 307:
                feedback.notifyExportCompleted();
                break;
            case 308:
                feedback.notifyError(msg.arg1);
                break;
            case 309:
                feedback.notifyTimeChanged();
                break;
            case 313:
                feedback.notifyImageSelected();
                break;
            case 314:
                feedback.notifyTextSelected();
                break;
            case 315:
                feedback.notifyImageChanged(msg.arg1);
                break;
            default:
                // 311 (delete temp files): LSOObject deletes its own on release and finalize.
                break;
        }
    }
}
