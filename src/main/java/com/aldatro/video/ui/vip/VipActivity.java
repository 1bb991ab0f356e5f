/*
 * Shows a campaign page whose title comes from the "activity_name" extra. One button opens the
 * comment page, and another lets the user pick an image to join. Joining uploads the picked image
 * to OSS, sends the remote path to the server through activityHelper and shows the returned thanks
 * message in a dialog. A loading indicator covers the upload and submit chain and is dismissed on
 * each success or failure path. The right-hand title text lets the user decline, which stores a
 * flag in DataCache and closes the page.
 */
package com.aldatro.video.ui.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.VolleyError;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.networkmodule.f.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.AddVipActivityResponse;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.PageRouter;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.InputDialog;

import com.aldatro.video.utils.FileNameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/home/VipActivity")
public class VipActivity extends JFTBaseActivity {

    @BindView(R.id.activityTitle)
    TextView activityTitle;

    @BindView(R.id.jumpToComment)
    Button jumpToComment;
    @BindView(R.id.joinActivity)
    Button joinActivity;

    /**
     * Filled from the "activity_name" extra by the generated ARouter injector, which keeps the
     * current value when the extra is absent.
     */
    @Autowired(name = "activity_name")
    String activityName;

    private void onCommentClick(View view) {
        launch(this);
    }

    private void onJoinClick(View view) {

        // Only the first entry of the picker result is used, and cancelling does nothing.
        MediaFileUtils.pickImagesWithConfig(this, 1, false, null, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                // An empty result means nothing was picked, so no upload starts.
                if (result.isEmpty()) {
                    return;
                }
                // The compressed copy's path is uploaded, not the original file.
                VipActivity.this.submitJoin(result.get(0).getCompressPath());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void onSkipClick(View view) {
        // The flag is written before finish, so the decision outlasts this page.
        DataCache.getInstance().putBoolean("activity_closed_20221112", true);
        finish();
    }

    public static void launch(Context context) {
        PageRouter.navigator.openComment(context);
    }

    private void submitJoin(String filePath) {
        // Started before the upload; showUploadFailure, the submit success handler and the submit
        // error handler each dismiss it.
        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        // The remote key is "android/activity/" plus the local file name, so two images with the
        // same name map to the same key.
        OssUploader.getInstance().uploadToKey(this, "android/activity/" + FileNameUtils.getName(filePath), filePath, new OssUploader.UploadCallback() {
            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onSuccess(String path, String remoteFilePath) {

                // Upload callbacks are moved to the main thread before any UI or request work.
                MainThreadHelper.getInstance().runOnMain(() -> {
                    submitActivityImage(remoteFilePath);
                });
            }

            @Override
            public void onFailure() {
                MainThreadHelper.getInstance().runOnMain(() -> {
                    showUploadFailure();
                });
            }

            private void showUploadFailure() {
                dismissLoadingLater();
                showToast("网络请求失败，请稍后再试");
            }

            private void submitActivityImage(String remoteFilePath) {

                // The server takes a list of paths, which here holds only the uploaded one.
                activityHelper.addVipActivity(
                        new ArrayList<>(Collections.singleton(remoteFilePath)),
                        new RequestOptions(false, false, new ActivityResponseListener<AddVipActivityResponse>(VipActivity.this) {
                            @Override
                            protected void onSuccess(AddVipActivityResponse response) {
                                dismissLoadingLater();
                                // The dialog appears only with a non-null data object and a
                                // non-empty message; otherwise the page just drops the loading
                                // indicator.
                                if (response.data != null) {
                                    if (StringUtils2.isNotEmpty(response.data.message)) {
                                        InputDialog dialog = new InputDialog(VipActivity.this, new InputDialog.InputCallback() {
                                            @Override
                                            public void cancel() {
                                                // Both dialog buttons record that the user has
                                                // joined.
                                                DataCache.getInstance().putBoolean("activity_joined_20221112", true);
                                            }

                                            @Override
                                            public void sure(String value) {
                                                DataCache.getInstance().putBoolean("activity_joined_20221112", true);
                                            }
                                        }, InputDialog.DialogType.EXIT, false, false);
                                        dialog.setHeadingText("谢谢参与");
                                        dialog.setMessageText(response.data.message);
                                        dialog.show();
                                    }
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The base listener handles the error first, and then the loading
                                // indicator is dismissed.
                                super.onErrorResponse(error);
                                dismissLoadingLater();
                            }



                        }));
            }
        });
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Shows the injected title, which may be null if no extra was passed.
        activityTitle.setText(activityName);
        jumpToComment.setOnClickListener(this::onCommentClick);
        joinActivity.setOnClickListener(this::onJoinClick);
    }

    @Override
    public void initViews(View... params) {
        super.initViews(params);
        StatusBarUtils.setLightStatusBar(false, this);
        // The skip action is only offered when the base page provides a right-hand text view.
        TextView textView = getRightText();
        if (textView != null) {
            showRightTextColor(R.color.white);
            textView.setVisibility(View.VISIBLE);
            textView.setText("不参与");
            textView.setOnClickListener(this::onSkipClick);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // Fills the @BindView fields through VipActivity_ViewBinding; those fields stay null until
        // this runs.
        ButterKnife.bind(this);
    }
}
