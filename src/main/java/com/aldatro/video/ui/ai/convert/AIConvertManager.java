package com.aldatro.video.ui.ai.convert;

import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.aitask.NetUtils;
import com.aldatro.video.model.AIConvertData;
import com.aldatro.video.model.AIRedBookResultBean;
import com.aldatro.video.utils.MainThreadHelper;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.networkmodule.f.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * The converter page's results: kept in the app's cache (newest first), filled by the server's
 * conversion of a share link or of an uploaded video; favourites are kept in a list of their own.
 */
class AIConvertManager {
    private static final String KEY_ITEMS = "ai_convert_items";
    private static final String KEY_FAVORITES = "ai_convert_favorites";

    private final AIDYConvertRBActivity activity;
    private AIConvertData data = new AIConvertData();

    /** Loads the saved results off the main thread, then runs onLoaded on it. */
    AIConvertManager(AIDYConvertRBActivity activity, Runnable onLoaded) {
        this.activity = activity;
        MainThreadHelper.getInstance().runOnBackground(() -> {
            AIConvertData saved = DataCache.getInstance().getObject(KEY_ITEMS, AIConvertData.class);
            MainThreadHelper.getInstance().runOnMain(() -> {
                if (saved != null && saved.items != null) {
                    data = saved;
                }
                onLoaded.run();
            });
        });
    }

    List<AIConvertData.AIConvertItem> getItems() {
        return data.items;
    }

    void addResult(AIRedBookResultBean.Data result) {
        if (result == null) return;
        AIConvertData.AIConvertItem item = new AIConvertData.AIConvertItem();
        item.date = System.currentTimeMillis();
        item.title = result.title;
        item.content = result.text;
        item.coverTemplate = result.coverTemplate;
        data.items.add(0, item);
        save();
    }

    void removeItem(AIConvertData.AIConvertItem item) {
        data.items.remove(item);
        save();
    }

    void favoriteItem(AIConvertData.AIConvertItem item) {
        AIConvertData favorites = DataCache.getInstance().getObject(KEY_FAVORITES, AIConvertData.class);
        if (favorites == null || favorites.items == null) favorites = new AIConvertData();
        favorites.items.add(0, item);
        DataCache.getInstance().putObject(KEY_FAVORITES, favorites);
    }

    /** Converts a pasted share link. */
    void convertText(String link, Consumer<AIRedBookResultBean.Data> onResult) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", link);
        request(params, onResult);
    }

    /** Uploads the video, then has it converted. */
    void convertFile(String videoPath, Consumer<AIRedBookResultBean.Data> onResult) {
        OssUploader.getInstance().uploadWithRandomName(activity, OssUploader.StorageDir.draftsDir, videoPath, new OssUploader.UploadCallback() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onFailure2() {
                MainThreadHelper.getInstance().runOnMain(() -> activity.showToast(activity.getString(com.aldatro.video.R.string.upload_fail)));
            }

            @Override
            public void onSuccess(String absolutePath, String uploadPath) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("videoUrl", uploadPath);
                MainThreadHelper.getInstance().runOnMain(() -> request(params, onResult));
            }
        });
    }

    private void request(HashMap<String, Object> params, Consumer<AIRedBookResultBean.Data> onResult) {
        String url = NetUtils.buildUrl("/app/ai/convert/redbook");
        activity.request(1, url, NetUtils.buildParams(params), AIRedBookResultBean.class,
                new RequestOptions(false, false, new ActivityResponseListener<AIRedBookResultBean>(activity) {
                    @Override
                    protected void onSuccess(AIRedBookResultBean response) {
                        if (response.data != null) {
                            onResult.accept(response.data);
                        }
                    }
                }));
    }

    private void save() {
        DataCache.getInstance().putObject(KEY_ITEMS, data);
    }
}
