/*
 * Shows a live preview from an already opened android.hardware.Camera on a SurfaceView and keeps
 * the camera's rotation in step with the display. The owner passes in the camera and its id. Once
 * the surface exists, surfaceCreated sets JPEG output, a 640x480 preview size, auto focus when the
 * camera lists it, and the orientation from setCameraOrientation, then starts the preview.
 * setCameraOrientation stores the JPEG rotation as a count of quarter turns, which
 * getRotationDegrees turns back into degrees for callers that rotate a captured image.
 * surfaceDestroyed does nothing, so stopping and releasing the camera is left to the owner.
 */
package com.aldatro.video.ui.baidu.face;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.base.basetoolutilsmodule.log.LogUtils;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Tag passed to LogUtils.exception when attaching the preview display fails.
     */
    private final String logTag = CameraPreview.class.getSimpleName();
    //Surface视图管理器
    private SurfaceHolder holder;
    //相机对象
    private Camera camera;
    //上下文
    private Context context;

    /**
     * Index handed to Camera.getCameraInfo to read the lens facing and sensor orientation.
     */
    private int cameraId;
    // 当前拍照旋转角度(rotation / 90)
    private int orientationStep;

    public CameraPreview(Context context, Camera camera, int cameraId) {
        super(context);
        this.context = context;
        this.cameraId = cameraId;
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        // Push-buffer surface type, which older platform versions need for a camera preview
        // surface.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 设置相机角度
     */
    private void setCameraOrientation(Camera camera, Camera.Parameters parameters, int cameraId) {
        // Reads the current display rotation; if no WindowManager is returned, the display is
        // taken as ROTATION_0.
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = Surface.ROTATION_0;
        if (windowManager != null) {
            rotation = windowManager.getDefaultDisplay().getRotation();
        }
        int degrees = 0;
        // Maps the Surface rotation constants to degrees; any other value leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int result;
        int displayOrientation;
        // Front example: sensor 270 and display 90 give result (270+90)%360 = 0 and preview 0;
        // with display 0 the result is 270 and the preview (360-270)%360 = 90. Back example:
        // sensor 90, display 0 gives 90 for both.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 计算拍照所需的顺时针旋转角度
            result = (cameraInfo.orientation + degrees) % 360;
            // 前置摄像头预览需做镜像补偿
            displayOrientation = (360 - result) % 360;
        } else {
            // 后置摄像头预览与拍照角度相同
            result = (cameraInfo.orientation - degrees + 360) % 360;
            displayOrientation = result;
        }
        // Stored as quarter turns by integer division, e.g. 270 becomes 3, and read back by
        // getRotationDegrees.
        orientationStep = result / 90;
        camera.setDisplayOrientation(displayOrientation); // 设置预览图顺时针旋转角度

        // Only takes effect once the caller passes these parameters to setParameters, which
        // surfaceCreated does right after this method.
        parameters.setRotation(result); // 设置拍照所需的顺时针旋转角度
    }

    /**
     * Returns 0 until surfaceCreated has run setCameraOrientation at least once.
     */
    public int getRotationDegrees() {
        return 90 * orientationStep;
    }

    /**
     * SurfaceView创建的时候被调用
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            //添加摄像头参数
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);//图片格式
            parameters.setPreviewSize(640, 480);//预览图片大小
            // AUTO is set only when listed; the list may be null, which is checked first.
            // TakePictureActivity calls autoFocus before each capture.
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);//对焦方式
            }
            // Must run before setParameters so the JPEG rotation from setRotation is included in
            // the applied parameters.
            setCameraOrientation(camera, parameters, cameraId);
            camera.setParameters(parameters);
            //将效果呈现在SurfaceView上
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * SurfaceView发生变化的时候被调用
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        // Nothing to attach to yet, so the preview is left as it is.
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        // The new format and size arguments are ignored; the preview is stopped, re-attached to
        // the same holder and restarted with the parameters already set.
        camera.stopPreview();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LogUtils.exception(logTag, e);
        }
        camera.startPreview();
    }

    /**
     * SurfaceView销毁的时候被调用
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
