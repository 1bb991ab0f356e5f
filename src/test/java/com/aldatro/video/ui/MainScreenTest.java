package com.aldatro.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldatro.video.R;
import com.aldatro.video.model.JumpEvent;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.fragments.home.HomeFragment;
import com.aldatro.video.ui.fragments.mine.MineFragment;
import com.aldatro.video.model.ProductBean;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.NewVipActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The main screen the splash opens: four tabs, the home page first, a tab tap switching pages; Mine's VIP card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MainScreenTest {
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        RoutesInBuild.register();
        HomeCells.startOnFreshEventBus();
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.getInstance().setUserId(""); // the next tests start as a guest
    }

    @Test
    public void opensOnHomeAndSwitchesTabs() throws Exception {
        Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation_view);
        assertEquals(4, tabs.getMenu().size());
        // each tab's labels were set to 11sp (small) and 12sp (large), its icon to 23dp
        float sp = main.getResources().getDisplayMetrics().scaledDensity;
        ViewGroup item = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(3);
        assertEquals(11f * sp, ((TextView) item.findViewById(R.id.smallLabel)).getTextSize(), 0.01f);
        assertEquals(12f * sp, ((TextView) item.findViewById(R.id.largeLabel)).getTextSize(), 0.01f);
        assertEquals((int) (23 * main.getResources().getDisplayMetrics().density), item.findViewById(R.id.icon).getLayoutParams().width);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.ll_frame_layout);
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.isVisible());
        assertTrue(home.getView().findViewById(R.id.ll_chuangzuo).isShown());

        HomeCells.touch(main.findViewById(R.id.tab_me));
        MineFragment mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = (MineFragment) f;
        }
        assertTrue(mine != null && mine.isVisible());
        assertFalse(home.isVisible());

        // the VIP card (its title and tips) opens the VIP page for a signed-in user
        UserSession.getInstance().setUserId("user20221112");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        View card = main.findViewById(R.id.llVip);
        assertTrue(card == main.findViewById(R.id.tvVipTitle).getParent());
        HomeCells.touch(card);
        assertEquals(NewVipActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTabJumpWhileStoppedShowsThatTabOnReturn() {
        ActivityController<MainV3Activity> screen = Robolectric.buildActivity(MainV3Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop();
        EventBus.getDefault().post(new JumpEvent(3));
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown = f;
        }
        assertTrue(shown instanceof MineFragment);
        screen.pause().stop().destroy();
    }

    @Test
    public void theVipPageOrdersTheProductItShowsChosen() {
        ProductBean.ProductItem month = new ProductBean.ProductItem(), year = new ProductBean.ProductItem();
        UserSession.getInstance().setProductItems(java.util.Arrays.asList(month, new ProductBean.ProductItem(), year));
        UserSession.getInstance().setCurrentProduct(year); // picked on an earlier visit
        ActivityController<NewVipActivity> vip = Robolectric.buildActivity(NewVipActivity.class).setup();
        assertSame(month, UserSession.getInstance().getCurrentProduct());
        vip.pause().stop().destroy();
    }
}
