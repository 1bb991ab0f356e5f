/*
 * Drives the text and emoji-sticker editing menu of the video editor, keeping text entities and
 * sticker layers in step across the editor, the composition and the timeline item views.
 * showEditMenu pushes the main text menu, whose clicks arrive as menu ids in statisticsFunc, and
 * builds the child handlers once through initHandlers. Each child gets a callback that feeds
 * created entities back through createItemView and selectText, while deletions go through
 * statisticsFunc(6). Splitting, copying, bilingual captions and captions loaded from a URL record
 * an undo step with recordEdit before they change state. Bus events reach handleEvent, which opens
 * the style editor for a selected text or resyncs the timeline items.
 */
package com.aldatro.video.ui.edit.handler;

import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.CaptionFormat;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ItemViewRefreshEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.TranslationCaptionsBean;
import com.aldatro.video.model.VEditorStyleSetHeaderModel;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TextEntityHelper;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ItemView;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Sticker;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ClipboardInputDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Generic over the timeline host type so it can be driven by the same TimelineHandler as the other
 * item handlers. textLayer, not container, is handed to TextEditHandler2 and CaptionEditHandler.
 */
public class TextEditHandler<T extends TimelineHost> extends TimelineItemHandler<T> {

    /**
     * Used as the log tag in every catch block below that passes the exception to LogUtils.e.
     */
    private static final String TAG = "cc";

    private final RelativeLayout textLayer;

    /**
     * The child handler fields stay null until the first showEditMenu runs initHandlers; each one
     * is also registered in childHandlers when it is created.
     */
    private TextReadHandler<TextReadHandler.ReadHost> musicHandler;
    private SameSetTextHandler<SameSetTextHandler.TextHandlerListener> speechHandler;
    private TextEditHandler2<TextEditHandler2.TextEditCallback> textStyleHandler;
    private TextListHandler<?> selectionHandler;
    private BubbleHandler<?> presetHandler;
    private AnchorHandler<?> effectHandler;
    private TextTemplateHandler<TextTemplateHandler.TextTemplateCallback> listHandler;
    private KeyframeTransformHandler<?> trimHandler;
    private EmojiHandler<EmojiHandler.EmojiListener> stickerHandler;
    private TranslationHandler<TranslationHandler.TranslationListener> translationHandler;
    private CaptionEditHandler<CaptionEditHandler.CaptionEditCallback> batchHandler;
    private AutoCaptionHandler<AutoCaptionHandler.AutoCaptionView> clearAllHandler;
    private TextEmphasizeHandler<?> fxHandler;

    /**
     * Child handlers are not built here; they are built later, in initHandlers.
     */
    public TextEditHandler(EditState es, RelativeLayout container, RelativeLayout textLayer, TimelineHandler<T> th) {
        super(es, container, th);
        this.textLayer = textLayer;
    }

    /**
     * Carries the text entity to open for editing. When refresh is true, handleEvent goes to the
     * style editor even for decorated large text instead of the text list handler.
     */
    public static class TextSelectedEvent extends BaseEvent {

        private final VideoTextEntity entity;
        private final boolean refresh;

        public TextSelectedEvent(VideoTextEntity entity, boolean refresh) {
            this.entity = entity;
            this.refresh = refresh;
        }

        public VideoTextEntity getEntity() {
            return entity;
        }

        public boolean isRefresh() {
            return refresh;
        }
    }

