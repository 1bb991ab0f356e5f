package com.aldatro.video.ui.musicalbum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The album's timing, on an album draft (the home drafts strip opens type 3 drafts with their folder). */
@RunWith(RobolectricTestRunner.class)
public class AlbumTimingRulesTest {

    @Test
    public void musicShorterThanThePhotosIsRepeatedEndToEndUntilItCoversThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "drafts/album");
        TemplateMediaAssetsComposition draft = photoDraft(folder);
        File song = new File(app.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        MediaAssetsComposition.Music music = new MediaAssetsComposition.Music();
        music.name = "song";
        music.duration = 60;
        music.setUrl(song.getPath(), folder.getPath());
        MediaAssetsComposition.AttachedMusic attached = new MediaAssetsComposition.AttachedMusic();
        attached.music = music;
        attached.musicTrimRange = new TimeRange(10.0, 4.0);
        draft.setAttachedMusic(new ArrayList<>(Collections.singletonList(attached)));

        List<String> copies = new ArrayList<>();
        for (MediaAssetsComposition.AttachedMusic copy : open(folder, draft.toJson()).getAttachedMusic()) {
            copies.add(copy.startTime + ":" + copy.musicTrimRange.startTime + "-" + copy.musicTrimRange.getEndTime());
        }
        // 9 s of photos, 4 s of music: three copies of the trimmed part, at 0, 4 and 8 s
        assertEquals(java.util.Arrays.asList("0.0:10.0-14.0", "4.0:10.0-14.0", "8.0:10.0-14.0"), copies);
    }

    /** A plain text with no tie to the photos doesn't stop the texts after it from being laid along the photos. */
    @Test
    public void aTextTiedToThePhotosIsLaidAlongThemAfterAPlainText() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drafts/texts");
        JsonObject draft = photoDraft(folder).toJson().getAsJsonObject();
        draft.add("videoTextEntities", JsonParser.parseString("[{id:'plain',text:'hi',end:2},"
                + "{id:'tied',text:'yo',end:2,relatedAssetMetadata:{fixedPaddingTime:{left:1,right:0}}}]"));
        assertEquals(1.0, open(folder, draft).videoTextEntities.get(1).getStartTime(), 1e-6);
    }

    /** A text kept a set time off both ends of the photos starts and stops that time off them. */
    @Test
    public void aTextPaddedOffBothEndsStopsItsPaddingBeforeTheEnd() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drafts/padded");
        JsonObject draft = photoDraft(folder).toJson().getAsJsonObject();
        draft.add("videoTextEntities", JsonParser.parseString("[{id:'padded',text:'yo',end:2,"
                + "relatedAssetMetadata:{fixedPaddingTime:{left:1,right:2}}}]"));
        TimeRange padded = open(folder, draft).videoTextEntities.get(0).getTimeRange();
        // 9 s of photos, less 1 s at the start and 2 s at the end
        assertEquals(1.0, padded.getStartTime(), 1e-6);
        assertEquals(7.0, padded.getEndTime(), 1e-6);
    }

    /** A text spanning the second photo alone is shown over that photo, from its start to its end. */
    @Test
    public void aTextSpanningOnePhotoIsShownOverThatPhoto() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drafts/spanned");
        TemplateMediaAssetsComposition photos = photoDraft(folder);
        String second = photos.getAssets().get(1).getId();
        JsonObject draft = photos.toJson().getAsJsonObject();
        draft.add("videoTextEntities", JsonParser.parseString("[{id:'spanned',text:'yo',end:2,relatedAssetMetadata:"
                + "{startAlignAssetId:'" + second + "',endAlignAssetId:'" + second + "'}}]"));
        TimeRange spanned = open(folder, draft).videoTextEntities.get(0).getTimeRange();
        assertEquals(3.0, spanned.getStartTime(), 1e-6);
        assertEquals(6.0, spanned.getEndTime(), 1e-6);
    }

    /** An album draft, kept in folder, of three 3 s photos. */
    private static TemplateMediaAssetsComposition photoDraft(File folder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        folder.mkdirs();
        TemplateMediaAssetsComposition draft = new TemplateMediaAssetsComposition(folder.getPath());
        List<MediaAsset> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File photo = new File(app.getFilesDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(new MediaAsset(photo.getPath(), new TimeRange(0.0, 3.0), folder.getPath()));
        }
        draft.setAssets(photos);
        return draft;
    }

    /** Saves the draft, opens it in the album and gives the album's composition once its preview is built. */
    private static TemplateMediaAssetsComposition open(File folder, JsonElement draft) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(folder, TemplateMediaAssetsComposition.COMPOSITION_FILE).toPath(),
                draft.toString().getBytes(StandardCharsets.UTF_8));
        MusicAlbumActivity.pendingAssetPaths = null;
        android.content.Intent open = new android.content.Intent(app, MusicAlbumActivity.class).putExtra("templateFolder", folder.getPath());
        MusicAlbumActivity album = Robolectric.buildActivity(MusicAlbumActivity.class, open).setup().visible().get();
        // the draft is read off the main thread; the music and texts are laid along the photos when the preview is built
        Field preview = MusicAlbumActivity.class.getDeclaredField("editorController");
        preview.setAccessible(true);
        for (long end = System.currentTimeMillis() + 20000; preview.get(album) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Field field = MusicAlbumActivity.class.getDeclaredField("composition");
        field.setAccessible(true);
        return (TemplateMediaAssetsComposition) field.get(album);
    }
}
