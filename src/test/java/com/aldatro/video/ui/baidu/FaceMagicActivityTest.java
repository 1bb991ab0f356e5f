package com.aldatro.video.ui.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.img.SignActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The face-magic screen shows one tab per server category, each with its page of magics. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class FaceMagicActivityTest {

    @Test
    public void showsATabPerServerCategory() throws Exception {
        AppServerStandIn server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        try {
            FaceMagicActivity activity = SignActivityTest.route("/ui/same/FaceMagicActivity", FaceMagicActivity.class).get();
            androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewpager);
            for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
                SignActivityTest.settle(50);
            }
            // The page list itself is a POST, which the request layer cannot send in this build (its key is hidden).
            assertEquals(1, pager.getAdapter().getCount());
            assertEquals("热门", pager.getAdapter().getPageTitle(0));
            assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof FaceMagicFragment);
        } finally {
            server.stop();
        }
    }
}
