package com.aldatro.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.aldatro.video.WebActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.other.AboutUsActivity;
import com.aldatro.video.ui.other.ExportPathActivity;
import com.aldatro.video.ui.other.SettingActivity;
import com.aldatro.video.ui.other.UserAgreementActivity;
import com.aldatro.video.ui.picselect.MediaPickerTest;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.ui.picselect.TestMediaStore;
import com.aldatro.video.ui.vip.LoginManager;
import com.aldatro.video.ui.vip.VipActivity;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.wxapi.WXEntryActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.cache.DataCache;
import com.luck.picture.lib.tools.DoubleUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** The account screens: the VIP campaign (home gift box), the settings (Mine tab) and the WeChat sign-in entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AccountJobsTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
    }

    @After
    public void tearDown() {
        // runs what the last clicks posted (ButterKnife takes clicks again only after that)
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private Intent opened(String path, Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(path, screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCampaignPageUploadsThePickedScreenshotAndSkippingClosesTheCampaign() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        File camera = new File(app.getExternalFilesDir(null), "Camera");
        camera.mkdirs();
        TestMediaStore.install().add(camera, "shot.png", "image/png", 64, 48, 0);
        // the picker opens once in 0.8 s of wall clock (static)
        Field pickerGuard = DoubleUtils.class.getDeclaredField("lastClickTime");
        pickerGuard.setAccessible(true);
        pickerGuard.setLong(null, 0L);
        // the home gift box opens the campaign with its title
        ARouter.getInstance().build("/ui/home/VipActivity").withString("activity_name", "好评晒图送会员").navigation();
        VipActivity page = Robolectric.buildActivity(VipActivity.class, opened("/ui/home/VipActivity", VipActivity.class)).setup().get();
        assertEquals("好评晒图送会员", ((TextView) page.findViewById(R.id.activityTitle)).getText().toString());

        // the screenshot picked in the picker goes up as the picker compressed it
        tap(page.findViewById(R.id.joinActivity));
        MyCustomPic2SelectActivity picker = Robolectric.buildActivity(MyCustomPic2SelectActivity.class,
                opened("picker", MyCustomPic2SelectActivity.class)).setup().get();
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        MediaPickerTest.waitFor(() -> MediaPickerTest.listedCount(grid) == 1);
        MediaPickerTest.check(grid, 0);
        HomeCells.touch(picker.findViewById(R.id.picture_tv_ok));
        File stored = new File(app.getCacheDir(), "appserver/oss/android/activity");
        // the server's storage makes the file before it writes the bytes into it
        MediaPickerTest.waitFor(() -> stored.list() != null && stored.list().length == 1
                && BitmapFactory.decodeFile(stored.listFiles()[0].getPath()) != null);
        Bitmap shot = BitmapFactory.decodeFile(stored.listFiles()[0].getPath());
        assertEquals(64, shot.getWidth());

        TextView skip = page.findViewById(R.id.tv_right);
        assertEquals("不参与", skip.getText().toString());
        tap(skip);
        assertTrue(DataCache.getInstance().getBoolean("activity_closed_20221112"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void settingsShowTheUserOpenThePrivacyPageShareAndLogOut() throws Exception {
        UserSession.getInstance().setUserId("user20221112");
        ARouter.getInstance().build("/ui/other/SettingActivity").navigation();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened("/ui/other/SettingActivity", SettingActivity.class)).setup().get();
        // the user row shows the id's last six characters
        assertEquals("221112", ((TextView) settings.findViewById(R.id.tvUserName)).getText().toString());

        tap(settings.findViewById(R.id.tv_privacy));
        Intent web = opened("/ui/other/WebActivity", WebActivity.class);
        assertEquals(app.getString(R.string.privacy_link), web.getStringExtra("loadUrl"));
        assertEquals("隐私政策", web.getStringExtra("title"));

        // share: the first item sends the app's page, with its icon, to a WeChat chat
        tap(settings.findViewById(R.id.tv_share));
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        tap(share.getContentView().findViewById(R.id.item_left));
        assertFalse(share.isShowing());

        // the version row, its code, the test name and back (on the page's foot) take the touch and open nothing
        shadowOf(app).clearNextStartedActivities();
        for (int row : new int[]{R.id.ll_version, R.id.setVersionCode, R.id.llTestName, R.id.back}) {
            tap(settings.findViewById(row));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(settings.isFinishing());

        tap(settings.findViewById(R.id.tv_logout));
        assertEquals("", UserSession.getInstance().getUserId());
        assertTrue(settings.isFinishing());
    }

    /**
     * Scrolls the view into the window as the user does, touches it there, then runs what the touch posted (ButterKnife
     * takes the next tap after that).
     */
    private static void tap(View view) throws ReflectiveOperationException {
        shadowOf(Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        HomeCells.touch(view);
    }

    @Test
    public void settingsFromTheMineTabCopyTheIdClearTheCacheAndOpenContactAndPermissionPages() throws Exception {
        UserSession.getInstance().setUserId("user20221112");
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(R.id.tab_me));
        shadowOf(app).clearNextStartedActivities();
        tap(main.findViewById(R.id.ivSetting));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened("/ui/other/SettingActivity", SettingActivity.class)).setup().get();

        // the copy row copies the whole user id (the user row shows only its last six characters)
        tap(settings.findViewById(R.id.btn_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("user20221112", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // clear cache asks first; confirmed, it empties the temporary and template folders
        File tmp = new File(FileUtils.getTmpDownloadDir(), "part.mp4");
        File unzipped = new File(FileUtils.getTemplateUnzipDownloadDir(), "t1/composition.json");
        unzipped.getParentFile().mkdirs();
        assertTrue(tmp.createNewFile() && unzipped.createNewFile());
        tap(settings.findViewById(R.id.tv_clean_cache));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        for (int i = 0; i < 2000 && !"清理完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(tmp.exists());
        assertEquals(0, new File(FileUtils.getTemplateUnzipDownloadDir()).list().length);

        // no WeChat here: contact us opens the web contact page; the permission row its list
        tap(settings.findViewById(R.id.tv_kefu_qq));
        assertEquals("联系我们", opened("contact", WebActivity.class).getStringExtra("title"));
        tap(settings.findViewById(R.id.tv_request_permission));
        Intent permissions = opened("permissions", WebActivity.class);
        assertEquals(app.getString(R.string.permission_list_link), permissions.getStringExtra("loadUrl"));
        assertEquals("申请使用权限&收集个人信息清单", permissions.getStringExtra("title"));
    }

    @Test
    public void settingsOpenAboutUsAndTheExportFolders() throws Exception {
        UserSession.getInstance().setUserId("user20221112");
        ARouter.getInstance().build("/ui/other/SettingActivity").navigation();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened("/ui/other/SettingActivity", SettingActivity.class)).setup().get();
        tap(settings.findViewById(R.id.tv_about_us));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, opened("/ui/other/AboutUsActivity", AboutUsActivity.class)).setup().get();
        assertEquals("user20221112", ((TextView) about.findViewById(R.id.tv_id)).getText().toString());
        tap(about.findViewById(R.id.tv_privacy));
        assertEquals(app.getString(R.string.privacy_link), opened("/ui/other/WebActivity", WebActivity.class).getStringExtra("loadUrl"));

        // the audio drafts open the export folders on the audio tab
        ARouter.getInstance().build("/ui/other/ExportPathActivity").withInt("currentTab", 1).navigation();
        ExportPathActivity folders = Robolectric.buildActivity(ExportPathActivity.class, opened("/ui/other/ExportPathActivity", ExportPathActivity.class)).setup().get();
        ViewPager pager = folders.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("音频", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void signInGoesThroughTheAgreementToWeChatWhichIsMissingAndTheEntryTakesItsAnswers() {
        // until the user agreement is read, sign-in (here followed by the VIP page) opens the agreement
        LoginManager.getInstance().login(true);
        Intent agreement = opened("/ui/other/UserAgreementActivity", UserAgreementActivity.class);
        assertTrue(agreement.getBooleanExtra("tag_to_recharge", false));
        // once it is read, sign-in goes to WeChat, which this device does not have
        shadowOf(app).checkActivities(true);
        JFTBaseApplication.instance.getSettings().putBoolean("has_login_to_new_page3", true);
        LoginManager.getInstance().login(false);
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());

        // WeChat's answers reach its entry screen: a granted sign-in keeps its code and waits for the token
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)).setup().get();
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "auth-code";
        granted.state = "jy_login";
        entry.onResp(granted);
        assertEquals("auth-code", app.getSharedPreferences("wx_auth_code", Context.MODE_PRIVATE).getString("wx_auth_code", null));
        assertFalse(entry.isFinishing());
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);
        assertTrue(entry.isFinishing());
    }
}
