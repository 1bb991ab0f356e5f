package com.aldatro.video.ui.template.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A template's folder (its composition.json, as unpacked from the downloaded zip) read into the editor's composition. */
@RunWith(RobolectricTestRunner.class)
public class TemplateCompositionTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private TemplateMediaAssetsComposition load(String json) throws Exception {
        File folder = dir.newFolder();
        Files.write(new File(folder, TemplateMediaAssetsComposition.COMPOSITION_FILE).toPath(), json.getBytes(StandardCharsets.UTF_8));
        return new TemplateMediaAssetsComposition(folder.getPath());
    }

    @Test
    public void landscapeTemplateOffersItsReplaceableTextAndAnAnimatedTextNeedsVip() throws Exception {
        TemplateMediaAssetsComposition composition = load("{\"uuid\":\"u1\",\"assets\":[],\"previewBaseSize\":[1280,720],"
                + "\"videoTextEntities\":[{\"id\":\"a\",\"text\":\"Title\",\"replaceable\":true,\"start\":0,\"end\":3},"
                + "{\"id\":\"b\",\"text\":\"Logo\",\"start\":0,\"end\":3,\"animation\":{\"incomingPagUri\":\"in.pag\"}}]}");
        assertEquals(1280 / 720.0, composition.customRatio, 1e-9);
        List<VideoTextEntity> replaceable = composition.getReplaceableTextEntity();
        assertEquals(1, replaceable.size());
        assertEquals("Title", replaceable.get(0).getText());
        assertTrue(composition.needVip());
    }

    @Test
    public void emptyPreviewSizeFallsBackToPortraitAndAPlainTemplateIsFree() throws Exception {
        TemplateMediaAssetsComposition composition = load("{\"uuid\":\"u2\",\"assets\":[],\"previewBaseSize\":[0,0],"
                + "\"videoTextEntities\":[{\"id\":\"a\",\"text\":\"Title\",\"start\":0,\"end\":3}]}");
        assertEquals(0.5625, composition.customRatio, 1e-9);
        assertTrue(composition.getReplaceableTextEntity().isEmpty());
        assertFalse(composition.needVip());
    }

    @Test
    public void aTextKeepsItsFontWhenTheDraftIsSavedAndOpenedAgain() throws Exception {
        TemplateMediaAssetsComposition composition = load("{\"uuid\":\"u3\",\"assets\":[],\"previewBaseSize\":[720,1280],"
                + "\"videoTextEntities\":[{\"id\":\"a\",\"text\":\"Title\",\"font\":\"fonts/title.ttf\",\"start\":0,\"end\":3}]}");
        // a draft is saved as the composition's JSON in its folder, and read back from there
        TemplateMediaAssetsComposition reopened = load(composition.toJson().toString());
        assertEquals("fonts/title.ttf", reopened.videoTextEntities.get(0).getFont());
    }

    @Test
    public void aTextKeyframeKeepsItsMaskWhenTheDraftIsSavedAndOpenedAgain() throws Exception {
        TemplateMediaAssetsComposition composition = load("{\"uuid\":\"u4\",\"assets\":[],\"previewBaseSize\":[720,1280],"
                + "\"videoTextEntities\":[{\"id\":\"a\",\"text\":\"Title\",\"start\":0,\"end\":3,\"keyframes\":[{\"time\":1,"
                + "\"maskKeyframe\":{\"centerOffset\":[0.1,0.2],\"size\":[0.5,0.5],\"feather\":0.3}}]}]}");
        TemplateMediaAssetsComposition reopened = load(composition.toJson().toString());
        assertEquals(0.3f, reopened.videoTextEntities.get(0).getKeyframes().get(0).maskKeyframe.feather, 1e-6f);
    }
}