    /**
     * Applies translation results by matching each entity's text, with line breaks stripped,
     * against an item's src. With isRemove true, every existing entity is kept, and matching
     * non-translation entities have their text replaced by dst in place. With isRemove false,
     * earlier translation entities are dropped, and each match gets a new translation entity. It
     * shares a fresh random srcTag with its source, copies its style and range, has half the font
     * size and sits below it. Finally all text items and editor entities are removed and rebuilt
     * from the new list.
     */
    private void addBilingualCaptions(TranslationCaptionsBean captionsBean, boolean isRemove) {
        // Missing entities, a missing body or empty results return before recordEdit, so no empty
        // undo step is recorded.
        if(getComposition2().videoTextEntities == null) {
            return;
        }
        if(captionsBean == null) {
            return;
        }
        TranslationCaptionsBean.Data data = captionsBean.getData();
        if(data == null) {
            return;
        }
        if(data.getResult() == null || data.getResult().size() <= 0) {
            return;
        }
        recordEdit("双语字幕");

        List<VideoTextEntity> videoTextEntities = new ArrayList<>();
        for (VideoTextEntity entity : getComposition2().videoTextEntities) {
            if(isRemove) {
                videoTextEntities.add(entity);
            }else {
                if(!entity.isLanguageTrans) {
                    videoTextEntities.add(entity);
                }
            }
        }
        // Starts as a copy so that new translation entities are appended after all kept originals.
        // The outer loop walks yet another copy, so appending never disturbs the iteration.
        List<VideoTextEntity> newVideoTextEntities = new ArrayList<>(videoTextEntities);
        Size size = getEditor().getSize();
        for (VideoTextEntity entity : new ArrayList<>(videoTextEntities)) {
            for (TranslationCaptionsBean.Item item : data.getResult()) {
                // Example: an entity with text "Hello\nworld" matches an item whose src is
                // "Helloworld". Entities with empty text are never matched.
                if(!TextUtils.isEmpty(entity.getText()) && entity.getText().replaceAll("\n", "").equals(item.getSrc())) {
                    if(isRemove) {
                        if(!entity.isLanguageTrans) {
                            entity.setText(item.getDst());
                        }
                    }else {
                        VideoTextEntity entity1 = new VideoTextEntity();
                        TextEditHandler2.copyTextStyle(entity1, entity);
                        // The source's srcTag is regenerated on each match, and the partner gets
                        // the same value. splitCurrentText and the delete code in statisticsFunc
                        // find the partner by this tag.
                        entity.srcTag = UUID.randomUUID().toString();
                        entity1.srcTag = entity.srcTag;
                        entity1.isLanguageTrans = true;
                        entity1.setColor(entity.getColor());
                        entity1.setTimeRange(entity.getTimeRange());
                        Size textSize = TextRenderer.getInstance().measureRenderedSize(entity, getComposition2().editorDirectory, size, -1f);
                        // The partner is shifted down by 0.75 of the source's rendered height,
                        // taken as a fraction of the editor height. Example: y 0.8, rendered
                        // height 120 px, editor height 1920 px gives 0.8 + 0.0625 × 0.75 =
                        // 0.846875.
                        float height = (float) (entity.getPosition().y + (((float) textSize.getHeight()) / size.getHeight()) * 0.75d);
                        entity1.setPosition(new Point(entity.getPosition().x, height));
                        entity1.setText(item.getDst());
                        entity1.setFontSizeInPercent(entity.getFontSizeInPercent() / 2f);

                        // Wraps the translation text to the editor width; applyTextStyle never
                        // reads its third argument.
                        applyTextStyle(getEditorDirectory(), entity1, entity);
                        newVideoTextEntities.add(entity1);
                    }
                }
            }
        }
        // Clearing both the timeline items and the editor entities before re-adding leaves exactly
        // one item and one editor entry per entity in the new list.
        removeTextItems();
        getEditor().removeAllTextEntities();
        for (VideoTextEntity entity : newVideoTextEntities) {
            createItemView(entity);
            getEditor().addVideoTextEntity(entity);
        }
    }

    /**
     * Creates a sticker layer for an emoji URL with a fixed range of 3,000,000 µs starting at 0.
     * The layer is scaled to a quarter of the asset's fitted size and shown from the playhead. It
     * is then added to the composition, the editor and, through addStickerLayer, the timeline.
     */
    private void addEmojiSticker(String url) {
        recordEdit("添加表情");
        TimeRange r = TimeRange.fromMicrosecond(0L, 3000000L);
        MediaAsset asset = new MediaAsset(url, r,
                getComposition2().editorDirectory, MediaAsset.AssetType.TEXT);

        LayerAssetComposition composition = new LayerAssetComposition(asset, false);
        final Sticker sticker = new Sticker();
        composition.sticker = sticker;
        sticker.url = url;
        sticker.isEmoji = true;
        composition.size = KeyframeEditor.getAssetScale(asset, getEditor().getSize());
        // Example: a fitted size of 0.8 × 0.6 becomes 0.2 × 0.15.
        composition.size = new Point(composition.size.x / 4.0, composition.size.y / 4.0);
        getComposition2().layers.add(composition);
        // getCurrentTime is in microseconds, so dividing by 1E06 stores seconds; for example,
        // 2,500,000 becomes 2.5.
        composition.showingTime = getCurrentTime() / 1E06;
        getEditor().addLayer(composition);

        addStickerLayer(composition);
    }

    /**
     * Adds the timeline item for a sticker layer, starting at the playhead and lasting the asset's
     * duration, with the composition as its object. It then selects the new item. It does not
     * touch the composition or editor layer lists; callers add the layer there themselves.
     */
    private void addStickerLayer(final LayerAssetComposition composition) {
        MediaAsset asset = composition.asset;
        TimeRange r = asset.getRange();
        String url = getComposition2().getUrl(asset);
        // 添加到timeline上
        ItemView.ItemConfig config = addItem(FileUtils.getFileName(url),
                url,
                getCurrentTime(),
                r.getDurationL(),
                composition,
                EditItemType.EMOJI,
                createLayerListener(composition)
        );
        finishEdit();

        selectMediaAsset(config.owner, asset);
    }

