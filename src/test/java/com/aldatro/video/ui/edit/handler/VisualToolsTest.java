package com.aldatro.video.ui.edit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.ui.edit.ProgressBarRenderer;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.view.DoodleDrawView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.ProgressLayer;
import com.aldatro.video.ui.template.model.ProgressStyleBean;
import com.base.basemodule.cache.DataCache;
import com.widget.BubbleSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Visual tools of the editor: a mosaic layer from the effects menu, a clip's adjust slider, progress bar marks,
 * a doodle drawn over the picture, the canvas colour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class VisualToolsTest {
    @After
    public void tearDown() {
        EditorScreen.closeAll();
    }

    @Test
    public void mosaicIsAddedAtThePlayheadForThreeSeconds() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        // the timeline dragged to the clips' middle, where a tap on the effects row opens the effects tool, then back to 2 s
        editor.handler.seek(3_000_000L, 0, true);
        TimelineEditorLayout timeline = editor.activity.findViewById(R.id.mTimeLineEditorView);
        editor.touch(timeline.getEditToolsView().findViewById(R.id.rl_effects));
        assertEquals(FuncItemType.EffectMain, MenuManager.getInstance().getCurrentType());
        editor.handler.seek(2_000_000L, 0, true);
        editor.tap(56);
        editor.tap(1);
        assertEquals(1, editor.composition.mosaics.size());
        assertEquals(2.0, editor.composition.mosaics.get(0).showingTime, 0.001);
        assertEquals(3_000_000L, editor.composition.mosaics.get(0).asset.getRange().getDurationL());
    }

    /** An image-sequence effect (five frames at one a second) picked, to replace a face mask, 2 s before the end of
     * the clips stops at their end. The effect grid is a POST list, which can't reach the server here: its folder is
     * handed to the panel as the grid's download does. */
    @Test
    public void anImageSequenceEffectNearTheEndStopsAtTheEnd() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        editor.handler.seek(3_000_000L, 0, true);
        TimelineEditorLayout timeline = editor.activity.findViewById(R.id.mTimeLineEditorView);
        editor.touch(timeline.getEditToolsView().findViewById(R.id.rl_effects));
        editor.tap(91); // 挡脸
        editor.touch(editor.panelView(R.id.defaultMask)); // the mask over the whole timeline, selected
        assertEquals(1, editor.composition.getEffects().size());
        editor.handler.seek(4_000_000L, 0, true);
        editor.tap(50); // 替换
        java.io.File frames = new java.io.File(editor.activity.getCacheDir(), "frames/images");
        assertTrue(frames.mkdirs() || frames.isDirectory());
        java.nio.file.Files.write(new java.io.File(frames.getParentFile(), "config.json").toPath(), "{\"fps\": 1}".getBytes());
        for (int i = 1; i <= 5; i++) {
            EditorScreen.picture(new java.io.File(frames, i + ".png"), 0xff00ff00);
        }
        com.aldatro.video.model.EffectInfoBean.Item effect = new com.aldatro.video.model.EffectInfoBean.Item();
        effect.name = "帧动画";
        effect.zipUrl = "http://files.example/frames.zip";
        // the panel's pages come once the server's effect folders are in
        java.util.function.Supplier<Object> page = () -> editor.activity.getSupportFragmentManager().getFragments().stream()
                .filter(shown -> shown instanceof com.aldatro.video.ui.same.EffectFragment).findFirst().orElse(null);
        editor.idleUntil(() -> page.get() != null);
        java.lang.reflect.Field listener = com.aldatro.video.ui.same.EffectFragment.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((com.aldatro.video.ui.same.EffectFragment.OnEffectSelectListener) listener.get(page.get()))
                .onEffectSelected(effect, frames.getParent());
        editor.idle();
        assertEquals(2, editor.composition.getEffects().size());
        assertEquals(4_000_000L, editor.composition.getEffects().get(1).getRange().getStartTimeL());
        assertEquals(2_000_000L, editor.composition.getEffects().get(1).getRange().getDurationL());
    }

    @Test
    public void adjustSliderChangesOnlyTheSelectedClip() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        MediaAsset first = editor.composition.getAssets().get(0);
        editor.select(first);
        editor.tap(16);
        BubbleSeekBar slider = editor.panelView(R.id.seekBar);
        editor.press(slider, 0.9f);
        assertTrue(first.videoAdjust.toJson().getAsJsonObject().get("brightness").getAsDouble() > 0);
        assertFalse(editor.composition.getAssets().get(1).videoAdjust.isValid());
    }

    /** A picture-in-picture layer's adjust keyframes: halfway between two, its slider shows the value halfway. */
    @Test
    public void aLayersAdjustSliderFollowsItsKeyframes() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        editor.handler.seek(2_000_000L, 0, true);
        editor.tap(32);
        editor.tap(22);
        EditorScreen.pickPicture(new File(editor.activity.getFilesDir(), "inset.png"), 0xff0000ff);
        editor.idleUntil(() -> !editor.composition.layers.isEmpty());
        MediaAsset inset = editor.composition.layers.get(0).asset;
        editor.select(inset);
        editor.handler.seek(2_500_000L, 0, true);
        editor.tap(16);
        editor.touch(editor.activity.findViewById(R.id.iv_keyframe)); // at 0.5 s into the layer, brightness 0
        editor.handler.seek(4_500_000L, 0, true);
        BubbleSeekBar slider = editor.panelView(R.id.seekBar);
        editor.press(slider, 0.9f); // a second keyframe, 2 s later
        assertEquals(2, inset.keyframes.size());
        float set = slider.getProgressFloat();
        assertTrue(set > 0.5f);
        editor.handler.seek(3_500_000L, 0, true);
        editor.idle();
        assertEquals(set / 2, slider.getProgressFloat(), 0.05f);
    }

    @Test
    public void adjustResetWithApplyToAllClearsEveryClip() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        editor.select(editor.composition.getAssets().get(0));
        editor.tap(16);
        editor.touch(editor.panelView(R.id.tv_toggle)); // apply to all clips
        editor.press(editor.panelView(R.id.seekBar), 0.9f);
        assertTrue(editor.composition.getAssets().get(1).videoAdjust.isValid());
        editor.touch(editor.panelView(R.id.tv_reset));
        assertFalse(editor.composition.getAssets().get(1).videoAdjust.isValid());
    }

    /** The progress bar: a mark at the playhead splits the bar in two; a mark within the first second is refused;
     * a style picked in the grid dresses the bar; a third mark splits a range; a range's row labels it; clearing
     * drops the marks. */
    @Test
    public void progressBarMarksSplitTheTimeline() throws Exception {
        // the app's settings outlive a test, its files don't: the styles are unpacked on this install's first open
        DataCache.getInstance().remove("hasLoadProgress7");
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        editor.handler.seek(500_000L, 0, true);
        editor.tap(99);
        android.view.View mark = editor.panelView(R.id.iv_toggle);
        editor.touch(mark);
        assertTrue(editor.composition.getProgressLayer() == null
                || editor.composition.getProgressLayer().getProgressRanges().isEmpty());

        editor.handler.seek(2_000_000L, 0, true);
        editor.touch(mark);
        List<ProgressLayer.ProgressRange> ranges = editor.composition.getProgressLayer().getProgressRanges();
        assertEquals(2, ranges.size());
        assertEquals(2_000_000L, ranges.get(0).getEndTime(6_000_000L));
        assertEquals(4_000_000L, ranges.get(1).getDuration(6_000_000L));

        editor.touch(editor.panelView(R.id.time_type_index)); // 样式: the grid, once the styles are unpacked
        RecyclerView styles = editor.panelView(R.id.rv_progress);
        editor.idleUntil(() -> styles.getChildCount() == 3);
        assertEquals(3, styles.getChildCount());
        editor.touch(styles.getChildAt(2)); // a bar cut by a picture, with a pendant at the playhead
        ProgressStyleBean style = editor.composition.getProgressLayer().getStyleBean();
        assertEquals(2f, style.style, 0f);
        assertTrue(style.layout.pendant.hasPendant);
        editor.handler.seek(4_000_000L, 0, true);
        editor.touch(mark);
        assertEquals(3, ranges.size());
        assertEquals(2_000_000L, ranges.get(1).getDuration(6_000_000L));
        assertEquals(4_000_000L, ranges.get(2).getStartTime(6_000_000L));
        assertEquals(style, editor.composition.getProgressLayer().getStyleBean());

        RecyclerView rows = editor.panelView(R.id.rv_time);
        editor.touch(rows.getChildAt(1)); // the range's label opens in the text editor
        assertNotNull(ranges.get(1).getEntity());
        editor.touch(editor.panelView(R.id.close));
        editor.touch(editor.panelView(R.id.iv_add)); // clear all, once confirmed
        editor.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        assertNull(editor.composition.getProgressLayer());
    }

    /** A range's label longer than its stretch of the bar is cut short with ".." and drawn within the range (the
     * renderer the preview's progress layer draws with; the host's engine renders no frames). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongRangeLabelIsCutToItsRange() {
        ProgressLayer layer = new ProgressLayer();
        layer.setStyleBean(new ProgressStyleBean(com.google.gson.JsonParser.parseString("{colorList:[{first:'#FFD43B',"
                + "second:'#495057'}],layout:{pendant:{},text:{},separator:{},transform:{height:16}}}").getAsJsonObject()));
        layer.getProgressRanges().add(new ProgressLayer.ProgressRange(0, 2_000_000L, 6_000_000L));
        layer.getProgressRanges().add(new ProgressLayer.ProgressRange(2_000_000L, 4_000_000L, 6_000_000L));
        android.util.Size size = new android.util.Size(720, 1280);
        Bitmap bare = ProgressBarRenderer.getInstance().renderFrame(layer, size, 0, 6_000_000L);
        com.aldatro.video.ui.template.model.VideoTextEntity label = new com.aldatro.video.ui.template.model.VideoTextEntity();
        label.setText("第一章的标题写得很长很长很长很长很长很长很长很长很长很长很长");
        label.setFontSizeInPercent(6.0f / 360);
        layer.getProgressRanges().get(0).setEntity(label);
        Bitmap labelled = ProgressBarRenderer.getInstance().renderFrame(layer, size, 0, 6_000_000L);
        int drawn = 0;
        for (int x = 0; x < 720; x++) {
            for (int y = 0; y < 1280; y++) {
                if (bare.getPixel(x, y) != labelled.getPixel(x, y)) {
                    assertTrue("label drawn at x " + x, x < 242);
                    drawn++;
                }
            }
        }
        assertTrue(drawn > 0);
    }

    /** The tenth pendant of a style (the pendant row's tenth picture) is drawn on the bar (40 px above the bottom) at the
     * playhead, its full height (twice its width). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTenthPendantIsDrawnAtThePlayhead() throws Exception {
        File styles = new File(MediaFileHelper.getExternalFilesDirPath(JFTBaseApplication.instance), "jy_progress");
        styles.mkdirs();
        Bitmap pendant = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pendant.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(styles, "2_pedant_10.png"))) {
            pendant.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ProgressLayer layer = new ProgressLayer();
        layer.setStyleBean(new ProgressStyleBean(com.google.gson.JsonParser.parseString("{style:2,pendantIndex:9,colorList:[{first:'#FFD43B',"
                + "second:'#495057'}],layout:{pendant:{hasPendant:true,panelIsMiddle:true,width:20,height:40},text:{},separator:{},"
                + "transform:{height:16,marginBottom:40}}}").getAsJsonObject()));
        layer.getProgressRanges().add(new ProgressLayer.ProgressRange(0, 6_000_000L, 6_000_000L));
        Bitmap frame = ProgressBarRenderer.getInstance().renderFrame(layer, new android.util.Size(720, 1280), 3_000_000L, 6_000_000L);
        int red = 0;
        for (int y = 1000; y < 1280; y++) {
            if (frame.getPixel(360, y) == Color.RED) red++;
        }
        assertEquals(com.base.basetoolutilsmodule.density.DensityUtils.dp2px(40), red, 2);
    }

    /** A bar per range with 40 dp margins: the ranges share the width between the margins, the fill reaching the
     * playhead a quarter of the way along. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rangeBarsKeepWithinTheirMargins() {
        Bitmap frame = ProgressBarRenderer.getInstance().renderFrame(twoRanges("separator:{},transform:{height:16,marginLeft:40,"
                + "marginRight:40}"), new android.util.Size(720, 1280), 1_500_000L, 6_000_000L);
        int m = com.base.basetoolutilsmodule.density.DensityUtils.dp2px(40), playhead = m + (720 - 2 * m) / 4, y = 1275;
        assertEquals(0, frame.getPixel(720 - m / 2, y));
        assertEquals(Color.RED, frame.getPixel(playhead - 2, y));
        assertEquals(Color.BLUE, frame.getPixel(playhead + 2, y));
    }

    /** A bar cut by drawn lines, with a 40 dp left margin and none on the right: the bar runs to the right edge, the
     * line stands where its ranges meet, and a range's label over its range's middle. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void separatorsAndLabelsTakeTheLeftMargin() {
        ProgressLayer layer = twoRanges("separator:{hasSeparator:true,color:'#00FF00',width:4,height:16},transform:{height:16,marginLeft:40}");
        android.util.Size size = new android.util.Size(720, 1280);
        Bitmap bare = ProgressBarRenderer.getInstance().renderFrame(layer, size, 0, 6_000_000L);
        int m = com.base.basetoolutilsmodule.density.DensityUtils.dp2px(40), y = 1275, left = 720, right = 0;
        assertEquals(Color.BLUE, bare.getPixel(720 - m / 2, y));
        assertEquals(Color.GREEN, bare.getPixel(m + (720 - m) / 2, y));
        com.aldatro.video.ui.template.model.VideoTextEntity label = new com.aldatro.video.ui.template.model.VideoTextEntity();
        label.setText("章");
        label.setFontSizeInPercent(6.0f / 360);
        layer.getProgressRanges().get(0).setEntity(label);
        Bitmap labelled = ProgressBarRenderer.getInstance().renderFrame(layer, size, 0, 6_000_000L);
        for (int x = 0; x < 720; x++) {
            for (int h = 0; h < 1280; h++) {
                if (bare.getPixel(x, h) != labelled.getPixel(x, h)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertEquals(m + (720 - m) / 4f, (left + right) / 2f, 6);
    }

    /** Two ranges of 3 s, a red fill on a blue bar, laid out as the style's layout holds. */
    private static ProgressLayer twoRanges(String layout) {
        ProgressLayer layer = new ProgressLayer();
        layer.setStyleBean(new ProgressStyleBean(com.google.gson.JsonParser.parseString("{colorList:[{first:'#FF0000',"
                + "second:'#0000FF'}],layout:{pendant:{},text:{}," + layout + "}}").getAsJsonObject()));
        layer.getProgressRanges().add(new ProgressLayer.ProgressRange(0, 3_000_000L, 6_000_000L));
        layer.getProgressRanges().add(new ProgressLayer.ProgressRange(3_000_000L, 3_000_000L, 6_000_000L));
        return layer;
    }

    /** Doodle (sticker menu): with a brush picked, a stroke drawn over the picture and applied becomes a picture layer where it was drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDoodleStrokeBecomesAPictureLayerWhereItWasDrawn() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        editor.tap(8);
        editor.tap(98);
        RecyclerView brushes = editor.panelView(R.id.paintTypeList);
        editor.touch(brushes.getChildAt(2)); // the third brush is marked as the one drawing
        assertEquals(View.VISIBLE, brushes.getChildAt(2).findViewById(R.id.borderFrame).getVisibility());
        assertEquals(View.GONE, brushes.getChildAt(0).findViewById(R.id.borderFrame).getVisibility());
        ViewGroup canvas = editor.activity.findViewById(R.id.drawContainer);
        View doodle = canvas.getChildAt(canvas.getChildCount() - 1);
        assertTrue(doodle instanceof DoodleDrawView);
        float w = doodle.getWidth();
        float y = doodle.getHeight() / 2f;
        assertTrue(w > 0);
        long now = android.os.SystemClock.uptimeMillis();
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w / 4, y, 0));
        for (int i = 1; i <= 10; i++) {
            doodle.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, w / 4 + w / 2 * i / 10, y, 0));
        }
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, w * 3 / 4, y, 0));
        editor.idle();
        editor.touch(editor.panelView(R.id.apply));
        editor.idleUntil(() -> !editor.composition.layers.isEmpty());
        assertEquals(1, editor.composition.layers.size());
        LayerAssetComposition layer = editor.composition.layers.get(0);
        assertEquals(0.5, layer.asset.metadata.center.x, 0.05);
        assertEquals(0.5, layer.asset.metadata.center.y, 0.05);
        Bitmap drawn = BitmapFactory.decodeFile(editor.composition.getUrl(layer.asset));
        assertTrue(drawn.getWidth() > drawn.getHeight());
        assertEquals(0xffffffff, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        assertTrue(canvas.indexOfChild(doodle) < 0);
    }

    /** Canvas colour (function 49): a swatch picked on the colour panel fills the background behind the clips. */
    @Test
    public void aCanvasColourPickedFillsTheBackground() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        editor.tap(49);
        editor.idle();
        RecyclerView types = editor.panelView(R.id.data_rv);
        editor.touch(types.getChildAt(1)); // 颜色
        RecyclerView swatches = editor.panelView(R.id.color_recycler_view);
        // the first column holds clear, custom and the first colour of the palette (white)
        editor.touch(swatches.getChildAt(0).findViewById(R.id.color_layout2));
        assertEquals("#ffffffff", editor.composition.getBackgroundEnv().color);
        editor.touch(types.getChildAt(0)); // 比例, under the taller colour panel
        assertEquals(View.VISIBLE, editor.panelView(R.id.select_ratio_layout).getVisibility());
    }

    /** Canvas colour, custom: the shade's thumb dragged to the pure hue, then the hue slider a quarter of its way. */
    @Test
    public void aHueDraggedOnTheCustomColourPickerFillsTheBackground() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        editor.tap(49);
        editor.idle();
        RecyclerView types = editor.panelView(R.id.data_rv);
        editor.touch(types.getChildAt(1)); // 颜色
        RecyclerView swatches = editor.panelView(R.id.color_recycler_view);
        editor.touch(swatches.getChildAt(0).findViewById(R.id.color_layout1)); // custom
        View shade = editor.panelView(R.id.color_picker_view_hue_bar);
        drag(editor, shade, shade.getWidth() / 2f, shade.getWidth() - 1, 1); // its top right corner
        View slider = editor.panelView(R.id.hue_slider);
        slider.requestRectangleOnScreen(new android.graphics.Rect(0, 0, slider.getWidth(), slider.getHeight()), true); // the panel scrolled to it
        editor.idle();
        float quarter = (editor.panelView(R.id.slider_track).getWidth() - slider.getWidth()) * 0.255f;
        drag(editor, slider, slider.getWidth() / 2f, slider.getWidth() / 2f + quarter, slider.getHeight() / 2f);
        // a quarter of the hue is half way from red to green: (127, 255, 0)
        int color = android.graphics.Color.parseColor(editor.composition.getBackgroundEnv().color);
        assertEquals(127, android.graphics.Color.red(color), 2);
        assertEquals(255, android.graphics.Color.green(color));
        assertEquals(0, android.graphics.Color.blue(color));
    }

    /** A finger put down through the window on the view at (x, its middle), moved to (toX, toY) and lifted there. */
    private static void drag(EditorScreen editor, View view, float x, float toX, float toY) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + view.getHeight() / 2f, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, at[0] + toX, at[1] + toY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
        editor.idle();
    }

    @Test
    public void aShapeTappedInTheShapeGridIsAddedAsALayer() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        editor.tapCell("形状");
        editor.tapCell("添加形状");
        RecyclerView grid = editor.panelView(R.id.shape_effectSet_grid);
        editor.idleUntil(() -> grid.getChildCount() > 1);
        editor.touch(grid.getChildAt(1));
        editor.idleUntil(() -> !editor.composition.layers.isEmpty());
        assertEquals(1, editor.composition.layers.size());
    }

    @Test
    public void aCopiedShapeStartsAtThePlayhead() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        editor.tapCell("形状");
        editor.tapCell("添加形状");
        RecyclerView grid = editor.panelView(R.id.shape_effectSet_grid);
        editor.idleUntil(() -> grid.getChildCount() > 1);
        editor.touch(grid.getChildAt(1));
        editor.idleUntil(() -> !editor.composition.layers.isEmpty());
        editor.touch(editor.panelView(R.id.apply));
        editor.handler.seek(1_000_000L, 0, true);
        editor.tap(36865); // 复制
        assertEquals(2, editor.composition.layers.size());
        assertEquals(1.0, editor.composition.layers.get(1).showingTime, 0.001);
    }
}
