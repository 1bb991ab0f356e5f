/*
 * Drives Google Play Billing through the client held by the BillingManager singleton: consuming
 * in-app purchases, acknowledging subscriptions, launching the purchase screen and looking up
 * product details. Results go back through a BillingListener passed into each call rather than
 * through return values. Product lookup runs in stages: the public query waits for a connection
 * via runWhenReady, sends one batch query, retries the batch once with the other product type, and
 * only then queries each id alone, first as in-app and then as subscription. Every stage ends by
 * calling onProductDetailsSus or onProductDetailsFailed on the listener, if one was given.
 */
package com.aldatro.video.googlepay;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillHelper {
    public static final String TAG = "BillHelper";

    /**
     * Consumes a purchase so it can be bought again. If the client is not ready it only logs a
     * warning and returns, so the listener hears nothing in that case.
     */
    public void onConsumeAsync(BillingListener billingListener, Purchase purchase) {
        if (!BillingManager.getInstance().isReady()) {
            LogUtils.warn(TAG, "google pay 未连接");
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The listener gets onConsume only on an OK response; any other code is logged and not
        // reported to the listener.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // 处理消耗型商品的逻辑
                if (null != billingListener) {
                    billingListener.onConsume(purchase);
                }
            } else {
                LogUtils.warn(TAG, "消费失败 code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
            }
        };
        BillingManager.getInstance().getBillingClient().consumeAsync(consumeParams, listener);
    }

    /**
     * Starts the Play purchase screen for the given products. A null or empty list only logs a
     * warning and never reaches the listener.
     */
    public void onOpenGooglePlay(BillingListener billingListener, Activity activity, List<ProductDetails> productDetailsList) {
        if (null != productDetailsList && !productDetailsList.isEmpty()) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            for (ProductDetails details : productDetailsList) {
                BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details)
                        .build();
                // Subscriptions need an offer token, so the first offer is used when any exist;
                // products without offers keep the plain params built just above.
                List<ProductDetails.SubscriptionOfferDetails> offerDetails = details.getSubscriptionOfferDetails();
                if (null != offerDetails && !offerDetails.isEmpty()) {
                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setOfferToken(offerDetails.get(0).getOfferToken())
                            .setProductDetails(details)
                            .build();
                }
                productDetailsParamsList.add(productDetailsParams);
            }
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setIsOfferPersonalized(true)
                    .build();
            /*
             * Handle the result of billing flow
             * 处理购买结果
             */
            BillingResult billingResult = BillingManager.getInstance().getBillingClient().launchBillingFlow(activity, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
            // The listener is handed to BillingManager only after the flow has actually launched;
            // if the launch fails, the response code is reported through onProductDetailsFailed
            // instead.
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                BillingManager.getInstance().setBillingListener(billingListener);
            } else {
                Log.e(TAG, "launchBillingFlow failed, code=" + responseCode);
                if (null != billingListener) {
                    billingListener.onProductDetailsFailed(responseCode, "launch billing flow failed");
                }
            }
        } else {
            LogUtils.warn(TAG, "无产品详情");
        }
    }

    /**
     * Public entry point; it starts the lookup chain with the type fallback not yet used.
     */
    public void onQuerySkuDetailsAsync(BillingListener billingListener, @NonNull String productType, List<String> productIds) {
        onQuerySkuDetailsAsync(billingListener, productType, productIds, false);
    }

    /**
     * Acknowledges a subscription purchase instead of consuming it, and reports success through
     * onConsume just as onConsumeAsync does. Like onConsumeAsync, it returns after a warning if
     * the client is not ready.
     */
    public void onSUBSConsumeSync(BillingListener billingListener, Purchase purchase) {
        if (!BillingManager.getInstance().isReady()) {
            LogUtils.warn(TAG, "google pay 未连接");
            return;
        }
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = (billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (null != billingListener) {
                    billingListener.onConsume(purchase);
                }
            } else {
                LogUtils.warn(TAG, "消费失败 code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
            }
        });
        // Only PURCHASED purchases are handled; any other state, such as pending, falls through
        // with no call and no callback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                BillingManager.getInstance().getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                // A purchase that is already acknowledged is reported at once without another
                // server call.
                if (null != billingListener) {
                    billingListener.onConsume(purchase);
                }
            }
        }
    }

    /**
     * Rejects a null or empty id list before waiting for a connection, so an empty request fails
     * at once with DEVELOPER_ERROR.
     */
    private void onQuerySkuDetailsAsync(BillingListener billingListener, @NonNull String productType, List<String> productIds, boolean queriedSubs) {
        if (null == productIds || productIds.isEmpty()) {
            if (null != billingListener) {
                billingListener.onProductDetailsFailed(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "empty product ids");
            }
            return;
        }
        // The query is deferred until BillingManager reports a connection; a connection failure
        // passes its code and message straight to the listener.
        BillingManager.getInstance().runWhenReady(new BillingManager.ConnectionCallback() {
            @Override
            public void onConnected() {
                queryProductDetailsInternal(billingListener, productType, productIds, queriedSubs);
            }

            @Override
            public void onFailed(int code, String subCode) {
                if (null != billingListener) {
                    billingListener.onProductDetailsFailed(code, subCode);
                }
            }
        });
    }

    /**
     * Runs one batch query for productType. attemptedFallback makes sure the switch to the other
     * product type happens at most once per request.
     */
    private void queryProductDetailsInternal(BillingListener billingListener, @NonNull String productType, List<String> productIds, boolean attemptedFallback) {
        // Readiness is checked again because this method is also reached through the fallback
        // recursion, not only after runWhenReady.
        if (!BillingManager.getInstance().isReady()) {
            if (null != billingListener) {
                billingListener.onProductDetailsFailed(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "billing not ready");
            }
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Null and blank ids are dropped and the rest are trimmed; for example, ["a", " b ", ""]
        // becomes the products "a" and "b".
        for (String productId : productIds) {
            if (null == productId || productId.trim().isEmpty()) {
                continue;
            }
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId.trim())
                            .setProductType(productType)
                            .build()
            );
        }
        // Reached when every id was blank, which the earlier emptiness check in the caller cannot
        // catch.
        if (productList.isEmpty()) {
            LogUtils.warn(TAG, "没有有效的 Google 商品 ID");
            if (null != billingListener) {
                billingListener.onProductDetailsFailed(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "empty product ids");
            }
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // The ids here are the original untrimmed list, because each fallback call filters and
        // trims them again.
        BillingManager.getInstance().getBillingClient().queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
            List<ProductDetails> productDetails = productDetailsResult.getProductDetailsList();
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (null != productDetails && !productDetails.isEmpty()) {
                    if (null != billingListener) {
                        billingListener.onProductDetailsSus(productDetails);
                    }
                    return;
                }
                // An OK response with no products triggers one retry with the other type: INAPP
                // becomes SUBS, and any other type becomes INAPP.
                if (!attemptedFallback) {
                    String fallback = BillingClient.ProductType.INAPP.equals(productType)
                            ? BillingClient.ProductType.SUBS
                            : BillingClient.ProductType.INAPP;
                    LogUtils.info(TAG, "商品列表为空，尝试 " + fallback + " 类型, ids=" + productIds);
                    queryProductDetailsInternal(billingListener, fallback, productIds, true);
                    return;
                }
                // type 维度均为空，逐个查询
                LogUtils.info(TAG, "批量查询为空，逐个查询, ids=" + productIds);
                // Both batch types came back empty, so each id is now tried alone in case a mix of
                // types made the batch return nothing.
                queryProductsOneByOne(billingListener, productIds);
            } else {
                Log.e(TAG, "queryProductDetails failed, type=" + productType + ", ids=" + productIds
                        + ", code=" + responseCode + ", message=" + billingResult.getDebugMessage());
                // An error response also triggers a single retry with the other type. After that,
                // the error code from the second query is the one reported.
                if (!attemptedFallback) {
                    String fallback = BillingClient.ProductType.INAPP.equals(productType)
                            ? BillingClient.ProductType.SUBS
                            : BillingClient.ProductType.INAPP;
                    LogUtils.info(TAG, "查询失败，尝试 " + fallback + " 类型");
                    queryProductDetailsInternal(billingListener, fallback, productIds, true);
                    return;
                }
                if (null != billingListener) {
                    billingListener.onProductDetailsFailed(responseCode, billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Receives the first matching ProductDetails, or null when the query failed or returned
     * nothing.
     */
    private interface SingleProductCallback { void onResult(ProductDetails details); }

    /**
     * Queries one id of one type. It does not check readiness; it relies on its callers having
     * already checked the connection.
     */
    private void querySingleProduct(String productId, String productType, SingleProductCallback callback) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        BillingManager.getInstance().getBillingClient().queryProductDetailsAsync(params, (billingResult, productDetailsResult) -> {
            List<ProductDetails> list = productDetailsResult.getProductDetailsList();
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != list && !list.isEmpty()) {
                callback.onResult(list.get(0));
            } else {
                callback.onResult(null);
            }
        });
    }

    /**
     * Starts the sequential per-id scan with an empty accumulator that is shared by every step.
     */
    private void queryProductsOneByOne(BillingListener billingListener, List<String> productIds) {
        queryProductAtIndex(billingListener, productIds, 0, new ArrayList<>());
    }

    /**
     * Walks productIds one index at a time, starting each step from the previous query's callback,
     * so only one query is in flight at a time and found keeps the order of the ids.
     */
    private void queryProductAtIndex(BillingListener billingListener, List<String> productIds, int index, List<ProductDetails> found) {
        // The scan succeeds if at least one product was found, even if others were missing;
        // otherwise it fails with ITEM_UNAVAILABLE.
        if (index >= productIds.size()) {
            if (!found.isEmpty()) {
                if (null != billingListener) {
                    billingListener.onProductDetailsSus(found);
                }
            } else {
                LogUtils.warn(TAG, "逐个查询仍无商品, ids=" + productIds);
                if (null != billingListener) {
                    billingListener.onProductDetailsFailed(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "product list empty");
                }
            }
            return;
        }
        String productId = productIds.get(index);
        // Blank entries are skipped without any query, matching the batch filter.
        if (null == productId || productId.trim().isEmpty()) {
            queryProductAtIndex(billingListener, productIds, index + 1, found);
            return;
        }
        // 先尝试 inapp，再尝试 subs
        querySingleProduct(productId.trim(), BillingClient.ProductType.INAPP, details -> {
            if (null != details) {
                found.add(details);
                queryProductAtIndex(billingListener, productIds, index + 1, found);
            } else {
                querySingleProduct(productId.trim(), BillingClient.ProductType.SUBS, subsDetails -> {
                    if (null != subsDetails) {
                        found.add(subsDetails);
                    }
                    // The scan advances whether or not the SUBS query found the product, so a
                    // missing id never stops the chain.
                    queryProductAtIndex(billingListener, productIds, index + 1, found);
                });
            }
        });
    }
}
