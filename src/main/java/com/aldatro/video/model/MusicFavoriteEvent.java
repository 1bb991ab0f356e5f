package com.aldatro.video.model;

/**
 * 音乐收藏同步
 */
public class MusicFavoriteEvent extends BaseEvent {

}
