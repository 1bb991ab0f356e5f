package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Frames the editor took from its composition (covers, thumbnails), kept until the editor closes. */
public class EditorCache {
    private static EditorCache instance;
    private final LruCache<String, Bitmap> frames = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized EditorCache getInstance() {
        if (instance == null) {
            instance = new EditorCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        Bitmap bitmap = frames.get(key);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        if (bitmap != null) frames.put(key, bitmap);
    }

    public void clear() {
        frames.evictAll();
    }
}
