package com.base.networkmodule.g;

/**
 * 定义错误类型
 */

public enum ErrorType {

    /**
     *  网络错误
     */
    ERROR_NET,

    /**
     * Socket错误
     */
    ERROR_SOCEKT
}
