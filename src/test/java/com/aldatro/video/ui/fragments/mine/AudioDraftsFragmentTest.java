package com.aldatro.video.ui.fragments.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.audiofx.AudioEditorManagerTest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.huawei.hms.audioeditor.ui.api.HAEUIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Mine → audio drafts: a new edit from the page becomes a draft row, which is renamed, copied and deleted from its menu. */
@RunWith(RobolectricTestRunner.class)
public class AudioDraftsFragmentTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The row's "more" button, then one of the menu's actions. */
    private void menu(AudioDraftsFragment page, int row, int action) {
        // a second tap within a second is dropped by the page's double-tap guard: the user's taps are further apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.rvSames.getChildAt(row).findViewById(R.id.iv_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(page.rvSames);
    }

    @Test
    public void aNewEditIsListedAndRenamedCopiedAndDeleted() throws Exception {
        AudioEditorManagerTest.saveAudio("song.mp3");
        ActivityController<MainV3Activity> screen = Robolectric.buildActivity(MainV3Activity.class).setup().visible();
        MainV3Activity main = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_me);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AudioDraftsFragment page = (AudioDraftsFragment) MineHelper.getInstance().getFragments().get(1);
        int before = HAEUIManager.getInstance().getDraftList().size();

        page.btnCz.performClick();
        screen.pause().stop();
        AudioEditorManagerTest.pickTheSavedAudio(main);
        screen.restart().start().resume();
        layout(page.rvSames);
        assertEquals(before + 1, page.rvSames.getAdapter().getItemCount());
        assertEquals(View.GONE, page.rlEmpty.getVisibility());
        assertEquals("song", name(page.rvSames.getChildAt(0)));

        menu(page, 0, R.id.btnLocal); // 重命名
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("晨读");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        layout(page.rvSames);
        assertEquals("晨读", name(page.rvSames.getChildAt(0)));

        menu(page, 0, R.id.btnClose); // 复制
        assertEquals(before + 2, page.rvSames.getAdapter().getItemCount());
        assertEquals("晨读_copy", name(page.rvSames.getChildAt(0)));

        menu(page, 0, R.id.btnRecord); // 删除
        menu(page, 0, R.id.btnRecord);
        assertEquals(before, page.rvSames.getAdapter().getItemCount());
        assertEquals(before, HAEUIManager.getInstance().getDraftList().size());
    }
}
