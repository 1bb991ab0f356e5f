/*
 * Chat reply response; its data holds one message typed as the request's message.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;

public class AIChatResponse extends BaseResponse {
    public Data data;
    public static class Data {
        public AIChatReq.MessageReq message;
    }
}
