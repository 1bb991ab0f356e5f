/*
 * Response carrying feature switches and settings in data: enable flags, magicOrder, a
 * puzzleTemplate string, disabled feature names, splashAdIds and an AdInfo block of named string
 * fields.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class MagicEnableBean extends BaseResponse {

    public Data data;

    public class Data {
        public boolean bindPhoneWhenPurchased;
        public boolean enabled;
        public boolean magicFaceBindPhone;
        public boolean showTemplateBanner;
        public boolean enableBookVideo;
        public boolean enableAIDraw;

        public boolean enableVipTips;
        public boolean enableVideoScript;
        public String puzzleTemplate;
        public int magicOrder;
        public AdInfo adInfo;
        public List<String> disableFeatures;
        public String huaWeiKey;
        public List<String> splashAdIds;
    }

    /**
     * splashAdIds appears both here and directly in Data. They are separate lists, and nothing
     * here copies one into the other.
     */
    public static class AdInfo {

        public String editTopBanner;
        public String popFrame;
        public String exportMediaAward;
        public String exportImageBanner;
        public String exportShareBanner;
        public String freeTryAward;
        public String exportImageAward;
        public String otherBanner;
        public String listWaterfallsFlow;
        public List<String> splashAdIds;

    }
}
