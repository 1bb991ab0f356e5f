/*
 * Stand-in for com.lansosdk.box.FileUtils, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): file checks and the SDK's temporary output paths (in the app's temp
 * folder). It also writes the placeholder files the stand-in engine gives as output, since it encodes
 * nothing: an MP4/M4A is an empty ftyp+mdat box pair, a WAV a header over no samples, anything else an
 * empty file.
 */
package com.lansosdk.box;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class FileUtils {
    private static final AtomicLong COUNTER = new AtomicLong();

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static void delete(String path) {
        deleteFile(path);
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static String createTempPath() {
        return newPath("mp4");
    }

    public static String createVideoPath() {
        return newPath("mp4");
    }

    public static String newTempPath() {
        return newPath("mp4");
    }

    public static String newPath() {
        return newPath("mp4");
    }

    /** A new, unused path with this suffix in the SDK's temp folder. */
    static String newPath(String suffix) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "lansongBox");
        dir.mkdirs();
        return new File(dir, "lso_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + "." + suffix)
                .getAbsolutePath();
    }

    /** Copies a file; false when the source is missing or the copy fails. */
    static boolean copy(String src, String dst) {
        if (!fileExist(src) || dst == null) {
            return false;
        }
        try {
            Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            LSOLog.e("copy " + src + " error.", e);
            return false;
        }
    }

    /** Writes the placeholder output of the type the path's suffix names; false when it can't. */
    public static boolean writePlaceholder(String path) {
        String name = path.toLowerCase(Locale.ROOT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (name.matches(".*\\.(mp4|m4v|mov|3gp|m4a|aac)$")) {
                String brand = name.endsWith(".m4a") || name.endsWith(".aac") ? "M4A " : "isom";
                out.write(new byte[]{0, 0, 0, 24});
                out.write(("ftyp" + brand).getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[]{0, 0, 2, 0});
                out.write((brand + "mp41").getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[]{0, 0, 0, 8});
                out.write("mdat".getBytes(StandardCharsets.US_ASCII));
            } else if (name.endsWith(".wav")) {
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36)
                        .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                        .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(44100 * 2)
                        .putShort((short) 2).putShort((short) 16)
                        .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(0);
                out.write(header.array());
            }
            return true;
        } catch (IOException e) {
            LSOLog.e("write " + path + " error.", e);
            return false;
        }
    }
}
