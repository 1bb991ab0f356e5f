/*
 * Edit panel for building an image puzzle: it pages device images by folder into a selectable
 * grid, turns the chosen paths into the shapes of a PuzzleImgModel and hands that model to the
 * PuzzleImgEffectHandler editor. The constructor starts the async folder query, and bindAsset then
 * finds the views, wires the tabs and sliders and creates the three adapters. Selection changes
 * from ImageSelectAdapter flow into applySelectedImages. The layout grid and the shuffle button
 * both end in applyLayoutToModel. The padding and corner sliders write straight into puzzleModel.
 * The image list only loads while currentTab is 92.
 */
package com.aldatro.video.ui.edit.puzzleimg.editor;

import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.listener.OnQueryDataResultListener;
import com.luck.picture.lib.model.IBridgeMediaLoader;
import com.luck.picture.lib.model.LocalMediaPageLoader;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.model.ExportVipCheckEvent;
import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.puzzleimg.PuzzleImgEffectHandler;
import com.aldatro.video.ui.edit.puzzleimg.PuzzleImgManager;
import com.aldatro.video.ui.edit.puzzleimg.adapter.FolderSelectAdapter;
import com.aldatro.video.ui.edit.puzzleimg.adapter.ImageSelectAdapter;
import com.aldatro.video.ui.edit.puzzleimg.adapter.PuzzleLayoutAdapter;
import com.aldatro.video.ui.edit.puzzleimg.render.PuzzleBitmapRenderer;
import com.aldatro.video.ui.edit.puzzleimg.widget.PuzzleDragView;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.InputDialog;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class PuzzleImgPanel<T extends TimelineHost> extends BaseEditHandler<T> {

    /**
     * Tab code shared by switchTab, updateTabs and loadCurrentPage: updateTabs pairs 92 with
     * tabShape and shapePanel, 105 with tabBorder and borderPanel, and 94 with tabColor and
     * colorPanel.
     */
    private int currentTab = 92;
    private int currentPage = 1;// 默认第一页
    private final View shuffleButton = getActivity2().findViewById(R.id.random_range_layout); // 随机按钮
    private PuzzleDragView dragView = getActivity2().findViewById(R.id.dragOverlayView); // 拖动视图

    private RecyclerPreloadView imageList; // 图片列表
    private RecyclerView folderList; // 文件夹列表
    private ViewGroup folderPanel; // 文件夹面板
    private ViewGroup gridPanel; // 网格面板
    private RecyclerView layoutList; // 布局列表
    private ImageSelectAdapter imageAdapter; // 图片适配器
    private FolderSelectAdapter folderAdapter; // 文件夹适配器
    private PuzzleLayoutAdapter layoutAdapter; // 布局适配器
    private View tabShape; // 形状标签
    private View tabBorder; // 边框标签
    private View tabColor; // 颜色标签
    private IBridgeMediaLoader mediaLoader; // 媒体加载器
    private List<LocalMediaFolder> folders; // 媒体文件夹列表
    /**
     * Set from the last page result; the preload listener only asks for the next page while this
     * is true.
     */
    private boolean hasMore;
    private View deleteButton; // 删除按钮
    private ViewGroup shapePanel; // 形状面板
    private ViewGroup borderPanel; // 边框面板
    private ViewGroup colorPanel; // 颜色面板
    private InputDialog confirmDialog; // 确认对话框
    private View folderButton; // 文件夹按钮
    protected PuzzleImgModel puzzleModel; // 拼图模型
    private final View emptyView = getActivity2().findViewById(R.id.empty_layout);

    private IndicatorSeekBar innerPaddingSeekBar; // 内间距 SeekBar
    private IndicatorSeekBar outerPaddingSeekBar; // 外间距 SeekBar
    private IndicatorSeekBar cornerSeekBar; // 圆角 SeekBar

    /**
     * 构造函数，初始化拼图面板，绑定媒体加载器和随机按钮点击事件。
     *
     * @param state      编辑状态
     * @param parent     视图容器
     * @param handler    时间轴处理器
     */
    public PuzzleImgPanel(EditState state, RelativeLayout parent, TimelineHandler<T> handler) {
        super(state, parent, handler);
        // Restricts the loader to images, with no camera entry, before the loader is built from
        // this config.
        PictureSelectionConfig selectionConfig = PictureSelectionConfig.getCleanInstance();
        selectionConfig.chooseMode = PictureMimeType.ofImage();
        selectionConfig.maxSelectNum = 9;
        selectionConfig.camera = false;
        mediaLoader = new LocalMediaPageLoader(getActivity2(), selectionConfig);
        // The result can arrive before or after bindAsset creates folderAdapter, so the data is
        // pushed here only if the adapter exists, and setupRecyclerViews pushes it again
        // otherwise.
        mediaLoader.loadAllMedia(new OnQueryDataResultListener<LocalMediaFolder>() {
            @Override
            public void onComplete(List<LocalMediaFolder> result) {
                folders = result;
                if (folders != null && folderAdapter != null) {
                    folderAdapter.replaceData(folders);
                }
                // Has an effect only on tab 92; on any other tab loadCurrentPage returns at once.
                loadCurrentPage();
            }
        });
        shuffleButton.setOnClickListener(v -> applyRandomLayout());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_puzzle_img_panel;
    }

    /**
     * 配置 RecyclerView 布局和适配器，初始化图片、文件夹和布局列表。
     */
    private void setupRecyclerViews() {
        GridLayoutManager imageLayoutManager = new GridLayoutManager(getActivity2(), 4);
        imageList.setLayoutManager(imageLayoutManager);
        // Adapters are created once and reused when bindAsset runs again, so selection counts and
        // the chosen folder survive rebinding.
        if (imageAdapter == null) {
            imageAdapter = new ImageSelectAdapter(getActivity2(), new ImageSelectAdapter.SelectionCallback() {
                @Override
                public void onSelectionChanged(List<String> selected) {
                    applySelectedImages(selected);
                }
            });
        }
        imageList.setAdapter(imageAdapter);
        imageList.setEnabledLoadMore(true);
        // Paging moves forward only; currentPage is reset to 1 when the folder or tab changes, so
        // the next result replaces the list instead of being appended.
        imageList.setOnRecyclerViewPreloadListener(() -> {
            if (hasMore) {
                currentPage++;
                loadCurrentPage();
            }
        });

        LinearLayoutManager folderLayoutManager = new LinearLayoutManager(getActivity2());
        folderList.setLayoutManager(folderLayoutManager);
        if (folderAdapter == null) {
            folderAdapter = new FolderSelectAdapter(getActivity2(), new FolderSelectAdapter.FolderSelectCallback() {
                @Override
                public void onFolderSelected(LocalMediaFolder folder) {
                    // Inside this anonymous class, close() calls its own close below, which shows
                    // the grid again; FolderSelectAdapter has already stored the new position, so
                    // the reload reads the new folder.
                    close();
                    currentPage = 1;
                    loadCurrentPage();
                }

                @Override
                public void close() {
                    gridPanel.setVisibility(View.VISIBLE);
                    folderPanel.setVisibility(View.GONE);
                }
            });
        }
        folderList.setAdapter(folderAdapter);
        // Covers the case where the folder query finished before the adapter existed.
        if (folders != null) {
            folderAdapter.replaceData(folders);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity2(), 4);
        layoutList.setLayoutManager(layoutManager);
        if (layoutAdapter == null) {
            layoutAdapter = new PuzzleLayoutAdapter(getActivity2(), new PuzzleLayoutAdapter.LayoutSelectCallback() {
                @Override
                public void onLayoutSelected(PuzzleImgModel layout) {
                    applyLayoutToModel(layout);
                }
            });
        }
        layoutList.setAdapter(layoutAdapter);
    }

    /**
     * True only when the colour is one of the two colours this panel itself writes, no background
     * image path is set and realtime blur is off, so any background the user chose is left alone.
     */
    private boolean isDefaultBackground() {
        MediaAssetsComposition.BackgroundEnv backgroundEnv = getComposition2().getBackgroundEnv();
        if ((TextUtils.equals(backgroundEnv.color, "#ff141416")
                || TextUtils.equals(backgroundEnv.color, "#ffffffff"))
                && TextUtils.isEmpty(backgroundEnv.backgroundImagePath)
                && TextUtils.isEmpty(backgroundEnv.imageLocalFilePath)
                && !backgroundEnv.realtimeBlur) {
            return true;
        }
        return false;
    }

    /**
     * 切换标签页，更新 UI 显示对应面板。未选中图片时回到图片标签。
     *
     * @param tab 标签类型（形状、边框、颜色）
     */
    private void switchTab(int tab) {
        // With nothing selected, every tab click forces tab 92 and plays the empty-view animation;
        // the other tabs cannot be opened until an image is picked.
        if (imageAdapter == null || !imageAdapter.hasSelection()) {
            currentTab = 92;
            playEmptyAnimation();
            updateTabs();
            return;
        }
        // Re-clicking the current tab skips updateTabs, which would otherwise reset paging and
        // reload the list.
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        updateTabs();
    }

    /**
     * 加载当前页的媒体数据，更新图片列表。
     */
    private void loadCurrentPage() {
        if (currentTab != 92) {
            return;
        }
        if (folders == null || folders.isEmpty()) {
            return;
        }
        // Falls back to the first folder when no folder adapter exists yet; the index comes from
        // folderAdapter, so it must stay in range of folders.
        int pos = folderAdapter != null ? folderAdapter.getSelectedPosition() : 0;
        LocalMediaFolder folder = folders.get(pos);
        mediaLoader.loadPageMediaData(folder.getBucketId(), currentPage, new OnQueryDataResultListener<LocalMedia>() {
            @Override
            public void onComplete(List<LocalMedia> data, int currentPage, boolean isHasMore) {
                super.onComplete(data, currentPage, isHasMore);
                if (imageAdapter == null) {
                    return;
                }
                hasMore = isHasMore;
                // The callback parameter named currentPage shadows the field, so the panel's own
                // page counter is read through PuzzleImgPanel.this to choose between appending and
                // replacing.
                if (PuzzleImgPanel.this.currentPage > 1) {
                    imageAdapter.addAll(data);
                } else {
                    imageAdapter.replaceData(data);
                }
            }
        });
    }

    /**
     * 应用随机布局到拼图模型。
     */
    private void applyRandomLayout() {
        PuzzleImgModel currentModel = puzzleModel;
        if (currentModel == null) {
            return;
        }

        List<PuzzleImgModel.ShapeMode> currentShapes = currentModel.getShapeModes();
        // Queries layouts for the current shape count, the same query applySelectedImages used to
        // fill layoutAdapter, so the random index also highlights the matching cell.
        List<PuzzleImgModel> layouts = PuzzleImgManager.getInstance().getPuzzleImgList(currentShapes.size());
        if (layouts.isEmpty()) {
            return;
        }

        // Any layout can come up, including the current one, so a shuffle may leave the puzzle
        // unchanged.
        int randomIndex = new Random().nextInt(layouts.size());
        if (layoutAdapter != null) {
            layoutAdapter.setSelectedPosition(randomIndex);
        }
        applyLayoutToModel(layouts.get(randomIndex));
    }

    /**
     * 应用选中的图片列表到拼图模型并更新拼图效果。
     *
     * @param selectedImages 选中的图片路径列表
     */
    private void applySelectedImages(List<String> selectedImages) {
        try {
            // Runs first because the adapter has already updated its counts, so hasSelectedImages
            // already reflects the new selection.
            updateBackgroundColor();
            if (selectedImages == null || selectedImages.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                shuffleButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                // An empty selection clears the shapes and removes the puzzle effect instead of
                // rebuilding it.
                puzzleModel.getShapeModes().clear();
                ((PuzzleImgEffectHandler)getEditor()).removePuzzleFx();
                return;
            }
            // Posted on every non-empty selection change.
            EventBus.getDefault().post(new ExportVipCheckEvent());
            emptyView.setVisibility(View.GONE);
            shuffleButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            if (puzzleModel == null) {
                puzzleModel = new PuzzleImgModel();
            }
            // Layouts are looked up by the number of expanded paths, so an image picked twice
            // counts twice: three taps over two images ask for 3-cell layouts.
            List<PuzzleImgModel> models = PuzzleImgManager.getInstance().getPuzzleImgList(selectedImages.size());
            if (layoutAdapter != null) {
                layoutAdapter.replaceData(models);
            }
            // With no layout for this count, the layout grid is emptied and the previous shapes
            // stay in the model untouched.
            if (models.isEmpty()) {
                return;
            }
            // The first layout gives the default cells; shape i takes cell i of that layout, so
            // the layout must have at least as many cells as selected paths.
            List<PuzzleImgModel.ShapeMode> laodShapeModes = models.get(0).getShapeModes();
            List<PuzzleImgModel.ShapeMode> shapeModes = puzzleModel.getShapeModes();
            shapeModes.clear();
            int index = 0;
            for (String path : selectedImages) {
                PuzzleImgModel.ShapeMode shapeMode = new PuzzleImgModel.ShapeMode();
                shapeMode.setPath(laodShapeModes.get(index).getPath());
                shapeMode.setFilePath(path);
                // The centroid is recomputed from the polygon points each time a path is assigned,
                // here and in applyLayoutToModel.
                shapeMode.setCenter(MediaUtils2.computePolygonCentroid(shapeMode.getPath().getPoints()));
                shapeModes.add(shapeMode);
                index++;
            }
            // An empty SelectedAsset is posted before the effect is added; applyLayoutToModel
            // posts the same before refreshing.
            EventBus.getDefault().post(SelectedAsset.createEmpty());
            ((PuzzleImgEffectHandler)getEditor()).addPuzzleFx(puzzleModel);
        }catch (Exception e) {
            // Any exception in the steps above is only logged, so a failed step leaves the UI and
            // model as far as they got.
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * 更新标签页选中状态并显示对应面板。
     */
    private void updateTabs() {
        tabShape.setSelected(currentTab == 92);
        tabBorder.setSelected(currentTab == 105);
        tabColor.setSelected(currentTab == 94);

        shapePanel.setVisibility(currentTab == 92 ? View.VISIBLE : View.GONE);
        borderPanel.setVisibility(currentTab == 105 ? View.VISIBLE : View.GONE);
        colorPanel.setVisibility(currentTab == 94 ? View.VISIBLE : View.GONE);

        // Every tab change resets paging to page 1; the reload only fetches on tab 92.
        currentPage = 1;
        loadCurrentPage();
    }

    /**
     * 更新背景颜色设置。
     */
    private void updateBackgroundColor() {
        MediaAssetsComposition.BackgroundEnv backgroundEnv = getComposition2().getBackgroundEnv();
        // No images sets the first default colour; with images, the second default is used only if
        // the background is still a default one, otherwise the method returns before
        // applyBackground.
        if (!hasSelectedImages()) {
            backgroundEnv.color = "#ff141416";
        } else {
            if (!isDefaultBackground()) {
                return;
            } else {
                backgroundEnv.color = "#ffffffff";
            }
        }
        getEditor().applyBackground();
    }

    /**
     * 播放空状态动画。
     */
    private void playEmptyAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getActivity2(), R.anim.dialog_exit_anim);
        emptyView.startAnimation(animation);
    }

    /**
     * 显示删除所有选中图片的确认对话框。
     */
    private void showDeleteConfirm() {
        confirmDialog = new InputDialog(getActivity2(), new InputDialog.InputCallback() {
            @Override
            public void sure(String value) {
                if (imageAdapter != null) {
                    // Clearing goes through the adapter so its callback reaches
                    // applySelectedImages with an empty list, which removes the puzzle effect.
                    imageAdapter.clearSelection();
                }
            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.EXIT, false);
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessageText("删除所有选中图片？");
        confirmDialog.show();
    }

    /**
     * 将布局的形状路径应用到当前拼图模型并刷新预览。
     *
     * @param layout 选中的布局
     */
    private void applyLayoutToModel(PuzzleImgModel layout) {
        // Copies shape paths by index from the chosen layout; the layout needs at least as many
        // shapes as the model, and each shape keeps its image file path.
        List<PuzzleImgModel.ShapeMode> shapeModes = puzzleModel.getShapeModes();
        for (int i = 0; i < shapeModes.size(); i++) {
            PuzzleImgModel.ShapeMode shapeMode = shapeModes.get(i);
            shapeMode.setPath(layout.getShapeModes().get(i).getPath());
            shapeMode.setCenter(MediaUtils2.computePolygonCentroid(shapeMode.getPath().getPoints()));
        }
        EventBus.getDefault().post(SelectedAsset.createEmpty());
        // Only the timeline is refreshed; the effect added in applySelectedImages keeps the same
        // model object, whose shapes were just changed in place.
        getEditor().refreshTimeline();
    }

    /**
     * 绑定资产到视图，初始化拼图面板的 UI 和事件监听。
     *
     * @param selectedAsset 选中的资产
     * @param editType      初始显示的标签类型
     */
    public void bindAsset(SelectedAsset selectedAsset, int editType) {
        super.showEditMenu(selectedAsset);
        // The tab comes from the caller, and paging restarts at 1; images only load if this tab is
        // 92.
        currentTab = editType;
        currentPage = 1;

        imageList = contentView.findViewById(R.id.image_list);
        folderList = contentView.findViewById(R.id.folder_list);
        deleteButton = contentView.findViewById(R.id.remove_layout);
        tabShape = contentView.findViewById(R.id.tab_shape);
        folderPanel = contentView.findViewById(R.id.folder_panel);
        gridPanel = contentView.findViewById(R.id.grid_panel);
        folderButton = contentView.findViewById(R.id.text_folder_name);
        layoutList = contentView.findViewById(R.id.border_color);

        // 初始化内间距 SeekBar，进度按预览尺寸的最大边归一化
        innerPaddingSeekBar = contentView.findViewById(R.id.seek_bar_inner_padding);
        innerPaddingSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (puzzleModel != null) {
                    Size size = getComposition2().getVideoPreviewSize();
                    int width = size.getWidth();
                    int height = size.getHeight();
                    // The progress is stored as a fraction of the preview's longer side: a
                    // 1080x1920 preview at progress 40 stores 40 / 1920 ≈ 0.0208; the restore
                    // block below multiplies back by the same side.
                    float scale = seekParams.progressFloat / Math.max(width, height);
                    puzzleModel.setInnerPadding(scale);
                }
                dragView.postInvalidate();
                finishEdit();
            }
        });

        // 初始化外间距 SeekBar，进度按预览尺寸的最大边归一化
        outerPaddingSeekBar = contentView.findViewById(R.id.seek_bar_outer_padding);
        outerPaddingSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (puzzleModel != null) {
                    Size size = getComposition2().getVideoPreviewSize();
                    int width = size.getWidth();
                    int height = size.getHeight();
                    // Uses the same scaling as the inner padding, so both paddings stay
                    // proportional to the preview size.
                    float scale = seekParams.progressFloat / Math.max(width, height);
                    puzzleModel.setOutPadding(scale);
                }
                dragView.postInvalidate();
                finishEdit();
            }
        });

        // 初始化圆角 SeekBar（范围：0 ~ 100）
        cornerSeekBar = contentView.findViewById(R.id.seek_bar_corner);
        cornerSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                if (puzzleModel != null) {
                    // The 0 to 100 slider is stored as 0 to 1; progress 25 gives 0.25.
                    puzzleModel.setCorners(seekParams.progressFloat / 100f);
                }
                dragView.postInvalidate();
                finishEdit();
            }
        });

        tabShape.setOnClickListener(v -> switchTab(92));
        tabBorder = contentView.findViewById(R.id.tab_border);
        tabBorder.setOnClickListener(v -> switchTab(105));
        tabColor = contentView.findViewById(R.id.tab_color);
        tabColor.setOnClickListener(v -> switchTab(94));
        shapePanel = contentView.findViewById(R.id.shape_list_panel);
        borderPanel = contentView.findViewById(R.id.border_panel);
        colorPanel = contentView.findViewById(R.id.color_panel);

        deleteButton.setOnClickListener(v -> showDeleteConfirm());
        folderButton.setOnClickListener(view -> {
            gridPanel.setVisibility(View.GONE);
            folderPanel.setVisibility(View.VISIBLE);
        });

        // Puts the sliders back at the model's stored values, reversing the divisions done in the
        // listeners above.
        if (puzzleModel != null) {
            Size size = getComposition2().getVideoPreviewSize();
            int width = size.getWidth();
            int height = size.getHeight();
            int max = Math.max(width, height);
            innerPaddingSeekBar.setProgress(puzzleModel.getInnerPadding() *max);
            outerPaddingSeekBar.setProgress(puzzleModel.getOutPadding() * max);
            cornerSeekBar.setProgress(puzzleModel.getCorners() * 100); // 缩放 0~1 到 0~100
        }
        // Visibility here comes from the adapter state kept from the last bind; on the first bind
        // imageAdapter is still null, so the button is hidden.
        deleteButton.setVisibility(hasSelectedImages() ? View.VISIBLE : View.GONE);
        // Must run before updateTabs, whose loadCurrentPage needs folderAdapter for the folder
        // index and imageAdapter to take the results.
        setupRecyclerViews();
        updateTabs();
    }

    /**
     * 检查是否显示图片限制提示。
     *
     * @return 如果显示限制提示则返回 true
     */
    public boolean shouldShowLimitHint() {
        if (!hasSelectedImages()) {
            return false;
        }
        PuzzleImgModel currentModel = puzzleModel;
        if (currentModel == null) {
            return false;
        }
        // A hint is possible only with more than 4 shapes, and then only when the stored
        // "puzzle_img_limit" value is above 2.
        if (currentModel.getShapeModes().size() > 4) {
            int showCount = getActivity2().getSharedConfig().getInt("puzzle_img_limit");
            return showCount > 2;
        }
        return false;
    }

    public void removeSelectedImage() {
        PuzzleImgModel.ShapeMode mode = PuzzleBitmapRenderer.getInstance().getSelectedShape();
        if (mode == null) {
            return;
        }
        if (imageAdapter != null) {
            // Removes one pick of the shape's file, so an image placed in two cells stays in one;
            // the adapter callback then rebuilds the puzzle through applySelectedImages.
            imageAdapter.removePath(mode.getFilePath());
        }
    }

    /**
     * 检查当前是否有选中的图片。
     *
     * @return 如果有选中图片则返回 true
     */
    public boolean hasSelectedImages() {
        if (imageAdapter == null) {
            return false;
        }
        // Follows the adapter's counts rather than puzzleModel, so it is false until the image
        // grid has been set up.
        return imageAdapter.hasSelection();
    }
}
