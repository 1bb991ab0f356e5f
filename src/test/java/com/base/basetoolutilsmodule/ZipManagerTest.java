package com.base.basetoolutilsmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.base.basetoolutilsmodule.ziputils.zip.IZip4jCallback;
import com.base.basetoolutilsmodule.ziputils.zip.ZipManager;

import net.lingala.zip4j.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZipManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static class Done implements IZip4jCallback {
        final CountDownLatch latch = new CountDownLatch(1);
        boolean started;
        boolean success;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onFinish(boolean success) {
            this.success = success;
            latch.countDown();
        }

        Done await() throws InterruptedException {
            assertTrue(latch.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private File draft() throws Exception {
        File folder = tmp.newFolder("draft");
        Files.write(new File(folder, "composition.json").toPath(), "{\"v\":1}".getBytes(StandardCharsets.UTF_8));
        new File(folder, "media").mkdirs();
        Files.write(new File(folder, "media/a.bin").toPath(), new byte[]{1, 2, 3});
        return folder;
    }

    @Test
    public void passwordZipUnzipsOnlyWithThePassword() throws Exception {
        File folder = draft();
        String zip = new File(tmp.getRoot(), "d.jy.zip").getPath();
        Done zipped = new Done();
        ZipManager.zip(folder.getPath(), zip, "~jianyingdrafts!", zipped);
        assertTrue(zipped.await().success);
        assertTrue(zipped.started);
        assertTrue(new ZipFile(zip).isEncrypted());

        File out = tmp.newFolder("out");
        assertTrue(new Done() {{ ZipManager.unzip(zip, out.getPath(), "~jianyingdrafts!", this); }}.await().success);
        // the folder's contents come back at the top level
        assertEquals("{\"v\":1}", new String(Files.readAllBytes(new File(out, "composition.json").toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(out, "media/a.bin").toPath()));

        File wrong = tmp.newFolder("wrong");
        assertFalse(new Done() {{ ZipManager.unzip(zip, wrong.getPath(), "other", this); }}.await().success);
    }

    @Test
    public void zipWithoutPasswordIsPlain() throws Exception {
        File folder = draft();
        String zip = new File(tmp.getRoot(), "report.zip").getPath();
        assertTrue(new Done() {{ ZipManager.zip(folder.getPath(), zip, this); }}.await().success);
        assertFalse(new ZipFile(zip).isEncrypted());

        File out = tmp.newFolder("plain");
        assertTrue(new Done() {{ ZipManager.unzip(zip, out.getPath(), this); }}.await().success);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(out, "media/a.bin").toPath()));
    }
}
