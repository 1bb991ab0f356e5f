/*
 * Declares the single entry point that sends a request, given an HTTP method, a URL, parameters, a
 * class and its RequestOptions.
 */
package com.base.networkmodule.g;

import java.util.Map;

import com.base.networkmodule.f.RequestOptions;

/**
 * 分发请求
 */

public interface RequestDispatcher {

    void request(int method, String url, Map<String, String> params, Class clazz, RequestOptions option);

}
