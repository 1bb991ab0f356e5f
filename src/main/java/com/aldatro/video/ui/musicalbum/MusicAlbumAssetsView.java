/*
 * Shows the album's media assets as one draggable horizontal row that ends with an add tile, and
 * turns taps into editing actions on the shared assets list. The view keeps two lists: assets, the
 * list it was given, which it edits directly; and items, a wrapper list rebuilt from assets plus
 * one add entry whose asset is null. Menu actions, pickers, crop results and drag reordering
 * change assets and report the change through AssetsCallback, while items only catches up when
 * refresh() is called. The effect, overlay and volume editors show their menus in the activity's
 * controlContainer and report back through onAssetSelected.
 */
package com.aldatro.video.ui.musicalbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.ClipCutHandler;
import com.aldatro.video.ui.edit.handler.DurationHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.VolumeHandler;
import com.aldatro.video.ui.edit.imagefix.ImageCropper;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.timeline.TemplateTimelineLayout;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.CardMessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the adapter's OnItemActionListener, so taps and data changes on the grid arrive in
 * onItemClick and onDataChanged.
 */
public class MusicAlbumAssetsView extends LinearLayout implements GridAdapter.OnItemActionListener {
    private RecyclerView recyclerView;
    private GridAdapter<AssetItem> adapter;
    /**
     * Wrapper list for the adapter; as rebuildItems builds it, its last element is the add entry
     * whose asset is null.
     */
    private List<AssetItem> items = new ArrayList();
    /**
     * The caller's list is kept by reference, edited in place here and handed back in
     * onAssetsChanged.
     */
    private List<MediaAsset> assets;
    private TemplateMediaAssetsComposition composition;
    /**
     * Set by onItemClick and read by onCropResult to find the asset a crop applies to;
     * rebuildItems resets it to null.
     */
    private AssetItem selectedItem;
    private AlbumMenuPopup itemMenu;
    protected final String logTag = getClass().getSimpleName();
    private CardMessageDialog progressDialog;
    private ClipCutHandler<?> effectEditor;
    private DurationHandler<?> overlayEditor;
    private VolumeHandler<VolumeHandler.VolumeListener> volumeEditor;
    /**
     * Asset the shared volume editor currently acts on; the editor's listeners read this field
     * rather than a captured parameter.
     */
    private SelectedAsset volumeAsset;
    private TemplateTimelineLayout editorListener;
    private AssetsCallback callback;

    public interface AssetsCallback {
        void onAssetSelected(MediaAsset mediaAsset);

        void onAssetsChanged(List<MediaAsset> list);
    }

    public static class AssetItem {
        public final MediaAsset asset;
        public String url;
        public boolean selected = false;

        AssetItem(MediaAsset mediaAsset) {
            this.asset = mediaAsset;
        }

        /**
         * False for the add entry, since its asset is null.
         */
        public boolean isVideo() {
            MediaAsset mediaAsset = this.asset;
            return mediaAsset != null && mediaAsset.getMediaType() == MediaAsset.MediaType.VIDEO;
        }

        public boolean hasAsset() {
            return this.asset != null;
        }

        public String getDurationText() {
            if (this.asset == null) {
                return "";
            }
            // Integer division truncates before formatting, so a duration of 2500 becomes 2.
            return TimeFormatUtils.formatAdaptive(this.asset.range.getDurationL() / 1000);
        }
    }

    MusicAlbumAssetsView(JFTBaseActivity activity, List<MediaAsset> assets, TemplateMediaAssetsComposition composition, TemplateTimelineLayout timelineLayout) {
        super(activity);
        this.assets = assets;
        this.composition = composition;
        this.editorListener = timelineLayout;
        // Order matters: items must exist before the adapter receives them, and the layout must be
        // inflated before setupRecyclerView uses recyclerView.
        rebuildItems();
        inflateLayout(activity);
        setupRecyclerView();
    }

    private void rebuildItems() {
        // The same list object is cleared and refilled rather than replaced, so the reference
        // given to the adapter in setupRecyclerView still points at it.
        this.items.clear();
        for (MediaAsset mediaAsset : this.assets) {
            AssetItem mediaAssetItem = new AssetItem(mediaAsset);
            // The display url comes from the composition, not from the asset itself.
            mediaAssetItem.url = this.composition.getUrl(mediaAsset);
            this.items.add(mediaAssetItem);
        }
        // Trailing empty item that acts as the "add" button
        this.items.add(new AssetItem(null));
        // Any earlier selection points at an old wrapper, so it is dropped.
        this.selectedItem = null;
    }

