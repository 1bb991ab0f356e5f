/*
 * An image editor screen that loads one image by path into both a GPU-filtered view and a plain
 * ImageView, then lets the user adjust it through a bottom action bar. The type of the selected
 * action (1 to 5) decides which panel is shown: GPU filter strength, colour-matrix presets,
 * rotate/saturation/scale sliders, shape masks or movable stickers. Several fields carry state
 * across these panels: currentBean, baseMatrix, selectedShape and whiteBackground. Preview and
 * export composite the source area, through the selected shape when there is one, and hand the
 * bitmap to sharing or to a background save. initData needs the ButterKnife-bound views and the
 * injected imagePath before it runs.
 */
package com.aldatro.video.ui.img;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.google.android.gms.ads.AdView;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.ShapeBean;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevFilterBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.helper.GpuFilterAdjuster;
import com.aldatro.video.ui.img.bitmap.BitmapCompositor;
import com.aldatro.video.ui.img.helper.DefaultFilterAdapter;
import com.aldatro.video.ui.img.helper.StickerAdapter;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.ColorPresets;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialogBuilder;
import com.aldatro.video.widget.ShareHelper;
import com.aldatro.video.widget.ConfirmDialog;
import com.aldatro.video.widget.sign.MoveLayout;
import com.widget.CustomShapeSquareImageView;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * 图片编辑器.
 */
@Route(path = "/ui/img/ImgEditorActivity")
public class ImgEditorActivity extends JFTBaseActivity {

    /**
     * 待编辑的图片.
     */
    @Autowired
    public String imagePath;

