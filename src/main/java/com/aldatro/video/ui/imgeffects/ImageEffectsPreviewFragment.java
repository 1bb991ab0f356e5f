/*
 * Shows one image-effect item's snapshot and title, and applies that effect to a picture over the
 * network. newInstance stores the item, and onStart fills the views once ButterKnife has bound
 * them. applyEffect sends the request through presenter, then either downloads the result behind a
 * progress dialog or decodes an inline base64 image on the app executor. Both paths save to the
 * gallery, show an image result if the view still exists, and report through Callback.
 */
package com.aldatro.video.ui.imgeffects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.request.ServerMessageError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.ImageEffectsEffectsBean;
import com.aldatro.video.model.ImageEffectsListBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.RoundedCornerTransformation;

import base.media.app.download.DownloadManager;

/**
 * 更多图片特效预览
 */
public class ImageEffectsPreviewFragment extends JFTBaseFragment {
    private static final String TAG = ImageEffectsPreviewFragment.class.getSimpleName();
    private Unbinder unbinder;
    /**
     * These three are set by ImageEffectsPreviewFragment_ViewBinding on bind and set to null on
     * unbind, so they read null after onDestroyView.
     */
    @BindView(R.id.surfaceView)
    ImageView surfaceView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;


    private int position = 0;
    private boolean isLoading = false;
    private boolean autoPlay = true;
    private boolean isPlaying = false;
    private MediaFileHelper helper;
    /**
     * Built in initData; downloadResult shows progress in it and dismisses it when the download
     * ends either way.
     */
    private MProgressBarDialog loadingDialog;

    /**
     * Set by newInstance; when null, onStart leaves the views as laid out.
     */
    private ImageEffectsListBean.Item listItem;
    /**
     * onError also carries status text such as the download-start notice. onResult's oneSecond is
     * true only on success, with the file path as the second argument; on failure that argument is
     * a message or empty.
     */
    public interface Callback {
        void onError(String info);
        void onResult(boolean oneSecond, String videoPath);
    }

    /**
     * Surface clicks reach here through the binding; no id has its own case, so only the base
     * class acts on them.
     */
    @Override
    @OnClick
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {

        }
    }

    @Override
    public void initData() {
        super.initData();
        helper = new MediaFileHelper();
        loadingDialog = MediaUtils2.buildLoadingDialog(getActivity());
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.fragment_image_effects_preview, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding uses the view the base class built, so the bound fields exist from here until
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbind sets the bound views to null, which the async result paths check before touching
        // surfaceView.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Any exception while filling the views is logged instead of thrown out of onStart.
        try {
            if (listItem != null) {
                tvDesc.setText(listItem.type);
                // The type text is set but the description view stays hidden.
                tvDesc.setVisibility(View.GONE);
                tvTitle.setText(listItem.title);
                Glide.with(getActivity()).load(listItem.snapshot).apply(new RequestOptions().transform(new RoundedCornerTransformation(5))).into(surfaceView);
            }
        }catch (Exception e) {
            LogUtils.exception(TAG, e);
        }

    }

    /** A page showing this effect item: its snapshot and title. */
    public static ImageEffectsPreviewFragment newInstance(ImageEffectsListBean.Item item) {
        ImageEffectsPreviewFragment fragment = new ImageEffectsPreviewFragment();
        fragment.listItem = item;
        return fragment;
    }

    /**
     * Asks the server to apply the effect type to the uploaded image at url. A result given as a url is
     * downloaded, one given inline as base64 is decoded; either is saved to the gallery and shown in place of
     * the snapshot. onError carries the status texts on the way, onResult the end.
     */
    public void applyEffect(String url, String type, Callback callback) {
        presenter.editFaceAttr(type, url, new com.base.networkmodule.f.RequestOptions(false, false, new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request errors report failure: a server message error passes its message on, and
                // any other error an empty string.
                callback.onResult(false, error instanceof ServerMessageError ? error.getMessage() : "");
            }

            @Override
            public void onDataReceived(Object response, String cacheKey, ResponseCallback responseCallback) {
                // A response of another type is ignored, and the callback is not called.
                if (!(response instanceof ImageEffectsEffectsBean)) {
                    return;
                }
                ImageEffectsEffectsBean bean = (ImageEffectsEffectsBean) response;
                // Any code other than "0" counts as failure: desc is toasted and onResult gets an
                // empty message.
                if (!"0".equals(bean.code)) {
                    showToast2("" + bean.desc);
                    callback.onResult(false, "");
                } else if (!TextUtils.isEmpty(bean.data.url)) {
                    // A url result takes priority over inline data when both are present.
                    callback.onError("制作完成，开始下载保存");
                    downloadResult(bean.data.url, bean.data.type, callback);
                } else if (!TextUtils.isEmpty(bean.data.data)) {
                    // Decoding and writing run on the app executor, and saveBase64Image posts back
                    // to the main thread itself. With neither url nor data set, the callback is
                    // never called.
                    JFTBaseApplication.instance.getExecutor().execute(() -> saveBase64Image(bean.data.data, callback));
                }
            }
        }));
    }

    private void downloadResult(String url, String type, Callback callback) {
        loadingDialog.showProgress(0, 100, "0/100");
        DownloadManager.download(url, FileUtils.getTmpDownloadDir(), new DownloadManager.DownloadCallback() {
            @Override
            public void onProgress(float progress) {
                // The float progress is truncated; for example, 37.8 shows as "37/100".
                loadingDialog.showProgress((int) progress, 100, (int) progress + "/100");
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                callback.onResult(false, "下载失败");
            }

            @Override
            public void onSuccess(String filePath) {
                loadingDialog.dismiss();
                // An empty type or "image" goes to the gallery as a picture, any other as a video.
                if (TextUtils.isEmpty(type) || "image".equals(type)) {
                    MediaSaveHelper.saveMediaFile(filePath, getActivity(), "jpg");
                    // A page left meanwhile has no view (unbind cleared surfaceView): only the picture is saved.
                    if (surfaceView != null) {
                        Glide.with(ImageEffectsPreviewFragment.this).load(filePath).into(surfaceView);
                    }
                } else {
                    MediaSaveHelper.saveVideoFile(filePath, getActivity());
                }
                // Success is reported after saving, even when the page no longer had its view.
                callback.onResult(true, filePath);
            }
        });
    }

    /** Runs on the executor: the decoded picture is written to a new file, saved to the gallery and shown if the page still has its view. */
    private void saveBase64Image(String base64, Callback callback) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The name comes from HashUtils.md5Lower16 of the current time in milliseconds, so saves
        // within the same millisecond get the same name.
        String fileName = "extract_img_" + HashUtils.md5Lower16(System.currentTimeMillis() + "") + ".png";
        MediaFileUtils.saveBitmap(getActivity(), bitmap, FileUtils.getTmpDownloadDir(), fileName, false);
        // Rebuilt from the same folder and name that saveBitmap was given.
        String filePath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), fileName);
        MediaSaveHelper.saveMediaFile(filePath, getActivity(), "png");
        // The view and callback work go back to the main thread; the bitmap is shown only if the
        // view still exists.
        MainThreadHelper.getInstance().runOnMain(() -> {
            if (surfaceView != null) {
                surfaceView.setImageBitmap(bitmap);
            }
            callback.onResult(true, filePath);
        });
    }

}