    /**
     * Creates an entity styled like the most recently updated one, at the default font size and
     * placed at (0.5, 0.9). It spans startTime to startTime + duration in microseconds and is
     * added to the editor and the timeline. A zero or negative duration returns null and adds
     * nothing, so captions whose end is not after their start are dropped.
     */
    private VideoTextEntity addTextEntity(String text, long startTime, long duration) {
        final VideoTextEntity entity;
        if (duration <= 0) {
            return null;
        }
        entity = new VideoTextEntity();
        TextEditHandler2.copyTextStyle(entity, getEditor().composition.getLatestUpdateVideoTextEntity());
        entity.setFontSizeInPercent(VideoTextEntity.DEFAULT_FONT_SIZE_IN_PERCENT);
        entity.setText(text);
        entity.setTimeRange(TimeRange.fromMicrosecond(startTime, duration));
        entity.setPosition(new Point(0.5d, 0.9d));
        getEditor().addVideoTextEntity(entity);
        createItemView(entity);
        return entity;
    }

    /**
     * Builds a timeline item from the entity's text and its start and duration in microseconds,
     * with the entity as the item's object and a listener from createTextListener.
     */
    private ItemView.ItemConfig addTextItem(VideoTextEntity entity) {
        return addTextItem(entity.getText(), "", entity.getTimeRange().getStartTimeL(), entity.getTimeRange().getDurationL(),
                entity, true, true, EditItemType.TEXT, createTextListener(entity));
    }

    /**
     * Records one undo step for the whole batch, then removes each view. The removal callback
     * hands the received object to deleteItem, so the matching editor entity or layer goes too.
     */
    private void removeItems(final List<ItemView> list) {
        recordEdit("删除字幕");
        for (final ItemView itemView : list) {
            removeView(itemView, o -> {
                deleteItem(o);
            });
        }
    }

    /**
     * Duplicates the selected entity through its JSON form and places the copy at the playhead
     * with the same duration. With no text selected, nothing is recorded or added.
     */
    private void copyTextEntity() {
        final VideoTextEntity entity = getSelectedTextEntity();
        if (entity == null) {
            return;
        }
        recordEdit("复制文字");
        VideoTextEntity video = new VideoTextEntity((JsonObject) entity.toJson(), true);
        video.setTimeRange(TimeRange.fromMicrosecond(getCurrentTime(), entity.getTimeRange().getDurationL()));
        getEditor().addVideoTextEntity(video);
        createItemView(video);
    }

    /**
     * Trims the selected entity at the playhead rather than producing two entities: true keeps
     * only the part after the playhead, false only the part before. Example: range 2 s–6 s with
     * the playhead at 3 s gives 3 s–6 s for true and 2 s–3 s for false.
     */
    private void splitText(boolean left2Right) {
        final VideoTextEntity entity = getSelectedTextEntity();
        if (entity == null) {
            return;
        }
        final long time = getCurrentTime();
        TimeRange entityTimeRange = getEditor().getTextTimeRange(entity);
        // The range bounds are inclusive, so a playhead exactly at the start or end is accepted.
        if (entityTimeRange.getStartTimeL() > time || entityTimeRange.getEndTimeL() < time) {
            return;
        }
        // The end is computed from the editor's start time plus the entity's own duration.
        long oldEnd = entityTimeRange.getStartTimeL() + entity.getTimeRange().getDurationL();
        long newFirstDuration = time - entityTimeRange.getStartTimeL();
        // Relies on selectedItem being the item of the selected entity; its config is updated
        // below to match the new range.
        selectedItem.setVisibility(View.VISIBLE);
        if (left2Right) {
            recordEdit("分割左边");
            entity.setTimeRange(TimeRange.fromMicrosecond(time, oldEnd - time));
            ItemView.ItemConfig config = selectedItem.getItemConfig();
            config.duration = entity.getTimeRange().getDurationL();
            config.startTime = entity.getTimeRange().getStartTimeL();
        } else {
            recordEdit("分割右边");
            entity.setDuration(newFirstDuration);
            selectedItem.getItemConfig().duration = newFirstDuration;
        }
        // The editor gets the new range before refreshSelected redraws the item.
        getEditor().updateTextEntity(entity, false);
        refreshSelected();
    }

