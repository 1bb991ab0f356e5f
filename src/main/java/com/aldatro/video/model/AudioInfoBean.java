/*
 * Response whose data is a list of MusicInfoBean.Item entries.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class AudioInfoBean  extends BaseResponse {

    public List<MusicInfoBean.Item> data;

}
