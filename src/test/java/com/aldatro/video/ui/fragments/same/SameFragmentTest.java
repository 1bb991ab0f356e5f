package com.aldatro.video.ui.fragments.same;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.server.AppServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The old "same" tab: a tab per server category, each page a ui.same.SameFragment for that category. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class SameFragmentTest {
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
    public void listsEachCategorysTemplates() throws Exception {
        JFTBaseActivity<?> host = Robolectric.buildActivity(JFTBaseActivity.class).setup().get();
        SameFragment tab = new SameFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        for (int i = 0; i < 1250 && tab.viewpager.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, tab.viewpager.getAdapter().getCount());
        assertEquals("推荐", tab.viewpager.getAdapter().getPageTitle(0).toString());
        com.aldatro.video.ui.same.SameFragment page =
                (com.aldatro.video.ui.same.SameFragment) ((SameHelper.SectionPagerAdapter) tab.viewpager.getAdapter()).getItem(0);
        assertEquals("1", page.category.id);
    }

    @Test
    public void aPageRebuiltAfterRotationKeepsItsCategory() {
        ActivityController<JFTBaseActivity> host = Robolectric.buildActivity(JFTBaseActivity.class).setup();
        PhotoMovieCategoryBean.Category category = new PhotoMovieCategoryBean.Category();
        category.id = "1";
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, com.aldatro.video.ui.same.SameFragment.newInstance(category)).commitNow();
        host.recreate();
        assertEquals("1", ((com.aldatro.video.ui.same.SameFragment) host.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).category.id);
    }
}
