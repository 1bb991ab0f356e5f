package com.aldatro.video.ui.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.aldatro.video.R;
import com.aldatro.video.WebActivity;
import com.aldatro.video.model.ToolCell;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;

import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.utils.UserSession;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The home page: touching each cell of its tool grid opens its tool (a screen, the picker, a dialog or a panel), and
 * the top bar's buttons open the tutorial and the mine page. Book
 * video (24), the AI script (34) and AI drawing (40) show only when the server's feature answer enables them; that
 * answer is a POST, which stops at the key the code hides, so they are not in the grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class HomeGridTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO", "android.permission.RECORD_AUDIO");
        HomeCells.startOnFreshEventBus();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void touchingEachCellOpensItsTool() throws Exception {
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Field tapped = com.aldatro.video.utils.ClickGuard.class.getDeclaredField("lastClickTime");
        tapped.setAccessible(true);
        Field pickerOpened = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
        pickerOpened.setAccessible(true);
        List<String> openedNothing = new ArrayList<>();
        for (ToolCell cell : VevEditBean.getInstance().getMainDefaultToolCells2(main)) {
            // the grid drops a tap within 0.5 s of the last, the picker opens once in 0.8 s (statics)
            tapped.set(null, 0L);
            pickerOpened.set(null, 0L);
            shadowOf(app).clearNextStartedActivities();
            Dialog dialog = ShadowDialog.getLatestDialog();
            PopupWindow panel = shadowOf(app).getLatestPopupWindow();
            HomeCells.tap(main, cell.type);
            boolean opened = false;
            for (int i = 0; i < 100 && !opened; i++) {
                Thread.sleep(10); // lets the router pass the route on
                shadowOf(Looper.getMainLooper()).idle();
                opened = shadowOf(app).getNextStartedActivity() != null
                        || ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()
                        || shadowOf(app).getLatestPopupWindow() != panel && shadowOf(app).getLatestPopupWindow().isShowing();
            }
            if (!opened) {
                openedNothing.add(cell.type + " " + cell.name);
            }
            if (shadowOf(app).getLatestPopupWindow() != null) {
                shadowOf(app).getLatestPopupWindow().dismiss();
            }
        }
        assertEquals(new ArrayList<>(), openedNothing);
    }

    @Test
    public void theTopBarOpensTheTutorialAndTheMinePage() throws Exception {
        Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        // a VIP's header has no VIP button: the tutorial and mine buttons keep their place
        UserSession.getInstance().setVipLocally(true);
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.findViewById(R.id.iv_vip).isShown());
        HomeCells.touch(main.findViewById(R.id.iv_course));
        assertEquals(WebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        HomeCells.touch(main.findViewById(R.id.btn_output));
        assertEquals(R.id.tab_me, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).getSelectedItemId());
        UserSession.getInstance().setVipLocally(false);
    }

    @Test
    public void theAudioCellOpensNoPickerWhileAMediaPermissionIsRefused() throws Exception {
        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.tap(main, 33);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(app).clearNextStartedActivities();
        // the user allows the videos and refuses the audio
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VIDEO");
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = main.checkSelfPermission(names[i]);
        }
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
