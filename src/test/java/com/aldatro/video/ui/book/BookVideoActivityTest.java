package com.aldatro.video.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.edit.BaseEditorActivity;
import com.aldatro.video.ui.edit.BookEditorActivity;
import com.aldatro.video.ui.edit.handler.adjust.MainEditHandler;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.utils.ClickGuard;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The book-list video screen lists the server's book templates; a tapped one downloads, opens in the book editor and exports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class BookVideoActivityTest {
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        RoutesInBuild.register();
    }

    @After
    public void tearDown() {
        HomeCells.closeWindows();
        server.stop();
    }

    @Test
    public void theServersBookTemplateDownloadsOpensInTheBookEditorWithItsPageOnTheTimelineAndExports() throws Exception {
        ARouter.getInstance().build("/ui/book/BookTemplateActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        BookVideoActivity screen = Robolectric.buildActivity(BookVideoActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_sames);
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).getWidth() > 0);
        // the stand-in's one book template: its zip holds editor.json and the page picture it names
        assertEquals(1, list.getAdapter().getItemCount());
        Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        HomeCells.touch(list.getChildAt(0));
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(BookEditorActivity.class.getName(), opened[0].getComponent().getClassName());
        String page = opened[0].getStringExtra("type_template_file") + "/assets/p1.jpg";
        assertTrue(new File(page).isFile());

        BookEditorActivity editor = Robolectric.buildActivity(BookEditorActivity.class, opened[0]).setup().visible().get();
        Field handlerField = BaseEditorActivity.class.getDeclaredField("editHandler");
        handlerField.setAccessible(true);
        await(() -> handlerField.get(editor) != null);
        MainEditHandler<?> handler = (MainEditHandler<?>) handlerField.get(editor);
        assertEquals(1, handler.getVideoTrack().getClipCount());
        assertEquals(page, handler.getVideoTrack().getClipByIndex(0).getFilePath());
        assertEquals(3_000_000L, handler.getTimeline().getDuration());
        // the page strip under the video: the first page is the selected one, its box drawn 1.2 times the 100x60 dp of a page
        RecyclerView strip = editor.findViewById(R.id.book_page_recycler_view);
        await(() -> strip.getChildCount() > 0);
        android.view.View box = strip.getChildAt(0).findViewById(R.id.cont);
        assertEquals((int) (com.aldatro.video.utils.DimensionUtils.dpToPx(editor, 100.0) * 1.2), box.getLayoutParams().width);

        // the drag layer lies over the preview, its frame (drawLayout) on the page; a touch there reaches the layer, which
        // selects what lies under the finger: a book page is no layer or text, so nothing is selected and the layer hides
        android.view.View frame = editor.findViewById(R.id.drawLayout);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(frame.getGlobalVisibleRect(shown) && shown.height() == frame.getHeight());
        HomeCells.touch(editor.findViewById(R.id.rl_drag_parent));
        assertTrue(handler.getSelectedMediaAsset() == null && !frame.isShown());

        File exports = new File(MediaFileHelper.getExportDir(editor));
        HomeCells.touch(editor.findViewById(R.id.btn_output));
        await(() -> {
            File[] written = exports.listFiles((dir, name) -> name.endsWith(".mp4"));
            return written != null && written.length == 1 && written[0].length() > 0;
        });
    }

    private static void await(Callable<Boolean> done) throws Exception {
        boolean met = done.call();
        for (int i = 0; i < 1000 && !met; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            met = done.call();
        }
        assertTrue(met);
    }
}
