package com.aldatro.video.ui.edit.neweditor.handler.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The cover of a draft on the in-repo SDK: the cover screen opened by its route takes a frame and saves it as the draft's cover. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewCoverActivityTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void takesAFrameOfTheDraftAsItsCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RoutesInBuild.register();

        // a draft of one red picture, saved as the editor saves it
        TemplateMediaAssetsComposition draft = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""));
        File picture = new File(draft.editorDirectory, "red.png");
        Bitmap red = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        new Canvas(red).drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        draft.getAssets().add(new MediaAsset(picture.getPath(), new TimeRange(0.0, 3.0), draft.editorDirectory));
        AtomicBoolean saved = new AtomicBoolean();
        DraftManager.Companion.getInstance().saveDraft(draft, null, false, () -> saved.set(true));
        await(saved::get);

        ARouter.getInstance().build("/ui/edit/ActivityNewCoverEditor").withString("type_template_file", draft.editorDirectory).navigation(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        NewCoverActivity screen = Robolectric.buildActivity(NewCoverActivity.class, intent).setup().visible().get();
        await(() -> screen.presenter != null);
        assertNotNull(screen.presenter);
        assertEquals(3_000_000L, screen.presenter.getDuration());

        HomeCells.touch(screen.findViewById(R.id.tv_save));
        ShadowActivity shadow = shadowOf(screen);
        await(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(10132, shadow.getResultCode());
        String coverPath = shadow.getResultIntent().getStringExtra("cover_file_path");
        Bitmap cover = BitmapFactory.decodeFile(coverPath);
        assertNotNull(cover);
        assertEquals(new File(coverPath).getParent(), new File(draft.editorDirectory).getPath());
        // the saved draft now names the cover
        await(() -> new TemplateMediaAssetsComposition(draft.editorDirectory).coverAsset != null);
        TemplateMediaAssetsComposition reopened = new TemplateMediaAssetsComposition(draft.editorDirectory);
        assertEquals(coverPath, reopened.getUrl(reopened.coverAsset));
    }
}
