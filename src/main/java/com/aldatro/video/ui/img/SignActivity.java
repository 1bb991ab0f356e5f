/*
 * Runs the signature screen: a LinePathView stroke surface over a background image chosen through
 * SignBgPicker. Its pen color, width, shadow and gradient are driven by seek bars, color lists, a
 * radio group and four ViewPager pages. Each control writes straight into linePath and, for shadow
 * or gradient, reapplies that effect right away. isLineShade is shared by the gradient list, the
 * mode buttons and the preview to choose linear or radial gradients, and showRect is shared by the
 * backdrop toggle and the export. Export crops a window screenshot to the background image area
 * and saves it as PNG on a background thread.
 */
package com.aldatro.video.ui.img;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.adapter.MyPageAdapter;
import com.aldatro.video.base.JFTBaseActivity;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.ui.editor.bitmap.ExportHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.img.signbg.OnIndexListener;
import com.aldatro.video.ui.img.signbg.SignBgPicker;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.RoundAngleImageView;
import com.aldatro.video.widget.sign.LinePathView;
import com.aldatro.video.widget.sign.MoveLayout;
import com.widget.BubbleSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import top.defaults.colorpicker.ColorPickerView;

@Route(path = "/ui/img/SignActivity")
public class SignActivity extends JFTBaseActivity {

    @BindView(R.id.bubbleSeekBar)
    BubbleSeekBar bubbleSeekBar;

    @BindView(R.id.bubbleSeekBarShadeRadius)
    BubbleSeekBar bubbleSeekBarShadeRadius;

    @BindView(R.id.bubbleSeekBarShadeX)
    BubbleSeekBar bubbleSeekBarShadeX;

    @BindView(R.id.bubbleSeekBarShadeY)
    BubbleSeekBar bubbleSeekBarShadeY;

    @BindView(R.id.ll_top_seekbar)
    LinearLayout llTopSeekbar;

    @BindView(R.id.btn_output)
    Button btnOutput;

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @BindView(R.id.iv_ad_close)
    ImageView ivAdClose;

    @BindView(R.id.video_view)
    RelativeLayout videoView;

    @BindView(R.id.linePath)
    LinePathView linePath;

    @BindView(R.id.rl_clip_container)
    RelativeLayout rlClipContainer;

    @BindView(R.id.moveLayout)
    MoveLayout moveLayout;

    @BindView(R.id.rb_duration)
    RadioButton rbDuration;

    @BindView(R.id.rb_imgs)
    RadioButton rbImgs;

    @BindView(R.id.rb_remove)
    RadioButton rbRemove;

    @BindView(R.id.iv_clean)
    ImageView ivClean;

    @BindView(R.id.ll_paint_params)
    LinearLayout llPaintParams;

    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;

    @BindView(R.id.rl_colors)
    RecyclerView rlColors;

    @BindView(R.id.bannerContainer)
    FrameLayout bannerContainer;

    @BindView(R.id.rg_function)
    RadioGroup rgFunction;

