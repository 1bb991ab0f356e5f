package com.aldatro.video.model;

/**
 * @Description 网络返回数据无data时的响应model
 */
public class EmptyResponse {
}
