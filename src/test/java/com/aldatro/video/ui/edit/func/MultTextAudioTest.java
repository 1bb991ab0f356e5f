package com.aldatro.video.ui.edit.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.TTSListBean;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** Tool 21: multi-paragraph text to speech. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class MultTextAudioTest {
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        RoutesInBuild.register();
        for (String key : new String[]{"has_use_text_audio", "flag_text_cache", "has_login_to_new_page3"}) {
            JFTBaseApplication.instance.getSettings().remove(key);
        }
        // ButterKnife's click debounce is a static flag that an earlier test's looper may have left off
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MultTextAudioActivity open() {
        ARouter.getInstance().build("/ui/same/MultTextAudioActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(MultTextAudioActivity.class, intent).setup().get();
    }

    private static RecyclerView rows(Activity screen) {
        RecyclerView rows = screen.findViewById(R.id.rv_texts_info);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    @Test
    public void aPickedVoiceIsUsedAndOnlyTheFirstSynthesisIsFree() throws Exception {
        MultTextAudioActivity screen = open();
        RecyclerView rows = rows(screen);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("艾琪", ((TextView) rows.getChildAt(0).findViewById(R.id.tvAudioType)).getText().toString());

        HomeCells.touch(rows.getChildAt(0).findViewById(R.id.llAudioType));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TextAudioSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("item", new TTSListBean.Item("aliyun_xiaomei", "小美")));
        rows = rows(screen);
        assertEquals("小美", ((TextView) rows.getChildAt(0).findViewById(R.id.tvAudioType)).getText().toString());

        ((EditText) rows.getChildAt(0).findViewById(R.id.etContent)).setText("大家好，今天天气很好。");
        HomeCells.touch(rows.getChildAt(0).findViewById(R.id.btnPlayAudio));
        assertTrue(screen.getSharedConfig().getBoolean("has_use_text_audio"));
        // the request is a POST, which the server stand-in can't read; a guest's second try (合成音频) asks to sign in first
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        HomeCells.touch(screen.findViewById(R.id.btn_submit));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("UserAgreementActivity"));
        // the background music's delete clears it
        HomeCells.touch(screen.findViewById(R.id.iv_delete));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void aTooLongPasteIsSplitIntoParagraphsAtSentenceEnds() throws Exception {
        MultTextAudioActivity screen = open();
        RecyclerView rows = rows(screen);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append("这是一句话。"); // 6 characters a sentence, 1200 in all
        }
        ((EditText) rows.getChildAt(0).findViewById(R.id.etContent)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文本过长，已自动分段", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows.getAdapter().getItemCount());
        rows = rows(screen);
        String first = ((EditText) rows.getChildAt(0).findViewById(R.id.etContent)).getText().toString();
        assertEquals(996, first.length()); // whole sentences only, under 1000
        assertTrue(first.endsWith("。"));
        String second = ((EditText) rows.getChildAt(1).findViewById(R.id.etContent)).getText().toString();
        assertEquals(1200 - 996, second.length());
        // a paragraph's delete removes it
        HomeCells.touch(rows.getChildAt(1).findViewById(R.id.ivDelete));
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void aTooLongPasteWithoutSentenceEndsIsSplitAtTheLimit() throws Exception {
        MultTextAudioActivity screen = open();
        RecyclerView rows = rows(screen);
        ((EditText) rows.getChildAt(0).findViewById(R.id.etContent)).setText("字".repeat(1500));
        rows = rows(screen);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(1000, ((EditText) rows.getChildAt(0).findViewById(R.id.etContent)).getText().length());
        assertEquals(500, ((EditText) rows.getChildAt(1).findViewById(R.id.etContent)).getText().length());
    }
}
