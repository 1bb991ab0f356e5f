package com.aldatro.video.ui.ai.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AIRedBookResultBean;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.imagevideo.LongImageVideoActivity;
import com.pribelio.sdk.preview.VideoPreviewView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A result card saved as an image goes to the album and opens the long-image video screen, which lays out its canvas. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class LongImageVideoTest {
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCardSavedAsImageOpensTheLongImageVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RoutesInBuild.register();
        AIDYConvertRBActivity screen = Robolectric.buildActivity(AIDYConvertRBActivity.class).setup().get();
        for (int i = 0; i < 500 && screen.resultAdapter == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AIRedBookResultBean.Data result = new AIRedBookResultBean.Data();
        result.title = "长图";
        result.text = "第一段\n第二段\n第三段";
        screen.convertManager.addResult(result);
        screen.resultAdapter.setData(screen.convertManager.getItems());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rv_items);

        // the card's menu, "save as image"
        HomeCells.touch(list.getChildAt(0).findViewById(R.id.iv_more));
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) menu.findViewById(android.R.id.content);
        HomeCells.touch(((ViewGroup) rows.getChildAt(0)).getChildAt(1));

        File[] album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertNotNull(album);
        assertEquals(1, album.length);
        assertTrue(album[0].getName().endsWith(".png"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(LongImageVideoActivity.class.getName(), intent.getComponent().getClassName());

        LongImageVideoActivity longImage = Robolectric.buildActivity(LongImageVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup video = longImage.findViewById(R.id.rl_video);
        // the canvas is laid out for the space it has, the preview put into it
        assertTrue(video.getLayoutParams().width > 0 && video.getLayoutParams().height > 0);
        assertTrue(video.getChildAt(0) instanceof VideoPreviewView);
    }
}
