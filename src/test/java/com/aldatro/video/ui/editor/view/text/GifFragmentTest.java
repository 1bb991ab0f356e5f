package com.aldatro.video.ui.editor.view.text;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.GridView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.StickerBean;
import com.aldatro.video.ui.editor.factory.StickerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A sticker category page shows the stickers loaded for its category, and the current ones again on each resume. */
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
}
