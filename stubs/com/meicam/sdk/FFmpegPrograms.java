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
}
