/*
 * Screen that opens the front camera, shows it through CameraPreview and, on a button press,
 * captures a JPEG, saves it as preview.jpg in the cache directory and shows it rotated in an
 * ImageView. onCreate checks the CAMERA permission and either calls initView directly or asks for
 * it with request code 2. onRequestPermissionsResult then calls initView on grant or finishes on
 * denial. takePicture chains autoFocus, capture, file write, preview restart and a UI-thread
 * update, and onDestroy stops and releases the camera that initView opened.
 */
package com.aldatro.video.ui.baidu.face;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.utils.StatusBarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@Route(path = "/ui/same/TakePictureActivity")
public class TakePictureActivity extends JFTBaseActivity {

    //相机对象
    private Camera camera;
    /**
     * Created in initView; its rotation is read after each capture to turn the decoded image
     * upright.
     */
    private CameraPreview cameraPreview;
    private ImageView imageView;

    /**
     * Scans camera ids from 0 upward and returns the first with the requested facing; with no
     * match, or no cameras at all, it returns -1.
     */
    private static int getCameraIdForFacing(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * If focusing reports failure, no picture is taken and the user has to press the button again.
     */
    private void takePicture() {
        //对焦
        camera.autoFocus((success, camera) -> {
            //成功对焦之后拍照
            if (success) {
                // Only the JPEG callback is given; shutter and raw callbacks are null.
                TakePictureActivity.this.camera.takePicture(null, null, (data, camera1) -> {
                    FileOutputStream outputStream = null;
                    // Fixed file name, so each capture overwrites the previous one.
                    File cacheFile = new File(getCacheDir(), "preview.jpg");
                    try {
                        outputStream = new FileOutputStream(cacheFile);
                        outputStream.write(data);
                    } catch (FileNotFoundException e) {
                        LogUtils.exception("TakePictureActivity", e);
                    } catch (IOException e) {
                        LogUtils.exception("TakePictureActivity", e);
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                LogUtils.exception("TakePictureActivity", e);
                            }
                        }
                        // The preview stops after takePicture; restarting it here, in finally,
                        // allows another capture even when writing the file failed.
                        camera1.startPreview();
                        // The ImageView may only be changed on the UI thread, so decoding and
                        // display are posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rotates the decoded bytes by the quarter turns CameraPreview
                                // computed, e.g. a stored step of 3 gives 270 degrees.
                                int rotationDegrees = cameraPreview.getRotationDegrees();

                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                bitmap = com.aldatro.video.ui.editor.bitmap.BitmapUtil.rotateBitmap(bitmap, rotationDegrees);

                                imageView.setImageBitmap(bitmap);
                                imageView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        });
    }

    private void initView() {
        // Holds the front camera id, or -1 when getCameraIdForFacing finds none.
        int numberOfCameras = getCameraIdForFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Without a front camera the screen closes before Camera.open is attempted.
        if (numberOfCameras < 0) {
            showToast("未找到前置摄像头，无法打开相机");
            finish();
            return;
        }
        // The camera opened here is stopped and released in onDestroy.
        camera = Camera.open(numberOfCameras);
        cameraPreview = new CameraPreview(this, camera, numberOfCameras);
        FrameLayout layout = findViewById(R.id.layout_camera);
        layout.addView(cameraPreview); //展示相机预览

        imageView = findViewById(R.id.img_show);
        findViewById(R.id.btn_take_picture).setOnClickListener(v -> {
            takePicture();
        });
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setAppBarColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(getResources().getString(R.string.camera_activity_title));
    }

    /**
     * True only when the permission is currently granted to this app.
     */
    public boolean hasPermission(@NonNull String permission) {
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture);
        if (!hasPermission(Manifest.permission.CAMERA)) {
            // Request code 2 must match the check in onRequestPermissionsResult, or initView never
            // runs after the grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            initView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are passed to super only.
        if (requestCode == 2) {
            // 请求被中断时结果数组为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initView();
            } else {
                showToast("权限被禁止，无法打开相机");
                finish();
            }
        }
    }

    @Override
    public void showToast(String str) {
        // Uses the application context, so the toast still shows when finish() follows right
        // after, as in initView.
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // camera stays null when initView never opened it (permission denied or no front camera);
        // setting it to null afterwards prevents a second release.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
