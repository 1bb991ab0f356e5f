/*
 * Gives activities a shared base that sets up the window, runs a one-time init chain on the first
 * resume, and routes network requests, responses and errors. A request enters through onRequest or
 * request, may first answer from cacheStore, and then reaches doRequest, which shows loading UI
 * and hands the call to RequestManager or fails at once when offline. Answers come back through
 * onDataReceived, which also stores BaseResponse objects in cacheStore, and failures come back
 * through onErrorResponse, which turns the error kind into a toast or an error state. The
 * pendingRequest field links these steps by holding the callback of the most recent request, and
 * progressDialog is shared by every show and dismiss call.
 */
package com.base.basemodule.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AllExParams;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkUnavaliableError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.base.basemodule.app.AppContextHolder;
import com.base.basemodule.cache.DataCache;
import com.base.basemodule.model.BaseResponse;
import com.base.networkmodule.NetworkUtils;
import com.base.networkmodule.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.callback.ApiCallback;
import com.base.networkmodule.f.RequestOptions;

import com.base.networkmodule.g.ErrorType;
import com.base.networkmodule.g.RequestDispatcher;
import com.base.networkmodule.g.ResponseCallback;

import java.util.Map;

import com.base.networkmodule.request.DeviceInfo;
import com.base.networkmodule.request.ExecutorManager;
import com.base.networkmodule.request.ImageLoader;
import com.base.networkmodule.request.RequestManager;
import com.base.networkmodule.request.ServerMessageError;

