/*
 * Lets the user change the canvas background and aspect ratio from a horizontal bottom menu, where
 * each menu item opens one child panel of panelContainer. showEditMenu must run first, because it
 * sets panelContainer and bottomAdapter, which showCanvasPanel and selectItem depend on. Each
 * panel gets a callback that writes to the composition's BackgroundEnv inside a
 * recordEdit/finishEdit pair and then calls applyBackground on the editor. The index, image and
 * colour fields remember the last choice, so a panel rebuilt on the next tap reopens with that
 * choice. The blur toggle and handleEvent keep blurEnabled in step with the SelectedAsset events
 * sent over the event bus.
 */
package com.aldatro.video.ui.edit.handler;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.ColorBean;
import com.aldatro.video.model.RecallEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorCanvasBottomModel;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.style.BlurPanel;
import com.aldatro.video.ui.edit.handler.style.ImagePickPanel;
import com.aldatro.video.ui.edit.handler.style.StylePanel;
import com.aldatro.video.ui.edit.handler.style.TextColorPanel;
import com.aldatro.video.ui.edit.handler.style.TexturePanel;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsObject;

import com.aldatro.video.utils.FileNameUtils;

import java.io.File;
import java.util.List;

public class CanvasBackgroundHandler<T extends CanvasBackgroundHandler.BackgroundListener> extends BaseEditHandler<T> {

    /**
     * A new panel object is built each time its menu item is shown, so these fields hold only the
     * latest instance.
     */
    private ImagePickPanel importPanel;

    private TexturePanel patternPanel;

    private StylePanel ratioPanel;

    private TextColorPanel colorPanel;

    private BlurPanel vaguePanel;

    /**
     * -1 means no ratio picked yet. onRatioChanged updates it, and it is passed to each new
     * StylePanel.
     */
    private int ratioIndex = -1;

    /**
     * Reset to -1 whenever a colour or an imported image replaces the pattern, so only the last
     * kind of background stays marked.
     */
    private int patternIndex = -1;

    /**
     * Last imported image, handed to each new ImagePickPanel. A colour or pattern choice sets it
     * to an empty string.
     */
    private String currentImagePath;

    /**
     * Colour list reported by TextColorPanel. Choosing an image or a pattern sets it back to null.
     */
    private List<ColorBean> customColors;

    private ImageView blurToggle;

    /**
     * Mirrors the selected state of blurToggle. toggleSelectedAsset flips it, and handleEvent
     * clears it when a SelectedAsset event carries a null asset.
     */
    private boolean blurEnabled;

    private RecyclerAdapter bottomAdapter;

    private ViewGroup panelContainer;

    public CanvasBackgroundHandler(EditState editState, RelativeLayout relativeLayout, TimelineHandler<T> timelineHandler) {
        super(editState, relativeLayout, timelineHandler);
    }

    /**
     * Callback of the import panel: clears the colour and pattern selection state, then applies
     * the image with isAsset false, so isPattenImage always ends up false here.
     */
    private void setImageBackground(String imagePath) {
        customColors = null;
        patternIndex = -1;
        currentImagePath = imagePath;
        applyBackgroundImage(imagePath, false);
    }

    /**
     * Every return path calls finishEdit after recordEdit, so the edit record is always closed. An
     * empty path resets the background. Otherwise the image is copied into the editor directory
     * under its file name. For example, with old name a.png and new file /x/b.png, b.png is copied
     * and then a.png is deleted. A non-zero copy result aborts the edit and leaves the background
     * as it was.
     */
    private void applyBackgroundImage(String imagePath, boolean isAsset) {
        recordEdit("背景");
        MediaAssetsComposition.BackgroundEnv background = getComposition2().getBackgroundEnv();
        if (StringUtils2.isEmpty(imagePath)) {
            background.reset();
            getEditor().applyBackground();
            finishEdit();
            return;
        }
        // The previous background image in the editor directory is deleted after the new one is
        // copied.
        String oldImagePath = FileUtils.joinPaths(getEditorDirectory(), background.backgroundImagePath);
        String targetPath = FileUtils.joinPaths(getEditorDirectory(), FileNameUtils.getName(imagePath));
        if (FileUtils.copyFile(imagePath, targetPath) != 0) {
            LogUtils.error(logTag, "error setBackgroundBitmap2Album copy file");
            finishEdit();
            return;
        }
        File imageFile = new File(oldImagePath);
        // When the new image has the same file name as the old one, both paths match, so the file
        // just copied is kept.
        if (!oldImagePath.equals(targetPath) && imageFile.exists()) {
            imageFile.delete();
        }
        // Only the bare file name is stored, and oldImagePath above rebuilds the full path by
        // joining it to the editor directory.
        background.backgroundImagePath = FileNameUtils.getName(imagePath);
        background.color = "";
        background.realtimeBlur = false;
        // True only for images that come from the pattern panel and whose path passes
        // isPatternFile.
        background.isPattenImage = isAsset && StringUtils2.isPatternFile(imagePath);
        getEditor().applyBackground();
        finishEdit();
    }

