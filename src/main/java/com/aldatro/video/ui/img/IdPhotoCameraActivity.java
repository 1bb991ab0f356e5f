/*
 * Runs a full-screen camera preview on a TextureView with the legacy Camera API, then either takes
 * one still photo or takes one image from the album, and returns its local file path to the caller
 * as an activity result. The camera is opened once the surface texture exists, either from the
 * texture callback or from onResume, and it is released on pause or when the surface is destroyed.
 * A capture sets capturing, and the JPEG callback shows a loading dialog and hands decoding and
 * saving to a background thread. The result is posted back to the UI thread, which either returns
 * the path or restarts the preview.
 */
package com.aldatro.video.ui.img;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.databinding.ActivityIdPhotoCameraBinding;
import com.aldatro.video.utils.MediaFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import com.aldatro.video.ui.img.idphoto.ImageFileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;

public class IdPhotoCameraActivity extends JFTBaseActivity<ActivityIdPhotoCameraBinding> implements TextureView.SurfaceTextureListener {
  private Camera camera;
  /**
   * Requested lens; openCamera overwrites it with the facing actually opened, which can differ
   * when no camera has this facing and id 0 is used instead.
   */
  private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
  /**
   * Set from takePicture until a failed save or releaseCamera clears it; while set it blocks
   * further shutter taps and camera switches.
   */
  private boolean capturing;

  /**
   * The caller reads the saved path from the "id_photo_camera_result" extra in onActivityResult
   * for this request code.
   */
  public static void start(Activity activity, int requestCode) {
    activity.startActivityForResult(new Intent(activity, IdPhotoCameraActivity.class), requestCode);
  }

