package com.aldatro.video.ui.edit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Clip tools on the editor's composition and engine timeline, as the video editor's handlers run them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class ClipToolsTest {
    public static class Host extends JFTBaseActivity {
    }

    @Test
    public void splitAtThePlayheadLeavesTwoClipsThatTogetherKeepTheSource() throws Exception {
        JFTBaseActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        File dir = new File(activity.getFilesDir(), "project");
        dir.mkdirs();
        File image = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TemplateMediaAssetsComposition composition = new TemplateMediaAssetsComposition();
        composition.editorDirectory = dir.getPath();
        composition.getAssets().add(new MediaAsset(image.getPath(), TimeRange.fromMicrosecond(0L, 4_000_000L), dir.getPath()));
        TemplateTimelineController editor = new TemplateTimelineController(activity, composition, null, new RelativeLayout(activity), new Size(1080, 1920));
        editor.buildTimeline();
        EditState state = new EditState(activity);
        state.setTemplateSession(editor);
        TimelineEditorLayout layout = new TimelineEditorLayout(activity);

        new ClipSplitHandler<>(state, new TimelineHandler<TimelineHost>() {
            @Override public void refresh() { }
            @Override public void seekTo(long time, boolean fade) { }
            @Override public TimelineHost getHost() { return new TimelineHost() { }; }
            @Override public ViewGroup getContainer() { return null; }
            @Override public TimelineEditorLayout getTimelineLayout() { return layout; }
        }).splitClip(1_500_000L);

        List<MediaAsset> assets = composition.getAssets();
        assertEquals(2, assets.size());
        assertEquals(1_500_000L, assets.get(0).getRange().getDurationL());
        assertEquals(1_500_000L, assets.get(1).getRange().getStartTimeL());
        assertEquals(2_500_000L, assets.get(1).getRange().getDurationL());
        // the engine timeline is rebuilt with one clip for each part, end to end
        assertEquals(2, editor.videoTrack.getClipCount());
        assertSame(assets.get(1), editor.getAssetAtTime(2_000_000L));
        assertEquals(4_000_000L, editor.timeline.getDuration());
    }
}