    /**
     * Each channel from 0..1 is scaled to 0..255 and alpha is forced to 255, so nvsColor.a is not
     * used. For example, r=1, g=0.5, b=0 gives argb 0xFFFF7F00. Because the high bit is set,
     * toHexString yields all eight digits, and the result is "#ffff7f00".
     */
    private void applyBackgroundColor(NvsColor nvsColor) {
        recordEdit("背景");
        MediaAssetsComposition.BackgroundEnv background = getComposition2().getBackgroundEnv();
        background.imageLocalFilePath = "";
        background.color = "#" + Integer.toHexString(Color.argb(255,
                (int) (nvsColor.r * 255),
                (int) (nvsColor.g * 255),
                (int) (nvsColor.b * 255)));
        getEditor().applyBackground();
        finishEdit();
    }

    /**
     * findPanelView hides every panel first. If no view matches, the method returns with all
     * panels hidden and no event posted. Otherwise it shows the view and builds a fresh panel
     * seeded with the remembered state.
     */
    private void showCanvasPanel(VEditorCanvasBottomModel.CanvasType type) {
        View panelView = findPanelView(type);
        if (panelView == null) {
            return;
        }
        panelView.setVisibility(View.VISIBLE);
        getEventBus().post(new RecallEvent(false));
        switch (type) {
            case Ratio:
                ratioPanel = new StylePanel(getActivity2(), getComposition2(), (RecyclerView) panelView, ratioIndex, getComposition2().customRatio, (ratio, index) -> onRatioChanged(ratio, index));
                ratioPanel.initViews();
                break;
            case Color:
                colorPanel = new TextColorPanel(getActivity2(), panelView, customColors, (red, green, blue, alpha, colors) -> onColorChanged(red, green, blue, alpha, colors));
                colorPanel.initViews();
                break;
            case Pattern:
                patternPanel = new TexturePanel(getActivity2(), panelView, patternIndex, (pattern, index) -> onPatternChanged(pattern, index));
                patternPanel.initViews();
                break;
            case Vague:
                vaguePanel = new BlurPanel(getActivity2(), panelView, this, radius -> {
                });
                vaguePanel.initViews();
                break;
            case Import:
                importPanel = new ImagePickPanel(getActivity2(), editState, panelView, currentImagePath, path -> setImageBackground(path));
                importPanel.initViews();
                break;
        }
    }

