/*
 * Base fragment that connects each screen to the request layer, the user session and two event
 * buses, and routes network replies to onSuccess or handleErrorResult by their code. onCreateView
 * builds presenter and userManager and registers on the default bus and, if it is different, the
 * activity's bus; onDestroy undoes both and clears pending handler work. Visibility from onResume
 * and onHiddenChanged funnels into onFragmentVisible. Clicks pass through preventDoubleClick,
 * which disables views until a one-second timeout or the next resume. Network, login and pay
 * events reach onReload or onLoginStateChanged.
 */
package com.aldatro.video.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.base.basemodule.activity.SimpleTitleBaseFragment;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.density.UiUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshLoginFailRelatedViewEvent;
import com.aldatro.video.model.RefreshLoginSuccessRelatedViewEvent;
import com.aldatro.video.model.RefreshNetworkEvent;
import com.aldatro.video.model.RefreshPaySuccessRelatedViewEvent;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.utils.DialogManager;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.CardMessageDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JFTBaseFragment extends SimpleTitleBaseFragment {

    protected final String tag = JFTBaseFragment.class.getSimpleName();
    /**
     * Cleared by onReload; nothing shown here sets it back to true.
     */
    public boolean needsRefresh = true;
    /**
     * Last value passed to onHiddenChanged; onResume skips onFragmentVisible while it is true.
     */
    protected boolean hidden = false;

    /**
     * State for preventDoubleClick: clickedViewId is -1 while no click window is open, and
     * disabledViews is null until the first click and again after restoreClickableViews.
     */
    private long lastClickTime;
    private int clickedViewId = -1;
    private ArrayList<View> disabledViews;

    /**
     * Created lazily by showLoadingDialog and reused; dismissLoadingDialog dismisses it but keeps
     * the instance.
     */
    protected CardMessageDialog loadingDialog;

    @Override
    public View createContentView() {
        return null;
    }

    public ApiRequests presenter;
    public UserSession userManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new ApiRequests(this);
        userManager = JFTBaseApplication.instance.getUserConfig();
        getViewDelegate().applySettings(JFTBaseApplication.instance.getSettings());
        // EventBus throws when the same subscriber registers twice on one bus, so the activity bus
        // is registered only when it is a different instance from the default bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            if (getActivityEventBus() != EventBus.getDefault()) {
                getActivityEventBus().register(this);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Checked separately because, once the activity is gone, getActivityEventBus returns the
        // default bus, which was already unregistered above.
        if (getActivityEventBus().isRegistered(this)) {
            getActivityEventBus().unregister(this);
        }
        // Drops the pending onClickTimeout and any other posted work, so none of it runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    ////////////////////////////////////////////////////////////////////////////
    // -- Network Listener
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Any DialogManager dialog is dismissed on every network error, after the superclass
        // handling.
        DialogManager.getInstance().dismissDialog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The dialog is dismissed both when the fragment is hidden and when it is shown again.
        DialogManager.getInstance().dismissDialog();
        this.hidden = hidden;
        if (!hidden) {
            onFragmentVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResponse(Object responseObject) {
        super.onResponse(responseObject);
        // Only BaseResponse results are routed further; other objects stop at the superclass
        // handler.
        if (responseObject instanceof BaseResponse) {
            handleResponse((BaseResponse) responseObject);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables any views still disabled by preventDoubleClick before the screen is shown
        // again.
        restoreClickableViews();
        if (!hidden) {
            onFragmentVisible();
        }
    }

    /** Called each time the fragment comes into view: on resume unless hidden, and when shown again. */
    public void onFragmentVisible() {
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // The clicked view is disabled before the keyboard is hidden, so a quick second tap finds
        // it unclickable.
        preventDoubleClick(v);
        UiUtils.hideKeyboard(getContext());
    }

    @Override
    public void onReload() {
        needsRefresh = false;
    }

    public void onSuccess(BaseResponse baseResponse) {

    }

    public void onReloadData() {

    }

    private void handleResponse(BaseResponse baseResponse) {
        if (baseResponse == null) {
            return;
        }
        // Code "0" means success; any other value, including null, goes to handleErrorResult.
        // Exceptions thrown by a subclass's onSuccess or handleErrorResult are logged and
        // swallowed here.
        try {
            String code = baseResponse.code;
            if (!"0".equals(code)) {
                handleErrorResult(baseResponse);
            } else {
                onSuccess(baseResponse);
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);

        }
    }

    private void onClickTimeout() {
        restoreClickableViews();
    }

    // Disables clicked views; they are made clickable again after a second or on resume
    public void preventDoubleClick(View view) {
        if (disabledViews == null) {
            disabledViews = new ArrayList<>();
        }
        view.setClickable(false);
        disabledViews.add(view);

        // The first click opens a one-second window. For example, a click on a view with id 5 at
        // t=0 stores 5 and t=0 and schedules onClickTimeout for t=1000, which re-enables every
        // view disabled in the meantime.
        if (clickedViewId == -1) {
            lastClickTime = Calendar.getInstance().getTimeInMillis();
            clickedViewId = view.getId();
            handler.postDelayed(this::onClickTimeout, 1000);
        } else if (view.getId() == clickedViewId) {
            long clickTime = Calendar.getInstance().getTimeInMillis();
            if ((clickTime - lastClickTime) < 1000) {
                view.setId(0);
            }
        } else if (view.getId() == 0) {
            lastClickTime = Calendar.getInstance().getTimeInMillis();
            view.setId(clickedViewId);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // -- Public Method

    /** The host activity, which applies the settings to the views. */
    public JFTBaseActivity getViewDelegate() {
        // Throws ClassCastException if the host is not a JFTBaseActivity, and returns null once
        // the fragment is detached.
        return (JFTBaseActivity) getActivity();
    }

    public EventBus getActivityEventBus() {
        // Falls back to the default bus when detached, so onDestroy still has a bus to check.
        if (getActivity() == null) {
            return EventBus.getDefault();
        } else {
            return ((JFTBaseActivity) getActivity()).getEventBus();
        }
    }

    /**
     * Default error handling only dismisses the dialog; subclasses override it to react to
     * specific codes.
     */
    public void handleErrorResult(BaseResponse responseModel) {
        DialogManager.getInstance().dismissDialog();
    }

    /**
     * Runs on the main thread for events from either registered bus; login success, pay success
     * and login failure all lead to onLoginStateChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEvent(BaseEvent event) {
        if (event instanceof RefreshNetworkEvent) {
            onReload();
        } else if (event instanceof RefreshLoginSuccessRelatedViewEvent
                || event instanceof RefreshPaySuccessRelatedViewEvent) {
            onLoginStateChanged();
        } else if (event instanceof RefreshLoginFailRelatedViewEvent) {
            onLoginStateChanged();
        }
    }

    public void onLoginStateChanged() {
        // A detached fragment ignores the change; otherwise the loading dialog is dismissed on the
        // UI thread.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            dismissLoadingDialog();
        });
    }


    /**
     * 检查权限
     */
    public void checkPermissions(String message, Runnable runnable, String... permissions) {
        ((JFTBaseActivity) getActivity()).checkPermissions(message, runnable, permissions);
    }

    /**
     * Does nothing before the first click; afterwards it re-enables each recorded view and reopens
     * the click window by resetting clickedViewId to -1.
     */
    public void restoreClickableViews() {
        if (disabledViews != null) {
            for (View view : disabledViews) {
                view.setClickable(true);
            }
            disabledViews = null;
            clickedViewId = -1;
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the dialog once with the fragment's context, then updates its message from the
     * loading type on each call.
     */
    private void showLoadingDialog(BaseEditHandler.LoadingType loadingType) {
        if (loadingDialog == null) {
            loadingDialog = new CardMessageDialog(getContext());
        }
        loadingDialog.setMessage(loadingType.message);
    }

    public void showLoading(BaseEditHandler.LoadingType loadingType) {
        // runOnUiThread needs an attached activity, so calls made while detached are dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            showLoadingDialog(loadingType);
        });
    }

    public void startActivityAfterCheck(Intent intent, boolean check) {
        if (intent == null) {
            return;
        }
        // With check set, the current activity is registered with the application before launch;
        // both branches start the intent through the fragment's own startActivity.
        if (check) {
            JFTBaseApplication.instance.addActivity(getActivity());
            super.startActivity(intent);
        } else {
            super.startActivity(intent);
        }
    }

}
