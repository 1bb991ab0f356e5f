/*
 * Serializable response fields held as public strings; isCache always returns false and setCache
 * does nothing.
 */
package com.base.basemodule.model;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    public boolean isCache() {
        return false;
    }

    public void setCache(boolean cache) {

    }

    public String userToken;

    public String code;

    public String msg;

    public String desc;
}
