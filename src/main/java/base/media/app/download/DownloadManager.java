package base.media.app.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.basetoolutilsmodule.log.LogUtils;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an address (http(s), file:// or a local path) on a worker thread into dir/name. A zip is unpacked into
 * the folder dir/name instead, and that folder is what the listener gets. Listeners are called on the main thread;
 * progress is in percent (0 to 100).
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    static final int UNZIP_NEVER = 0;
    static final int UNZIP_IF_ZIP = 1;
    static final int UNZIP_ALWAYS = 2;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<Task> RUNNING = new CopyOnWriteArrayList<>();

    public interface DownloadListener {
        void onFailure();

        void onSuccess(String path);

        void onProgress(float progress);

        void onCancel();
    }

    /** A listener for callers that don't follow cancellation. */
    public abstract static class DownloadCallback implements DownloadListener {
        @Override
        public void onCancel() {
        }
    }

    /** Saves under the address's own file name. */
    public static void download(String url, String dir, DownloadListener listener) {
        download(url, dir, nameOf(url), listener);
    }

    /** An address whose path ends in ".zip" is unpacked into dir/name. */
    public static void download(String url, String dir, String name, DownloadListener listener) {
        start(url, dir, name, false, UNZIP_IF_ZIP, listener);
    }

    /**
     * With useCache, an existing dir/name is answered at once; with unzip, the download is unpacked into dir/name,
     * else it is saved there as it is.
     */
    public static void download(String url, String dir, String name, boolean useCache, boolean unzip,
                                DownloadListener listener) {
        start(url, dir, name, useCache, unzip ? UNZIP_ALWAYS : UNZIP_NEVER, listener);
    }

    /** Downloads a zip and unpacks it into the folder dir/name. */
    public static void downloadZip(String url, String dir, String name, DownloadListener listener) {
        start(url, dir, name, false, UNZIP_ALWAYS, listener);
    }

    /** Stops the running downloads of this address; their listeners get onCancel. */
    public static void cancel(String url) {
        for (Task task : RUNNING) {
            if (TextUtils.equals(task.url, url)) {
                task.cancel();
            }
        }
    }

    public static void cancelAll() {
        for (Task task : RUNNING) {
            task.cancel();
        }
    }

    private static void start(String url, String dir, String name, boolean useCache, int unzip,
                              DownloadListener listener) {
        Task task = new Task(url);
        RUNNING.add(task);
        EXECUTOR.execute(() -> {
            String path = null;
            try {
                path = fetch(url, dir, name, useCache, unzip, task, listener);
            } catch (Exception e) {
                LogUtils.error(TAG, url + ": " + e);
            } finally {
                RUNNING.remove(task);
            }
            String result = path;
            MAIN.post(() -> {
                if (listener == null) {
                    return;
                }
                if (task.cancelled) {
                    listener.onCancel();
                } else if (result == null) {
                    listener.onFailure();
                } else {
                    listener.onSuccess(result);
                }
            });
        });
    }

    /** Downloads on the calling thread and answers the saved file or folder; null when cancelled. */
    static String fetch(String url, String dir, String name, boolean useCache, int unzip, Task task,
                        DownloadListener listener) throws IOException {
        return fetch(url, dir, name, useCache, unzip, task, listener, 0);
    }

    /** timeoutSeconds above 0 bounds the whole call. */
    static String fetch(String url, String dir, String name, boolean useCache, int unzip, Task task,
                        DownloadListener listener, int timeoutSeconds) throws IOException {
        if (TextUtils.isEmpty(url) || dir == null || TextUtils.isEmpty(name)) {
            throw new IOException("no address or target");
        }
        File target = new File(dir, name);
        String[] cached = target.list();
        if (useCache && (target.isFile() || (cached != null && cached.length > 0))) {
            return target.getPath();
        }
        target.getParentFile().mkdirs();
        File part = new File(dir, name + ".download");
        try {
            copy(url, part, task, listener, timeoutSeconds);
            if (task.cancelled) {
                return null;
            }
            boolean isZip = unzip == UNZIP_ALWAYS
                    || (unzip == UNZIP_IF_ZIP && pathOf(url).toLowerCase(Locale.ROOT).endsWith(".zip"));
            if (isZip) {
                if (target.isFile()) {
                    target.delete();
                }
                try (ZipFile zip = new ZipFile(part)) {
                    zip.extractAll(target.getPath());
                }
            } else if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("can't write " + target);
            }
            return target.getPath();
        } finally {
            part.delete();
        }
    }

    private static void copy(String url, File out, Task task, DownloadListener listener, int timeoutSeconds)
            throws IOException {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            File source = new File(scheme == null ? url : Uri.parse(url).getPath());
            try (InputStream in = new FileInputStream(source)) {
                write(in, source.length(), out, task, listener);
            }
            return;
        }
        OkHttpClient client = timeoutSeconds > 0
                ? CLIENT.newBuilder().callTimeout(timeoutSeconds, TimeUnit.SECONDS).build() : CLIENT;
        Call call = client.newCall(new Request.Builder().url(url).build());
        task.call = call;
        if (task.cancelled) {
            return;
        }
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = body.byteStream()) {
                write(in, body.contentLength(), out, task, listener);
            }
        } catch (IOException e) {
            if (!task.cancelled) {
                throw e;
            }
        }
    }

    private static void write(InputStream in, long length, File file, Task task, DownloadListener listener)
            throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            long done = 0;
            int shown = -1;
            int n;
            while (!task.cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (length > 0 && listener != null) {
                    float percent = done * 100f / length;
                    if ((int) percent != shown) {
                        shown = (int) percent;
                        MAIN.post(() -> listener.onProgress(percent));
                    }
                }
            }
        }
    }

    /** The last part of the address's path. */
    static String nameOf(String url) {
        String path = pathOf(url);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String pathOf(String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        return path == null ? "" : path;
    }

    static class Task {
        final String url;
        volatile boolean cancelled;
        volatile Call call;

        Task(String url) {
            this.url = url;
        }

        void cancel() {
            cancelled = true;
            Call running = call;
            if (running != null) {
                running.cancel();
            }
        }
    }
}
