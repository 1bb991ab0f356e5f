package com.aldatro.video.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.app.AppContextHolder;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.request.DeviceInfo;
import com.aldatro.video.ui.same.ResourceDownloader;
import com.aldatro.video.utils.AdSdkManager;
import com.aldatro.video.utils.UserSession;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: settings store, user session, background executor, WeChat API, the stack of
 * live activities, and the SDKs that start only after the user accepted the privacy terms.
 */
public class JFTBaseApplication extends Application {
    private static final String TAG = "JFTBaseApplication";
    /** Same app id as the WeChat entry activities. */
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    private static final String UMENG_APP_KEY = "UMENG_APP_KEY_PLACEHOLDER";
    private static final String CHANNEL = "official";
    /** The route classes a dex scan finds: the app's root and ARouter's own (its autowired and interceptor services). */
    private static final String[] ROUTE_CLASSES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi"};

    public static JFTBaseApplication instance;

    private final List<Activity> activities = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private DataCache settings;
    private IWXAPI wxApi;
    private MediaProxy proxy;
    private ResourceDownloader templateManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.appContext = this;
        DeviceInfo.init(this, null);
        registerActivityLifecycleCallbacks(new ActivityStack());
        initRouter();
        // The saved session is loaded before any screen reads it.
        UserSession.getInstance().run();
    }

    /**
     * ARouter finds the generated route root by scanning the dex files, or, when the app version
     * did not change, in its own cache. The cache is filled with the route classes this app has, so the
     * routes load the same way on every host, the JVM included.
     */
    private void initRouter() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Like the dex scan, only the route classes the app holds are listed.
            Set<String> roots = new HashSet<>();
            for (String name : ROUTE_CLASSES) {
                try {
                    Class.forName(name);
                    roots.add(name);
                } catch (ClassNotFoundException e) {
                    LogUtils.exception(TAG, e);
                }
            }
            getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", roots)
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .apply();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        ARouter.init(this);
    }

    /**
     * Starts the SDKs that may only run after the privacy consent (called from the splash screen): the ad SDK at
     * once, as the main screen's pages (the templates' feed ads) take its manager, the others in the background.
     */
    public void initSdksAsync() {
        AdSdkManager.initAdSdk(this, null);
        getExecutor().execute(() -> {
            try {
                UMConfigure.init(this, UMENG_APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
                getWxApi().registerApp(WX_APP_ID);
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
        });
    }

    /** Template resources: download folders, mask shapes, a template's files. */
    public synchronized ResourceDownloader getTemplateManager() {
        if (templateManager == null) {
            templateManager = new ResourceDownloader(this);
        }
        return templateManager;
    }

    /** Key-value store of the app's settings and cached lists. */
    public DataCache getSettings() {
        if (settings == null) {
            settings = DataCache.getInstance();
        }
        return settings;
    }

    public UserSession getUserConfig() {
        return UserSession.getInstance();
    }

    /** Background executor for file and network work. */
    public ExecutorService getExecutor() {
        return executor;
    }

    public synchronized IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        }
        return wxApi;
    }

    public static synchronized MediaProxy getProxy(Context context) {
        if (instance.proxy == null) {
            instance.proxy = new MediaProxy(new File(context.getApplicationContext().getCacheDir(), "video-cache"));
        }
        return instance.proxy;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** The most recently started activity that is still alive. */
    public Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public void finishActivities() {
        List<Activity> live;
        synchronized (activities) {
            live = new ArrayList<>(activities);
        }
        for (Activity activity : live) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void exitApp() {
        finishActivities();
        Process.killProcess(Process.myPid());
    }

    private class ActivityStack implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            addActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The resumed activity becomes the top one.
            activities.remove(activity);
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /**
     * Serves remote preview media from a local cache: a URL that was fetched before plays from
     * its cached file; otherwise it plays from the network while a copy is stored for next time.
     */
    public static class MediaProxy {
        private final File dir;
        private final Set<String> loading = Collections.synchronizedSet(new HashSet<>());

        MediaProxy(File dir) {
            this.dir = dir;
        }

        public String getProxyUrl(String url) {
            if (url == null || !url.startsWith("http")) {
                return url;
            }
            File cached = new File(dir, key(url));
            if (cached.isFile() && cached.length() > 0) {
                return cached.getAbsolutePath();
            }
            if (loading.add(url)) {
                instance.getExecutor().execute(() -> {
                    try {
                        store(url, cached);
                    } finally {
                        loading.remove(url);
                    }
                });
            }
            return url;
        }

        private void store(String url, File target) {
            File part = new File(target.getPath() + ".part");
            try {
                dir.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                if (!part.renameTo(target)) {
                    part.delete();
                }
            } catch (Exception e) {
                part.delete();
                LogUtils.exception(TAG, e);
            }
        }

        private static String key(String url) {
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                    sb.append(String.format("%02x", b));
                }
                int dot = url.lastIndexOf('.');
                String ext = dot > url.lastIndexOf('/') && url.length() - dot <= 5 ? url.substring(dot) : "";
                return sb + ext;
            } catch (Exception e) {
                return String.valueOf(url.hashCode());
            }
        }
    }
}
