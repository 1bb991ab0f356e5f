/*
 * Plain mutable data for a saved edit draft. It holds a cut duration, a ratio type, five lists of
 * LayerInfo entries and one background LayerInfo, plus nested types for text styling and shader
 * steps. Every field is public and is read or written directly, and nothing here validates or
 * copies values. The lists are never created in this class, so a fresh draft has null lists until
 * a caller assigns them. toString builds a debug string from the fields but leaves out ratioType.
 */
package com.aldatro.video.model;

import java.util.List;

public class DraftsBean {
    public long cutDurationUs = 0;
    /**
     * All five lists and backgroundLayer share the LayerInfo type, so every entry carries the full
     * field set no matter which list holds it.
     */
    public List<LayerInfo> concatVideos;
    public List<LayerInfo> bitmapLayers;
    public LayerInfo backgroundLayer;
    public List<LayerInfo> lsoAudioLayers;
    public List<LayerInfo> lsoEffects;
    /**
     * Starts at -1 rather than the int default of 0, so a draft whose ratio was never set reads
     * -1.
     */
    public int ratioType = -1;

    @Override
    public String toString() {
        return "DraftsBean{" +
                "concatVideos=" + concatVideos +
                ", cutDurationUs=" + cutDurationUs +
                ", bitmapLayers=" + bitmapLayers +
                ", backgroundLayer=" + backgroundLayer +
                ", lsoAudioLayers=" + lsoAudioLayers +
                ", lsoEffects=" + lsoEffects +
                '}';
    }

    /**
     * One layer entry of any kind. Fields that are not set keep Java defaults, so a new LayerInfo
     * has speed 0, volume 0 and alpha 0, not 1. Apart from the false flags, only filterPosition
     * (-1) and transitionDurationUs (0) get explicit starting values.
     */
    public static class LayerInfo {
        public boolean isClip = false;
        public String srcPath;
        public long cutStartTime;
        public long cutEndTime;
        public boolean isReverser;
        public float speed;
        public String inAnim;
        public long inAnimDuration;
        public String outAnim;
        public long outAnimDuration;
        public boolean mirrorY;
        public boolean mirrorX;
        public float volume;
        public float liangDu;
        public float duiBi;
        public float baoHe;
        public float ruiHua;
        public float pingHeng;
        public float seDu;
        public float puGuang;
        public float rotation;
        public float positionX;
        public float positionY;
        public float width;
        public float height;
        public float alpha;
        public boolean isVideo = false;
        public boolean isGif = false;
        public String clipDrawableName;
        public long startTimeOfComp;
        public int backgroundColorId;
        /**
         * Nested text styling; it is null unless a caller assigns it.
         */
        public BitmapLayerInfo bitmapLayerInfo;
        public boolean loadEnd;
        public int filterPosition = -1;
        public boolean isMH;
        public boolean isShader;
        public String colorPath;
        /**
         * shaderPaths and shaderItems are kept as two separate lists and are never synced with
         * each other.
         */
        public List<String> shaderPaths;
        public String maskPath;
        public String path;
        public List<ShaderItem> shaderItems;
        public long transitionDurationUs = 0;
        public String transitionMaskPath;

        /**
         * Prints every field except isShader and shaderPaths. String fields are quoted, except
         * transitionMaskPath.
         */
        @Override
        public String toString() {
            return "LayerInfo{" +
                    "srcPath='" + srcPath + '\'' +
                    ", cutStartTime=" + cutStartTime +
                    ", cutEndTime=" + cutEndTime +
                    ", isReverser=" + isReverser +
                    ", speed=" + speed +
                    ", inAnim='" + inAnim + '\'' +
                    ", inAnimDuration=" + inAnimDuration +
                    ", outAnim='" + outAnim + '\'' +
                    ", outAnimDuration=" + outAnimDuration +
                    ", mirrorY=" + mirrorY +
                    ", mirrorX=" + mirrorX +
                    ", volume=" + volume +
                    ", liangDu=" + liangDu +
                    ", duiBi=" + duiBi +
                    ", baoHe=" + baoHe +
                    ", ruiHua=" + ruiHua +
                    ", pingHeng=" + pingHeng +
                    ", seDu=" + seDu +
                    ", puGuang=" + puGuang +
                    ", rotation=" + rotation +
                    ", positionX=" + positionX +
                    ", positionY=" + positionY +
                    ", width=" + width +
                    ", height=" + height +
                    ", alpha=" + alpha +
                    ", isClip=" + isClip +
                    ", isVideo=" + isVideo +
                    ", isGif=" + isGif +
                    ", clipDrawableName='" + clipDrawableName + '\'' +
                    ", startTimeOfComp=" + startTimeOfComp +
                    ", backgroundColorId=" + backgroundColorId +
                    ", bitmapLayerInfo=" + bitmapLayerInfo +
                    ", loadEnd=" + loadEnd +
                    ", filterPosition=" + filterPosition +
                    ", isMH=" + isMH +
                    ", colorPath='" + colorPath + '\'' +
                    ", maskPath='" + maskPath + '\'' +
                    ", path='" + path + '\'' +
                    ", shaderItems=" + shaderItems +
                    ", transitionDurationUs=" + transitionDurationUs +
                    ", transitionMaskPath=" + transitionMaskPath +
                    '}';
        }

    }


    /**
     * Text and font styling for a bitmap layer. Its alpha is an int, unlike the float alpha in
     * LayerInfo.
     */
    public static class BitmapLayerInfo {
        public String text;
        public boolean isText;
        public int textColor;
        public float textSize;
        public int alpha;
        public String fontPath;
        public int fontShade;
        public int fontShadeColor;
        public int fontBorder;
        public int fontBorderColor;

        @Override
        public String toString() {
            return "BitmapLayerInfo{" +
                    "text='" + text + '\'' +
                    ", isText=" + isText +
                    ", textColor=" + textColor +
                    ", textSize=" + textSize +
                    ", alpha=" + alpha +
                    ", fontPath='" + fontPath + '\'' +
                    ", fontShade=" + fontShade +
                    ", fontShadeColor=" + fontShadeColor +
                    ", fontBorder=" + fontBorder +
                    ", fontBorderColor=" + fontBorderColor +
                    '}';
        }
    }

    /**
     * One shader step with its own path list, a duration and a direction flag.
     */
    public static class ShaderItem {
        public List<String> paths;
        public long realDurationUS;
        public boolean outOrIn;

        /**
         * Stores the given list reference, not a copy, so later changes to the caller's list show
         * up here.
         */
        public ShaderItem(List<String> paths, long realDurationUS, boolean outOrIn) {
            this.paths = paths;
            this.realDurationUS = realDurationUS;
            this.outOrIn = outOrIn;
        }

        /**
         * Leaves out outOrIn and prints the duration under the key realDurationS.
         */
        @Override
        public String toString() {
            return "ShaderItem{" +
                    "paths=" + paths +
                    ", realDurationS=" + realDurationUS +
                    '}';
        }
    }
}