    /**
     * These views stay null until ButterKnife.bind runs in onCreate, so any code that touches them
     * must run after that call.
     */
    @BindView(R.id.ll_scale)
    LinearLayout llScale;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.iv_cut_view)
    ImageView ivCutView;
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.rv_def_filter)
    RecyclerView rvDefFilter;
    @BindView(R.id.seekbar_scale)
    BubbleSeekBar seekbarScale;
    @BindView(R.id.seekbar_saturation)
    BubbleSeekBar seekbarSaturation;
    @BindView(R.id.seekbar_rotate)
    BubbleSeekBar seekbarRotate;
    @BindView(R.id.tv_preview)
    TextView tvPreview;
    @BindView(R.id.iv_img_svg)
    CustomShapeSquareImageView ivImgSvg;
    @BindView(R.id.iv_def_filter)
    ImageView ivDefFilter;
    @BindView(R.id.ll_filter_parent)
    LinearLayout llFilterParent;
    @BindView(R.id.rl_bottom_action)
    RecyclerView rlBottomAction;
    @BindView(R.id.gpuimage)
    GPUImageView gpuimage;
    @BindView(R.id.rvFilters)
    RecyclerView rvFilters;
    @BindView(R.id.rv_shape)
    RecyclerView rvShape;
    @BindView(R.id.btn_output)
    Button btnOutput;
    @BindView(R.id.tv_func_title)
    TextView tvFuncTitle;
    @BindView(R.id.tv_func_resume)
    TextView tvFuncResume;
    @BindView(R.id.st_switch)
    Switch stSwitch;
    @BindView(R.id.bubbleSeekBar)
    BubbleSeekBar bubbleSeekBar;
    @BindView(R.id.iv_ad_close)
    ImageView ivAdClose;
    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    @BindView(R.id.bottomAdView)
    AdView bottomAdView;
    @BindView(R.id.rl_src_view)
    RelativeLayout rlSrcView;
    @BindView(R.id.rl_dst_view)
    View rlDstView;
    @BindView(R.id.rl_edit_parent)
    RelativeLayout rlEditParent;
    @BindView(R.id.ll_params)
    View llParams;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rv_sticks)
    RecyclerView rvSticks;
    @BindView(R.id.moveLayout)
    MoveLayout moveLayout;
    @BindView(R.id.moveLayout2)
    MoveLayout moveLayout2;

    /**
     * 分享辅助类.
     */
    private ShareHelper shareHelper;

    /**
     * bean列表.
     */
    private List<VevEditBean> beanList;

    /**
     * 是否白色背景.
     */
    private boolean whiteBackground = false;

    /**
     * 操作按钮.
     */
    private RecyclerAdapter bottomAdapter;

    /**
     * 默认滤镜adapter.
     */
    private DefaultFilterAdapter defaultFilterAdapter;

    /**
     * 滤镜强度调节.
     */
    private GpuFilterAdjuster gpuFilterAdjuster;

    /**
     * 位图合成.
     */
    private BitmapCompositor bitmapCompositor;

    /**
     * Holds the preset colour matrix read back from ivDefFilter. Null means the next slider change
     * must read it again, so choosing a preset or resetting type 2 clears it, and the sliders then
     * build on the newly chosen preset.
     */
    private ColorMatrix baseMatrix;

    /**
     * The help dialog, created in initData and shown by btn_tip.
     */
    private ConfirmDialog tipDialog;

    /**
     * The bottom action now selected; its type picks the visible panel and the effect that
     * refreshEffect resets. It starts as the first action in the list.
     */
    private VevEditBean currentBean;

    /**
     * Both the export dialog and the sticker delete dialog use this field, and each one replaces
     * the reference, so button callbacks act on whichever dialog was opened last.
     */
    private InputDialogBuilder exportDialog;

    private StickerAdapter stickerAdapter;

    /**
     * 选中的shape.
     */
    private ShapeBean selectedShape;

    /**
     * Rebuilds ivDefFilter's colour filter as the preset matrix followed by the rotate, saturation
     * and scale sliders. It does nothing unless the view already has a ColorMatrixColorFilter, and
     * any exception is printed and the filter is left as it was.
     */
    private void applyColorFilter() {
        try {
            ivDefFilter.setDrawingCacheEnabled(true);
            Bitmap.createBitmap(ivDefFilter.getDrawingCache());
            ivDefFilter.setDrawingCacheEnabled(false);
            ColorFilter colorFilter = ivDefFilter.getColorFilter();
            if (colorFilter instanceof ColorMatrixColorFilter) {
                // The preset is captured only once and then reused, so each slider move composes
                // on the preset and not on the previous slider result. getColorMatrix needs API
                // 26; on older devices baseMatrix stays the identity, and the slider output
                // replaces the preset.
                if (baseMatrix == null) {
                    baseMatrix = new ColorMatrix();
                    ColorMatrixColorFilter colorMatrixColorFilter = (ColorMatrixColorFilter) colorFilter;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        colorMatrixColorFilter.getColorMatrix(baseMatrix);
                    }
                }
                ColorMatrix colorRotate = new ColorMatrix();
                colorRotate.reset();
                // Each setRotate call resets the matrix before it sets the rotation, so after
                // these three calls only the rotation about axis 2 (blue) remains, by the slider
                // value in degrees.
                colorRotate.setRotate(0, seekbarRotate.getProgressFloat());
                colorRotate.setRotate(1, seekbarRotate.getProgressFloat());
                colorRotate.setRotate(2, seekbarRotate.getProgressFloat());

                ColorMatrix colorSaturation = new ColorMatrix();
                colorSaturation.reset();
                // A saturation of 0 gives greyscale and 1 leaves colours unchanged.
                colorSaturation.setSaturation(seekbarSaturation.getProgressFloat());

                ColorMatrix colorScale = new ColorMatrix();
                colorScale.reset();
                // Scales red, green and blue equally and keeps alpha at 1. For example, a value of
                // 1.5 raises each channel by half and 0 gives black.
                colorScale.setScale(seekbarScale.getProgressFloat(), seekbarScale.getProgressFloat(), seekbarScale.getProgressFloat(), 1);

                ColorMatrix draw = new ColorMatrix();
                draw.reset();
                draw.set(baseMatrix);
                // postConcat applies each matrix after the one before it, so the colours pass
                // through the preset, then rotate, then saturation, then scale.
                draw.postConcat(colorRotate);
                draw.postConcat(colorSaturation);
                draw.postConcat(colorScale);

                ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(draw);
                ivDefFilter.setColorFilter(colorMatrixColorFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化滤镜和贴图列表.
     */
    private void initStickerList() {
        // Choosing a preset sets that filter directly and clears baseMatrix, so the next slider
        // change reads this preset as its base.
        defaultFilterAdapter = new DefaultFilterAdapter<>(this, gpuimage, new DefaultFilterAdapter.FilterSelectedCallback() {
            @Override
            public void onFilterSelected(ColorMatrixColorFilter filter) {
                baseMatrix = null;
                ivDefFilter.setColorFilter(filter);
            }
        });
        defaultFilterAdapter.bindRecyclerView(rvDefFilter);

        stickerAdapter = new StickerAdapter<>(this, gpuimage, new StickerAdapter.StickerSelectedCallback() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onStickerSelected(String imagePath) {
                // Each chosen sticker gets its own inflated MoveLayout, added centred inside
                // moveLayout. A long press on it opens the delete confirmation for that view only.
                MoveLayout moveLayout1 = (MoveLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.item_move_g, null);
                ImageView ivImage = (ImageView) moveLayout1.findViewById(R.id.ivMoveImage);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                loadImage(ivImage, imagePath, -1);
                moveLayout.addView(moveLayout1, params);
                moveLayout1.setOnTouchListener(new MoveLayout.TouchEventListener() {
                    @Override
                    public void onTouchAction(View view, int orientation) {
                    }

                    @Override
                    public void onRotation(float distance) {
                    }

                    @Override
                    public void onLongClick(View view) {
                        showDeleteDialog(view);
                    }
                });
            }
        });
        stickerAdapter.bindRecyclerView(rvSticks);
    }

    /**
     * 初始化底部菜单.
     */
    private void initBottomActions() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlBottomAction.setLayoutManager(linearLayoutManager);
        // Actions come from the shared VevEditBean instance. updateVisibilityForType later edits
        // this same list, adding or removing the param action at index 1.
        beanList = VevEditBean.getInstance().initImageBeans(this);
        // The first action is selected by default. An empty list
        // throws here, and initData's catch then skips all later setup.
        currentBean = beanList.get(0);
        bottomAdapter = new RecyclerAdapter<VevEditBean>(this, beanList, new int[]{R.layout.action_edit_layout}) {
            @Override
            protected void convert(final RecyclerViewHelper holder, final VevEditBean bean) {
                holder.setText(R.id.tvName, bean.getName());
                holder.setImageResource(R.id.ivImage, bean.getResId());
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImgEditorActivity.super.onViewClick(v);
                        try {
                            // Clicking the action that is already selected does nothing. Any other
                            // action becomes current, and the title and panels switch to its type.
                            if (currentBean != bean) {
                                currentBean = bean;
                                tvFuncTitle.setText(currentBean.getName());
                                updateVisibilityForType(bean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.getItemView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Dims the item while pressed; up or cancel restores it. Views
                                // without an id (View.NO_ID) are also restored after 500 ms.
                                v.setAlpha(0.5f);
                                if (v.getId() == View.NO_ID) {
                                    MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            v.setAlpha(1f);
                                        }
                                    }, 500);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                v.setAlpha(1f);
                                break;
                        }
                        // Returning false passes the event on, so the click listener set above
                        // still fires.
                        return false;
                    }
                });
            }
        };

        rlBottomAction.setAdapter(bottomAdapter);
        // Continuous rendering redraws the GL view every frame, so strength changes show without
        // asking for a redraw.
        gpuimage.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                super.onProgressChanged(bubbleSeekBar, i, v, b);
                // The adjuster is null until refreshEffect runs for a type-1 action; until then,
                // moving this slider has no effect.
                if (gpuFilterAdjuster != null) {
                    gpuFilterAdjuster.setProgress(i);
                }
            }
        });
    }

    /**
     * 初始化形状列表.
     */
    private void initShapeList() {
        final List<ShapeBean> shapes = VevEditBean.getInstance().getAllShapeBean(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvShape.setLayoutManager(linearLayoutManager);
        // A large item cache, together with the non-recyclable holders below, keeps each shape
        // item bound to its own view and mask.
        rvShape.setItemViewCacheSize(100);
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter<ShapeBean>(ImgEditorActivity.this, shapes, new int[]{R.layout.item_shape_img}) {
            @Override
            protected void convert(RecyclerViewHelper holder, final ShapeBean shape) {
                CustomShapeSquareImageView customShapeSquareImageView = ((CustomShapeSquareImageView) holder.getView(R.id.ivShape));
                customShapeSquareImageView.setShape(3, shape.resId);
                holder.setImageResource(R.id.ivShape, R.drawable.placeholder);
                holder.setText(R.id.tvTitle, shape.name);
                holder.getView(R.id.ivCover).setVisibility(shape.isSelected ? View.VISIBLE : View.INVISIBLE);

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected shape clears it and hides the masked preview and
                        // its preview button. Tapping another shape first clears every flag, so at
                        // most one shape is selected at a time.
                        if (shape.isSelected) {
                            selectedShape = null;
                            shape.isSelected = false;
                            tvPreview.setVisibility(View.GONE);
                            ivImgSvg.setVisibility(View.GONE);
                            notifyDataSetChanged();
                        } else {
                            clearSelection();
                            shape.isSelected = !shape.isSelected;
                            if (shape.isSelected) {
                                tvPreview.setVisibility(View.VISIBLE);
                                selectedShape = shape;
                                ivImgSvg.setVisibility(View.VISIBLE);
                                // The mask bitmap is rendered on the next layout pass after
                                // ivImgSvg is made visible. The listener removes itself, so it
                                // runs only once per tap.
                                ivImgSvg.getViewTreeObserver().
                                        addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                ivImgSvg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                ivImgSvg.setImageBitmap(bitmapCompositor.render(ivImgSvg));
                                                // selectedShape is read when the layout fires, so if
                                                // another shape is tapped before then, the newer
                                                // shape's resource is used.
                                                ivImgSvg.setShape(3, selectedShape.resId);
                                            }
                                        });
                            }
                            notifyDataSetChanged();
                        }
                    }

                    private void clearSelection() {
                        for (ShapeBean shapesBean : shapes) {
                            shapesBean.isSelected = false;
                        }
                    }
                });
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Holders are marked non-recyclable, so a shape's view is never reused for a
                // different shape.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        };

        rvShape.setAdapter(recyclerAdapter);
    }


    /**
     * 初始化颜色调节进度条.
     */
    private void initSeekBarListeners() {
        // One listener serves all three sliders, because applyColorFilter reads all three values
        // each time.
        BubbleSeekBar.OnProgressChangedListener progressChangedLister = new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                super.onProgressChanged(bubbleSeekBar, i, v, b);
                applyColorFilter();
            }
        };
        seekbarRotate.setOnProgressChangedListener(progressChangedLister);
        seekbarSaturation.setOnProgressChangedListener(progressChangedLister);
        seekbarScale.setOnProgressChangedListener(progressChangedLister);
    }

    /**
     * 刷新效果.
     */
    private void refreshEffect() {
        // Resets the current action's effect. Type 1 sets a neutral contrast filter (1.0) on the
        // GPU view and rebuilds the strength adjuster. Type 2 restores the default colour matrix
        // and clears baseMatrix. Other types, and a null currentBean, are left as they are.
        if (currentBean != null) {
            switch (currentBean.getType()) {
                case 1:
                    gpuimage.setFilter(new GPUImageContrastFilter(1.0f));
                    gpuimage.setFilter(new GPUImageContrastFilter(1.0f));
                    gpuimage.postInvalidate();
                    gpuFilterAdjuster = new GpuFilterAdjuster(gpuimage.getFilter());
                    // INVISIBLE hides the strength slider but keeps its space when the adjuster
                    // does not support this filter.
                    bubbleSeekBar.setVisibility(gpuFilterAdjuster.isSupported() ? View.VISIBLE : View.INVISIBLE);
                    break;
                case 2:
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.set(ColorPresets.DEFAULT_MATRIX);
                    ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
                    ivDefFilter.setColorFilter(colorMatrixColorFilter);
                    baseMatrix = null;
                    defaultFilterAdapter.refresh();
                    break;
            }
        }
    }

    /**
     * Creates the helpers and wires every panel. A missing file skips only the image load, but any
     * exception aborts the rest of the setup and is only printed. Examples are a null imagePath
     * reaching new File, or an empty action list.
     */
    @Override
    public void initData() {
        super.initData();
        try {
            shareHelper = new ShareHelper(this);
            bitmapCompositor = new BitmapCompositor();
            tipDialog = new ConfirmDialog(this);
            File file = new File(imagePath);
            if (file.exists()) {
                gpuimage.setImage(file);
                gpuimage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                // Colour 0 is fully transparent.
                gpuimage.setBackgroundColor(0);
                loadDefaultImage(ivDefFilter, imagePath);
            }
            // Order matters here. initBottomActions sets currentBean and the strength slider
            // listener that refreshEffect depends on, and initStickerList creates the
            // defaultFilterAdapter that refreshEffect uses for type 2.
            initBottomActions();
            initStickerList();
            moveLayout.setOnTouchListener(new MoveLayout.TouchEventListener() {
                @Override
                public void onTouchAction(View view, int orientation) {
                    // The GPU view is hidden when a touch on moveLayout ends (ACTION_UP) and
                    // either no action is selected or the preset filter action (type 2) is
                    // current.
                    if (orientation == MotionEvent.ACTION_UP && (currentBean == null || (currentBean.getType() == 2)))
                        gpuimage.setVisibility(View.GONE);
                }

                @Override
                public void onRotation(float distance) {

                }

                @Override
                public void onLongClick(View view) {
                }
            });

            // moveLayout2 gets a listener that ignores all of its events.
            moveLayout2.setOnTouchListener(new MoveLayout.TouchEventListener() {
                @Override
                public void onTouchAction(View view, int orientation) {
                }

                @Override
                public void onRotation(float distance) {

                }

                @Override
                public void onLongClick(View view) {
                }
            });
            initSeekBarListeners();
            refreshEffect();

            // 是否使用白色背景
            stSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only changes the user makes by touch are recorded; calls to setChecked in
                    // code are ignored, because the button is not pressed then.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    // Preview and export read this flag when they composite.
                    whiteBackground = isChecked;
                }
            });
            initShapeList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_edit);
        // Binds the @BindView fields, which every method touching those views needs first.
        ButterKnife.bind(this);
        setTitle(getResources().getString(R.string.export_img));
        loadBannerAd(bannerContainer, getResources().getString(R.string.out_img_banner_ad_id), 300, 45);
        hideAd(bannerContainer);

        new MediaFileHelper();

        // 加载对话框样式配置
        com.maning.mndialoglibrary.MProgressBarDialog.Builder build = new com.maning.mndialoglibrary.MProgressBarDialog.Builder(this);
        build.isWindowFullscreen(true);
        build.setStyle(1);
        build.setBackgroundWindowColor(getResources().getColor(R.color.colorAccent));
        build.setBackgroundViewColor(getResources().getColor(R.color.mn_dialog_background_color));
        build.setTextColor(getResources().getColor(R.color.text_color_d1cea9));
        build.setStrokeColor(getResources().getColor(R.color.colorAccent));
        build.setProgressbarBackgroundColor(getResources().getColor(R.color.text_color_d1cea9));
        build.setProgressColor(getResources().getColor(R.color.text_navigation));
        build.setStrokeWidth(2.0f);
        build.setCircleProgressBarBackgroundWidth(200);
        build.setCornerRadius(6f);
        build.setCircleProgressBarWidth(3);
        build.setCircleProgressBarBackgroundWidth(3);
        build.setAnimationID(R.style.MNDialog);
        build.build();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, filters cached under "vev_filters" replace the preset list. This is
        // skipped until initStickerList has created the adapter.
        VevFilterBean cache = DataCache.getInstance().getObject("vev_filters", VevFilterBean.class);
        if (cache != null && cache.filters != null && defaultFilterAdapter != null) {
            defaultFilterAdapter.setFilters(cache.filters);
        }
    }

    @OnClick({R.id.btn_back, R.id.btn_output, R.id.btn_intent_filter, R.id.tv_func_resume, R.id.btn_tip, R.id.tv_preview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_func_resume:
                // Resets the current action's effect to its default.
                refreshEffect();
                break;
            case R.id.btn_output:
                showExportDialog(getResources().getString(R.string.export_img));
                break;
            case R.id.btn_tip:
                tipDialog.setContent("1.图片缩放到一定大小需要继续缩放，可以一个手指按住缩放目标，另一个手指滑动；另一个手指并拢为放小，拉开为放大;\n" +
                        "2.长按添加的表情，自定义滤镜可以删除\n" +
                        "3.保存的图品默认为背景透明，如果直接分享到微信，微信将默认把透明背景变成黑色。可以选择勾选白色背景。");
                tipDialog.show();
                break;
            case R.id.btn_intent_filter:
                // Opens the custom filter screen and passes it the same image path.
                ARouter.getInstance().build("/ui/img/views/UserFilterActivity")
                        .withString("imagePath", imagePath)
                        .navigation();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_preview:
                // Composites the source and destination areas through the shape mask, applying the
                // white background choice, and shares the bitmap. This button is only visible
                // while a shape is selected.
                bitmapCompositor.composite(rlSrcView, rlDstView, ivImgSvg, whiteBackground, new BitmapCompositor.ClipBitmapListener() {
                    @Override
                    public void onBitmap(Bitmap image) {
                        shareHelper.share(ImgEditorActivity.this, image);
                    }
                });
                break;
        }
    }

    /**
     * Saves the edit as a PNG. With a shape selected it composites through the mask; otherwise it
     * captures rlSrcView as it is. Writing and copying run on a background thread, and the toast
     * is shown back on the main thread.
     */
    private void exportImage(String outPutName) {
        if (selectedShape != null) {
            bitmapCompositor.composite(rlSrcView, rlDstView, ivImgSvg, whiteBackground, new BitmapCompositor.ClipBitmapListener() {
                @Override
                public void onBitmap(final Bitmap image) {
                    MainThreadHelper.getInstance().runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            String tmpPath = MediaFileHelper.getCacheDirPath(getBaseContext()) + "/img";
                            // With no name, the file is "extract_img_" plus an MD5 of the current
                            // milliseconds plus ".png". A given name such as "trip" becomes
                            // "trip.png".
                            String fileName = "extract_img_" + HashUtils.md5Hex(System.currentTimeMillis() + "") + ".png";
                            if (!TextUtils.isEmpty(outPutName)) {
                                fileName = outPutName + ".png";
                            }
                            MediaFileUtils.saveBitmap(getBaseContext(), image, tmpPath, fileName);
                            // The file written to the cache img folder is copied into the camera
                            // directory under the same name, and the result picks which toast is
                            // shown.
                            final boolean copyFile = MediaFileUtils.copyFile(MediaFileHelper.getCameraDirectory(), fileName, tmpPath + "/" + fileName);
                            final String finalPath = tmpPath;
                            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (copyFile) {
                                        showToast(getResources().getString(R.string.tip_export_success));
                                    } else {
                                        // When the copy fails, the message shows the cache folder
                                        // that holds the saved file.
                                        showToast(getResources().getString(R.string.tip_export_success_path, finalPath));
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // The capture is taken on the calling thread before the work moves to the background;
            // only saving and copying run off the main thread.
            final Bitmap appBitmap = BitmapCompositor.capture(rlSrcView);
            MainThreadHelper.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {
                    String tmpPath = MediaFileHelper.getCacheDirPath(getBaseContext()) + "/img";
                    String fileName = "extract_img_" + HashUtils.md5Hex(System.currentTimeMillis() + "") + ".png";
                    if (!TextUtils.isEmpty(outPutName)) {
                        fileName = outPutName + ".png";
                    }
                    MediaFileUtils.saveBitmap(getBaseContext(), appBitmap, tmpPath, fileName);
                    final boolean copyFile = MediaFileUtils.copyFile(MediaFileHelper.getCameraDirectory(), fileName, tmpPath + "/" + fileName);
                    final String finalPath = tmpPath;
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (copyFile) {
                                showToast(getResources().getString(R.string.tip_export_success));
                            } else {
                                showToast(getResources().getString(R.string.tip_export_success_path, finalPath));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds a new input dialog for the file name. The positive button either exports directly or
     * routes through a reward ad, depending on the export flags.
     */
    private void showExportDialog(String outPutName) {
        exportDialog = new InputDialogBuilder(this);
        exportDialog.create();
        exportDialog.setCancelable(false);
        exportDialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportDialog.dismiss();
            }
        });

        // The reward route needs all three conditions: this is not the first export, the throttle
        // stored under "isOutOfExportTime" has expired, and ads are enabled. When all hold, the
        // extra button sends the user to login or to the VIP page.
        final boolean notFirstExport = DataCache.getInstance().getBoolean("isNotFirstExport");
        final boolean outOfExportTime = MediaUtils2.isThrottleExpired("isOutOfExportTime");
        boolean allowRewardVideo = notFirstExport && outOfExportTime && isAdEnabled();
        if (allowRewardVideo) {
            exportDialog.setExtraButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLoggedIn()) {
                        requestLogin(true);
                    } else if (!UserSession.getInstance().isVip()) {
                        showVipPage("ImgEditor");
                    }
                }
            });
        }
        exportDialog.setPositiveButton(allowRewardVideo ? getResources().getString(R.string.money_export) : getResources().getString(R.string.export), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name blocks the export, and the dialog stays open.
                if (TextUtils.isEmpty(exportDialog.getInputText())) {
                    showToast("请输入导出文件名称");
                    return;
                }
                // Only the first two flags decide the ad route here.
                if (notFirstExport && outOfExportTime) {
                    exportDialog.dismiss();
                    showRewardAd(new RewardCallback() {
                        @Override
                        public void onRewardClosed() {
                            // The export runs when the ad closes. The time stamp is written both
                            // on close and on a verified reward, which restarts the throttle.
                            exportImage(exportDialog.getInputText());
                            DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
                        }

                        @Override
                        public void onRewardVerified(Object data) {
                            DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
                        }
                    }, TextUtils.isEmpty(outPutName) ? getResources().getString(R.string.export_img) : outPutName);
                } else {
                    exportDialog.dismiss();
                    exportImage(exportDialog.getInputText());
                }
            }
        });
        exportDialog.setCanceledOnTouchOutside(false);
        exportDialog.setTitle(getResources().getString(R.string.export_title));
        exportDialog.setMessage(getResources().getString(R.string.export_tip));
        // the positive button needs a name: show the field for it
        exportDialog.setInputHint(getResources().getString(R.string.export_title_input_tip));
        exportDialog.show();
    }

    /**
     * Uses the exportDialog field for the confirmation. Confirming removes the long-pressed
     * sticker's own MoveLayout from moveLayout.
     */
    private void showDeleteDialog(final View view) {
        exportDialog = new InputDialogBuilder(this);
        exportDialog.create();
        exportDialog.setCancelable(false);
        exportDialog.setNegativeButton("我再想想", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportDialog.dismiss();
            }
        });
        exportDialog.setPositiveButton("确认删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportDialog.dismiss();
                moveLayout.removeView(view);
            }
        });
        exportDialog.setCanceledOnTouchOutside(false);
        exportDialog.setTitle("确认要删除？");
        exportDialog.show();
    }

    /**
     * Shows only the panel for the chosen type: 1 GPU filter, 2 presets with the add button, 3
     * param sliders, 4 shapes, 5 stickers. Types 1 and 2 also swap which image view is shown. The
     * param action (type 3) is kept at index 1 only while presets are in use: choosing 2 inserts
     * it and choosing 1 removes it.
     */
    private void updateVisibilityForType(VevEditBean bean) {
        llFilterParent.setVisibility(bean.getType() == 1
                ? View.VISIBLE : View.GONE);
        rvDefFilter.setVisibility(bean.getType() == 2
                ? View.VISIBLE : View.GONE);
        ivAdd.setVisibility(bean.getType() == 2
                ? View.VISIBLE : View.GONE);
        llParams.setVisibility(bean.getType() == 3
                ? View.VISIBLE : View.GONE);
        rvShape.setVisibility(bean.getType() == 4
                ? View.VISIBLE : View.GONE);
        rvSticks.setVisibility(bean.getType() == 5
                ? View.VISIBLE : View.GONE);
        // Needs at least two actions; with fewer it throws, and the click handler catches that.
        VevEditBean bean2 = beanList.get(1);
        // While the plain image is visible, the GPU view is first set INVISIBLE; cases 1 and 2
        // then set both views again.
        if (ivDefFilter.getVisibility() == View.VISIBLE)
            gpuimage.setVisibility(View.INVISIBLE);
        switch (bean.getType()) {
            case 1:
                tvFuncResume.setVisibility(View.VISIBLE);
                // Inside case 1 these conditions make the GPU view visible and the plain image
                // gone; case 2 gives the reverse.
                gpuimage.setVisibility(bean.getType() == 1
                        ? View.VISIBLE : View.GONE);
                ivDefFilter.setVisibility(bean.getType() == 2 ? View.VISIBLE : View.GONE);
                // Removing the param action here, and inserting it in case 2, keeps at most one
                // copy of it in the list.
                if (bean2.getType() == 3) {
                    beanList.remove(1);
                }
                bottomAdapter.setData(beanList);
                break;
            case 2:
                tvFuncResume.setVisibility(View.VISIBLE);
                gpuimage.setVisibility(bean.getType() == 1
                        ? View.VISIBLE : View.GONE);
                ivDefFilter.setVisibility(bean.getType() == 2 ? View.VISIBLE : View.GONE);
                defaultFilterAdapter.bindRecyclerView(rvDefFilter);
                if (bean2.getType() != 3) {
                    // The inserted action has type 3, so clicking it opens llParams with the
                    // colour sliders.
                    beanList.add(1, new VevEditBean(getResources().getString(R.string.tab_param), R.drawable.ic_info_color_a, 3));
                    bottomAdapter.setData(beanList);
                }
                break;
            case 3:
            case 4:
                tvFuncResume.setVisibility(View.GONE);
                break;
            case 5:
                tvFuncResume.setVisibility(View.GONE);
                // Stickers are refreshed each time their panel opens.
                stickerAdapter.refresh();
                break;
        }
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        // Hides the base activity's title bar.
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
    }
}
