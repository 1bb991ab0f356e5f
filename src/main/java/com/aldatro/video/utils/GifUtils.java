/*
 * Decodes a GIF frame by frame and writes each frame as an image file into a target directory,
 * returning the paths in frame order. If any frame has a positive delay, the first such delay is
 * saved in seconds to config.json next to the frames.
 */
package com.aldatro.video.utils;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;

import com.base.networkmodule.request.BitmapUtils2;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.waynejo.androidndkgif.GifDecoder;
import com.waynejo.androidndkgif.GifImage;
import com.waynejo.androidndkgif.GifImageIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * gif工具类
 */
public class GifUtils {

    public static List<String> extractGifFrames(String sourcePath, String targetPath, int maxCount) {
        if (!new File(targetPath).exists()) {
            new File(targetPath).mkdirs();
        }
        List<String> list = new ArrayList<>();
        GifDecoder decoder = new GifDecoder();
        GifImageIterator iter = decoder.loadUsingIterator(sourcePath);
        int index = 0;
        long duration = 0L;
        // A maxCount of zero or less means no limit. Null frames are skipped without advancing
        // index.
        while (iter.hasNext() && (maxCount <= 0 || index < maxCount)) {
            GifImage next = iter.next();
            if (next != null) {
                Bitmap bitmap = next.bitmap;
                String name = "a" + index + ".jpg";
                // Pads the index to three digits so the names sort in frame order: 7 gives
                // a007.jpg, 42 gives a042.jpg and 123 gives a123.jpg.
                if (index < 10)
                    name = "a00" + index + ".jpg";
                else if (index < 100)
                    name = "a0" + index + ".jpg";
                BitmapUtils2.saveBitmapAsPng(bitmap, targetPath + "/" + name);
                list.add(targetPath + "/" + name);
                if (duration == 0 && next.delayMs > 0)
                    duration = next.delayMs;
                index++;
            }
        }
        iter.close();
        if (duration > 0) {
            JsonObject resultJson = new JsonObject();
            // Converts milliseconds to seconds, so a 40 ms delay is stored as 0.04.
            resultJson.addProperty("frameDuration", duration / 1000f);
            FileUtils.writeStringToFile(FileUtils.joinPaths(targetPath, "config.json"), resultJson.toString());
        }
        return list;
    }
}
