/*
 * Stand-in for the ffmpeg command runner in libffmpegdecoder.so (JNI functions of
 * FFmpegCommandExecutor), which can't be had here. A command is handed on, with the caller's own
 * arguments, to the ffmpeg program of the served FFmpeg (org.bytedeco:ffmpeg, which javacpp's Loader
 * extracts from the jar of this machine's platform); the runner answers its exit code and its output
 * as the native result, and reports the progress that ffmpeg prints (time= against the duration).
 */
package com.pribelio.sdk.encoder;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FFmpegCommandExecutorNatives {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final AtomicLong handles = new AtomicLong();
    /** The command each handle runs, for nativeCancel. */
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();

    private FFmpegCommandExecutorNatives() {
    }

    /** The stand-in loads the ffmpeg program when it first runs a command. */
    public static void loadLibrary(String name) {
    }

    public static long nativeCreate() {
        return handles.incrementAndGet();
    }

    public static void nativeRelease(long handle) {
        running.remove(handle);
    }

    public static void nativeCancel(long handle) {
        Process process = running.get(handle);
        if (process != null) {
            process.destroy();
        }
    }

    /** Runs `ffmpeg <command>` and answers FFmpegCommandExecutor.NativeResult(exit code, output). */
    public static Object nativeExecute(long handle, String command, long durationUs, boolean autoOverwrite, Object listener)
            throws IOException, ReflectiveOperationException, InterruptedException {
        List<String> args = new ArrayList<>();
        args.add(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
        if (autoOverwrite) {
            args.add("-y");
        }
        args.addAll(split(command));
        Process process = new ProcessBuilder(args).redirectErrorStream(true)
                .redirectInput(new File("/dev/null")).start();
        running.put(handle, process);
        Method onProgress = listener.getClass().getDeclaredMethod("onProgress", float.class, long.class, long.class);
        onProgress.setAccessible(true);
        ByteArrayOutputStream logs = new ByteArrayOutputStream();
        StringBuilder line = new StringBuilder();
        long total = durationUs;
        try (InputStream out = new BufferedInputStream(process.getInputStream())) {
            for (int b; (b = out.read()) != -1; ) {
                logs.write(b);
                if (b != '\r' && b != '\n') {
                    line.append((char) b);
                    continue;
                }
                Matcher duration = DURATION.matcher(line);
                if (total <= 0 && duration.find()) {
                    total = micros(duration);
                }
                Matcher time = TIME.matcher(line);
                if (time.find()) {
                    long tracked = micros(time);
                    onProgress.invoke(listener, total > 0 ? Math.min(1f, (float) tracked / total) : 0f, total, tracked);
                }
                line.setLength(0);
            }
        }
        int code = process.waitFor();
        Constructor<?> result = Class.forName(FFmpegCommandExecutor.class.getName() + "$NativeResult", true,
                FFmpegCommandExecutorNatives.class.getClassLoader()).getDeclaredConstructor(int.class, byte[].class);
        result.setAccessible(true);
        return result.newInstance(code, logs.toByteArray());
    }

    private static long micros(Matcher clock) {
        return (long) ((Long.parseLong(clock.group(1)) * 3600 + Long.parseLong(clock.group(2)) * 60
                + Double.parseDouble(clock.group(3))) * 1000000);
    }

    /** The arguments of a command line as FFmpegCmd writes it: blanks part them, '…' and "…" quote. */
    static List<String> split(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = null;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0 && c != quote) {
                arg.append(c);
            } else if (quote != 0) {
                quote = 0;
            } else if (Character.isWhitespace(c)) {
                if (arg != null) {
                    args.add(arg.toString());
                }
                arg = null;
            } else {
                arg = arg == null ? new StringBuilder() : arg;
                if (c == '\'' || c == '"') {
                    quote = c;
                } else {
                    arg.append(c);
                }
            }
        }
        if (arg != null) {
            args.add(arg.toString());
        }
        return args;
    }
}
