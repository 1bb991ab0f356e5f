/*
 * Measures files and directories in bytes and formats byte counts as readable text. getFileSize
 * either sums a directory recursively or reads one file's length, then convertSize scales the byte
 * total into the requested unit in 1024-based steps. formatSize works on its own from a raw count
 * and picks the largest unit that keeps the value at least 1.
 */
package com.aldatro.video.utils;

import android.icu.text.DecimalFormat;

import com.base.basetoolutilsmodule.log.LogUtils;

import java.io.File;
import java.math.BigDecimal;

public class FileSizeUtils {
    private static final String TAG = FileSizeUtils.class.getSimpleName();
    //字节
    public static final int SIZETYPE_B = 1;
    //千字节
    public static final int SIZETYPE_KB = 2;
    //兆
    public static final int SIZETYPE_M = 3;
    //吉
    public static final int SIZETYPE_GB = 4;

    /**
     * Divides the byte count by 1024 once for each step above bytes, so 1536 with SIZETYPE_KB
     * gives 1.5. A sizeType outside 1..4 matches no case and returns 0.
     */
    private static double convertSize(long size, int sizeType) {
        double temp = 0;
        switch (sizeType) {
            case SIZETYPE_B://获取文件大小单位为B的double值  
                temp = new BigDecimal(size).doubleValue();
                break;
            case SIZETYPE_KB://获取文件大小单位为KB的double值  

                temp = new BigDecimal(size).doubleValue() / 1024;
                break;
            case SIZETYPE_M://获取文件大小单位为M的double值  

                temp = new BigDecimal(size).doubleValue() / (1024 * 1024);
                break;
            case SIZETYPE_GB://获取文件大小单位为GB的double值

                temp = new BigDecimal(size).doubleValue() / (1024 * 1024 * 1024);
                break;
        }
        return temp;
    }

    public static String formatSize(long fileS) {
        // "#.00" always prints two decimals, so 512 gives "512.00B" and 1536 gives "1.50KB". Zero
        // is special-cased to "0B", and a negative count falls into the byte branch.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static double getFileSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        // blockSize is assigned only after a helper returns, so an exception during the walk is
        // logged and leaves it at 0, and 0 is what gets converted and returned.
        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
            } else {
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return convertSize(blockSize, sizeType);
    }

    /**
     * 取得文件大小，文件不存在时创建空文件
     */
    private static long getFileLength(File f) throws Exception {
        // A missing path reports 0 bytes and an empty file is created there, so asking for the
        // size of a nonexistent path also creates it.
        long size = 0;
        if (f.exists()) {
            size = f.length();
        } else {
            f.createNewFile();
        }
        return size;
    }

    /**
     * 递归求取目录大小
     */
    private static long getDirectorySize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }
}
