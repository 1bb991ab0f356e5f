package base.media.app.download;

import android.os.Handler;
import android.os.Looper;

import com.base.basetoolutilsmodule.log.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Downloads through DownloadManager: a list one item after another, or one file on the calling thread. */
public class FileDownloader {
    private static final String TAG = "FileDownloader";

    public static class DownloadItem {
        final String url;
        final String dir;
        final String name;
        final boolean useCache;
        final boolean unzip;

        /** useCache and unzip as in DownloadManager.download. */
        public DownloadItem(String url, String dir, String name, boolean useCache, boolean unzip) {
            this.url = url;
            this.dir = dir;
            this.name = name;
            this.useCache = useCache;
            this.unzip = unzip;
        }
    }

    /** Told once, on the main thread, when the whole list is saved or the first item fails. */
    public static class DownloadCallback {
        public void onDownloadSuccess() {
        }

        public void onDownloadFailed() {
        }
    }

    public static void downloadAll(List<DownloadItem> items, DownloadCallback callback) {
        List<DownloadItem> list = new ArrayList<>(items);
        new Thread(() -> {
            boolean success = true;
            for (DownloadItem item : list) {
                try {
                    DownloadManager.fetch(item.url, item.dir, item.name, item.useCache,
                            item.unzip ? DownloadManager.UNZIP_ALWAYS : DownloadManager.UNZIP_NEVER, new DownloadManager.Task(item.url), null);
                } catch (Exception e) {
                    LogUtils.error(TAG, item.url + ": " + e);
                    success = false;
                    break;
                }
            }
            boolean done = success;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (done) {
                    callback.onDownloadSuccess();
                } else {
                    callback.onDownloadFailed();
                }
            });
        }, TAG).start();
    }

    /** Saves the address to path on the calling thread; false when it fails. */
    public static boolean download(String url, int timeoutSeconds, String path) {
        File file = new File(path);
        try {
            DownloadManager.fetch(url, file.getParent(), file.getName(), false, DownloadManager.UNZIP_NEVER,
                    new DownloadManager.Task(url), null, timeoutSeconds);
            return true;
        } catch (Exception e) {
            LogUtils.error(TAG, url + ": " + e);
            return false;
        }
    }
}
