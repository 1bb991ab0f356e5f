/*
 * Keeps one BillingClient for the whole app and lets callers run work once the billing service is
 * connected. createClient builds the client with pending one-time purchases enabled, forwards
 * purchase updates to the registered BillingListener, and starts connecting. runWhenReady either
 * answers at once or queues a ConnectionCallback, then restarts the connection and a 12-second
 * timeout on the main thread. The setup listener clears the connecting flag and the timeout, then
 * drains the queue through dispatchConnected or dispatchConnectFailed. endConn drops the client,
 * the queues and the timeout, and a later runWhenReady rebuilds the client from the stored
 * application context.
 */
package com.aldatro.video.googlepay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    public static final String TAG = "BillingManager";

    /**
     * Each callback in the queue is removed before it is invoked, so one registration gets at most
     * one of these two calls; endConn drops queued callbacks without calling either.
     */
    public interface ConnectionCallback {
        void onConnected();

        void onFailed(int responseCode, @Nullable String debugMessage);
    }

    /**
     * The timeout counts from the latest runWhenReady call, because each call reschedules it.
     */
    private static final long CONNECT_TIMEOUT_MS = 12_000L;

    /**
     * Holder idiom: the instance is created on first getInstance call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static final class InstanceHolder {
        static final BillingManager instance = new BillingManager();
    }

    private BillingClient billingClient;
    private Context appContext;
    /**
     * Stops overlapping startConnection calls. It is set just before connecting and cleared by
     * either listener callback, by endConn, or when createClient replaces the client.
     */
    private boolean connecting;

    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable connectTimeoutRunnable;

    private final List<Runnable> pendingWhenReady = new ArrayList<>();
    private final List<ConnectionCallback> pendingCallbacks = new ArrayList<>();

    private BillingListener billingListener;

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return InstanceHolder.instance;
    }

    // Fails the waiting callbacks if the connection has not been set up in time.
    private void scheduleConnectTimeout() {
        // Only the newest timeout stays posted. Calls at 0 s and 5 s give a single timeout at 17
        // s, which fails both queued callbacks at once.
        if (connectTimeoutRunnable != null) {
            mainHandler.removeCallbacks(connectTimeoutRunnable);
        }
        connectTimeoutRunnable =
                () -> {
                    // If setup already succeeded or the queue is empty, the timeout does nothing.
                    if (!isReady() && !pendingCallbacks.isEmpty()) {
                        LogUtils.error(TAG, "Billing 连接超时");
                        dispatchConnectFailed(BillingResponseCode.SERVICE_UNAVAILABLE,
                                "connect timeout");
                    }
                };
        mainHandler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT_MS);
    }

    private void dispatchConnectFailed(int responseCode, @Nullable String debugMessage) {
        if (pendingCallbacks.isEmpty()) {
            return;
        }
        // The list is copied and cleared before the loop, so a callback that calls runWhenReady
        // again is queued for the next result and not this one.
        List<ConnectionCallback> copy = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (ConnectionCallback cb : copy) {
            cb.onFailed(responseCode, debugMessage);
        }
    }

    /**
     * Queued runnables run before queued callbacks. Each list is copied and cleared before use,
     * for the same reason as in dispatchConnectFailed.
     */
    private void dispatchConnected() {
        if (!pendingWhenReady.isEmpty()) {
            List<Runnable> tasks = new ArrayList<>(pendingWhenReady);
            pendingWhenReady.clear();
            for (Runnable r : tasks) {
                r.run();
            }
        }
        if (!pendingCallbacks.isEmpty()) {
            List<ConnectionCallback> cbs = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            for (ConnectionCallback cb : cbs) {
                cb.onConnected();
            }
        }
    }

    private void startConn() {
        // No client, already connected, or a connection attempt still open: nothing to start.
        if (billingClient == null || isReady() || connecting) {
            return;
        }
        connecting = true;
        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        // After a disconnect the flag is cleared so the recursive startConn can
                        // begin a new attempt; queued callbacks keep waiting for that attempt's
                        // result.
                        connecting = false;
                        LogUtils.error(TAG, "Billing 服务断开，尝试重连");
                        startConn();
                    }

                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        connecting = false;
                        // The result has arrived, so the pending timeout must not fire later and
                        // fail callbacks queued after it.
                        if (connectTimeoutRunnable != null) {
                            mainHandler.removeCallbacks(connectTimeoutRunnable);
                        }
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            LogUtils.debug(TAG, "连接成功，可以开始操作了~~~");
                            dispatchConnected();
                        } else {
                            LogUtils.error(
                                    TAG,
                                    "连接失败 code: "
                                            + billingResult.getResponseCode()
                                            + " message: "
                                            + billingResult.getDebugMessage());
                            dispatchConnectFailed(
                                    billingResult.getResponseCode(),
                                    billingResult.getDebugMessage());
                        }
                    }
                });
    }

    /**
     * A null context is ignored. Only the application context is kept, so the singleton holds no
     * Activity.
     */
    public void createClient(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        // An existing client is ended and replaced. Clearing connecting lets startConn run for the
        // new client.
        if (billingClient != null){
            billingClient.endConnection();
            billingClient = null;
            connecting = false;
        }
        billingClient =
                BillingClient.newBuilder(appContext)
                        .enablePendingPurchases(
                                PendingPurchasesParams.newBuilder()
                                        .enableOneTimeProducts()
                                        .build())
                        .setListener(
                                new PurchasesUpdatedListener() {
                                    @Override
                                    public void onPurchasesUpdated(
                                            @NonNull BillingResult billingResult,
                                            @Nullable List<Purchase> list) {
                                        // Purchase updates that arrive while no listener is set
                                        // are dropped.
                                        if (billingListener != null) {
                                            billingListener.onPurchasesUpdated(billingResult, list);
                                        }
                                    }
                                })
                        .build();
        startConn();
    }

    /**
     * Cancels the timeout and discards queued work without notifying it; the stored application
     * context stays so runWhenReady can build a new client.
     */
    public void endConn() {
        if (connectTimeoutRunnable != null) {
            mainHandler.removeCallbacks(connectTimeoutRunnable);
        }
        pendingCallbacks.clear();
        pendingWhenReady.clear();
        connecting = false;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * False whenever there is no client, including after endConn.
     */
    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * 已就绪则立即回调 onConnected；否则在连接结果产生后回调（成功则 onConnected，失败或超时则 onFailed）。
     */
    public void runWhenReady(@NonNull ConnectionCallback callback) {
        if (callback == null) {
            return;
        }
        // Ready: the callback runs at once and is not queued, so no timeout is scheduled.
        if (isReady()) {
            callback.onConnected();
            return;
        }
        // appContext is set only by createClient, so callers must have created the client once
        // before this can connect.
        if (appContext == null) {
            callback.onFailed(BillingResponseCode.SERVICE_UNAVAILABLE, "billing not initialized");
            return;
        }
        pendingCallbacks.add(callback);
        // After endConn the client is rebuilt; otherwise the current client reconnects, which
        // startConn skips while an attempt is open.
        if (billingClient == null) {
            createClient(appContext);
        } else {
            startConn();
        }
        scheduleConnectTimeout();
    }

    /**
     * Wraps the task so it runs only on success; a failure or timeout is only logged, and the task
     * is dropped.
     */
    public void runWhenReady(@NonNull Runnable task) {
        runWhenReady(
                new ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        task.run();
                    }

                    @Override
                    public void onFailed(int responseCode, @Nullable String debugMessage) {
                        LogUtils.error(TAG, "Billing 连接失败 code=" + responseCode + " message=" + debugMessage);
                    }
                });
    }

    public void setBillingListener(BillingListener billingListener) {
        this.billingListener = billingListener;
    }
}
