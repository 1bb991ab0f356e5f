/*
 * Starts the Croppy crop screen from an Activity, building file URIs for source and result through
 * FileUtils. Both methods pass the given aspect ratio, an empty tool list and a gray_bg theme.
 * startCrop falls back to cropCache.jpg in the temporary download directory when no result path is
 * given, and startCropToDestination always uses the given path and sets the last request flag to
 * true.
 */
package com.aldatro.video.ui.edit.imagefix

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import com.elvalia.croppylib.Croppy
import com.elvalia.croppylib.main.CropRequest
import com.elvalia.croppylib.main.CroppyTheme
import com.aldatro.video.R
import com.aldatro.video.ui.editor.file.FileUtils
import java.io.File

/**
 * 图片裁剪
 *
 */
class ImageCropper {

    companion object {

        /**
         * imgPathResult 为空时，结果保存到临时目录下的 cropCache.jpg
         */
        fun startCrop(context: Activity, imgPath: String, imgPathResult: String, aspectRatio:Int) {
            // 图片源
            val sourceUri = FileUtils.getFileUri(context, File(imgPath))
            var resultUri: Uri
            // 如果没有制定裁剪后的图片路径，则用默认的
            resultUri  = if (TextUtils.isEmpty(imgPathResult)){
                FileUtils.getFileUri(context,  File(FileUtils.getTmpDownloadDir() + "/cropCache.jpg"))
            }else {
                FileUtils.getFileUri(context, File(imgPathResult))
            }
            // An ArrayList<Nothing> can never hold an element, so the tool list passed to Croppy
            // is always empty.
            val toolTypes = ArrayList<Nothing>()
            val theme = CroppyTheme(R.color.gray_bg)
            // Same request as in startCropToDestination except for the last flag, which is false
            // here.
            val cropRequest = CropRequest.Manual(sourceUri,resultUri,aspectRatio,toolTypes, theme, false,)
            // 开始裁剪
            Croppy.start(context, cropRequest)
        }

        /**
         * Unlike startCrop there is no fallback path, so imgPathResult must name the result file.
         */
        fun startCropToDestination(context: Activity, imgPath: String, imgPathResult: String, aspectRatio:Int) {
            // 图片源
            val sourceUri = FileUtils.getFileUri(context, File(imgPath))
            val resultUri = FileUtils.getFileUri(context,  File(imgPathResult))
            val toolTypes = ArrayList<Nothing>()
            val theme = CroppyTheme(R.color.gray_bg)
            val cropRequest = CropRequest.Manual(sourceUri,resultUri,aspectRatio,toolTypes, theme, true,)
            Croppy.start(context, cropRequest)
        }

        var lastCropPath = ""
    }
}
