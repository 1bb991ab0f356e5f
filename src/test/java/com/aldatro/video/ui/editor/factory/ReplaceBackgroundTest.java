package com.aldatro.video.ui.editor.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.aldatro.video.base.JFTBaseApplication;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Replace (the new clip keeps the old one's span) and background (no clip given: every clip) of the old editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplaceBackgroundTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String picture(String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private LSOEditPlayer playerOf(Activity activity, String... paths) throws Exception {
        LSOEditPlayer player = new LSOEditPlayer(activity);
        List<LSOAsset> assets = new ArrayList<>();
        for (String path : paths) {
            assets.add(new LSOAsset(path));
        }
        player.insertConcatAssetWithTime(assets, 0, null);
        return player;
    }

    @Test
    public void replacedClipKeepsTheSpanOfTheOldOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LSOEditPlayer player = playerOf(activity, picture("a.png"), picture("b.png"));
        LSOLayer old = player.getAllConcatLayers().get(0);
        List<LSOLayer> replaced = new ArrayList<>();
        ReplaceController controller = new ReplaceController(activity, player, new ReplaceController.ReplaceListener() {
            @Override
            public void onReplaced(LSOLayer layer) {
                replaced.add(layer);
            }
        });
        controller.replace(old, picture("c.png"), 0, 1000000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replaced.size());
        assertNotSame(old, player.getAllConcatLayers().get(0));
        assertEquals(1000000, player.getAllConcatLayers().get(1).getStartTimeOfComp());
        assertEquals(4000000, player.getDurationUs());
    }

    @Test
    public void pictureBackgroundWithoutAClipGoesBehindEveryClip() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LSOEditPlayer player = playerOf(activity, picture("a.png"), picture("b.png"));
        BackgroundController controller = new BackgroundController(activity, player, new BackgroundController.BackgroundListener() {
        });
        String background = picture("bg.png");
        controller.setPicture(player.getAllConcatLayers().get(1), background);
        assertFalse(player.getAllConcatLayers().get(0).isBackGroundBitmap());
        controller.setPicture(null, background);
        for (LSOLayer layer : player.getAllConcatLayers()) {
            assertTrue(layer.isBackGroundBitmap());
        }
    }
}
