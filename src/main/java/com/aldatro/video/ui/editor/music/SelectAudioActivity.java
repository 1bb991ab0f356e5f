/*
 * Hosts the five music tabs in a ViewPager and returns the audio the user picks to the caller. The
 * route path and the autowired selectedType and selectFrom extras choose the opening tab and the
 * result format. Each tab change updates the title bar's right-hand action. When a tab posts an
 * AudioSelectEvent, handEvent sets the result and closes the activity, and onCreate also registers
 * MusicShareHelper's clipboard watcher.
 */
package com.aldatro.video.ui.editor.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.model.BaseResponse;
import com.aldatro.video.R;
import com.luck.picture.lib.PictureVideoPlayActivity;
import com.luck.picture.lib.tools.DoubleUtils;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.AudioSelectEvent;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.popwindow.MusicSearchPopWindow;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;

/**
 * Callers open this screen by this route path.
 */
@Route(path = "/ui/editor/AudioSelectActivity")
public class SelectAudioActivity extends JFTBaseActivity {
    @BindView(2131298773)
    SmartTabLayout viewPagerTab;
    @BindView(2131298772)
    ViewPager viewPager;
    /**
     * Index of the opening tab, from 0 to 4 in the order added in bindListeners; it then tracks
     * the current tab and drives updateTabActions.
     */
    @Autowired
    public int selectedType = 0;

    /**
     * 0 returns a list of paths with result code 200, and any other value returns the FileInfo
     * with result code 1008.
     */
    @Autowired
    public int selectFrom = 0;

    /**
     * The two add menus differ only in the boolean passed to MusicSearchPopWindow, false here and
     * true in showAddMenuCancelable.
     */
    private void showAddMenu(View v) {
        new MusicSearchPopWindow(this, activityHelper, false).showAtBottom(R.layout.activity_select_audio);
    }

    private void showAddMenuCancelable(View v) {
        new MusicSearchPopWindow(this, activityHelper, true).showAtBottom(R.layout.activity_select_audio);
    }

    /**
     * DoubleUtils.isFastDoubleClick drops rapid repeat taps so the video player is not opened
     * twice.
     */
    private void playDemoVideo(View v) {
        if (!DoubleUtils.isFastDoubleClick()) {
            Intent intent = new Intent(SelectAudioActivity.this, PictureVideoPlayActivity.class);
            intent.putExtra("videoPath",
                "http://files.example/course/599E55EB-A854-4053-AB85-EFD531FBB68B.mp4");
            intent.putExtra("isExternalPreviewVideo", true);
            startActivity(intent);
        }
    }

    /**
     * Tab 0 and tab 1 show an add icon opening the two menu variants; every other tab shows a text
     * button that plays a guide video.
     */
    private void updateTabActions() {
        if (selectedType == 0) {
            showRightImage(R.drawable.jc_add);
            getRightImage().setOnClickListener(v -> showAddMenu(v));
        } else if (selectedType == 1) {
            showRightImage(R.drawable.jc_add);
            getRightImage().setOnClickListener(v -> showAddMenuCancelable(v));
        } else {
            showRightText("找音乐?");
            getRightText().setOnClickListener(v -> playDemoVideo(v));
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        FragmentPagerItemAdapter adapterMain =
            new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(SelectAudioActivity.this).add(R.string.main_tab_hot, MusicHotFragment.class)
                    .add(R.string.main_tab_select, AudioHotFragment.class)
                    .add(R.string.main_tab_list, MusicListFragment.class)
                    .add(R.string.main_tab_my_music, MyMusicListFragment.class)
                    .add("收藏", MusicFavoriteFragment.class)
                    .create());
        viewPager.setAdapter(adapterMain);
        // A limit of 5 is at least the 4 neighbours of any tab, so all five fragments stay alive
        // and keep their loaded lists while the user switches tabs.
        viewPager.setOffscreenPageLimit(5);
        // The adapter must be set before setCurrentItem, or the index has no page to select.
        viewPager.setCurrentItem(selectedType, true);
        viewPagerTab.setViewPager(viewPager);
        updateTabActions();
        viewPagerTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Kept in sync so updateTabActions shows the action for the newly selected tab.
                selectedType = viewPager.getCurrentItem();
                updateTabActions();
            }
        });
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(getString(R.string.audio_select));
    }

    @Override
    public void onResponseSuccess(BaseResponse response) {
        super.onResponseSuccess(response);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation replaces the default one.
        overridePendingTransition(0, com.luck.picture.lib.R.anim.picture_anim_down_out);
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if(event instanceof AudioSelectEvent){
            AudioSelectEvent audioSelectEvent = (AudioSelectEvent) event;
            MediaFileHelper.FileInfo fileInfo = audioSelectEvent.fileInfo;
            // The path list form with code 200 is used when selectFrom is 0.
            if(selectFrom == 0){
                ArrayList<String> audioPathList = new ArrayList<>();
                audioPathList.add(fileInfo.path);
                Intent intent = new Intent();
                intent.putExtra("audio_path_list", audioPathList);
                setResult(200, intent);
            }else{
                Intent intent = new Intent();
                intent.putExtra("audioInfo", fileInfo);
                setResult(1008, intent);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish for the exit animation; no result is set on this path, so the
        // caller receives Activity.RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_audio);
        ButterKnife.bind(this);
        // Views are bound before onDataReady, which may reach the bound fields.
        onDataReady();
        // Registered in onCreate so the watcher's callbacks are already in place when the first
        // onActivityStarted arrives.
        MusicShareHelper.registerClipboardWatcher(this);
    }
}
