/*
 * Version check response; its non-static inner Data holds a description, a title, and flags for a
 * new version, a second confirmation and ads.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class CheckVersionBean extends BaseResponse {


    public Data data;

    public class Data{

        public String  desc ;//版本描述

        public boolean doubleConfirm;//是否二次确认

        public boolean showVipRemoveAds;//是否显示开通去广告

        public boolean enableAds;//是否展示广告

        public String  title; //版本名称

        public boolean hasNewVersion;//是否有新版本

    }
}
