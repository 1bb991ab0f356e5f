package com.aldatro.video.model;

/**
 * 刷新预览层的数据
 */
public class ItemViewRefreshEvent extends BaseEvent {

}
