/*
 * Runs the app's home screen. It shows a five-column grid of tool cells whose taps lead to media
 * pickers, popups or other screens, a top panel whose height the user drags open or shut, a
 * two-step arrow guide on first launch, and header icons for login, VIP, settings and favourites.
 * Touches on the bottom strip and touches forwarded by NewMainHelper both go to one
 * SlideTouchListener. That listener resizes vTopScroll live and, on release, posts either the
 * expand task or the collapse task; these animate to maxTopHeight or 0 and set NewMainHelper's
 * touch flag. Network replies reach onResponseSuccess, which checks the response type and fills
 * the category pager, offers an update, or stores the user profile. Several tool flows store the
 * picked media in a field before opening a popup whose listener reads that field later.
 */
package com.aldatro.video.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.hzw.doodle.DoodleParams;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basemodule.cache.DataCache;
import com.base.networkmodule.f.RequestOptions;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.JFTBaseActivity;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.CheckVersionBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.model.ToolCell;
import com.aldatro.video.model.UserInfoBean;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.WxLoginEvent;
import com.aldatro.video.model.WxLogoutEvent;
import com.aldatro.video.model.WxPayEvent;
import cn.hzw.doodle.DoodleActivity;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.editor.helper.EditorHelper;
import com.aldatro.video.ui.audiofx.ImageSegmenter;
import com.aldatro.video.ui.edit.imagefix.ConvertFileManager;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.LoadingDialogUtils;
import com.aldatro.video.utils.ImageSaver;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ForegroundPreviewDialog;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.RoundAngleImageView;
import com.aldatro.video.widget.UpdateDialogFragment;
import com.aldatro.video.widget.popwindow.MusicPopWindow;
import com.aldatro.video.widget.popwindow.SeekBarPopWindow;
import com.aldatro.video.widget.popwindow.TimerPopWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers this activity under the router path "/ui/MainActivity", so other screens can reach it
 * by that path rather than by class.
 */
@Route(path = "/ui/MainActivity")
public class NewMainActivity extends JFTBaseActivity {
    @BindView(R.id.rv_grid)
    RecyclerView rvGrid;
    @BindView(R.id.ll_cut_right)
    LinearLayout llCutRight;
    @BindView(R.id.iv_vip)
    ImageView ivVip;
    @BindView(R.id.riv_login)
    RoundAngleImageView rivLogin;

    @BindView(R.id.riv_login_touxiang)
    RoundAngleImageView rivLoginTouxiang;

    @BindView(R.id.main_ll_bottom)
    LinearLayout mainLlBottom;

