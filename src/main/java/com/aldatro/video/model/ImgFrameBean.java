/*
 * A list of frames, each naming a file with float RectFrame boxes for frame, spriteSourceSize and
 * sourceSize.
 */
package com.aldatro.video.model;

import java.util.List;

public class ImgFrameBean {

    public static class RectFrame {
        public float x;
        public float y;
        public float w;
        public float h;
    }

    public static class FrameItem {
        public String filename;
        public RectFrame frame;
        /**
         * Boxed Boolean, so rotated and trimmed are null, not false, when never set; unboxing
         * either one then throws NullPointerException.
         */
        public Boolean rotated;
        public Boolean trimmed;
        //背景为该图片切割后的 位置和高度
        public RectFrame spriteSourceSize;
        //图片原本的宽高
        public RectFrame sourceSize;
    }

    public List<FrameItem> frames;

}
