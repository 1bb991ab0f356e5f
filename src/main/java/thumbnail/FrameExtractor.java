package thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.Size;

import com.pribelio.sdk.composition.AVCompositionTrackSegment;
import com.pribelio.sdk.composition.AVMediaType;
import com.pribelio.sdk.composition.AVMutableComposition;

import java.util.List;

import cache.EditorCache;

/**
 * Takes one frame of an SDK composition without a preview: the clip on the video track at the
 * time, decoded from its file (an image, or the video frame at the clip's source time), fitted
 * into the render size on black. Frames are kept in the EditorCache.
 */
public class FrameExtractor {
    private static FrameExtractor instance;

    public static synchronized FrameExtractor getInstance() {
        if (instance == null) {
            instance = new FrameExtractor();
        }
        return instance;
    }

    public Bitmap extractFrame(AVMutableComposition composition, Size renderSize, long timeUs) {
        if (composition == null || renderSize == null) return null;
        List<AVCompositionTrackSegment> segments = composition.getSegmentByTime(timeUs, AVMediaType.VIDEO);
        if (segments.isEmpty()) return null;
        AVCompositionTrackSegment segment = segments.get(0);
        String path = segment.getAsset().getPath();
        long sourceUs = segment.getRelativeSourceTime(timeUs);
        String key = path + "@" + sourceUs + "/" + renderSize;
        Bitmap cached = EditorCache.getInstance().get(key);
        if (cached != null) return cached;
        Bitmap source = decode(path, segment.getAsset().getType() == AVMediaType.IMAGE, sourceUs);
        if (source == null) return null;
        Bitmap frame = Bitmap.createBitmap(renderSize.getWidth(), renderSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        float scale = Math.min((float) renderSize.getWidth() / source.getWidth(), (float) renderSize.getHeight() / source.getHeight());
        float w = source.getWidth() * scale;
        float h = source.getHeight() * scale;
        float left = (renderSize.getWidth() - w) / 2f;
        float top = (renderSize.getHeight() - h) / 2f;
        canvas.drawBitmap(source, null, new RectF(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        EditorCache.getInstance().put(key, frame);
        return frame;
    }

    private static Bitmap decode(String path, boolean image, long sourceUs) {
        if (image) return BitmapFactory.decodeFile(path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(sourceUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
