package com.aldatro.video.ui.edit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.func.NewImageFixActivity;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.widget.RulerView;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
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
    @After
    public void tearDown() {
        EditorScreen.closeAll();
    }

    public static class Host extends JFTBaseActivity {
    }

    /** Left trim, right trim, copy and delete from a clip's menu row, at the playhead. */
    @Test
    public void trimCopyAndDeleteReshapeTheTimeline() throws Exception {
        EditorScreen editor = new EditorScreen("a.mp4", "b.png");
        assertEquals(6_000_000L, editor.handler.getTimeline().getDuration());
        MediaAsset video = editor.composition.getAssets().get(0);
        editor.handler.seek(1_000_000L, 0, true);
        editor.select(video);
        editor.tap(36866);
        // the clip starts where the playhead was; the picture follows at once
        assertEquals(1_000_000L, video.getRange().getStartTimeL());
        assertEquals(2_000_000L, video.getRange().getDurationL());
        assertEquals(5_000_000L, editor.handler.getTimeline().getDuration());

        editor.handler.seek(500_000L, 0, true);
        editor.select(video);
        editor.tap(36868);
        assertEquals(500_000L, video.getRange().getDurationL());
        assertEquals(3_500_000L, editor.handler.getTimeline().getDuration());

        editor.select(video);
        editor.tap(36865);
        assertEquals(3, editor.composition.getAssets().size());
        assertEquals(3, editor.handler.getVideoTrack().getClipCount());
        assertEquals(4_000_000L, editor.handler.getTimeline().getDuration());

        editor.select(editor.composition.getAssets().get(0));
        editor.tap(6);
        assertEquals(2, editor.composition.getAssets().size());
        assertEquals(2, editor.handler.getVideoTrack().getClipCount());
    }

    @Test
    public void aCopyFollowsItsClip() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        MediaAsset first = editor.composition.getAssets().get(0);
        editor.select(first);
        editor.tap(36865);
        assertEquals(3, editor.composition.getAssets().size());
        assertSame(first, editor.composition.getAssets().get(0));
        assertSame(editor.state.getSelectedMediaAsset(), editor.composition.getAssets().get(1));
    }

    /** The edit row: flips toggle the clip's mirror, rotations turn it by 45 degrees a tap. */
    @Test
    public void flipAndRotateTransformTheClip() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        MediaAsset clip = editor.composition.getAssets().get(0);
        editor.select(clip);
        editor.tap(88);
        editor.tap(29);
        assertTrue(clip.getMetadata().flipX);
        editor.tap(30);
        assertTrue(clip.getMetadata().flipY);
        editor.tap(29);
        assertFalse(clip.getMetadata().flipX);
        editor.tap(89);
        float once = clip.getMetadata().rotation;
        assertTrue(once != 0);
        editor.tap(89);
        editor.tap(90);
        assertEquals(once, clip.getMetadata().rotation, 0.0001f);
    }

    /** Speed from the ruler (2x halves the clip on the timeline) and volume from the bar. */
    @Test
    public void speedAndVolume() throws Exception {
        EditorScreen editor = new EditorScreen("a.mp4", "b.png");
        MediaAsset video = editor.composition.getAssets().get(0);
        editor.select(video);
        editor.tap(7);
        RulerView ruler = editor.panelView(R.id.speed_ruler);
        ruler.setFirstScale(110);
        editor.release(ruler);
        assertEquals(2.0f, video.speed, 0.001f);
        assertEquals(1_500_000L + 3_000_000L, editor.handler.getTimeline().getDuration());

        editor.select(video);
        editor.tap(25);
        IndicatorSeekBar volume = editor.panelView(R.id.seekBar);
        editor.release(volume);
        assertEquals(volume.getProgress(), video.volume);
        assertTrue(video.volume < 100);
    }

    /** The speed panel's curve tab shows the curve list, and the normal tab the ruler's layout. */
    @Test
    public void speedTabsShowTheirOwnLayouts() throws Exception {
        EditorScreen editor = new EditorScreen("a.mp4");
        editor.select(editor.composition.getAssets().get(0));
        editor.tap(7);
        editor.touch(editor.panelView(R.id.rb_custom_in_out_tab));
        assertEquals(View.VISIBLE, editor.panelView(R.id.curve_layout).getVisibility());
        assertEquals(View.INVISIBLE, editor.panelView(R.id.normal_layout).getVisibility());
        editor.touch(editor.panelView(R.id.rb_menu_tab));
        assertEquals(View.INVISIBLE, editor.panelView(R.id.curve_layout).getVisibility());
        assertEquals(View.VISIBLE, editor.panelView(R.id.normal_layout).getVisibility());
    }

    /** Reverse swaps the clip's media for its reversed copy; crop opens the cropper on the picture under the playhead. */
    @Test
    public void reverseAndCrop() throws Exception {
        EditorScreen editor = new EditorScreen("a.mp4", "b.png");
        MediaAsset video = editor.composition.getAssets().get(0);
        editor.select(video);
        editor.tap(14);
        assertTrue(editor.composition.getUrl(video).endsWith("a@reversed.mp4"));

        MediaAsset picture = editor.composition.getAssets().get(1);
        editor.handler.seek(4_000_000L, 0, true);
        editor.select(picture);
        editor.tap(88);
        editor.tap(48);
        android.content.Intent crop = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals("com.elvalia.croppylib.main.CroppyActivity", crop.getComponent().getClassName());
    }

    /** AI eraser on a picture clip: the fix screen opens for the editor, and the picture it saves takes the clip's place. */
    @Test
    public void aiEraserOnAPictureClipPutsTheSavedPictureInItsPlace() throws Exception {
        EditorScreen editor = new EditorScreen("b.png");
        MediaAsset picture = editor.composition.getAssets().get(0);
        String before = picture.getRealPath();
        editor.select(picture);
        editor.tap(112);
        org.robolectric.shadows.ShadowActivity.IntentForResult fix = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(10011, fix.requestCode);
        NewImageFixActivity screen = Robolectric.buildActivity(NewImageFixActivity.class, fix.intent).setup().visible().get();
        // save captures the picture's layout, which gets its size when the picture shows
        editor.idleUntil(() -> screen.findViewById(R.id.layout_height_result).getWidth() > 0
                && screen.findViewById(R.id.layout_height_result).getHeight() > 0);
        editor.touch(screen.findViewById(R.id.btn_ok));
        editor.idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        shadowOf(editor.activity).receiveResult(fix.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        editor.idleUntil(() -> !before.equals(picture.getRealPath()));
        // the project keeps its own copy of the saved picture
        File saved = new File(shadowOf(screen).getResultIntent().getStringExtra("fix_img_path"));
        assertEquals(saved.getName(), new File(picture.getRealPath()).getName());
        assertEquals(saved.length(), new File(picture.getRealPath()).length());
    }

    /** Keyframes from the keyframe button: a turn at the second keyframe is reached halfway at the midpoint. */
    @Test
    public void keyframesInterpolateTheTurnBetweenThem() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        MediaAsset clip = editor.composition.getAssets().get(0);
        editor.select(clip);
        editor.handler.seek(0L, 0, true);
        editor.handler.addKeyframesForSelection();
        editor.handler.seek(2_000_000L, 0, true);
        editor.handler.addKeyframesForSelection();
        assertEquals(2, clip.keyframes.size());
        editor.select(clip);
        editor.tap(88);
        editor.tap(89);
        float turned = clip.keyframes.get(1).rotation;
        assertTrue(turned != 0);
        assertEquals(0f, clip.keyframes.get(0).rotation, 0.0001f);
        assertEquals(turned / 2, clip.interpolate(1_000_000L).rotation, 0.0001f);
    }

    /** Trimming a sped-up clip at the playhead cuts the source at the timeline offset times the speed. */
    @Test
    public void trimOfASpedUpClipCountsInSourceTime() throws Exception {
        EditorScreen editor = new EditorScreen("a.mp4", "b.png");
        MediaAsset video = editor.composition.getAssets().get(0);
        editor.select(video);
        editor.tap(7);
        RulerView ruler = editor.panelView(R.id.speed_ruler);
        ruler.setFirstScale(110);
        editor.release(ruler);
        // 3 s of source at 2x last 1.5 s; trimming the left 0.5 s removes 1 s of source
        editor.handler.seek(500_000L, 0, true);
        editor.select(video);
        editor.tap(36866);
        assertEquals(1_000_000L, video.getRange().getStartTimeL());
        assertEquals(2_000_000L, video.getRange().getDurationL());
        assertEquals(1_000_000L + 3_000_000L, editor.handler.getTimeline().getDuration());
    }

    /** Opacity from the clip's slider; picture-in-picture adds the picked picture as a layer at the playhead. */
    @Test
    public void opacityAndPictureInPicture() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        MediaAsset clip = editor.composition.getAssets().get(0);
        editor.select(clip);
        editor.tap(41);
        IndicatorSeekBar opacity = editor.panelView(R.id.seekBar_opacity);
        editor.press(opacity, 0.25f);
        assertTrue(clip.videoAdjust.getOpacity() < 0.5);
        assertEquals(1.0, editor.composition.getAssets().get(1).videoAdjust.getOpacity(), 0.0001);

        MenuManager.getInstance().popToBase();
        editor.handler.seek(2_000_000L, 0, true);
        editor.tap(32);
        editor.tap(22);
        EditorScreen.pickPicture(new File(editor.activity.getFilesDir(), "inset.png"), 0xff0000ff);
        editor.idleUntil(() -> !editor.composition.layers.isEmpty());
        editor.idle();
        assertEquals(1, editor.composition.layers.size());
        assertEquals(2.0, editor.composition.layers.get(0).showingTime, 0.001);
        assertEquals(2, editor.editor.timeline.videoTrackCount());
    }

    /** Chroma key: the green-screen switch keys the clip with the default sensitivity; off drops the key, and so does
     * the colour key's reset. */
    @Test
    public void greenScreenSwitchKeysTheClip() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        MediaAsset clip = editor.composition.getAssets().get(0);
        editor.select(clip);
        editor.tap(76);
        CompoundButton greenScreen = editor.panelView(R.id.rb_open);
        editor.touch(greenScreen);
        assertTrue(clip.chroma.greenChroma);
        assertEquals(1.5f, clip.chroma.thresholdSensitivity, 0.0001f);
        editor.touch(greenScreen);
        assertNull(clip.chroma);

        // the colour key (抠像): its threshold turns the key into a colour key, 吸色 puts the picker over the preview,
        // 重置 takes both away
        editor.touch(greenScreen);
        editor.touch(editor.panelView(R.id.rb_out));
        IndicatorSeekBar threshold = editor.panelView(R.id.seekbarStroke2);
        editor.touch(threshold);
        assertFalse(clip.chroma.greenChroma);
        assertEquals(threshold.getProgressFloat(), clip.chroma.thresholdSensitivity, 0.0001f);
        editor.touch(editor.panelView(R.id.ll_pick));
        View picker = editor.activity.findViewById(R.id.rlPickColor);
        assertTrue(picker.isShown());
        editor.touch(editor.panelView(R.id.ll_reset));
        assertFalse(picker.isShown());
        assertNull(clip.chroma);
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
