/*
 * Runs the per-shape edit menu of the puzzle image: switch, flip, rotate, crop, replace and
 * delete. Each action except delete reads the selected shape from the PuzzleBitmapRenderer
 * singleton, changes it, and calls finishEdit; with no selected shape the action does nothing.
 * Replace and crop leave the screen: replace waits for the image picker callback, and crop waits
 * for onActivityResult with request code 10021. Switch adds an overlay view in which a second tap
 * swaps image files between two shapes. showMenu and hideMenu control whether the menu is visible.
 */
package com.aldatro.video.ui.edit.puzzleimg.editor;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.ImageCropper;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.puzzleimg.render.PuzzleBitmapRenderer;
import com.aldatro.video.ui.edit.puzzleimg.widget.PuzzleImgSwitchView;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaFileUtils;

import java.io.File;
import java.util.List;

import com.base.basetoolutilsmodule.log.LogUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * The edit target must be a TimelineHost that can also delete itself, which the delete button
 * relies on.
 */
public class PuzzleImgEditHandler<T extends PuzzleImgEditHandler.Deletable> extends BaseEditHandler<T> {
    public interface Deletable extends TimelineHost {
        void delete();
    }

    private ViewGroup menuLayout;
    private ViewGroup switchLayout;
    private View switchButton;
    private View flipVerticalButton;
    private View flipHorizontalButton;
    private View deleteButton;
    private View cropButton;
    private View rotateButton;
    private View replaceButton;

    /**
     * The two layouts are looked up in the whole activity and each button inside menuLayout, so
     * menuLayout must exist before the buttons are read. Each button gets press feedback and then
     * its click listener.
     */
    public PuzzleImgEditHandler(EditState buttons, RelativeLayout content, TimelineHandler<T> timelineView) {
        super(buttons, content, timelineView);
        menuLayout = getActivity2().findViewById(R.id.puzzleImgMenuLayout);
        switchLayout = getActivity2().findViewById(R.id.switchLayout);
        switchButton = menuLayout.findViewById(R.id.switchButton);
        flipVerticalButton = menuLayout.findViewById(R.id.flipVerticalButton);
        flipHorizontalButton = menuLayout.findViewById(R.id.flipHorizontalButton);
        deleteButton = menuLayout.findViewById(R.id.deleteButton);
        cropButton = menuLayout.findViewById(R.id.cropButton);
        rotateButton = menuLayout.findViewById(R.id.rotateButton);
        replaceButton = menuLayout.findViewById(R.id.replaceButton);

        KeyframeEditor.setPressFeedback(switchButton);
        switchButton.setOnClickListener(this::onSwitchClick);
        KeyframeEditor.setPressFeedback(flipVerticalButton);
        flipVerticalButton.setOnClickListener(this::onFlipVerticalClick);
        KeyframeEditor.setPressFeedback(flipHorizontalButton);
        flipHorizontalButton.setOnClickListener(this::onFlipHorizontalClick);
        KeyframeEditor.setPressFeedback(deleteButton);
        deleteButton.setOnClickListener(this::onDeleteClick);
        KeyframeEditor.setPressFeedback(cropButton);
        cropButton.setOnClickListener(this::onCropClick);
        KeyframeEditor.setPressFeedback(rotateButton);
        rotateButton.setOnClickListener(this::onRotateClick);
        KeyframeEditor.setPressFeedback(replaceButton);
        replaceButton.setOnClickListener(this::onReplaceClick);
    }

    private void onFlipHorizontalClick(View view) {
        flipHorizontal();
    }

    private void onDeleteClick(View view) {
        deleteShape();
    }

    private void onCropClick(View view) {
        cropImage();
    }

    private void onRotateClick(View view) {
        rotateShape();
    }

    private void onReplaceClick(View view) {
        pickReplacementImage();
    }

