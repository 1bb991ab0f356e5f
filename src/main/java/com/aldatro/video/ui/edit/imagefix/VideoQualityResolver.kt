/*
 * Picks a quality key from a file's width/height ratio, read as an image or a video size: ratios
 * of 3:4 and above give "v1080p", 9:16 up to 3:4 gives "v720p", and narrower than 9:16 gives
 * "V_9_18".
 */
package com.aldatro.video.ui.edit.imagefix

import android.util.Size
import com.luck.picture.lib.tools.MediaUtils
import com.aldatro.video.ui.editor.file.FileUtils
import com.aldatro.video.utils.MediaUtils2

/**
 * 根据素材宽高比选择输出分辨率。
 */
class VideoQualityResolver {
    companion object {
        fun resolveQuality(filePath: String): String {

            var size = Size(720, 1280)
            if (FileUtils.isImageFile(filePath)) {
                size = MediaUtils2.getImageSize(filePath)
            } else {
                val videoSizeForUrl = MediaUtils.getVideoSizeForUrl(filePath)
                size = Size(videoSizeForUrl[0], videoSizeForUrl[1])
            }

            // E.g. 1080x1920 gives 0.5625, which is not below 9/16 but is below 3/4, so the result
            // is "v720p". A zero height yields Infinity or NaN, and both end at "v1080p".
            val radio = size.width.toFloat() / size.height

            if (radio >= 1) {
                return "v1080p"
            } else {
                if (radio < (9f / 16f)) {
                    return "V_9_18"
                } else if (radio < (3f / 4f)) {
                    return "v720p"
                }
            }
            return "v1080p"
        }
    }
}
