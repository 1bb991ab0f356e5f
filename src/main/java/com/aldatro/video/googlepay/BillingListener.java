/*
 * Callback interface for billing results. Every method has an empty default body, so an
 * implementer overrides only the events it needs.
 */
package com.aldatro.video.googlepay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingListener {
    /**
     * 商品查询成功
     */
    default void onProductDetailsSus(List<ProductDetails> productDetails) {
    }

    /**
     * 商品查询失败
     */
    default void onProductDetailsFailed(int code, String subCode) {
    }
    /**
     * 消费
     */
    default void onConsume(Purchase purchase) {
    }

    /**
     * Receives a purchase update result with its purchases; like the other methods, it does
     * nothing unless overridden.
     */
    default void onPurchasesUpdated(BillingResult result, List<Purchase> purchases){

    }
}
