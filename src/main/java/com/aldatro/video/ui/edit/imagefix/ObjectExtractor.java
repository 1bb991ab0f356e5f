/*
 * Runs an image cut-out flow from a user's pick to a local result file. startMatting checks the
 * free quota, opens the image picker and uploads the first pick. The returned URL goes to a server
 * edit request, whose answer is either a URL that is downloaded and copied into a media folder or
 * inline Base64 data that is saved as a PNG. Every branch ends by dismissing the shared
 * progressDialog, and successful branches hand a local path to PathCallback. startMatting creates
 * that dialog, so the private steps depend on it having run first.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import base.media.app.download.DownloadManager;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.ImageEffectsEffectsBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaPublisher;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.CardMessageDialog;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.List;

public class ObjectExtractor {
    private final String TAG = ObjectExtractor.class.getSimpleName();
    private JFTBaseActivity activity;
    /**
     * A new dialog is built on each startMatting call, and whichever step ends the run dismisses
     * it.
     */
    private CardMessageDialog progressDialog;

    public ObjectExtractor(JFTBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Sends the object_extract request for an uploaded image URL. A code of "0" with a url leads
     * to downloadResultImage, and a code of "0" with only inline data is decoded and saved here.
     * Any other outcome shows a toast and closes the dialog.
     */
    private void requestObjectExtract(String filePath, PathCallback pathCallback) {
        activity.activityHelper.editFaceAttr("object_extract", filePath, new RequestOptions(false, false, new ResponseCallback<Object>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.showToast("抠图失败，请稍后重试");
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(Object result, String tag, ResponseCallback<Object> callback) {
                try {
                    if (result instanceof ImageEffectsEffectsBean) {
                        ImageEffectsEffectsBean videoEffectResultBean = (ImageEffectsEffectsBean) result;
                        if ("0".equals(videoEffectResultBean.code)) {
                            if (!TextUtils.isEmpty(videoEffectResultBean.data.url)) {
                                downloadResultImage(videoEffectResultBean.data.url, pathCallback);
                            } else if (!TextUtils.isEmpty(videoEffectResultBean.data.data)) {
                                // Decoding and writing run on the app executor. Both outcomes come
                                // back through runOnMain before the dialog or callback is touched.
                                JFTBaseApplication.instance.getExecutor().execute(() -> {
                                    byte[] bytes = Base64.decode(videoEffectResultBean.data.data, Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    // The name is built from a hash of the current time, giving
                                    // each result its own extract_img_ file in the tmp download
                                    // dir.
                                    String fileName = "extract_img_" + HashUtils.md5Lower16(System.currentTimeMillis() + "") + ".png";
                                    boolean result2 = MediaFileUtils.saveBitmap(activity, bitmap, FileUtils.getTmpDownloadDir(), fileName);
                                    if (result2) {
                                        MainThreadHelper.getInstance().runOnMain(() -> {
                                            if (pathCallback != null) {
                                                progressDialog.dismiss();
                                                pathCallback.onPathReady(FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), fileName));
                                            }
                                        });
                                    } else {
                                        MainThreadHelper.getInstance().runOnMain(() -> {
                                            activity.showToast(JFTBaseApplication.instance.getResources().getString(R.string.toast_busy_and_try_again));
                                            progressDialog.dismiss();
                                        });
                                    }
                                });
                            } else {
                                activity.showToast("抠图失败，请稍后重试");
                                progressDialog.dismiss();
                            }
                        } else {
                            // A non-zero code shows the server's desc. Concatenating with "" turns
                            // a null desc into the text null instead of throwing.
                            activity.showToast("" + videoEffectResultBean.desc);
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the response is logged and ends the run.
                    LogUtils.exception(TAG, e);
                    activity.showToast("抠图失败，请稍后重试");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Object result) {

            }
        }));
    }

    /**
     * Passes the result URL and the movie download directory to DownloadManager.download. onSuccess hands its string
     * on to saveResultFile, and onFailure only closes the dialog.
     */
    private void downloadResultImage(String filePath, PathCallback pathCallback) {
        DownloadManager.download(filePath, FileUtils.getMovieDownloadDir(), new DownloadManager.DownloadCallback() {
            @Override
            public void onSuccess(String result) {
                if (activity != null)
                    progressDialog.dismiss();
                saveResultFile(result, pathCallback);
            }

            @Override
            public void onFailure() {
                if (activity != null)
                    progressDialog.dismiss();
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    /**
     * Copies the downloaded file into the camera directory, or into MediaFileHelper.videoDir when
     * that copy fails. Then, on the main thread, it scans the file, saves it through
     * MediaSaveHelper when it is an image, and reports the path where the copy landed. The base
     * name is read from sourceFile before the background task starts.
     */
    private void saveResultFile(String sourceFile, PathCallback pathCallback) {
        String fileName = FileUtils.getFileName(sourceFile);
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String videoFileName;
                    String imgFileName = fileName + ".png";
                    String suffix;
                    // A file with an extension that FileUtils.isImageFile rejects is named with
                    // .mp4. Anything else, including a file with no extension, gets .png.
                    if (!TextUtils.isEmpty(FilenameUtils.getExtension(sourceFile)) && !FileUtils.isImageFile(sourceFile)) {
                        videoFileName = fileName + ".mp4";
                        suffix = ".mp4";
                    } else {
                        videoFileName = fileName + ".png";
                        suffix = ".png";
                    }
                    File resultFile = new File(MediaFileHelper.getCameraDirectory() + "/" + videoFileName);
                    boolean copyFileResult = MediaFileUtils.copyFile(MediaFileHelper.getCameraDirectory(), videoFileName, sourceFile);
                    if (!copyFileResult) {
                        // When the camera copy fails, later steps use videoDir paths for the scan,
                        // the save and the reported result.
                        MediaFileUtils.copyFile(MediaFileHelper.videoDir, videoFileName, sourceFile);
                    }
                    // Copied into an effectively final local so the inner Runnable can read it.
                    String finalSuffix = suffix;
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (".mp4".equals(finalSuffix)) {
                                    if (!copyFileResult)
                                        MediaPublisher.scanFile(MediaFileHelper.videoDir + "/" + videoFileName, "video/mp4");
                                    else
                                        MediaPublisher.scanFile(resultFile.getAbsolutePath(), "video/mp4");
                                } else {
                                    // In this branch imgFileName and videoFileName are both
                                    // fileName plus ".png", so the scan and the save target the
                                    // file that was copied.
                                    if (!copyFileResult) {
                                        MediaPublisher.scanFile(MediaFileHelper.videoDir + "/" + imgFileName, "image/png");
                                        MediaSaveHelper.saveMediaFile(MediaFileHelper.videoDir + "/" + imgFileName, activity, "png");
                                    } else {
                                        MediaPublisher.scanFile(resultFile.getAbsolutePath(), "image/png");
                                        MediaSaveHelper.saveMediaFile(resultFile.getAbsolutePath(), activity, "png");
                                    }
                                }
                                progressDialog.dismiss();
                                // resultFile is reported after a successful camera copy. Otherwise
                                // the videoDir path is reported.
                                if (pathCallback != null) pathCallback.onPathReady(copyFileResult ? resultFile.getAbsolutePath() : MediaFileHelper.videoDir + "/" + videoFileName);
                            } catch (Exception e) {
                                LogUtils.exception(TAG, e);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }
        });
    }

    /**
     * Uploads the picked file under a random name into the once storage dir. The remote URL, not
     * remotePath, is passed on to requestObjectExtract. An upload failure shows a toast and closes
     * the dialog.
     */
    private void uploadImage(String filePath, PathCallback pathCallback) {
        progressDialog.setMessage("抠图处理中，请稍等");
        OssUploader.getInstance().uploadWithRandomName(activity, OssUploader.StorageDir.once, filePath, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess(String remotePath, String remoteUrl) {
                requestObjectExtract(remoteUrl, pathCallback);
            }

            @Override
            public void onFailure2() {
                activity.showToast("抠图失败，请稍后重试");
                progressDialog.dismiss();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onProgress(long bytesWritten, long contentLength) {

            }
        });
    }

    public void startMatting(PathCallback pathCallback) {
        // The run stops only when isRateLimited returns true for tag_matting_times and the user
        // session is not ready. In that case a toast and the VIP page replace the picker, and no
        // dialog is created.
        if (MediaUtils2.isRateLimited("tag_matting_times", 2L) && !UserSession.getInstance().isReady()) {
            activity.showToast("免费次数，已用完");
            activity.showVipPage("万物抠图");
            return;
        }
        // Built before the picker opens, because every later step dismisses this field.
        progressDialog = new CardMessageDialog(activity);
        MediaFileUtils.pickImage(activity, 1, true, true, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    // Only the first pick is used. An empty list throws inside the try and is only
                    // logged, so the run ends with no upload.
                    LocalMedia localMedia = result.get(0);
                    String filePath = localMedia.getRealPath();
                    uploadImage(filePath, pathCallback);
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Receives the local result path. Both callers invoke it from inside runOnMain.
     */
    public interface PathCallback {
        void onPathReady(String filePath);
    }
}
