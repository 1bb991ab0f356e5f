package com.aldatro.video.ui.edit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Overlay tools of the editor: a sticker from the album or the sticker grid, placed as a layer over the clips. */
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
        editor.handler.openFunction(8);
        editor.tap(86);
        File image = new File(editor.activity.getFilesDir(), "sticker.png");
        EditorScreen.picture(image, 0xff00ff00);
        LocalMedia picked = new LocalMedia();
        picked.setPath(image.getPath());
        picked.setRealPath(image.getPath());
        picked.setMimeType("image/png");
        assertNotNull("no picker", PictureSelectionConfig.listener);
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));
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

    @Test
    public void aStickerFromTheGridBecomesALayer() throws Exception {
        EditorScreen editor = new EditorScreen("a.png");
        editor.tapCell("贴纸");
        editor.tapCell("贴纸");
        // the first page, the local stickers, comes once the server's sticker groups are in
        editor.idleUntil(() -> editor.content.findViewById(R.id.rv_sames) != null
                && ((RecyclerView) editor.content.findViewById(R.id.rv_sames)).getChildCount() > 0);
        RecyclerView grid = editor.content.findViewById(R.id.rv_sames);
        // the first sticker's gif, as an earlier tap downloaded it
        File gif = new File(FileUtils.getMovieUnzipDownloadDir(), FileUtils.buildFileNameWithExt("http://files.cdn.example/animoji/1.gif", "gif"));
        gif.getParentFile().mkdirs();
        Files.write(gif.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, 0, 0, 0, 0, 0,
                0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b});
        View first = grid.getChildAt(0);
        assertTrue(first.getWidth() > 0 && first.getWidth() < grid.getWidth() / 2);
        first.performClick();
        editor.idleUntil(() -> !editor.composition.layers.isEmpty());
        assertEquals(1, editor.composition.layers.size());
    }
}
