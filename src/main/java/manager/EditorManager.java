package manager;

import android.util.Size;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.MainThreadHelper;
import com.base.basetoolutilsmodule.file.FileUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.pribelio.sdk.composition.VideoExporter;
import com.pribelio.sdk.core.RenderSize;

import java.io.File;

import presenter.EditorPresenterImpl;

/**
 * The long-image video being made: its composition (the canvas the screen lays out and previews), the scroll
 * speed the speed bar sets, and its export to an mp4.
 */
public class EditorManager {
    private static final String TAG = "EditorManager";
    private static EditorManager instance;
    private TemplateMediaAssetsComposition canvas;

    public static synchronized EditorManager getInstance() {
        if (instance == null) {
            instance = new EditorManager();
        }
        return instance;
    }

    public TemplateMediaAssetsComposition getCanvas() {
        if (canvas == null) {
            String folder = FileUtils.getRootDir() + "long_image_video/";
            new File(folder).mkdirs();
            canvas = new TemplateMediaAssetsComposition(folder);
        }
        return canvas;
    }

    /**
     * The canvas is shown at editCanvasSize; speed is the speed bar's value (0..100, 50 the normal speed), which
     * every asset of the canvas plays at.
     */
    public void applyCanvas(Size editCanvasSize, int speed) {
        TemplateMediaAssetsComposition composition = getCanvas();
        composition.setVideoPreviewSize(editCanvasSize);
        float assetSpeed = Math.max(1, speed) / 50f;
        for (MediaAsset asset : composition.getAssets()) {
            asset.speed = assetSpeed;
        }
    }

    /** Asks for the file name (the export gate of the screen), then writes the editor's composition to an mp4. */
    public void export(JFTBaseActivity activity, EditorPresenterImpl editor) {
        if (editor == null || editor.getComposition() == null || editor.getDuration() <= 0) {
            activity.showToast(activity.getString(R.string.save_fail));
            return;
        }
        activity.checkExportAndRun("长图视频", fileName -> {
            String out = FileUtils.joinPath(FileUtils.getRootDir() + "export/", fileName + ".mp4");
            new File(out).getParentFile().mkdirs();
            Size size = editor.getRenderSize();
            activity.showLoadingDelayed(com.aldatro.video.ui.edit.handler.BaseEditHandler.LoadingType.NONE);
            new VideoExporter(editor.getComposition(), new RenderSize(size.getWidth(), size.getHeight()), 30)
                    .export(out, new VideoExporter.ExportListener() {
                        @Override
                        public void onProgress(float progress) {
                        }

                        @Override
                        public void onComplete(String outputPath) {
                            MainThreadHelper.getInstance().runOnMain(() -> {
                                activity.dismissLoadingLater();
                                activity.showToast(activity.getString(R.string.tip_export_success_path, outputPath));
                            });
                        }

                        @Override
                        public void onError(Exception error) {
                            LogUtils.logError(TAG, error);
                            MainThreadHelper.getInstance().runOnMain(() -> {
                                activity.dismissLoadingLater();
                                activity.showToast(activity.getString(R.string.save_fail));
                            });
                        }
                    }, false);
        });
    }

    /** The screen closed: the next long-image video starts from a new canvas. */
    public void release() {
        canvas = null;
    }
}
