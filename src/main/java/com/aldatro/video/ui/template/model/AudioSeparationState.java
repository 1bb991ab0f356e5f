/*
 * Holds the saved voice/background separation settings for one source media file and resolves
 * which separated audio file, if any, should be used for it. fromJson and toJson carry the
 * settings through a Gson JSON object, and copy is a round trip through both. key derives a
 * fingerprint of a source file. cached and audioPath return a separated file only when the stored
 * sourceKey still matches the given source path and that file, under the given directory, exists
 * and is non-empty.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AudioSeparationState {
    public static final int NONE = 0;
    public static final int VOICE = 1;
    public static final int BACKGROUND = 2;
    /**
     * Access-ordered LinkedHashMap used as an LRU cache from file identity to fingerprint: when a
     * put makes it hold 65 entries, the least recently read or written entry is dropped. All
     * instances share it, and it is guarded by key being synchronized.
     */
    private static final Map<String, String> keys =
            new LinkedHashMap<String, String>(64, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                    return size() > 64;
                }
            };

    public int mode = NONE;
    public String sourceKey = "";
    public String voice = "";
    public String background = "";
    public boolean replaceOriginal = false;
    public int originalVolume = 100;
    public String detachedOwner = "";

    public static AudioSeparationState fromJson(JsonElement e) {
        AudioSeparationState s = new AudioSeparationState();
        if (e == null || !e.isJsonObject()) return s;
        JsonObject o = e.getAsJsonObject();
        s.mode = integer(o, "mode", NONE);
        // Any mode outside NONE..BACKGROUND falls back to NONE; originalVolume gets no such range
        // check.
        if (s.mode < NONE || s.mode > BACKGROUND) s.mode = NONE;
        s.sourceKey = string(o, "sourceKey");
        s.voice = string(o, "voice");
        s.background = string(o, "background");
        s.detachedOwner = string(o, "detachedOwner");
        s.originalVolume = integer(o, "originalVolume", 100);
        if (o.has("replaceOriginal") && !o.get("replaceOriginal").isJsonNull())
            s.replaceOriginal = o.get("replaceOriginal").getAsBoolean();
        return s;
    }

    /**
     * Missing keys and JSON nulls become an empty string; values of another JSON type are not
     * caught here.
     */
    private static String string(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int integer(JsonObject o, String k, int def) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : def;
    }

    /**
     * Fingerprints a file by hashing three windows of up to 4096 bytes with SHA-256: the start,
     * the middle (from size/2-2048) and the last 4096 bytes. For a 1000-byte file all three
     * offsets are 0, so the whole file is hashed three times. The result is "sample-v1:", the size
     * and the digest in lowercase hex. It is memoised by absolute path, size and modification
     * time, so a changed file is hashed again. Non-files and read or digest errors yield "" and
     * are not cached.
     */
    public static synchronized String key(String path) {
        File f = new File(path);
        if (!f.isFile()) return "";
        long size = f.length();
        String identity = f.getAbsolutePath() + ":" + size + ":" + f.lastModified();
        String old = keys.get(identity);
        if (old != null) return old;
        try (RandomAccessFile file = new RandomAccessFile(f, "r")) {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            byte[] b = new byte[4096];
            long[] p = {0, Math.max(0, size / 2 - 2048), Math.max(0, size - 4096)};
            for (long offset : p) {
                file.seek(offset);
                int n = (int) Math.min(b.length, size - offset);
                file.readFully(b, 0, n);
                d.update(b, 0, n);
            }
            StringBuilder s = new StringBuilder("sample-v1:").append(size).append(':');
            for (byte v : d.digest()) {
                // Emits the high nibble and then the low nibble of each byte; masking with 15
                // drops the sign extension of negative bytes.
                s.append(Character.forDigit(v >>> 4 & 15, 16));
                s.append(Character.forDigit(v & 15, 16));
            }
            String result = s.toString();
            keys.put(identity, result);
            return result;
        } catch (IOException | NoSuchAlgorithmException ignored) {
            return "";
        }
    }

    /**
     * Keys with the sample-v1 prefix are recomputed from the file; any other key is compared
     * against name, length and modification time joined by colons.
     */
    private boolean matches(String path) {
        if (sourceKey.isEmpty()) return false;
        if (sourceKey.startsWith("sample-v1:")) return sourceKey.equals(key(path));
        File f = new File(path);
        return f.isFile() && sourceKey.equals(f.getName() + ":" + f.length() + ":" + f.lastModified());
    }

    public String audioPath(String dir, String source) {
        if (!replaceOriginal) return null;
        File f = cached(dir, source, mode);
        return f == null ? null : f.getAbsolutePath();
    }

    /**
     * includedMode picks the voice or background relative path. NONE or an empty path gives null,
     * and so does a source that no longer matches sourceKey.
     */
    public File cached(String dir, String source, int includedMode) {
        if (!matches(source)) return null;
        String voiceRel = includedMode == VOICE ? voice : includedMode == BACKGROUND ? background : "";
        if (voiceRel.isEmpty()) return null;
        File file = new File(dir, voiceRel);
        return file.isFile() && file.length() > 0 ? file : null;
    }

    public JsonElement toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("mode", mode);
        o.addProperty("sourceKey", sourceKey);
        o.addProperty("voice", voice);
        o.addProperty("background", background);
        o.addProperty("replaceOriginal", replaceOriginal);
        o.addProperty("originalVolume", originalVolume);
        o.addProperty("detachedOwner", detachedOwner);
        return o;
    }

    public AudioSeparationState copy() {
        return fromJson(toJson());
    }
}
