package com.aldatro.video.ui.quickshear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.model.AutoRegBean;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.edit.VEditorActivity;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.timeline.AutoSubtitlePresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules of the quick cut from the transcript on (the answer the server gives at the end of QuickShearActivityTest):
 * gaps become empty or invalid rows, deleting rows cuts their time out of the video, the rest goes to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranscriptCutRulesTest {
    private Application app;
    private AppServerStandIn server;
    private QuickShearActivity shear;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        // the undo history is one for the app (the screen clears it when it closes)
        CompositionQueueManager.Companion.getInstance().clear();
        File video = QuickShearActivityTest.video(app, "talk.mp4", 6000);
        QuickShearActivity.assetPaths = new ArrayList<>(Collections.singletonList(video.getPath()));
        shear = QuickShearActivityTest.open(new Intent(app, QuickShearActivity.class), video, 6000);
        // recognition starts once the draft is loaded and its preview built
        QuickShearActivityTest.runUntil(() -> field("timelineEditor") != null);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private static AutoRegBean.TextBean word(double start, double end, String text) {
        AutoRegBean.TextBean bean = new AutoRegBean.TextBean();
        bean.startTime = start;
        bean.endTime = end;
        bean.text = text;
        return bean;
    }

    /** Gives the screen the transcript as the recognition presenter hands on the server's answer. */
    private void transcript(AutoRegBean.TextBean... words) throws Exception {
        AutoRegBean answer = new AutoRegBean();
        answer.data = new AutoRegBean.Data();
        answer.data.status = 2;
        answer.data.text = new ArrayList<>(Arrays.asList(words));
        AutoSubtitlePresenter<?> presenter = (AutoSubtitlePresenter<?>) field("timelineEditor");
        Field target = com.aldatro.video.ui.edit.handler.BaseEditHandler.class.getDeclaredField("editTarget");
        target.setAccessible(true);
        ((AutoSubtitlePresenter.AutoSubtitleView) target.get(presenter)).showResult(answer);
        QuickShearActivityTest.run(300);
    }

    private Object field(String name) throws Exception {
        Field field = QuickShearActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(shear);
    }

    /** The listed rows as "text start-end" (seconds on the timeline); invalid rows have no text. */
    @SuppressWarnings("unchecked")
    private List<String> rows() throws Exception {
        List<String> rows = new ArrayList<>();
        for (QuickShearActivity.Segment segment : (List<QuickShearActivity.Segment>) field("segments")) {
            rows.add((segment.type == QuickShearActivity.Segment.SegmentType.INVALID ? "" : segment.text + " ") + segment.startTime + "-" + segment.endTime);
        }
        return rows;
    }

    /** The parts of the video that remain, as "start-end" in seconds of the source. */
    private List<String> kept() throws Exception {
        List<String> kept = new ArrayList<>();
        for (MediaAsset asset : ((QuickShearComposition) field("project")).getAssets()) {
            kept.add(asset.getRange().startTime + "-" + asset.getRange().getEndTime());
        }
        return kept;
    }

    private View row(int index, int id) {
        RecyclerView list = shear.findViewById(R.id.rv_list);
        return list.findViewHolderForAdapterPosition(index).itemView.findViewById(id);
    }

    @Test
    public void gapsOverHalfASecondAreInvalidShorterOnesJoinTheirWords() throws Exception {
        transcript(word(0.2, 1.5, "大家好"), word(2.5, 3.0, "嗯那个"), word(3.1, 5.8, "今天讲剪辑"));
        // 0-0.2 joins the first words, 1.5-2.5 is invalid, 3.0-3.1 joins the next words and 5.8-6 the last ones
        assertEquals(Arrays.asList("大家好 0.0-1.5", "1.5-2.5", "嗯那个 2.5-3.0", "今天讲剪辑 3.0-6.0"), rows());
        assertEquals("1.0s", ((EditText) row(1, R.id.edit_text)).getText().toString());
        assertEquals("清除无效片段(1)", ((TextView) shear.findViewById(R.id.rl_option).findViewById(R.id.tv_invalid)).getText().toString());
        assertTrue(shear.findViewById(R.id.btn_output).isEnabled());
    }

    @Test
    public void deletedRowsAreCutFromTheSourceAndTheRestGoesToTheEditor() throws Exception {
        transcript(word(0.2, 1.5, "大家好"), word(2.5, 3.0, "嗯那个"), word(3.1, 5.8, "今天讲剪辑"));
        HomeCells.touch(shear.findViewById(R.id.ll_invalidContainer));
        QuickShearActivityTest.run(300);
        assertEquals(Arrays.asList("0.0-1.5", "2.5-6.0"), kept());
        assertEquals(Arrays.asList("大家好 0.0-1.5", "嗯那个 1.5-2.0", "今天讲剪辑 2.0-5.0"), rows());

        // a tap selects the filler words, the cursor on their row deletes them
        HomeCells.touch(row(1, R.id.edit_text));
        HomeCells.touch(row(1, R.id.iv_cursor));
        QuickShearActivityTest.run(300);
        assertEquals(Arrays.asList("0.0-1.5", "3.0-6.0"), kept());
        // the rows follow the shortened video
        assertEquals(Arrays.asList("大家好 0.0-1.5", "今天讲剪辑 1.5-4.5"), rows());
        assertEquals("0:04", ((TextView) shear.findViewById(R.id.tv_total_time)).getText().toString());

        HomeCells.touch(shear.findViewById(R.id.btn_output));
        Intent editor = null;
        for (long end = System.currentTimeMillis() + 20000; editor == null && System.currentTimeMillis() < end; ) {
            QuickShearActivityTest.run(100);
            editor = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(VEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(((QuickShearComposition) field("project")).editorDirectory, editor.getStringExtra("type_template_file"));
        assertTrue(shear.isFinishing());
    }

    @Test
    public void undoBringsBackTheCutRowsAndRedoCutsThemAgain() throws Exception {
        transcript(word(0.2, 1.5, "大家好"), word(2.5, 3.0, "嗯那个"), word(3.1, 5.8, "今天讲剪辑"));
        HomeCells.touch(shear.findViewById(R.id.ll_invalidContainer));
        QuickShearActivityTest.run(300);
        assertTrue(shear.findViewById(R.id.iv_recallPre).isEnabled());

        HomeCells.touch(shear.findViewById(R.id.iv_recallPre));
        QuickShearActivityTest.run(300);
        assertEquals(Arrays.asList("0.0-6.0"), kept());
        assertEquals(Arrays.asList("大家好 0.0-1.5", "1.5-2.5", "嗯那个 2.5-3.0", "今天讲剪辑 3.0-6.0"), rows());

        HomeCells.touch(shear.findViewById(R.id.iv_recallNext));
        QuickShearActivityTest.run(300);
        assertEquals(Arrays.asList("0.0-1.5", "2.5-6.0"), kept());
        assertEquals(Arrays.asList("大家好 0.0-1.5", "嗯那个 1.5-2.0", "今天讲剪辑 2.0-5.0"), rows());
    }

    @Test
    public void aCutAfterAnUndoLeavesNothingToRedo() throws Exception {
        transcript(word(0.2, 1.5, "大家好"), word(2.5, 3.0, "嗯那个"), word(3.1, 5.8, "今天讲剪辑"));
        HomeCells.touch(shear.findViewById(R.id.ll_invalidContainer));
        QuickShearActivityTest.run(300);
        HomeCells.touch(shear.findViewById(R.id.iv_recallPre));
        QuickShearActivityTest.run(300);
        assertTrue(shear.findViewById(R.id.iv_recallNext).isEnabled());
        // the screen takes a second touch on the same view only after a second
        QuickShearActivityTest.runUntil(() -> shear.findViewById(R.id.ll_invalidContainer).isClickable());
        HomeCells.touch(shear.findViewById(R.id.ll_invalidContainer));
        QuickShearActivityTest.run(300);
        assertFalse(shear.findViewById(R.id.iv_recallNext).isEnabled());
    }
}
