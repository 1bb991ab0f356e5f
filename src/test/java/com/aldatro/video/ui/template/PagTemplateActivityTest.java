package com.aldatro.video.ui.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.utils.TimeFormatUtils;
import com.alibaba.android.arouter.launcher.ARouter;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** A PAG template, opened with the picked media, builds its composition (opening, transitions) and plays it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class PagTemplateActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private LocalMedia image(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setRealPath(f.getPath());
        return media;
    }

    @Test
    public void pickedMediaBuildTheTemplateAndPlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RoutesInBuild.register();
        File dir = tmp.newFolder("template");
        file(dir, "template.json", "{\"material_limit\":{\"max_counts\":3},"
                + "\"effects\":{\"filters\":[{\"effectType\":\"Pag\",\"isOpeningCredits\":1,\"parameter\":{\"filePath\":\"open.pag\"}}]},"
                + "\"rhythmEffectsGroup\":[{\"transitions\":[{\"effectType\":\"Pag\",\"parameter\":{\"filePath\":\"trans.pag\"}}]}]}");
        // not plain PAG files: the stand-in gives each 5 s
        file(dir, "open.pag", "-");
        file(dir, "trans.pag", "-");
        File music = file(dir, "music.mp3", "-");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ArrayList<LocalMedia> medias = new ArrayList<>();
        medias.add(image(dir, "a.png"));
        medias.add(image(dir, "b.png"));

        ARouter.getInstance().build("/ui/same/SameEditorActivity")
                .withString("moduleName", "m")
                .withString("filePath", dir.getPath())
                .withString("musicPath", music.getPath())
                .withBoolean("isMainPag", false)
                .withParcelableArrayList("medias", medias)
                .navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        PagTemplateActivity screen = Robolectric.buildActivity(PagTemplateActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 1250 && (screen.pagView.getComposition() == null || screen.isPaused); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("可选：2/3", screen.tvTotal.getText().toString());
        // opening 5 s, then 2 picks padded to 3 slots of 2 s each: transitions at 5 s and 7 s, so 9 s
        assertEquals(9000000L, screen.pagView.getComposition().duration());
        assertEquals(TimeFormatUtils.formatClock(9000L), screen.tvCurrentTotal.getText().toString());
        // 9 s of music at 4 s a play: 2 plays and a remainder over 0.5 s
        assertEquals(2, screen.musicPaths.size());
        assertFalse(screen.isPaused);
        // the play button (bound, as the whole screen, under the binding's ids) pauses it
        HomeCells.touch(screen.ivVideoPlay);
        assertTrue(screen.isPaused);

        // a tap on the first picture offers 裁剪 and 替换; 裁剪 opens the crop screen on that picture
        HomeCells.touch(screen.rvImgs.getChildAt(0));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        TextView crop = popup.findViewById(R.id.tv_clip);
        TextView replace = popup.findViewById(R.id.tv_replace);
        for (int i = 0; i < 500 && replace.getWidth() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("裁剪", crop.getText().toString());
        assertEquals("替换", replace.getText().toString());
        HomeCells.touch(crop);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(medias.get(0).getLocalPath(), ((Uri) next.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
    }

    @Test
    public void theLutFilterLastsAsLongAsTheLongestPagFilter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RoutesInBuild.register();
        File dir = tmp.newFolder("template");
        // a Pag filter of 3000 ms and a LUT filter
        file(dir, "template.json", "{\"material_limit\":{\"max_counts\":1},"
                + "\"effects\":{\"filters\":[{\"effectType\":\"Pag\",\"duration\":3000,\"parameter\":{\"filePath\":\"fx.pag\"}},"
                + "{\"effectType\":\"LUT\",\"parameter\":{\"filePath\":\"lut.png\"}}]},"
                + "\"rhythmEffectsGroup\":[{\"transitions\":[{\"effectType\":\"Pag\",\"parameter\":{\"filePath\":\"trans.pag\"}}]}]}");
        file(dir, "fx.pag", "-");
        file(dir, "trans.pag", "-");
        File music = file(dir, "music.mp3", "-");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ArrayList<LocalMedia> medias = new ArrayList<>();
        medias.add(image(dir, "a.png"));

        ARouter.getInstance().build("/ui/same/SameEditorActivity")
                .withString("moduleName", "m")
                .withString("filePath", dir.getPath())
                .withString("musicPath", music.getPath())
                .withBoolean("isMainPag", false)
                .withParcelableArrayList("medias", medias)
                .navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        PagTemplateActivity screen = Robolectric.buildActivity(PagTemplateActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 1250 && (screen.pagView.getComposition() == null || screen.isPaused); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        org.libpag.PAGLayer lut = null;
        for (java.util.Map.Entry<com.aldatro.video.model.Filters, org.libpag.PAGLayer> entry : screen.buildBean.pagLayerLinkedHashMap.entrySet()) {
            lut = "LUT".equals(entry.getKey().effectType) ? entry.getValue() : lut;
        }
        assertNotNull(lut);
        // 3000 ms of template time is 3,000,000 µs of layer time
        assertEquals(3000000L, lut.duration());
    }
}