    private void pickReplacementImage() {
        // The shape is captured before the picker opens, so the chosen file goes to the shape that
        // was selected at click time.
        PuzzleImgModel.ShapeMode selectedShape = PuzzleBitmapRenderer.getInstance().getSelectedShape();
        if (selectedShape == null) {
            return;
        }
        MediaFileUtils.pickImagesWithConfig(getActivity2(), 1, false, null, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    // An empty result ends without an edit. Only the first picked item is used.
                    if (result.isEmpty()) {
                        return;
                    }
                    LocalMedia img = result.get(0);
                    selectedShape.setFilePath(img.getRealPath());
                    finishEdit();
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void cropImage() {
        PuzzleImgModel.ShapeMode selectedShape = PuzzleBitmapRenderer.getInstance().getSelectedShape();
        if (selectedShape == null) {
            return;
        }
        // The output name is a 16-character MD5 of the source path, so cropping the same source
        // again reuses the same cache file name.
        String path = FileUtils.getCacheRootPath(getActivity2()) + "/crop_" + HashUtils.md5Lower16(selectedShape.getFilePath()) + ".jpg";
        // The request code 10021 must match the check in onActivityResult, or the cropped result
        // is ignored.
        ImageCropper.Companion.startCrop(getActivity2(), selectedShape.getFilePath(), path, 10021);
    }

    private void deleteShape() {
        // Deletion goes through the edit target instead of the renderer. With no target, the click
        // does nothing.
        if (editTarget != null) {
            editTarget.delete();
        }
    }

    private void flipHorizontal() {
        PuzzleImgModel.ShapeMode selectedShape = PuzzleBitmapRenderer.getInstance().getSelectedShape();
        if (selectedShape == null) {
            return;
        }
        // This toggles the flag, so a second press restores the original orientation.
        selectedShape.setFlipX(!selectedShape.getFlipX());
        finishEdit();
    }

    private void flipVertical() {
        PuzzleImgModel.ShapeMode selectedShape = PuzzleBitmapRenderer.getInstance().getSelectedShape();
        if (selectedShape == null) {
            return;
        }
        selectedShape.setFlipY(!selectedShape.getFlipY());
        finishEdit();
    }

    private void rotateShape() {
        PuzzleImgModel.ShapeMode selectedShape = PuzzleBitmapRenderer.getInstance().getSelectedShape();
        if (selectedShape == null) {
            return;
        }
        // Each press subtracts 90 degrees with no wrap-around: 0 becomes -90, then -180, and after
        // four presses -360.
        selectedShape.setRotation(selectedShape.getRotation() - 90f);
        finishEdit();
    }

    /**
     * Each call builds a new switch view and adds it to switchLayout. swapShapeFiles removes that
     * view again once a shape is touched.
     */
    private void showSwitchView() {
        PuzzleImgSwitchView switchView = new PuzzleImgSwitchView(getActivity2());
        switchView.setPuzzle(PuzzleBitmapRenderer.getInstance().getModel(), getComposition2().getVideoPreviewSize());
        switchLayout.addView(switchView);
        // The selection is read before the empty SelectedAsset event is posted, so the swap uses
        // the shape that was selected when switching began.
        PuzzleImgModel.ShapeMode selectedShape = PuzzleBitmapRenderer.getInstance().getSelectedShape();
        EventBus.getDefault().post(SelectedAsset.createEmpty());

        switchView.setTouchCallback(touchShape -> swapShapeFiles(selectedShape, switchView, touchShape));
    }

    /**
     * Swaps the two shapes' file paths. If A holds a.jpg and B holds b.jpg, tapping B leaves A
     * with b.jpg and B with a.jpg. When no shape was selected, nothing is swapped, but the edit
     * still finishes and the overlay is removed.
     */
    private void swapShapeFiles(PuzzleImgModel.ShapeMode shapeMode, PuzzleImgSwitchView switchView, PuzzleImgModel.ShapeMode touchShape) {
        String touchedPath = touchShape.getFilePath();
        if (shapeMode != null) {
            touchShape.setFilePath(shapeMode.getFilePath());
            shapeMode.setFilePath(touchedPath);
        }
        finishEdit();
        switchLayout.removeView(switchView);
    }

    private void onSwitchClick(View view) {
        showSwitchView();
    }

    private void onFlipVerticalClick(View view) {
        flipVertical();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This handles only the crop request started in cropImage, and only when it succeeded.
        if(requestCode == 10021) {
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    String filePath = data.getStringExtra("crop_filePath");
                    PuzzleImgModel.ShapeMode selectedShape = PuzzleBitmapRenderer.getInstance().getSelectedShape();
                    // A missing selection or an empty path returns before the cleanup below, so
                    // cleanup runs only when data is null or the path was processed.
                    if (selectedShape == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    File file = new File(filePath);
                    // The shape is repointed only if the cropped file is actually on disk.
                    if (file.exists()) {
                        selectedShape.setFilePath(filePath);
                        finishEdit();
                    }
                }
                // 删除裁剪所产生的图片
                FileUtils.deleteImagesWithPrefix("crop_img");
            }
        }
    }

    /**
     * With no model loaded, the menu is left as it is.
     */
    public void showMenu() {
        PuzzleImgModel model = PuzzleBitmapRenderer.getInstance().getModel();
        if (model == null) {
            return;
        }
        // Swapping needs a second shape, so the switch button is shown only when the puzzle has
        // more than one shape.
        boolean hasMultipleShape = model.getShapeModes().size() > 1;
        switchButton.setVisibility(hasMultipleShape ? View.VISIBLE : View.GONE);
        menuLayout.setVisibility(View.VISIBLE);
    }

    public void hideMenu() {
        menuLayout.setVisibility(View.GONE);
    }
}
