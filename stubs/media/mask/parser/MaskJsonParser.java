/*
 * Stand-in for media.mask.parser.MaskJsonParser of the LanSong video SDK (vendor jar with native code,
 * served by no registry; scrambled package, also imported as thirdparty.graphics.animation): reads a mask
 * animation's JSON (see JsonParser), and holds the converter of read-back RGBA pictures to YUV planes.
 */
package media.mask.parser;

import android.util.JsonReader;

import java.io.IOException;

import media.ae.aex.JsonElement;
import media.ae.aex.parser.JsonParser;

public class MaskJsonParser {
    public static final MaskJsonParser INSTANCE = new MaskJsonParser();
    public static final YuvConverter yuvConverter = new YuvConverter();

    public JsonElement parse(JsonReader reader) throws IOException {
        return JsonParser.parse(reader);
    }

    /** RGBA to a Y plane and an interleaved VU plane (NV21), BT.601. */
    public static class YuvConverter {
        public void convert(byte[] rgba, int rowStride, int width, int height, byte[] yPlane, byte[] vuPlane) {
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int i = row * rowStride + col * 4;
                    int r = rgba[i] & 0xff;
                    int g = rgba[i + 1] & 0xff;
                    int b = rgba[i + 2] & 0xff;
                    yPlane[row * width + col] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if ((row & 1) == 0 && (col & 1) == 0) {
                        int uv = (row / 2) * width + (col & ~1);
                        vuPlane[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                        vuPlane[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    }
                }
            }
        }

        private static int clamp(int value) {
            return Math.max(0, Math.min(255, value));
        }
    }
}
