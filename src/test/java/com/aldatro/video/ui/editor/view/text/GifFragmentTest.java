package com.aldatro.video.ui.editor.view.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.StickerBean;
import com.aldatro.video.ui.editor.factory.StickerFactory;
import com.aldatro.video.widget.popwindow.PhotomPreviewSectionPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A sticker category page shows the stickers loaded for its category, and the current ones again on each resume; a pager given such pages shows the first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class GifFragmentTest {

    private static StickerBean category(int count) {
        StickerBean bean = new StickerBean();
        bean.data = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            StickerBean.StickerItem item = bean.new StickerItem();
            item.thumbnail = "https://files.example/sticker" + i + ".png";
            bean.data.add(item);
        }
        return bean;
    }

    @Test
    public void gridShowsTheCategorysStickersOnEachResume() {
        StickerFactory.categoryStickers.put("c1", category(2));
        ActivityController<JFTBaseActivity> controller = Robolectric.buildActivity(JFTBaseActivity.class).setup();
        GifFragment fragment = new GifFragment();
        Bundle args = new Bundle();
        args.putString("categoryId", "c1");
        fragment.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        GridView grid = fragment.getView().findViewById(R.id.rv_audios);
        assertEquals(2, grid.getAdapter().getCount());

        StickerFactory.categoryStickers.put("c1", category(3));
        controller.pause().resume();
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void aPagerOfCategoryPagesShowsTheFirstCategorysStickers() {
        StickerFactory.categoryStickers.put("c1", category(2));
        for (int adapter = 0; adapter < 2; adapter++) {
            ActivityController<JFTBaseActivity> controller = Robolectric.buildActivity(JFTBaseActivity.class).setup();
            FragmentManager fm = controller.get().getSupportFragmentManager();
            GifFragment page = new GifFragment();
            Bundle args = new Bundle();
            args.putString("categoryId", "c1");
            page.setArguments(args);
            ViewPager pager = new ViewPager(controller.get());
            pager.setId(View.generateViewId());
            ((ViewGroup) controller.get().findViewById(android.R.id.content)).addView(pager);
            pager.setAdapter(adapter == 0 ? new GifFragmentPagerAdapter(fm, List.of(page), List.of("c1"))
                    : new PhotomPreviewSectionPagerAdapter(fm, List.of(page)) {});
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ((GridView) pager.findViewById(R.id.rv_audios)).getAdapter().getCount());
        }
    }
}
