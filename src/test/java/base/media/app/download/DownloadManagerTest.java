package base.media.app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Asset downloads (music, stickers, fonts, templates) from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class DownloadManagerTest {
    private AppServerStandIn server;
    private File dir;

    /** Records what the downloader reports on the main thread. */
    private static class Result extends DownloadManager.DownloadCallback {
        String path;
        boolean failed;
        float progress;

        @Override
        public void onFailure() {
            failed = true;
        }

        @Override
        public void onSuccess(String path) {
            this.path = path;
        }

        @Override
        public void onProgress(float progress) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            this.progress = progress;
        }

        void await() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 20000; path == null && !failed && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadSavesTheFileUnderItsName() throws Exception {
        Result result = new Result();
        DownloadManager.download(server.baseUrl() + "/assets/image.png", dir.getPath(), "a.png", result);
        result.await();

        assertEquals(new File(dir, "a.png").getPath(), result.path);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/assets/image.png").toPath()),
                Files.readAllBytes(new File(result.path).toPath()));
        assertEquals(100f, result.progress, 0f);
    }

    @Test
    public void missingFileFailsAndLeavesNothing() throws Exception {
        Result result = new Result();
        DownloadManager.download(server.baseUrl() + "/assets/none.mp3", dir.getPath(), "b.mp3", result);
        result.await();

        assertTrue(result.failed);
        assertFalse(new File(dir, "b.mp3").exists());
        assertFalse(new File(dir, "b.mp3.download").exists());
    }

    @Test
    public void downloadZipUnpacksIntoTheNamedFolder() throws Exception {
        Result result = new Result();
        DownloadManager.downloadZip(server.baseUrl() + "/assets/package.zip", dir.getPath(), "pack", result);
        result.await();

        assertEquals(new File(dir, "pack").getPath(), result.path);
        assertTrue(new File(result.path, "image.png").isFile());
        assertFalse(new File(dir, "pack.download").exists());
    }
}
