/*
 * Holds the per-request settings that a dispatcher reads: caching, encryption, signing, loading
 * indicator, silent errors, timeout, callback and tag. The shorter constructors chain down to the
 * six-argument one with caching on and silent off. No constructor sets extraFlag, so it stays
 * false, and only the constructor that takes a tag sets one.
 */
package com.base.networkmodule.f;

import com.base.networkmodule.g.ResponseCallback;

/**
 * 传输层控制选项
 */

public class RequestOptions {

    /**
     * 是否启用本地缓存
     */
    public boolean cacheEnabled = true;

    /**
     * 该接口是否需要参数加密.
     */
    public boolean encrypted = true;

    /**
     * 该接口的错误现实策略，showLoading表示是否显示加载
     */
    public boolean showLoading = false;

    /**
     * 表示如果Error发生，不提示对应的错误信息
     */
    public boolean silent = false;

    /**
     * 附加选项，默认关闭
     */
    public boolean extraFlag = false;

    /**
     * 该接口是否需要签名.
     */
    public boolean secure;

    /**
     * 该接口的请求超时时间
     */
    public int timeout = 30 * 1000;

    /**
     * 该接口回调
     */
    public ResponseCallback callback;

    /**
     * 请求方法的tag
     */
    public String tag;

    /**
     * Chains with showLoading set to false.
     */
    public RequestOptions(boolean encrypted, boolean needSign, ResponseCallback callback) {
        this(encrypted, false, needSign, callback);
    }

    public RequestOptions(boolean encrypted, boolean showLoading, boolean needSign, ResponseCallback callback) {
        this(encrypted, showLoading, needSign, callback, true, false);
    }

    public RequestOptions(boolean encrypted, boolean needSign, String tag, ResponseCallback callback) {
        this(encrypted, false, needSign, callback);
        // Assigned after chaining because none of the chained constructors takes a tag.
        this.tag = tag;
    }

    public RequestOptions(boolean encrypted, boolean showLoading, boolean needSign, ResponseCallback callback, boolean cacheEnabled, boolean silent) {
        this.silent = silent;
        this.cacheEnabled = cacheEnabled;
        this.encrypted = encrypted;
        // The needSign argument is stored in the secure field.
        this.secure = needSign;
        this.callback = callback;
        this.showLoading = showLoading;
        // Sets the timeout back to 30,000 ms, the same as the field default.
        this.timeout = 30 * 1000;
    }
}
