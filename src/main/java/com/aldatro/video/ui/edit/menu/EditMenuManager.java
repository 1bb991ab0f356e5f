package com.aldatro.video.ui.edit.menu;

import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Function menu of the editors on the in-repo SDK: a stack of menu pages, each the functions of one
 * item type (with the item it acts on). The top page decides which centre view the editor shows.
 */
public class EditMenuManager {
    private static EditMenuManager instance;
    private final Deque<MenuPage> pages = new ArrayDeque<>();
    private final MenuState menuState = new MenuState();
    private TemplateMediaAssetsComposition composition;

    public static synchronized EditMenuManager getInstance() {
        if (instance == null) {
            instance = new EditMenuManager();
        }
        return instance;
    }

    /** One level of the menu: the function type and the item selected for it. */
    public static class MenuPage {
        private final FuncItemType type;
        private final SelectedAsset selectedAsset;
        private final MenuPage parent;
        private int selectedPosition = -1;

        MenuPage(FuncItemType type, SelectedAsset selectedAsset, MenuPage parent) {
            this.type = type;
            this.selectedAsset = selectedAsset;
            this.parent = parent;
        }

        public FuncItemType getType() {
            return type;
        }

        public SelectedAsset getSelectedAsset() {
            return selectedAsset;
        }

        public MenuPage getParent() {
            return parent;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }

    /** Where the menu stands: its top page (null on the main menu). */
    public class MenuState {
        public MenuPage getCurrent() {
            return pages.peek();
        }
    }

    public void setComposition(TemplateMediaAssetsComposition composition) {
        this.composition = composition;
    }

    public MenuState getMenuState() {
        return menuState;
    }

    public MenuPage getCurrentPage() {
        return pages.peek();
    }

    /** Opens the functions of type for the selected item above page parent (a page of that type is replaced). */
    public synchronized void showFuncMenu(FuncItemType type, SelectedAsset selectedAsset, MenuPage parent) {
        while (!pages.isEmpty() && pages.peek() != parent) {
            pages.pop();
        }
        if (!pages.isEmpty() && pages.peek().type == type) {
            pages.pop();
        }
        pages.push(new MenuPage(type, selectedAsset, pages.peek()));
    }

    public boolean isMenuShowing() {
        return !pages.isEmpty();
    }

    /** Back to the main menu. */
    public synchronized void hideMenu() {
        pages.clear();
    }

    public FuncItemType getFuncType() {
        return pages.isEmpty() ? FuncItemType.NONE : pages.peek().type;
    }

    /** The centre view for the open functions: the main view on the main menu. */
    public EnumCenterItemType getCenterItemType() {
        switch (getFuncType()) {
            case VideoMain:
            case VideoMainAssetEdit:
                return EnumCenterItemType.CropView;
            case TextMain:
            case TextItem:
            case TextEmoji:
            case TextVideoEdit:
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
            case WatermarkingMain:
            case WatermarkingItem:
                return EnumCenterItemType.WatermarkingView;
            case VideoCleanTextItem:
                return EnumCenterItemType.VideoCleanTextEditView;
            default:
                return EnumCenterItemType.MainView;
        }
    }

    public EnumCenterItemType getCurrentType() {
        return getCenterItemType();
    }

    /** The function type of an asset: main clip, text-removal layer, mosaic, shape, sticker, emoji or picture-in-picture. */
    public FuncItemType getFuncItemType(MediaAsset asset) {
        if (composition == null || asset == null) return FuncItemType.NONE;
        if (composition.getAssets().contains(asset)) return FuncItemType.VideoMain;
        for (MosaicLayer layer : composition.getCleanText()) {
            if (layer.asset == asset) return FuncItemType.VideoCleanTextItem;
        }
        for (MosaicLayer layer : composition.getMosaics()) {
            if (layer.asset == asset) return FuncItemType.MosaicItem;
        }
        for (LayerAssetComposition layer : composition.getLayers()) {
            if (layer.asset != asset) continue;
            if (asset.getMediaType() == MediaAsset.MediaType.SHAPE) return FuncItemType.ShaperItem;
            if (Boolean.TRUE.equals(layer.isSticker)) return FuncItemType.StickerItem;
            if (layer.sticker != null && layer.sticker.isEmoji) return FuncItemType.TextEmoji;
            return FuncItemType.PINPItem;
        }
        return FuncItemType.NONE;
    }

    public synchronized void release() {
        pages.clear();
        composition = null;
    }
}
