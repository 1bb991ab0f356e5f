/*
 * Chat history for the AI edit screen plus its folder. Each item marks question or answer and
 * carries images, build progress and success, the result message, file and composition JSON, a
 * ratio and commands.
 */
package com.aldatro.video.model;

import java.util.ArrayList;
import java.util.List;

public class AIEditChatBean {

    public static class AIChatItem {
        public boolean isAnswer;
        public String text;
        public List<String> images = new ArrayList<>();
        public int progress = 0;
        public boolean isBuild = false;
        public boolean success = true;
        public String resultMsg = "";
        public String resultFilePath;
        public String compositionJson = "";
        public double ratio;
        public List<String> commands;
    }

    public List<AIChatItem> items = new ArrayList<>();
    public String aiEditFolder;
}
