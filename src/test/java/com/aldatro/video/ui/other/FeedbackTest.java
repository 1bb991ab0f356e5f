package com.aldatro.video.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.networkmodule.request.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Feedback from the settings: the text goes to ApiRequests.sendFeedback, a POST, which stops at the key the code
 * hides: nothing reaches the server (stand-in) and the screen stays open. The Mine tab's button opens the same screen
 * as a report (both versions of the tab pass type 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class FeedbackTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        // ButterKnife takes a click only after the looper ran what the last one posted (static)
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private Intent opened(Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theSettingsRowOpensFeedbackWhoseTextStopsAtTheHiddenKey() throws Exception {
        ARouter.getInstance().build("/ui/other/SettingActivity").navigation();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened(SettingActivity.class)).setup().get();
        HomeCells.touch(settings.findViewById(R.id.tv_suggestion));
        SuggestionActivity feedback = Robolectric.buildActivity(SuggestionActivity.class, opened(SuggestionActivity.class)).setup().get();
        assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("请给出您的宝贵建议", ((EditText) feedback.findViewById(R.id.etFeedContent)).getHint().toString());

        // an empty text is not sent
        HomeCells.touch(feedback.findViewById(R.id.btnSubmit));
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.etFeedContent)).setText("导出后没有声音");
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.touch(feedback.findViewById(R.id.btnSubmit));
        // the request was built and stopped where RequestManager.post reads the hidden key
        boolean stopped = false;
        for (int i = 0; i < 500 && !stopped; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                for (StackTraceElement at : item.throwable != null ? item.throwable.getStackTrace() : new StackTraceElement[0]) {
                    stopped |= at.getClassName().equals(RequestManager.class.getName()) && at.getMethodName().equals("post");
                }
            }
        }
        assertTrue(stopped);
        assertTrue(server.posted("/app/user/feedback").isEmpty());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void theMineTabsButtonOpensTheScreenAsAReport() throws Exception {
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.touch(main.findViewById(R.id.tab_me));
        HomeCells.touch(main.findViewById(R.id.tvFeedback));
        SuggestionActivity report = Robolectric.buildActivity(SuggestionActivity.class, opened(SuggestionActivity.class)).setup().get();
        assertEquals("举报", ((TextView) report.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("请描述您的举报场景及内容", ((EditText) report.findViewById(R.id.etFeedContent)).getHint().toString());
    }
}
