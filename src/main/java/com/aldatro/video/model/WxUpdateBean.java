/*
 * Response whose data reuses UserInfoBean.Data, so both carry the same user fields.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class WxUpdateBean extends BaseResponse {
    public UserInfoBean.Data data;
}