    /**
     * Splits the selected text through splitCurrentText. With no text selected, it splits the
     * selected sticker asset at the playhead instead. The asset keeps the part before the
     * playhead. A copy of its layer gets the rest, shown from the playhead, and is added to the
     * composition, the timeline and the editor.
     */
    private void splitAsset() {
        if (getSelectedTextEntity() != null) {
            splitCurrentText();
            return;
        }
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) {
            return;
        }
        final long time = getCurrentTime();
        TimeRange assetTimeRange = getEditor().getAssetTimeRange(asset);
        if (assetTimeRange.getStartTimeL() > time) {
            return;
        }
        if (assetTimeRange.getEndTimeL() < time) {
            return;
        }
        long oldEnd = assetTimeRange.getStartTimeL() + asset.getRange().getDurationL();
        long newFirstDuration = time - assetTimeRange.getStartTimeL();
        // As with text, a first part shorter than tickMillis shows a toast and leaves the asset
        // unchanged.
        if (newFirstDuration < tickMillis) {
            getActivity2().showToast("分割最短时间为0.1s");
            return;
        }
        recordEdit("分割字幕");
        asset.getRange().setDuration(newFirstDuration);
        getEditor().reloadAsset(asset);
        selectedItem.getItemConfig().duration = newFirstDuration;
        refreshSelected();
        LayerAssetComposition composition = getEditor().findLayerOfAsset(asset);
        if (composition == null) {
            return;
        }
        LayerAssetComposition newComposition = composition.copy(getComposition2().editorDirectory);
        // The copy's range starts at 0 and lasts the remainder, oldEnd minus the playhead,
        // converted by microsPerSecond. The original keeps newFirstDuration.
        newComposition.asset.range = new TimeRange(0.0, (double) (oldEnd - time) / microsPerSecond);
        getComposition2().layers.add(newComposition);
        newComposition.showingTime = getCurrentTime() / 1E06;
        addStickerLayer(newComposition);
        getEditor().addLayer(newComposition);
    }

    /**
     * On confirm, the dialog passes the entered string and its isRemove flag on to onCaptionInput.
     */
    private void showTextDialog() {
        ClipboardInputDialog clipboardInputDialog = new ClipboardInputDialog(getActivity2());
        clipboardInputDialog.setInputConfirmListener((src, isRemove) -> onCaptionInput(src, isRemove));
        clipboardInputDialog.show();
    }

    /**
     * Empty or null input returns before any loading indicator is shown.
     */
    private void onCaptionInput(String url, boolean isRemove) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        loadCaptions(url, isRemove);
    }

    private void showTextEmojiView() {
        refreshItems(ViewTag.TAG_VIEW_TEXT_EMOJI, true);
    }

    /**
     * Asks formatCaption to turn the URL into timed captions and adds each caption as a text
     * entity. The loading indicator is dismissed on both success and error. A response without
     * captions adds nothing and records no undo step.
     */
    private void loadCaptions(String url, boolean isRemove) {
        showLoading(LoadingType.Style_Text);
        getActivity2().activityHelper.formatCaption(url, new RequestOptions(false, false, new ActivityResponseListener<CaptionFormat>(getActivity2()) {
            @Override
            protected void onSuccess(CaptionFormat captionFormat) {
                dismissLoadingDialogAsync();
                if (captionFormat != null && captionFormat.data != null && captionFormat.data.captions != null) {
                    // isRemove clears all existing text entities first and posts
                    // ItemViewRefreshEvent, so handleEvent resyncs the text and emoji items.
                    if(isRemove) {
                        getEditor().removeAllTextEntities();
                        getEventBus().post(new ItemViewRefreshEvent());
                    }
                    for (CaptionFormat.CaptionItem caption : captionFormat.data.captions) {
                        // Caption times are scaled by microsPerSecond. Example: startTime 1.5 and
                        // endTime 4.0 give a start of 1.5 × microsPerSecond and a duration of 2.5
                        // × microsPerSecond. Captions whose end is not after their start are
                        // dropped by addTextEntity.
                        addTextEntity(caption.text, (long) (microsPerSecond * caption.startTime), (long) ((caption.endTime - caption.startTime) * microsPerSecond));
                    }
                    recordEdit("添加字幕");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialogAsync();
            }
        }));
    }

    /**
     * Builds each child only while its field is null, so repeated showEditMenu calls reuse the
     * same instances. Every child is registered in childHandlers and gets a callback wrapped by
     * createEditCallback. Callbacks that produce an entity route it through createItemView and
     * selectText, and those that remove one call statisticsFunc(6), which falls through to the
     * delete code.
     */
    private void initHandlers() {
        if (stickerHandler == null) {
            // A picked emoji URL goes to addEmojiSticker.
            childHandlers.add(stickerHandler = new EmojiHandler<>(editState, container, createEditCallback((EmojiHandler.EmojiListener) o -> addEmojiSticker(o))));
        }
        if (effectHandler == null) {
            childHandlers.add(effectHandler = new AnchorHandler<>(editState, container, createEditCallback(new TimelineHost() {})));
        }
        if (textStyleHandler == null) {
            childHandlers.add(textStyleHandler = new TextEditHandler2<>(editState, textLayer, createEditCallback(new TextEditHandler2.TextEditCallback() {
                @Override
                public void updateEntity(VideoTextEntity entity) {
                    // The selected item is retitled only when its object is that same entity
                    // instance, compared by reference.
                    if(selectedItem != null && selectedItem.getTag() == entity) {
                        selectedItem.setText(entity.desc());
                    }
                }

                @Override
                public void addEntity(VideoTextEntity videoTextEntity) {
                    ItemView.ItemConfig config = createItemView(videoTextEntity);
                    selectText(config.owner, videoTextEntity);
                }

                @Override
                public void removeEntity(VideoTextEntity entity) {
                    // Id 6 breaks out of the switch in statisticsFunc into the deletion code.
                    statisticsFunc(6);
                }
            })));
        }
        if (musicHandler == null) {
            childHandlers.add(musicHandler = new TextReadHandler<>(editState, container, 2, createEditCallback((TextReadHandler.ReadHost) (effect, asset) -> {
            })));
        }
        if(speechHandler == null) {
            childHandlers.add(speechHandler = new SameSetTextHandler<>(editState, container, createEditCallback((SameSetTextHandler.TextHandlerListener) o -> {

            })));
        }
        if(presetHandler == null) {
            childHandlers.add(presetHandler = new BubbleHandler<>(editState, container, createEditCallback(new TimelineHost() {})));
        }
        if(translationHandler == null) {
            childHandlers.add(translationHandler = new TranslationHandler<>(editState, container, createEditCallback(new TranslationHandler.TranslationListener() {

                private void applyTranslation(TranslationCaptionsBean captionsBean, boolean isRemove) {
                    addBilingualCaptions(captionsBean, isRemove);
                    dismissTipDialogAsync();
                }

                @Override
                public void onTranslationReady(TranslationCaptionsBean captionsBean, boolean isRemove) {
                    showTip(LoadingType.Auto_Reg);
                    MainThreadHelper.getInstance().runOnMainDelayed(() -> applyTranslation(captionsBean, isRemove), 500L);

                }
            })));
        }

        if(clearAllHandler == null) {
            childHandlers.add(clearAllHandler = new AutoCaptionHandler<>(editState, container, createEditCallback(new AutoCaptionHandler.AutoCaptionView() {

                @Override
                public void clearEntities() {
                    try {
                        Iterator<ItemView> iterator = itemViews.iterator();
                        while (iterator.hasNext()) {
                            ItemView itemView = iterator.next();
                            if (itemView == null) {
                                continue;
                            }
                            ((ViewGroup) itemView.getParent()).removeView(itemView);
                        }
                        itemViewMap.clear();
                        itemViews.clear();
                        // The entities are copied into an array before the list is cleared, so the
                        // editor receives every entity.
                        VideoTextEntity[] videoTextEntities = new VideoTextEntity[getComposition2().videoTextEntities.size()];
                        getComposition2().videoTextEntities.toArray(videoTextEntities);
                        getEditor().removeTextEntities(videoTextEntities);
                        getComposition2().videoTextEntities.clear();
                    }catch (Exception e) {
                        LogUtils.e(TAG, e);
                    }
                }

                @Override
                public void setEntities(List<VideoTextEntity> videoTextEntities) {
                    for (VideoTextEntity videoTextEntity : videoTextEntities) {
                        ItemView.ItemConfig config = addTextItem(videoTextEntity);
                        if(config.owner != null) {
                            config.owner.setText(videoTextEntity.desc());
                        }
                    }
                    if(!videoTextEntities.isEmpty()) {
                        if(batchHandler != null) {
                            batchHandler.showEditMenu(getSelection() == null ? new SelectedAsset(videoTextEntities.get(0)) : getSelection());
                        }
                    }
                }
            })));
        }
        if(batchHandler == null) {
            childHandlers.add(batchHandler = new CaptionEditHandler<>(editState, textLayer, createEditCallback(new CaptionEditHandler.CaptionEditCallback() {
                @Override
                public void refreshCaptions() {
                    // Rebuilds the text and emoji items, then posts an empty selection.
                    refreshItems(ViewTag.TAG_VIEW_TEXT_EMOJI, false);
                    getEventBus().post(SelectedAsset.createEmpty());
                }

                @Override
                public void addEntity(VideoTextEntity videoTextEntity) {
                    ItemView.ItemConfig config = createItemView(videoTextEntity);
                    selectText(config.owner, videoTextEntity);
                }

                @Override
                public ViewGroup getPreviewContainer() {
                    return itemContainer;
                }

                // Returns the same list instance this handler works on, so changes made by the
                // caller are seen here.
                @Override
                public List<ItemView> getItemViews() {
                    return itemViews;
                }
            })));
        }
        if(listHandler == null) {
            childHandlers.add(listHandler = new TextTemplateHandler<>(editState, container, createEditCallback(new TextTemplateHandler.TextTemplateCallback() {
                @Override
                public void onEntityLoaded(VideoTextEntity entity) {
                    ItemView.ItemConfig config = createItemView(entity);
                    selectText(config.owner, entity);
                }

                @Override
                public void onEntityReleased(VideoTextEntity entity) {

                    statisticsFunc(6);
                }
            })));
        }
        if(selectionHandler == null) {
            childHandlers.add(selectionHandler = new TextListHandler<>(editState, container, createEditCallback(new TimelineHost() {

            })));
        }
        if(trimHandler == null) {
            childHandlers.add(trimHandler = new KeyframeTransformHandler<>(editState, container, createEditCallback(new TimelineHost() {

            })));
        }
        if(fxHandler == null) {

            childHandlers.add(fxHandler = new TextEmphasizeHandler<>(editState, container, createEditCallback(NoOpClipCutCallback.INSTANCE)));
        }
    }

    /**
     * Adds the entity to the editor and the timeline and selects its item. Across several calls,
     * the last entity refreshed stays selected.
     */
    private void refreshEntity(VideoTextEntity entity) {
        getEditor().addVideoTextEntity(entity);
        ItemView.ItemConfig config = createItemView(entity);
        selectText(config.owner, entity);
    }

    /**
     * Removes the editor object behind a timeline object or selection. A sticker layer has its
     * asset removed. A text entity is removed and the text list is reset. For a SelectedAsset, its
     * text entity is removed, followed by a re-seek to the playhead and an empty selection;
     * otherwise its media asset is removed. Any exception is logged and swallowed.
     */
    private void deleteItem(Object o) {
        try {
            if (o instanceof LayerAssetComposition) {
                getEditor().removeAsset(((LayerAssetComposition) o).asset);
            } else if(o instanceof VideoTextEntity) {
                getEditor().removeTextEntities((VideoTextEntity) o);
                selectionHandler.resetView();
            } else if (o instanceof SelectedAsset) {
                SelectedAsset selectedAsset = (SelectedAsset) o;
                MediaAsset selectedMediaAsset = selectedAsset.selectedMediaAsset;
                LayerAssetComposition layerComposition = getEditor().findLayerOfAsset(selectedMediaAsset);
                if(selectedAsset.entity != null) {
                    getEditor().removeTextEntities(selectedAsset.entity);
                    seekTo(getCurrentTime(), 0);
                    getEventBus().post(SelectedAsset.createEmpty());
                }else if(selectedMediaAsset == null || layerComposition == null) {
                    return;
                }else {
                    getEditor().removeAsset(selectedMediaAsset);
                }
            }
        }catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 刷新文字
     */
    private void refreshEntities(VideoTextEntity oldEntity, VideoTextEntity newEntity) {
        if(oldEntity == null && newEntity == null) {
            return;
        }
        // If oldEntity is a translation entity, newEntity is refreshed first and oldEntity last;
        // otherwise the order is reversed. Because refreshEntity selects its item, whichever is
        // refreshed last ends up selected.
        if(oldEntity != null && newEntity != null) {
            if(oldEntity.isLanguageTrans) {
                refreshEntity(newEntity);
                refreshEntity(oldEntity);
            }else {
                refreshEntity(oldEntity);
                refreshEntity(newEntity);
            }
        }else {
            if(oldEntity != null) {
                refreshEntity(oldEntity);
            }
            if(newEntity != null) {
                refreshEntity(newEntity);
            }
        }
    }

    /**
     * Splits the selected text at the playhead into two entities. The selected one is shortened to
     * end at the playhead, and a new one rebuilt from it covers the rest. A translation partner
     * sharing its non-empty srcTag is split the same way, and the two new halves share a fresh
     * tag. Example: range 2 s–6 s with the playhead at 5 s gives 2 s–5 s and 5 s–6 s for both the
     * source and the partner.
     */
    private void splitCurrentText() {
        if (getSelectedTextEntity() == null) {
            return;
        }
        final long time = getCurrentTime();
        TimeRange entityTimeRange = getEditor().getTextTimeRange(getSelectedTextEntity());
        if (entityTimeRange.getStartTimeL() > time) {
            return;
        }

        if (entityTimeRange.getEndTimeL() < time) {
            return;
        }
        long oldEnd = entityTimeRange.getStartTimeL() + getSelectedTextEntity().getTimeRange().getDurationL();
        long newFirstDuration = time - entityTimeRange.getStartTimeL();
        // Cuts that leave the first part shorter than tickMillis are refused with a toast.
        // Nothing is changed in that case.
        if (newFirstDuration < tickMillis) {
            getActivity2().showToast("分割最短时间为0.1s");
            return;
        }
        recordEdit("分割字幕");
        getSelectedTextEntity().setDuration(newFirstDuration);
        getEditor().updateTextEntity(getSelectedTextEntity(), false);
        selectedItem.getItemConfig().duration = newFirstDuration;
        refreshSelected();
        selectedItem.setText(getSelectedTextEntity().desc());
        ItemView brotherItem = null;
        VideoTextEntity brotherEntity = null;
        // Takes the first other item whose entity has the same srcTag. Both tags must be
        // non-empty, so untagged entities never pair.
        for (ItemView child : itemViews) {
            if(child.getTag() instanceof VideoTextEntity) {
                VideoTextEntity entity = (VideoTextEntity) child.getTag();
                if(entity == getSelectedTextEntity()) {
                    continue;
                }
                if(!TextUtils.isEmpty(entity.srcTag) && !TextUtils.isEmpty(getSelectedTextEntity().srcTag) && entity.srcTag.equals(getSelectedTextEntity().srcTag)) {
                    brotherItem = child;
                    brotherEntity = entity;
                    break;
                }
            }
        }
        if(brotherEntity != null) {
            // Only the duration changes, so the partner keeps its own start time.
            brotherEntity.setDuration(newFirstDuration);
            getEditor().updateTextEntity(brotherEntity, false);
        }

        if(brotherItem != null) {
            ItemView.ItemConfig config = brotherItem.getItemConfig();
            config.duration = newFirstDuration;
            brotherItem.refreshItemConfig();
            brotherItem.setText(brotherEntity.desc());
        }

        VideoTextEntity entity = getSelectedTextEntity();
        // The new halves share this millisecond clock value as their tag, while the original pair
        // keep their old tag and stay linked to each other.
        String newTag = String.valueOf(System.currentTimeMillis());
        // The new half is rebuilt from the original's JSON and style, then given the original text
        // and the remaining range.
        VideoTextEntity newEntity = new VideoTextEntity((JsonObject) entity.toJson(), true);
        TextEditHandler2.copyTextStyle(newEntity, entity);
        long duration = oldEnd - time;
        TimeRange newTimeRange = TimeRange.fromMicrosecond(time, duration);
        if (brotherEntity != null) {
            newEntity.srcTag = newTag;
        }else {
            // Without a partner, the new half gets an empty srcTag, so it never pairs.
            newEntity.srcTag = "";
        }
        newEntity.setText(entity.getText());
        newEntity.setTimeRange(newTimeRange);

        if (brotherEntity != null) {
            VideoTextEntity newTranslateEntity = new VideoTextEntity((JsonObject) brotherEntity.toJson(), true);
            TextEditHandler2.copyTextStyle(newTranslateEntity, brotherEntity);
            newTranslateEntity.setTimeRange(TimeRange.fromMicrosecond(time, duration));
            newTranslateEntity.setText(brotherEntity.getText());

            newTranslateEntity.srcTag = newTag;
            // Wraps the new translation half to the editor width.
            applyTextStyle(getEditorDirectory(), newTranslateEntity, newEntity);
            refreshEntities(newEntity, newTranslateEntity);
        }else {
            refreshEntities(newEntity, null);
        }
    }

    /**
     * Only wraps entity's text to the editor width with TextEntityHelper, using the edit
     * directory. A null entity is ignored, and videoTextEntity is never read.
     */
    private void applyTextStyle(String editPath, VideoTextEntity entity, VideoTextEntity videoTextEntity) {
        if(entity == null) {
            return;
        }
        TextEntityHelper.wrapTextToWidth(editPath, entity, getActivity2(), getEditor().getSize());
    }

    @Override
    public void statisticsFunc(int menuId) {
        super.statisticsFunc(menuId);
        switch (menuId) {
            case 6:
            case 36869:
                break;
            case 20:
                if(textStyleHandler != null) {
                    textStyleHandler.setEditMode(2);
                    textStyleHandler.setTextStyleType(VEditorStyleSetHeaderModel.TextStyleType.FontAnim);
                    textStyleHandler.showEditMenu(getSelection());
                }
                return;
            case 26:
            case 36867:
                // Split failures are logged, not passed on to the menu.
                try {
                    splitAsset();
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
                return;
            case 36:
                if(effectHandler != null) {
                    effectHandler.showEditMenu(getSelection());
                }
                return;
            case 39:
                if(textStyleHandler != null) {
                    textStyleHandler.setEditMode(1);
                    textStyleHandler.showEditMenu(getSelection());
                }
                return;
            case 40:
                if(stickerHandler != null) {
                    stickerHandler.showEditMenu(getSelection());
                }
                return;
            case 54:
                // Ids 54 and 62 need UserSession to be ready; otherwise a VIP page is shown
                // instead. For 54, streaming is stopped after the menu opens.
                if(UserSession.getInstance().isReady()) {
                    if(clearAllHandler != null) {
                        clearAllHandler.showEditMenu(getSelection());
                    }
                    getEditor().stopStreaming();
                }else {
                    getActivity2().showVipPage("语音识别");
                }
                return;
            case 55:
                if(musicHandler != null) {
                    musicHandler.showEditMenu(getSelection());
                }
                return;
            case 59:
                if(presetHandler != null) {
                    presetHandler.showEditMenu(getSelection());
                }
                return;
            case 60:
                if(speechHandler != null) {
                    speechHandler.showSameSetPopup();
                }
                return;
            case 61:
                // Decorated large text is bound to the text list handler together with the style
                // handler. Any other text opens the style handler in mode 2 with the Define style.
                if(getSelectedTextEntity().isTextDecoratorTextAndSizeLarge1()) {
                    if(selectionHandler != null) {
                        selectionHandler.bindAsset(new SelectedAsset(getSelectedTextEntity()), textStyleHandler);
                    }
                    return;
                }
                if(textStyleHandler != null) {
                    textStyleHandler.setEditMode(2);
                    textStyleHandler.setTextStyleType(VEditorStyleSetHeaderModel.TextStyleType.Define);
                    textStyleHandler.showEditMenu(getSelection());
                }
                return;
            case 62:
                if(UserSession.getInstance().isReady()) {
                    // Translation needs at least one text entity; otherwise a toast is shown.
                    if(getComposition2().videoTextEntities != null && getComposition2().videoTextEntities.size() > 0) {
                        if (translationHandler != null) {
                            translationHandler.resetOriginalFlag();
                            translationHandler.showEditMenu(getSelection());
                        }
                    }else {
                        getActivity2().showToast("请先编辑字幕");
                    }
                }else {
                    getActivity2().showVipPage("双语字幕");
                }
                return;
            case 63:
                // Batch editing opens only for a selected entity marked isAutoReg; any other case
                // shows a toast.
                if(getSelectedTextEntity() != null && getSelectedTextEntity().isAutoReg) {
                    if (batchHandler != null) {
                        batchHandler.showEditMenu(getSelection());
                    }
                }else {
                    getActivity2().showToast("非自动识别的文字，不支持批量编辑");
                }
                return;
            case 77:
                if(listHandler != null) {
                    listHandler.showEditMenu(getSelection());
                }
                return;
            case 83:
                showTextDialog();
                return;
            case 87:
                if(trimHandler != null) {
                    trimHandler.showEditMenu(getSelection());
                }
                return;
            case 96:
                if(fxHandler != null) {
                    fxHandler.showEditMenu(getSelection());
                }
                return;
            case 106:
                if(getSelectedTextEntity() != null) {
                    recordEdit("铺满");
                    // Stretches the selected text over the whole timeline; for example, a
                    // 30-second timeline gives a range of 0 to 30. Items are rebuilt, then the
                    // editor is updated.
                    getSelectedTextEntity().setTimeRange(new TimeRange(0.0, getEditor().getTimelineDurationSeconds()));
                    refreshItems(ViewTag.TAG_VIEW_TEXT_EMOJI, false);
                    getEditor().updateTextEntity(getSelectedTextEntity(), false);
                }
                return;
            case 36865:
                copyTextEntity();
                return;
            case 36866:
                splitText(true);
                return;
            case 36868:
                splitText(false);
                return;
            default:
                return;
        }
        // With a selected item, that item and at most one translation item sharing its non-empty
        // srcTag are removed together, as one undo step, through removeItems. Without a selected
        // item, the current selection object goes to deleteItem.
        if (selectedItem != null) {
            List<ItemView> itemViews = new ArrayList<>();
            itemViews.add(selectedItem);
            if(selectedItem.getTag() instanceof VideoTextEntity) {
                VideoTextEntity entity = (VideoTextEntity) selectedItem.getTag();
                for (ItemView child : this.itemViews) {
                    if(child.getTag() instanceof VideoTextEntity) {
                        VideoTextEntity childEntity = (VideoTextEntity) child.getTag();
                        if (child != selectedItem && childEntity.isLanguageTrans && !TextUtils.isEmpty(entity.srcTag) && entity.srcTag.equals(childEntity.srcTag)) {
                            itemViews.add(child);
                            break;
                        }
                    }
                }
            }
            removeItems(itemViews);
        } else {
            recordEdit("删除");
            deleteItem(getSelection());
        }
    }

    @Override
    protected void onSelectionChanged2() {
        super.onSelectionChanged2();
    }

    /**
     * Adds the timeline item for an entity, titles it with desc and calls finishEdit. It does not
     * add the entity to the editor, so callers such as addTextEntity and refreshEntity do that
     * themselves.
     */
    public ItemView.ItemConfig createItemView(VideoTextEntity entity) {
        ItemView.ItemConfig config = addTextItem(entity);
        if(config.owner != null) {
            config.owner.setText(entity.desc());
        }
        finishEdit();
        return config;
    }

    public KeyframeTransformHandler<?> getTrimHandler() {
        return trimHandler;
    }

    /**
     * Returns selectionHandler.isContentShown(); selectionHandler exists only after the first
     * showEditMenu.
     */
    public boolean isSelectionEmpty() {
        return selectionHandler.isContentShown();
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof TextSelectedEvent) {
            TextSelectedEvent textSelectedEvent = (TextSelectedEvent) event;
            if (getSelectedTextEntity().textDecorator == null) {
                textStyleHandler.setEditMode(1);
            } else {
                textStyleHandler.setEditMode(2);
            }
            if(getSelectedTextEntity().isTextDecoratorTextAndSizeLarge1() && !textSelectedEvent.refresh) {
                if(selectionHandler != null) {
                    if(!selectionHandler.isContentShown()) {
                        selectionHandler.bindAsset(new SelectedAsset(textSelectedEvent.entity), textStyleHandler);
                    }
                    textStyleHandler.dismissInput();
                }
            }else {
                if(!textStyleHandler.isContentShown()) {
                    textStyleHandler.showEditMenu(new SelectedAsset(textSelectedEvent.entity));
                }
            }
        }else {
            try {
                if (event instanceof ResetCompositionEvent) {
                    refreshItems(ViewTag.TAG_VIEW_TEXT_EMOJI, false);
                } else if (event instanceof ItemViewRefreshEvent) {
                    syncTextItems();
                    syncEmojiItems();
                } else if (event instanceof DeleteMediaAsset) {
                    statisticsFunc(6);
                }
            }catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    @Override
    public void showEditMenu(SelectedAsset selection) {
        super.showEditMenu(selection);
        MenuManager.getInstance().push(FuncItemType.TextMain, selection, this::statisticsFunc);
        initHandlers();
        getActivity2().getWindow().getDecorView().postDelayed(this::showTextEmojiView, 0L);
        setDefaultDismissListener();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.main_menu_text;
    }
}
