/*
 * Part of the stand-in for the Meishe video engine (com.meicam.sdk): runs the ffmpeg and ffprobe programs of the
 * served FFmpeg (org.bytedeco:ffmpeg, extracted by javacpp's Loader), with which the engine's stand-in reads the
 * file info that the host's decoders can't give and writes the files it compiles (the picture selector's MediaUtils
 * stand-in reads video sizes with it too).
 */
package com.meicam.sdk;

import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FFmpegPrograms {
    private FFmpegPrograms() {
    }

    /** What the program (org.bytedeco.ffmpeg.ffmpeg or .ffprobe) printed, or null when it failed or can't run. */
    public static String run(Class<?> program, String... args) {
        try {
            List<String> command = new ArrayList<>();
            command.add(Loader.load(program));
            command.addAll(Arrays.asList(args));
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return process.waitFor() == 0 ? out : null;
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    /**
     * The key=value entries, in order, that ffprobe prints of a file for the given options (e.g. -show_entries), each
     * as {key, value}, those it reads as N/A left out; none when ffprobe fails or can't run.
     */
    public static List<String[]> probe(String path, String... options) {
        List<String> args = new ArrayList<>(Arrays.asList("-v", "error", "-of", "default=nw=1"));
        args.addAll(Arrays.asList(options));
        args.add(path);
        String out = run(org.bytedeco.ffmpeg.ffprobe.class, args.toArray(new String[0]));
        List<String[]> entries = new ArrayList<>();
        for (String line : out == null ? new String[0] : out.split("\n")) {
            String[] entry = line.trim().split("=", 2);
            if (entry.length == 2 && !entry[1].equals("N/A")) {
                entries.add(entry);
            }
        }
        return entries;
    }
}
