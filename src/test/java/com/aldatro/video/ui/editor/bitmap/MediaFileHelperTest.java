package com.aldatro.video.ui.editor.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.file.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app's own audio folder (what the "本地" audio tab lists) and the project folders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class MediaFileHelperTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FileUtils.deleteRecursively(MediaFileHelper.audioDir);
    }

    private static File write(File file, String content, long modified) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void sharedAudioIsCopiedInAndListedNewestFirst() throws Exception {
        MediaFileHelper helper = new MediaFileHelper();
        write(new File(MediaFileHelper.audioDir, "older.m4a"), "a", 1_000_000L);
        write(new File(MediaFileHelper.audioDir, "notes.txt"), "not audio", 3_000_000L);
        File shared = write(new File(context.getCacheDir(), "shared/song.mp3"), "mp3 bytes", 2_000_000L);

        String copied = MediaFileHelper.copyAudioToLocal(context, Uri.fromFile(shared));

        assertEquals(new File(MediaFileHelper.audioDir, "song.mp3").getAbsolutePath(), copied);
        assertEquals("mp3 bytes", new String(Files.readAllBytes(new File(copied).toPath()), StandardCharsets.UTF_8));
        List<String> names = new ArrayList<>();
        for (MediaFileHelper.FileInfo info : helper.listLocalAudios(false)) {
            names.add(info.name);
        }
        // The copy is the newest file; the text file is not audio.
        assertEquals(List.of("song", "older"), names);
    }

    @Test
    public void emptyFolderGivesANewProjectFolderEachTime() {
        String first = MediaFileHelper.getOrCreateOutputPath("");
        String second = MediaFileHelper.getOrCreateOutputPath("");
        assertNotEquals(first, second);
        assertTrue(new File(first).isDirectory());
        assertEquals(new File(context.getFilesDir(), "drafts").getAbsolutePath(), new File(first).getParent());

        String given = new File(context.getFilesDir(), "drafts/mine").getAbsolutePath();
        assertEquals(given, MediaFileHelper.getOrCreateOutputPath(given));
        assertTrue(new File(given).isDirectory());
    }
}
