package com.aldatro.video.model;

/**
 * 刷新转场
 */
public class RefreshTransViewEvent extends BaseEvent {
}
