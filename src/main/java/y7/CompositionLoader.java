package y7;

import android.content.Context;

import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.MainThreadHelper;
import com.base.basetoolutilsmodule.log.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Prepares a composition's media before an editor shows it: reads each asset's file (duration and
 * size) off the main thread, then runs the follow-up on the main thread.
 */
public class CompositionLoader {
    private static final String TAG = "CompositionLoader";
    private static CompositionLoader instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized CompositionLoader getInstance() {
        if (instance == null) {
            instance = new CompositionLoader();
        }
        return instance;
    }

    public static void load(TemplateMediaAssetsComposition composition, Runnable onReady) {
        getInstance().load(null, composition, composition.getAssets(), onReady);
    }

    public void load(Context context, TemplateMediaAssetsComposition composition, List<MediaAsset> assets, Runnable onReady) {
        List<MediaAsset> toRead = new ArrayList<>(assets);
        executor.execute(() -> {
            for (MediaAsset asset : toRead) {
                try {
                    asset.getVideoRawDuration();
                    asset.calculateDimension();
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                }
            }
            if (onReady != null) MainThreadHelper.getInstance().runOnMain(onReady);
        });
    }
}
