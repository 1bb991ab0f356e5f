/*
 * Runs the freehand doodle panel of the video editor: it builds the brush presets, downloadable
 * brush materials, colour list and the width and alpha seek bars, and routes every setting change
 * to a single DoodleDrawView laid over the preview. showEditMenu binds the panel views, wires the
 * lists and listeners, starts the material request and shows the view with the first preset. While
 * a finger is down, a loupe shows the strokes drawn over a grabbed timeline frame near the touch
 * point. On apply, a drawing that has undo history is saved as a JPEG and handed to editTarget
 * through DoodleSaveCallback; apply or close then removes the view and restores default sizes.
 */
package com.aldatro.video.ui.edit.handler;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.ColorBean;
import com.aldatro.video.model.DoodlePaintBean;
import com.aldatro.video.model.DoodlePaintConfig;
import com.aldatro.video.model.DoodlePaintModule;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.data.DoodleUtils;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.DoodleDrawView;
import com.aldatro.video.ui.edit.view.DoodlePreviewView;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.CenterLayoutManager;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.aldatro.video.widget.color.ColorPickerRingView;
import com.aldatro.video.widget.color.CustomColorPickerView;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.warkiz.widget.IndicatorSeekBar;
import com.widget.CirclePercentView;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the type of editTarget, so anything hosting this handler must also take the saved doodle
 * image and its bounds.
 */
public class DoodlePaintHandler<T extends DoodlePaintHandler.DoodleSaveCallback> extends BaseEditHandler<T> {
    private JYVideoRelativeLayout drawContainer;
    private ViewGroup brushOptionsPanel;
    private ViewGroup brushButton;
    private ViewGroup eraserButton;
    private RecyclerView paintTypeList;
    private RecyclerView materialList;
    private RecyclerView colorList;
    private ImageView brushIcon;
    private ImageView eraserIcon;
    private IndicatorSeekBar widthSeekBar;
    private IndicatorSeekBar alphaSeekBar;
    /**
     * Brush presets in the same order as the preview list, rebuilt whenever the brush width
     * changes; the preview adapter keeps its own list, so the two are matched by index only.
     */
    private List<DoodlePaintBean> paintBeans = new ArrayList<>();
    private RecyclerAdapter<DoodlePaintModule.Data> materialAdapter;
    private RecyclerAdapter<DoodlePaintBean> paintTypeAdapter;
    /**
     * Filled once in the constructor from the color.json asset and given to the colour list as its
     * data.
     */
    private List<ColorBean> colorBeans;

