package com.aldatro.video.ui.editor.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.LinearLayout;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.MEDoodleImgActivity;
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

/** The old single-clip screens opened with videoUrl put that clip in their player and show its track. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchoolmateActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Intent withClip(Class<?> screen) throws Exception {
        File file = tmp.newFile("a.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setClassName("com.aldatro.video", screen.getName()).putExtra("videoUrl", file.getAbsolutePath());
    }

    private static void awaitClip(LSOEditPlayer player) throws InterruptedException {
        for (int i = 0; i < 1500 && player.getAllConcatLayers().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void schoolmateScreenShowsTheClipAndItsTrack() throws Exception {
        SchoolmateActivity screen = Robolectric.buildActivity(SchoolmateActivity.class, withClip(SchoolmateActivity.class)).setup().get();
        LSOEditPlayer player = screen.findViewById(R.id.concatCompView);
        awaitClip(player);
        assertEquals(1, player.getAllConcatLayers().size());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.llCenterMusic)).getChildCount());
    }

    @Test
    public void doodleScreenShowsTheClip() throws Exception {
        MEDoodleImgActivity screen = Robolectric.buildActivity(MEDoodleImgActivity.class, withClip(MEDoodleImgActivity.class)).setup().get();
        LSOEditPlayer player = screen.findViewById(R.id.concatCompView);
        awaitClip(player);
        assertEquals(1, player.getAllConcatLayers().size());
        assertEquals(3000000, player.getDurationUs());
    }
}
