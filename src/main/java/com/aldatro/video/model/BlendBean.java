package com.aldatro.video.model;

public class BlendBean {
    /**
     * blendMode starts at -1, unlike videoBlendMode, which keeps the int default of 0.
     */
    public  int blendMode = -1;
    public  int videoBlendMode;
    public float duration;
    public int fps;
    /** The media shown in the blend layer. */
    public String path;
    /** The composition slot the layer takes its media from. */
    public CompositionBean.AssetBean asset;

}
