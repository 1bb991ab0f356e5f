/*
 * Runs a fragment's one-time setup on its first resume and otherwise hands requests, errors,
 * received data, toasts and dialogs to the hosting activity returned by getBaseActivity. Most
 * forwarded calls check that host for null first and do nothing while the fragment is detached.
 */
package com.base.basemodule.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.base.networkmodule.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.base.networkmodule.callback.ApiCallback;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.RequestDispatcher;

import com.base.networkmodule.g.ResponseCallback;

import java.util.Map;

/**
 * Fragment base that forwards requests, errors, toasts and dialogs to its BaseAbstractActivity.
 */
public abstract class BaseFragment extends Fragment implements RequestListener, RequestDispatcher,
    PullToRefreshBase.OnRefreshListener2,
    ResponseCallback, OnViewClickListener, Handler.Callback {
    /**
     * Makes onResume run initFragment only once per fragment instance.
     */
    private boolean firstResume = true;
    public Handler handler = new Handler(this);

    @Override
    public void onResume() {
        super.onResume();
        // Setup waits for the first resume, so views created in onCreateView already exist when
        // initViews runs.
        if (firstResume) {
            initFragment();
            firstResume = false;
        }
    }

    /**
     * Views come first, so initData can fill them, and listeners attach last.
     */
    private void initFragment() {
        initViews();
        initData();
        initListeners();
    }

    public void initData() {

    }

    public void initViews(View... views) {
    }

    public void initListeners() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued messages so none of them run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequest(int method, String url, Map<String, Object> params, Class mClass, ApiCallback callback) {
        // Without a host activity the request is dropped and its callback never hears back.
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().onRequest(method, url, params, mClass, callback);

    }

    @Override
    public void request(int method, String url, Map<String, String> params, Class clazz, RequestOptions option) {
        // Like onRequest: dropped silently while detached.
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().request(method, url, params, clazz, option);
    }

    @Override
    public void onErrorResponse(VolleyError networkError) {
        if (getBaseActivity() != null) {
            // The activity then reads its own pendingRequest, which a request forwarded from here
            // has set.
            getBaseActivity().onErrorResponse(networkError);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Closes the activity's shared loading dialog, since the fragment keeps no dialog of its
        // own.
        dismissDialog();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // do nothing
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // do nothing
    }

    @Override
    public void onDataReceived(Object allMessage, String key, ResponseCallback response) {
        if (getBaseActivity() != null) {
            getBaseActivity().onDataReceived(allMessage, key, response);
        }
    }

    public void showToast2(final String tip) {
        if (getBaseActivity() != null) {
            getBaseActivity().showToast(tip);
        }
    }

    /**
     * Null while detached; the cast throws if the host is not a BaseAbstractActivity.
     */
    public BaseAbstractActivity getBaseActivity() {
        return (BaseAbstractActivity) getActivity();
    }

    @Override
    public void onViewClick(View view) {
        // not implements
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public ImageView loadDefaultImage(ImageView imageView, String url) {
        return this.loadImage(imageView, url, R.drawable.img_default);
    }

    public ImageView loadImage(ImageView imageView, String url, int res) {
        return getBaseActivity().loadImage(imageView, url, res);
    }

    public Dialog createDialog() {
        if (getBaseActivity() != null) {
            return getBaseActivity().createDialog();
        }
        return null;
    }

    /**
     * Returns null either way, because the activity's dismissDialog always returns null.
     */
    public Dialog dismissDialog() {
        if (getBaseActivity() != null) {
            return getBaseActivity().dismissDialog();
        }
        return null;
    }
}
