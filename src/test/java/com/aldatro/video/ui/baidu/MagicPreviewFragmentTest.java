package com.aldatro.video.ui.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.MagicListBean;
import com.aldatro.video.model.MagicResultBean;
import com.aldatro.video.server.AppServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Face-magic video, its poll step: each answer of /app/magic/result either downloads and saves the
 * video, waits nextTime seconds and polls again, or ends the job as failed.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MagicPreviewFragmentTest {
    private AppServerStandIn server;
    private MagicPreviewFragment fragment;
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        JFTBaseActivity<?> host = Robolectric.buildActivity(JFTBaseActivity.class).setup().get();
        MagicListBean.FaceMagic magic = new MagicListBean.FaceMagic();
        magic.id = "m1";
        magic.title = "magic";
        magic.preview = server.baseUrl() + "/assets/image.png";
        fragment = MagicPreviewFragment.newInstance(magic);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.processCallback = new MagicPreviewFragment.ProcessCallback() {
            @Override
            public void onFinished(boolean status, String url) {
                outcomes.add(status + ":" + url);
            }

            @Override
            public void onStatus(String status) {
                outcomes.add(status);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MagicResultBean answer(String videoUrl, double nextTime) {
        MagicResultBean bean = new MagicResultBean();
        bean.data = bean.new Data();
        bean.data.videoUrl = videoUrl;
        bean.data.nextTime = nextTime;
        return bean;
    }

    private void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aVideoIsDownloadedAndSaved() throws Exception {
        new ResultListener(fragment, "job-1").onSuccess(answer(server.baseUrl() + "/assets/image.png", 0), "", null);
        for (int i = 0; i < 750 && outcomes.size() < 2; i++) {
            settle(1);
        }
        assertEquals("下载中", outcomes.get(0));
        assertEquals("true:", outcomes.get(1));
    }

    @Test
    public void aWaitCountsDownBeforeTheNextPollAndNeitherUrlNorWaitFails() throws Exception {
        new ResultListener(fragment, "job-1").onSuccess(answer(null, 2), "", null);
        settle(12);
        // The dialog counts the wait down (1 of 2 seconds gone, 1 left) and nothing has ended.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("换脸制作中，请稍等...1"));
        assertTrue(outcomes.isEmpty());

        new ResultListener(fragment, "job-1").onSuccess(answer("", 0), "", null);
        settle(3);
        assertEquals("[false:制作失败]", outcomes.toString());
        assertEquals("制作失败", ShadowToast.getTextOfLatestToast());
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
