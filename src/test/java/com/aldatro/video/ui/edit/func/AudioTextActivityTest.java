package com.aldatro.video.ui.edit.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** G2 (Tool 22): audio to text; one free use, then VIP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class AudioTextActivityTest {

    @Before
    public void setUp() throws Exception {
        Method register = Class.forName("com.aldatro.video.ui.RoutesInBuild").getDeclaredMethod("register");
        register.setAccessible(true);
        register.invoke(null);
        for (String key : new String[]{"has_use_audio_text", "has_login_to_new_page3"}) {
            JFTBaseApplication.instance.getSettings().remove(key);
        }
        // ButterKnife's click debounce is a static flag that an earlier test's looper may have left off
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @Test
    public void theFirstPickIsFreeAndTheNextAsksAGuestToSignIn() throws Exception {
        ARouter.getInstance().build("/ui/same/AudioTextActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        AudioTextActivity screen = Robolectric.buildActivity(AudioTextActivity.class, intent).setup().get();

        screen.findViewById(R.id.btn_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有复制内容", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSharedConfig().getBoolean("has_use_audio_text"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        screen.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("UserAgreementActivity"));
    }
}
