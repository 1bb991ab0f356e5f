/*
 * Response type with no fields beyond those of BaseResponse.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class RemoveAccount extends BaseResponse {
}
