/*
 * Manages video effects on the edit timeline: it builds timeline items for effects, copies,
 * splits, stretches and deletes the selected effect, and shows a magnifier overlay above the
 * preview. Menu clicks arrive in statisticsFunc as integer codes and go either to local edit
 * methods or to child handlers that are created on first use and kept in childHandlers. When an
 * effect's range changes, the new start and duration are written both to the selected item's
 * config and to the editor. The selected effect, selection events and the playhead subscription
 * together decide whether the single magnifierView is attached to effectsLayout.
 */
package com.aldatro.video.ui.edit.handler;

import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ItemViewRefreshEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.effect.LutFilterHandler;
import com.aldatro.video.ui.edit.handler.effect.StickerHandler;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ItemView;
import com.aldatro.video.ui.template.model.RemoteEffects;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.widget.MagnifierView;

public class EffectsHandler<T extends EffectsHandler.EffectsHost> extends TimelineItemHandler<T> {
    /**
     * The host supplies the layout that receives the magnifier overlay and the center item views,
     * looked up by type, that the mosaic and sticker child handlers draw into.
     */
    public interface EffectsHost extends TimelineHost {
        RelativeLayout getLayout();
        ViewGroup getCenterItemView(EnumCenterItemType type);
    }

    /**
     * Taken from the host once, at construction; the magnifier methods return early when it is
     * null.
     */
    private final RelativeLayout effectsLayout;
    /**
     * Hidden whenever a magnifier overlay is shown.
     */
    private final View centerView;
    private OnlineEffectHandler<OnlineEffectHandler.EffectHandlerCallback> reverseHandler;
    /**
     * This child handler and the three below it are created the first time their menu code
     * arrives, then reused.
     */
    private MosaicHandler<?> mosaicHandler;
    private MagnifierHandler<MagnifierHandler.MagnifierListener> magnifierHandler;
    private StickerHandler<StickerHandler.EffectsCallback> stickerHandler;
    private LutFilterHandler<LutFilterHandler.LutEffectsListener> lutFilterHandler;
    /**
     * At most one overlay exists at a time; onPlayheadChanged uses null here to mean that no
     * overlay is attached.
     */
    private MagnifierView magnifierView;

    public EffectsHandler(EditState editState, RelativeLayout container, TimelineHandler<T> timelineHandler) {
        super(editState, container, timelineHandler);
        effectsLayout = editTarget.getLayout();
        centerView = effectsLayout.findViewById(R.id.center_view);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_fix_tone_area;
    }

