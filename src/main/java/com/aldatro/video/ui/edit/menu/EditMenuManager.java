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
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import keyframe.KeyframeController;

/**
 * Function menu of the editors on the in-repo SDK: a stack of menu pages, each the functions of one
 * item type (with the item it acts on). The top page decides which centre view the editor shows.
 */
public class EditMenuManager {
    private static EditMenuManager instance;
    private final Deque<MenuPage> pages = new ArrayDeque<>();
    private final MenuState menuState = new MenuState();
    private TemplateMediaAssetsComposition composition;
    private MenuView menuView;
    private IntConsumer toolCallback;
    private Consumer<MenuPage> menuChangeListener;
    private KeyframeController keyframeController;
    private boolean coverMode;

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
        notifyMenuChanged();
    }

    public boolean isMenuShowing() {
        return !pages.isEmpty();
    }

    /** Back to the main menu. */
    public synchronized void hideMenu() {
        pages.clear();
        notifyMenuChanged();
    }

    /** One level back: the page below the top one shows (the main menu after the last). */
    public synchronized void goBack() {
        if (pages.isEmpty()) return;
        pages.pop();
        notifyMenuChanged();
    }

    /** The screen's function menu; its pages follow this manager. */
    public void bindMenuView(MenuView menuView) {
        this.menuView = menuView;
    }

    /**
     * Sets up the menu for the functions of type (NONE: the main menu) and where a picked tool goes
     * (the tool's number).
     */
    public synchronized void setupMenu(FuncItemType type, SelectedAsset selectedAsset, IntConsumer toolCallback) {
        this.toolCallback = toolCallback;
        pages.clear();
        if (type != null && type != FuncItemType.NONE) {
            pages.push(new MenuPage(type, selectedAsset, null));
        }
        notifyMenuChanged();
    }

    /** A tool of the menu was picked. */
    public void selectTool(int tool) {
        if (toolCallback != null) toolCallback.accept(tool);
    }

    public void setOnMenuChangeListener(Consumer<MenuPage> listener) {
        this.menuChangeListener = listener;
    }

    /** The screen shows the menu as it stands again. */
    public void refreshMenu() {
        notifyMenuChanged();
    }

    private void notifyMenuChanged() {
        if (menuChangeListener != null) menuChangeListener.accept(pages.peek());
    }

    /** Back to the main menu, as a tap beside the selection does. */
    public void resetMenu() {
        hideMenu();
    }

    /** A selection's functions are open, so a tap beside it may toggle back to the main menu. */
    public boolean canToggle() {
        return !coverMode && isMenuShowing();
    }

    /** A tool page is open inside the functions of a selection. */
    public boolean isEditing() {
        MenuPage page = pages.peek();
        return page != null && page.parent != null;
    }

    public boolean isMainMenu() {
        return pages.isEmpty();
    }

    public boolean isCropMenu() {
        return getCenterItemType() == EnumCenterItemType.CropView;
    }

    /** The open functions act on a selected item. */
    public boolean isSelectionActive() {
        MenuPage page = pages.peek();
        return page != null && page.selectedAsset != null && page.selectedAsset.isSelected();
    }

    /** The selection is dropped: the menu goes back to the main menu. */
    public void clearSelection() {
        hideMenu();
    }

    /** In the cover editor the menu has no selection functions. */
    public void setCoverMode(boolean coverMode) {
        this.coverMode = coverMode;
    }

    public void setKeyframeController(KeyframeController keyframeController) {
        this.keyframeController = keyframeController;
    }

    public KeyframeController getKeyframeController() {
        return keyframeController;
    }

    public FuncItemType getFuncType() {
        return pages.isEmpty() ? FuncItemType.NONE : pages.peek().type;
    }

    /** The centre view for the open functions: the main view on the main menu. */
    public EnumCenterItemType getCenterItemType() {
        // MenuManager's mapping, with the types only this editor opens
        switch (getFuncType()) {
            case VideoMainAssetEdit:
                return EnumCenterItemType.CropView;
            case TextVideoEdit:
                return EnumCenterItemType.TextEmojiView;
            case VideoCleanTextItem:
                return EnumCenterItemType.VideoCleanTextEditView;
            default:
                EnumCenterItemType type = MenuManager.centerItemTypeOf(getFuncType());
                return type == null ? EnumCenterItemType.MainView : type;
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
        menuView = null;
        toolCallback = null;
        menuChangeListener = null;
        keyframeController = null;
        coverMode = false;
    }
}
