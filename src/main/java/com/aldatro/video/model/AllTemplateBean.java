/*
 * Lists template entries and lets one be duplicated on disk. copy() clones the folder holding
 * composition.json into a sibling folder named from a hash of the current time. It then fills a
 * new item with the copied paths, a bumped name from copyName and a fresh creation time. A failure
 * to create or copy that folder makes copy() return null.
 */
package com.aldatro.video.model;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.CompositionType;
import com.aldatro.video.utils.HashUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AllTemplateBean {

    public List<TemplateItem> items = new ArrayList<>();

    public static class TemplateItem {
        /**
         * composition.json 的路径
         */
        public String compositionPath;
        /**
         * 模板名
         */
        public String name;
        /**
         * 创建时间，时间戳
         */
        public long createTime;
        /**
         * 模板类型
         */
        @CompositionType
        public int type = 0;
        /**
         * 模板时长
         */
        public long duration;

        public long fileSize;

        /**
         * 模板预览文件路径
         */
        public String thumbnailImg;


        /**
         * 模板内容
         */
        public String content;
        /**
         * 模板的文件夹路径
         */
        public String templateFolder;

        @Override
        public String toString() {
            return "TemplateItem{" +
                    "compositionPath='" + compositionPath + '\'' +
                    ", name='" + name + '\'' +
                    ", createTime=" + createTime +
                    ", duration=" + duration +
                    ", thumbnailImg='" + thumbnailImg + '\'' +
                    '}';
        }

        public TemplateItem copy() {
            TemplateItem ti = new TemplateItem();
            File compositionFile = new File(compositionPath);
            File compositionDir = compositionFile.getParentFile();
            // Without a grandparent folder there is nowhere to put a sibling copy, so the new item
            // reuses the source's paths and nothing is written to disk.
            if (compositionDir == null || compositionDir.getParentFile() == null) {
                ti.compositionPath = compositionPath;
                ti.templateFolder = templateFolder;
            } else {
                // The folder name comes from hashing the current millisecond time, lower-cased;
                // mkdirs returns false if that folder already exists, and the copy then fails.
                String templateHash = HashUtils.md5Upper16("" + System.currentTimeMillis()).toLowerCase();
                String copyFolder = FileUtils.joinPaths(compositionDir.getParentFile().getAbsolutePath(), templateHash);
                File cf = new File(copyFolder);
                if (!cf.mkdirs()) {
                    return null;
                }

                // Any non-zero result from copyDirectory counts as failure and yields null.
                if (FileUtils.copyDirectory(compositionDir.getAbsolutePath(), copyFolder) != 0) {
                    return null;
                }

                ti.compositionPath = FileUtils.joinPaths(copyFolder, "composition.json");
                ti.templateFolder = copyFolder;
            }

            ti.name = copyName(name);
            ti.type = type;
            ti.createTime = System.currentTimeMillis();
            ti.duration = duration;
            ti.thumbnailImg = thumbnailImg;
            ti.content = content;

            return ti;
        }

        /**
         * Bumps a trailing number in parentheses: "Trip(2)" becomes "Trip(3)", "Trip" becomes
         * "Trip(2)", and an empty name becomes the current month-day hour:minute followed by
         * "(2)". A null name throws on isEmpty.
         */
        String copyName(String name) {
            if (name.isEmpty()) {
                Date d = new Date();
                return "" + new SimpleDateFormat("MM-dd HH:mm").format(d) + "(2)";
            }

            if (!name.contains("(") || !name.endsWith(")"))
                return name + "(2)";

            // Splitting on every "(" must give exactly two parts, so "A(b)(2)" splits into three
            // and just gains "(2)".
            String[] ss = name.split("\\(");
            if (ss.length != 2)
                return name + "(2)";
            String suffix = ss[1];

            suffix = suffix.substring(0, suffix.length() - 1);
            if (suffix.length() > 0) {
                try {
                    // A non-numeric suffix such as "Trip(copy)" makes parseInt throw and falls
                    // back to appending "(2)".
                    int count = Integer.parseInt(suffix) + 1;
                    return ss[0] + String.format(Locale.getDefault(), "(%d)", count);
                } catch (Exception e) {
                    LogUtils.error("Draft", "copy name error: " + name);
                    return name + "(2)";
                }
            } else {
                // An empty pair, as in "Trip()", gives "Trip()(2)".
                return name + "(2)";
            }
        }
    }

}