public abstract class BaseAbstractActivity extends FragmentActivity implements RequestListener, RequestDispatcher,
    PullToRefreshBase.OnRefreshListener2,
    ResponseCallback, OnViewClickListener, Handler.Callback {
    /**
     * Set by initProgressDialog, so it stays null until the first onResume has run init.
     */
    protected LayoutInflater layoutInflater = null;
    public SweetAlertDialog progressDialog;
    /**
     * Callback of the most recent request; each onRequest and doRequest call overwrites it, so
     * error and data handling below see only the latest request, which may not be the one that
     * finished when requests overlap.
     */
    private ApiCallback pendingRequest;
    /**
     * Makes onResume run init only once per activity instance.
     */
    private boolean firstResume = true;
    /**
     * Must be set through setCacheStore before any cached request, because sendCachedRequest reads
     * it without a null check; onDataReceived skips storing while it is null.
     */
    public DataCache cacheStore;
    /**
     * Built during construction, so it posts to the looper of the constructing thread; onDestroy
     * clears its queue.
     */
    public Handler handler = new Handler(this);

    /**
     * Views come first, then the dialog, so initData can already use both, and listeners attach
     * last to a filled screen.
     */
    protected void init() {
        initViews();
        initProgressDialog();
        initData();
        bindListeners();
    }

    public void initData() {

    }

    public void initViews(View... views) {
    }

    public boolean isFullScreenStatusBar() {
        return true;
    }

    /**
     * Defaults to the full-screen setting, so overriding isFullScreenStatusBar changes both unless
     * this method is overridden too.
     */
    public boolean isStatusBarImmersive() {
        return isFullScreenStatusBar();
    }

    /**
     * Sets the screen's click listeners; runs after initData.
     */
    public void bindListeners() {
    }

    @Override
    public void onRequest(int method, String url,
                          Map<String, Object> params, Class mClass, ApiCallback callback) {
        // Recorded before branching so both the cached path and the plain path report through this
        // callback.
        pendingRequest = callback;
        // With useCache the stored answer is delivered first and the network call follows;
        // otherwise only the network call is made.
        if (callback.useCache) {
            sendCachedRequest(method, url, params, mClass, callback);
        } else {
            sendRequest(method, url, params, mClass, callback);
        }
    }

    /**
     * A request of the app's ApiRequests: sent like onRequest, without the cached first answer,
     * the options' tag naming the call.
     */
    @Override
    public void request(int method, String url, Map<String, String> params, Class clazz, RequestOptions option) {
        ApiCallback callback = new ApiCallback(option.showLoading, false, option.callback);
        // The tag becomes cacheKeySuffix, which doRequest passes to RequestManager and
        // sendCachedRequest appends to the cache key.
        callback.cacheKeySuffix = option.tag;
        // The String map goes through a raw cast because onRequest takes Map<String, Object>.
        onRequest(method, url, (Map) params, clazz, callback);
    }

    /**
     * Default request method; subclasses can override it.
     */
    public void sendRequest(int method, String url,
                            Map<String, Object> params, Class cacheClass, ApiCallback callback) {
        doRequest(method, url, params, cacheClass, callback);
    }

    public void sendCachedRequest(int method,
                                  String url,
                                  Map<String, Object> params,
                                  Class cacheClass,
                                  ApiCallback callback) {
        // Key is the class's simple name plus the optional suffix; for example class UserInfo with
        // suffix "Home" gives "UserInfoHome", and a null or empty suffix gives just "UserInfo".
        String cacheKey = cacheClass.getSimpleName()
            + (TextUtils.isEmpty(callback.cacheKeySuffix) ? "" : callback.cacheKeySuffix);

        Object object = cacheStore.getCache(cacheKey, cacheClass);
        // Marks the stored answer as cached so the callback can tell it from the fresh one that
        // follows.
        if (object instanceof BaseResponse) {
            ((BaseResponse) object).setCache(true);
        }
        // The callback gets whatever getCache returned, before any network work starts.
        callback.callback.onResponse(object);

        // retry request
        ExecutorManager.getInstance().postDelayed(() -> retryRequest(method, url, params, cacheClass, callback), 200L);
    }

    /**
     * Runs 200 ms after the cached answer as the network half of a cached request, and goes
     * through sendRequest so subclass overrides apply.
     */
    private void retryRequest(int method,
                              String url,
                              Map<String, Object> params,
                              Class cacheClass,
                              ApiCallback callback) {
        sendRequest(method, url, params, cacheClass, callback);
    }

    public void initProgressDialog() {
        layoutInflater = LayoutInflater.from(this);
        // Built without cancel or dismiss listeners, unlike the dialog that showLoadingDialog
        // creates once this one has been dropped.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText(getString(com.base.uimondule.R.string.LOADING));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Notifies the tracked current activity before normal result handling, as
        // onRequestPermissionsResult also does.
        if (ActivityTracker.current() != null) {
            ActivityTracker.current().onCallbackResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 153 sets DeviceInfo up again against this activity. The static
        // application is cleared first.
        if (resultCode == 153) {
            // reset and set up DeviceInfo again
            DeviceInfo.application = null;
            DeviceInfo.init(getApplication(), this);
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        // Must come before super.onCreate and any content view, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (isFullScreenStatusBar()) {
            Window w = getWindow();
            // Translucent status must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for
            // setStatusBarColor to take effect.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 内容布局延伸到状态栏下方
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏背景为透明
            w.setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.parseColor("#171717"));
        }

        super.onCreate(bundle);

        // Portrait is locked on every API level except 26 (Android O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 去除混叠标题栏
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued toasts and messages so none of them run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onErrorResponse(VolleyError networkError) {
        // Loading UI is closed first on every error, both here and in the fragment that issued the
        // latest request.
        dismissDialog();
        if (pendingRequest != null && pendingRequest.callback instanceof SimpleTitleBaseFragment) {
            ((SimpleTitleBaseFragment) pendingRequest.callback).dismissDialog();
        }

        // Checks run in order and only the first match acts, so an error that matches an
        // instanceof check never reaches the switch-exception checks below.
        if (networkError instanceof ServerMessageError) {
            showToast(networkError.getMessage());

        } else if (networkError instanceof TimeoutError) {
            showToast(getString(R.string.net_work_timeout));

        } else if (networkError instanceof AuthFailureError) {
            showToast(getString((R.string.net_work_auth_failure)));

        } else if (networkError instanceof ServerError) {
            // Server errors stay silent unless the latest request asked for an error state; a
            // fragment callback shows that state itself, otherwise onErrorState runs here.
            if (pendingRequest != null && pendingRequest.notifyErrorState) {
                if (pendingRequest.callback instanceof SimpleTitleBaseFragment) {
                    ((SimpleTitleBaseFragment) pendingRequest.callback).showErrorState(ErrorType.ERROR_SOCEKT);
                } else {
                    onErrorState(ErrorType.ERROR_SOCEKT);
                }
            }

        } else if (networkError.getSwitchException() == AllExParams.ILLEGALARGUMENTEXCEPTION.getValue()) {
            showToast(getResources().getString(R.string.net_params_error));

        } else if (networkError.getSwitchException() == AllExParams.NULLPOINTEREXCEPTION.getValue()) {
            showToast(getResources().getString(R.string.net_null_point));

        } else if (networkError.getSwitchException() == AllExParams.NOCONNECTIONERROR.getValue()) {
            // no connection: nothing is shown

        } else if (networkError instanceof ParseError) {
            ParseError.ParseType parseType = ((ParseError) networkError).getParseType();
            // A parse error without a type shows nothing.
            if (parseType == null) {
                return;
            }

            switch (parseType) {
                case UNSUPPORTENCODE:
                    showToast(getString(R.string.net_unsupport_encode));
                    break;
                case PARSEERROR:
                    showToast(getResources().getString(R.string.net_null_array));
                    break;
                case OUTOFMEMORY:
                    showToast(getString(R.string.net_out_of_memory));
                    break;
                default:
                    break;
            }

        } else {
            // Any other error is only logged.
            LogUtils.error("onErrorResponse", networkError);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ActivityTracker.current() != null) {
            ActivityTracker.current().onCallbackResult();
        }
    }

    @Override
    public void onResponse(Object response) {
        // Base response handling only closes the loading dialog; subclasses add the rest.
        dismissDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // init runs here rather than in onCreate, so a subclass can set its content view in
        // onCreate before initViews runs; later resumes skip it.
        if (firstResume) {
            init();
            firstResume = false;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // do nothing
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // do nothing
    }

    public DataCache getCacheStore() {
        return cacheStore;
    }

    public void setCacheStore(DataCache cacheStore) {
        this.cacheStore = cacheStore;
    }

    /**
     * Null or empty text is ignored; otherwise the toast is posted through handler so it shows on
     * the handler's thread even when called from another thread.
     */
    public void showToast(final String tip) {
        if (TextUtils.isEmpty(tip)) {
            return;
        }

        handler.post(() -> displayToast(tip));
    }

    private void displayToast(String tip) {
        // A toast queued before the activity finished is dropped instead of shown.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        Toast.makeText(getBaseContext(), tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves each message to the Handler's own handling.
        return false;
    }

    @Override
    public void onViewClick(View v) {
        // not implements
    }

    public ImageView loadDefaultImage(ImageView imageView, String url) {
        return this.loadImage(imageView, url, R.drawable.img_default);
    }

    public ImageView loadImage(ImageView imageView, String url, int res) {
        // Loads through the application context and passes res for both of the last two image
        // arguments.
        ImageLoader.display(AppContextHolder.appContext, imageView, url, res, res);
        return imageView;
    }

    public Dialog showLoadingDialog() {
        // A fresh dialog is built whenever the field is null, which is the case after every
        // dismiss; its cancel and dismiss listeners clear the field again.
        if (progressDialog == null) {
            progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.setTitleText(getString(com.base.uimondule.R.string.LOADING));

            progressDialog.setOnCancelListener(dialogInterface -> onDialogCancel(dialogInterface));

            progressDialog.setOnDismissListener(dialogInterface -> onDialogDismiss(dialogInterface));
        }
        // show() comes before the title lookup, because the dialog's layout is only built once it
        // is shown.
        progressDialog.show();
        ((android.widget.TextView) progressDialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).setTextSize(16);
        return progressDialog;
    }

    private void onDialogCancel(DialogInterface dialogInterface) {
        progressDialog = null;
    }

    private void onDialogDismiss(DialogInterface dialog) {
        progressDialog = null;
    }

    public Dialog createDialog() {
        return showLoadingDialog();
    }

    public Dialog createLoadingDialog() {
        return dismissDialog();
    }

    public Dialog dismissDialog() {
        // Returns null in every case; the field is cleared even when no dialog was open, so the
        // next show builds a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = null;
        return null;
    }


    public void doRequest(int method, String url,
                          Map<String, Object> params, Class<?> parserClass, ApiCallback callback) {
        // Set again here because subclasses and retryRequest can reach doRequest without going
        // through onRequest.
        pendingRequest = callback;
        if (callback.showLoading) {
            showLoadingDialog();
        }
        // The load-start state goes to the fragment when the callback is one, and to onLoadStart
        // otherwise.
        if (callback.showLoadStart) {
            if (callback.callback instanceof SimpleTitleBaseFragment) {
                ((SimpleTitleBaseFragment) callback.callback).showLoadState();
            } else {
                onLoadStart();
            }
        }
        // When offline, RequestManager is skipped and the callback gets a NetworkUnavaliableError
        // at once; a loading dialog shown above stays open until that error is handled.
        if (NetworkUtils.isConnected(this)) {
            RequestManager.
                getInstance().
                request(method, url,
                    (Map) params, parserClass, callback.cacheKeySuffix, callback.callback);
        } else {
            callback.callback.onErrorResponse(new NetworkUnavaliableError());
        }
    }

    public void cancelRequests(String tag) {
        RequestManager.getInstance().cancelAll(tag);
    }

    @Override
    public void onDataReceived(Object allMessage, String key,
                               ResponseCallback response) {
        // The receiver gets the answer first, and only afterwards is the load state hidden and the
        // cache written.
        response.onResponse(allMessage);

        if (pendingRequest != null) {
            if (pendingRequest.callback instanceof SimpleTitleBaseFragment) {
                ((SimpleTitleBaseFragment) pendingRequest.callback).hideLoadState();
            } else {
                onDataLoaded();
            }
        }

        if (allMessage instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse) allMessage;
            // The flag is set on the same object the receiver just got, which is then stored under
            // key so a later sendCachedRequest reads it back as cached.
            baseResponse.setCache(true);
            if (cacheStore != null) {
                cacheStore.putCache(key, baseResponse);
            }
        }
    }

    public void onLoadStart() {
        // do nothing
    }

    public void onDataLoaded() {
        // do nothing
    }

    /**
     * Subclasses can override handleResponse to show the error state.
     */
    public void onErrorState(ErrorType errorCode) {
        handleResponse(errorCode);
    }

    public void handleResponse(ErrorType errorCode) {
        // do nothing
    }

    public void onRequestError() {
        // do nothing
    }
}
