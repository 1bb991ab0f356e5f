/*
 * Response model for effect lists: a BaseResponse with a list of Items, each describing one
 * effect. Items with type -1000 or below count as local. getTypeForLocalEffect maps local items to
 * VideoEffects.EffectsType values, and two static factories build the built-in magnifier items.
 */
package com.aldatro.video.model;

import com.base.basemodule.model.BaseResponse;
import com.aldatro.video.ui.template.model.VideoEffects;

import java.util.List;

public class EffectInfoBean extends BaseResponse {

    public List<Item> data;

    public static class Item {
        public String name;
        public String nameEng;
        public String zipUrl;
        public String previewUrl;
        public int type;
        public boolean loop;
        public String supportOs;
        public String categoryId;
        public float position;

        /**
         * Neither factory sets realStart or realDuration, so both start at 0.
         */
        public long realStart;
        public long realDuration;

        // Local effects use type values of -1000 and below
        public boolean isLocal(){
            return type <= -1000;
        }

        /**
         * Only -1000 and -1001 map to real types. -1002 counts as local by isLocal yet maps to
         * none, and so does any non-local type such as 3.
         */
        public VideoEffects.EffectsType getTypeForLocalEffect(){
            switch (type){
                case -1000: return VideoEffects.EffectsType.magnifier;
                case -1001: return VideoEffects.EffectsType.dashMagnifier;
                default: return VideoEffects.EffectsType.none;
            }
        }
        /**
         * Returns a new Item on each call, so callers may change it freely. zipUrl is an empty
         * string rather than null, and both factories use the same categoryId.
         */
        public static Item getMagnifierItem(){
            Item item = new Item();
            item.name = "放大镜";
            item.nameEng = "Magnifier";
            item.previewUrl = "http://assets.sample-media.example/effects/gif/e7c7f0ed3978307967e5ba8224c2881.JPG";
            item.type = -1000;
            item.loop = false;
            item.categoryId = "5ed5044e1ee0c46a5f39b5f9";
            item.zipUrl = "";
            return item;
        }

        /**
         * Same as getMagnifierItem but with type -1001, which getTypeForLocalEffect maps to
         * dashMagnifier.
         */
        public static Item getDashMagnifierItem(){
            Item item = new Item();
            item.name = "虚线放大镜";
            item.nameEng = "DashMagnifier";
            item.previewUrl = "http://assets.sample-media.example/effects/gif/e7c7f0ed3978307967e5ba8224c2882.JPG";
            item.type = -1001;
            item.loop = false;
            item.categoryId = "5ed5044e1ee0c46a5f39b5f9";
            item.zipUrl = "";
            return item;
        }
        @Override
        public String toString() {
            return "Item{" +
                    "name='" + name + '\'' +
                    ", nameEng='" + nameEng + '\'' +
                    ", zipUrl='" + zipUrl + '\'' +
                    ", previewUrl='" + previewUrl + '\'' +
                    ", type=" + type +
                    ", loop=" + loop +
                    ", supportOs='" + supportOs + '\'' +
                    ", categoryId='" + categoryId + '\'' +
                    ", position=" + position +
                    ", realStart=" + realStart +
                    ", realDuration=" + realDuration +
                    '}';
        }
    }
}
