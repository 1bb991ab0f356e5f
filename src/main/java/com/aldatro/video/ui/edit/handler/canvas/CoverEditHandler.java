/*
 * Puts a still-image cover at the front of the composition and plays it through the base playback
 * handler. The user picks an image with a picker that crops to the live window's size. The picked
 * path becomes a 3-second MediaAsset at index 0, the timeline is rebuilt and seeked to zero, and
 * the view receives the cover URL. setMode switches between mode 0, which takes the cover out of
 * the assets, and mode 1, which puts it back or asks for one; each swaps the adapter's cell list.
 * A text child handler keeps cover text spanning the cover clip, and a clip child handler is
 * registered alongside it.
 */
package com.aldatro.video.ui.edit.handler.canvas;

import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.handler.ClipOperationHandler;
import com.aldatro.video.ui.edit.handler.TextEditHandler;
import com.aldatro.video.ui.edit.handler.TextEditHandler2;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineViewHost;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.picselect.PictureSelectionBuilder;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.ClickGuard;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;

import java.util.ArrayList;
import java.util.List;

public class CoverEditHandler<T extends CoverEditHandler.CoverEditView> extends AbstractPlaybackHandler<T, TemplateTimelineController> {
    private static final String logTag2 = "";
    /**
     * The current cover clip; it stays set after removal from the assets, so mode 1 can put it
     * back without a new pick.
     */
    private MediaAsset coverAsset;
    private RecyclerAdapter<VevEditorBean> coverAdapter;

    protected ClipOperationHandler<ClipOperationHandler.ClipCallback> aldaTro;
    /**
     * Only 0 and 1 trigger work in setMode; 0 means no cover in the composition and 1 means the
     * cover is shown.
     */
    private int selectedMode = 0;
    private final TextEditHandler2<TextEditHandler2.TextEditCallback> textDecorator;

    /**
     * Receives the cover's URL after each insert.
     */
    public interface CoverEditView extends TimelineViewHost {
        void setCoverUrl(String coverUrl);
    }

    private void onCoverSelected(MediaAsset mediaAsset, int index) {
    }

    /**
     * Marks the composition as a cover and builds the timeline before the child handlers exist;
     * the text callback gives each updated text the range 0 to the cover clip's duration whenever
     * a cover exists.
     */
    public CoverEditHandler(EditState editState, NvsLiveWindowExt liveWindow, RelativeLayout relativeLayout, TimelineEditorLayout timelineEditorLayout, TemplateMediaAssetsComposition templateMediaAssetsComposition, Size canvasSize, Size previewSize, T coverView) {
        super(editState, new TemplateTimelineController(editState.getActivity(), templateMediaAssetsComposition, liveWindow, relativeLayout, previewSize), liveWindow, relativeLayout, timelineEditorLayout, canvasSize, previewSize, coverView);
        getComposition2().isCover = true;
        getEditor().buildTimeline();
        this.textDecorator = new TextEditHandler2<TextEditHandler2.TextEditCallback>(this.editState, coverView.getHeaderLayout(), createEditCallback(new TextEditHandler2.TextEditCallback() {

            @Override
            public void updateEntity(VideoTextEntity videoTextEntity) {
                if (CoverEditHandler.this.getCoverClip() != null) {
                    videoTextEntity.setTimeRange(new TimeRange(0.0d, CoverEditHandler.this.getCoverClip().getRange().duration));
                }
            }

            @Override
            public void addEntity(VideoTextEntity videoTextEntity) {
            }

            @Override
            public void removeEntity(VideoTextEntity videoTextEntity) {
                CoverEditHandler.this.statisticsFunc(6);
            }
        }));
        this.childHandlers.add(this.textDecorator);
        // Assigning inside add keeps the field and the child list on the same handler instance.
        this.childHandlers.add(this.aldaTro = new ClipOperationHandler(this.editState, createEditCallback((ClipOperationHandler.ClipCallback) (asset, index) -> onCoverSelected(asset, index))));
    }

    public MediaAsset getCoverClip() {
        return coverAsset;
    }

