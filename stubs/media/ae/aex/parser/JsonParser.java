/*
 * Stand-in for media.ae.aex.parser.JsonParser of the LanSong video SDK (vendor jar with native code,
 * served by no registry; scrambled package): reads an After Effects (Lottie) JSON file's header (w, h,
 * fr, ip, op) and its layer names.
 */
package media.ae.aex.parser;

import android.util.JsonReader;

import java.io.IOException;

import media.ae.aex.JsonElement;

public class JsonParser {
    public static JsonElement parse(JsonReader reader) throws IOException {
        JsonElement element = new JsonElement();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "w":
                    element.width = reader.nextInt();
                    break;
                case "h":
                    element.height = reader.nextInt();
                    break;
                case "fr":
                    element.frameRate = (float) reader.nextDouble();
                    break;
                case "ip":
                    element.inPoint = (float) reader.nextDouble();
                    break;
                case "op":
                    element.outPoint = (float) reader.nextDouble();
                    break;
                case "layers":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        element.items.add(readLayerName(reader));
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return element;
    }

    private static String readLayerName(JsonReader reader) throws IOException {
        String name = "";
        reader.beginObject();
        while (reader.hasNext()) {
            if ("nm".equals(reader.nextName())) {
                name = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return name;
    }
}
