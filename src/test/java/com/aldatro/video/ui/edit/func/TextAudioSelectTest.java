package com.aldatro.video.ui.edit.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** The voice picker of text to speech lists the server's voices by category; a guest's pick asks for VIP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class TextAudioSelectTest {
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        RoutesInBuild.register();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void voicesAreListedAndAGuestPickAsksForVip() throws Exception {
        ARouter.getInstance().build("/ui/edit/func/TextAudioSelectActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        TextAudioSelectActivity picker = Robolectric.buildActivity(TextAudioSelectActivity.class, intent).setup().get();
        ViewPager pager = picker.viewpager;
        for (int i = 0; i < 1000 && pager.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, pager.getAdapter().getCount());
        RecyclerView voices = ((AudioSelectFragment) ((AudioHelper.SectionPagerAdapter) pager.getAdapter()).getItem(0)).rvSames;
        shadowOf(Looper.getMainLooper()).idle();
        // a voice tapped plays its sample and offers 使用
        HomeCells.touch(voices.getChildAt(0));
        HomeCells.touch(voices.getChildAt(0).findViewById(2131296652));
        assertEquals("成为VIP获取更多音色选择", ShadowToast.getTextOfLatestToast());
    }
}
