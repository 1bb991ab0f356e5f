/*
 * Settings panel for doodling on an image. It edits a separate ImageFixDoodleDrawView through
 * pen-style and sticker lists, a color row with a picker, width and alpha seek bars, and
 * pen/eraser buttons. The current settings live in this view's fields and are pushed to the draw
 * view whenever they change; most pushes check for null, because the draw view arrives later
 * through setDrawView. A sticker tap downloads a zip and reads its config.json into a
 * DoodlePaintBean, which is applied like a pen. Construct the view first, since init wires
 * everything; then call setDrawView so the selected pen is applied.
 */
package com.aldatro.video.ui.edit.func;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import base.media.app.download.DownloadManager;

import com.aldatro.video.R;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.ColorBean;
import com.aldatro.video.model.DoodlePaintBean;
import com.aldatro.video.model.DoodlePaintConfig;
import com.aldatro.video.model.DoodlePaintModule;
import com.aldatro.video.ui.edit.data.DoodleUtils;
import com.aldatro.video.ui.edit.view.DoodlePreviewView;
import com.aldatro.video.ui.edit.view.ImageFixDoodleDrawView;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.CenterLayoutManager;
import com.aldatro.video.widget.color.ColorPickerRingView;
import com.aldatro.video.widget.color.CustomColorPickerView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;
import com.widget.CirclePercentView;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ImageFixDoodleView extends FrameLayout {
    private int itemSize;

    private RecyclerView penList;
    private RecyclerView stickerList;
    private RecyclerView colorList;

    private ImageView penIcon;
    private ImageView eraserIcon;

    private ViewGroup penButton;
    private ViewGroup eraserButton;

    private IndicatorSeekBar widthSeekBar;
    private IndicatorSeekBar alphaSeekBar;

    private RadioGroup modeGroup;
    private ViewGroup penOptions;

    private CustomColorPickerView colorPicker;
    private ColorPickerRingView colorRing;

    private RecyclerAdapter<DoodlePaintBean> penAdapter;
    private RecyclerAdapter<DoodlePaintModule.Data> stickerAdapter;

    private ImageFixDoodleDrawView drawView;

    private DoodleStickerCallback callback;

    /**
     * Current pen styles, rebuilt with the current width and color whenever the width bar moves;
     * selectedPen indexes into this list.
     */
    private List<DoodlePaintBean> paintBeans = new ArrayList<>();

    /**
     * Swatches parsed from the color.json asset in init; the color row adapter is built over this
     * list.
     */
    private List<ColorBean> colorBeans;

    /**
     * Hex string shared by the color row, the picker and createPaintBeans; starts as white.
     */
    private String currentColor = "#ffffff";

    // 0: draw, 1: erase
    private int mode = 0;
    // 0: pen paths, 1: downloaded sticker materials
    private int pathMode = 0;

    /**
     * Pen and eraser settings are kept apart so switching mode can restore each one's seek bar
     * values.
     */
    private int strokeWidth = 5;
    private int paintAlpha = 100;
    private int eraserSize = 16;
    private int eraserAlpha = 100;
    private int selectedPen = 0;
    /**
     * -1 means no sticker is selected, which the seek bar handlers check before re-downloading.
     */
    private int selectedSticker = -1;

    private final PointF point = new PointF();

    public ImageFixDoodleView(@NonNull Context context) {
        super(context);
        init();
    }

    public ImageFixDoodleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageFixDoodleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds twelve pen styles in a fixed order, and each list index is a pen index. Paths come
     * from DoodleUtils, with arrow flags on the three arrow styles; effects scale with
     * strokeWidth. With strokeWidth 5: dash intervals are {2.5, 10} at phase 1, dots have radius
     * 2.5 and are spaced 10 apart, the discrete segment is 2.5 with deviation 3.0, and the blur
     * radius is 2.5.
     */
    private List<DoodlePaintBean> createPaintBeans(float strokeWidth, String color) {
        List<DoodlePaintBean> pathDrawables = new ArrayList<>();
        DoodlePaintBean pathDrawIconBean;
        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPath();
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, null);
        pathDrawables.add(pathDrawIconBean);

        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPath();
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, new CornerPathEffect(30));
        // Shadow radius 6 with no offset, in the stroke's own color; Color.parseColor throws on a
        // string it cannot parse.
        pathDrawIconBean.paint.setShadowLayer(6, 0, 0, Color.parseColor(color));  // 设置阴影
        pathDrawables.add(pathDrawIconBean);

        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPath();
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, new CornerPathEffect(30));
        pathDrawables.add(pathDrawIconBean);

        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPath();
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, new DashPathEffect(new float[]{strokeWidth / 2f, 2 * strokeWidth}, 1));
        pathDrawables.add(pathDrawIconBean);

        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPath();
        // The dot stamp is a circle centred on the origin, so PathDashPathEffect stamps it centred
        // on the path, rotated to follow it.
        Path p = new Path();// 点所形成的路径
        p.addCircle(0, 0, strokeWidth / 2f, Path.Direction.CCW);
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, new PathDashPathEffect(p, 2 * strokeWidth, 1, PathDashPathEffect.Style.ROTATE));
        pathDrawables.add(pathDrawIconBean);

        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPath();
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, new DiscretePathEffect(strokeWidth / 2f, 0.6f * strokeWidth));
        pathDrawables.add(pathDrawIconBean);

        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPathWithEndArrow();
        pathDrawIconBean.rightArrow = true;
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, new DashPathEffect(new float[]{strokeWidth / 2f, 2 * strokeWidth}, 1));
        pathDrawables.add(pathDrawIconBean);

        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPathWithEndArrow();
        pathDrawIconBean.rightArrow = true;
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, new CornerPathEffect(30));
        pathDrawables.add(pathDrawIconBean);

        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPathWithAllArrow();
        pathDrawIconBean.rightArrow = true;
        pathDrawIconBean.leftArrow = true;
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, new CornerPathEffect(30));
        pathDrawables.add(pathDrawIconBean);

        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPath();
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, new CornerPathEffect(30));
        // OUTER draws only the glow outside the stroke, while the next style's NORMAL blurs the
        // stroke itself.
        pathDrawIconBean.paint.setMaskFilter(new BlurMaskFilter(strokeWidth / 2f, BlurMaskFilter.Blur.OUTER));
        pathDrawables.add(pathDrawIconBean);

        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPath();
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, new CornerPathEffect(30));
        pathDrawIconBean.paint.setMaskFilter(new BlurMaskFilter(strokeWidth / 2f, BlurMaskFilter.Blur.NORMAL));
        pathDrawables.add(pathDrawIconBean);

        // 设置 BitmapShader
        pathDrawIconBean = new DoodlePaintBean();
        pathDrawIconBean.path = DoodleUtils.createPath();
        // The bitmap is decoded again on every call, so each width change decodes it anew. A
        // shader replaces the paint color when filling, and only the paint's alpha still applies.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.filter_dramatic);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        pathDrawIconBean.paint = DoodleUtils.createNormalPaint(color, strokeWidth, new CornerPathEffect(30));
        pathDrawIconBean.paint.setShader(bitmapShader);
        pathDrawables.add(pathDrawIconBean);
        return pathDrawables;
    }

    private void init() {
        // The layout must be inflated before any findViewById below returns its views.
        inflate(getContext(), R.layout.layout_img_fix_doodle, this);
        String json = CustomColorPickerView.readAssetFile(getContext(), "color.json");
        itemSize = DensityUtils.dpToPx(getContext(), 40);
        Gson helper = new Gson();
        Type listType = new TypeToken<List<ColorBean>>() {
        }.getType();
        // Parsed before setupPenList, which builds the color row from colorBeans.
        colorBeans = helper.fromJson(json, listType);

        penList = findViewById(R.id.pen_list);
        stickerList = findViewById(R.id.sticker_list);
        colorList = findViewById(R.id.color_list);
        penIcon = findViewById(R.id.doodle_pen_icon);
        eraserIcon = findViewById(R.id.doodle_eraser_icon);
        penButton = findViewById(R.id.doodle_pen);
        eraserButton = findViewById(R.id.doodle_eraser);
        widthSeekBar = findViewById(R.id.seek_bar_width);
        alphaSeekBar = findViewById(R.id.seek_bar_alpha);
        modeGroup = findViewById(R.id.doodle_mode_group);
        penOptions = findViewById(R.id.pen_options);
        colorPicker = findViewById(R.id.doodle_color_picker);
        colorRing = findViewById(R.id.doodle_color_ring);
        // The picker stays hidden until the ring is tapped; its back action hides it again.
        colorRing.setOnClickListener(this::showColorPicker);
        colorPicker.setTakeMode(true);
        colorPicker.setColorBackClickListener(this::hideColorPicker);
        colorPicker.setIColorChangedCallbackListener(new CustomColorPickerView.ColorChangedCallback() {
            @Override
            public void onColorChanged(int color) {
                // The picked int color is turned into a hex string because the draw view and
                // createPaintBeans take strings. paintBeans is not rebuilt here, so the stored
                // styles keep their old color until the width changes.
                currentColor = ColorUtils2.toHexColor(color);
                if (drawView != null) {
                    drawView.setGesturePaintColor(currentColor);
                }
            }

            @Override
            public void onClear() {

            }
        });

        // Builds the pen styles with the defaults of width 5 and white before the lists and seek
        // bars are wired.
        paintBeans = createPaintBeans(strokeWidth, currentColor);

        // setupPenList also builds the sticker list, so stickerAdapter exists before loadStickers
        // calls replaceData on it.
        setupPenList();
        setupModeListener();
        setupSeekBars();

        findViewById(R.id.doodle_back).setOnClickListener(this::hideSelf);

        loadStickers();
        // Resets the pen index so that setDrawView applies the first style.
        selectedPen = 0;
    }

    private void setupStickerList() {
        CenterLayoutManager manager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        stickerList.setLayoutManager(manager);
        // The highlight follows the adapter position. The progress ring shows while showLoading is
        // set, with the percentage taken from data.progress, and both are updated by the download
        // callbacks.
        stickerList.setAdapter(stickerAdapter = new RecyclerAdapter<DoodlePaintModule.Data>(getContext(), new int[]{2131493208}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, DoodlePaintModule.Data data) {
                ((JFTBaseActivity) ImageFixDoodleView.this.getContext()).loadImage((ImageView) helper.getView(R.id.pen_selected_icon), data.thumbnail, 2131231727);
                helper.setVisible(R.id.pen_selected_bg, helper.getAdapterPosition() == selectedSticker);
                CirclePercentView circlePercentView = (CirclePercentView) helper.getView(R.id.progress_circular);
                circlePercentView.setVisibility(data.showLoading ? VISIBLE : GONE);
                circlePercentView.setPercentage(data.progress);
                helper.getRootView().setOnClickListener(new OnClickListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onClick(View v) {
                        // A repeat tap on the selected sticker is ignored, so it is not downloaded
                        // again.
                        if (selectedSticker == helper.getAdapterPosition()) {
                            return;
                        }
                        selectedSticker = helper.getAdapterPosition();
                        // Rebinds every item so the old highlight clears and the new one shows
                        // before the download starts.
                        notifyDataSetChanged();
                        downloadSticker(data);
                    }
                });
            }
        });
    }

    /**
     * The mode switch branches on view ids, as onModeChanged shows.
     */
    @SuppressLint({"NotifyDataSetChanged", "NonConstantResourceId"})
    private void setupModeListener() {
        modeGroup.setOnCheckedChangeListener(this::onModeChanged);
    }

    private void setupPenList() {
        setupStickerList();
        CenterLayoutManager manager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        penList.setLayoutManager(manager);
        // Previews are built with a fixed width of 5 and white, so the thumbnails do not follow
        // the seek bars or color. A tap applies the paintBeans entry at the same index, which
        // carries the current settings. Both lists come from createPaintBeans, so their indices
        // match.
        penList.setAdapter(penAdapter = new RecyclerAdapter<DoodlePaintBean>(getContext(),
                createPaintBeans(5, "#ffffff"), new int[]{2131493210}) {
            private void onPenItemClick(RecyclerViewHelper helper, View v) {
                if (selectedPen == helper.getAdapterPosition()) {
                    return;
                }
                selectedPen = helper.getAdapterPosition();
                // Applied before notifyDataSetChanged, so the draw view switches style before the
                // highlight redraws.
                applyBean(paintBeans.get(selectedPen));
                notifyDataSetChanged();
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper helper, DoodlePaintBean bean) {
                DoodlePreviewView previewView = (DoodlePreviewView) helper.getView(R.id.pen_selected_icon);
                previewView.setPaintBean(bean);
                helper.setVisible(R.id.pen_selected_bg, helper.getAdapterPosition() == selectedPen);
                helper.getRootView().setOnClickListener(v -> onPenItemClick(helper, v));
            }
        });
        LinearLayoutManager llManager = new LinearLayoutManager(getContext());
        llManager.setOrientation(RecyclerView.HORIZONTAL);
        colorList.setLayoutManager(llManager);
        colorList.setAdapter(new RecyclerAdapter<ColorBean>(getContext(), colorBeans, new int[]{R.layout.layout_color_item}) {
            // Starts at -1, so no swatch is marked at first even though the color is white.
            private int selectedIndex = -1;

            private void onColorItemClick(RecyclerViewHelper helper, ColorBean item, View v) {
                selectedIndex = helper.getAdapterPosition();
                // Only the first color of a swatch is used; a null or empty list keeps the
                // previous color but still marks the swatch.
                if (null != item.colors && !item.colors.isEmpty()) {
                    currentColor = item.colors.get(0);
                }
                if (drawView != null) {
                    drawView.setGesturePaintColor(currentColor);
                }
                notifyDataSetChanged();
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper helper, ColorBean item) {
                // A null or empty colors list, or a string parseColor rejects, throws here. The
                // catch then leaves that swatch without its highlight or click listener.
                try {
                    helper.setBackgroundColor2(R.id.color_circle, Color.parseColor(item.colors.get(0)));
                    helper.setVisible(R.id.color_selected_icon, helper.getAdapterPosition() == selectedIndex);
                    helper.getRootView().setOnClickListener(v -> onColorItemClick(helper, item, v));
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void setupSeekBars() {
        alphaSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // In draw mode, the value updates the pen alpha; in erase mode, it updates only
                // the eraser alpha.
                if (mode == 0) {
                    // progressFloat is truncated, so 42.9 gives 42.
                    paintAlpha = (int) seekParams.progressFloat;
                    if (drawView != null) {
                        drawView.setGesturePaintAlpha(paintAlpha);
                    }
                    if (pathMode == 0) {
                        if (selectedPen >= 0) {
                            // applyPaint, not applyBean, is used, so the draw view gets updateBean
                            // plus every setting without the applyBean step.
                            applyPaint(paintBeans.get(selectedPen));
                        }
                    } else {
                        if (selectedSticker >= 0) {
                            // With the sticker list active, each seek event runs downloadSticker
                            // again for the selected item, which shows loading and re-applies its
                            // config.
                            downloadSticker(stickerAdapter.getItem(selectedSticker));
                        }
                    }
                } else {
                    // Eraser alpha is pushed to drawView at once, like eraser size below.
                    eraserAlpha = (int) seekParams.progressFloat;
                    if (drawView != null) {
                        drawView.setEraserPaintAlpha(eraserAlpha);
                    }
                }
            }
        });
        widthSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (mode == 0) {
                    // Truncated like the alpha value above; the draw view gets the new width at
                    // once.
                    strokeWidth = (int) seekParams.progressFloat;
                    if (drawView != null) {
                        drawView.setGesturePaintStrokeWidth(strokeWidth);
                    }
                    // Rebuilt because the path effects are derived from the width; at width 10 the
                    // dash intervals become {5, 20} and the dot radius becomes 5.
                    paintBeans = createPaintBeans(strokeWidth, currentColor);
                    if (pathMode == 0) {
                        if (selectedPen >= 0) {
                            applyPaint(paintBeans.get(selectedPen));
                        }
                    } else {
                        if (selectedSticker >= 0) {
                            downloadSticker(stickerAdapter.getItem(selectedSticker));
                        }
                    }
                } else {
                    // In erase mode, only eraserSize changes; paintBeans and the pen styles are
                    // left as they are.
                    eraserSize = (int) seekParams.progressFloat;
                    if (drawView != null) {
                        drawView.setEraserPaintSize(eraserSize);
                    }
                }
            }
        });
        // The pen and eraser buttons switch mode, which is separate from the radio group's
        // pathMode.
        penButton.setOnClickListener(this::onPenClicked);
        eraserButton.setOnClickListener(this::onEraserClicked);
    }

    private void showColorPicker(View view) {
        colorPicker.setVisibility(VISIBLE);
    }

    private void hideColorPicker() {
        colorPicker.setVisibility(GONE);
    }

    private void hideSelf(View view) {
        setVisibility(GONE);
    }

    private void onModeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // Checking this id hides the pen options and pen list, shows the sticker list and sets
            // pathMode 1. The bars then show the values of the active mode, such as eraserSize 16
            // when erasing.
            case R.id.doodle_mode_eraser:
                penOptions.setVisibility(GONE);
                stickerList.setVisibility(VISIBLE);
                penList.setVisibility(GONE);
                pathMode = 1;
                if (penAdapter != null) {
                    penAdapter.notifyDataSetChanged();
                }
                if (drawView != null) {
                    drawView.setPathMode(pathMode);
                }
                widthSeekBar.setProgress(mode == 0 ? strokeWidth : eraserSize);
                alphaSeekBar.setProgress(mode == 0 ? paintAlpha : eraserAlpha);
                break;
            case R.id.doodle_mode_pen:
                // This branch restores the pen list and pathMode 0, then sets the bars to the pen
                // values whatever the mode.
                penOptions.setVisibility(VISIBLE);
                stickerList.setVisibility(GONE);
                penList.setVisibility(VISIBLE);
                pathMode = 0;
                if (stickerAdapter != null) {
                    stickerAdapter.notifyDataSetChanged();
                }
                if (drawView != null) {
                    drawView.setPathMode(pathMode);
                }
                widthSeekBar.setProgress(strokeWidth);
                alphaSeekBar.setProgress(paintAlpha);
                break;

        }
    }

    private void onPenClicked(View view) {
        setMode(0);
    }

    private void onEraserClicked(View view) {
        setMode(1);
    }

    private void loadStickers() {
        ((JFTBaseActivity) getContext()).activityHelper.listPaintModules(new RequestOptions(false, false, new CacheableResponseListener<DoodlePaintModule>() {
            @Override
            public void onSuccess(DoodlePaintModule response, String message, ResponseCallback<DoodlePaintModule> callback) {
                super.onSuccess(response, message, callback);
                try {
                    List<DoodlePaintModule.Data> data = response.data;
                    if (data != null && !data.isEmpty()) {
                        stickerAdapter.replaceData(data);
                    }
                } catch (Exception ignored) {
                }
            }
        }));
    }

    /**
     * Pushes every stored setting, so after any style change the draw view matches this panel. It
     * does nothing until a draw view is set.
     */
    private void applyPaint(DoodlePaintBean bean) {
        if (null == drawView) {
            return;
        }
        drawView.updateBean(bean);
        drawView.setGesturePaintColor(currentColor);
        drawView.setGesturePaintStrokeWidth(strokeWidth);
        drawView.setGesturePaintAlpha(paintAlpha);
        drawView.setEraserPaintAlpha(eraserAlpha);
        drawView.setEraserPaintSize(eraserSize);
        drawView.setMode(mode);
        drawView.setPathMode(pathMode);
    }

    /**
     * Unlike applyPaint, this calls drawView directly with no null check, so it needs setDrawView
     * to have run first; setDrawView itself calls it once the field is set.
     */
    private void applyBean(DoodlePaintBean bean) {
        drawView.applyBean(bean);
        applyPaint(bean);
    }

    /**
     * The active button's icon is tinted white and the other white_3, and the bars show that
     * mode's pair. For example, mode 1 shows eraserSize 16 and eraserAlpha 100 at their defaults.
     */
    private void setMode(int mode) {
        this.mode = mode;
        MediaUtils2.setVectorImageWithColorRes(getContext(), penIcon, R.drawable.ic_mailloom_clipper_cut_off_the_first_half,
                mode == 0 ? R.color.white : R.color.white_3);
        MediaUtils2.setVectorImageWithColorRes(getContext(), eraserIcon, R.drawable.ic_mailloom_delete,
                mode == 1 ? R.color.white : R.color.white_3);
        widthSeekBar.setProgress(mode == 0 ? strokeWidth : eraserSize);
        alphaSeekBar.setProgress(mode == 0 ? paintAlpha : eraserAlpha);
        if (null != drawView) {
            drawView.setMode(mode);
        }
    }

    /**
     * Applies the selected pen right away, so the draw view starts with this panel's style and
     * settings.
     */
    public void setDrawView(ImageFixDoodleDrawView drawView) {
        this.drawView = drawView;
        applyBean(paintBeans.get(selectedPen));
    }

    public void setDoodleStickerCallback(DoodleStickerCallback callback) {
        this.callback = callback;
    }

    /**
     * The zip goes to the app's external files directory under jy_paints, named after the URL's
     * file name without its extension; a URL ending in brush.zip gives brush. Each callback
     * updates the item's flags and rebinds the whole list. Only success goes on to load the
     * config, and failure just hides the ring.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void downloadSticker(DoodlePaintModule.Data data) {
        data.showLoading = true;
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
        String path = MediaFileHelper.getExternalFilesDirPath(getContext()) + "/jy_paints/";
        String name = FilenameUtils.removeExtension(FileUtils.getFileName(data.url));
        DownloadManager.downloadZip(data.url, path, name, new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                data.showLoading = false;
                if (stickerAdapter != null) {
                    stickerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(String path) {
                data.showLoading = false;
                if (stickerAdapter != null) {
                    stickerAdapter.notifyDataSetChanged();
                }
                loadStickerConfig(data, path);
            }

            @Override
            public void onProgress(float progress) {
                data.progress = progress;
                if (stickerAdapter != null) {
                    stickerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A sticker becomes a plain white path bean at the current width. config.json from the
     * unpacked folder supplies offset and order. Materials are kept in config order, but only
     * those whose file exists; if materials is null, imgPaths is not set. The bean is then applied
     * like a pen.
     */
    private void loadStickerConfig(DoodlePaintModule.Data data, String path) {
        DoodlePaintBean bean = new DoodlePaintBean();
        bean.path = DoodleUtils.createPath();
        bean.paint = DoodleUtils.createNormalPaint("#ffffff", strokeWidth, null);
        String json = FileUtils.readTextFile(path + "/config.json");
        DoodlePaintConfig config = new Gson().fromJson(json, DoodlePaintConfig.class);
        bean.offset = config.offset;
        bean.order = config.order;
        if (config.materials != null) {
            bean.imgPaths = new ArrayList<>();
            for (String materials : config.materials) {
                String imgPath = path + "/" + materials;
                File file = new File(imgPath);
                if (file.exists()) {
                    bean.imgPaths.add(imgPath);
                }
            }
        }
        applyBean(bean);
    }

    public interface DoodleStickerCallback {

    }
}
