/*
 * Produces a cut-out version of an image and hands back a local file path through ResultCallback.
 * The path is cached in the app settings under a hash of the inputs. cutoutImage checks that cache
 * first. With url "face" the image is segmented on the device. Otherwise Glide decodes it,
 * processFace can run face detection, and the image is compressed, uploaded and sent to the server
 * by processRemoteImage. The server's reply is either a result address, which downloadImage
 * fetches and gives the uploaded file's extension, or Base64 image data, which is decoded and
 * saved as a PNG.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.media.app.download.DownloadManager;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.request.BitmapUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.ImageEffectsEffectsBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * 描述：图片抠图
 */

public class ImageCutout {
    private static final String TAG = "a1";
    private final JFTBaseActivity activity;

    /**
     * Reports the progress of one cutoutImage call. start fires just before fresh work begins and
     * is skipped on a cache hit, success carries a local file path, and error carries a message.
     * That message may come from a caught exception or a Volley error, so it can be null.
     */
    public interface ResultCallback {
        void start();

        void success(String newFilepath);

        void error(String msg);
    }

    public ImageCutout(JFTBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks the server, through the activity helper, for the cut-out of the uploaded image at
     * requestUrl, passing url through unchanged. requestUrl also supplies the extension used when
     * a returned address is downloaded.
     */
    private void processRemoteImage(String url, String requestUrl, String cacheKey, ImageCutout.ResultCallback callback) {
        // 从服务器获取抠图结果
        activity.activityHelper.editFaceAttr(url, requestUrl,
                new RequestOptions(false, false, new CacheableResponseListener<ImageEffectsEffectsBean>() {
                    @Override
                    public void onSuccess(ImageEffectsEffectsBean imageEffectsEffectsBean, String s, ResponseCallback<ImageEffectsEffectsBean> responseInfo) {
                        super.onSuccess(imageEffectsEffectsBean, s, responseInfo);
                        try {

                            // A null response or null data object throws here, and the catch below
                            // turns that into an error callback carrying the exception message.
                            if (!TextUtils.isEmpty(imageEffectsEffectsBean.data.url)) {// 结果为图片地址，下载到本地
                                downloadImage(imageEffectsEffectsBean.data.url, FilenameUtils.getExtension(requestUrl), cacheKey, callback);
                            } else if (!TextUtils.isEmpty(imageEffectsEffectsBean.data.data)) {

                                // Base64 decoding, bitmap decoding and PNG writing run on the
                                // application executor, and only the success callback is posted
                                // back to the main thread.
                                JFTBaseApplication.instance.getExecutor().execute(() -> {
                                    byte[] bytes = Base64.decode(imageEffectsEffectsBean.data.data, Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    String tmpCutoutPath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), FileUtils.generateRandomPngName());
                                    FileUtils.saveBitmapAsPng(bitmap, tmpCutoutPath);
                                    MainThreadHelper.getInstance().runOnMain(() -> {
                                        if (callback != null) {
                                            callback.success(tmpCutoutPath);
                                        }
                                    });
                                });
                            } else {
                                if (callback != null) {
                                    callback.error("数据获取失败");
                                }
                                LogUtils.error(TAG, requestUrl + " ： 数据无法获取");
                            }

                        } catch (Exception e) {
                            LogUtils.exception(TAG, e);
                            if (callback != null) {
                                callback.error(e.getMessage());
                            }
                        }
                    }

                    // Network and server failures end here: the Volley message is reported to the
                    // callback and logged together with requestUrl.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        if (callback != null) {
                            callback.error(volleyError.getMessage());
                        }
                        LogUtils.error(TAG, requestUrl + " ：" + volleyError.getMessage());
                    }
                }));
    }

    /**
     * Runs on-device segmentation of the image at requestUrl and keeps only the foreground bitmap,
     * written as a PNG. Its path is stored under cacheKey, so the next cutoutImage call with the
     * same inputs returns it directly.
     */
    private void cutoutLocalImage(String requestUrl, String cacheKey, ImageCutout.ResultCallback callback) {
        // 使用华为抠图分割库服务进行本地抠图
        com.aldatro.video.ui.audiofx.ImageSegmenter.getInstance().segmentFromUrl(activity, requestUrl, res -> {
            if (res.foreground != null) {
                String tmpCutoutPath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), FileUtils.generateRandomPngName());
                FileUtils.saveBitmapAsPng(res.foreground, tmpCutoutPath);
                // Checking for the file afterwards is how a failed save is detected, because the
                // save call's own outcome is not inspected.
                if (new File(tmpCutoutPath).exists()) {
                    if (callback != null) {
                        JFTBaseApplication.instance.getSettings().putString(cacheKey, tmpCutoutPath);
                        callback.success(tmpCutoutPath);
                    }
                } else {
                    if (callback != null) {
                        callback.error("本地抠图失败");
                    }
                }
            } else if (callback != null) {
                callback.error("本地抠图失败");
            }
        });
    }

    /**
     * Decodes requestUrl into a bitmap with Glide, tied to the activity, then hands it to
     * processFace. A load failure reports an error and nothing is uploaded.
     */
    private void loadAndDetectFace(String url, String requestUrl, boolean useFaceDetection, String cacheKey, ImageCutout.ResultCallback callback) {
        Glide.with(activity).asBitmap().load(requestUrl).into(new SimpleTarget<Bitmap>() {
            private void showNoFace(ImageCutout.ResultCallback callback) {
                activity.showToast("未检测到人脸");
                if (callback != null) {
                    callback.error("未检测到人脸");
                }
            }

            // With useFaceDetection false, the image goes straight to compression and upload
            // without face detection.
            private void processFace(boolean useFaceDetection, Bitmap bitmap, ImageCutout.ResultCallback callback, String requestUrl, String url, String cacheKey) {
                // This method runs on the executor, so when detection is on and finds no face, the
                // toast and error are posted to the main thread.
                if (useFaceDetection && !MediaUtils2.detectFace(bitmap)) {
                    MainThreadHelper.getInstance().runOnMain(() -> showNoFace(callback));
                    return;
                }
                try {
                    // The compressed copy is named from HashUtils.md5Lower16(requestUrl), so the
                    // same source always maps to the same cache file and a later run overwrites
                    // it.
                    String filename = MediaFileHelper.getCacheDirPath(activity) + "/img/" + HashUtils.md5Lower16(requestUrl) + ".png";
                    // If compression returns false, the original requestUrl is uploaded instead,
                    // so the chain continues rather than ending in an error.
                    if (BitmapUtils2.compressImage(requestUrl, 200, filename)) {
                        uploadImage(url, filename, cacheKey, callback);
                    } else {
                        uploadImage(url, requestUrl, cacheKey, callback);
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                    if (callback != null) {
                        callback.error(e.getMessage());
                    }
                }
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Glide delivers the bitmap on the main thread, so detection and compression are
                // moved to the executor to keep that thread free.
                JFTBaseApplication.instance.getExecutor().execute(() -> processFace(useFaceDetection, resource, callback, requestUrl, url, cacheKey));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.error("图片加载失败");
                }
            }


        });
    }

    /**
     * ext comes from FilenameUtils.getExtension(requestUrl) in processRemoteImage.
     */
    private void downloadImage(String url, String ext, String cacheKey, ImageCutout.ResultCallback callback) {
        // Fetches the server's result address into the temporary download directory, then reports
        // the final path and caches it under cacheKey.
        DownloadManager.download(url, FileUtils.getTmpDownloadDir(), new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.error("下载图片失败！");
                }
            }

            @Override
            public void onSuccess(String path) {
                if (callback != null) {
                    // Unless FilenameUtils.isExtension(path, ext) holds, the download is copied to a file in the same
                    // directory named FilenameUtils.getBaseName(path) + "." + ext, and the original is deleted. The
                    // copy's path is what gets reported and cached.
                    if (!FilenameUtils.isExtension(path, ext)) {
                        File f = new File(path);

                        // For example, a download at /tmp/x/abc.jpg with ext png becomes
                        // /tmp/x/abc.png.
                        String newPath = f.getParent() + File.separator + FilenameUtils.getBaseName(path) + "." + ext;
                        FileUtils.copyFile(path, newPath);
                        FileUtils.deleteFileOrDirectory(path);
                        callback.success(newPath);
                        JFTBaseApplication.instance.getSettings().putString(cacheKey, newPath);
                    } else {
                        callback.success(path);
                        JFTBaseApplication.instance.getSettings().putString(cacheKey, path);
                    }
                }
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /**
     * Uploads the file at filename under a random name to the once storage directory, and upload
     * progress is ignored. The address returned in onSuccess, not filename, becomes the requestUrl
     * that processRemoteImage sends to the server and takes its extension from.
     */
    private void uploadImage(String url, String filename, String cacheKey, ImageCutout.ResultCallback callback) {
        OssUploader.getInstance().uploadWithRandomName(activity, OssUploader.StorageDir.once, filename, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess(String imageKey, String requestUrl) {
                processRemoteImage(url, requestUrl, cacheKey, callback);

            }

            @Override
            public void onFailure2() {
                if (callback != null) {
                    callback.error("上传失败！");
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onProgress(long seek, long total) {

            }
        });
    }

    /**
     * Looks up a cached result for this pair of inputs before doing any work. A stored path is
     * returned as it is, without checking that the file still exists.
     */
    public void cutoutImage(String requestUrl, String url, boolean useFaceDetection, ImageCutout.ResultCallback callback) {
        // The key hashes requestUrl and url joined by the — character, so the same image cut with
        // a different url gets its own entry. For example, requestUrl /a.jpg with url face hashes
        // the string /a.jpg—face.
        String cacheKey = HashUtils.md5Upper16(requestUrl + "—" + url);
        String tmpCutoutPath = JFTBaseApplication.instance.getSettings().getString(cacheKey);
        if (!StringUtils2.isEmpty(tmpCutoutPath)) {
            if (callback != null) {
                callback.success(tmpCutoutPath);
            }
            return;
        }
        // A switch on a null String throws NullPointerException, so url must not be null. The
        // value face selects on-device segmentation, and any other value goes through decoding,
        // upload and the server.
        switch (url) {
            case "face":
                // 本地抠图
                if (callback != null) {
                    callback.start();
                }
                cutoutLocalImage(requestUrl, cacheKey, callback);
                break;
            default:
                // 进行人脸检测
                if (callback != null) {
                    callback.start();
                }
                loadAndDetectFace(url, requestUrl, useFaceDetection, cacheKey, callback);
                break;
        }
    }

}
