package com.aldatro.video.ui.TextVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.videoscript.WordScriptActivity;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/** F8 text to video (Tool 35) and F7 the AI script page it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class TextVideoActivityTest {
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        Method register = Class.forName("com.aldatro.video.ui.RoutesInBuild").getDeclaredMethod("register");
        register.setAccessible(true);
        register.invoke(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static TextVideoActivity open() {
        ARouter.getInstance().build("/ui/textVideo/TextVideoActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(TextVideoActivity.class, intent).setup().get();
    }

    @Test
    public void listsTemplatesAndTakesAScriptFromTheScriptPage() throws Exception {
        TextVideoActivity screen = open();
        RecyclerView templates = screen.findViewById(R.id.rv_style_preview);
        idleUntil(() -> templates.getAdapter().getItemCount() > 0);
        assertEquals(1, templates.getAdapter().getItemCount());

        screen.findViewById(R.id.tv_video_script).performClick();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(WordScriptActivity.class.getName(), request.intent.getComponent().getClassName());
        WordScriptActivity script = Robolectric.buildActivity(WordScriptActivity.class, request.intent).setup().get();
        RecyclerView answers = script.findViewById(R.id.rv_items);
        answers.measure(0, 0);
        answers.layout(0, 0, 1080, 1920);
        TextView use = answers.getChildAt(0).findViewById(R.id.tv_use);
        assertEquals("使用", use.getText().toString());
        use.performClick();
        assertTrue(script.isFinishing());
        ShadowActivity scriptShadow = shadowOf(script);
        shadow.receiveResult(request.intent, scriptShadow.getResultCode(), scriptShadow.getResultIntent());

        String text = ((EditText) screen.findViewById(R.id.et_content)).getText().toString();
        assertTrue(text, text.startsWith("场景1：男女在一个公园里散步"));
        assertEquals(text.length() + "/2000", ((TextView) screen.findViewById(R.id.tv_word_count)).getText().toString());
    }
}
