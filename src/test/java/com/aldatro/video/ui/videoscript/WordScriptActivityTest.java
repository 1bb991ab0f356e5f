package com.aldatro.video.ui.videoscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** Tool 34: the AI video script page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class WordScriptActivityTest {
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        RoutesInBuild.register();
        JFTBaseApplication.instance.getSettings().remove("ai_script_key");
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static WordScriptActivity open() {
        ARouter.getInstance().build("/ui/script/WordScriptActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(WordScriptActivity.class, intent).setup().get();
    }

    @Test
    public void theSampleAnswerIsCopiedAndAQuestionIsSent() throws Exception {
        JFTBaseApplication.instance.getSettings().putInt("ai_script_times_key", 0);
        WordScriptActivity screen = open();
        RecyclerView answers = screen.findViewById(R.id.rv_items);
        HomeCells.touch(answers.getChildAt(0).findViewById(R.id.tv_use));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("场景1："));

        ((EditText) screen.findViewById(R.id.question_editText)).setText("写一个开箱视频的脚本");
        HomeCells.touch(screen.findViewById(R.id.commit_btn));
        // the question goes out as a POST, which stops at the request layer's hidden key: the page hears the
        // failure and takes a question again, with no answer added and no trial used
        assertTrue(screen.findViewById(R.id.commit_btn).isEnabled());
        assertEquals(1, answers.getAdapter().getItemCount());
        assertEquals(0, JFTBaseApplication.instance.getSettings().getInt("ai_script_times_key"));
    }

    @Test
    public void aGuestHasThreeAnswers() throws Exception {
        JFTBaseApplication.instance.getSettings().putInt("ai_script_times_key", 3);
        WordScriptActivity screen = open();
        ((EditText) screen.findViewById(R.id.question_editText)).setText("写一个开箱视频的脚本");
        HomeCells.touch(screen.findViewById(R.id.commit_btn));
        assertEquals("试用次数已用完，请升级VIP后无限使用", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.commit_btn).isEnabled());
    }
}
