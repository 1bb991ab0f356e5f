/*
 * Shows image-effect items in a ViewPager with a banner ad above it. initData requests the effect
 * list with this activity in the request options, and onResponseSuccess turns an
 * ImageEffectsListBean reply into a single category. It hands that category to ImageEffectsHelper
 * along with getCategoryItems for item lookup. categoryItems is the state shared between building
 * the category and looking up its items.
 */
package com.aldatro.video.ui.imgeffects;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.model.BaseResponse;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.ImageEffectsListBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.ui.baidu.FaceMagicHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@Route(path = "/ui/same/ImageEffectsActivity")
public class ImageEffectsActivity extends JFTBaseActivity {


    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    @BindView(R.id.iv_ad_close)
    View ivAdClose;

    /**
     * Maps each category to its item list; buildCategoryData fills it and getCategoryItems reads
     * it. Keys are compared with Category's equals and hashCode.
     */
    private HashMap<PhotoMovieCategoryBean.Category, List<ImageEffectsListBean.Item>> categoryItems = new HashMap<>();

    /**
     * A null reply, null data or null item list gives a bean with an empty data list; an empty
     * item list gives the same.
     */
    private PhotoMovieCategoryBean buildCategoryData(ImageEffectsListBean res) {
        PhotoMovieCategoryBean photoMovieCategoryBean = new PhotoMovieCategoryBean();
        photoMovieCategoryBean.data = new ArrayList<>();
        if (res == null || res.data == null || res.data.items == null) {
            return photoMovieCategoryBean;
        }
        // all items are grouped under a single category
        LinkedHashMap<String, PhotoMovieCategoryBean.Category> categories = new LinkedHashMap<>();
        for (ImageEffectsListBean.Item item : res.data.items) {
            // Every item looks up the "ALL" key, so only the first creates the category and sets
            // its title. Items A, B and C give one category titled A.title that holds [A, B, C].
            PhotoMovieCategoryBean.Category category = categories.get("ALL");
            if (category == null) {
                category = new PhotoMovieCategoryBean.Category();
                category.title = item.title;
                categories.put("ALL", category);
            }

            List<ImageEffectsListBean.Item> items = categoryItems.get(category);
            if (items == null) {
                items = new ArrayList<>();
                categoryItems.put(category, items);
            }
            items.add(item);
        }
        photoMovieCategoryBean.data.addAll(categories.values());
        return photoMovieCategoryBean;
    }

    /**
     * Returns the stored list for a category, or stores and returns an empty one, so callers never
     * get null.
     */
    private List<ImageEffectsListBean.Item> getCategoryItems(PhotoMovieCategoryBean.Category category) {
        List<ImageEffectsListBean.Item> items = categoryItems.get(category);
        if (items == null) {
            items = new ArrayList<>();
            categoryItems.put(category, items);
        }
        return items;
    }

    @Override
    public void initData() {
        super.initData();
        activityHelper.listPhotoEffects(new RequestOptions(false, true, this));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        try {
            // Banner rule: when userManager reports not ready, the banner loads only if ads are
            // enabled; when it reports ready, the banner and its close button are hidden. Any
            // exception is logged.
            if (!userManager.isReady()) {
                if (!isAdEnabled()) {
                    ivAdClose.setVisibility(View.GONE);
                    bannerContainer.setVisibility(View.GONE);
                } else {
                    // Requests a 300 by 45 banner with ad text slot 3; bindCloseView wires
                    // ivAdClose to the container.
                    loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(3), 300, 45);
                    bindCloseView(ivAdClose, bannerContainer);
                }


            } else {
                ivAdClose.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setAppBarColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(getResources().getString(R.string.base_people_face_options));
    }

    @Override
    public void onResponseSuccess(BaseResponse res) {
        super.onResponseSuccess(res);
        if (res instanceof ImageEffectsListBean) {
            ImageEffectsListBean vm = (ImageEffectsListBean) res;
            // getCategoryItems is passed as a method reference, so items are looked up by category
            // when the helper needs them.
            ImageEffectsHelper.getInstance().bindCategories(this, null, viewpager, buildCategoryData(vm), this::getCategoryItems);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_effects);
        ButterKnife.bind(this);

        // Runs after the binding, with ad text slot 1.
        loadRewardVideoIfEnabled(UserSession.getInstance().getAdText(1));
        onDataReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the FaceMagicHelper singleton when the activity goes away.
        FaceMagicHelper.getInstance().release();
    }
}
