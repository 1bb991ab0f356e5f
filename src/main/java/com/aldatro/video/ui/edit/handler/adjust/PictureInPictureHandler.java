/*
 * Edits the picture-in-picture layer over the main asset at the playhead. showEditMenu records
 * that asset and picks the layer to edit. It takes the layer holding the selected asset, or else
 * the first layer at the current time. updateControls then shows Add when there is no layer, or
 * Replace, Delete and, for video only, a volume bar. Add and Replace both open the picker and end
 * in applyMedia. It either creates a layer and adds it to the composition and the editor, or
 * points the existing layer at the new file. The fields asset and composition hold the state that
 * these handlers share.
 */
package com.aldatro.video.ui.edit.handler.adjust;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MediaFileUtils;
import com.meicam.sdk.NvsClip;
import com.widget.BubbleSeekBar;

import java.util.ArrayList;
import java.util.List;

public class PictureInPictureHandler<T extends PictureInPictureHandler.Callback> extends BaseEditHandler<T> {

    private TextView volumeLabel;
    private TextView rightBar;
    private TextView leftBar;
    private LinearLayout volumeContainer;
    private BubbleSeekBar volumeSeekBar;
    private Button replaceButton;
    private Button addButton;
    private ImageView deleteButton;
    /**
     * The layer being edited. Null means there is no picture-in-picture layer, so only Add is
     * shown, and applyMedia builds a new layer.
     */
    private LayerAssetComposition composition;
    /**
     * The main asset at the playhead when the menu opened; a new layer takes its timing from it.
     */
    private MediaAsset asset;
    private float initialVolume = 10;

    public PictureInPictureHandler(EditState editState, RelativeLayout container, TimelineHandler<T> handler) {
        super(editState, container, handler);
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);

