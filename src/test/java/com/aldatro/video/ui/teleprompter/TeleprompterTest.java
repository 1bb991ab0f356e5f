package com.aldatro.video.ui.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.WordsBean;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The teleprompter list, a text added through AddWordsActivity, and its rows scrolling at the text rate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class TeleprompterTest {

    /** Opens a route as the app's tool grid does and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> route(String path, Class<T> type) throws Exception {
        RoutesInBuild.register();
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build(path).withBoolean("Flag_open_camera", false).navigation(app);
        return Robolectric.buildActivity(type, next(type)).setup();
    }

    static Intent next(Class<?> type) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) { // ARouter may start it from its interceptor thread
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void addedTextIsListedAndScrollsAtItsRate() throws Exception {
        TeleprompterActivity list = route("/ui/teleprompter/TeleprompterActivity", TeleprompterActivity.class).get();
        // ButterKnife's click debounce is a static flag that an earlier test's looper may have left off
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        HomeCells.touch(list.findViewById(R.id.btn_add_words));
        AddWordActivity add = Robolectric.buildActivity(AddWordActivity.class, next(AddWordActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.et_title)).setText("开场");
        ((EditText) add.findViewById(R.id.et_content)).setText("大家好欢迎来到\n今天的节目");
        HomeCells.touch(add.findViewById(R.id.save_words));
        RecyclerView rows = list.findViewById(R.id.rv_items);
        assertEquals(1, rows.getAdapter().getItemCount());

        // the floating teleprompter window (as the float menu shows it) scrolls the saved text
        WordsBean.WordItem item = JFTBaseApplication.instance.getSettings().getObject("word_cache_key", WordsBean.class).items.get(0);
        new FloatWordWindow(list.getApplication()).showWindow(item);
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windows = (WindowManager) list.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        View window = null;
        for (View view : shown) {
            window = view.findViewById(R.id.tv_words) != null ? view : window;
        }
        LyricView lyrics = window.findViewById(R.id.tv_words);
        // each line is a row; each character takes 1/textRate s (rate 4: 7 + 5 characters = 3 s)
        List<SubtitleEntry> lines = lyrics.getLrcRowList();
        assertEquals(2, lines.size());
        assertEquals(3000, lyrics.getTotalTime());
        HomeCells.touch(window.findViewById(R.id.play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, lyrics.getCurrentRow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, lyrics.getCurrentRow());
    }
}
