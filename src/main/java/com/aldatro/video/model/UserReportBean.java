/*
 * Adds no fields, so it carries only what BaseResponse defines.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class UserReportBean extends BaseResponse {
}
