/*
 * Base response plus one timestamp field held as a double.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class GoogleUpdateResult extends BaseResponse {
    public double  timestamp;

}
