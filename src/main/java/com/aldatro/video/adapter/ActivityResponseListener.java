/*
 * Forwards network callbacks to a JFTBaseActivity and, for successful responses, also calls the
 * subclass's onSuccess.
 */
package com.aldatro.video.adapter;

import com.android.volley.VolleyError;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.base.JFTBaseActivity;

public abstract class ActivityResponseListener<T> implements ResponseCallback<T> {
    private JFTBaseActivity activity;

    public ActivityResponseListener(JFTBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(T result, String error, ResponseCallback<T> callBack) {
        activity.onResult(result, error, callBack);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.onErrorResponse(error);
    }

    @Override
    public void onResponse(T response) {
        // The activity handles the response first, and onSuccess runs after it on the same thread.
        activity.onResponse(response);
        onSuccess(response);
    }

    protected abstract void onSuccess(T response);
}
