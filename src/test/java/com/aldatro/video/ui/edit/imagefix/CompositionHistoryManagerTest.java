package com.aldatro.video.ui.edit.imagefix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AllTemplateBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.AudioRecorderInfo;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.base.basemodule.cache.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** Drafts: a composition saved as composition.json is listed as a draft and reopens from its folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class CompositionHistoryManagerTest {

    private static void await(AtomicBoolean done) throws InterruptedException {
        for (int i = 0; i < 1250 && !done.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSavedDraftReopensFromItsFolderAndCoverTypesAreNotSaved() throws Exception {
        TemplateMediaAssetsComposition composition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""));
        String picture = new File(composition.editorDirectory, "bg.png").getPath();
        composition.getAssets().add(new MediaAsset(picture, new TimeRange(0.0, 2.5), composition.editorDirectory));
        AudioRecorderInfo info = new AudioRecorderInfo();
        info.setContent("first take");
        composition.setAudioRecorderInfo(info);

        CompositionHistoryManager.Companion.setCompositionType(6);
        AtomicBoolean saved = new AtomicBoolean();
        CompositionHistoryManager.Companion.getInstance().saveCompositionAsync(composition, null, false, () -> saved.set(true));
        await(saved);
        assertTrue(saved.get());

        AllTemplateBean drafts = DataCache.getInstance().getObject("templateAllItem", AllTemplateBean.class);
        AllTemplateBean.TemplateItem draft = drafts.items.get(0);
        assertEquals(6, draft.type);
        assertEquals("first take", draft.content);
        assertEquals(new File(composition.editorDirectory, "composition.json").getPath(), new File(draft.compositionPath).getPath());
        assertEquals(composition.getAssets().get(0).getRange().getDurationL(), draft.duration);

        TemplateMediaAssetsComposition reopened = new TemplateMediaAssetsComposition(draft.templateFolder);
        assertEquals(1, reopened.getAssets().size());
        assertEquals(composition.getUrl(composition.getAssets().get(0)), reopened.getUrl(reopened.getAssets().get(0)));
        assertEquals(composition.getAssets().get(0).getRange().getDurationL(), reopened.getAssets().get(0).getRange().getDurationL());
        assertEquals("first take", reopened.getAudioRecorderInfo().getContent());

        // type 3 (and 5) compositions are never written
        TemplateMediaAssetsComposition cover = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""));
        CompositionHistoryManager.Companion.setCompositionType(3);
        AtomicBoolean coverSaved = new AtomicBoolean();
        CompositionHistoryManager.Companion.getInstance().saveCompositionAsync(cover, null, false, () -> coverSaved.set(true));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!coverSaved.get() && !new File(cover.editorDirectory, "composition.json").exists());
        assertEquals(drafts.items.size(), DataCache.getInstance().getObject("templateAllItem", AllTemplateBean.class).items.size());
        CompositionHistoryManager.Companion.setCompositionType(0);
    }

    @Test
    public void aClipsAnimationIsKeptInTheDraft() throws Exception {
        TemplateMediaAssetsComposition composition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""));
        String picture = new File(composition.editorDirectory, "bg.png").getPath();
        composition.getAssets().add(new MediaAsset(picture, new TimeRange(0.0, 2.5), composition.editorDirectory));
        // as the animation panel sets it on the chosen clip
        composition.getAssets().get(0).getAssetAnimation().setRemoteAnimationUrl("http://anim.example/in_1.zip");
        composition.getAssets().get(0).getAssetAnimation().setDuration(0.5);

        CompositionHistoryManager.Companion.setCompositionType(6);
        AtomicBoolean saved = new AtomicBoolean();
        CompositionHistoryManager.Companion.getInstance().saveCompositionAsync(composition, null, false, () -> saved.set(true));
        await(saved);
        CompositionHistoryManager.Companion.setCompositionType(0);
        assertTrue(saved.get());

        MediaAsset reopened = new TemplateMediaAssetsComposition(composition.editorDirectory).getAssets().get(0);
        assertEquals("http://anim.example/in_1.zip", reopened.getAssetAnimation().getRemoteAnimationUrl());
        assertEquals(0.5, reopened.getAssetAnimation().getDuration(), 0.0);
    }
}
