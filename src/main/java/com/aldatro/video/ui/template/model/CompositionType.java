package com.aldatro.video.ui.template.model;

/**
 * 合辑类型
 */
public @interface CompositionType {
    /**
     * Plain int codes; the annotation only groups them.
     */
    int normal = 0;//普通
    int book = 1;//电子书
    int videoPuzzle = 2;//视频拼图
    int musicAlbum = 3;//音乐相册
    int textVideo = 4;//图文视频
    int imgPuzzle = 5;//图片拼图
    int audioRecorder = 6;//录音
}
