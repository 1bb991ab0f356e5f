/*
 * Lets the user choose one local image as the background and shows a preview of it with a clear
 * button. initViews wires up the select and clear buttons, then shows the starting path. Selecting
 * opens a picker limited to one image, with cropping locked to the template's width-to-height
 * ratio. The chosen file's local path becomes the preview and is passed to the listener. Clearing
 * sends an empty string and hides the preview. Call initViews before any click can happen, because
 * setPath uses the image views it finds.
 */
package com.aldatro.video.ui.edit.handler.style;

import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.utils.ClickGuard;
import com.aldatro.video.utils.MediaFileUtils;

import java.util.List;

/**
 * 本地图片背景选择组件：
 * <p>
 * 负责在编辑界面中提供“选取本地图片”的交互入口，并展示当前使用的图片预览。
 */
public class ImagePickPanel {

  protected JFTBaseActivity activity;
  protected View view;
  private final ImageSelectListener listener;
  private String path;
  private ImageView previewView;
  private ImageView clearView;
  private final EditState project;

  public ImagePickPanel(JFTBaseActivity activity, EditState project, View view, String path,
      ImageSelectListener listener) {
    this.activity = activity;
    this.project = project;
    this.view = view;
    this.path = path;
    this.listener = listener;
  }

  /**
   * A null or empty path hides both the preview and the clear button. Any other path loads the
   * image and shows both. It reads previewView, so it only works after initViews.
   */
  private void setPath(String path) {
    this.path = path;
    if (TextUtils.isEmpty(path)) {
      previewView.setVisibility(View.GONE);
      clearView.setVisibility(View.GONE);
    } else {
      activity.loadDefaultImage(previewView, this.path);
      previewView.setVisibility(View.VISIBLE);
      clearView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 处理选择按钮点击，弹出图片选择器。
   *
   * @param v 被点击的组件
   */
  private void onPreviewClick(View v) {
    // Repeated fast taps are dropped, so the picker is not opened twice.
    if (ClickGuard.isFastClick()) {
      return;
    }
    openPicker();
  }

  /**
   * 清空已选择的图片。
   *
   * @param v 被点击的组件
   */
  private void onClearClick(View v) {
    // The listener hears about the clear before the preview is hidden. An empty string is the
    // signal for "no image".
    if (listener != null) {
      listener.onImageSelected("");
    }
    setPath("");
  }

  private void openPicker() {
    // The size is read each time the picker opens. A 1080 by 1920 template locks the crop to
    // 1080:1920.
    Size size = project.getTemplateSession().getSize();
    MediaFileUtils.pickImagesWithConfig(activity, 1, true, options -> {
      options.setEnableCrop(true);
      options.setAspectRatio(size.getWidth(), size.getHeight());
    }, new OnResultCallbackListener<LocalMedia>() {
      @Override
      public void onResult(List<LocalMedia> result) {
        // A null or empty result is ignored, and only the first item is used. onCancel does
        // nothing, so the current path stays.
        if (result != null && result.size() > 0) {
          LocalMedia media = result.get(0);
          String imagePath = media.getLocalPath();
          setPath(imagePath);
          if (listener != null) {
            listener.onImageSelected(imagePath);
          }
        }
      }

      @Override
      public void onCancel() {
      }
    });
  }

  public void initViews() {
    TextView selectTextView = view.findViewById(R.id.select_text_view);
    selectTextView.setOnClickListener(v -> onPreviewClick(v));
    previewView = view.findViewById(R.id.preview_view);
    clearView = view.findViewById(R.id.clear_view);
    clearView.setOnClickListener(v -> onClearClick(v));
    // Applied last, so previewView and clearView are already bound when setPath uses them.
    setPath(path);
  }

  public interface ImageSelectListener {
    /**
     * 图片选择或清空回调。
     *
     * @param path 选中图片的本地路径 (为空字符串表示清除选择)
     */
    void onImageSelected(String path);
  }
}
