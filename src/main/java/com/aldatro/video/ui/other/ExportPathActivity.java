package com.aldatro.video.ui.other;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.databinding.ActivityExportPathBinding;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;

/**
 * Export folders (Settings → 导出路径; audio drafts open it on the audio tab with currentTab 1): one
 * tab a kind of output, showing the folder it is saved to (videos and pictures go to the camera
 * folder, audio to JYMusic).
 */
@Route(path = "/ui/other/ExportPathActivity")
public class ExportPathActivity extends JFTBaseActivity<ActivityExportPathBinding> {
    private static final String[] TABS = {"视频/图片", "音频"};

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleText2("导出路径");
        String[] folders = {MediaFileHelper.getCameraDirectory(), MediaFileHelper.audioDir};
        binding.viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TABS[position];
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText(folders[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        binding.viewPager.setCurrentItem(getIntent().getIntExtra("currentTab", 0));
        binding.viewPagerTab.setViewPager(binding.viewPager);
    }

    @Override
    public ActivityExportPathBinding createBinding() {
        return ActivityExportPathBinding.inflate(getLayoutInflater());
    }
}
