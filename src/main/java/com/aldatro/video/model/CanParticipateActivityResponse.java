/*
 * Response whose data gives an activity title and whether participation is allowed.
 */
package com.aldatro.video.model;

public class CanParticipateActivityResponse {


    public Data data;

    public static class Data {

        /**
         * 活动标题
         */
        public String title;

        /**
         * 能否参与活动
         */
        public boolean result;
    }
}