    private void setupRecyclerView() {
        // One span with horizontal orientation lays the items out as a single scrolling row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // Keeps up to 100 off-screen item views without rebinding them.
        this.recyclerView.setItemViewCacheSize(100);
        this.adapter = new GridAdapter<>(getContext(), this.items);
        ItemTouchCallBack itemTouchCallBack = new ItemTouchCallBack();
        // The touch callback's listener is the adapter, so gestures caught by the ItemTouchHelper
        // are handled by the adapter.
        itemTouchCallBack.setListener(this.adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallBack);
        this.recyclerView.setAdapter(this.adapter);
        itemTouchHelper.attachToRecyclerView(this.recyclerView);
        this.adapter.setOnItemActionListener(this);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_assets_manager, this, true);
        this.recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void onDataChanged() {
        // Without a callback nothing is rebuilt, so assets keeps its old order until a callback is
        // set.
        if (this.callback != null) {
            // assets is rebuilt from items in their current order, skipping the add entry; with
            // items [A, C, B, add] after a drag, assets becomes [A, C, B].
            this.assets.clear();
            for (AssetItem mediaAssetItem : this.items) {
                if (mediaAssetItem.hasAsset()) {
                    this.assets.add(mediaAssetItem.asset);
                }
            }
            this.callback.onAssetsChanged(this.assets);
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, AssetItem mediaAssetItem) {
        // Any recording on the timeline is stopped before a menu or picker opens.
        this.editorListener.stopIfRecording();
        // The last item is the "add" button
        if (position != this.items.size() - 1) {
            this.selectedItem = mediaAssetItem;
            showItemMenu(mediaAssetItem, position);
            this.adapter.notifyDataSetChanged();
            return;
        }
        pickMultipleMedia();
    }

    /**
     * position indexes items. It also indexes assets directly, because the add item is always
     * last and the two lists agree for every asset position.
     */
    private void showItemMenu(AssetItem mediaAssetItem, final int position) {
        // Each menu action captures position and mediaAssetItem from this tap; itemMenu is
        // replaced on every tap.
        AlbumMenuPopup albumMenuPopup = new AlbumMenuPopup(getContext(), mediaAssetItem, new AlbumMenuPopup.MenuListener() {
            @Override
            public void onInsertAfter() {
                MusicAlbumAssetsView.this.pickMediaAt(2, position);
            }

            @Override
            public void onDelete() {
                // Removes from assets only; items still holds the old entry until refresh() runs.
                MusicAlbumAssetsView.this.assets.remove(position);
                if (MusicAlbumAssetsView.this.callback != null) {
                    MusicAlbumAssetsView.this.callback.onAssetsChanged(MusicAlbumAssetsView.this.assets);
                }
            }

            @Override
            public void onVolume() {
                JFTBaseActivity activity = MusicAlbumAssetsView.this.getActivity();
                EditState editState = new EditState(activity);
                // A fresh EditState and SelectedAsset are built for every action, but the volume,
                // effect and overlay editors are created only on first use.
                SelectedAsset selectedAsset = new SelectedAsset(mediaAssetItem.asset);
                editState.setSelectedAsset(selectedAsset);
                editState.setTemplateSession(MusicAlbumAssetsView.this.editorListener);
                MusicAlbumAssetsView.this.showVolumeEditor(editState, activity, selectedAsset);
            }

            @Override
            public void onEdit() {
                MusicAlbumAssetsView.this.openAssetEditor(mediaAssetItem.asset);
            }

            @Override
            public void onReplace() {
                MusicAlbumAssetsView.this.pickMediaAt(0, position);
            }

            @Override
            public void onInsertBefore() {
                MusicAlbumAssetsView.this.pickMediaAt(1, position);
            }

            @Override
            public void onEffect() {
                JFTBaseActivity activity = MusicAlbumAssetsView.this.getActivity();
                EditState editState = new EditState(activity);
                SelectedAsset selectedAsset = new SelectedAsset(mediaAssetItem.asset);
                editState.setSelectedAsset(selectedAsset);
                editState.setTemplateSession(MusicAlbumAssetsView.this.editorListener);
                // Videos get the clip cut editor and images get the duration editor.
                if (mediaAssetItem.isVideo()) {
                    MusicAlbumAssetsView.this.showEffectEditor(editState, activity, selectedAsset);
                } else {
                    MusicAlbumAssetsView.this.showOverlayEditor(editState, activity, selectedAsset);
                }
            }
        });
        this.itemMenu = albumMenuPopup;
        albumMenuPopup.showAtBottom(R.layout.item_album_assets_menu);
    }

    // mode 0 replaces the asset at position, 1 inserts before it, any other value inserts after it
    private void pickMediaAt(final int mode, final int position) {
        // Asks for at most one item; only the first result is used, and an empty result changes
        // nothing.
        MediaFileUtils.pickMedia(getActivity(), 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> list) {
                try {
                    if (!list.isEmpty()) {
                        String localPath = list.get(0).getLocalPath();
                        // The new asset gets a default time range for its path and uses the
                        // composition's editor directory.
                        MediaAsset mediaAsset = new MediaAsset(localPath, TimelineUtils.getDefaultTimeRange(localPath), MusicAlbumAssetsView.this.composition.editorDirectory);
                        // Example with assets [A, B, C], new asset X and position 1: mode 0 gives
                        // [A, X, C], mode 1 gives [A, X, B, C], mode 2 gives [A, B, X, C].
                        if (mode == 0) {
                            MusicAlbumAssetsView.this.assets.remove(position);
                            MusicAlbumAssetsView.this.assets.add(position, mediaAsset);
                        } else if (mode == 1) {
                            MusicAlbumAssetsView.this.assets.add(position, mediaAsset);
                        } else {
                            MusicAlbumAssetsView.this.assets.add(position + 1, mediaAsset);
                        }
                        if (MusicAlbumAssetsView.this.callback != null) {
                            MusicAlbumAssetsView.this.callback.onAssetsChanged(MusicAlbumAssetsView.this.assets);
                        }
                    }
                } catch (Exception e) {
                    // Failures while building or inserting the asset are logged and swallowed, and
                    // the callback is then not called.
                    LogUtils.exception(MusicAlbumAssetsView.this.logTag, e);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void pickMultipleMedia() {
        // Integer.MAX_VALUE is passed as the count, so the picker is given no practical limit.
        MediaFileUtils.pickMedia(getActivity(), Integer.MAX_VALUE, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> list) {
                try {
                    ArrayList arrayList = new ArrayList();
                    for (LocalMedia localMedia : list) {
                        arrayList.add(localMedia.getLocalPath());
                    }
                    // New assets are appended in the order the picker returned them; the callback
                    // fires once after all are added, even when nothing was picked.
                    for (String str : (ArrayList<String>) arrayList) {
                        MediaAsset mediaAsset = new MediaAsset(str, TimelineUtils.getDefaultTimeRange(str), MusicAlbumAssetsView.this.composition.editorDirectory);
                        MusicAlbumAssetsView.this.assets.add(mediaAsset);
                    }
                    if (MusicAlbumAssetsView.this.callback != null) {
                        MusicAlbumAssetsView.this.callback.onAssetsChanged(MusicAlbumAssetsView.this.assets);
                    }
                } catch (Exception e) {
                    LogUtils.exception(MusicAlbumAssetsView.this.logTag, e);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private JFTBaseActivity getActivity() {
        // Casts the context, so the view must be built with a JFTBaseActivity, as the
        // constructor's parameter type requires.
        return (JFTBaseActivity) getContext();
    }

    private void showTransitionDialog(BaseEditHandler.LoadingType loadingType) {
        // The dialog is created once and reused; later calls only change its message.
        if (this.progressDialog == null) {
            this.progressDialog = new CardMessageDialog(getActivity());
        }
        this.progressDialog.setMessage(loadingType.message);
    }

    private void dismissDialog() {
        CardMessageDialog cardMessageDialog = this.progressDialog;
        if (cardMessageDialog != null) {
            cardMessageDialog.dismiss();
        }
    }

    public void dismissDialogAsync() {
        // Posted to the main thread so that it can be requested from the background frame-saving
        // task.
        MainThreadHelper.getInstance().runOnMain(() -> dismissDialog());
    }

    public void showTransition(final BaseEditHandler.LoadingType loadingType) {
        MainThreadHelper.getInstance().runOnMain(() -> showTransitionDialog(loadingType));
    }

    /**
     * Wraps a host in a TimelineHandler that returns that host, returns null for its container and
     * timeline layout, and does nothing on refresh or seekTo.
     */
    public <T extends TimelineHost> TimelineHandler<T> createEditorHandler(final T host, ViewGroup... viewGroupArr) {
        return new TimelineHandler<T>() {
            @Override
            public T getHost() {
                return host;
            }

            @Override
            public ViewGroup getContainer() {
                return null;
            }

            @Override
            public TimelineEditorLayout getTimelineLayout() {
                return null;
            }

            @Override
            public void refresh() {
            }

            @Override
            public void seekTo(long time, boolean exact) {
            }
        };
    }

    public void setEditorListener(TemplateTimelineLayout templateTimelineLayout) {
        this.editorListener = templateTimelineLayout;
    }

    private void showEffectEditor(EditState editState, JFTBaseActivity jFTBaseActivity, final SelectedAsset selectedAsset) {
        // Created once and reused for later assets. The callback and showEditMenu are set again on
        // each call.
        if (this.effectEditor == null) {
            // Built with the first EditState and the activity's controlContainer; later calls
            // reuse it with a new SelectedAsset.
            this.effectEditor = new ClipCutHandler<>(editState, (RelativeLayout) jFTBaseActivity.findViewById(R.id.controlContainer), createEditorHandler(new TimelineHost() {
            }));
        }
        this.effectEditor.setClipCutCallback(() -> onClipCutDone(selectedAsset));
        this.effectEditor.showEditMenu(selectedAsset);
    }

    private void showOverlayEditor(EditState editState, JFTBaseActivity jFTBaseActivity, final SelectedAsset selectedAsset) {
        if (this.overlayEditor == null) {
            this.overlayEditor = new DurationHandler<>(editState, (RelativeLayout) jFTBaseActivity.findViewById(R.id.controlContainer), createEditorHandler(new TimelineHost() {
            }));
        }
        // The callback is replaced on each call, so it reports the asset just chosen and not the
        // first one.
        this.overlayEditor.setCallback(() -> notifyAssetReady(selectedAsset));
        this.overlayEditor.showEditMenu(selectedAsset);
        this.overlayEditor.hideRangeView();
    }

    private void showVolumeEditor(EditState editState, JFTBaseActivity jFTBaseActivity, final SelectedAsset selectedAsset) {
        // Stored before the editor is created because the listener and dismiss listener below are
        // made only once and read volumeAsset each time; capturing selectedAsset instead would tie
        // them to the first asset.
        this.volumeAsset = selectedAsset;
        if (this.volumeEditor == null) {
            this.volumeEditor = new VolumeHandler<>(editState, (RelativeLayout) jFTBaseActivity.findViewById(R.id.controlContainer), createEditorHandler(new VolumeHandler.VolumeListener() {
                @Override
                public void onVolumeChanged(int volume, boolean fromUser) {
                    // Writes the volume straight into the asset's model as it changes.
                    MusicAlbumAssetsView.this.volumeAsset.selectedMediaAsset.volume = volume;
                }
            }));
            this.volumeEditor.setVolumeDismissListener(() -> onVolumeEditDone(MusicAlbumAssetsView.this.volumeAsset));
        }
        MediaAsset mediaAsset = selectedAsset.selectedMediaAsset;
        // The editor is rebound on every call with the asset's url, current volume and range.
        this.volumeEditor.bindVolume(selectedAsset, this.composition.getUrl(mediaAsset), mediaAsset.volume, mediaAsset.range);
    }

    // Images go straight to the cropper; for videos a frame is extracted first in the background
    private void openAssetEditor(MediaAsset mediaAsset) {
        // Does nothing unless the timeline layout, the composition and the asset are all present.
        if (this.editorListener != null && this.composition != null && mediaAsset != null) {
            if (mediaAsset.getMediaType() == MediaAsset.MediaType.IMAGE) {
                ImageCropper.Companion.startCrop(getActivity(), this.composition.getUrl(mediaAsset), "", 10021);
            } else {
                // The loading dialog shown here is closed either on failure in saveFrameImage or
                // in onImageSaved.
                showTransition(BaseEditHandler.LoadingType.NONE);
                // Frame extraction and file writing run on the executor from getExecutor(), off the
                // main thread.
                JFTBaseApplication.instance.getExecutor().execute(() -> saveFrameImage(mediaAsset));
            }
        }
    }

    private void saveFrameImage(final MediaAsset mediaAsset) {
        // Takes the frame at the asset's range start time, so a trimmed clip yields its first kept
        // frame.
        Bitmap bitmap = MediaFileHelper.getFrameBitmap(this.composition.getUrl(mediaAsset), mediaAsset.range.getStartTimeL());
        // A random UUID file name keeps each extracted frame from overwriting an earlier one.
        String framePath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), UUID.randomUUID().toString() + ".png");
        // If saving fails, the dialog is closed and no cropper opens.
        if (!FileUtils.saveBitmapAsPng(bitmap, framePath)) {
            MainThreadHelper.getInstance().runOnMain(this::dismissDialogAsync);
            return;
        }
        // The crop output path is fixed, so each crop writes to the same result file.
        String cropPath = FileUtils.getTmpDownloadDir() + "imgs/crop_imgimgPathResult.jpg";
        // The cropper is started back on the main thread.
        MainThreadHelper.getInstance().runOnMain(() -> onImageSaved(framePath, cropPath));
    }

    private void onImageSaved(String framePath, String cropPath) {
        dismissDialogAsync();
        ImageCropper.Companion.startCrop(getActivity(), framePath, cropPath, 10021);
    }

    /**
     * onClipCutDone, onVolumeEditDone and notifyAssetReady all forward the edited asset to
     * onAssetSelected.
     */
    private void onClipCutDone(SelectedAsset selectedAsset) {
        AssetsCallback assetsCallback = this.callback;
        if (assetsCallback != null) {
            assetsCallback.onAssetSelected(selectedAsset.selectedMediaAsset);
        }
    }

    private void onVolumeEditDone(SelectedAsset selectedAsset) {
        AssetsCallback assetsCallback = this.callback;
        if (assetsCallback != null) {
            assetsCallback.onAssetSelected(selectedAsset.selectedMediaAsset);
        }
    }

    public void onCropResult(Intent intent) {
        if (intent != null) {
            // Missing extras default to 0 or false, so an intent without crop data yields a
            // zero-sized rect at the origin.
            float cropX = intent.getFloatExtra("crop_x", 0.0f);
            float cropY = intent.getFloatExtra("crop_y", 0.0f);
            float cropWidth = intent.getFloatExtra("crop_width", 0.0f);
            float cropHeight = intent.getFloatExtra("crop_height", 0.0f);
            float rotation = intent.getFloatExtra("crop_rotation", 0.0f);
            boolean flipX = intent.getBooleanExtra("crop_flip_X", false);
            boolean flipY = intent.getBooleanExtra("crop_flip_Y", false);
            // Applies to the item last tapped in onItemClick.
            MediaAsset mediaAsset = this.selectedItem.asset;
            if (mediaAsset != null) {
                mediaAsset.metadata.croppedRect = new Rect(cropX, cropY, cropWidth, cropHeight);
                mediaAsset.metadata.flipY = flipY;
                // For example, a rotation extra of 90 is stored below as about 1.5708 radians.
                mediaAsset.metadata.flipX = flipX;
                // Degrees to radians
                mediaAsset.metadata.rotation = (float) (rotation / 180.0d * Math.PI);
                AssetsCallback assetsCallback = this.callback;
                if (assetsCallback != null) {
                    // Only metadata changed, so the assets list is reported with its order
                    // unchanged.
                    assetsCallback.onAssetsChanged(this.assets);
                }
            }
        }
    }

    private void notifyAssetReady(SelectedAsset selectedAsset) {
        AssetsCallback assetsCallback = this.callback;
        if (assetsCallback != null) {
            assetsCallback.onAssetSelected(selectedAsset.selectedMediaAsset);
        }
    }

    public void refresh() {
        // Rebuilds items from assets and clears the selection, then redraws the grid if the
        // adapter already exists.
        rebuildItems();
        GridAdapter<AssetItem> gridAdapter = this.adapter;
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Without a callback, edits to assets go unreported and onDataChanged skips rebuilding assets.
     */
    public void setCallback(AssetsCallback assetsCallback) {
        this.callback = assetsCallback;
    }
}
