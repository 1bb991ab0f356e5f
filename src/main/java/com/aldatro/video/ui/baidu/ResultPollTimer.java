/*
 * Counts down one polling wait, showing its progress on the fragment's shared dialog each second,
 * then asks the fragment for the job result again.
 */
package com.aldatro.video.ui.baidu;

import android.os.CountDownTimer;

import com.aldatro.video.model.MagicResultBean;

class ResultPollTimer extends CountDownTimer {
    final ResultListener listener;
    final MagicResultBean result;

    ResultPollTimer(ResultListener listener, long millisInFuture, long countDownInterval, MagicResultBean result) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onFinish() {
        listener.fragment.pollJobResult(listener.jobId);
    }

    @Override
    public void onTick(final long millisUntilFinished) {
        // Elapsed seconds equal the total minus remaining; with nextTime 10 and 4000 ms left, it
        // shows 6 of 10 with 4 in the label.
        final int mills = (int) ((((long) (result.data.nextTime * 1000)) - millisUntilFinished));
        listener.fragment.progressDialog.showProgress(mills / 1000, (int) result.data.nextTime, "换脸制作中，请稍等..." + millisUntilFinished / 1000);
    }
}