    /**
     * Removes any old cover first so the assets never hold two, then makes a clip from 0 to
     * 3000000 microseconds in the editor directory.
     */
    private void replaceCoverAsset(String path) {
        if (this.coverAsset != null) {
            getComposition2().getAssets().remove(this.coverAsset);
        }
        this.coverAsset = new MediaAsset(path, TimeRange.fromMicrosecond(0L, 3000000L), getComposition2().editorDirectory);
        Size size = new Size(this.liveWindow.getWidth(), this.liveWindow.getHeight());
        // Wait for the layout pass when the preview has no size yet
        if (size.getWidth() * size.getHeight() <= 0) {
            // A zero width or height means layout has not run yet; the listener waits for a
            // positive container height, removes itself so it fires once, then sizes from the
            // container's layout params.
            this.containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Earlier layout passes with no height are ignored and the listener stays
                    // registered.
                    if (CoverEditHandler.this.containerLayout.getHeight() > 0) {
                        CoverEditHandler.this.containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams layoutParams = CoverEditHandler.this.containerLayout.getLayoutParams();
                        CoverEditHandler.this.applyCoverSize(new Size(layoutParams.width, layoutParams.height));
                    }
                }
            });
            this.containerLayout.requestLayout();
            return;
        }
        applyCoverSize(size);
    }

    /**
     * Cropping to the live window's pixel size makes the picked image match the preview's shape.
     */
    private void configurePicker(PictureSelectionBuilder pictureSelectionBuilder) {
        pictureSelectionBuilder.setEnableCrop(true);
        pictureSelectionBuilder.setCropSize(this.liveWindow.getWidth(), this.liveWindow.getHeight());
    }

    /**
     * Rebuilds through the session held in EditState and returns to 0, where the cover sits.
     */
    private void refreshPreview() {
        this.editState.getTemplateSession().buildTimeline();
        this.compositor.seekTo(0L);
    }

    /**
     * Index 0 makes the cover play first; callers remove or check for an earlier copy before
     * calling this.
     */
    private void applyCoverSize(Size size) {
        getComposition2().getAssets().add(0, this.coverAsset);
        refreshPreview();
        // The edit target is cast to CoverEditView; the URL update is skipped when no target is
        // set.
        TimelineHost timelineHost = this.editTarget;
        if (timelineHost != null) {
            ((CoverEditView) timelineHost).setCoverUrl(getComposition2().getUrl(this.coverAsset));
        }
    }

    public void setCoverPath(String path) {
        replaceCoverAsset(path);
    }

    /**
     * Builds a horizontal list of cover actions; each cell click is debounced by ClickGuard,
     * passes the cell's type to pickCover and logs any exception.
     */
    public void initCoverList(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity2());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        this.coverAdapter = new RecyclerAdapter<VevEditorBean>(getActivity2(), VevEditBean.getInstance().getCoverCell(getActivity2()), new int[]{2131493194}) {

            private void onCoverClick(VevEditorBean vevEditorBean, View view) {
                if (!ClickGuard.isFastClick()) {
                    try {
                        CoverEditHandler.this.pickCover(vevEditorBean.getType());
                    } catch (Exception e) {
                        LogUtils.error(CoverEditHandler.logTag2, e.getMessage());
                    }
                }
            }

            @Override
            protected void bindItem(RecyclerViewHelper recyclerViewHelper, VevEditorBean vevEditorBean) {
                recyclerViewHelper.setText2(R.id.item_text, vevEditorBean.getName());
                MediaUtils2.setVectorImageWithColorRes(CoverEditHandler.this.getActivity2(), (ImageView) recyclerViewHelper.getView(R.id.item_iv), vevEditorBean.getResId(), R.color.white);
                recyclerViewHelper.setImageResource2(R.id.item_iv, vevEditorBean.getResId());
                recyclerViewHelper.getRootView().setOnClickListener(view -> onCoverClick(vevEditorBean, view));
                KeyframeEditor.setPressFeedback(recyclerViewHelper.getRootView());
            }
        };
        recyclerView.setAdapter(this.coverAdapter);
    }

    /**
     * Calling with the current mode does nothing.
     */
    public void setMode(int mode) {
        if (mode != this.selectedMode) {
            this.selectedMode = mode;
            // Leaving cover mode removes the cover from the assets but keeps coverAsset, then
            // seeks the timeline to zero without rebuilding it.
            if (mode == 0) {
                if (this.coverAsset != null) {
                    getComposition2().getAssets().remove(this.coverAsset);
                    stopPlayback();
                }
                NvsStreamingContext.getInstance().seekTimeline(getTimeline(), 0L, 1, 0);
                RecyclerAdapter<VevEditorBean> recyclerAdapter = this.coverAdapter;
                if (recyclerAdapter != null) {
                    recyclerAdapter.replaceData(VevEditBean.getInstance().getCoverCell(getActivity2()));
                }
            } else if (mode == 1) {
                // Without a cover the picker opens, and insertion happens later in its result
                // callback.
                if (this.coverAsset == null) {
                    pickCover(1);
                } else {
                    // The contains check stops the cover being inserted twice.
                    if (!getComposition2().getAssets().contains(this.coverAsset)) {
                        getComposition2().getAssets().add(0, this.coverAsset);
                    }
                    refreshPreview();
                }
                if (this.coverAdapter != null) {
                    this.coverAdapter.replaceData(VevEditBean.getInstance().getCoverCellWithSelect(getActivity2()));
                }
            }
        }
    }

    /**
     * Types 1 and 92 open a single-image picker, type 3 opens the text editor with no selection,
     * and other types do nothing.
     */
    public void pickCover(int type) {
        if (type == 1 || type == 92) {
            MediaFileUtils.pickImagesWithConfig(getActivity2(), 1, true, pictureSelectionBuilder -> configurePicker(pictureSelectionBuilder), new OnResultCallbackListener<LocalMedia>() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onResult(List<LocalMedia> list) {
                    try {
                        ArrayList arrayList = new ArrayList<>();
                        for (LocalMedia localMedia : list) {
                            arrayList.add(localMedia.getLocalPath());
                        }
                        // Only the first path is used, and an empty result throws and is logged.
                        // The picked file is inserted first, then copied as coverImg_origin.jpg
                        // under the editor's assets directory.
                        CoverEditHandler.this.replaceCoverAsset((String) arrayList.get(0));
                        FileUtils.copyFile((String) arrayList.get(0), CoverEditHandler.this.getComposition2().editorDirectory + "/assets/coverImg_origin.jpg");
                    } catch (Exception e) {
                        LogUtils.exception(CoverEditHandler.logTag2, e);
                    }
                }
            });
        } else if (type == 3) {
            this.textDecorator.showEditMenu(null);
        }
    }

    /**
     * Removes the cover from the assets only; coverAsset stays set.
     */
    public void removeCoverAsset() {
        MediaAsset mediaAsset = this.coverAsset;
        if (mediaAsset != null) {
            getComposition2().getAssets().remove(mediaAsset);
        }
    }

    /**
     * On teardown the cover is taken out of the composition.
     */
    @Override
    public void unregisterEvents() {
        if (this.coverAsset != null) {
            getComposition2().getAssets().remove(this.coverAsset);
        }
    }

    /**
     * Handles cover text selection first, then passes every event on to the base handler.
     */
    @Override
    public void handleEvent(BaseEvent baseEvent) {
        if (baseEvent instanceof SelectedAsset) {
            SelectedAsset selectedAsset = (SelectedAsset) baseEvent;
            // Reopens the text menu when the selected entity is the current text entity and the
            // menu is hidden.
            if (selectedAsset.entity == getSelectedTextEntity() && this.textDecorator != null && !this.textDecorator.isContentShown()) {
                this.textDecorator.showEditMenu(getSelection());
            }
            // Any selection that carries an entity puts the text handler in edit mode 1.
            if (selectedAsset.entity != null && this.textDecorator != null) {
                this.textDecorator.setEditMode(1);
            }
        } else if (baseEvent instanceof TextEditHandler.TextSelectedEvent) {
            TextEditHandler.TextSelectedEvent textSelectedEvent = (TextEditHandler.TextSelectedEvent) baseEvent;
            this.textDecorator.setEditMode(1);
            // The menu opens when isTextDecoratorTextAndSizeLarge1 is false for the selected text,
            // and always when the event asks for a refresh.
            if (!getSelectedTextEntity().isTextDecoratorTextAndSizeLarge1() || textSelectedEvent.isRefresh()) {
                this.textDecorator.showEditMenu(new SelectedAsset(textSelectedEvent.getEntity()));
            }
        }
        super.handleEvent(baseEvent);
    }
}
