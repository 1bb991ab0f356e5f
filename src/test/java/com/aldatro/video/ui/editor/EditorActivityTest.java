package com.aldatro.video.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.RoutesInBuild;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The old editor (route /ui/editor/EditorActivity) puts the pictures it is given one after the other on its track. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String picture(String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void picturesPassedByRouteBecomeTheTrack() throws Exception {
        RoutesInBuild.register();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("a.png"));
        paths.add(picture("b.png"));
        ARouter.getInstance().build("/ui/editor/EditorActivity").withSerializable("type_all_urls", paths)
                .navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        EditorActivity screen = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        for (int i = 0; i < 1500 && screen.concatCompView.getAllConcatLayers().size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, screen.concatCompView.getAllConcatLayers().size());
        assertEquals(6000000, screen.concatCompView.getDurationUs());
        assertEquals(3000000, screen.concatCompView.getAllConcatLayers().get(1).getStartTimeOfComp());
    }
}