    @BindView(R.id.rv_types)
    RecyclerView rvTypes;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.riv_slide_line)
    View rivSlideLine;
    @BindView(R.id.ll_top_view)
    View llTopView;
    /**
     * Adapter for the tool grid. It is assigned once in initToolGrid.
     */
    private RecyclerAdapter<ToolCell> toolAdapter;
    /**
     * The one drag handler shared by mainLlBottom and the NewMainHelper callback, so both touch
     * sources update the same downY and lastY state. It is created in initViews.
     */
    private SlideTouchListener slideListener;
    /**
     * Upper bound in pixels for the top panel's height. It starts at 0, is set to 200dp in
     * initViews and is raised to llTopView's measured height once layout is known. Every drag and
     * animation clamps to it or divides by it.
     */
    private int maxTopHeight = 0;

    @BindView(R.id.v_top)
    View vTop;
    @BindView(R.id.v_top_scroll)
    View vTopScroll;

    /**
     * Latest category response, passed whole to NewMainHelper.setup.
     */
    private PhotoMovieCategoryBean categoryBean;

    @BindView(R.id.rl_guide1)
    RelativeLayout rlGuide1;

    @BindView(R.id.rl_guide2)
    RelativeLayout rlGuide2;

    @BindView(R.id.rl_animGuide)
    RelativeLayout rlAnimGuide;

    @BindView(R.id.iv_arrow_up)
    ImageView ivArrowUp;

    @BindView(R.id.iv_arrow_down)
    ImageView ivArrowDown;

    @BindView(R.id.iv_arrow_down2)
    ImageView ivArrowDown2;
    /**
     * Video chosen in the tool-7 flow. Each new pick overwrites it, so the duration popup always
     * acts on the latest choice.
     */
    private LocalMedia selectedMedia;
    /**
     * Built again on every showEditPopup call, so its listener captures that call's list of paths.
     */
    private TimerPopWindow editPopup;
    /**
     * Created on the first tool-11 tap and reused after that.
     */
    private MusicPopWindow toolPopup;
    private TimerPopWindow durationPopup;
    /**
     * Video chosen in the tool-5 flow. It stays set until the next pick, and every slider change
     * on speedPopup uses it.
     */
    private LocalMedia speedMedia;
    private SeekBarPopWindow speedPopup;

    @BindView(R.id.rl_ads)
    RelativeLayout rlAds;

    @BindView(R.id.iv_setting)
    ImageView ivSetting;

    @BindView(R.id.iv_my_collect)
    ImageView ivMyCollect;

    @BindView(R.id.iv_guild_edit)
    ImageView ivGuildEdit;
    /**
     * Built on the first VIP tap and reused after that, so its title and message are set only
     * once.
     */
    private InputDialog exitDialog;
    /**
     * The height animation currently running, if any. Each expand or collapse task cancels it
     * before starting its own, so two animators never write lp.height at the same time.
     */
    private ValueAnimator topAnimator;
    /**
     * Every animator started by startBounceAnimation, kept so the infinite bounces can be stopped
     * when the guide closes or the activity is destroyed.
     */
    private final List<Animator> guideAnimators = new ArrayList<>();


    /**
     * Turns vertical finger movement into top-panel height changes. downY marks where the gesture
     * began, and lastY marks the last point at which a height step was applied.
     */
    private class SlideTouchListener implements View.OnTouchListener {
        private float downY;
        private float lastY;

        @Override
        public boolean onTouch(View view, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastY = e.getRawY();
                    downY = e.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float y = e.getRawY();
                    float dely = y - lastY;
                    // A step of 10px or less is ignored and lastY is not moved, so small moves add
                    // up from the old lastY. For example, moves of 6px and then 7px apply a single
                    // 13px step.
                    if (Math.abs(dely) > 10) {
                        dragTopBy(dely);
                        lastY = y;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Measured from the touch-down point over the whole gesture, not from the last
                    // step, so settleTopDrag judges the full swipe.
                    float offY = e.getRawY() - downY;
                    settleTopDrag(offY);
                    break;
                }
            }
            // Returns true for every event, so this view keeps receiving the MOVE and UP events of
            // the gesture it started.
            return true;
        }
    }

    /**
     * Snaps the panel after release. A swipe longer than 20dp completes in its own direction; a
     * shorter swipe does the opposite. At density 2 the threshold is 40px: offY +60 expands, +30
     * collapses, -30 expands and -60 collapses. An offY of exactly 0 takes the upward branch and
     * expands.
     */
    private void settleTopDrag(float offY) {
        vTopScroll.getLayoutParams();
        float threshold = DensityUtils.dpToPx(this, 20.0F);
        if (offY > 0) {   //下滑
            if (Math.abs(offY) > threshold) {
                postExpandTop();
            } else {
                postCollapseTop();
            }
        } else {    //上滑
            if (Math.abs(offY) > threshold) {
                postCollapseTop();
            } else {
                postExpandTop();
            }
        }
    }

    /**
     * Cancels any earlier posting of the collapse task through MainThreadHelper and then posts it
     * again.
     */
    private void postCollapseTop() {
        MainThreadHelper.getInstance().cancel(collapseTopTask);
        MainThreadHelper.getInstance().runOnMain(collapseTopTask);
    }

    /**
     * Same pattern as postCollapseTop, for the expand task.
     */
    private void postExpandTop() {
        MainThreadHelper.getInstance().cancel(expandTopTask);
        MainThreadHelper.getInstance().runOnMain(expandTopTask);
    }

    /**
     * Adds the step to the panel's current height and clamps the result to the range 0 to
     * maxTopHeight. For example, height 150, max 400 and step -200 give -50, which clamps to 0.
     * The slide line then fades as the panel opens: alpha is 1 at height 0, 0.625 at 150 of 400,
     * and 0 at full height.
     */
    private void dragTopBy(float dely) {
        View top = vTopScroll;
        ViewGroup.LayoutParams lp = top.getLayoutParams();
        lp.height = (int) (lp.height + dely);
        if (lp.height < 0) {
            lp.height = 0;
        } else if (lp.height > maxTopHeight) {
            lp.height = maxTopHeight;
        }
        top.setLayoutParams(lp);
        rivSlideLine.setAlpha(1 - lp.height / (float) maxTopHeight);
    }

    /**
     * Animates the panel from its current height down to 0. When it ends, NewMainHelper's touch
     * flag is set to true.
     */
    private Runnable collapseTopTask = new Runnable() {
        @Override
        public void run() {
            View top = vTopScroll;
            ViewGroup.LayoutParams lp = top.getLayoutParams();
            int startH = lp.height;
            // Built with ofFloat, so getAnimatedValue returns a Float and the cast in the update
            // listener holds.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(startH, 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float height = (float) animation.getAnimatedValue();
                        // lp is the object read when the task started. Each frame changes it and
                        // hands it back through setLayoutParams, which asks the view to lay out
                        // again.
                        lp.height = (int) height;
                        rivSlideLine.setAlpha(1 - lp.height / (float) maxTopHeight);
                        top.setLayoutParams(lp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    NewMainHelper.getInstance().setTouchEnabled(true);
                }
            });
            // Duration scales with the distance left to travel: a full-height panel takes 500ms,
            // and 100px of 400 takes 125ms. At height 0 the duration is 0.
            valueAnimator.setDuration((long) ((startH / (float) maxTopHeight) * 500));
            // Stops an expand still in flight; otherwise both animators would keep overwriting the
            // height.
            if (topAnimator != null) {
                topAnimator.cancel();
            }
            topAnimator = valueAnimator;
            valueAnimator.start();
        }
    };

    /**
     * Animates the panel from its current height up to maxTopHeight. When it ends, NewMainHelper's
     * touch flag is set to false, the opposite of the collapse task.
     */
    private Runnable expandTopTask = new Runnable() {
        @Override
        public void run() {
            View top = vTopScroll;
            ViewGroup.LayoutParams lp = top.getLayoutParams();
            int startH = lp.height;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(startH, maxTopHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float height = (float) animation.getAnimatedValue();
                        lp.height = (int) height;
                        rivSlideLine.setAlpha(1 - lp.height / (float) maxTopHeight);
                        top.setLayoutParams(lp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    NewMainHelper.getInstance().setTouchEnabled(false);
                }
            });
            // Duration is proportional to the gap that remains: from 100 of 400 it takes 375ms,
            // and a panel already at full height gets 0ms.
            valueAnimator.setDuration((long) (((maxTopHeight - startH) / (float) maxTopHeight) * 500));
            if (topAnimator != null) {
                topAnimator.cancel();
            }
            topAnimator = valueAnimator;
            valueAnimator.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new2);
        // Binding has to come after setContentView, because the annotated fields are looked up in
        // activity_main_new2.
        ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        // Stops the infinite guide animators before teardown, so they do not keep running against
        // this activity's views.
        cancelGuideAnimations();
        super.onDestroy();
    }

    /**
     * Cancels every animator and then clears the list, so a second call does nothing.
     */
    private void cancelGuideAnimations() {
        for (Animator a : guideAnimators) {
            a.cancel();
        }
        guideAnimators.clear();
    }

    /**
     * One click handler for the header ids. The favourites and guide-edit branches call the base
     * handler first; the others do not.
     */
    @Override
    @OnClick({R.id.riv_login, R.id.iv_vip, R.id.iv_setting, R.id.ll_cut_right, R.id.iv_my_collect, R.id.iv_guild_edit})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_my_collect:
                super.onViewClick(view);
                ARouter.getInstance().build("/ui/img/views/MyCollectActivity").navigation();
                break;
            case R.id.iv_setting:
                ARouter.getInstance().build("/ui/other/SettingActivity").navigation();
                break;
            case R.id.iv_vip:
                showVipAdDialog();
                break;

            case R.id.iv_guild_edit:
                super.onViewClick(view);
                // Lets the user pick up to 9 videos and sends all of their local paths to the
                // editor as "type_all_urls". Any exception while building the list is caught and
                // printed, so the user stays on this screen.
                MediaFileUtils.pickVideo(this, 9, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        try {
                            ArrayList<String> paths = new ArrayList<>();
                            for (LocalMedia lm : ((List<LocalMedia>) list)) {
                                paths.add(lm.getLocalPath());
                            }
                            ARouter.getInstance().build("/ui/editor/EditorActivity")
                                    .withStringArrayList("type_all_urls", paths)
                                    .navigation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            case R.id.riv_login:
                // A tap on the login icon starts login only for a guest; when already logged in it
                // does nothing.
                if (!isLoggedIn()) {
                    requestLogin(false);
                }
                break;
        }

    }

    /**
     * Confirming the dialog asks a guest to log in (passing true), or opens the VIP page for a
     * logged-in user who is not a VIP. The dialog is dismissed in every case. The message view is
     * limited to 5 lines.
     */
    private void showVipAdDialog() {
        if (exitDialog == null) {
            exitDialog = new InputDialog(this, new InputDialog.InputCallback() {
                @Override
                public void cancel() {
                }

                @Override
                public void sure(String result) {
                    if (!isLoggedIn()) {
                        requestLogin(true);
                    } else if (!UserSession.getInstance().isVip()) {
                        showVipPage(null);
                    }
                    exitDialog.dismiss();
                }
            }, InputDialog.DialogType.EXIT, false);
            exitDialog.setTitleText("会员去广告");
            exitDialog.setMessageText("1.升级会员可消除导出等相关广告，可免费使用所有VIP模版 \n" + "2.升级成功后可能存在一定延时.\n" + "3.暂不支持退款，如有疑问请联系客服QQ:123456789 谢谢🙏");
            exitDialog.getMessageView().setMaxLines(5);
        }
        exitDialog.show();
    }

    /**
     * Sets up the grid, the popups and the llCutRight touch handling before anything is posted,
     * then schedules the ad check, shows the guide if needed and starts a background preload.
     */
    @Override
    public void initData() {
        super.initData();
        initToolGrid();
        initPopups();
        onTouchListener(llCutRight);

        MainThreadHelper.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean notFirstOpen = getSharedConfig().getBoolean("isNoFirstOpen");
                boolean adsOutOfTime = MediaUtils2.isThrottleExpired("isChaPinOutOfTime");
                // The full-screen ad loads only when ads are enabled, this is not the first
                // launch, and the throttle stored under "isChaPinOutOfTime" has expired. The
                // current time is saved straight away, so the next throttle window starts from
                // this display.
                if (isAdEnabled() && notFirstOpen && adsOutOfTime) {
                    loadFullScreenAd();
                    DataCache.getInstance().putLong("isChaPinOutOfTime", System.currentTimeMillis());
                }
            }
        });
        showMainGuideIfNeeded();

        // MediaFileUtils.preload runs through MainThreadHelper's background path, not on the UI
        // thread.
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                MediaFileUtils.preload();
            }
        });
    }

    /**
     * Both popups are created once and reused. Their listeners read selectedMedia and speedMedia,
     * which the matching tool flows set just before showing them.
     */
    private void initPopups() {
        durationPopup = new TimerPopWindow(this, new TimerPopWindow.TimerListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onTimeSelected(int seconds) {
                // The popup's length in seconds goes to makeGif. selectedMedia must already be set, which case 7 of handleToolClick does before
                // showing this popup.
                EditorHelper.getInstance().cutVideo(NewMainActivity.this, selectedMedia.getLocalPath(), seconds, new EditorHelper.OnResultListener() {
                    @Override
                    public void onResult(String outputPath, String message) {

                    }
                });
            }
        });

        speedPopup = new SeekBarPopWindow(this, new SeekBarPopWindow.OnValueChangeListener() {
            @Override
            public void onValueChange(float speed) {
                // Called on every slider change, not once at the end, and each call passes the
                // current speedMedia and the new speed.
                EditorHelper.getInstance().adjustMedia(NewMainActivity.this, speedMedia, speed);
            }
        });
    }

    /**
     * Returns at once if "hasShowMainGuild" is stored. Otherwise it shows the overlay with two
     * arrows bouncing in opposite phase, and a tap moves on to the second step. The flag is
     * written only when the second step is dismissed, so leaving the app partway through shows the
     * guide again on the next launch.
     */
    private void showMainGuideIfNeeded() {
        boolean isShown = getSharedConfig().getBoolean("hasShowMainGuild");
        if (isShown) {
            return;
        }
        rlAnimGuide.setVisibility(View.VISIBLE);
        startBounceAnimation(ivArrowUp, 100, false);
        startBounceAnimation(ivArrowDown, 100, true);

        rlAnimGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecondGuide();
            }
        });
    }

    /**
     * Swaps the first guide panel for the second and starts a third arrow. Tapping the panel hides
     * the whole overlay, stops every guide animator and saves the flag.
     */
    private void showSecondGuide() {
        rlGuide2.setVisibility(View.VISIBLE);
        rlGuide1.setVisibility(View.GONE);

        startBounceAnimation(ivArrowDown2, 100, true);

        rlGuide2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlAnimGuide.setVisibility(View.GONE);
                cancelGuideAnimations();
                getSharedConfig().putBoolean("hasShowMainGuild", true);
            }
        });
    }

    /**
     * Moves the target along translationY through keyframes of ±20px over 1000ms; with isUp true
     * it starts at -20. Both the animator and the set that wraps it with the start delay go into
     * guideAnimators, so cancelGuideAnimations stops both.
     */
    @SuppressLint("WrongConstant")
    private void startBounceAnimation(View target, int delay, boolean isUp) {
        List<Animator> animatorList = new ArrayList<>();
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", isUp ? new float[]{-20.0f, 20, -20} : new float[]{20.0f, -20, 20});
        animator.setDuration(1000);
        // ValueAnimator.INFINITE: the arrows bounce until the overlay is hidden.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(-1);
        animator.start();
        animatorList.add(animator);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setStartDelay(delay);
        animatorSet.start();
        guideAnimators.add(animator);
        guideAnimators.add(animatorSet);
    }

    /**
     * Opens the video picker with a limit of selectVideoCount, but passes only the first chosen
     * item's local path as "videoUrl" to the given route. A null or empty result does nothing.
     */
    private void pickVideoAndOpen(String path, int selectVideoCount) {
        MediaFileUtils.pickVideo(this, selectVideoCount, new OnResultCallbackListener() {
            @Override
            public void onResult(List list) {
                if (list != null && list.size() > 0) {
                    String videoUrl = ((LocalMedia) list.get(0)).getLocalPath();
                    ARouter.getInstance().build(path)
                            .withString("videoUrl", videoUrl)
                            .navigation();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Lays the cells from getMainDefaultToolCells2 into 5 columns. Positions 0 to 4 (the first
     * row) get a tinted vector icon and their own background colour; every later cell gets the
     * dark colour.
     */
    private void initToolGrid() {
        rvGrid.setLayoutManager(new GridLayoutManager(this, 5));
        rvGrid.setAdapter(toolAdapter = new RecyclerAdapter<ToolCell>(this, VevEditBean.getInstance().getMainDefaultToolCells2(this), R.layout.layout_item_tool_cell2) {
            @Override
            protected void convert(RecyclerViewHelper vh, ToolCell tool) {
                // Every cell first gets the icon from getRealResId. For the first five positions,
                // the call below then replaces it with tool.resId tinted to tab_normal_color.
                vh.setImageResource(R.id.iv, VevEditBean.getInstance().getRealResId(tool.type));
                vh.setText(R.id.tv, tool.name);
                View v = vh.getView(R.id.fl_bg);
                // The cast requires fl_bg's background to be a GradientDrawable, such as a shape
                // drawable; any other background type throws here.
                GradientDrawable gd = (GradientDrawable) v.getBackground();
                if (vh.getItemPosition() < 5) {
                    MediaUtils2.setVectorImageWithColorRes(getBaseContext(), (ImageView) vh.getView(R.id.iv), tool.resId, R.color.tab_normal_color);
                    switch (vh.getItemPosition()) {
                        case 0:
                            gd.setColor(Color.parseColor("#66C6FF"));
                            break;
                        case 1:
                            gd.setColor(Color.parseColor("#E75863"));
                            break;
                        case 2:
                            gd.setColor(Color.parseColor("#5ACC9B"));
                            break;
                        case 3:
                            gd.setColor(Color.parseColor("#AACD41"));
                            break;
                        case 4:
                            gd.setColor(Color.parseColor("#B690EA"));
                            break;
                    }
                } else {
                    gd.setColor(Color.parseColor("#232323"));
                }

                // The cell reacts to raw touches instead of clicks: it dims to 0.5 on press,
                // returns to 1 on UP or CANCEL, and runs the tool on UP. Because it returns true
                // for each event, the cell's own click handling never sees the gesture.
                vh.getConvertView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setAlpha(0.5f);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                v.setAlpha(1f);
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1f);
                                handleToolClick(tool.type);
                                break;
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Records the tap with statisticsFunc and then dispatches on the cell's type number. A type
     * with no case gets only the statistics call.
     */
    private void handleToolClick(int type) {
        VevEditBean.getInstance().statisticsFunc(this, type);
        switch (type) {
            case 14:
                MediaFileUtils.pickImage(this, 1, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && list.size() > 0) {
                            String localImgPath = ((LocalMedia) list.get(0)).getLocalPath();
                            ARouter.getInstance().build("/ui/img/ImgEditorActivity")
                                    .withString("imagePath", localImgPath)
                                    .navigation();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            // Opens the picked image full screen for drawing, with paint size 6 and red paint, and
            // with items that can be scaled. The screen is started with request code 1002.
            case 4:
                MediaFileUtils.pickImage(this, 1, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && list.size() > 0) {
                            DoodleParams params = new DoodleParams();
                            params.mIsFullScreen = true;
                            params.mImagePath = ((LocalMedia) list.get(0)).getLocalPath();
                            params.mPaintUnitSize = 6;
                            params.mPaintColor = Color.RED;
                            params.mSupportScaleItem = true;
                            DoodleActivity.startForResult(NewMainActivity.this, params, 1002);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 3:
                pickVideoAndOpen("/ui/other/MEDoodleImgActivity", 9);
                break;
            case 8:
                pickVideoAndOpen("/ui/other/MosaicActivity", 1);
                break;
            case 12:
                pickVideoAndOpen("/ui/other/ExtractImgActivity", 1);
                break;
            case 13:
                ARouter.getInstance().build("/ui/img/SignActivity").navigation();
                break;
            case 10:
                pickVideoAndOpen("/ui/other/EmotionActivity", 1);
                break;
            // Extracts the audio of a picked file as mp3. The only feedback is a toast for success
            // or for failure.
            case 6:
                ConvertFileManager.pickAndExtractAudio(this, "mp3", new ConvertFileManager.ResultCallback() {
                    @Override
                    public void onSuccess(LocalMedia media, String outputPath) {
                        showToast(getResources().getString(R.string.ve_voice2text_done));
                    }

                    @Override
                    public void onError(LocalMedia media, String message) {
                        showToast(getResources().getString(R.string.ve_voice2text_failed));
                    }
                });
                break;
            case 2:
                pickVideoAndOpen("/ui/other/FilterActivity", 1);
                break;
            case 15:
                ARouter.getInstance().build("/ui/other/ExtensionActivity").navigation(this);
                break;
            case 16:
                ARouter.getInstance().build("/ui/other/ChatModuleActivity").navigation(this);
                break;

            case 9:
                ARouter.getInstance().build("/ui/other/SchoolmateModelActivity").navigation();
                break;

            // Stores the picked video before showing the speed popup, because that popup's
            // listener reads speedMedia.
            case 5:
                MediaFileUtils.pickVideo(this, 1, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && list.size() > 0) {
                            speedMedia = (LocalMedia) list.get(0);
                            speedPopup.showAtBottom(2131492893);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            case 11:
                // The music popup is built without a listener on the first tap and then reused.
                if (null == toolPopup)
                    toolPopup = new MusicPopWindow(this, null);
                toolPopup.showAtBottom(2131492893);
                break;

            // Runs image segmentation on one picked image. If it yields a foreground, a preview
            // dialog offers to save that bitmap to the album or to open the licence-photo screen;
            // if it does not, nothing is shown.
            case 17:
                MediaFileUtils.pickImage(this, 1, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && list.size() > 0) {
                            ImageSegmenter.getInstance().segmentFromUrl(NewMainActivity.this, ((LocalMedia) list.get(0)).getLocalPath(), new ImageSegmenter.SegmentCallback() {
                                @Override
                                public void onResult(MLImageSegmentation segmentation) {
                                    if (segmentation.foreground != null) {
                                        ForegroundPreviewDialog preview = new ForegroundPreviewDialog(NewMainActivity.this);
                                        preview.setImage(segmentation.foreground);
                                        preview.setActionListener(new ForegroundPreviewDialog.ForegroundActionListener() {
                                            @Override
                                            public void onLicencePhoto() {
                                                ARouter.getInstance().build("/ui/img/LicencePhotoActivity").navigation();
                                            }

                                            @Override
                                            public void save() {
                                                ImageSaver.saveToAlbum(NewMainActivity.this, segmentation.foreground);
                                                showToast("保存成功, 请至相册查看");
                                            }
                                        });
                                        preview.show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;

            case 18:
                ARouter.getInstance().build("/ui/HWImageEditRenderActivity").navigation(this);
                break;

            case -1:
                ARouter.getInstance().build("/ui/other/SelectFuncActivity").navigation();
                break;

            // An Integer.MAX_VALUE limit leaves the picker without a practical cap. Every chosen
            // path is collected and passed to showEditPopup.
            case 1:
                MediaFileUtils.pickImage(this, Integer.MAX_VALUE, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        if (null != list && list.size() > 0) {
                            ArrayList<String> all = new ArrayList<>();
                            for (Object lItem : list) {
                                LocalMedia lm = (LocalMedia) lItem;
                                all.add(lm.getLocalPath());
                            }
                            showEditPopup(all);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            case 7:
                // Logs the "MAKE_GIF" analytics event before the picker opens, so the event is
                // counted even if the user cancels.
                MobclickAgent.onEventObject(this, "MAKE_GIF", null);
                MediaFileUtils.pickVideo(this, 1, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && list.size() > 0) {
                            // Must be set before the popup appears, because the durationPopup
                            // listener reads selectedMedia.getLocalPath().
                            selectedMedia = (LocalMedia) list.get(0);
                            durationPopup.showAtBottom(2131492893);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    /**
     * Each call builds a new popup whose listener captures this call's selectedPaths. The integer
     * the popup reports is passed unchanged to mergeVideos as its option.
     */
    private void showEditPopup(ArrayList<String> selectedPaths) {
        editPopup = new TimerPopWindow(this, new TimerPopWindow.TimerListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onTimeSelected(int funcOption) {
                EditorHelper.getInstance().mergeVideos(NewMainActivity.this, selectedPaths, funcOption);
            }
        });
        editPopup.showAtBottom(2131492893);
    }

    /**
     * Hides the left header image, sets the status bar style and title, and attaches the drag
     * listener to the bottom strip. maxTopHeight starts at 200dp here, and touches reported by
     * NewMainHelper go to the same listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews(View... views) {
        super.initViews(views);

        getLeftImage().setVisibility(View.GONE);
        StatusBarUtils.setLightStatusBar(false, this);

        setTitleText2(getResources().getString(R.string.video_editor_title));

        slideListener = new SlideTouchListener();
        mainLlBottom.setOnTouchListener(slideListener);
        maxTopHeight = DensityUtils.dpToPx(this, 200.0F);
        NewMainHelper.getInstance().setTouchListener(new NewMainHelper.TouchListener() {
            @Override
            public void onTouch(View view, MotionEvent e) {
                slideListener.onTouch(view, e);
            }
        });
    }

    /**
     * On every resume it checks for an upgrade only when ads are disabled, and it always refreshes
     * the user profile. If a stored avatar URL exists, the avatar view replaces the login icon.
     * Any exception is caught and printed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!isAdEnabled())
                activityHelper.checkUpgrade(MediaUtils2.getVersionName(this),
                        new RequestOptions(false, false, this));
            if (!TextUtils.isEmpty(userManager.getWxImgUrl())) {
                rivLogin.setVisibility(View.GONE);
                rivLoginTouxiang.setVisibility(View.VISIBLE);
                loadDefaultImage(rivLoginTouxiang, userManager.getWxImgUrl());
            } else {
                rivLogin.setVisibility(View.VISIBLE);
                rivLoginTouxiang.setVisibility(View.GONE);
            }
            activityHelper.getUserProfile(userManager.getUserId(),
                    new RequestOptions(false, false, this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful CHOOSE_REQUEST is handled; any other code or a cancelled result is
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:   // 视频编辑
                    List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                    ArrayList<String> paths = new ArrayList<>();
                    for (LocalMedia lm : medias) {
                        paths.add(lm.getLocalPath());
                    }
                    // Resets DraftManager before the editor opens with all selected paths and
                    // "fromCache" set to true.
                    DraftManager.getInstance().reset();
                    ARouter.getInstance().build("/ui/editor/EditorActivity")
                            .withStringArrayList("type_all_urls", paths)
                            .withBoolean("fromCache", true)
                            .navigation();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Dismisses any loading dialog after a failed request, then lets the base class handle the
        // error.
        LoadingDialogUtils.dismiss();
    }

    /**
     * Dispatches on the runtime type of the response. Categories go to NewMainHelper.setup,
     * version data goes to handleVersionCheck, and profile data is copied into userManager before
     * the VIP icon is updated.
     */
    @Override
    public void onResponseSuccess(BaseResponse responData) {
        super.onResponseSuccess(responData);
        try {
            if (responData instanceof PhotoMovieCategoryBean) {
                categoryBean = (PhotoMovieCategoryBean) responData;
                NewMainHelper.getInstance().setup(this, rvTypes, viewPager, categoryBean);
            } else if (responData instanceof CheckVersionBean) {
                CheckVersionBean versionBean = (CheckVersionBean) responData;
                CheckVersionBean.Data bean = versionBean.data;
                handleVersionCheck(bean);
            } else if (responData instanceof UserInfoBean) {
                // A null data field throws when userId is read, before any setter runs; the catch
                // below swallows it and userManager stays unchanged.
                UserInfoBean.Data bean = ((UserInfoBean) responData).data;
                userManager.setUserId(bean.userId);
                userManager.setOpenId(bean.openId);
                userManager.setWxImgUrl(bean.avatar);
                userManager.setVip(bean.isVip);
                ivVip.setVisibility(userManager.isVip() ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The update dialog appears only when hasNewVersion is true, but "enableAds" is stored for any
     * non-null bean whether or not an update exists. A null bean does nothing.
     */
    private void handleVersionCheck(CheckVersionBean.Data bean) {
        if (null != bean && bean.hasNewVersion) {
            Bundle bundle = new Bundle();
            bundle.putString("title", bean.title);
            bundle.putString("desc", bean.desc);
            UpdateDialogFragment fragment = UpdateDialogFragment.newInstance(bundle);
            fragment.show(getSupportFragmentManager(), "update");
        }
        if (null != bean) {
            getSharedConfig().putBoolean("enableAds", bean.enableAds);
        }
    }

    /**
     * Each time the window gains focus, it registers a one-time layout listener that removes
     * itself first. The listener raises maxTopHeight to llTopView's height but never lowers it. At
     * density 2 the 200dp default is 400px, so a height of 520 sets 520 and a height of 350 leaves
     * 400.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ViewTreeObserver vto = llTopView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    llTopView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = llTopView.getHeight();
                    if (height > maxTopHeight)
                        maxTopHeight = height;
                }
            });
        }
    }

    /**
     * After login, it requests the data again so the profile and VIP state match the new account.
     */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        requestData();
    }

    @Override
    public void onNetworkRefresh() {
        super.onNetworkRefresh();
        requestData();
    }

    // Requests version info, user info and the photo movie categories
    private void requestData() {
        // Nothing is sent until activityHelper exists. The three calls share one try, so an
        // exception in one skips the ones after it.
        ApiRequests requester = this.activityHelper;
        if (null == requester)
            return;
        try {
            requester.checkUpgrade(MediaUtils2.getVersionName(this),
                    new RequestOptions(false, false, this));
            activityHelper.getUserProfile(userManager.getUserId(),
                    new RequestOptions(false, false, this));
            activityHelper.listPhotoMovieCategories(new RequestOptions(false, false, this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every event type re-reads the VIP flag for the VIP icon. Login shows the avatar view, and
     * logout brings back the login icon with the tourist image.
     */
    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof WxPayEvent) {
            ivVip.setVisibility(userManager.isVip() ? View.GONE : View.VISIBLE);
        } else if (event instanceof WxLoginEvent) {
            ivVip.setVisibility(userManager.isVip() ? View.GONE : View.VISIBLE);
            rivLoginTouxiang.setVisibility(View.VISIBLE);
            rivLogin.setVisibility(View.GONE);
        } else if (event instanceof WxLogoutEvent) {
            ivVip.setVisibility(userManager.isVip() ? View.GONE : View.VISIBLE);
            rivLoginTouxiang.setVisibility(View.GONE);
            rivLogin.setVisibility(View.VISIBLE);
            rivLogin.setImageResource(R.drawable.ic_tourist);
        }
    }

    /**
     * Back runs exitApp and prints any exception. Every branch returns false, and super.onKeyDown
     * is never called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                exitApp();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

}