    /**
     * Hides every child of panelContainer even when it then returns null. This needs
     * panelContainer, which is set in showEditMenu.
     */
    private View findPanelView(VEditorCanvasBottomModel.CanvasType type) {
        int childCount = panelContainer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            panelContainer.getChildAt(index).setVisibility(View.GONE);
        }
        switch (type) {
            case Ratio:
                return contentView.findViewById(R.id.select_ratio_layout);
            case Color:
                return contentView.findViewById(R.id.select_color_layout);
            case Pattern:
                return contentView.findViewById(R.id.select_pattern_layout);
            case Vague:
                return contentView.findViewById(R.id.select_vague_layout);
            case Import:
                return contentView.findViewById(R.id.select_import_layout);
        }
        return null;
    }

    private void setupBottomMenu(RecyclerView recyclerView) {
        // Five items fill the row after 35dp and 12dp of side space are taken off. For example, a
        // 1080px screen at density 3 gives (1080 − 105 − 36) / 5 = 187px, using integer division.
        int itemWidth = (DensityUtils.getScreenWidth(getActivity2()) - DensityUtils.dp2px(getActivity2(), 35) - DensityUtils.dp2px(getActivity2(), 12)) / 5;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        bottomAdapter = new RecyclerAdapter<VEditorCanvasBottomModel>(getActivity2(), VEditorCanvasBottomModel.initBottomModel(), new int[]{R.layout.item_canvas_bottom_layout}) {

            @Override
            protected void bindItem(RecyclerViewHelper viewHolder, VEditorCanvasBottomModel item) {
                View rootView = viewHolder.getView(R.id.content_layout);
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                itemParams.width = itemWidth;
                rootView.setLayoutParams(itemParams);
                TextView typeName = (TextView) viewHolder.getView(R.id.type_name);
                typeName.setText(item.type.getName() + "");
                typeName.setSelected(item.isSelect);
                viewHolder.getView(R.id.menu_img_select).setVisibility(item.isSelect ? View.VISIBLE : View.INVISIBLE);
                viewHolder.getRootView().setOnClickListener(view -> {
                    selectItem(item, view);
                });
            }

            // Tapping the item that is already selected returns early, without rebinding or
            // rebuilding its panel. Otherwise every item is cleared, the tapped one is marked, the
            // list rebinds and its panel opens.
            private void selectItem(VEditorCanvasBottomModel bottomModel, View view) {
                for (int index = 0; index < bottomAdapter.getData().size(); index++) {
                    VEditorCanvasBottomModel model = (VEditorCanvasBottomModel) bottomAdapter.getItem(index);
                    if (model.isSelect && model == bottomModel) {
                        return;
                    }
                    model.isSelect = false;
                }

                for (int resetIndex = 0; resetIndex < bottomAdapter.getData().size(); resetIndex++) {
                    ((VEditorCanvasBottomModel) bottomAdapter.getItem(resetIndex)).isSelect = false;
                }

                bottomModel.isSelect = true;
                notifyDataSetChanged();
                showCanvasPanel(bottomModel.type);
            }
        };
        recyclerView.setAdapter(bottomAdapter);
    }

    /**
     * Flips blurEnabled. When enabled, it posts the MediaAsset attached under "mediaAsset" to the
     * clip at the playhead; when disabled, it posts null. Any exception is only logged, and
     * blurEnabled and the toggle stay flipped.
     */
    private void toggleSelectedAsset(View view) {
        try {
            blurEnabled = !blurEnabled;
            blurToggle.setSelected(blurEnabled);
            NvsObject clip = getVideoTrack().getClipByTimelinePosition(getCurrentTime());
            getEventBus().post(new SelectedAsset(blurEnabled ? (MediaAsset) clip.getAttachment("mediaAsset") : null));
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Stores the index for the next StylePanel and passes the ratio to the listener if one is
     * attached.
     */
    private void onRatioChanged(AspectRatio ratio, int index) {
        ratioIndex = index;
        if (editTarget != null) {
            editTarget.onRatioSelected(ratio);
        }
    }

    /**
     * Clears the pattern and image state before applying the colour. The alpha value reaches
     * NvsColor, but applyBackgroundColor uses only r, g and b.
     */
    private void onColorChanged(float red, float green, float blue, float alpha, List colors) {
        customColors = colors;
        patternIndex = -1;
        currentImagePath = "";
        getComposition2().getBackgroundEnv().realtimeBlur = false;
        applyBackgroundColor(new NvsColor(red, green, blue, alpha));
    }

    private void onPatternChanged(String assetPath, int index) {
        customColors = null;
        patternIndex = index;
        currentImagePath = "";
        applyBackgroundImage(assetPath, true);
    }

    /**
     * The null SelectedAsset also comes back through handleEvent, which turns the blur toggle off.
     */
    @Override
    protected void finishAction(PanelCallback callback) {
        super.finishAction(callback);
        getEventBus().post(new SelectedAsset((MediaAsset) null));
    }

    @Override
    public void resetView() {
        super.resetView();
        getEventBus().post(new RecallEvent(false));
    }

    /**
     * blurToggle is checked for null because events can arrive before showEditMenu has looked it
     * up.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        try {
            if ((event instanceof SelectedAsset) && ((SelectedAsset) event).selectedMediaAsset == null) {
                blurEnabled = false;
                if (blurToggle != null) {
                    blurToggle.setSelected(false);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.handler_edit_canvas_layout;
    }

    /**
     * The container and menu are set up before the first panel opens, because showCanvasPanel
     * relies on both. The first panel is the first entry of initBottomModel.
     */
    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        try {
            panelContainer = (ViewGroup) contentView.findViewById(R.id.content_panel);
            setupBottomMenu((RecyclerView) contentView.findViewById(R.id.data_rv));
            // 默认显示第一个面板
            VEditorCanvasBottomModel firstModel = (VEditorCanvasBottomModel) bottomAdapter.getItem(0);
            showCanvasPanel(firstModel.type);
            blurToggle = (ImageView) contentView.findViewById(R.id.better_img);
            ((LinearLayout) contentView.findViewById(R.id.better_layout)).setOnClickListener(v -> {
                toggleSelectedAsset(v);
            });
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Rebuilds the whole menu through showEditMenu. When shouldDeselect is true, it hides a view
     * found by numeric resource id and replaces the menu data with the list that has no Vague
     * item. The panel opened by showEditMenu stays visible.
     */
    public void refreshPanels(SelectedAsset selectedAsset, boolean shouldDeselect) {
        showEditMenu(selectedAsset);
        if (shouldDeselect) {
            contentView.findViewById(2131297578).setVisibility(View.INVISIBLE);
            if (bottomAdapter != null) {
                bottomAdapter.replaceData(VEditorCanvasBottomModel.initBottomModelWithOutVague());
            }
        }
    }

    /**
     * Host callback that receives each ratio picked in the Ratio panel.
     */
    public interface BackgroundListener extends TimelineHost {

        void onRatioSelected(AspectRatio aspectRatio);

    }

}