  @Override
  public void initViews(View... views) {
    super.initViews(views);
    setTitleVisible(false);
    StatusBarUtils.setLightStatusBar(false, this);
    binding.textureView.setSurfaceTextureListener(this);
    binding.ivClose.setOnClickListener(this::onBackClick);
    binding.btnShutter.setOnClickListener(this::onCaptureClick);
    binding.ivSwitch.setOnClickListener(this::onSwitchClick);
    binding.llAlbum.setOnClickListener(this::onAlbumClick);
    // INVISIBLE rather than GONE, so the button keeps its place in the layout on single-camera
    // devices.
    binding.ivSwitch.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.INVISIBLE);
    // Posted so it runs after layout, when flPreview has a real width.
    binding.flPreview.post(this::adjustPreviewHeight);
  }

  @Override
  public ActivityIdPhotoCameraBinding createBinding() {
    return ActivityIdPhotoCameraBinding.inflate(getLayoutInflater());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // On return from the background the texture may already exist, so the camera is reopened here;
    // on first start the texture is not ready yet and onSurfaceTextureAvailable opens it.
    if (binding != null && binding.textureView.isAvailable()) {
      openCamera();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    releaseCamera();
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    openCamera();
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    releaseCamera();
    // Returning true lets the TextureView release the SurfaceTexture itself.
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }

  private void onBackClick(View view) {
    finish();
  }

  private void onCaptureClick(View view) {
    takePhoto();
  }

  private void onSwitchClick(View view) {
    switchCamera();
  }

  private void onAlbumClick(View view) {
    pickFromAlbum();
  }

  // Gives the preview and its overlay a 3:4 (portrait) height based on the container width.
  private void adjustPreviewHeight() {
    // For example, a width of 1080 gives 1080 * 4 / 3 = 1440.
    int height = Math.round(binding.flPreview.getWidth() * 4f / 3f);
    View[] views = {binding.textureView, binding.guideView};
    for (View view : views) {
      ViewGroup.LayoutParams params = view.getLayoutParams();
      params.height = height;
      view.setLayoutParams(params);
    }
  }

  private void openCamera() {
    // Both onResume and the texture callback may call this, and the guard opens the camera only
    // once.
    if (camera != null) {
      return;
    }
    int cameraId = findCameraIdByFacing(facing);
    if (cameraId < 0) {
      showToast(getString(R.string.id_photo_camera_open_failed));
      return;
    }
    try {
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraId, info);
      // Stores the real lens so that a later switch toggles from what is actually open.
      facing = info.facing;
      camera = Camera.open(cameraId);
      Camera.Parameters parameters = camera.getParameters();
      Camera.Size previewSize = findBestSize(parameters.getSupportedPreviewSizes(), 1920);
      Camera.Size pictureSize = findBestSize(parameters.getSupportedPictureSizes(), 3264);
      if (previewSize != null) {
        parameters.setPreviewSize(previewSize.width, previewSize.height);
      }
      if (pictureSize != null) {
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
      }
      List<String> focusModes = parameters.getSupportedFocusModes();
      if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      }
      // The camera applies the sensor orientation to the JPEG, either as pixels or as an EXIF tag,
      // and decodeAndSaveImage later applies any EXIF rotation.
      parameters.setRotation(info.orientation);
      camera.setParameters(parameters);
      // The front preview is mirrored, so its angle is counted the other way: sensor 270 gives
      // (360 - 270) % 360 = 90, while a back sensor at 90 stays 90.
      int displayOrientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
              ? (360 - info.orientation) % 360 : info.orientation;
      camera.setDisplayOrientation(displayOrientation);
      camera.setPreviewTexture(binding.textureView.getSurfaceTexture());
      camera.startPreview();
    } catch (Exception e) {
      releaseCamera();
      showToast(getString(R.string.id_photo_camera_open_failed));
    }
  }

  private void pickFromAlbum() {
    MediaFileUtils.pickImage(this, 1, new OnResultCallbackListener<LocalMedia>() {
      @Override
      public void onResult(List<LocalMedia> list) {
        // An empty selection is ignored and the camera screen stays open.
        if (list == null || list.isEmpty()) {
          return;
        }
        returnResult(list.get(0).getLocalPath());
      }

      @Override
      public void onCancel() {
      }
    });
  }

  private void switchCamera() {
    // Releasing during a capture would drop the pending JPEG callback.
    if (capturing) {
      return;
    }
    releaseCamera();
    facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
            : Camera.CameraInfo.CAMERA_FACING_FRONT;
    openCamera();
  }

  private void takePhoto() {
    if (camera == null || capturing) {
      return;
    }
    capturing = true;
    try {
      // Only the JPEG callback is given. The preview stops after takePicture until startPreview is
      // called again.
      camera.takePicture(null, null, this::onPictureTaken);
    } catch (Exception e) {
      capturing = false;
      showToast(getString(R.string.id_photo_camera_capture_failed));
    }
  }

  private void onPictureTaken(byte[] data, Camera camera) {
    // The dialog stays up until onPhotoSaved dismisses it on the UI thread.
    showLoadingDialog();
    MainThreadHelper.getInstance().runOnBackground(() -> handleCapturedData(data));
  }

  private void handleCapturedData(byte[] data) {
    String path = decodeAndSaveImage(data);
    runOnUiThread(() -> onPhotoSaved(path));
  }

  private void onPhotoSaved(String path) {
    dismissDialog();
    // takePicture stopped the preview, so it is restarted, and capturing is cleared so the user
    // can retry.
    if (path == null) {
      capturing = false;
      showToast(getString(R.string.id_photo_camera_capture_failed));
      if (camera != null) {
        camera.startPreview();
      }
      return;
    }
    returnResult(path);
  }

  // Decodes the JPEG downsampled below 2400px, applies the EXIF rotation and writes it to a file.
  private String decodeAndSaveImage(byte[] data) {
    try {
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 1;
      // Doubles inSampleSize while the longer side divided by the next size is still at least
      // 2400. A 6000px side gives 3000, so the size becomes 2; 6000 / 4 = 1500 ends the loop, and
      // the decoded side is 3000. A 4000px side stays at 1. Failed bounds leave outWidth at -1, so
      // the loop ends at once.
      while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= 2400) {
        options.inSampleSize *= 2;
      }
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
      if (bitmap == null) {
        return null;
      }
      // EXIF is read from the original bytes because the decoded bitmap carries none.
      ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      int degrees = 0;
      // Only the three pure rotations are handled; any other tag value leaves the image unrotated.
      if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
        degrees = 90;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
        degrees = 180;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        degrees = 270;
      }
      if (degrees != 0) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same instance, so the source is recycled only when a new
        // bitmap was made.
        if (rotated != bitmap) {
          bitmap.recycle();
        }
        bitmap = rotated;
      }
      File outputFile = ImageFileUtils.createFile(this, "capture", "jpg");
      ImageFileUtils.saveBitmap(bitmap, outputFile, 0, 0);
      bitmap.recycle();
      return outputFile.getAbsolutePath();
    } catch (Throwable e) {
      return null;
    }
  }

  private void returnResult(String path) {
    setResult(RESULT_OK, new Intent().putExtra("id_photo_camera_result", path));
    finish();
  }

  private void releaseCamera() {
    if (camera == null) {
      return;
    }
    // Errors are swallowed so that the field is always cleared and a later open can proceed.
    try {
      camera.stopPreview();
      camera.release();
    } catch (Exception ignored) {
    }
    camera = null;
    capturing = false;
  }

  private int findCameraIdByFacing(int targetFacing) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == targetFacing) {
        return i;
      }
    }
    // With no match the first camera is used; -1 is returned only when the device has no camera.
    return Camera.getNumberOfCameras() > 0 ? 0 : -1;
  }

  // Prefers the largest 4:3 size not wider than maxWidth, then the largest size not wider than maxWidth.
  private static Camera.Size findBestSize(List<Camera.Size> sizes, int maxWidth) {
    if (sizes == null || sizes.isEmpty()) {
      return null;
    }
    Camera.Size exactSize = null;
    Camera.Size fallbackSize = null;
    for (Camera.Size size : sizes) {
      if (size.width > maxWidth) {
        continue;
      }
      if (fallbackSize == null || size.width * size.height > fallbackSize.width * fallbackSize.height) {
        fallbackSize = size;
      }
      // A tolerance of 0.02 accepts 1440x1080 and 1280x960 (both 1.333) but not 1920x1080 (1.778);
      // with maxWidth 1920 those three sizes give 1440x1080.
      boolean ratioMatched = Math.abs((float) size.width / size.height - 4f / 3f) < 0.02f;
      if (ratioMatched && (exactSize == null || size.width * size.height > exactSize.width * exactSize.height)) {
        exactSize = size;
      }
    }
    if (exactSize != null) {
      return exactSize;
    }
    // sizes.get(0) is used only when every size is wider than maxWidth.
    return fallbackSize != null ? fallbackSize : sizes.get(0);
  }
}
