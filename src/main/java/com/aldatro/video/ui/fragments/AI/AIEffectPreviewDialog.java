/*
 * Bottom dialog that previews one image effect item and then runs that effect on a photo the user
 * picks. The item's snapshot plays as a looping PAG animation or loads as a Glide image. The
 * action button runs through a login check, a one-time reward ad and a membership check. It then
 * picks one image, checks it for a face when the item needs one, compresses it, uploads it to OSS
 * and requests the effect with the uploaded URL. The server returns either a URL, which is
 * downloaded under a progress dialog, or base64 image data, which is decoded on the app executor.
 * Either way the result is saved to the gallery and its path kept in resultPath. Work off the main
 * thread posts its UI changes through MainThreadHelper, and the action button's text, enabled
 * state and listener follow each stage, ending as a share button on success.
 */
package com.aldatro.video.ui.fragments.AI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.request.BitmapUtils2;
import com.base.networkmodule.request.ServerMessageError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.ImageEffectsEffectsBean;
import com.aldatro.video.model.ImageEffectsListBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.imgeffects.ImageEffectsPreviewFragment;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaScanUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.RoundedCornerTransformation;

import java.lang.reflect.Field;
import java.util.List;

import org.libpag.PAGView;

import base.media.app.download.DownloadManager;

public class AIEffectPreviewDialog extends DialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = AIEffectPreviewDialog.class.getSimpleName();

    /**
     * Effect being previewed. It stays null with the no-arg constructor, which is also what the
     * system uses when it recreates the fragment. In that case loadSnapshot, applyEffect and the
     * picked-image callback all return early.
     */
    private ImageEffectsListBean.Item item;
    /**
     * Created in initViews from the host activity. requestEffect calls it, so the view must be
     * created first.
     */
    public ApiRequests uploader;
    private TextView titleView;
    private Button actionButton;
    private ImageView closeButton;
    private PAGView pagView;
    ImageView previewImage;
    /**
     * Type taken from the effect response. If it is empty or "image", the result is shared as an
     * image; any other value shares it as a video.
     */
    private String resultType;

    public AIEffectPreviewDialog() {
        // 空的无参构造
    }

    /**
     * Stores the effect only; the views are filled from it later, in initViews.
     */
    public AIEffectPreviewDialog(ImageEffectsListBean.Item current) {
        item = current;
    }

    /**
     * Loading dialog built on first use and shared by downloadResult and requestEffect. Only the
     * download shows progress on it. The download callbacks and saveBase64Image dismiss it when
     * they finish.
     */
    private MProgressBarDialog progressDialog;

    /**
     * 加载封面
     */
    private void loadSnapshot() {
        if (item == null) {
            return;
        }
        titleView.setText(item.title);
        // Snapshot URLs ending in .pag play in the PAG view with the image hidden; any other URL
        // loads into the image view. item.snapshot must not be null here.
        if (item.snapshot.endsWith(".pag")) {
            pagView.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.INVISIBLE);
            String pagsDir = FileUtils.getPagsDir();
            // The file name is HashUtils.md5Lower16 of the URL plus .pag, so the same snapshot URL
            // always gives the same file name in the PAG directory.
            String name = HashUtils.md5Lower16(item.snapshot) + ".pag";
            DownloadManager.download(item.snapshot, pagsDir, name, false, false, new DownloadManager.DownloadCallback() {
                @Override
                public void onProgress(float progress) {}

                // A failed download leaves the PAG view visible but with no file set.
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(String filePath) {
                    // Posted to the main thread before pagView is touched, since view calls must
                    // run there.
                    MainThreadHelper.getInstance().runOnMain(() -> {
                        setPagPath(filePath);
                    });
                }

                private void setPagPath(String filePath) {
                    pagView.setPath(filePath);
                    // A repeat count of 0 makes the PAG animation loop without end.
                    pagView.setRepeatCount(0);
                    pagView.play();
                    pagView.setScaleMode(2);
                }
            });
        } else {
            pagView.setVisibility(View.INVISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, and
            // the rounded-corner transform runs before display.
            Glide.with(getContext()).load(item.snapshot)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .transform(new RoundedCornerTransformation(5)))
                    .into(previewImage);
        }
    }

    /**
     * Called from the executor in pickImage, and only when item.faceRequired is set.
     */
    private boolean hasFace(Bitmap bitmap) {
        return MediaUtils2.detectFace(bitmap);
    }

    /**
     * Callers may run off the main thread, so the reset is posted. An empty message ends up as the
     * default "制作失败" in showErrorToast.
     */
    private void postError(String errorString) {
        MainThreadHelper.getInstance().runOnMain(() -> {
            showErrorToast(errorString);
        });
    }

    /**
     * 生成
     */
    private void applyEffect(String url) {
        if (item == null) {
            return;
        }
        // item.type is sent as the effect id.
        requestEffect(url, item.type, new ImageEffectsPreviewFragment.Callback() {
            @Override
            public void onResult(boolean success, String msg) {
                MainThreadHelper.getInstance().runOnMain(() -> {
                    updateActionButton(success, msg);
                });
            }

            private void updateActionButton(boolean success, String msg) {
                actionButton.setEnabled(true);
                // On success the button's listener is replaced. Later taps then share the result
                // instead of reaching onClick and starting another run.
                if (success) {
                    actionButton.setText("分享");
                    actionButton.setOnClickListener(view -> {
                        onShareClick(view);
                    });
                } else {
                    actionButton.setText("开始制作");
                }
                actionButton.setBackgroundResource(R.drawable.shape_btn_blue_25);
                // A failure also posts an error. For example, a non-zero response code reaches
                // here as onResult(false, ""): the server's desc toast shows first, then the
                // default "制作失败" toast.
                if (!success) {
                    postError(msg);
                }
            }

            private void onShareClick(View view) {
                // Nothing happens until downloadResult or saveBase64Image has set resultPath.
                if (StringUtils2.isNotEmpty(resultPath)) {
                    // An empty resultType counts as an image. Only a non-empty type other than
                    // "image" is shared as a video.
                    if ("image".equals(resultType) || StringUtils2.isEmpty(resultType)) {
                        MediaScanUtils.INSTANCE.shareImage(getActivity(), resultPath);
                    } else {
                        MediaScanUtils.INSTANCE.shareVideo(getActivity(), resultPath);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // requestEffect uses onError only to put the status text on the button before a
                // download starts. The button's enabled state is left as it is.
                MainThreadHelper.getInstance().runOnMain(() -> {
                    setActionText(error);
                });
            }

            private void setActionText(String msg) {
                actionButton.setText(msg);
                actionButton.setBackgroundResource(R.drawable.shape_btn_blue_25);
            }
        });
    }

    private String resultPath;

    /**
     * Downloads the generated result into the temp download dir while the progress dialog shows
     * progress. It keeps the local path in resultPath, saves the file to the gallery, and reports
     * the outcome to callback.
     */
    private void downloadResult(String url, String type, ImageEffectsPreviewFragment.Callback callback) {
        if (progressDialog == null) {
            progressDialog = MediaUtils2.buildLoadingDialog(getActivity());
        }
        DownloadManager.download(url, FileUtils.getTmpDownloadDir(),
                new DownloadManager.DownloadCallback() {
                    @Override
                    public void onProgress(float progress) {
                        // Progress is cut to an int out of 100. For example, 42.7 sets the bar to
                        // 42 with the label "42/100".
                        progressDialog.showProgress((int) progress, 100, (int) progress + "/100");
                    }

                    @Override
                    public void onFailure() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (callback != null) {
                            // The callback turns this into a start button plus a "下载失败" error
                            // toast.
                            callback.onResult(false, "下载失败");
                        }
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        resultPath = filePath;
                        // An empty or "image" type is previewed by decoding the file and is saved
                        // as jpg. Any other type is saved as a video and not previewed.
                        if (TextUtils.isEmpty(type) || "image".equals(type)) {
                            showPreview(null, filePath);
                            MediaSaveHelper.saveMediaFile(filePath, getActivity(), "jpg");
                        } else {
                            MediaSaveHelper.saveVideoFile(filePath, getActivity());
                        }
                        showToast(JFTBaseApplication.instance.getResources().getString(R.string.jft_gallery_success));
                        // Reporting success here is what turns the action button into the share
                        // button, via applyEffect's callback.
                        if (callback != null) {
                            callback.onResult(true, "");
                        }
                    }
                });
    }

    /**
     * Binds the views inside the view returned by onCreateView and sends close and action taps to
     * onClick. The snapshot loads last because loadSnapshot uses the bound views.
     */
    private void initViews(View view) {
        closeButton = view.findViewById(R.id.iv_close);
        pagView = view.findViewById(R.id.pagView);
        previewImage = view.findViewById(R.id.preview_iv);
        titleView = view.findViewById(R.id.title_tv);
        actionButton = view.findViewById(R.id.action_tv);
        closeButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // The context must be a JFTBaseActivity; any other host throws ClassCastException here.
        JFTBaseActivity activity = (JFTBaseActivity)getContext();
        uploader = new ApiRequests(activity);
        loadSnapshot();
    }

    /**
     * The button is reset before the activity check, so it is restored even when the dialog is
     * detached. After that the progress dialog is dismissed, and an empty msg shows as "制作失败".
     */
    private void showErrorToast(String msg) {
        actionButton.setEnabled(true);
        actionButton.setText("开始制作");
        actionButton.setBackgroundResource(R.drawable.shape_btn_blue_25);
        JFTBaseActivity activity = (JFTBaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        activity.showToast(StringUtils2.defaultIfEmpty(msg, "制作失败"));
    }

    /**
     * 选择图片
     */
    private void pickImage() {
        // Returns without effect when the fragment is detached.
        if (getContext() == null) {
            return;
        }
        JFTBaseActivity activity = (JFTBaseActivity) getContext();
        MediaFileUtils.pickImage(activity, 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    // An empty result list throws here. The outer catch logs it and asks the user
                    // to pick again.
                    LocalMedia localMedia = result.get(0);
                    // Path preference is the compressed path, then the cropped path, then the real
                    // path; each is used only when the one before it is empty.
                    String realPath = localMedia.getCompressPath();
                    if (TextUtils.isEmpty(realPath)) {
                        realPath = localMedia.getCutPath();
                        if (TextUtils.isEmpty(realPath)) {
                            realPath = localMedia.getRealPath();
                        }
                    }
                    final String finalRealPath = realPath;
                    // Glide decodes the chosen file to a Bitmap. The bitmap is used only for face
                    // detection; the upload works from the file path.
                    Glide.with(getContext()).asBitmap().load(realPath).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            if (item == null) {
                                return;
                            }
                            // Face detection, compression and upload run through the application's
                            // getExecutor() executor, off the callback thread.
                            JFTBaseApplication.instance.getExecutor().execute(() -> {
                                try {
                                    // When a face is required and none is found, a toast is shown
                                    // and the flow stops with the button unchanged.
                                    if (item.faceRequired) {
                                        boolean hasFace = hasFace(resource);
                                        if (!hasFace) {
                                            MainThreadHelper.getInstance().runOnMain(() -> { activity.showToast("未检测到人脸"); });
                                            return;
                                        }
                                    }
                                    // The work file is <cache>/img/<md5Lower16 of the source
                                    // path>.png. uploadImage recognizes this prefix and deletes
                                    // the file after the upload.
                                    String filePath = MediaFileHelper.getCacheDirPath(getContext()) + "/img/" + HashUtils.md5Lower16(finalRealPath) + ".png";
                                    // If compression fails, the original file is uploaded instead,
                                    // and uploadImage keeps it.
                                    boolean success = BitmapUtils2.compressImage(finalRealPath, 200, filePath);
                                    if (success) {
                                        uploadImage(filePath);
                                    } else {
                                        uploadImage(finalRealPath);
                                    }
                                } catch (Exception e) {
                                    LogUtils.error(LOG_TAG, e);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    LogUtils.error(LOG_TAG, e);
                    activity.showToast("图片检测异常或不支持，请重新选择");
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Decides whether this run may go ahead before any image is picked. The order of checks is
     * login first, then the one-time ad path, then the UserSession readiness check.
     */
    private void startGenerate() {
        if (getContext() == null) {
            return;
        }
        JFTBaseActivity activity = (JFTBaseActivity) getContext();
        if (!activity.isLoggedIn()) {
            activity.showToast("请先登录");
            activity.requestLogin(false);
            return;
        }
        // The hasShowMagicImageAd flag in app settings records that the reward ad was shown once.
        boolean monetizing = JFTBaseApplication.instance.getSettings().getBoolean("hasShowMagicImageAd");
        // Example: a first try with no earlier magic run, not ready and the flag false shows the
        // ad. A later try, with the flag now true and still not ready, goes to the VIP page
        // instead.
        if (!UserSession.getInstance().isHasDoMagic() && !UserSession.getInstance().isReady() && !monetizing) {
            activity.showRewardAd(new JFTBaseActivity.RewardCallback() {
                @Override
                public void onRewardClosed() {
                    // The flag is set when the ad closes, whether or not onRewardVerified ran, and
                    // the picker then opens.
                    JFTBaseApplication.instance.getSettings().putBoolean("hasShowMagicImageAd", true);
                    pickImage();
                }

                @Override
                public void onRewardVerified(Object blockProxy) {

                }
            }, UserSession.getInstance().getAdText(7));
            return;
        }
        // A user who is not ready and who has used up the free path gets a toast and the VIP page,
        // and no picker.
        if (!UserSession.getInstance().isReady()) {
            activity.showToast("非VIP用户只能免费制作一次");
            activity.showVipPage("图片特效");
            return;
        }
        pickImage();
    }

    /**
     * Shows the image view in place of the PAG view. A null bitmap with a path is decoded from the
     * file; if both are absent, the image view is cleared.
     */
    private void showPreview(Bitmap bitmap, String filePath) {
        previewImage.setVisibility(View.VISIBLE);
        pagView.setVisibility(View.INVISIBLE);
        if (bitmap == null && !TextUtils.isEmpty(filePath)) {
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        previewImage.setImageBitmap(bitmap);
    }

    /**
     * The uploaded work file in the cache img dir is deleted on both success and failure, before
     * any UI work is posted. An original picked file is kept.
     */
    private void uploadImage(String filePath) {
        // A prefix test against the same cache img dir that pickImage writes to decides whether
        // the file is a work copy.
        final boolean isWorkFile = filePath.startsWith(MediaFileHelper.getCacheDirPath(getContext()) + "/img/");
        // Uploads under a random name into OssUploader.StorageDir.once. Every callback posts its
        // UI work to the main thread.
        OssUploader.getInstance().uploadWithRandomName(getActivity(), OssUploader.StorageDir.once, filePath,
                new OssUploader.UploadCallback() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onProgress(long progress, long max) {
                        MainThreadHelper.getInstance().runOnMain(() -> {
                            actionButton.setEnabled(false);
                            // The percent is progress over max times 100, cut to an int: 512 of
                            // 2048 shows "25%". A max of 0 gives float Infinity or NaN, which the
                            // int cast turns into Integer.MAX_VALUE or 0.
                            actionButton.setText((int) (progress * 1f / max * 100f) + "%");
                            actionButton.setBackgroundResource(R.drawable.shape_btn_disable_gradient_blue_25);
                        });
                    }

                    @Override
                    public void onSuccess(String key, String url) {
                        if (isWorkFile) {
                            FileUtils.deleteFileOrDirectory(filePath);
                        }
                        MainThreadHelper.getInstance().runOnMain(() -> {
                            startEffect(url);
                        });
                    }

                    @Override
                    public void onFailure2() {
                        if (isWorkFile) {
                            FileUtils.deleteFileOrDirectory(filePath);
                        }
                        MainThreadHelper.getInstance().runOnMain(() -> {
                            // An upload failure restores the start state without any message.
                            resetActionButton();
                        });
                    }

                    private void resetActionButton() {
                        actionButton.setEnabled(true);
                        actionButton.setText("开始制作");
                        actionButton.setBackgroundResource(R.drawable.shape_btn_blue_25);
                    }

                    // The uploaded URL goes to applyEffect. The button keeps the in-progress text
                    // until the result callback changes it.
                    private void startEffect(String url) {
                        actionButton.setText("制作中...");
                        actionButton.setBackgroundResource(R.drawable.shape_btn_blue_25);
                        applyEffect(url);
                    }
                });
    }

    /**
     * Sends the effect id and image URL through ApiRequests.editFaceAttr. Results arrive in
     * onDataReceived and network errors in onErrorResponse. Any exception while sending is only
     * logged, and the callback is not called.
     */
    public void requestEffect(String url, String effectId, ImageEffectsPreviewFragment.Callback callback) {
        try {
            if (progressDialog == null) {
                progressDialog = MediaUtils2.buildLoadingDialog(getActivity());
            }
            JFTBaseActivity activity = (JFTBaseActivity) getActivity();
            // Returns without calling the callback when the fragment is detached.
            if (activity == null) {
                return;
            }
            uploader.editFaceAttr(effectId, url, new RequestOptions(false, false, new ResponseCallback() {
                // This callback does nothing; the response is handled in onDataReceived.
                @Override
                public void onResponse(Object response) {
                }

                // 图片拿到的base64编码，生成图片并保存到本地
                private void saveBase64Image(ImageEffectsEffectsBean bean, ImageEffectsPreviewFragment.Callback callback) {
                    // Decodes bean.data.data from Base64 into a Bitmap. This runs on the executor,
                    // so only the final UI steps are posted to the main thread.
                    byte[] bytes = Base64.decode(bean.data.data, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The name is extract_img_ plus md5Lower16 of the current time in ms, plus
                    // .png, so runs in different milliseconds get different names.
                    String filePath = "extract_img_" + HashUtils.md5Lower16(System.currentTimeMillis() + "") + ".png";
                    MediaFileUtils.saveBitmap(getActivity(), bitmap, FileUtils.getTmpDownloadDir(), filePath, false);
                    // resultPath is built from the same dir and name passed to saveBitmap, and it
                    // is what the share button later uses.
                    resultPath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), filePath);
                    MediaSaveHelper.saveMediaFile(resultPath, getActivity(), "png");
                    MainThreadHelper.getInstance().runOnMain(() -> {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onResult(true, "");
                        }
                        showPreview(bitmap, null);
                    });
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A ServerMessageError shows its own message. Any other error posts an empty
                    // one, which becomes "制作失败".
                    if (error instanceof ServerMessageError) {
                        String errorMessage = error.getMessage();
                        postError(errorMessage);
                    } else {
                        postError("");
                    }
                }

                @Override
                public void onDataReceived(Object obj, String raw, ResponseCallback responseCallback) {
                    try {
                        if (obj instanceof ImageEffectsEffectsBean) {
                            ImageEffectsEffectsBean bean = (ImageEffectsEffectsBean) obj;
                            // resultType is stored before the code check, so a failed response
                            // still updates it. A null bean.data throws here and is only logged.
                            resultType = bean.data.type;
                            // Any code other than "0" counts as a failure: the server's desc is
                            // toasted and the callback reports failure with an empty message.
                            if (!"0".equals(bean.code)) {
                                activity.showToast("" + bean.desc);
                                if (callback != null) {
                                    callback.onResult(false, "");
                                }
                                return;
                            }
                            // A result URL takes priority over inline data: the URL is downloaded,
                            // while the data is decoded off the main thread. If both are empty, no
                            // callback runs and the button keeps its in-progress text.
                            if (!TextUtils.isEmpty(bean.data.url)) {
                                showToast("制作完成，开始下载保存");
                                if (callback != null) {
                                    // onError is used here to put the status text on the button,
                                    // not to report an error.
                                    callback.onError("制作完成，开始下载保存");
                                }
                                downloadResult(bean.data.url, bean.data.type, callback);
                            } else if (!TextUtils.isEmpty(bean.data.data)) {
                                JFTBaseApplication.instance.getExecutor().execute(() -> {
                                    saveBase64Image(bean, callback);
                                });
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error(LOG_TAG, e);
                    }
                }
            }));
        } catch (Exception e) {
            LogUtils.error(LOG_TAG, e);
        }
    }

    /**
     * Adds the dialog only when it is not yet added. The mDismissed and mShownByMe fields are set
     * by reflection to the values a shown dialog has. The add is then committed with
     * commitAllowingStateLoss, which does not throw once the host's state is saved. Any failure is
     * logged and the dialog is not shown.
     */
    public void showDialogSafely(FragmentManager manager, String tag) {
        try {
            if (!isAdded()) {
                Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
                mDismissed.setAccessible(true);
                mDismissed.set(this, false);
                Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
                mShownByMe.setAccessible(true);
                mShownByMe.set(this, true);

                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            LogUtils.error(LOG_TAG, e);
        }
    }

    /**
     * Does nothing when detached; otherwise the context must be a JFTBaseActivity.
     */
    public void showToast(String message) {
        Context ctx = getContext();
        if (ctx != null) {
            JFTBaseActivity activity = (JFTBaseActivity) ctx;
            activity.showToast(message);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.iv_close) {
            // dismissAllowingStateLoss closes the dialog even after the host's state is saved.
            dismissAllowingStateLoss();

        } else if (id == R.id.action_tv) {
            // Reached only while the action button still has this listener; after a success the
            // button shares instead.
            startGenerate();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses BottomDialogStyle, has no title and ignores taps outside it. Its window
        // sits at the bottom at full width with the fly-in animation.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.dialog_ai_effect_preview, null);

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.DialogFlyInLeft); // 设置弹出动画

        // 设置弹窗位置和尺寸
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout a second time and binds it in initViews. Only this view holds the
        // bound views, and DialogFragment puts it into the dialog as its content.
        LayoutInflater inflater2 = LayoutInflater.from(getContext());
        View contentView = inflater2.inflate(R.layout.dialog_ai_effect_preview, null);

        initViews(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
