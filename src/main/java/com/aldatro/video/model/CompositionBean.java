/*
 * Gson-mapped composition model: the JSON key "super" is read into superBean. superBean holds
 * assets, attached music, background, effects, layers and text entities, next to a size array and
 * a real total duration in microseconds. BackgroundEnv, Metadata, AssetAnimation, EffectBean,
 * RemoteEffect, LayerBean and VideoAdjustBean are non-static inner classes; the other nested
 * classes are static.
 */
package com.aldatro.video.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class CompositionBean {
    /**
     * "super" is a Java keyword and cannot be a field name, so the annotation maps that JSON key
     * onto superBean.
     */
    @SerializedName("super")
    public SuperBean superBean;

    /**
     * 真实总时长 单位us
     */
    public long realDurationUs;

    public int[] size;

    public static class SuperBean {
        public String uuid;
        public List<Object> videoTextEntities;
        public List<AssetBean> assets;
        public List<AttachedMusic> attachedMusic;
        public BackgroundEnv backgroundEnv;
        public List<EffectBean> effects;
        public List<LayerBean> layers;
        /**
         * Leaves effects and layers out of the printed text.
         */
        @Override
        public String toString() {
            return "SuperBean{" +
                    "uuid='" + uuid + '\'' +
                    ", videoTextEntities=" + videoTextEntities +
                    ", assets=" + assets +
                    ", backgroundEnv=" + backgroundEnv +
                    ", attachedMusic=" + attachedMusic +
                    '}';
        }
    }

    public static class AttachedMusic {
        public float startTime;
        /**
         * Music is created up front, so a new AttachedMusic never starts with a null music even
         * before url or duration are set.
         */
        public Music music = new Music();
        public float musicTrimRangeStart;
        public float musicTrimRangeEnd;
    }

    public static class Music {
        public String url;
        public float duration;
    }

    /**
     * Non-static inner class, so creating one directly needs an enclosing CompositionBean
     * instance.
     */
    public class BackgroundEnv {
        public String color;
        public boolean realtimeBlur;
        public float factor;
    }

    /**
     * One clip's trim range, placement, volume, source URI, animation, blend, metadata and adjust
     * settings; its Metadata, AssetAnimation and VideoAdjustBean types are inner classes of
     * CompositionBean.
     */
    public static class AssetBean {
        public String assetId;
        public float trimStart;
        public float trimEnd;
        public float realStartTime;
        public float realDuration;
        public float volume;
        public String compositionUri;
        public boolean clipAnimationFullscreen;
        public int clipAnimationIn;
        public BlendBean blendBean;
        public Metadata metadata;
        public AssetAnimation assetAnimation;
        public boolean isLayerReplace;
        public int[] size;
        public boolean replaceable;
        public VideoAdjustBean videoAdjust;

        /**
         * Omits assetId, blendBean, metadata, isLayerReplace and videoAdjust; size goes through
         * Arrays.toString so its elements print rather than the array's identity.
         */
        @Override
        public String toString() {
            return "AssetBean{" +
                    "trimEnd=" + trimEnd +
                    ", trimStart=" + trimStart +
                    ", compositionUri='" + compositionUri + '\'' +
                    ", volume=" + volume +
                    ", clipAnimationFullscreen=" + clipAnimationFullscreen +
                    ", size=" + Arrays.toString(size) +
                    ", replaceable=" + replaceable +
                    ", clipAnimationIn=" + clipAnimationIn +
                    ", realStartTime=" + realStartTime +
                    ", realDuration=" + realDuration +
                    ", assetAnimation=" + assetAnimation +
                    '}';
        }
    }

    public class Metadata {
        public float scale;
        public float[] center;
    }

    public class AssetAnimation {
        public int animation;
        public String remoteAnimationUrl;
        public float duration;
        public boolean realtimeBlur;

        /**
         * Leaves realtimeBlur out of the printed text.
         */
        @Override
        public String toString() {
            return "AssetAnimation{" +
                    "animation=" + animation +
                    ", remoteAnimationUrl='" + remoteAnimationUrl + '\'' +
                    ", duration=" + duration +
                    '}';
        }
    }

    public class EffectBean {
        public RemoteEffect remoteEffect;
        public float start;
        public float end;
        public int type;
    }

    public class RemoteEffect {
        public String uri;
        public int type;
        public String url;
        public float volume;

        /**
         * Prints only url and type; uri and volume are left out.
         */
        @Override
        public String toString() {
            return "RemoteEffect{" +
                    "url='" + url + '\'' +
                    ", type=" + type +
                    '}';
        }
    }

    /**
     * Layer entry nesting an AssetBean, a float array of start times and a remote effect.
     */
    public class LayerBean {
        public AssetBean asset;
        public float[] startTime;
        public RemoteEffect remoteEffect;
    }

    public class VideoAdjustBean {
        public int blend;
    }
}