    /**
     * Any existing overlay is removed first, so calling this for a non-magnifier effect only
     * clears the overlay. A missing Magnifier is created so the view always gets a non-null one,
     * and the overlay is sized to the editor size and centered.
     */
    private void showMagnifier(VideoEffects effect) {
        if (effectsLayout == null || effect == null) return;
        removeMagnifierView();
        if (!isMagnifierType(effect)) return;
        if (effect.magnifier == null) {
            effect.magnifier = new VideoEffects.Magnifier();
        }
        if (centerView != null) {
            centerView.setVisibility(View.INVISIBLE);
        }
        Size size = getEditor().getSize();
        magnifierView = new MagnifierView(getActivity2(), effect.type, effect.magnifier, size, new MagnifierView.MagnifierListener() {
            @Override
            public void onGestureStart() {

            }

            @Override
            public void onGestureEnd() {

            }

            @Override
            public void onMagnifierChanged(VideoEffects.Magnifier magnifier) {
                // Each change to the magnifier refreshes the editor timeline.
                getEditor().refreshTimeline();
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.getWidth(), size.getHeight());
        params.gravity = Gravity.CENTER;
        effectsLayout.addView(magnifierView, params);
    }

    /**
     * Duplicates the selected effect from its JSON form and starts the copy at the playhead,
     * keeping the source's duration. The copy is selected by addRemoteEffect, and the copy is
     * applied to the editor after that.
     */
    private void copyEffect() {
        SelectedAsset st = getSelection();
        if (st == null) return;
        VideoEffects remoteEffect = st.selectedVideoEffects;
        if (remoteEffect == null) return;
        recordEdit("特效复制");
        VideoEffects newEffect = new VideoEffects((JsonObject) remoteEffect.toJson());
        newEffect.range.setStartTime(getCurrentTime());
        addRemoteEffect(newEffect);
        getEditor().applyVideoEffects(newEffect, false);
        finishEdit();
    }

    /**
     * Does nothing unless the effect has remote data. Otherwise it adds a timeline item with the
     * effect's name, URL, start and duration, selects it, pushes the EffectItem menu bound to the
     * new effect, posts a SelectedAsset event and reruns the export VIP check. The copy, the
     * middle split, the LUT, online and sticker callbacks all add effects here.
     */
    private void addRemoteEffect(VideoEffects effect) {
        if (effect == null) return;
        RemoteEffects remoteEffect = effect.getRemoteEffect();
        if (remoteEffect == null) return;
        TimeRange effectRange = effect.getRange();
        ItemView.ItemConfig itemConfig = addItem(effect.getName(), remoteEffect.url, effectRange.getStartTimeL(), effectRange.getDurationL(), effect, EditItemType.EFFECT, createEffectListener(effect));
        selectEffect(itemConfig.owner, effect);
        MenuManager.getInstance().push(FuncItemType.EffectItem, new SelectedAsset(effect), this::statisticsFunc);
        getEventBus().post(new SelectedAsset(effect));
        postExportVipCheck();
    }

    /**
     * Trims the selected effect at the playhead. With start 2000, duration 5000 and playhead 3500,
     * inTimePoint is 1500: isLeft true gives start 3500 and duration 3500, the part after the
     * playhead, while isLeft false keeps start 2000 with duration 1500.
     */
    private void splitEffectAtPlayhead(boolean isLeft) {
        SelectedAsset st = getSelection();
        if (st == null) return;
        VideoEffects effect = st.selectedVideoEffects;
        if (effect == null) return;
        if (selectedItem == null) return;
        selectedItem.setVisibility(View.VISIBLE);
        long duration = effect.getRange().getDurationL();
        long inTimePoint = getCurrentTime() - effect.getRange().getStartTimeL();
        // The playhead must lie strictly inside the effect; at its start or end there is nothing
        // to split and no edit is recorded.
        if (inTimePoint <= 0 || inTimePoint >= duration) return;
        if (isLeft) {
            recordEdit("特效分割左边");
            effect.getRange().setDuration(duration - inTimePoint);
            effect.getRange().setStartTime(getCurrentTime());
        } else {
            recordEdit("特效分割右边");
            effect.getRange().setDuration(inTimePoint);
        }
        // The item view config is updated to match the new range before refreshSelected redraws
        // the selected item.
        ItemView.ItemConfig videoViewConfig = selectedItem.getItemConfig();
        videoViewConfig.duration = effect.getRange().getDurationL();
        videoViewConfig.startTime = effect.getRange().getStartTimeL();
        getEditor().updateEffect(effect);
        refreshSelected();
        finishEdit();
    }

    /**
     * Splits the selected effect into two at the playhead. With start 2000, duration 5000 and
     * playhead 3500, the original shrinks to duration 1500, and a new piece starts at 3500 with
     * duration 5000 - 1500 = 3500, so both together cover the same span.
     */
    private void splitEffectInMiddle() {
        SelectedAsset st = getSelection();
        if (st == null) return;
        VideoEffects effect = st.selectedVideoEffects;
        if (effect == null) return;
        if (selectedItem == null) return;
        selectedItem.setVisibility(View.VISIBLE);
        long duration = effect.getRange().getDurationL();
        long inTimePoint = getCurrentTime() - effect.getRange().getStartTimeL();
        if (inTimePoint <= 0 || inTimePoint >= effect.getRange().getDurationL()) return;
        recordEdit("特效分割");
        effect.getRange().setDuration(inTimePoint);
        ItemView.ItemConfig videoViewConfig = selectedItem.getItemConfig();
        videoViewConfig.duration = effect.getRange().getDurationL();
        videoViewConfig.startTime = effect.getRange().getStartTimeL();
        getEditor().updateEffect(effect);
        refreshSelected();
        // Built from the JSON of the already shortened original; its start and duration are then
        // set explicitly.
        VideoEffects newEffect = new VideoEffects((JsonObject) effect.toJson());
        newEffect.range.setStartTime(getCurrentTime());
        newEffect.range.setDuration(duration - inTimePoint);
        addRemoteEffect(newEffect);
        // addRemoteEffect has selected the new piece; the new piece is then applied to the editor.
        getEditor().applyVideoEffects(newEffect, false);
        finishEdit();
    }


    private boolean isMagnifierType(VideoEffects effect) {
        return effect.type == VideoEffects.EffectsType.magnifier ||
                effect.type == VideoEffects.EffectsType.dashMagnifier;
    }

    /**
     * Runs as the callback of removeSelected, which passes in the object to remove.
     */
    private void deleteEffect(Object selected) {
        recordEdit("删除特效");
        getEditor().removeEffect(selected);
        finishEdit();
        postExportVipCheck();
    }

    /**
     * Sticker handler callback; adding an effect from there follows the same path as any other new
     * effect.
     */
    private void addEffectFromMosaic(VideoEffects newEffect) {
        addRemoteEffect(newEffect);
    }

    /**
     * The parent handles the code first, then the switch routes it; codes not listed here do
     * nothing more in this class.
     */
    @Override
    public void statisticsFunc(int type) {
        super.statisticsFunc(type);
        switch (type) {
            // delete the selected effect
            case 6:
            case 36869:
                removeSelected(this::deleteEffect);
                break;
            case 36865:
                copyEffect();
                break;
            // stretch the effect over the whole timeline
            case 106:
                if (getEffects2() != null) {
                    recordEdit("铺满");
                    // The range is replaced with a new TimeRange built from 0.0 and the timeline
                    // duration in seconds; the item views are then rebuilt and the editor is
                    // updated with the changed effect.
                    getEffects2().range = new TimeRange(0.0, getEditor().getTimelineDurationSeconds());
                    refreshItems(ViewTag.TAG_VIEW_EFFECTS, false);
                    getEditor().updateEffect(getEffects2());
                }
                break;
            case 36866:
                splitEffectAtPlayhead(true);
                break;
            case 36867:
                splitEffectInMiddle();
                break;
            case 36868:
                splitEffectAtPlayhead(false);
                break;
            case 9:
                if (lutFilterHandler != null) {
                    lutFilterHandler.bindFilterPanel(getSelection(), getCurrentTime());
                }
                break;
            case 50:
                if (reverseHandler != null) {
                    reverseHandler.resetView();
                    reverseHandler.bindAsset(getSelection(), getCurrentTime());
                }
                break;
            case 56:
                if (mosaicHandler == null) {
                    // The mosaic handler gets an empty TimelineHost together with the MosaicView
                    // center view.
                    childHandlers.add(mosaicHandler = new MosaicHandler(
                            editState, container, createEditCallback(new TimelineHost() {
                    }, editTarget.getCenterItemView(EnumCenterItemType.MosaicView))));
                }
                mosaicHandler.showEditMenu(getSelection());
                break;
            case 64:
                if (magnifierHandler == null) {
                    MagnifierHandler.MagnifierListener callback = this::onMagnifierChanged;
                    childHandlers.add(magnifierHandler = new MagnifierHandler<MagnifierHandler.MagnifierListener>(
                            editState, container, createEditCallback(callback)));
                }
                magnifierHandler.showEditMenu(getSelection());
                break;
            case 91:
                if (stickerHandler == null) {
                    StickerHandler.EffectsCallback callback = this::addEffectFromMosaic;
                    // The sticker handler draws into the same MosaicView center view as the mosaic
                    // handler.
                    childHandlers.add(stickerHandler = new StickerHandler<StickerHandler.EffectsCallback>(
                            editState, container, createEditCallback(callback, editTarget.getCenterItemView(EnumCenterItemType.MosaicView))));
                }
                stickerHandler.showEditMenu(getSelection());
                break;
        }
    }

    private void showMagnifierFromCallback(VideoEffects effect) {
        showMagnifier(effect);
    }

    private void onMagnifierChanged(VideoEffects.Magnifier newMagnifier) {
        getEditor().refreshTimeline();
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        try {
            if (event instanceof ResetCompositionEvent) {
                refreshItems(ViewTag.TAG_VIEW_EFFECTS, false);
            } else if (event instanceof ItemViewRefreshEvent) {
                syncEffectItems();
            } else if (event instanceof SelectedAsset) {
                VideoEffects effect = ((SelectedAsset) event).selectedVideoEffects;
                if (selectedItem != null) {
                    // False when the selection holds no effect.
                    boolean isEnable = effect != null && isMagnifierType(effect);
                    // the magnifier menu item is only usable for magnifier effects
                    for (VevEditorBean bean : MenuManager.getInstance().getCurrentBeans()) {
                        if (bean.getType() == 64) {
                            bean.setEnable(isEnable);
                        }
                    }
                }
                // The overlay follows the selection: shown for a selected effect item view,
                // removed otherwise.
                if (selectedItem != null && effect != null) {
                    showMagnifier(effect);
                } else {
                    removeMagnifierView();
                }
            }
        } catch (Exception ex) {
            LogUtils.error(className, ex.getMessage());
        }
    }

    @Override
    public void showEditMenu(SelectedAsset st) {
        super.showEditMenu(st);
        MenuManager.getInstance().push(FuncItemType.EffectMain, st, this::statisticsFunc);
        
        if (reverseHandler == null) {
            childHandlers.add(reverseHandler = new OnlineEffectHandler<>(editState, container,
                    createEditCallback(new OnlineEffectHandler.EffectHandlerCallback() {
                @Override
                public void onEffectAdded(VideoEffects effect) {
                    // Only shows the magnifier overlay for the added effect; no timeline item is
                    // added on this path.
                    showMagnifierFromCallback(effect);
                }
                
                @Override
                public void onEffectUpdated(VideoEffects effect) {
                    addRemoteEffect(effect);
                }
            })));
        }
        
        if (lutFilterHandler == null) {
            LutFilterHandler.LutEffectsListener callback = new LutFilterHandler.LutEffectsListener() {
                // Records the edit, removes the asset from the editor and reruns the export check.
                private void removeEffect(Object asset) {
                    recordEdit("删除特效");
                    getEditor().removeEffect(asset);
                    postExportVipCheck();
                }

                @Override
                public void onEffectRemoved(VideoEffects effects) {
                    removeSelected(os -> removeEffect(os));
                }

                @Override
                public void onEffectAdded(VideoEffects effects) {
                    // The effect is applied to the editor before its item is added and selected.
                    getEditor().applyVideoEffects(effects, false);
                    addRemoteEffect(effects);
                }
            };
            childHandlers.add(lutFilterHandler = new LutFilterHandler<LutFilterHandler.LutEffectsListener>(editState, container,
                    createEditCallback(callback)));
        }
        
        refreshItems(ViewTag.TAG_VIEW_EFFECTS, true);
        disposables.add(editState.subscribeCurrentTime(this::onPlayheadChanged));
    }

    /**
     * Follows the current effect as the playhead moves: the overlay is created when the playhead
     * enters the effect's range and none is attached yet, and removed when the playhead is outside
     * the range or the range is null.
     */
    private void onPlayheadChanged(Long playhead) throws Throwable {
        VideoEffects effect = getEffects2();
        if (effectsLayout == null || effect == null) return;
        if (effect.range != null && effect.range.contains(playhead)) {
            if (magnifierView == null) {
                showMagnifier(effect);
            }
        } else {
            removeMagnifierView();
        }
    }

    /**
     * Calling this when no overlay is attached does nothing.
     */
    private void removeMagnifierView() {
        if (effectsLayout == null)
            return;
        if (magnifierView != null) {
            effectsLayout.removeView(magnifierView);
            magnifierView = null;
        }
    }

    @Override
    protected void finishAction(PanelCallback panel) {
        disposables.dispose();
        super.finishAction(panel);
    }
}
