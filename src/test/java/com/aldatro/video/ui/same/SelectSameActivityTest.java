package com.aldatro.video.ui.same;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.utils.AdSdkManager;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** The template picker (old main's "same" entry): one tab per server category, each a page of that category's templates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class SelectSameActivityTest {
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
    public void showsTheServersCategoriesWithTheirTemplates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the splash starts the ad SDK before any screen (the template pages load feed ads)
        AdSdkManager.initAdSdk(app, null);
        ARouter.getInstance().build("/ui/editor/SameSelectActivity").navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        SelectSameActivity screen = Robolectric.buildActivity(SelectSameActivity.class, intent).setup().get();
        for (int i = 0; i < 1000 && screen.viewPager.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, screen.viewPager.getAdapter().getCount());
        assertEquals("推荐", screen.viewPager.getAdapter().getPageTitle(0).toString());
        shadowOf(Looper.getMainLooper()).idle();
        TemplateFragment page = (TemplateFragment) ((SelectSameActivity.SectionPagerAdapter) screen.viewPager.getAdapter()).getItem(0);
        assertEquals("1", page.category.id);
        assertTrue(page.isAdded());
    }
}
