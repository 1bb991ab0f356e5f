/*
 * Turns an audio file path or in-memory audio bytes into a list of amplitude values plus a
 * duration in seconds, using Amplituda. Both entry points hold the same static lock, so within
 * this class only one decode runs at a time. Missing input returns an empty list with zero
 * seconds.
 */
package com.pribelio.sdk.utils;

import android.text.TextUtils;

import com.pribelio.sdk.audio.Amplituda;
import com.pribelio.sdk.audio.AmplitudaProcessingOutput;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioCmd {
    /**
     * Above this many amplitudes the path-based method keeps only every fourth value, while the
     * byte-based method does not thin its list.
     */
    public static final int MAX_SAMPLE = 80000;
    public static final byte[] lock = new byte[0];

    /**
     * Keeps indices 0, step, 2*step and so on, so 10 items with step 4 keep indices 0, 4 and 8.
     * step must not be zero.
     */
    private static List<Integer> keepEveryNthElement(List<Integer> list, int step) {
        List<Integer> kept = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            if (index % step == 0) {
                kept.add(list.get(index));
            }
        }
        return kept;
    }

    public static Result processAudioSamples(String outPath) {
        List<Integer> result;

        synchronized (lock) {
            boolean isExist = false;
            // Null is checked before constructing File, and an empty or nonexistent path falls
            // through to the empty result.
            if (outPath != null && new File(outPath).exists()) {
                isExist = true;
            }
            if (TextUtils.isEmpty(outPath) || !isExist) {
                result = Collections.emptyList();
                return new Result(result, 0f);
            }

            Amplituda amplituda = new Amplituda();
            AmplitudaProcessingOutput<String> process = amplituda.processAudio(outPath);
            result = process.amplitudesAsList();
            // For example, 100,000 amplitudes are thinned to 25,000.
            if (result.size() > MAX_SAMPLE) {
                result = keepEveryNthElement(result, 4);
            }
            return new Result(result, (float) process.getDuration());
        }
    }

    public static Result processAudioSamples(byte[] audioData) {
        synchronized (lock) {
            List<Integer> result;
            if (audioData == null) {
                result = Collections.emptyList();
                return new Result(result, 0f);
            }

            Amplituda amplituda = new Amplituda();
            AmplitudaProcessingOutput<byte []> process = amplituda.processAudio(audioData);
            result = process.amplitudesAsList();
            return new Result(result, (float) process.getDuration());
        }
    }

    /**
     * Plain mutable holder whose public fields can be changed by callers after it is returned.
     */
    public static class Result {
        public List<Integer> samples;
        public float seconds;

        public Result(List<Integer> samples, float seconds) {
            this.samples = samples;
            this.seconds = seconds;
        }
    }
}
