/*
 * Keeps one shared stack of menu levels for the editor. Each level is a MenuInfo holding its
 * function type, selected asset, bean list, click callback and toggle row. push, pop, popTo and
 * popToBase reshape the stack, then notify listeners with the top level once updateEnables has
 * recomputed that level's enable flags. loadBeans picks a level's beans by type and, for some
 * types, by the EditState given to setEditor. That editor's template composition backs
 * getTypeOfAsset, findLayer and findMosaic, so setEditor must run before those are used.
 */
package com.aldatro.video.ui.edit.menu;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Sticker;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class MenuManager {

    /**
     * Log tag used only by logCurrentType.
     */
    private static final String TAG = "g";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile MenuManager instance;
    /**
     * Once an entry exists, pop, popTo, popToBase and the replacement rule in push all keep at
     * least one entry as the base level; push with NONE and reset clear it and then push a new
     * single entry.
     */
    private final Stack<MenuInfo> menuStack = new Stack<>();

    /**
     * addListener skips duplicates, and reset empties the list, so listeners must register again
     * after a reset. The list is iterated directly while notifying, so a listener must not add or
     * remove listeners inside onInfoChanged, or the ArrayList iterator throws
     * ConcurrentModificationException.
     */
    private final List<MenuInfoListener> listeners = new ArrayList<>();
    /**
     * Supplies the selected asset and attached music to loadBeans; it is null until setEditor runs
     * and again after reset, and loadBeans then falls back to the default lists.
     */
    private EditState editor;
    /**
     * Taken from the editor in setEditor; getTypeOfAsset returns NONE while it is null.
     */
    private TemplateMediaAssetsComposition composition;

    private MenuManager() {

    }

    /**
     * Rewrites each bean's enable flag in place from the top level's selected asset, so it needs a
     * non-empty stack. With no selected media asset it returns and leaves the flags as they were.
     * Otherwise every bean is re-enabled first, so flags cleared for an earlier image asset do not
     * carry over to a later video asset.
     */
    private void updateEnables(List<VevEditorBean> beans) {
        SelectedAsset selected = this.menuStack.peek().getAsset();
        if (selected == null || selected.selectedMediaAsset == null) {
            return;
        }
        for (VevEditorBean bean : beans) {
            bean.setEnable(true);

            int type = bean.getType();
            // For an image asset, types 7, 75, 85, 14, 25 and 107 end up disabled and all others
            // enabled; for any other media type every bean stays enabled.
            if (selected.selectedMediaAsset.getMediaType() == MediaAsset.MediaType.IMAGE) {
                // Some functions are disabled for image assets
                bean.setEnable(!(type == 7 || type == 75 || type == 85 || type == 14 || type == 25 || type == 107));
            }
        }
    }


    /**
     * True only with at least two levels, so popping while this holds never removes the base
     * level.
     */
    private boolean canGoBack() {
        return !this.menuStack.isEmpty() && this.menuStack.size() > 1;
    }


    /**
     * Types without a case, NONE included, fall through to getSelectedEditorCell; a null type
     * throws NullPointerException at the switch.
     */
    private List<VevEditorBean> loadBeans(FuncItemType type) {
        JFTBaseApplication context = JFTBaseApplication.instance;
        VevEditBean vevEditBean = VevEditBean.getInstance();
        switch (type) {
            case VideoMain:
                // Without an editor the video flag is true, the same value as when nothing is
                // selected.
                if (editor == null) {
                    return vevEditBean.getVideoMainBean(context, true);
                }
                MediaAsset selectedMediaAsset = editor.getSelectedMediaAsset();
                // The flag is false only when a selected asset exists and is not VIDEO; for
                // example, a selected IMAGE asset passes false.
                return vevEditBean.getVideoMainBean(context, selectedMediaAsset == null || selectedMediaAsset.getMediaType() == MediaAsset.MediaType.VIDEO);
            case TextMain:
                return vevEditBean.getTextMainBeans(context);
            case TextItem:
                return vevEditBean.getTextTxtBeans(context);
            case TextEmoji:
                return vevEditBean.getTextEmojiBeans(context);
            case MusicMain:
                return vevEditBean.getMusicMainBeans(context);
            case MusicItem:
                return vevEditBean.getMusicItemBeans(context);
            case MusicItemWord:
                if (editor == null) {
                    return vevEditBean.getMusicItemWordBeans(context);
                }
                MediaAssetsComposition.AttachedMusic selectedAttachedMusic = this.editor.getSelectedAttachedMusic();
                // The edit variant is used only when the selected attached music already has text
                // entities; no selection or an empty entity list gives the plain word beans.
                if (selectedAttachedMusic != null && !selectedAttachedMusic.musicText.videoTextEntities.isEmpty()) {
                    return vevEditBean.getMusicItemWordEditBeans(context);
                } else {
                    return vevEditBean.getMusicItemWordBeans(context);
                }
            case MusicTextItem:
                // This level has no main-row beans; MenuView shows its music text button for it
                // instead.
                return new ArrayList<>();
            case StickerMain:
                return vevEditBean.getStickerMainBeans(context);
            case StickerItem:
                return vevEditBean.getStickerItemBeans(context);
            case StickAssetEdit:
                return vevEditBean.getStickAssetEditBeans(context);
            case PINPMain:
                return vevEditBean.getPInPMainBeans(context);
            case PINPItem:
                return vevEditBean.getPInPItemBeans(context);
            case PINPAssetEdit:
                return vevEditBean.getAssetEditBeans(context);
            case EffectMain:
                return vevEditBean.getEffectMainBeans(context);
            case EffectItem:
                return vevEditBean.getEffectItemBeans(context);
            case MosaicMain:
                return vevEditBean.getMosaicMainBeans(context);
            case MosaicItem:
                return vevEditBean.getMosaicItemBeans(context);
            case ShaperMain:
                return vevEditBean.getShaperMainBeans(context);
            case ShaperItem:
                return vevEditBean.getShaperItemBeans(context);
            case WatermarkingItem:
                return vevEditBean.getWartermarkingItemEditBeans(context);
            case WatermarkingMain:
                return vevEditBean.getWartermarkingEditBeans(context);
            case TextVideoEdit:
                return vevEditBean.getTextVideoEditBeans(context);
            case VideoMainAssetEdit:
                return vevEditBean.getAssetEditBeans(context);
        }
        return vevEditBean.getSelectedEditorCell(context);
    }


    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * managers.
     */
    public static MenuManager getInstance() {
        if (instance == null) {
            synchronized (MenuManager.class) {
                if (instance == null) {
                    instance = new MenuManager();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing on an empty stack. Enable flags are recomputed before the callbacks run, so
     * every listener sees flags that match the top level's asset.
     */
    private void notifyListeners() {
        if (this.menuStack.isEmpty()) {
            return;
        }

        this.updateEnables(this.menuStack.peek().getBeans());

        for (MenuInfoListener listener : listeners) {
            listener.onInfoChanged(this.menuStack.peek());
        }
    }

    public boolean isVideoMainLevel() {
        return this.getCurrentType() == FuncItemType.VideoMain;
    }

    public void removeListener(MenuInfoListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Ignored at the base level, so the bottom entry stays; otherwise it drops the top level and
     * notifies with the new top.
     */
    public synchronized void pop() {
        if (this.menuStack.size() <= 1) {
            return;
        }
        this.menuStack.pop();
        this.notifyListeners();
    }

    /**
     * Trims the stack to at most level entries, and ignores levels below 1 so the base stays.
     * Listeners are notified even when nothing is popped: with size 4, popTo(2) pops two levels,
     * while with size 2, popTo(3) pops none but still rebinds.
     */
    public synchronized void popTo(int level) {
        if (level < 1) {
            return;
        }
        while (this.menuStack.size() > level) {
            this.menuStack.pop();
        }
        this.notifyListeners();
    }

    /**
     * Pops down to the single base entry and notifies; on an empty stack nothing is popped and
     * notifyListeners returns early.
     */
    public synchronized void popToBase() {
        while (canGoBack()) {
            this.menuStack.pop();
        }
        this.notifyListeners();

    }


    /**
     * getCurrentType reports NONE for an empty stack, so the switch always gets a type; the result
     * is still null for types it does not list.
     */
    public EnumCenterItemType getCenterItemType() {
        return centerItemTypeOf(getCurrentType());
    }

    /** The centre view of a function type; null for types not listed. */
    public static EnumCenterItemType centerItemTypeOf(FuncItemType funcType) {
        // Several types of one feature share a view; for example, TextMain, TextItem and TextEmoji
        // all map to TextEmojiView, while TextVideoEdit and VideoMainAssetEdit have no case.
        switch (funcType) {
            case NONE:
                return EnumCenterItemType.MainView;
            case VideoMain:
                return EnumCenterItemType.CropView;
            case TextMain:
            case TextItem:
            case TextEmoji:
                return EnumCenterItemType.TextEmojiView;
            case MusicMain:
            case MusicItem:
            case MusicItemWord:
            case MusicTextItem:
                return EnumCenterItemType.MusicView;
            case StickerMain:
            case StickerItem:
            case StickAssetEdit:
                return EnumCenterItemType.BitmapView;
            case PINPMain:
            case PINPItem:
            case PINPAssetEdit:
                return EnumCenterItemType.PInPView;
            case EffectMain:
            case EffectItem:
                return EnumCenterItemType.EffectView;
            case MosaicMain:
            case MosaicItem:
                return EnumCenterItemType.MosaicView;
            case ShaperMain:
            case ShaperItem:
                return EnumCenterItemType.ShaperView;
            case WatermarkingItem:
            case WatermarkingMain:
                return EnumCenterItemType.WatermarkingView;
        }
        return null;
    }

    /**
     * Reads the top level without a check, so an empty stack throws EmptyStackException. The
     * returned list is the one updateEnables changes in place.
     */
    public List<VevEditorBean> getCurrentBeans() {
        return menuStack.peek().beans;
    }

    public FuncItemType getCurrentType() {
        if (this.hasMenu()) {
            return this.menuStack.peek().type;
        }
        return FuncItemType.NONE;
    }

    /**
     * Checks run in order. An asset in the main list gives VideoMain. A matching layer gives
     * ShaperItem for a SHAPE asset, else StickerItem for a sticker layer, else TextEmoji for an
     * emoji sticker, else PINPItem. A matching mosaic gives MosaicItem, and anything else gives
     * NONE. A SHAPE asset on a sticker layer therefore reports ShaperItem, because the shape test
     * comes first.
     */
    public FuncItemType getTypeOfAsset(MediaAsset asset) {
        if (this.composition != null) {
            // contains compares with equals, while findLayer and findMosaic match the exact
            // instance.
            if (this.composition.getAssets().contains(asset)) {
                return FuncItemType.VideoMain;
            } else {
                LayerAssetComposition layer = this.findLayer(asset);
                if (layer != null) {
                    Sticker sticker = layer.sticker;
                    if (asset.getMediaType() == MediaAsset.MediaType.SHAPE) {
                        return FuncItemType.ShaperItem;
                    } else if (layer.isSticker) {
                        return FuncItemType.StickerItem;
                    } else if (sticker != null && sticker.isEmoji) {
                        return FuncItemType.TextEmoji;
                    } else {
                        return FuncItemType.PINPItem;
                    }
                } else {
                    MosaicLayer mosaic = findMosaic(asset);
                    if (mosaic != null) {
                        return FuncItemType.MosaicItem;
                    }
                }
            }
        }

        return FuncItemType.NONE;
    }

    /**
     * Returns the first layer holding this exact asset instance, or null; composition must already
     * be set, because it is dereferenced without a check.
     */
    public LayerAssetComposition findLayer(MediaAsset asset) {
        LayerAssetComposition layerCompostion = null;
        for (LayerAssetComposition layer : this.composition.layers) {
            if (layer.asset == asset) {
                layerCompostion = layer;
                break;
            }
        }
        return layerCompostion;
    }

    public int getStackSize() {
        return menuStack.size();
    }

    /**
     * Same reference match as findLayer, over the mosaic layers, and with the same need for a set
     * composition.
     */
    public MosaicLayer findMosaic(MediaAsset asset) {
        MosaicLayer layer = null;
        for (MosaicLayer mosaicLayer : this.composition.mosaics) {
            if (mosaicLayer.asset == asset) {
                layer = mosaicLayer;
                break;
            }
        }
        return layer;
    }

    /**
     * Editor and cached composition are replaced together; a null editor throws
     * NullPointerException when its composition is read.
     */
    public void setEditor(EditState editor) {
        this.editor = editor;
        this.composition = editor.getTemplateComposition();
    }

    /**
     * Needs a non-empty stack; false when the top level has no asset.
     */
    public boolean isCurrentSelected() {
        return this.menuStack.peek().getAsset() != null && this.menuStack.peek().getAsset().isSelected();
    }


    public boolean isRoot() {
        return this.getCurrentType() == FuncItemType.NONE;
    }


    public boolean isMusicWordItem() {
        return this.getCurrentType() == FuncItemType.MusicItemWord;
    }

    public boolean hasMenu() {
        return !this.menuStack.isEmpty();
    }


    public boolean isVideoMainShowing() {
        return this.getCurrentType() == FuncItemType.VideoMain;
    }

    /**
     * Syncs the top level's toggle row with the given flags: type 36866 follows flip, 36868
     * follows invert, and 36867 is enabled only when both are true. Unlike notifyListeners, this
     * path does not run updateEnables.
     */
    public void updateToggleStates(boolean flip, boolean invert) {
        if (this.menuStack.isEmpty()) {
            return;
        }

        List<VevEditorBean> normalFuncs = this.menuStack.peek().getNormalFuncs();
        if (normalFuncs.size() == 0) return;
        // Listeners are only notified when at least one enable state changed
        boolean shouldNotify = false;
        for (VevEditorBean normalFunc : normalFuncs) {
            if (normalFunc.getType() == 36866) {
                // Once a change has been seen, later beans cannot clear it. With flip true, invert
                // false and a disabled 36866 bean, that bean turns on, so listeners are called
                // even if no other bean changes.
                shouldNotify = !shouldNotify ? flip != normalFunc.isEnable() : shouldNotify;
                normalFunc.setEnable(flip);
            }
            if (normalFunc.getType() == 36868) {
                shouldNotify = !shouldNotify ? invert != normalFunc.isEnable() : shouldNotify;
                normalFunc.setEnable(invert);
            }
            if (normalFunc.getType() == 36867) {
                boolean enable = invert && flip;
                shouldNotify = !shouldNotify ? enable != normalFunc.isEnable() : shouldNotify;
                normalFunc.setEnable(enable);
            }
        }

        if (shouldNotify && !this.menuStack.isEmpty()) {
            for (MenuInfoListener listener : listeners) {
                listener.onInfoChanged(this.menuStack.peek());
            }
        }
    }

    /**
     * Throws EmptyStackException on an empty stack; MenuView's tap handlers call it when an item
     * is tapped.
     */
    public MenuInfo getCurrentInfo() {
        return this.menuStack.peek();
    }

    public void logCurrentType() {
        LogUtils.debug(TAG, this.getCurrentType().name());
    }

    /**
     * Reshapes the stack by type before adding a level. NONE clears every level, and VideoMain
     * pops back to the base. A top level of the same type, or a text-category top when the new
     * type is also text-category, is replaced rather than stacked unless it is the base. For
     * example, [base, MosaicItem] plus MosaicItem stays at two levels, with the old entry
     * replaced.
     */
    public synchronized void push(FuncItemType type, SelectedAsset asset, OnItemClickListener2 callback) {

        if (type == FuncItemType.NONE) {
            this.menuStack.clear();
        }
        if (type == FuncItemType.VideoMain) {
            while (this.canGoBack()) {
                this.menuStack.pop();
            }
        }
        if (this.canGoBack() && (this.menuStack.peek().type == type || (this.menuStack.peek().type.isTextCategory() && type.isTextCategory()))) {
            this.menuStack.pop();
        }

        // Beans load after the stack is reshaped but before the new level is on it; loadBeans
        // reads only the editor state, not the stack.
        MenuInfo menuInfo = new MenuInfo(type, asset, this.loadBeans(type), callback);
        this.menuStack.push(menuInfo);

        // The toggle row is filled only for a selected asset and never for MusicTextItem;
        // otherwise it is emptied so MenuView collapses its expand area.
        if (asset != null && asset.isSelected() && type != FuncItemType.MusicTextItem) {
            this.menuStack.peek().normalFuncs = VevEditBean.getInstance().getNormalFunc(JFTBaseApplication.instance);

        } else {
            this.menuStack.peek().normalFuncs = Collections.emptyList();
        }

        this.notifyListeners();
    }


    public void addListener(MenuInfoListener listener) {
        if (!listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }


    /**
     * Leaves a single NONE level with no beans or callback, and drops every listener and the
     * editor; no listener is notified.
     */
    public synchronized void reset() {
        menuStack.clear();
        this.menuStack.push(new MenuInfo(FuncItemType.NONE, null, Collections.emptyList(), null));
        listeners.clear();
        if (editor != null) {
            editor = null;
        }
    }


    /**
     * Receives the type of a tapped bean; MenuView also sends -1000 from its music text button.
     */
    public interface OnItemClickListener2 {
        void onItemClick(int funcType);
    }

    /**
     * One menu level. push and the private constructor set its fields. scrollPosition is the
     * exception: MenuView's scroll listener writes it and bindInfo reads it back to restore the
     * list position.
     */
    public static class MenuInfo {
        private FuncItemType type;
        private List<VevEditorBean> beans;
        private SelectedAsset asset;
        private OnItemClickListener2 clickCallback;
        /**
         * Empty by default, so hasNormalFuncs stays false until push installs a toggle row.
         */
        private List<VevEditorBean> normalFuncs = Collections.emptyList();
        private int scrollPosition = 0;

        public OnItemClickListener2 getClickCallback() {
            return clickCallback;
        }

        public List<VevEditorBean> getBeans() {
            return beans;
        }

        public int getScrollPosition() {
            return scrollPosition;
        }

        public List<VevEditorBean> getNormalFuncs() {
            return normalFuncs;
        }

        public SelectedAsset getAsset() {
            return asset;
        }

        public FuncItemType getType() {
            return type;
        }

        public void setScrollPosition(int scrollPosition) {
            this.scrollPosition = scrollPosition;
        }

        public boolean hasNormalFuncs() {
            return !this.normalFuncs.isEmpty();
        }



        @Override
        public String toString() {
            return "MenuInfo{" +
                    "type=" + type +
                    '}';
        }

        private MenuInfo(FuncItemType type, SelectedAsset asset, List<VevEditorBean> beans, OnItemClickListener2 callback) {
            this.type = type;
            this.asset = asset;
            this.beans = beans;
            this.clickCallback = callback;
        }
    }
}
