/*
 * Wraps every subclass screen in a shared title-bar layout. onCreate installs
 * simple_title_base_activity, and the overridden setContentView methods put the subclass's view
 * inside its ll_content frame instead of replacing the window content. initViews caches the
 * title-bar views, hides the divider and red marker, and sizes a status-bar spacer when the
 * activity reports itself immersive. bindListeners makes the back layout, left text and left image
 * finish the activity. The show/set helpers then toggle and style those cached views, so they rely
 * on initViews having run first.
 */
package com.base.basemodule.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.base.basemodule.MarqueeTextView;
import com.base.basemodule.R;
import com.aldatro.video.utils.StatusBarUtils;
import com.base.basetoolutilsmodule.density.UiUtils;
import com.base.networkmodule.g.ErrorType;

public class SimpleTitleBaseActivity extends BaseAbstractActivity {

    private FrameLayout contentLayout;
    private LinearLayout backLayout;
    private RelativeLayout appBarLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout mainBg;
    private ImageView statusBar;
    private ImageView titleImage;
    private TextView rightText;
    private TextView leftText;
    private ImageView rightImage;
    private ImageView leftImage;
    private MarqueeTextView titleText;
    private View dividerView;
    private View redView;
    /**
     * Container for the right-hand image: showRightText hides it and showRightImage shows it.
     */
    RelativeLayout relativeRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class's version is called on purpose, because this class's setContentView
        // override looks up ll_content, which exists only once this frame layout is installed.
        super.setContentView(R.layout.simple_title_base_activity);
    }

    /**
     * Shows the right text and hides the right image container, so text and image do not share
     * that side; appending "" turns a null argument into the text "null".
     */
    protected TextView showRightText(String text) {
        rightText.setVisibility(View.VISIBLE);
        relativeRight.setVisibility(View.GONE);
        rightText.setText(text + "");
        return rightText;
    }

    /**
     * The colour resource id is resolved through ContextCompat, and the text is forced visible
     * just as in showRightText.
     */
    protected TextView showRightTextColor(int colorID) {
        rightText.setVisibility(View.VISIBLE);
        relativeRight.setVisibility(View.GONE);
        rightText.setTextColor(ContextCompat.getColor(this, colorID));
        return rightText;
    }

    /**
     * Shows the image container and image but leaves rightText's visibility as it was.
     */
    protected ImageView showRightImage(int id) {
        relativeRight.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(id);
        return rightImage;
    }

    protected ImageView getRightImage() {
        return rightImage;
    }

    protected ImageView getLeftImage() {
        return leftImage;
    }

    protected TextView getRightText() {
        return rightText;
    }

    private void showStatusBar() {
        statusBar.setVisibility(View.VISIBLE);
        // The cast requires the spacer's parent to be a RelativeLayout; its height is set to the
        // system status-bar height so it exactly fills the strip the fullscreen layout flags draw
        // content under.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBar
                .getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        statusBar.setLayoutParams(layoutParams);
        // Always passes true, so on API 23 and above an immersive screen gets a white spacer with
        // dark status-bar icons.
        setLightStatusBar(true);
    }

    /**
     * Only on API 23 and above: a white bar sets LIGHT_STATUS_BAR for dark icons, while false
     * drops it and uses the drawable background. Below that, the drawable is used whatever
     * isWhiteBar is.
     */
    private void setLightStatusBar(boolean isWhiteBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isWhiteBar) {
                View decor = getWindow().getDecorView();
                // LAYOUT_FULLSCREEN lets the window content extend under the status bar, which is
                // why the spacer ImageView is needed to keep the title bar below it.
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                statusBar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white));
            } else {
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                statusBar.setBackgroundResource(R.drawable.rectangle_first_pager_top_bg);
            }
        } else {
            statusBar.setBackgroundResource(R.drawable.rectangle_first_pager_top_bg);
        }
    }

    public int getStatusBarHeight() {
        return StatusBarUtils.getStatusBarHeight(this);
    }


    /**
     * Unlike setTitleVisible, this makes the spacer visible even when initViews hid it on a
     * non-immersive activity.
     */
    protected void setStatusBarColor(int colorID) {
        if (statusBar != null) {
            statusBar.setVisibility(View.VISIBLE);
            statusBar.setBackgroundColor(ContextCompat.getColor(this, colorID));
        }
    }

    protected void setAppBarColor(int colorID) {
        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(getResources().getColor(colorID));
        }
    }


    /**
     * Only titleImage is null-checked; titleText is dereferenced directly, so this must follow
     * initViews.
     */
    public TextView setTitleText2(String text) {
        if (titleImage != null)
            titleImage.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(text + "");
        return titleText;
    }

    public void setTitleColor(int colorID) {
        if (titleImage != null)
            titleImage.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setTextColor(ContextCompat.getColor(this, colorID));
    }

    /**
     * The title layout and app bar are hidden whatever isShow is; isShow only affects the spacer,
     * which also needs isStatusBarImmersive. For example, isShow true on a non-immersive activity
     * still leaves the spacer GONE.
     */
    public void setTitleVisible(boolean isShow) {
        if (titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
            statusBar.setVisibility(isShow && isStatusBarImmersive() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // ll_content is looked up on every call because the subclass may call setContentView
        // before initViews; the base layout from onCreate must already be in place.
        contentLayout = findViewById(R.id.ll_content);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT params
        // are set below. Each call adds another child, and earlier ones stay.
        View view = inflater.inflate(layoutResID, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        contentLayout.addView(view);
    }

    @Override
    public void setContentView(View view) {
        contentLayout = findViewById(R.id.ll_content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        contentLayout.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout = findViewById(R.id.ll_content);
        // The caller's params are used as given instead of forcing MATCH_PARENT.
        view.setLayoutParams(params);
        contentLayout.addView(view);
    }

    @Override
    public void initViews(View... rootView) {
        super.initViews(rootView);
        mainBg = findViewById(R.id.main_bg);
        backLayout = findViewById(R.id.ll_back);
        appBarLayout = findViewById(R.id.appbar_layout);
        statusBar = findViewById(R.id.statusbar);
        titleLayout = findViewById(R.id.rl_title);
        titleImage = findViewById(R.id.iv_title);
        rightText = findViewById(R.id.tv_right);
        leftText = findViewById(R.id.tv_left);
        rightImage = findViewById(R.id.iv_right);
        leftImage = findViewById(R.id.iv_left);
        titleText = findViewById(R.id.tv_title);
        dividerView = findViewById(R.id.view);
        dividerView.setVisibility(View.GONE);
        redView = findViewById(R.id.redView);
        relativeRight = findViewById(R.id.relativeRight);
        hideRedView();

        // Non-immersive activities hide the spacer entirely, so the title bar starts at the top of
        // the content area.
        if (isStatusBarImmersive()) {
            showStatusBar();

        } else {
            statusBar.setVisibility(View.GONE);
        }
    }


    public void hideRedView() {
        redView.setVisibility(View.GONE);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping an empty
        // area closes the soft keyboard.
        UiUtils.hideKeyboard(this);
        return super.onTouchEvent(event);
    }


    @Override
    public void onResponse(Object o) {
        super.onResponse(o);
    }


    protected void hideRightText() {
        if (rightText != null)
            rightText.setVisibility(View.GONE);
    }


    @Override
    public Dialog createDialog() {
        return super.createDialog();
    }

    public void onDialogShown() {
        // hook for subclasses, called before the loading dialog is created
    }

    @Override
    public Dialog createLoadingDialog() {
        onDialogShown();
        return super.createLoadingDialog();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // All three left-side controls behave as a back button by finishing the activity.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * These overrides have empty bodies; subclasses override them when they need loading or error
     * handling.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onRequestError() {

    }

    @Override
    public void handleResponse(ErrorType id) {

    }


}
