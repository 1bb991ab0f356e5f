/*
 * Stand-in for media.ae.anim.AeComposition of the LanSong video SDK (vendor jar with native code, served
 * by no registry; scrambled package, also imported as thirdparty.graphics.animation): an After Effects
 * (Lottie) animation. It knows the file's size, frame rate and frame count; it doesn't animate: drawing a
 * frame draws the image given to it, scaled to the canvas.
 */
package media.ae.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.JsonReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import media.ae.aex.JsonElement;
import media.ae.aex.parser.JsonParser;

public class AeComposition {
    private final String path;
    private JsonElement json = new JsonElement();
    private Bitmap image;
    private int frame;

    public AeComposition(String path) {
        this.path = path;
    }

    public static AeComposition fromFile(String path) throws IOException {
        AeComposition composition = new AeComposition(path);
        try (JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            composition.load(JsonParser.parse(reader));
        }
        return composition;
    }

    public void load(JsonElement json) {
        this.json = json;
    }

    public int getWidth() {
        return json.width;
    }

    public int getHeight() {
        return json.height;
    }

    public int getFrameRate() {
        return Math.round(json.frameRate);
    }

    public int getFrameCount() {
        return json.getFrameCount();
    }

    /** The length in microseconds. */
    public long getDurationUs() {
        return json.getDuration() * 1000;
    }

    public void setImageBitmap(Bitmap image) {
        this.image = image;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void draw(Canvas canvas) {
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
    }
}
