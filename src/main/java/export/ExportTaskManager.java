package export;

import com.pribelio.sdk.composition.AVMutableComposition;
import com.pribelio.sdk.composition.VideoExporter;
import com.pribelio.sdk.core.RenderSize;

/**
 * The export of the in-repo SDK editor: writes the composition to a video file off the screen's
 * thread. One export runs at a time; release() stops it when the editor closes.
 */
public class ExportTaskManager {
    private static ExportTaskManager instance;
    private VideoExporter exporter;

    public static synchronized ExportTaskManager getInstance() {
        if (instance == null) {
            instance = new ExportTaskManager();
        }
        return instance;
    }

    public synchronized void start(AVMutableComposition composition, RenderSize renderSize, int frameRate, String outputPath,
                                   VideoExporter.ExportListener listener) {
        release();
        exporter = new VideoExporter(composition, renderSize, frameRate);
        VideoExporter task = exporter;
        new Thread(() -> task.export(outputPath, listener, false), "editor-export").start();
    }

    public synchronized void release() {
        if (exporter != null) {
            exporter.cancel();
            exporter = null;
        }
    }
}
