package util;

import android.content.Intent;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.RefreshLocalFontEvent;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.base.basetoolutilsmodule.log.LogUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/** The file the font tool's chooser (request 10003) returns: a ttf/otf font joins the local fonts. */
public class ImagePickHandler {

    public static void handleResult(JFTBaseActivity activity, Intent data) {
        if (data == null || data.getData() == null) return;
        try {
            String filePath = MediaFileUtils.getPathFromUri(activity, data.getData());
            String ext = FilenameUtils.getExtension(filePath).toLowerCase();
            // Only ttf and otf are accepted. The extension is compared in lower case.
            if (!ext.equals("ttf") && !ext.equals("otf")) {
                activity.showToast("请选择 ttf/otf 类型字体文件");
                return;
            }
            // Copied into files/fonts under its own file name, and the font list is then told to reload.
            String destPath = activity.getFilesDir() + "/fonts/" + new File(filePath).getName();
            FileUtils.copyFile(filePath, destPath);
            activity.getEventBus().post(new RefreshLocalFontEvent());
        } catch (Exception e) {
            LogUtils.exception(activity.logTag, e);
        }
    }
}
