package com.aldatro.video.model;

/**
 * 重新获取 动画信息
 */
public class RebuildAllKeyframeView extends BaseEvent {
}
