/*
 * Holds a list of draft entries. Each entry pairs display details (name, creation time, duration,
 * thumbnail path) with a DraftsBean and an enable flag. The constructor sets every field except
 * enable, which starts false.
 */
package com.aldatro.video.model;

import java.util.List;

public class AllDraftsBeans {

    public List<DraftsItem> items;

    @Override
    public String toString() {
        return "AllDraftsBeans{" +
                "items=" + items +
                '}';
    }

    public static class DraftsItem {

        public String name;//草稿名称
        public long createTime;
        public long duration;
        public String thumbnailImg;
        public DraftsBean draftsBean;
        public boolean enable;

        public DraftsItem(String name, long createTime, long duration, String thumbnailImg, DraftsBean draftsBean) {
            this.name = name;
            this.createTime = createTime;
            this.duration = duration;
            this.thumbnailImg = thumbnailImg;
            this.draftsBean = draftsBean;
        }

        /**
         * Leaves enable out of the printed text, so two items that differ only in that flag print
         * the same.
         */
        @Override
        public String toString() {
            return "DraftsItem{" +
                    "name='" + name + '\'' +
                    ", createTime=" + createTime +
                    ", duration=" + duration +
                    ", thumbnailImg='" + thumbnailImg + '\'' +
                    ", draftsBean=" + draftsBean +
                    '}';
        }
    }
}
