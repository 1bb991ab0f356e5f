package com.aldatro.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.RoutesInBuild;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicReference;

import jsbridge.MobileBridge;

/**
 * A web page the server (stand-in) serves, opened by route as the app's links open it: the page gets the
 * JavaScript bridge "Mobile" before it loads, its file input is answered with the file the user picks, and the
 * bridge is taken off when the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void thePageGetsTheBridgeAndThePickedFileAndLosesTheBridgeOnClose() throws Exception {
        String page = server.baseUrl() + "/assets/help.html";
        ARouter.getInstance().build("/ui/other/WebActivity").withString("loadUrl", page).withString("title", "使用教程").navigation();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<WebActivity> screen = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebView web = screen.get().findViewById(R.id.mWebView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("Mobile") instanceof MobileBridge);

        // the loading view shows until the page has finished
        View loading = screen.get().findViewById(R.id.loading_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, page);
        assertEquals(View.GONE, loading.getVisibility());

        // the page's file input opens the system picker for its type; the picked file goes back to the page
        AtomicReference<Uri[]> given = new AtomicReference<>();
        ValueCallback<Uri[]> input = given::set;
        assertTrue(shadow.getWebChromeClient().onShowFileChooser(web, input, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        }));
        Intent chooser = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, given.get());

        screen.pause().stop().destroy();
        assertNull(shadow.getJavascriptInterface("Mobile"));
    }

    @Test
    public void aPageOpenedWithoutATitleShowsNoNullAndHidesTheLoadingAtFullProgress() {
        String page = server.baseUrl() + "/assets/help.html";
        ARouter.getInstance().build("/ui/other/WebActivity").withString("loadUrl", page).navigation();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<WebActivity> screen = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("", ((TextView) screen.get().findViewById(R.id.tv_title)).getText().toString());
        WebView web = screen.get().findViewById(R.id.mWebView);
        View loading = screen.get().findViewById(R.id.loading_view);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, loading.getVisibility());
        screen.pause().stop().destroy();
    }
}
