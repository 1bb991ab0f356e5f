package com.aldatro.video.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.edit.BaseEditorActivity;
import com.aldatro.video.ui.edit.BookEditorActivity;
import com.aldatro.video.ui.edit.handler.adjust.MainEditHandler;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.google.gson.JsonObject;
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
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** B13: the book-list video screen lists the server's book templates, and a downloaded template opens in the book editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class BookVideoActivityTest {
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

    @Test
    public void listsTheServersBookTemplates() throws Exception {
        ARouter.getInstance().build("/ui/book/BookTemplateActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        BookVideoActivity screen = Robolectric.buildActivity(BookVideoActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_sames);
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aDownloadedBookTemplateOpensInTheBookEditorWithItsPagesOnTheTimeline() throws Exception {
        // the template as BookVideoActivity leaves it after the download: editor.json and its page pictures
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book");
        File pages = new File(dir, "assets");
        pages.mkdirs();
        File page = new File(pages, "p1.jpg");
        try (FileOutputStream out = new FileOutputStream(page)) {
            Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TemplateMediaAssetsComposition template = new TemplateMediaAssetsComposition();
        template.editorDirectory = dir.getPath();
        template.customRatio = 0.5625;
        template.getAssets().add(new MediaAsset(page.getPath(), TimeRange.fromMicrosecond(0L, 3_000_000L), dir.getPath()));
        JsonObject json = (JsonObject) template.toJson();
        JsonObject asset = json.getAsJsonArray("assets").get(0).getAsJsonObject();
        asset.addProperty("id", "p1");
        asset.addProperty("compositionUri", "");
        asset.remove("realPath");
        asset.addProperty("replaceable", true);
        json.addProperty("uuid", "book1");
        Files.write(new File(dir, "editor.json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

        ARouter.getInstance().build("/ui/edit/BookEditorActivity").withString("type_template_file", dir.getPath())
                .navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        BookEditorActivity editor = Robolectric.buildActivity(BookEditorActivity.class, intent).setup().visible().get();
        Field handlerField = BaseEditorActivity.class.getDeclaredField("editHandler");
        handlerField.setAccessible(true);
        for (int i = 0; i < 1500 && handlerField.get(editor) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        MainEditHandler<?> handler = (MainEditHandler<?>) handlerField.get(editor);
        assertNotNull("book editor not built", handler);
        assertEquals(1, handler.getVideoTrack().getClipCount());
        assertEquals(3_000_000L, handler.getTimeline().getDuration());
        // the page strip under the video: the first page is the selected one, its box drawn 1.2 times the 100x60 dp of a page
        RecyclerView strip = editor.findViewById(R.id.book_page_recycler_view);
        for (int i = 0; i < 100 && strip.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        android.view.View box = strip.getChildAt(0).findViewById(R.id.cont);
        assertEquals((int) (com.aldatro.video.utils.DimensionUtils.dpToPx(editor, 100.0) * 1.2), box.getLayoutParams().width);
    }
}