    /**
     * The single drawing overlay; null until showDoodleView first runs and again after
     * resetDoodleView.
     */
    private DoodleDrawView doodleView;
    /**
     * Hex string, not an int, because it is passed to Color.parseColor and to the view's colour
     * setter as text.
     */
    private String currentColor = "#ffffff";
    /**
     * 0 draws with the brush, 1 erases; it decides which pair of fields the seek bars read and
     * write.
     */
    private int drawMode = 0;
    /**
     * 0 uses the brush presets, 1 uses a downloaded material; it is passed to the view as its path
     * mode.
     */
    private int pathMode = 0;
    /**
     * Brush and eraser settings are kept apart so that switching tools can reload each tool's own
     * values into the two seek bars.
     */
    private int strokeWidth = 5;
    private int gestureAlpha = 100;
    private int eraserSize = 16;
    private int eraserAlpha = 100;
    /**
     * -1 means no preset is selected, as happens in material mode; seek bar handlers check for it
     * before indexing paintBeans.
     */
    private int selectedPaintIndex = 0;
    private int selectedMaterialIndex = -1;
    /**
     * Frame grabbed from the timeline at the current time on the first loupe refresh and reused
     * until resetView sets it back to null.
     */
    private Bitmap backgroundBitmap;
    /**
     * Builds the loupe image: the doodle bitmap is drawn at 0,0 over a bitmap made from the cached
     * frame, and a square of up to loupeSize is cut out around touchPoint. Any exception is
     * logged, so a failed refresh leaves the loupe as it was.
     */
    private final Runnable refreshPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (backgroundBitmap == null) {
                    backgroundBitmap = NvsStreamingContext.getInstance().grabImageFromTimeline(getTimeline(), getCurrentTime(), new NvsRational(1, 1));
                }
                Bitmap bitmap = doodleView.getBitMap();
                // The square is centred on the touch but clamped to 0; with loupeSize 120 px, a
                // touch at (30, 500) gives startX 0 and startY 440.
                int startX = (int) Math.max(touchPoint.x - loupeSize / 2.0f, 0);
                int startY = (int) Math.max(touchPoint.y - loupeSize / 2.0f, 0);
                // endX and endY are a width and a height, not corners: they are cut to the room
                // left in the frame and kept at least 1. With a 1080 px wide frame, startX 1010
                // gives min(120, 70) = 70.
                int endX = Math.min(loupeSize, Math.max(backgroundBitmap.getWidth() - startX, 1));
                int endY = Math.min(loupeSize, Math.max(backgroundBitmap.getHeight() - startY, 1));
                Bitmap tmp = Bitmap.createBitmap(backgroundBitmap);
                Canvas canvas = new Canvas(tmp);
                canvas.drawBitmap(bitmap, 0, 0, null);
                Bitmap loupeBitmap = Bitmap.createBitmap(tmp, startX, startY, endX, endY);
                if (loupeImage != null) {
                    loupeImage.setImageBitmap(loupeBitmap);
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loupeContainer.getLayoutParams();
                // A touch in the left half and within 150 dp of the top puts the loupe on the end
                // side; any other touch puts it on the start side.
                if (touchPoint.x < tmp.getWidth() / 2.0F && touchPoint.y < DensityUtils.dp2px(getActivity2(), 150.0F)){
                    params.gravity = Gravity.END;
                } else {
                    params.gravity = Gravity.START;
                }
                loupeContainer.setLayoutParams(params);
            }catch (Exception e) {
                LogUtils.exception(logTag, e);
            }
        }
    };

    private View primaryToolButton;
    private View undoButton;
    private View redoButton;
    private View secondaryToolButton;
    private View tertiaryToolButton;
    private ViewGroup loupeContainer;
    private ImageView loupeImage;
    private final PointF touchPoint = new PointF();
    private int loupeSize;


    /**
     * Views outside the panel (the draw container, the tool, undo and redo buttons and the loupe)
     * are found on the activity here; panel views are found later on contentView in showEditMenu.
     */
    public DoodlePaintHandler(EditState editState, RelativeLayout layout, TimelineHandler<T> timelineHandler) {
        super(editState, layout, timelineHandler);
        drawContainer = getActivity2().findViewById(R.id.drawContainer);
        primaryToolButton = getActivity2().findViewById(R.id.tools);
        undoButton = getActivity2().findViewById(R.id.btn_undo);
        redoButton = getActivity2().findViewById(R.id.btn_redo);
        secondaryToolButton = getActivity2().findViewById(R.id.btn_pip);
        tertiaryToolButton = getActivity2().findViewById(R.id.btn_chroma);

        loupeContainer = getActivity2().findViewById(R.id.loupeContainer);
        loupeImage = getActivity2().findViewById(R.id.loupeImage);
        // FIT_XY stretches the cropped square, which is narrower near the right or bottom edge, to
        // fill the loupe.
        loupeImage.setScaleType(ImageView.ScaleType.FIT_XY);

        String colorString = CustomColorPickerView.readAssetFile(getActivity2(), "color.json");
        loupeSize = DensityUtils.dp2px(getActivity2(), 40.0F);
        // A TypeToken is needed because the element type of a generic List is lost at runtime and
        // Gson could not otherwise build ColorBean items.
        colorBeans = new Gson().fromJson(colorString, new com.google.gson.reflect.TypeToken<List<ColorBean>>() {
        }.getType());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void downloadMaterial(DoodlePaintModule.Data data) {
        data.showLoading = true;
        if (materialAdapter != null){
            materialAdapter.notifyDataSetChanged();
        }
        base.media.app.download.DownloadManager.downloadZip(data.url, MediaFileHelper.getExternalFilesDirPath(getActivity2()) + "/jy_paints/", FilenameUtils.removeExtension(FileUtils.getFileName(data.url)),
                new base.media.app.download.DownloadManager.DownloadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        data.showLoading = false;
                        if (materialAdapter != null){
                            materialAdapter.notifyDataSetChanged();
                        }
                        loadMaterialConfig(data, path);
                    }

                    @Override
                    public void onFailure() {
                        data.showLoading = false;
                        if (materialAdapter != null){
                            materialAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        data.progress = progress;
                        if (materialAdapter != null){
                            materialAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Turns an unpacked material folder into a paint bean: a white normal paint at the current
     * strokeWidth, plus offset, order and image paths from the folder's config.json. Listed
     * material files that do not exist on disk are skipped, and imgPaths is left unset when the
     * config lists none.
     */
    private void loadMaterialConfig(DoodlePaintModule.Data data, String path) {
        DoodlePaintBean defaultPaintBean = new DoodlePaintBean();
        defaultPaintBean.path = DoodleUtils.createPath();
        defaultPaintBean.paint = DoodleUtils.createNormalPaint("#ffffff", strokeWidth, null);
        String configString = FileUtils.readTextFile(path + "/config.json");
        DoodlePaintConfig config = new Gson().fromJson(configString, DoodlePaintConfig.class);
        defaultPaintBean.offset = config.offset;
        defaultPaintBean.order = config.order;
        if (config.materials != null) {
            defaultPaintBean.imgPaths = new ArrayList<>();
            for (String material : config.materials) {
                String filePath = path + "/" + material;
                if (new File(filePath).exists()) {
                    defaultPaintBean.imgPaths.add(filePath);
                }
            }
        }
        showDoodleView(defaultPaintBean);
    }

    /**
     * Builds the twelve brush presets, each with its own path and a paint of the given colour and
     * width that differ only in path effect, shadow, mask filter, arrows or shader. With
     * paintWidth 5, the dashed presets use intervals of 2.5 on and 10 off with phase 1, the dotted
     * one stamps circles of radius 2.5 every 10 px, the jagged one uses segments of 2.5 deviating
     * up to 3, and both blurs have radius 2.5.
     */
    private List<DoodlePaintBean> createPaintBeans(float paintWidth, String color) {
        List<DoodlePaintBean> paintBeans = new ArrayList<>();

        DoodlePaintBean defaultPaintBean = new DoodlePaintBean();
        defaultPaintBean.path = DoodleUtils.createPath();
        defaultPaintBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, null);
        paintBeans.add(defaultPaintBean);

        DoodlePaintBean normalDoodleBean = new DoodlePaintBean();
        normalDoodleBean.path = DoodleUtils.createPath();
        normalDoodleBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, new CornerPathEffect(30));
        // The glow is a shadow with no offset, blurred by 6, in the stroke colour itself.
        normalDoodleBean.paint.setShadowLayer(6, 0, 0, Color.parseColor(color));
        paintBeans.add(normalDoodleBean);

        DoodlePaintBean arcPathBean = new DoodlePaintBean();
        arcPathBean.path = DoodleUtils.createPath();
        arcPathBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, new CornerPathEffect(30));
        paintBeans.add(arcPathBean);

        DoodlePaintBean normalPathBean = new DoodlePaintBean();
        normalPathBean.path = DoodleUtils.createPath();
        normalPathBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, new DashPathEffect(new float[]{paintWidth / 2, 2 * paintWidth}, 1));
        paintBeans.add(normalPathBean);

        DoodlePaintBean zeroPathBean = new DoodlePaintBean();
        zeroPathBean.path = DoodleUtils.createPath();
        Path p = new Path();
        // The stamp is a circle centred on the origin so that each dot sits on the path line.
        p.addCircle(0, 0, paintWidth / 2, Path.Direction.CCW);
        zeroPathBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, new PathDashPathEffect(p, 2 * paintWidth, 1, PathDashPathEffect.Style.ROTATE));
        paintBeans.add(zeroPathBean);

        DoodlePaintBean diffPathBean = new DoodlePaintBean();
        diffPathBean.path = DoodleUtils.createPath();
        diffPathBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, new DiscretePathEffect(paintWidth / 2, paintWidth * 0.6f));
        paintBeans.add(diffPathBean);

        DoodlePaintBean arrowPathBean = new DoodlePaintBean();
        // Arrow presets set rightArrow, and also leftArrow for the two-ended one, beside the arrow
        // path, so both the path and the flags mark the ends.
        arrowPathBean.path = DoodleUtils.createPathWithEndArrow();
        arrowPathBean.rightArrow = true;
        arrowPathBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, new DashPathEffect(new float[]{paintWidth / 2, 2 * paintWidth}, 1));
        paintBeans.add(arrowPathBean);

        DoodlePaintBean arrowDoodleBean = new DoodlePaintBean();
        arrowDoodleBean.path = DoodleUtils.createPathWithEndArrow();
        arrowDoodleBean.rightArrow = true;
        arrowDoodleBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, new CornerPathEffect(30));
        paintBeans.add(arrowDoodleBean);

        DoodlePaintBean allArrowPathBean = new DoodlePaintBean();
        allArrowPathBean.path = DoodleUtils.createPathWithAllArrow();
        allArrowPathBean.rightArrow = true;
        allArrowPathBean.leftArrow = true;
        allArrowPathBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, new CornerPathEffect(30));
        paintBeans.add(allArrowPathBean);

        DoodlePaintBean outBlurBean = new DoodlePaintBean();
        outBlurBean.path = DoodleUtils.createPath();
        outBlurBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, new CornerPathEffect(30));
        outBlurBean.paint.setMaskFilter(new BlurMaskFilter(paintWidth / 2, BlurMaskFilter.Blur.OUTER));
        paintBeans.add(outBlurBean);

        DoodlePaintBean normalBlurBean = new DoodlePaintBean();
        normalBlurBean.path = DoodleUtils.createPath();
        normalBlurBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, new CornerPathEffect(30));
        normalBlurBean.paint.setMaskFilter(new BlurMaskFilter(paintWidth / 2, BlurMaskFilter.Blur.NORMAL));
        paintBeans.add(normalBlurBean);

        DoodlePaintBean mosaicBean = new DoodlePaintBean();
        mosaicBean.path = DoodleUtils.createPath();
        Bitmap mosaic = BitmapFactory.decodeResource(getActivity2().getResources(), R.drawable.ic_mosaic_1);
        // REPEAT on both axes tiles the mosaic image across the whole stroke; the shader replaces
        // the plain colour fill of this paint.
        BitmapShader shader = new BitmapShader(mosaic, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mosaicBean.paint = DoodleUtils.createNormalPaint(color, paintWidth, new CornerPathEffect(30));
        mosaicBean.paint.setShader(shader);
        paintBeans.add(mosaicBean);

        return paintBeans;
    }

    /**
     * Material list; it starts empty and is filled by loadDoodleModules. Tapping the selected item
     * again does nothing, and each tap on a different item moves the border and starts a new
     * download.
     */
    private void initMaterialList() {
        final CenterLayoutManager materialLayout = new CenterLayoutManager(getActivity2(),
                LinearLayoutManager.HORIZONTAL, false);
        materialList.setLayoutManager(materialLayout);
        materialAdapter = new RecyclerAdapter<DoodlePaintModule.Data>(getActivity2(), new int[]{R.layout.poster_module_item}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, DoodlePaintModule.Data item) {
                getActivity2().loadImage((ImageView) helper.getView(R.id.thumbnail), item.thumbnail, R.drawable.default_thumbnail);
                // The border follows selectedMaterialIndex, which is why every selection change
                // refreshes the whole adapter.
                helper.setVisible(R.id.borderFrame, helper.getAdapterPosition() == selectedMaterialIndex);
                CirclePercentView progressView = (CirclePercentView) helper.getView(R.id.progress_circular);
                progressView.setVisibility(item.showLoading ? View.VISIBLE : View.GONE);
                progressView.setPercentage(item.progress);
                helper.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("NotifyDataSetChanged")
                    public void onClick(View v) {
                        if (selectedMaterialIndex == helper.getAdapterPosition()) {
                            return;
                        }
                        selectedMaterialIndex = helper.getAdapterPosition();
                        notifyDataSetChanged();
                        downloadMaterial(item);
                    }
                });
            }
        };
        materialList.setAdapter(materialAdapter);
    }

    /**
     * Switches between brush presets and materials. Each branch clears the other side's selection,
     * swaps which list is visible, sets pathMode on the handler and the view, and loads stored
     * values into the seek bars.
     */
    @SuppressLint({"NotifyDataSetChanged", "NonConstantResourceId"})
    private void initModeSwitch() {
        modeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.pathModeMaterial:
                    // With no preset selected, width changes made in material mode rebuild
                    // paintBeans without applying any of them.
                    selectedPaintIndex = -1;
                    brushOptionsPanel.setVisibility(View.GONE);
                    materialList.setVisibility(View.VISIBLE);
                    paintTypeList.setVisibility(View.GONE);
                    pathMode = 1;
                    if (paintTypeAdapter != null){
                        paintTypeAdapter.notifyDataSetChanged();
                    }
                    if (doodleView != null){
                        doodleView.setPathMode(1);
                    }
                    // In material mode the seek bars are loaded with the eraser size and alpha,
                    // not the brush values.
                    widthSeekBar.setProgress(eraserSize);
                    alphaSeekBar.setProgress(eraserAlpha);
                    break;
                case R.id.pathModePaint:
                    selectedMaterialIndex = -1;
                    brushOptionsPanel.setVisibility(View.VISIBLE);
                    materialList.setVisibility(View.GONE);
                    paintTypeList.setVisibility(View.VISIBLE);
                    pathMode = 0;
                    if (materialAdapter != null){
                        materialAdapter.notifyDataSetChanged();
                    }
                    if (doodleView != null){
                        doodleView.setPathMode(0);
                    }
                    widthSeekBar.setProgress(strokeWidth);
                    alphaSeekBar.setProgress(gestureAlpha);
                    break;
            }
        });
    }

    /**
     * Material list first, then the preset previews, then the colour strip. Previews are built
     * once at width 5 in white, but a tap picks the bean at the same index from paintBeans, which
     * carries the current width and colour.
     */
    private void initPaintLists() {
        initMaterialList();

        final CenterLayoutManager brushLayout = new CenterLayoutManager(getActivity2(), LinearLayoutManager.HORIZONTAL, false);
        paintTypeList.setLayoutManager(brushLayout);
        paintTypeAdapter = new RecyclerAdapter<DoodlePaintBean>(getActivity2(), createPaintBeans(5, "#ffffff"), new int[]{R.layout.doodle_paint_item}) {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper helper, DoodlePaintBean item) {
                DoodlePreviewView previewView = (DoodlePreviewView) helper.getView(R.id.thumbnail);
                previewView.setPaintBean(item);
                helper.setVisible(R.id.borderFrame, helper.getAdapterPosition() == selectedPaintIndex);
                helper.getRootView().setOnClickListener(v -> selectPaint(helper, v));
            }

            @SuppressLint("NotifyDataSetChanged")
            private void selectPaint(RecyclerViewHelper helper, View v) {
                // Tapping the selected preset again does nothing, so the view is not reset to the
                // same bean.
                if (selectedPaintIndex == helper.getAdapterPosition()) {
                    return;
                }
                selectedPaintIndex = helper.getAdapterPosition();
                showDoodleView(paintBeans.get(selectedPaintIndex));
                notifyDataSetChanged();
            }
        };
        paintTypeList.setAdapter(paintTypeAdapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        colorList.setLayoutManager(layoutManager);
        colorList.setAdapter(new RecyclerAdapter<ColorBean>(getActivity2(), colorBeans, new int[]{R.layout.item_color_with_frame}) {
            // Selection kept only inside this adapter; -1 means no colour has a border until one
            // is tapped.
            private int selectedIndex = -1;

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper helper, ColorBean item) {
                // Only the first entry of each ColorBean's colors is used. If it fails to parse,
                // the rest of this bind, border and click listener included, is skipped and the
                // error is logged.
                try {
                    helper.setBackgroundColor2(R.id.color, Color.parseColor(item.colors.get(0)));
                    helper.setVisible(R.id.border, helper.getAdapterPosition() == selectedIndex);
                    helper.getRootView().setOnClickListener(v -> selectColor(helper,item, v));
                } catch (Exception e) {
                    LogUtils.error(logTag, e.getMessage());
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            private void selectColor(RecyclerViewHelper helper, ColorBean item, View v) {
                selectedIndex = helper.getAdapterPosition();
                // A bean with no colours still moves the border but keeps the previous colour.
                if (item.colors != null && !item.colors.isEmpty()) {
                    currentColor = item.colors.get(0);
                }
                if (doodleView != null) {
                    doodleView.setGesturePaintColor(currentColor);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Both seek bars write to the brush or the eraser depending on drawMode at the moment of
     * seeking; progress is truncated to an int.
     */
    private void initSeekBars() {
        alphaSeekBar.setOnSeekChangeListener(new SeekBarAdapter(){
            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                if (drawMode == 0) {
                    gestureAlpha = (int) seekParams.progressFloat;
                    if (doodleView != null) {
                        doodleView.setGesturePaintAlpha(gestureAlpha);
                    }
                } else {
                    // In eraser mode alpha is stored and pushed to the view.
                    eraserAlpha = (int) seekParams.progressFloat;
                    if (doodleView != null) {
                        doodleView.setEraserPaintAlpha(eraserAlpha);
                    }
                }
            }
        });

        widthSeekBar.setOnSeekChangeListener(new SeekBarAdapter(){
            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                // A brush width change rebuilds every preset, since dash lengths, dot size and
                // blur radius are all derived from the width, and then reapplies the selected
                // preset with the current colour.
                if (drawMode == 0) {
                    strokeWidth = (int) seekParams.progressFloat;
                    if (doodleView != null) {
                        doodleView.setGesturePaintStrokeWidth(strokeWidth);
                    }
                    paintBeans = createPaintBeans(strokeWidth, currentColor);
                    if (selectedPaintIndex >= 0){
                        applyPaintBean(paintBeans.get(selectedPaintIndex));
                    }
                } else {
                    // Eraser size changes touch only the view; the presets do not depend on it.
                    eraserSize = (int) seekParams.progressFloat;
                    if (doodleView != null) {
                        doodleView.setEraserPaintSize(eraserSize);
                    }
                }
            }
        });

        brushButton.setOnClickListener(this::onBrushClicked);
        eraserButton.setOnClickListener(this::onEraserClicked);
    }

    private void onBrushClicked(View view) {
        getActivity2().showToast("涂鸦");
        setDrawMode(0);
    }

    private void onEraserClicked(View view) {
        getActivity2().showToast("擦除");
        setDrawMode(1);
    }

    /**
     * modeRadioGroup, colorPickerView and colorRingView are bound in showEditMenu, so the init
     * methods that use them must run after that binding.
     */
    private RadioGroup modeRadioGroup;
    private CustomColorPickerView colorPickerView;
    private ColorPickerRingView colorRingView;
    /**
     * The picker stays visible until its back button hides it again in the listener set up in
     * showEditMenu.
     */
    private void onColorRingClicked(View view) {
        colorPickerView.setVisibility(View.VISIBLE);
    }

    private void onUndoClicked(View view) {
        doodleView.undo();
    }

    private void onRedoClicked(View view) {
        doodleView.redo();
    }

    private void loadDoodleModules() {
        // The response is passed to the parent listener first; a null or empty list keeps the
        // adapter's current items, and any other failure is only logged.
        getActivity2().activityHelper.listPaintModules(new RequestOptions(false, false, new CacheableResponseListener<DoodlePaintModule>() {
            @Override
            public void onResponse(DoodlePaintModule response, String requestUrl, ResponseCallback<DoodlePaintModule> cacheCallback) {
                super.onResponse(response, requestUrl, cacheCallback);
                try {
                    List<DoodlePaintModule.Data> data = response.data;
                    if (data == null || data.isEmpty()) {
                        return;
                    }
                    materialAdapter.replaceData(data);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        }));
    }

    /**
     * Clears strokes, detaches and drops the view, so the next showDoodleView builds a fresh one.
     * Sizes and alphas go back to 5, 100, 16 and 100, but currentColor, drawMode and pathMode are
     * kept.
     */
    private void resetDoodleView() {
        if (doodleView != null) {
            doodleView.clear();
            drawContainer.removeView(doodleView);
            doodleView = null;
        }

        strokeWidth = 5;
        gestureAlpha = 100;
        eraserSize = 16;
        eraserAlpha = 100;
    }

    /**
     * setPaintBean runs first and every stored setting is pushed after it, so the handler's
     * colour, width, alpha, eraser values and modes are what the view ends up using whichever bean
     * is applied.
     */
    private void applyPaintBean(DoodlePaintBean paintBean) {
        if (doodleView == null) {
            return;
        }
        doodleView.setPaintBean(paintBean);
        doodleView.setGesturePaintColor(currentColor);
        doodleView.setGesturePaintStrokeWidth(strokeWidth);
        doodleView.setGesturePaintAlpha(gestureAlpha);
        doodleView.setEraserPaintAlpha(eraserAlpha);
        doodleView.setEraserPaintSize(eraserSize);
        doodleView.setMode(drawMode);
        doodleView.setPathMode(pathMode);
    }

    /**
     * Runs the loupe refresh right away on the calling thread with the new point.
     */
    private void updateLoupe(PointF point) {
        touchPoint.set(point.x, point.y);
        refreshPreviewRunnable.run();
    }

    /**
     * While drawing, the three editor tool buttons are disabled at half opacity. Undo and redo are
     * made visible but fully transparent, and onUndoRedoChanged raises each to full opacity only
     * when it is possible. Unlocking hides undo and redo again.
     */
    private void setToolsLocked(boolean locked){
        if (locked){
            primaryToolButton.setEnabled(false);
            primaryToolButton.setAlpha(0.5f);
            undoButton.setVisibility(View.VISIBLE);
            undoButton.setAlpha(0.0f);
            redoButton.setVisibility(View.VISIBLE);
            redoButton.setAlpha(0.0f);
            secondaryToolButton.setEnabled(false);
            secondaryToolButton.setAlpha(0.5f);
            tertiaryToolButton.setEnabled(false);
            tertiaryToolButton.setAlpha(0.5f);
        } else {
            primaryToolButton.setEnabled(true);
            primaryToolButton.setAlpha(1.0f);
            undoButton.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
            secondaryToolButton.setEnabled(true);
            secondaryToolButton.setAlpha(1.0f);
            tertiaryToolButton.setEnabled(true);
            tertiaryToolButton.setAlpha(1.0f);
        }
    }

    /**
     * Used both when the panel opens and on every preset or material selection; the view is
     * created only once, and later calls just swap its bean. The draw callback is set again on
     * each call and replaces the previous one.
     */
    private void showDoodleView(DoodlePaintBean paintBean) {
        setToolsLocked(true);
        if (doodleView == null) {
            doodleView = new DoodleDrawView(getActivity2(), paintBean);
            doodleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            doodleView.setPaintBean(paintBean);
        }
        doodleView.setOnDrawCallback(new DoodleDrawView.DoodleDrawCallback() {
            @Override
            public void onTouchUp() {
                if (loupeContainer != null) {
                    loupeContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTouchDown(PointF at) {
                if (loupeContainer != null) {
                    loupeContainer.setVisibility(View.VISIBLE);
                }
                // updateLoupe runs after the container becomes visible, so the first frame of a
                // touch already shows the cropped image.
                updateLoupe(at);
            }

            @Override
            public void onTouchMove(PointF at) {
                updateLoupe(at);
            }

            @Override
            public void onUndoRedoChanged(boolean canUndo, boolean canRedo) {
                if (canUndo){
                    undoButton.setAlpha(1.0f);
                } else {
                    undoButton.setAlpha(0.0f);
                }

                if (canRedo){
                    redoButton.setAlpha(1.0f);
                } else {
                    redoButton.setAlpha(0.0f);
                }
            }

            @Override
            public void onDrawn(Boolean result) {

            }
        });
        undoButton.setOnClickListener(this::onUndoClicked);
        redoButton.setOnClickListener(this::onRedoClicked);
        applyPaintBean(paintBean);
        // Removing first lets addView run even when the view is already attached, since adding a
        // view that still has a parent throws; it also puts the view last in the container.
        drawContainer.removeView(doodleView);
        drawContainer.addView(doodleView);
    }

    /**
     * Tints the active tool white and the other light grey, then loads that tool's stored width
     * and alpha into the seek bars.
     */
    private void setDrawMode(int mode) {
        drawMode = mode;
        MediaUtils2.setVectorImageWithColorRes(getActivity2(), brushIcon, R.drawable.ic_draw_brush,
                drawMode == 0 ? R.color.white : R.color.lightGray);
        MediaUtils2.setVectorImageWithColorRes(getActivity2(), eraserIcon, R.drawable.ic_draw_eraser,
                drawMode == 1 ? R.color.white : R.color.lightGray);
        widthSeekBar.setProgress(mode == 0 ? strokeWidth : eraserSize);
        alphaSeekBar.setProgress(mode == 0 ? gestureAlpha : eraserAlpha);
        if (doodleView != null) {
            doodleView.setMode(drawMode);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.panel_chroma;
    }

    /**
     * Clears both selections, both modes and the cached loupe frame, so the next loupe refresh
     * grabs a new frame at the then current time.
     */
    @Override
    public void resetView() {
        super.resetView();
        selectedPaintIndex = -1;
        selectedMaterialIndex = -1;
        pathMode = 0;
        drawMode = 0;
        backgroundBitmap = null;
        setToolsLocked(false);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof SelectedAsset) {
            SelectedAsset selectedAsset = (SelectedAsset) event;
            // When no media asset is selected, the view is only detached; the handler keeps it,
            // and a later showDoodleView attaches it again.
            if (selectedAsset.selectedMediaAsset == null) {
                if (doodleView != null && drawContainer != null) {
                    drawContainer.removeView(doodleView);
                }
            }
        }
    }

    /**
     * Order matters here: views are bound from contentView first, paintBeans is built before the
     * preset list whose taps read it, and the first preset is shown last once the seek bars and
     * lists are wired.
     */
    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);

        paintTypeList = contentView.findViewById(R.id.paintTypeList);
        materialList = contentView.findViewById(R.id.materialList);
        colorList = contentView.findViewById(R.id.colorList);

        brushIcon = contentView.findViewById(R.id.brushIcon);
        eraserIcon = contentView.findViewById(R.id.eraserIcon);
        brushButton = contentView.findViewById(R.id.btnBrush);
        eraserButton = contentView.findViewById(R.id.btnEraser);
        widthSeekBar = contentView.findViewById(R.id.widthSB);
        alphaSeekBar = contentView.findViewById(R.id.alphaSB);
        modeRadioGroup = contentView.findViewById(R.id.modeRG);
        brushOptionsPanel = contentView.findViewById(R.id.brushOptionsPanel);
        colorPickerView = contentView.findViewById(R.id.colorPickerView);
        colorRingView = contentView.findViewById(R.id.color_ring);
        colorRingView.setOnClickListener(this::onColorRingClicked);

        colorPickerView.setTakeMode(true);
        colorPickerView.setColorBackClickListener(new CustomColorPickerView.ColorBackListener() {
            @Override
            public void onBackClick() {
                colorPickerView.setVisibility(View.GONE);
            }
        });
        colorPickerView.setIColorChangedCallbackListener(new CustomColorPickerView.ColorChangedCallback() {
            @Override
            public void onColorChanged(int colorValue) {
                // A colour chosen in the picker is stored as hex and used by the view at once, but
                // the presets keep their colour until the next width change rebuilds them.
                currentColor = ColorUtils2.toHexColor(colorValue);
                if (doodleView != null) {
                    doodleView.setGesturePaintColor(currentColor);
                }
            }

            @Override
            public void onClear() {

            }
        });

        paintBeans = createPaintBeans(strokeWidth, currentColor);
        initPaintLists();
        initModeSwitch();
        initSeekBars();
        setDismissListener(new BaseEditHandler.PanelCallback() {
            @Override
            public void onApply() {
                // canUndo is used to tell whether anything was drawn; without it there is nothing
                // to save and the view is just reset.
                if (doodleView != null && doodleView.canUndo()) {
                    // The name is the 16 uppercase characters returned by md5Upper16 for the
                    // current time in milliseconds, with .jpg added, in the temporary download
                    // folder.
                    String filePath = FileUtils.getTmpDownloadDir() + File.separator + HashUtils.md5Upper16("" + System.currentTimeMillis()) + ".jpg";
                    try {
                        // saveBitmap writes the file and returns the bounds handed on to
                        // editTarget. If it throws IOException, the trace is printed and
                        // resetDoodleView is skipped, so the view stays on screen.
                        RectF rect = doodleView.saveBitmap(filePath);
                        if (editTarget != null && new File(filePath).exists()) {
                            editTarget.onImageSaved(filePath, rect);
                        }
                        resetDoodleView();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    resetDoodleView();
                }
            }

            @Override
            public void close() {
                resetDoodleView();
            }
        });
        loadDoodleModules();
        // The first preset is selected explicitly, since resetView sets selectedPaintIndex to -1.
        selectedPaintIndex = 0;
        showDoodleView(paintBeans.get(selectedPaintIndex));
    }

    /**
     * Implemented by the editor that hosts this handler; it gets the saved JPEG path and the
     * rectangle returned by saveBitmap.
     */
    public interface DoodleSaveCallback extends TimelineHost {
        void onImageSaved(String filePath, RectF boundary);
    }
}
