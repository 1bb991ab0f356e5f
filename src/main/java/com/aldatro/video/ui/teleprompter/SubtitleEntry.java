/*
 * Plain holder for one subtitle entry with start and end times, a name and text content, read and
 * written only through getters and setters that make no checks.
 */
package com.aldatro.video.ui.teleprompter;

public class SubtitleEntry {

    private long startTime;
    private long endTime;

    private String name;
    private String content;

    public String getContent() {
        return content;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getName() {
        return name;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
