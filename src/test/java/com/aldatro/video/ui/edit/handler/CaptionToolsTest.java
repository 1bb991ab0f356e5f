package com.aldatro.video.ui.edit.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Caption tools of the editor's text menu: read aloud (text up to 300 characters), speech recognition behind sign-in, bubbles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class CaptionToolsTest {
    @After
    public void tearDown() {
        EditorScreen.closeAll();
    }

    @Test
    public void readAloudTakesAtMost300Characters() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        // offline: the voice grid the server's list fills can't lay out here
        EditorScreen.closeAll();
        editor.tap(3);
        editor.tap(55);
        EditText text = editor.panelView(R.id.editText);
        TextView counter = editor.panelView(R.id.counterText);
        text.setText("你好世界");
        assertEquals("4/300", counter.getText().toString());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 301; i++) {
            longText.append('字');
        }
        text.setText(longText);
        assertEquals(300, text.getText().length());
        assertEquals("300/300", counter.getText().toString());
    }

    @Test
    public void aTappedBubbleIsMarkedInTheBubbleGrid() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        VideoTextEntity text = new VideoTextEntity(); // a text an earlier edit left on the timeline
        text.setText("你好");
        text.setTimeRange(TimeRange.fromMicrosecond(0L, 3_000_000L));
        editor.editor.addVideoTextEntity(text);
        editor.tapCell("文字");
        editor.tapCell("气泡");
        RecyclerView grid = editor.panelView(R.id.bubbleRv);
        editor.idleUntil(() -> grid.getChildCount() > 1);
        View second = grid.getChildAt(1);
        assertTrue(second.getWidth() > 0 && second.getWidth() < grid.getWidth() / 2);
        assertEquals(View.GONE, second.findViewById(R.id.selectedView).getVisibility());
        editor.touch(second);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.selectedView).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.selectedView).getVisibility());
        assertEquals("", text.getTextBgImageName());

        // with the bubbles still shown, the user scrolls the timeline to the text's middle and taps its item there, and then
        // a bubble: it becomes the text's background
        editor.handler.scrollToTime(1_500_000L);
        editor.touch(editor.activity.getWindow().getDecorView().findViewWithTag(text).findViewById(R.id.layout_clip_content));
        assertSame(text, editor.state.getSelectedTextEntity());
        assertEquals(FuncItemType.TextItem, MenuManager.getInstance().getCurrentType());
        editor.touch(grid.getChildAt(2)); // downloads http://files.example/textbg/textbg2.png
        editor.idleUntil(() -> !text.getTextBgImageName().isEmpty());
        VideoTextEntity.BackgroundConfig background = text.getBackgroundConfig();
        assertEquals(text.getTextBgImageName(), background.fileName);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/files.example/textbg/textbg2.png").toPath()),
                Files.readAllBytes(new File(editor.composition.editorDirectory + "/textBackground/" + background.fileName).toPath()));
        assertArrayEquals(new int[]{35, 35, 330, 110}, new int[]{background.cgRectX, background.cgRectY, background.cgRectWidth, background.cgRectHeight});
    }

    @Test
    public void anEmojiIsOneTokenInTheEmphasisList() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        VideoTextEntity text = new VideoTextEntity();
        text.setText("a\uD83D\uDE00");
        text.setTimeRange(TimeRange.fromMicrosecond(0L, 3_000_000L));
        editor.editor.addVideoTextEntity(text);
        editor.tapCell("文字");
        editor.handler.scrollToTime(1_500_000L);
        editor.touch(editor.activity.getWindow().getDecorView().findViewWithTag(text).findViewById(R.id.layout_clip_content));
        editor.tap(96); // 重点强调
        RecyclerView tokens = editor.panelView(R.id.items_list);
        editor.idleUntil(() -> tokens.getChildCount() > 1);
        assertEquals(2, tokens.getAdapter().getItemCount());
        assertEquals("\uD83D\uDE00", ((TextView) tokens.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void speechRecognitionAsksForSignInFirst() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        // the timeline dragged to the clip's middle; a tap on the text row opens the text tool
        editor.handler.seek(1_500_000L, 0, true);
        TimelineEditorLayout timeline = editor.activity.findViewById(R.id.mTimeLineEditorView);
        editor.touch(timeline.getEditToolsView().findViewById(R.id.rl_txt));
        assertEquals(FuncItemType.TextMain, MenuManager.getInstance().getCurrentType());
        editor.tap(54);
        Intent next = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals("com.aldatro.video.ui.other.UserAgreementActivity", next.getComponent().getClassName());
        assertEquals(0, editor.composition.videoTextEntities.size());
    }
}
