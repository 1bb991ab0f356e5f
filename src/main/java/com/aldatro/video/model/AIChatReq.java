/*
 * Request body for an AI chat: ordered messages with role, text and commands, plus one data
 * string.
 */
package com.aldatro.video.model;

import java.util.List;

public class AIChatReq {

    public List<MessageReq> messages;
    public String data;

    public static class MessageReq {
        public String role;
        public String message;
        public List<String> commands;
    }
}
