package com.aldatro.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.aldatro.video.R;
import com.aldatro.video.WebActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.base.basemodule.cache.DataCache;
import com.aldatro.video.widget.AgreementDialog;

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

/** The launch screen's first run: the privacy consent, then the main screen once (agree) or the app closes (disagree). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class SplashConsentTest {
    private AppServerStandIn server;
    private Application app;
    private Class<?> mainScreen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the settings store is a JVM-wide singleton: each test reads this application's (empty) preferences
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        mainScreen = RoutesInBuild.routeTo("/ui/MainV3Activity", Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AgreementDialog consentAfterTwoSeconds(ActivityController<SplashActivity> splash) {
        idle(1900);
        assertNull("the consent waits 2 s", ShadowDialog.getLatestDialog());
        idle(200);
        AgreementDialog dialog = (AgreementDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeStoresConsentAndOpensTheMainScreenOnce() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AgreementDialog dialog = consentAfterTwoSeconds(splash);
        // the privacy link opens the policy in the web screen, and the consent stays
        HomeCells.touch(dialog.findViewById(R.id.tv_privacy));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(app.getString(R.string.privacy_link), web.getStringExtra("loadUrl"));
        assertTrue(dialog.isShowing());
        HomeCells.touch(dialog.findViewById(R.id.tv_confirm));
        idle(100);
        assertTrue(JFTBaseApplication.instance.getSettings().getBoolean("isAgree"));
        assertTrue(JFTBaseApplication.instance.getSettings().getBoolean("isNoFirstOpen"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(mainScreen.getName(), main.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // coming back to the splash on the way out (onResume runs the flow again) opens no second main screen
        splash.pause().resume();
        idle(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterTheFirstRunsConsentTheOutroListLoadsItsFeedAd() throws Exception {
        // a first run: the ad SDK not started and no feed-ad loader yet (statics that other tests in this JVM set)
        setStatic(com.aldatro.video.utils.AdSdkManager.class, "initialized", false);
        setStatic(com.bytedance.sdk.openadsdk.TTAdSdk.class, "adManager", null);
        setStatic(com.aldatro.video.ui.ad.FeedAdLoader.class, "instance", null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        HomeCells.touch(consentAfterTwoSeconds(splash).findViewById(R.id.tv_confirm));
        idle(100);
        // the editor's outro "+" opens this list; its page asks the ad SDK for a feed ad, which the stand-in has none of
        com.aldatro.video.ui.edit.TailTemplateActivity tails =
                Robolectric.buildActivity(com.aldatro.video.ui.edit.TailTemplateActivity.class).setup().visible().get();
        idle(100);
        assertTrue(tails.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof com.aldatro.video.ui.same.TemplateFragment);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void disagreeClosesTheAppWithoutTheMainScreen() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        HomeCells.touch(consentAfterTwoSeconds(splash).findViewById(R.id.tv_cancel));
        idle(100);
        assertFalse(JFTBaseApplication.instance.getSettings().getBoolean("isAgree"));
        assertFalse(JFTBaseApplication.instance.getSettings().getBoolean("isNoFirstOpen"));
        assertTrue(splash.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
