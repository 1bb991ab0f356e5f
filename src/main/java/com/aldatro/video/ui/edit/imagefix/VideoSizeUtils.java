/*
 * Decides whether a video counts as 4K or larger by its shorter side, and whether such a video is
 * being handled on the single device model that needs an output-height limit.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.os.Build;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;

public class VideoSizeUtils {


    /**
     * 判断是否是4K以上视频
     */
    public static boolean isUhdVideo(String path) {
        // Unreadable info, a file type other than 0 or a missing first video stream dimension all
        // count as not 4K.
        NvsAVFileInfo fileInfo = KeyframeEditor.getAvFileInfo(path);
        if (fileInfo == null) {
            return false;
        }
        if (fileInfo.getAVFileType() == 0) {
            NvsSize dimension = fileInfo.getVideoStreamDimension(0);
            if (dimension == null) {
                return false;
            }
            // The shorter side is compared with 2160: 3840x2160 and 2160x3840 both pass, a square
            // 2160x2160 passes, and 2560x1440 does not.
            if (dimension.height >= dimension.width) {
                if (dimension.width >= 2160) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (dimension.height >= 2160) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否是 5061K_EEA 设备上的4K以上视频
     */
    public static boolean isUhdOnSpecialDevice(String path) {
        // Build.MODEL is checked first, so the file is only inspected on that device.
        if ("5061K_EEA".equals(Build.MODEL) && isUhdVideo(path)) {
            return true;
        }
        return false;
    }

}
