/*
 * Builds each fragment's view inside a shared title-bar layout. onCreateView inflates
 * simple_title_base_fragment and places the subclass's createContentView result into its
 * ll_content frame. initViews reads from rootView, so it must follow onCreateView. It caches the
 * title-bar views, sizes the status-bar spacer when the host base activity is immersive, and then
 * hides the title layout, app bar, back layout and left controls, so subclasses opt in with
 * showTitleBar and the setters. Status-bar styling goes through the host activity's window.
 */
package com.base.basemodule.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.base.basemodule.R;
import com.aldatro.video.utils.StatusBarUtils;
import com.base.networkmodule.g.ErrorType;

public abstract class SimpleTitleBaseFragment extends BaseFragment {

    private FrameLayout contentLayout;
    /**
     * Assigned in onCreateView; initViews and all view lookups search within it.
     */
    protected View rootView;
    private LinearLayout backLayout;
    private RelativeLayout appBarLayout;
    private ImageView statusBar;
    private RelativeLayout titleLayout;
    private RelativeLayout mainBg;
    private ImageView titleImage;
    private TextView rightText;
    private TextView leftText;
    private ImageView rightImage;
    private ImageView leftImage;
    private TextView titleText;
    private View dividerView;
    private View redView;
    private RelativeLayout rightContainer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root's XML layout params are ignored.
        rootView = inflater.inflate(R.layout.simple_title_base_fragment, null);
        View contentView = createContentView();
        // When createContentView returns null, contentLayout stays null and the frame is left
        // empty.
        if (contentView != null) {
            contentLayout = rootView.findViewById(R.id.ll_content);
            // addView rejects a child that already has a parent, so a content view instance reused
            // across view recreations is detached first.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            contentLayout.addView(contentView);
        }
        return rootView;
    }


    public abstract View createContentView();


    public void hideRedView() {
        redView.setVisibility(View.GONE);
    }


    /**
     * Both hideLeftText and hideLeftImage call this, so hiding either one hides the whole back
     * layout.
     */
    private void hideBackLayout() {
        if (backLayout != null)
            backLayout.setVisibility(View.GONE);
    }

    protected void hideLeftText() {
        hideBackLayout();
        if (leftText != null)
            leftText.setVisibility(View.GONE);

    }


    protected void hideLeftImage() {
        hideBackLayout();
        if (leftImage != null)
            leftImage.setVisibility(View.GONE);
    }

    protected void hideTitleComponents() {
        hideLeftText();
        hideLeftImage();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        mainBg = rootView.findViewById(R.id.main_bg);
        backLayout = rootView.findViewById(R.id.ll_back);
        titleLayout = rootView.findViewById(R.id.rl_title);
        appBarLayout = rootView.findViewById(R.id.appbar_layout);
        statusBar = rootView.findViewById(R.id.statusbar);
        titleImage = rootView.findViewById(R.id.iv_title);
        rightText = rootView.findViewById(R.id.tv_right);
        leftText = rootView.findViewById(R.id.tv_left);
        rightImage = rootView.findViewById(R.id.iv_right);
        leftImage = rootView.findViewById(R.id.iv_left);
        titleText = rootView.findViewById(R.id.tv_title);
        rightContainer = rootView.findViewById(R.id.relativeRight);
        dividerView = rootView.findViewById(R.id.view);
        dividerView.setVisibility(View.GONE);


        // The title layout is given a white background before being hidden below; setTitleBarColor
        // can replace it later.
        titleLayout.setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
        redView = rootView.findViewById(R.id.redView);
        hideRedView();

        // Requires the fragment to be attached, so that getBaseActivity gives the host whose
        // immersive setting decides whether the spacer is shown.
        if (getBaseActivity().isStatusBarImmersive()) {
            showStatusBar();

        } else {
            statusBar.setVisibility(View.GONE);
        }

        //Hide as default , change each scenario from the extended fragment.
        titleLayout.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.GONE);
        hideTitleComponents();

    }


    /**
     * Same logic as the activity version, but applied to the host activity's window, with colours
     * resolved through the fragment's context.
     */
    public void setLightStatusBar(boolean isWhiteBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isWhiteBar) {
                View decor = getBaseActivity().getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_white));
            } else {
                View decor = getBaseActivity().getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                statusBar.setBackgroundResource(R.drawable.rectangle_first_pager_top_bg);
            }
        } else {
            statusBar.setBackgroundResource(R.drawable.rectangle_first_pager_top_bg);
        }
    }

    public void showStatusBar() {
        statusBar.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBar
                .getLayoutParams();
        layoutParams.height = StatusBarUtils.getStatusBarHeight(getActivity());
        statusBar.setLayoutParams(layoutParams);
        setLightStatusBar(true);
    }

    //Fragment can implement it.
    public void onViewReady() {

    }

    //Fragment can implement it.
    public void onLoadTitle() {

    }

    /**
     * Hides the title bar; the status bar stays visible only when isShow is true.
     */
    protected void setTitleVisible(boolean isShow) {
        if (titleLayout != null) {
            appBarLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            // For example, setTitleVisible(true) under a non-immersive host still hides the
            // spacer.
            statusBar.setVisibility(isShow && getBaseActivity().isStatusBarImmersive() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unlike the activity version, visibility is left unchanged, so the colour does not show while
     * the spacer is GONE.
     */
    protected void setStatusBarColor(int colorID) {
        if (statusBar != null) {
            statusBar.setBackgroundColor(getResources().getColor(colorID));
        }
    }

    /**
     * Shows only the title layout; showTitleBar is the method that also shows the app bar.
     */
    protected void setTitleBarColor(int colorID) {
        if (titleLayout != null) {
            titleLayout.setVisibility(View.VISIBLE);
            titleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), colorID));
        }
    }

    /**
     * Neither view is null-checked, so this must follow initViews.
     */
    public TextView setTitleText(String text) {
        titleImage.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(text + "");
        return titleText;
    }

    public TextView setTitleColor(int colorID) {
        titleImage.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setTextColor(ContextCompat.getColor(getContext(), colorID));
        return titleText;
    }

    @Override
    public Dialog createDialog() {
        // onViewReady runs each time a dialog is created, just before the base class builds it.
        onViewReady();
        return super.createDialog();

    }

    protected void showTitleBar() {
        if (titleLayout != null) {
            appBarLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onErrorState(ErrorType errorType) {
    }

    /**
     * Only forwards to the onErrorState hook; loading state and reload have empty bodies for
     * subclasses to fill.
     */
    public void showErrorState(ErrorType errorType) {
        onErrorState(errorType);
    }

    public void showLoadState() {
    }

    public void hideLoadState() {
    }

    public void onReload() {

    }
}
