/*
 * Offers three ways to put a face mask over the whole timeline: a built-in default mask, a gallery
 * image cropped square, or a frame from a sticker chosen in a nested StickerHandler2 panel. A
 * chosen sticker loads on a background thread, is parsed into GIF frames under the editor
 * directory, and then its middle frame goes back to the main thread as an image. Picked images and
 * sticker frames both go through addFaceMaskFromFile, which copies the file into the composition,
 * builds a faceMask effect spanning the timeline, passes it to the edit target, adds it to the
 * composition and editor and refreshes the timeline.
 */
package com.aldatro.video.ui.edit.handler.effect;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.StickerHandler2;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.Sticker;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * 描述:挡脸编辑（贴纸、图片、默认遮罩）
 */

public class StickerHandler<T extends StickerHandler.EffectsCallback> extends BaseEditHandler<T> {


  public StickerHandler(EditState editState, RelativeLayout container, TimelineHandler<T> timelineHandler) {
    super(editState, container, timelineHandler);
  }

  /**
   * Created on first open and reused after that.
   */
  private StickerHandler2<StickerHandler2.StickerCallback> stickerHandler;

  /**
   * Runs on the background thread; missing metadata or zero frames shows the unsupported toast on
   * the main thread and adds nothing.
   */
  private void applyStickerGif(Sticker sticker) {
    Sticker.GifMetadata gifMetadata = sticker.parseToGifMetadata(getComposition2().editorDirectory);
    if (gifMetadata == null || gifMetadata.frames.isEmpty()) {
      MainThreadHelper.getInstance().runOnMain(this::showUnsupportedToast);
      return;
    }
    MainThreadHelper.getInstance().runOnMain(() -> addMiddleGifFrame(gifMetadata));

  }

  /**
   * Target name is the 16-character uppercase MD5 of the source path plus its extension, e.g. a
   * .png source becomes effects/facemask/<hash>.png; the effect stores this relative path. A
   * non-zero copy result logs and adds nothing.
   */
  private void addFaceMaskFromFile(String cacheFilePath) {
    VideoEffects effects = new VideoEffects();
    String md5Hex = HashUtils.md5Upper16(cacheFilePath);
    String ext = FilenameUtils.getExtension(cacheFilePath);
    String relativePath = FileUtils.joinPaths("effects/facemask", md5Hex + "." + ext);
    String path = FileUtils.joinPaths(getEditorDirectory(), relativePath);
    if (0 != FileUtils.copyFile(cacheFilePath, path)) {
      LogUtils.error(logTag, "copy file err to: " + path);
      return;
    }
    recordEdit("挡脸");
    effects.faceMask = new VideoEffects.FaceMask(relativePath);
    // Spans from zero to the editor's timeline length in seconds.
    effects.range = new TimeRange(0.0, getEditor().getTimelineDurationSeconds());
    effects.type = VideoEffects.EffectsType.faceMask;
    editTarget.applyEffects(effects);
    // Closes the nested sticker panel too, when the mask came from a sticker.
    if (stickerHandler != null) {
      stickerHandler.resetView();
    }
    resetView();
    getComposition2().getEffects().add(effects);
    getEditor().applyVideoEffects(effects, true);
    getEditor().refreshTimeline();
  }

  /**
   * Same steps as addFaceMaskFromFile, but with the built-in mask and no file copy.
   */
  private void addDefaultFaceMask() {
    recordEdit("挡脸");
    VideoEffects effects = new VideoEffects();
    effects.faceMask = new VideoEffects.FaceMask(true);
    effects.range = new TimeRange(0.0, getEditor().getTimelineDurationSeconds());
    effects.type = VideoEffects.EffectsType.faceMask;
    editTarget.applyEffects(effects);
    resetView();
    getComposition2().getEffects().add(effects);
    getEditor().applyVideoEffects(effects, true);
    getEditor().refreshTimeline();
  }

  private void loadStickerFromUrl(String url) {
    Sticker sticker = new Sticker();
    sticker.url = url;
    MainThreadHelper.getInstance().runOnBackground(() -> applyStickerGif(sticker));
  }

  public interface EffectsCallback extends TimelineHost {
    void applyEffects(VideoEffects effects);

  }

  /**
   * One image, cropped to a 1:1 aspect at 240 by 240; only the first result is used and cancelling
   * does nothing.
   */
  private void pickFaceMaskImage() {
    MediaFileUtils.pickImagesWithConfig(getActivity2(), 1, true,
        builder -> {
          builder.setEnableCrop(true);
          builder.setAspectRatio(1, 1);
          builder.setCropSize(240, 240);
        },
        new OnResultCallbackListener<LocalMedia>() {
          @Override
          public void onResult(List<LocalMedia> models) {
            if (models.isEmpty()) return;
            addFaceMaskFromFile(models.get(0).getLocalPath());
          }

          @Override
          public void onCancel() {

          }
        }
    );
  }

  private void openStickerPanel() {
    if (stickerHandler == null) {
      stickerHandler = new StickerHandler2<>(editState, container, createEditCallback((StickerHandler2.StickerCallback) this::onStickerSelected));
      // Preselects a fixed sticker id on first creation only.
      stickerHandler.selectedStickerId = "62f858b81ee0c421fd00c30e";
    }
    stickerHandler.showEditMenu(getSelection());
  }

  private void onStickerSelected(String path, String id, int pos) {
    loadStickerFromUrl(path);
  }

  private void onStickerPanelClick(View view) {
    openStickerPanel();
  }

  private void onDefaultMaskClick(View view) {
    addDefaultFaceMask();
  }

  private void onPickImageClick(View view) {
    pickFaceMaskImage();
  }

  /**
   * Relies on the base call to inflate contentView before the three option views are looked up.
   */
  @Override
  public void showEditMenu(SelectedAsset selection) {
    super.showEditMenu(selection);

    TextView stickerPanel = contentView.findViewById(R.id.stickerPanel);
    TextView defaultMask = contentView.findViewById(R.id.defaultMask);
    LinearLayout pickImage = contentView.findViewById(R.id.pickImage);
    stickerPanel.setOnClickListener(this::onStickerPanelClick);
    defaultMask.setOnClickListener(this::onDefaultMaskClick);
    pickImage.setOnClickListener(this::onPickImageClick);
  }

  private void showUnsupportedToast() {
    getActivity2().showToast("此贴纸不支持，换一个试试");
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.handler_sticker;
  }

  /**
   * Picks index count / 2: 5 frames give index 2, 4 frames give index 2, and a single frame gives
   * 0; zero frames never get here because applyStickerGif returns first.
   */
  private void addMiddleGifFrame(Sticker.GifMetadata metadata) {
    int count = metadata.frames.size();
    int middle;
    if (count < 2) {
      middle = 0;
    } else {
      middle = count / 2;
    }
    String sticker = metadata.frames.get(middle);
    addFaceMaskFromFile(sticker);
  }
}
