package com.aldatro.video.ui.TextVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.other.UserAgreementActivity;
import com.aldatro.video.ui.videoscript.WordScriptActivity;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;


/** Text to video (Tool 35) and the AI script page it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class TextVideoActivityTest {
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        RoutesInBuild.register();
        // ButterKnife's click debounce is a static flag that an earlier test's looper may have left off
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // and the template list's repeated-tap guard keeps an earlier test's clock time
        java.lang.reflect.Field lastClick = cn.forward.androids.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // the home grid drops a second tap within 0.5 s (static too)
        java.lang.reflect.Field lastTap = com.aldatro.video.utils.ClickGuard.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L);
        HomeCells.startOnFreshEventBus();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setEnableVideoScript(false);
        HomeCells.closeWindows();
        server.stop();
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The home page's text-to-video cell (tool 35). */
    static TextVideoActivity open() throws ReflectiveOperationException {
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.tap(main, 35);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(TextVideoActivity.class, intent).setup().get();
    }

    @Test
    public void listsTemplatesAndTakesAScriptFromTheScriptPage() throws Exception {
        // the server's feature switches show the AI script button (they come by POST, which stops here)
        UserSession.getInstance().setEnableVideoScript(true);
        TextVideoActivity screen = open();
        RecyclerView templates = screen.findViewById(R.id.rv_style_preview);
        idleUntil(() -> templates.getAdapter().getItemCount() > 0);
        assertEquals(1, templates.getAdapter().getItemCount());

        HomeCells.touch(screen.findViewById(R.id.tv_video_script));
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(WordScriptActivity.class.getName(), request.intent.getComponent().getClassName());
        WordScriptActivity script = Robolectric.buildActivity(WordScriptActivity.class, request.intent).setup().get();
        RecyclerView answers = script.findViewById(R.id.rv_items);
        idleUntil(() -> answers.getChildCount() > 0);
        TextView use = answers.getChildAt(0).findViewById(R.id.tv_use);
        assertEquals("使用", use.getText().toString());
        HomeCells.touch(use);
        assertTrue(script.isFinishing());
        ShadowActivity scriptShadow = shadowOf(script);
        shadow.receiveResult(request.intent, scriptShadow.getResultCode(), scriptShadow.getResultIntent());

        String text = ((EditText) screen.findViewById(R.id.et_content)).getText().toString();
        assertTrue(text, text.startsWith("场景1：男女在一个公园里散步"));
        assertEquals(text.length() + "/2000", ((TextView) screen.findViewById(R.id.tv_word_count)).getText().toString());
        HomeCells.touch(screen.findViewById(R.id.iv_close));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChosenTemplateAndTextOpenTheEditorWhoseLinesCanBeEdited() throws Exception {
        TextVideoActivity screen = open();
        RecyclerView templates = screen.findViewById(R.id.rv_style_preview);
        idleUntil(() -> templates.getAdapter().getItemCount() > 0);
        idleUntil(() -> templates.getChildCount() > 0);
        HomeCells.touch(templates.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        TextVideoPreviewDialog preview = (TextVideoPreviewDialog) screen.getSupportFragmentManager().findFragmentByTag("TextVideoPreviewDialog");
        // the preview starts no player that hasn't prepared its video
        assertTrue(ShadowLog.getLogsForTag("TextVideoPreviewDialog").isEmpty());
        HomeCells.touch(preview.getView().findViewById(R.id.btn_download));
        idleUntil(() -> !preview.isAdded());

        HomeCells.touch(screen.findViewById(R.id.et_content));
        ((EditText) screen.findViewById(R.id.et_content)).setText("第一句话在这里。第二句话也在这里！第三句话来了");
        // storage is allowed (else next first opens the system's permission prompt, an intent with no component)
        shadowOf(screen.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        HomeCells.touch(screen.findViewById(R.id.next_button));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        assertEquals(TextVideoEditActivity.class.getName(), next.getComponent().getClassName());
        // with the text and this run's copy of the downloaded template
        assertEquals("第一句话在这里。第二句话也在这里！第三句话来了", next.getStringExtra("text"));
        assertTrue(new java.io.File(next.getStringExtra("templateFolder"), "config.json").isFile());

        TextVideoEditActivity editor = Robolectric.buildActivity(TextVideoEditActivity.class, next).setup().get();
        RecyclerView pages = editor.findViewById(R.id.list_view);
        idleUntil(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() > 0);
        assertTrue(pages.getAdapter().getItemCount() > 0);
        int pageCount = pages.getAdapter().getItemCount();
        // the preview's timeline takes its length from the template's background picture laid under the lines
        TextView current = editor.findViewById(R.id.tv_current_time);
        TextView total = editor.findViewById(R.id.tv_total_time);
        idleUntil(() -> !"0:00".equals(total.getText().toString()));

        // the line editor ("编辑文字"): an edited line comes back to the editor
        RecyclerView menu = findView(editor.findViewById(R.id.menu_view), RecyclerView.class, null);
        idleUntil(() -> findView(menu, TextView.class, "编辑文字") != null);
        HomeCells.touch((View) findView(menu, TextView.class, "编辑文字").getParent());
        ShadowActivity.IntentForResult edit = null;
        for (int i = 0; i < 500 && (edit == null || edit.requestCode != 10082); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            edit = shadowOf(editor).getNextStartedActivityForResult();
        }
        double end = 0;
        for (java.util.List<com.aldatro.video.ui.template.model.VideoTextEntity> page : TextVideoTextEditActivity.initialGroups) {
            for (com.aldatro.video.ui.template.model.VideoTextEntity each : page) {
                end = Math.max(end, each.getTimeRange().getEndTime());
            }
        }
        assertEquals("lines end at " + end, TimeFormatUtils.formatClock((long) (end * 1000)), total.getText().toString());
        TextVideoTextEditActivity lines = Robolectric.buildActivity(TextVideoTextEditActivity.class, edit.intent).setup().get();
        EditText line = findView(lines.findViewById(R.id.ll_scroll_content), EditText.class, null);
        // a tapped line brings the keyboard up, and the toolbar rides on it until it goes down
        HomeCells.touch(line);
        ViewGroup.MarginLayoutParams toolbar = (ViewGroup.MarginLayoutParams) lines.findViewById(R.id.rl_normal).getLayoutParams();
        int full = ShadowDisplay.getDefaultDisplay().getHeight();
        resizeWindow(lines, full - 200);
        assertEquals(200, toolbar.bottomMargin);
        resizeWindow(lines, full);
        assertEquals(0, toolbar.bottomMargin);
        line.setText("改过的第一行");
        HomeCells.touch(lines.findViewById(R.id.iv_ok));
        assertTrue(lines.isFinishing());
        Intent result = shadowOf(lines).getResultIntent();
        assertTrue(result.getStringExtra("textGroup"), result.getStringExtra("textGroup").contains("改过的第一行"));
        shadowOf(editor).receiveResult(edit.intent, shadowOf(lines).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pageCount, pages.getAdapter().getItemCount());

        // the preview plays to its end; export sends a user who is not VIP towards the VIP page
        assertEquals("0:00", current.getText().toString());
        HomeCells.touch(editor.findViewById(R.id.iv_video_play));
        for (int i = 0; i < 200 && !total.getText().toString().equals(current.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(total.getText().toString(), current.getText().toString());
        assertNotEquals("0:00", current.getText().toString());
        TextView export = editor.findViewById(R.id.btn_output);
        assertEquals("VIP导出", export.getText().toString());
        HomeCells.touch(export);
        shadowOf(Looper.getMainLooper()).idle();
        // (signed out: sign-in comes first, its agreement page carrying the way on to the VIP page)
        Intent vip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), vip.getComponent().getClassName());
        assertTrue(vip.getBooleanExtra("tag_to_recharge", false));

        // closing asks whether to keep a draft; yes keeps it and closes the editor
        HomeCells.touch(editor.findViewById(R.id.iv_close));
        assertEquals("是否保存草稿?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        idleUntil(editor::isFinishing);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aFailedTemplateDownloadCanBeTriedAgain() throws Exception {
        TextVideoActivity screen = open();
        RecyclerView templates = screen.findViewById(R.id.rv_style_preview);
        idleUntil(() -> templates.getChildCount() > 0);
        HomeCells.touch(templates.getChildAt(0));
        TextVideoPreviewDialog preview = (TextVideoPreviewDialog) screen.getSupportFragmentManager().findFragmentByTag("TextVideoPreviewDialog");
        View download = preview.getView().findViewById(R.id.btn_download);
        // the server is down for the first try and back at its address for the second
        String base = server.baseUrl();
        server.stop();
        HomeCells.touch(download);
        idleUntil(download::isEnabled);
        System.setProperty("appserver.port", base.substring(base.lastIndexOf(':') + 1));
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        System.clearProperty("appserver.port");
        HomeCells.touch(download);
        idleUntil(() -> !preview.isAdded());
        assertFalse(preview.isAdded());
    }

    @Test
    public void anAnimationTappedForALineWithoutOneIsWrittenToIt() throws Exception {
        TextVideoActivity screen = open();
        ViewGroup content = screen.findViewById(android.R.id.content);
        com.aldatro.video.ui.template.model.VideoTextEntity line = new com.aldatro.video.ui.template.model.VideoTextEntity();
        TextVideoAnimationView panel = new TextVideoAnimationView(screen, content, null, null, line);
        boolean[] finished = {false};
        panel.setAnimationFinishCallback(() -> finished[0] = true);
        content.addView(panel);
        RecyclerView rows = panel.findViewById(R.id.recycler_view);
        idleUntil(() -> rows.getChildCount() > 0);
        HomeCells.touch(rows.getChildAt(0));
        assertEquals(com.aldatro.video.ui.edit.data.AnimType.wordByWord.getId(), line.animation.animationType);
        assertTrue(finished[0]);
    }

    /** The window shrinks to the given height as the soft keyboard comes up (and grows back as it goes down). */
    private static void resizeWindow(Activity screen, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        ((ShadowViewRootImpl) Shadow.extract(screen.getWindow().getDecorView().getParent())).callDispatchResized();
        screen.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type under root (with the text, when one is given). */
    static <T extends View> T findView(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
