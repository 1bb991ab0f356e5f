/*
 * Shows voice categories as tabs. onCreate sets the layout, binds views, then calls onDataReady,
 * which requests the list through activityHelper. When a TTSListBean arrives in onResponseSuccess,
 * AudioHelper fills the tab strip and pager from it, and other response types are ignored. Any
 * playing audio is stopped when the activity is destroyed.
 */
package com.aldatro.video.ui.edit.func;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.model.BaseResponse;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.TTSListBean;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

@Route(path = "/ui/edit/func/TextAudioSelectActivity")
public class TextAudioSelectActivity extends JFTBaseActivity {
    @BindView(2131298773)
    SmartTabLayout viewpagertab;
    @BindView(2131298772)
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492961);
        ButterKnife.bind(this);
        // Views are bound before the request so viewpagertab and viewpager are set when the
        // response arrives.
        onDataReady();
    }


    @Override
    public void onDataReady() {
        super.onDataReady();
        RequestOptions options = new RequestOptions(false, true, "ttsListV2", this);
        activityHelper.listTts(options);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(getResources().getString(2131886192));
        setTitleVisible(true);
    }

    @Override
    public void onResponseSuccess(BaseResponse resp) {
        super.onResponseSuccess(resp);
        // Only a TTSListBean response builds the tabs; any other response leaves them empty.
        if (resp instanceof TTSListBean) {
            TTSListBean ttsListBean = (TTSListBean) resp;
            AudioHelper.getInstance().setupAudioTabs(this, viewpagertab, viewpager, ttsListBean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaFileUtils.stopAudio();
    }
}
