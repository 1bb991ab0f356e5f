package com.aldatro.video.ui.fragments.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.audiofx.AudioEditorManagerTest;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.huawei.hms.audioeditor.ui.api.HAEUIManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Mine → audio drafts: a new edit from the page becomes a draft row, which is renamed, copied and deleted from its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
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

    /** The row's "more" button, then one of the menu's actions. */
    private void menu(AudioDraftsFragment page, int row, int action) throws Exception {
        // a second tap within a second is dropped by the page's double-tap guard: the user's taps are further apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeCells.touch(page.rvSames.getChildAt(row).findViewById(R.id.iv_more));
        HomeCells.touch(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(action));
    }

    @Test
    public void aNewEditIsListedAndRenamedCopiedAndDeleted() throws Exception {
        AudioEditorManagerTest.saveAudio("song.mp3");
        ActivityController<MainV3Activity> screen = Robolectric.buildActivity(MainV3Activity.class).setup().visible();
        MainV3Activity main = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeCells.touch(main.findViewById(R.id.tab_me));
        HomeCells.touch(((SmartTabLayout) main.findViewById(R.id.viewpagertab)).getTabAt(1)); // 音频草稿
        CollectTemplatesTest.await(() -> CollectTemplatesTest.shows(main.findViewById(R.id.viewpager), 1));
        AudioDraftsFragment page = (AudioDraftsFragment) MineHelper.getInstance().getFragments().get(1);
        int before = HAEUIManager.getInstance().getDraftList().size();

        HomeCells.touch(page.btnCz);
        screen.pause().stop();
        AudioEditorManagerTest.pickTheSavedAudio(main);
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, page.rvSames.getAdapter().getItemCount());
        assertEquals(View.GONE, page.rlEmpty.getVisibility());
        assertEquals("song", name(page.rvSames.getChildAt(0)));

        menu(page, 0, R.id.btnLocal); // 重命名
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("晨读");
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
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