    @BindView(R.id.pagerTabStrip)
    PagerTabStrip pagerTabStrip;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.rl_painShade)
    View rlPainShade;

    @BindView(R.id.rl_painShade2)
    View rlPainShade2;

    @BindView(R.id.rv_colorsShade)
    RecyclerView rvColorsShade;

    @BindView(R.id.rv_colorsShade2)
    RecyclerView rvColorsShade2;

    @BindView(R.id.rl_signBgs)
    RelativeLayout rlSignBgs;

    @BindView(R.id.iv_signBg)
    ImageView ivSignBg;

    /**
     * True selects linear gradients and false radial ones. It is written only by the rlLine and
     * rlCircle taps and read by refreshShadeMode, updateShadePreview and the shade color list.
     */
    private boolean isLineShade = true;
    /**
     * When true, linePath shows the bg_pic backdrop and refuses new strokes; captureAndSave reads
     * it to put the matching backdrop back after capture.
     */
    private boolean showRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // Must follow setContentView, because ButterKnife looks up every @BindView id in the
        // inflated layout; a bound field used before this call is null.
        ButterKnife.bind(this);
        loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(3),300, 45);
        hideAd(bannerContainer);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        this.setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Set before the width seek bar and the pager pages read getPaintWidth and getPenColor, so
        // those controls open at width 12 and black.
        linePath.setPaintWidth(12);
        linePath.setPenColor(Color.BLACK);

        // Flips showRect. When on, drawing is switched off and bg_pic is shown behind the strokes;
        // when off, drawing is switched back on and the background is cleared. rbShowRect's
        // selected state mirrors the flag.
        rbShowRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRect = !showRect;
                rbShowRect.setSelected(showRect);
                linePath.setCanDrawLine(!showRect);
                if (showRect) {
                    linePath.setBackgroundResource(R.drawable.bg_pic);
                } else {
                    linePath.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
        //选择背景
        backgroundPicker = new SignBgPicker<>(SignActivity.this, new SignBgPicker.BgPathCallback() {
            @Override
            public void onPathSelected(String path) {
                // Any choice clears moveLayout's own color so the image in ivSignBg shows.
                // TextUtils.isEmpty treats null and "" alike, and both fall back to the pos
                // drawable.
                moveLayout.setBackgroundColor(Color.TRANSPARENT);
                if (!TextUtils.isEmpty(path)) {
                    loadImage(ivSignBg, path, -1);
                } else {
                    ivSignBg.setImageResource(R.drawable.pos);
                }
            }
        });

        // Runs after the pen defaults above, so its color and width pages start from them.
        initPagerTabs();

        // 设置容器
        backgroundPicker.attachTo(rlSignBgs);


        // Both lists show CUSTOMCOLORLIST: with true a tap sets the pen color, with false it sets
        // the shadow color. rvColorsShade2 instead collects up to three gradient colors.
        initPenColorList(rlColors, true);
        initPenColorList(rvColorsShade, false);
        initShadeColorList(rvColorsShade2);

        // Each shadow seek bar starts from linePath's current value, and every change writes the
        // float back and calls applyShadowLayer. These react in onProgressChanged, while the
        // copies in createShadowPage react only in getProgressOnActionUp.
        bubbleSeekBarShadeRadius.setProgress(linePath.getShadowRadio());
        bubbleSeekBarShadeRadius.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bar, progress, progressFloat, fromUser);
                linePath.setShadowRadio(progressFloat);
                linePath.applyShadowLayer();
            }
        });
        bubbleSeekBarShadeX.setProgress(linePath.getShadowDx());
        bubbleSeekBarShadeX.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bar, progress, progressFloat, fromUser);
                linePath.setShadowDx(progressFloat);
                linePath.applyShadowLayer();
            }
        });
        bubbleSeekBarShadeY.setProgress(linePath.getShadowDy());
        bubbleSeekBarShadeY.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bar, progress, progressFloat, fromUser);
                linePath.setShadowDy(progressFloat);
                linePath.applyShadowLayer();
            }
        });

        // Each checked id shows at most one of the three panels. Any other id, such as
        // rb_duration, or -1 from a cleared group, hides all three.
        rgFunction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rlPainShade.setVisibility(checkedId == R.id.rb_shade ? View.VISIBLE : View.GONE);
                rlPainShade2.setVisibility(checkedId == R.id.rb_shade2? View.VISIBLE : View.GONE);
                rlSignBgs.setVisibility(checkedId == R.id.rb_imgs? View.VISIBLE : View.GONE);
            }
        });


        // Runs once so that linePath's gradient, the indicator images and the preview all match
        // the starting linear mode.
        refreshShadeMode();


        // 设置渐变
        rlCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rlCircle picks radial mode and rlLine linear; refreshShadeMode then swaps the
                // indicator, reapplies the gradient and redraws the preview.
                isLineShade = false;
                refreshShadeMode();
            }
        });
        rlLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLineShade = true;
                refreshShadeMode();
            }
        });

        // Seeded from the width 12 set above. Only the integer progress reaches setPaintWidth;
        // progressFloat is ignored.
        bubbleSeekBar.setProgress(linePath.getPaintWidth());
        bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bar, progress, progressFloat, fromUser);
                linePath.setPaintWidth(progress);
            }
        });
    }

    /**
     * Created and attached to rlSignBgs in bindListeners; it is null until then.
     */
    private SignBgPicker backgroundPicker;

    /**
     * Fills rv with a horizontal ColorAdapter over CUSTOMCOLORLIST. isPen picks the row layout
     * (item_list_colors for the pen, item_list_color otherwise) and becomes the adapter's
     * penColor, which decides whether a tap sets the stroke color or the shadow color.
     */
    private void initPenColorList(RecyclerView rv, boolean isPen) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);
        //设置适配器
        final ColorAdapter adapter = new ColorAdapter(this, this, Arrays.asList(VevEditBean.CUSTOMCOLORLIST), new int[]{isPen ? R.layout.item_list_colors : R.layout.item_list_color}, isPen);
        rv.setAdapter(adapter);
    }

    /**
     * Builds a multi-select list of gradient colors. Tapping a row toggles it, with at most three
     * selected at a time, and each change rewrites linePath's shadow colors, reapplies the current
     * mode's gradient and refreshes the preview.
     */
    private void initShadeColorList(RecyclerView rv) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);
        //设置适配器
        RecyclerAdapter<String> adapter = new RecyclerAdapter<String>(this, Arrays.asList(VevEditBean.CUSTOMCOLORLIST), new int[]{R.layout.item_list_color}) {

            // Rows are keyed as strings, e.g. position 2 as "2", so contains and remove always
            // compare by value.
            private List<String> selectedKeys = new ArrayList<>();
            @Override
            protected void convert(final RecyclerViewHelper holder, final String item) {
                holder.setBackgroundColor2(R.id.t_color, Color.parseColor(item));
                holder.setVisible(R.id.selected, selectedKeys.contains("" + holder.getItemPosition()));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            List<Integer> shadeColors = linePath.getShadowColors();
                            if (selectedKeys.contains("" + holder.getItemPosition())) {
                                //当前已是选中状态
                                selectedKeys.remove("" + holder.getItemPosition());
                                // Integer.valueOf forces List.remove(Object), which drops the
                                // first entry equal to this color. With the bare int, remove(int)
                                // would take the color as an index, e.g. opaque black -16777216,
                                // and throw IndexOutOfBoundsException.
                                shadeColors.remove(Integer.valueOf(Color.parseColor(item)));
                            } else {
                                // With three rows already selected, a fourth tap only shows the
                                // limit toast and returns: neither selectedKeys nor the colors
                                // change, and nothing is redrawn.
                                if (selectedKeys.size() >= 3) {
                                    showToast("最多选中3个颜色");
                                    return;
                                }
                                selectedKeys.add("" + holder.getItemPosition());
                                shadeColors.add(Color.parseColor(item));
                            }
                            linePath.setShadowColors(shadeColors);
                            // isLineShade chooses the gradient kind; the preview and list then
                            // redraw so the check marks follow selectedKeys.
                            if (!isLineShade) {
                                linePath.applyDefaultRadialGradient();
                            } else {
                                linePath.applyDefaultLinearGradient();
                            }
                            updateShadePreview();
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            LogUtils.exception(logTag, e);
                        }

                    }
                });
            }

        };
        rv.setAdapter(adapter);
    }

    /**
     * Adds each title and page in the same order, because MyPageAdapter receives them as two
     * parallel lists. The color and width pages copy linePath's values at this moment.
     */
    private void initPagerTabs() {
        pagerTabStrip.setBackgroundColor(Color.TRANSPARENT);
        pagerTabStrip.setTextColor(Color.WHITE);// 设置标题颜色
        pagerTabStrip.setTabIndicatorColor(Color.TRANSPARENT);
        pagerTabStrip.setTextSpacing(1);// 设置标题间间距
        pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);


        List<String> titleList = new ArrayList<>();
        List<View> viewList = new ArrayList<>();

        titleList.add("画笔颜色");
        // The listener gets the picked ARGB color, not a position, and passes it to setPenColor.
        // Color.BLACK is the value the clear button sends.
        viewList.add(createPenColorPage(linePath.getPenColor(), Color.BLACK, new OnIndexListener() {
            @Override
            public void onIndexSelected(int index) {
                linePath.setPenColor(index);
            }
        }));

        titleList.add("画笔大小");
        viewList.add(createWidthPage(linePath.getPaintWidth()));

        titleList.add("画笔阴影");
        viewList.add(createShadowPage());


        titleList.add("画笔渐变");
        viewList.add(createGradientPage());

        // A limit of 5 exceeds the four pages, so ViewPager keeps every page alive along with its
        // listeners while the user swipes.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new MyPageAdapter(viewList, titleList));

    }

    /**
     * Makes a 25 by 30 dp palette tile with a 5 dp end margin. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse, so every CUSTOMCOLORLIST entry must
     * be a valid color.
     */
    private View createColorSwatch(String selectedColor) {
        View swatch = new View(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dipToPx(SignActivity.this, 25),
                DensityUtils.dipToPx(SignActivity.this, 30));
        layoutParams.setMarginEnd(DensityUtils.dipToPx(this, 5));

        swatch.setBackgroundColor(Color.parseColor(selectedColor));
        swatch.setLayoutParams(layoutParams);
        return swatch;
    }

    /**
     * The picker starts at color and reports every picked color to listener and to the ivTextColor
     * preview. Both color and defIndex are ARGB ints; defIndex is what the clear button applies.
     * With a null listener, picking only updates the preview and clear does nothing.
     */
    private View createPenColorPage(int color, int defIndex, OnIndexListener listener) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_select_color, null);
        RoundAngleImageView ivTextColor = rootView.findViewById(R.id.iv_text_color);
        ivTextColor.setBackgroundColor(color);
        ColorPickerView colorPickerView = rootView.findViewById(R.id.colorPickerView);
        colorPickerView.setInitialColor(color);
        colorPickerView.subscribe((selectedColor, fromUser, shouldPropagate) -> {
            if (listener != null) {
                listener.onIndexSelected(selectedColor);
            }
            ivTextColor.setBackgroundColor(selectedColor);
        });

        View tv_reset = rootView.findViewById(R.id.tv_reset);
        // Reset is hidden. Its handler puts color back into the picker and preview and does not
        // call listener itself.
        tv_reset.setVisibility(View.GONE);

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPickerView.setInitialColor(color);
                ivTextColor.setBackgroundColor(color);
            }
        });
        rootView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndexSelected(defIndex);
                    ivTextColor.setBackgroundColor(defIndex);
                }
            }
        });
        return rootView;
    }


    /**
     * Builds a gradient color sequence, with the switch choosing radial (on) or linear (off)
     * independently of isLineShade. A palette tap appends its color to linePath's shadow colors
     * and adds a matching tile to ll_colors_all; tapping that tile removes it and one equal color.
     * Every change reapplies the gradient for the switch's mode.
     */
    private View createGradientPage() {
        View rootView = getLayoutInflater().inflate(R.layout.layout_line_gradient, null);

        LinearLayout ll_colors = rootView.findViewById(R.id.ll_colors);
        LinearLayout ll_colors_all = rootView.findViewById(R.id.ll_colors_all);
        Switch aSwitch = rootView.findViewById(R.id.sw_switch);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only touch toggles pass. A setChecked call from code leaves the button unpressed
                // and is ignored.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    linePath.applyDefaultRadialGradient();
                } else {
                    linePath.applyDefaultLinearGradient();
                }
            }
        });

        ll_colors.removeAllViews();
        for (String selectedColor : VevEditBean.CUSTOMCOLORLIST) {
            View swatch = createColorSwatch(selectedColor);
            ll_colors.addView(swatch);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Integer> curShadowColors = linePath.getShadowColors();
                    // Radial mode accepts at most two colors; linear mode has no limit here.
                    // Example: with the switch on and [red, blue] held, the tap shows the toast
                    // and adds nothing; with the switch off, the same tap adds a third color.
                    if (aSwitch.isChecked() && curShadowColors.size() >= 2) {
                        showToast("最多选两个颜色");
                        return;
                    }
                    View swatch = createColorSwatch(selectedColor);
                    ll_colors_all.addView(swatch);
                    Integer curSelectedColor = Color.parseColor(selectedColor);
                    curShadowColors.add(curSelectedColor);
                    swatch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ll_colors_all.removeView(swatch);
                            // curSelectedColor is an Integer, so remove(Object) drops the first
                            // equal color. Tapping one palette tile twice adds two entries, and
                            // each added tile removes one of them.
                            curShadowColors.remove(curSelectedColor);
                            if (aSwitch.isChecked()) {
                                linePath.applyDefaultRadialGradient();
                            } else {
                                linePath.applyDefaultLinearGradient();
                            }
                        }
                    });
                    if (aSwitch.isChecked()) {
                        linePath.applyDefaultRadialGradient();
                    } else {
                        linePath.applyDefaultLinearGradient();
                    }

                }
            });
        }


        return rootView;
    }

    /**
     * Sets linePath's shadow color from palette tiles, with a preview, and its radius and offsets
     * from three seek bars. These local seek bars hide the bound fields of the same names inside
     * this method, and they apply values only on getProgressOnActionUp.
     */
    private View createShadowPage() {
        View shadow = getLayoutInflater().inflate(R.layout.layout_line_shadow, null);
        LinearLayout mLLColor = shadow.findViewById(R.id.ll_colors);
        ImageView ivTextColor = shadow.findViewById(R.id.iv_text_color);
        ivTextColor.setBackgroundColor(linePath.getShadowColor());
        // Clears any tiles already in the layout, so the row holds exactly one tile per
        // CUSTOMCOLORLIST entry.
        mLLColor.removeAllViews();
        for (String selectedColor : VevEditBean.CUSTOMCOLORLIST) {
            View swatch = createColorSwatch(selectedColor);
            mLLColor.addView(swatch);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linePath.setShadowColor(Color.parseColor(selectedColor));
                    ivTextColor.setBackgroundColor(Color.parseColor(selectedColor));
                    linePath.applyShadowLayer();
                }
            });
        }

        BubbleSeekBar bubbleSeekBarShadeRadius = shadow.findViewById(R.id.bubbleSeekBarShadeRadius);
        bubbleSeekBarShadeRadius.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bar, int progress, float progressFloat) {
                super.getProgressOnActionUp(bar, progress, progressFloat);
                linePath.setShadowRadio(progressFloat);
                linePath.applyShadowLayer();
            }
        });

        BubbleSeekBar bubbleSeekBarShadeX = shadow.findViewById(R.id.bubbleSeekBarShadeX);
        bubbleSeekBarShadeX.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bar, int progress, float progressFloat) {
                super.getProgressOnActionUp(bar, progress, progressFloat);
                linePath.setShadowDx(progressFloat);
                linePath.applyShadowLayer();
            }
        });

        BubbleSeekBar bubbleSeekBarShadeY = shadow.findViewById(R.id.bubbleSeekBarShadeY);
        bubbleSeekBarShadeY.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bar, int progress, float progressFloat) {
                super.getProgressOnActionUp(bar, progress, progressFloat);
                linePath.setShadowDy(progressFloat);
                linePath.applyShadowLayer();
            }
        });
        return shadow;
    }

    /**
     * The seek bar starts at paintWidth and sets the integer width only on release, while the
     * bound width seek bar applies it on every progress change.
     */
    private View createWidthPage(int paintWidth) {
        View rootView = getLayoutInflater().inflate(R.layout.layout_line_width, null);
        TextView textView = rootView.findViewById(R.id.top_seek);
        textView.setText("画笔大小");
        BubbleSeekBar bubbleSeekBar = rootView.findViewById(R.id.bubbleSeekBar);
        bubbleSeekBar.setProgress(paintWidth);
        bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bar, int progress, float progressFloat) {
                super.getProgressOnActionUp(bar, progress, progressFloat);
                linePath.setPaintWidth(progress);
            }
        });
        return rootView;
    }

    private void saveImage(String title) {
        captureAndSave(title);
    }

    /**
     * Screenshots the whole window, crops the signature background area, then saves it as PNG on
     * a background thread.
     */
    private void captureAndSave(String title) {
        // 获取当前屏幕
        View rootView = this.getWindow().getDecorView();
        try {
            // Removes the bg_pic backdrop so it does not appear in the captured image. It is
            // restored on the main thread once the region is cropped.
            linePath.setBackgroundColor(Color.TRANSPARENT);
            // The drawing cache stays enabled until the region is cropped from screenShot.
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache();
            Bitmap screenShot = rootView.getDrawingCache();
            // No screenshot means nothing is cropped or saved. The return still passes through
            // finally, which restores the backdrop and disables the cache.
            if (screenShot == null) {
                return;
            }

            // Size and position are read here, on the main thread, before the background task runs.
            int bgWidth = ivSignBg.getWidth();
            int bgHeight = ivSignBg.getHeight();
            int[] bgLocation = new int[2];
            ivSignBg.getLocationOnScreen(bgLocation);

            int rlHeight = rlMainVideo.getHeight();
            int[] rlLoc = new int[2];
            rlMainVideo.getLocationOnScreen(rlLoc);
            int rlY = rlLoc[1];
            // The crop starts at the background image's screen position, with each coordinate
            // raised to at least 1 and y kept no higher than rlMainVideo's top. Example: image at
            // (0, 200) sized 1080 by 1300, rlMainVideo at y 150 with height 1200, and a screenshot
            // 1080 wide. Then widthX is 1, heightY and realY are 200, 1 + 1080 > 1080 gives
            // realWidth 1079, and realHeight is min(1300, 1200) = 1200, so a 1079 by 1200 bitmap
            // is cut from (1, 200).
            int widthX = bgLocation[0] < 1 ? 1 : bgLocation[0];
            int heightY = bgLocation[1] < 1 ? 1 : bgLocation[1];
            int realY = rlY > heightY ? rlY : heightY;
            int realWidth = widthX + bgWidth > screenShot.getWidth() ? (bgWidth - widthX) : bgWidth;
            int realHeight = bgHeight > rlHeight ? rlHeight : bgHeight;
            Bitmap bitmap = Bitmap.createBitmap(screenShot, widthX, realY, realWidth, realHeight);

            // 在后台保存签名区域
            MainThreadHelper.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // Example: the title "sign" is saved as sign.png in
                    // FileUtils.getTmpDownloadDir(), and that joined path is then handed to
                    // MediaSaveHelper as a png file.
                    String name = title + ".png";
                    String subpath = FileUtils.getTmpDownloadDir();
                    MediaFileUtils.saveBitmap(SignActivity.this, bitmap, subpath, name);
                    MediaSaveHelper.saveMediaFile(FileUtils.joinPaths(subpath, name), SignActivity.this, "png");
                }
            });

        } catch (Exception e) {
            // Any failure is logged instead of crashing the activity, for example
            // IllegalArgumentException from createBitmap when the rectangle runs past the
            // screenshot.
            LogUtils.exception(logTag, e);
        } finally {
            // The backdrop restore and cache release happen on the main thread, after the
            // region is cropped.
            if (showRect) {
                linePath.setBackgroundResource(R.drawable.bg_pic);
            } else {
                linePath.setBackgroundColor(Color.TRANSPARENT);
            }
            rootView.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Takes the gradient type from isLineShade. The colors are replaced only when linePath reports
     * more than two default colors; with two or fewer, only the type changes and the previous
     * colors stay. A background that is not a GradientDrawable throws ClassCastException, which is
     * logged.
     */
    private void updateShadePreview() {
        try {
            GradientDrawable bg = (GradientDrawable) vShadePreview.getBackground();
            bg.setGradientType(isLineShade ? GradientDrawable.LINEAR_GRADIENT : GradientDrawable.RADIAL_GRADIENT);
            if (linePath.getDefaultColors().length > 2) {
                bg.setColors(linePath.getDefaultColors());
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * ButterKnife binds these fields in the same bind call as the ones above, wherever they sit in
     * the class, so bindListeners can use rlCircle, rlLine and rbShowRect.
     */
    @BindView(R.id.iv_radial_shade_bg)
    ImageView circleShadeBg;

    @BindView(R.id.iv_line_shade_bg)
    ImageView lineShadeBg;

    @BindView(R.id.rl_circle)
    RelativeLayout rlCircle;

    @BindView(R.id.rl_line)
    RelativeLayout rlLine;

    @BindView(R.id.v_shade_preview)
    View vShadePreview;

    @BindView(R.id.rb_show_rect)
    ImageView rbShowRect;


    /**
     * Every change of isLineShade goes through here. It shows the indicator image that matches the
     * mode, reapplies the matching default gradient on linePath and redraws the preview.
     */
    private void refreshShadeMode() {
        lineShadeBg.setVisibility(isLineShade ? View.VISIBLE : View.GONE);
        circleShadeBg.setVisibility(isLineShade ? View.GONE : View.VISIBLE);
        if (!isLineShade) {
            linePath.applyDefaultRadialGradient();
        } else {
            linePath.applyDefaultLinearGradient();
        }
        updateShadePreview();
    }


    /**
     * Confirming the dialog finishes the activity; cancelling leaves it open with the drawing
     * kept.
     */
    private void showExitDialog() {
        InputDialog inputDialog = new InputDialog(SignActivity.this, new InputDialog.InputCallback() {
            @Override
            public void sure(String input) {
                finish();
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.EXIT, false);
        inputDialog.show();
    }

    /**
     * Runs the base class's onViewClick first. Then iv_close finishes right away, btn_output opens
     * the export dialog and saves the image under the returned title, and iv_clean clears
     * linePath.
     */
    @OnClick({R.id.iv_close, R.id.btn_output, R.id.iv_clean})
    public void onViewClicked(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            //导出图片
            case R.id.btn_output:
                ExportHelper.getInstance().showExportDialog(UserSession.getInstance().getAdText(1), this, new ExportHelper.ExportCallback() {
                    @Override
                    public void onExported(String title) {
                        saveImage(title);
                    }
                });
                break;
            case R.id.iv_clean:
                //清空画笔
                linePath.clear();
                break;
        }
    }
}