        // If no asset is at the playhead, this returns before any listener is attached or any
        // control is updated.
        asset = getEditor().getAssetAtTime(getCurrentTime());
        if (asset == null) {
            return;
        }
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });

        volumeSeekBar = contentView.findViewById(R.id.bubble_seekbar);
        leftBar = (TextView) contentView.findViewById(R.id.left_bar);
        volumeLabel = (TextView) contentView.findViewById(R.id.volume_label);
        rightBar = (TextView) contentView.findViewById(R.id.right_bar);
        volumeContainer = contentView.findViewById(R.id.volume_container);
        addButton = contentView.findViewById(R.id.btn_add);
        replaceButton = contentView.findViewById(R.id.btn_replace);
        deleteButton = contentView.findViewById(R.id.iv_delete);
        replaceButton.setOnClickListener((v) -> onReplaceClick(v));
        deleteButton.setOnClickListener((v) -> onDeleteClick(v));
        addButton.setOnClickListener((v) -> onAddClick(v));
        // A selected asset takes priority; otherwise the first layer at the playhead is used, and
        // null or empty lists leave composition null.
        if (getSelectedMediaAsset() != null) {
            composition = getEditor().findLayerOfAsset(getSelectedMediaAsset());
        } else {
            composition = null;
            long currentTime = getCurrentTime();
            List<LayerAssetComposition> list = getEditor().getLayersAtTime(currentTime);
            if (list != null && list.size() > 0) {
                composition = list.get(0);
            }
        }
        // Runs before the progress listener is attached, so the setProgress call inside it cannot
        // reach that listener; it calls setVolume itself to sync the bars and the label.
        updateControls();
        volumeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar m, int progress, float progressFloat, boolean en) {
                super.onProgressChanged(m, progress, progressFloat, en);
                try {
                    setVolume(progressFloat);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar m, int progress, float progressFloat, boolean en) {
                super.getProgressOnFinally(m, progress, progressFloat, en);
                // Records one edit only when a drag finishes, not on each progress step.
                recordEdit("音量");
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_pinp_adjust;
    }

    private void updateControls() {
        if (composition != null) {
            addButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            replaceButton.setVisibility(View.VISIBLE);
            if (composition.asset.getMediaType() == MediaAsset.MediaType.VIDEO) {
                volumeContainer.setVisibility(View.VISIBLE);
                // setVolume also writes the clamped value back into composition.asset.volume.
                volumeSeekBar.setProgress(composition.asset.volume);
                setVolume(composition.asset.volume);
            } else {
                volumeContainer.setVisibility(View.GONE);
            }
        } else {
            addButton.setVisibility(View.VISIBLE);
            volumeContainer.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            replaceButton.setVisibility(View.GONE);
        }
    }

    private void applyMedia(LocalMedia media) {
        if (editTarget == null) {
            return;
        }
        if (composition == null) {
            // The template branch copies the Callback's composition through toJson. showingTime is
            // the clip in point divided by microsPerSecond, so 2,500,000 gives 2.5 if that is
            // 1,000,000.
            if (((Callback) editTarget).getComposition() != null) {
                NvsClip clip = getEditor().getClip(asset);
                JsonObject jsonObject = (JsonObject) ((Callback) editTarget).getComposition().toJson();
                LayerAssetComposition layer = new LayerAssetComposition(jsonObject, getComposition2().editorDirectory);
                layer.showingTime = (double) clip.getInPoint() / microsPerSecond;
                // The new layer starts at 0 in its source and lasts as long as the main asset.
                layer.asset.range.setStartTime(0);
                layer.asset.range.setDuration(asset.range.duration);
                layer.asset.setRealPath(media.getRealPath(), getComposition2().editorDirectory, MediaAsset.AssetType.PINP);
                composition = layer;
                // The layer goes into both the composition's layers list and the editor, so the
                // model and the editor hold the same layers.
                getComposition2().layers.add(layer);
                getEditor().addLayer(layer);
            } else {
                MediaAsset videoAsset = new MediaAsset(media.getRealPath(), new TimeRange(0, asset.range.duration), getComposition2().editorDirectory);
                LayerAssetComposition layer = new LayerAssetComposition(videoAsset, false);
                // The scale is fitted to the editor size and then halved, so a fitted 1080x1920
                // becomes 540x960.
                layer.size = KeyframeEditor.getAssetScale(videoAsset, getEditor().getSize());
                layer.size = new Point(layer.size.x / 2, layer.size.y / 2);
                layer.showingTime = asset.range.startTime;
                videoAsset.range.setDuration(asset.range.duration);
                // Only a video source has its start time reset to 0.
                if (layer.asset.getMediaType() == MediaAsset.MediaType.VIDEO) {
                    layer.asset.range.setStartTime(0);
                }
                composition = layer;
                getComposition2().layers.add(layer);
                getEditor().addLayer(layer);
            }
        } else {
            // The existing layer keeps its position and timing; only the file changes, then its
            // file info is reset and the editor reloads it.
            composition.asset.setRealPath(media.getRealPath(), getComposition2().editorDirectory, MediaAsset.AssetType.PINP);
            composition.asset.reSetFileInfo();
            getEditor().reloadAsset(composition.asset);
        }
        finishEdit();
        // composition is now set, so the panel switches from Add to Replace and Delete.
        updateControls();
    }

    @SuppressLint("SetTextI18n")
    private void setVolume(float progress) {
        // Clamps the value to 300. A progress of 120 gives the right bar a weight of 180 and the
        // label 120%. A progress of 350 gives 300, a right weight of 0 and 300%.
        float value = progress > 300 ? 300 : progress;
        LinearLayout.LayoutParams volumeLeftLp = (LinearLayout.LayoutParams) leftBar.getLayoutParams();
        // the left bar takes the unclamped progress as its weight
        volumeLeftLp.weight = progress;
        leftBar.setLayoutParams(volumeLeftLp);

        LinearLayout.LayoutParams volumeRightLp = (LinearLayout.LayoutParams) rightBar.getLayoutParams();
        volumeRightLp.weight = (300 - value);
        rightBar.setLayoutParams(volumeRightLp);
        if (composition != null) {
            composition.asset.volume = (int) value;
        }
        volumeLabel.setText((int) value + "%");
    }

    private void onReplaceClick(View view) {
        if (editTarget == null) {
            return;
        }
        MediaFileUtils.openMediaPickerWithSelection(getActivity2(), 1, new ArrayList<>(), new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> list) {
                // A null or empty result leaves the layer unchanged.
                if (list != null && list.size() > 0) {
                    applyMedia(list.get(0));
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void onDeleteClick(View view) {
        if (editTarget == null) {
            return;
        }
        if (composition == null) {
            return;
        }
        // The edit is recorded before the asset is removed.
        recordEdit("删除");
        getEditor().removeAsset(composition.asset);
        finishEdit();
        // Clearing composition makes updateControls show Add again.
        composition = null;
        updateControls();
    }

    private void onAddClick(View view) {
        // Add reuses the Replace flow; with composition null, applyMedia creates a new layer.
        replaceButton.performClick();
    }

    public void onCloseClick() {
        if (editTarget == null) {
            return;
        }
        // onApply only resets the dismiss listener, while close also calls onDismiss on the
        // Callback and removes the panel view.
        PictureInPictureHandler.this.finishAction(new PanelCallback() {
            @Override
            public void onApply() {
                setDefaultDismissListener();
            }

            @Override
            public void close() {
                if (editTarget != null) {
                    ((Callback) editTarget).onDismiss();
                }
                container.removeView(contentView);
                setDefaultDismissListener();
            }
        });
    }

    public interface Callback extends TimelineHost {
        void onDismiss();

        /**
         * Gives the template layer that applyMedia copies; null makes it build a fresh half-size
         * layer.
         */
        LayerAssetComposition getComposition();
    }
}
