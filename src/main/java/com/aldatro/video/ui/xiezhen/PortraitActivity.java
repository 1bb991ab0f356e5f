/*
 * Shows portrait categories as tabs over a pager. initData requests the category list. When a
 * PhotoMovieCategoryBean comes back to onResponseSuccess, PortraitHelper builds one
 * PortrailFragment per category and links the tabs to the pager. Views are bound in onCreate right
 * after setContentView, and onDestroy releases the shared FaceMagicHelper.
 */
package com.aldatro.video.ui.xiezhen;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.ImageEffectsListBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.ui.baidu.FaceMagicHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Registered with ARouter under this path, so other screens can open it by path.
 */
@Route(path = "/xiezhen/PortraitActivity")
public class PortraitActivity extends JFTBaseActivity {
    @BindView(com.aldatro.video.R.id.viewpagertab)
    SmartTabLayout viewpagertab;
    @BindView(com.aldatro.video.R.id.viewpager)
    ViewPager viewpager;

    private HashMap<PhotoMovieCategoryBean.Category, List<ImageEffectsListBean.Item>> effectsByCategory = new HashMap<>();

    @Override
    public void initData() {
        super.initData();
        // The reply arrives in onResponseSuccess, where the tabs are built.
        activityHelper.listImageMagicCategories(new RequestOptions(false, true, this));
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2("写真");
    }

    @Override
    public void onResponseSuccess(BaseResponse response) {
        super.onResponseSuccess(response);
        try {
            // Other response types are ignored; an exception while building the tabs is logged,
            // and the screen stays open with no pages.
            if (response instanceof PhotoMovieCategoryBean) {
                PortraitHelper.getInstance().setupTabs(this, viewpagertab, viewpager, (PhotoMovieCategoryBean) response);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.aldatro.video.R.layout.activity_portrait);
        // Binding must follow setContentView, because the views it looks up exist only once the
        // layout has been inflated.
        ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the process-wide FaceMagicHelper after the activity's own teardown.
        FaceMagicHelper.getInstance().release();
    }
}
