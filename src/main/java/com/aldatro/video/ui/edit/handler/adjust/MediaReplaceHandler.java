/*
 * Drives the panel that edits the selected media asset, through close, delete, replace and preview
 * buttons. showEditMenu calls super first, which makes contentView available, and then wires the
 * four buttons. Replace opens a picker for one item, points the selected asset at the picked file
 * as a PINP asset, reloads it in the editor and tells the Callback through onMediaChanged. Every
 * path that ends the panel goes through dismissPanel. Its close step removes the view, posts an
 * empty SelectedAsset on the event bus and restores the default dismiss listener.
 */
package com.aldatro.video.ui.edit.handler.adjust;

import android.view.View;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.utils.MediaFileUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaReplaceHandler<T extends MediaReplaceHandler.Callback> extends BaseEditHandler<T> {
    private View closeButton;
    private View deleteButton;
    private View replaceButton;
    private View previewButton;

    public MediaReplaceHandler(EditState editState, RelativeLayout container, TimelineHandler<T> handler) {
        super(editState, container, handler);
    }

    private void applyMedia(LocalMedia media) {
        if (media == null) {
            return;
        }
        // With no selected asset there is nothing to replace, and the panel stays open.
        if (getSelectedMediaAsset() == null) {
            return;
        }
        getSelectedMediaAsset().setRealPath(media.getRealPath(), getComposition2().editorDirectory, MediaAsset.AssetType.PINP);
        getEditor().reloadAsset(getSelectedMediaAsset());
        ((Callback) editTarget).onMediaChanged();
        dismissPanel();
    }

    private void onCloseClick(View view) {
        dismissPanel();
    }

    /**
     * onMediaChanged fires only when an asset was really removed, but the panel is dismissed in
     * both cases.
     */
    private void onDeleteClick(View view) {
        if (getSelectedMediaAsset() != null) {
            getEditor().removeAsset(getSelectedMediaAsset());
            ((Callback) editTarget).onMediaChanged();
        }
        dismissPanel();
    }

    private void onReplaceClick(View view) {
        // The picker allows one item and starts with an empty preselection.
        MediaFileUtils.openMediaPickerWithSelection(getActivity2(), 1, new ArrayList<>(), new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> list) {
                try {
                    // An empty result list makes get(0) throw IndexOutOfBoundsException, which is
                    // caught and logged here. A null item is dropped by applyMedia.
                    applyMedia(list.get(0));
                } catch (Exception e) {
                    LogUtils.error("handler", e.getMessage());
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void onPreviewClick(View view) {
        if (getSelectedMediaAsset() != null) {
            // Opens the crop screen on the asset's URL from the composition, with request code
            // 1013.
            MediaFileUtils.startImageCrop(getActivity2(), getComposition2().getUrl(getSelectedMediaAsset()), 1013);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_edit_media_container;
    }

    private void dismissPanel() {
        // onApply does nothing here, so all the teardown happens in close.
        MediaReplaceHandler.this.finishAction(new PanelCallback() {
            @Override
            public void onApply() {
            }

            @Override
            public void close() {
                container.removeView(contentView);
                getEventBus().post(SelectedAsset.createEmpty());
                setDefaultDismissListener();
            }
        });
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        // Must come first, because the findViewById calls below read the contentView it prepares.
        super.showEditMenu(selectedAsset);
        closeButton = contentView.findViewById(R.id.close);
        deleteButton = contentView.findViewById(R.id.delete);
        replaceButton = contentView.findViewById(R.id.replace);
        previewButton = contentView.findViewById(R.id.preview);
        closeButton.setOnClickListener((view) -> onCloseClick(view));
        deleteButton.setOnClickListener((view) -> onDeleteClick(view));
        replaceButton.setOnClickListener((view) -> onReplaceClick(view));
        previewButton.setOnClickListener((view) -> onPreviewClick(view));
    }

    public interface Callback extends TimelineHost {
        void onMediaChanged();
    }
}
