package com.aldatro.video.ui.edit.neweditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.alibaba.android.arouter.launcher.ARouter;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The editor on the in-repo SDK, opened by its route with a draft: it plays the draft, picked media join it at the
 * play head, and the keyframe button keys the selected clip there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewEditorActivityTest {
    private ActivityController<NewEditorActivity> controller;

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static File picture(File dir, String name, int color) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        NewEditorActivity.pendingMediaList = null;
    }

    /** Opens the editor by its route on a draft of one red picture of 3 s; returns once its session plays. */
    private NewEditorActivity openDraft(TemplateMediaAssetsComposition draft) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RoutesInBuild.register();

        File red = picture(new File(draft.editorDirectory), "red.png", Color.RED);
        draft.getAssets().add(new MediaAsset(red.getPath(), new TimeRange(0.0, 3.0), draft.editorDirectory));
        AtomicBoolean saved = new AtomicBoolean();
        DraftManager.Companion.getInstance().saveDraft(draft, null, false, () -> saved.set(true));
        await(saved::get);

        ARouter.getInstance().build("/ui/edit/ActivityNewEditor").withString("type_template_file", draft.editorDirectory).navigation(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(NewEditorActivity.class, intent).setup().visible();
        NewEditorActivity screen = controller.get();
        await(() -> screen.presenter != null);
        assertNotNull(screen.presenter);
        return screen;
    }

    @Test
    public void playsTheDraftAndInsertsPickedMediaAtThePlayHead() throws Exception {
        TemplateMediaAssetsComposition draft = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""));
        HomeCells.clearTapGuards();
        NewEditorActivity screen = openDraft(draft);
        assertEquals(3_000_000L, screen.presenter.getDuration());

        // a blue picture picked with the play head in the second half of the red one goes after it
        screen.presenter.seekTo(2_000_000L, 0);
        File blue = picture(new File(draft.editorDirectory), "blue.png", Color.BLUE);
        HomeCells.touch(screen.findViewById(R.id.iv_add_media));
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media(blue)));
        shadowOf(Looper.getMainLooper()).idle();
        TemplateMediaAssetsComposition composition = screen.presenter.getMediaComposition();
        assertEquals(2, composition.getAssets().size());
        assertEquals(blue.getPath(), composition.getUrl(composition.getAssets().get(1)));
        assertEquals(6_000_000L, screen.presenter.getDuration());
        assertSame(composition.getAssets().get(1), screen.presenter.getSelectedAsset());
    }

    @Test
    public void theKeyframeButtonAddsAKeyframeOfTheSelectedClipAtThePlayHead() throws Exception {
        HomeCells.clearTapGuards();
        NewEditorActivity screen = openDraft(new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath("")));
        MediaAsset clip = screen.presenter.getMediaComposition().getAssets().get(0);

        screen.getEventBus().post(new SelectedAsset(clip));
        screen.presenter.seekTo(1_500_000L, 0);
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.touch(screen.findViewById(R.id.iv_keyframe));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, clip.keyframes.size());
        assertEquals(1.5, clip.keyframes.get(0).time, 1e-6);
    }

    private static LocalMedia media(File file) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        return media;
    }
}
