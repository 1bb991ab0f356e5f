package com.aldatro.video.ui.edit.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.same.LocalStickerFragment;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.Sticker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Overlay tools of the editor: a sticker from the album or the built-in sticker grid, placed as a layer over the clips. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class OverlayToolsTest {
    @After
    public void tearDown() {
        EditorScreen.closeAll();
    }

    @Test
    public void albumStickerBecomesALayerAtThePlayheadAndCopies() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        editor.handler.seek(1_000_000L, 0, true);
        editor.tap(8);
        editor.tap(86);
        EditorScreen.pickPicture(new File(editor.activity.getFilesDir(), "sticker.png"), 0xff00ff00);
        editor.idleUntil(() -> !editor.composition.layers.isEmpty());
        editor.idle();
        assertEquals(1, editor.composition.layers.size());
        LayerAssetComposition layer = editor.composition.layers.get(0);
        assertEquals(1.0, layer.showingTime, 0.001);
        assertTrue(editor.composition.getUrl(layer.asset).endsWith(".png"));
        // the layer plays on a track of its own above the clips
        assertEquals(2, editor.editor.timeline.videoTrackCount());

        editor.tap(70);
        assertEquals(2, editor.composition.layers.size());
        assertEquals(3, editor.editor.timeline.videoTrackCount());
    }

    /** A layer whose asset carries a filter effect (as a draft or template gives it) is filtered on its own track,
     * not the clips under it. */
    @Test
    public void aLayersFilterEffectFiltersTheLayerNotTheClips() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        editor.tap(8);
        editor.tap(86);
        EditorScreen.pickPicture(new File(editor.activity.getFilesDir(), "sticker.png"), 0xff00ff00);
        editor.idleUntil(() -> !editor.composition.layers.isEmpty());
        File lut = new File(editor.composition.editorDirectory, "filters/warm");
        assertTrue(lut.mkdirs());
        EditorScreen.picture(new File(lut, "shader.png"), 0xffff8800);
        com.aldatro.video.ui.template.model.VideoEffects effect = new com.aldatro.video.ui.template.model.VideoEffects();
        effect.type = com.aldatro.video.ui.template.model.VideoEffects.EffectsType.filter;
        effect.filter = new com.aldatro.video.ui.template.model.VideoFilter();
        effect.filter.uri = "filters/warm";
        effect.range.setDuration(2.0);
        LayerAssetComposition layer = editor.composition.layers.get(0);
        int underLayer = editor.editor.videoTrack.getTrackVideoFxByPosition(500_000L).size();
        layer.asset.effects.add(effect);
        editor.editor.rebuildAll();
        assertEquals(underLayer, editor.editor.videoTrack.getTrackVideoFxByPosition(500_000L).size());
        assertEquals(1, editor.editor.findTrackOfAsset(layer.asset).getTrackVideoFxByPosition(500_000L).size());
    }

    @Test
    public void builtInStickersDownloadFromTheFileServerBecomeLayersAndExport() throws Exception {
        EditorScreen editor = new EditorScreen("a.png", "b.png");
        editor.tapCell("贴纸");
        editor.tapCell("贴纸");
        // the tab strip comes once the server's sticker groups are in; its second tab shows the built-in stickers
        editor.idleUntil(() -> editor.content.findViewById(R.id.categories_recycler) != null
                && ((RecyclerView) editor.content.findViewById(R.id.categories_recycler)).getChildCount() > 1);
        editor.touch(((RecyclerView) editor.content.findViewById(R.id.categories_recycler)).getChildAt(1));
        RecyclerView grid = null;
        for (androidx.fragment.app.Fragment page : editor.activity.getSupportFragmentManager().getFragments()) {
            grid = page instanceof LocalStickerFragment ? page.getView().findViewById(R.id.rv_sames) : grid;
        }
        assertNotNull(grid);
        // the pager slides to that page as the screen's frames are drawn
        RecyclerView stickers = grid;
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1520, android.graphics.Bitmap.Config.ARGB_8888));
        editor.idleUntil(() -> {
            editor.activity.getWindow().getDecorView().draw(frame);
            int[] at = new int[2];
            stickers.getLocationInWindow(at);
            return at[0] == 0;
        });
        for (int n = 1; n <= 2; n++) {
            final int count = n;
            editor.touch(grid.getChildAt(n - 1)); // downloads http://files.cdn.example/animoji/<n>.gif
            editor.idleUntil(() -> editor.composition.layers.size() == count);
            assertEquals(n, editor.composition.layers.size());
            Sticker sticker = editor.composition.layers.get(n - 1).sticker;
            assertEquals("http://files.cdn.example/animoji/" + n + ".gif", sticker.url);
            File copied = new File(editor.composition.editorDirectory, sticker.uri).listFiles((dir, name) -> name.endsWith(".gif"))[0];
            assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/files.cdn.example/animoji/" + n + ".gif").toPath()),
                    Files.readAllBytes(copied.toPath()));
        }
        // each layer plays on a track of its own above the clips
        assertEquals(3, editor.editor.timeline.videoTrackCount());

        File exports = new File(MediaFileHelper.getExportDir(editor.activity));
        editor.touch(editor.activity.findViewById(R.id.btn_output));
        editor.idleUntil(() -> exports.list((dir, name) -> name.endsWith(".mp4")).length > 0);
        File[] written = exports.listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, written.length);
        assertTrue(written[0].length() > 0);
    }
}
