/*
 * Holds a user profile as strings: nickname, openid, headimgurl, language, sex, province, country,
 * city and unionid.
 */
package com.aldatro.video.model;

public class WxUserInfoBean {

    public String nickname;
    public String openid;
    public String headimgurl;
    public String language;
    public String sex;
    public String province;
    public String country;
    public String city;
    public String unionid;
}
