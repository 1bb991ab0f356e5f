/*
 * Plain holder of one audio entry's name, size, duration, path, artist and album.
 */
package com.aldatro.video.model;

/**
 * 设备上查询出来的多媒体音频数据
 */
public class MusicBean {
    public String name;
    public long size;
    public long duration;
    public String path;

    public String artist;
    public String album;

}
