/*
 * Stand-in for SoundTouch's JNI wrapper (net.surina.soundtouch.SoundTouch, native library
 * "soundtouch"), which is not served by any registry. This Java version does the same work on
 * 16-bit interleaved PCM: a time stretcher (overlap-add of sequences placed at the best
 * cross-correlation offset in a seek window) followed by a linear-interpolation rate transposer.
 * Pitch in semitones is rate 2^(s/12) with tempo divided by the same factor, so the length
 * follows only the tempo. The anti-alias filter and quick-seek settings are accepted and not used.
 */
package net.surina.soundtouch;

import java.util.Arrays;

public final class SoundTouch {
    public static final int SETTING_USE_AA_FILTER = 0;
    public static final int SETTING_AA_FILTER_LENGTH = 1;
    public static final int SETTING_USE_QUICKSEEK = 2;
    public static final int SETTING_SEQUENCE_MS = 3;
    public static final int SETTING_SEEKWINDOW_MS = 4;
    public static final int SETTING_OVERLAP_MS = 5;

    private int sampleRate = 44100;
    private int channels = 2;
    private float tempo = 1f;
    private float pitch = 1f;
    private int sequenceMs = 0;
    private int seekWindowMs = 0;
    private int overlapMs = 8;

    /** Input waiting for the stretcher, interleaved. */
    private float[] input = new float[0];
    private int inputFrames;
    /** Stretched samples waiting for the transposer. */
    private float[] mid = new float[0];
    private int midFrames;
    /** Output ready to be received. */
    private float[] output = new float[0];
    private int outputFrames;
    /** Tail of the last stretched sequence, mixed into the start of the next one. */
    private float[] overlapTail;
    private double skipFraction;
    private double ratePosition;
    private long framesIn;
    private long framesOut;

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        if (channels != this.channels) {
            this.channels = channels;
            clear();
        }
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setPitchSemiTones(float semiTones) {
        this.pitch = (float) Math.pow(2.0, semiTones / 12.0);
    }

    /** Sequence, seek-window and overlap lengths in ms; 0 for the first two picks them by tempo. */
    public void setSetting(int settingId, int value) {
        switch (settingId) {
            case SETTING_SEQUENCE_MS: sequenceMs = value; break;
            case SETTING_SEEKWINDOW_MS: seekWindowMs = value; break;
            case SETTING_OVERLAP_MS: overlapMs = value; break;
            default: break;
        }
    }

    public void putSamples(short[] samples, int frames) {
        int count = frames * channels;
        input = ensure(input, (inputFrames + frames) * channels);
        for (int i = 0; i < count; i++) input[inputFrames * channels + i] = samples[i] / 32768f;
        inputFrames += frames;
        framesIn += frames;
        process(false);
    }

    /** Copies up to maxFrames processed frames into out; returns how many were copied. */
    public int receiveSamples(short[] out, int maxFrames) {
        int frames = Math.min(maxFrames, outputFrames);
        for (int i = 0; i < frames * channels; i++) {
            float v = output[i] * 32768f;
            out[i] = (short) Math.max(-32768f, Math.min(32767f, v));
        }
        consume(frames);
        return frames;
    }

    /** Processes all pending input, so the output holds every frame that the input gives. */
    public void flush() {
        long expected = Math.round(framesIn / tempo);
        int pad = sequenceFrames() + seekFrames() + overlapFrames();
        input = ensure(input, (inputFrames + pad) * channels);
        Arrays.fill(input, inputFrames * channels, (inputFrames + pad) * channels, 0f);
        inputFrames += pad;
        process(true);
        long extra = framesOut - expected;
        if (extra > 0) {
            outputFrames = (int) Math.max(0, outputFrames - extra);
            framesOut = expected;
        }
        inputFrames = 0;
        midFrames = 0;
        overlapTail = null;
    }

    public void clear() {
        inputFrames = 0;
        midFrames = 0;
        outputFrames = 0;
        overlapTail = null;
        skipFraction = 0;
        ratePosition = 0;
        framesIn = 0;
        framesOut = 0;
    }

    public void close() {
        clear();
        input = new float[0];
        mid = new float[0];
        output = new float[0];
    }

    private int sequenceFrames() {
        int ms = sequenceMs > 0 ? sequenceMs : (int) Math.max(40, Math.min(125, 150 - 50 * stretch()));
        return Math.max(2 * overlapFrames() + 1, sampleRate * ms / 1000);
    }

    private int seekFrames() {
        int ms = seekWindowMs > 0 ? seekWindowMs : (int) Math.max(15, Math.min(25, 28 - 6 * stretch()));
        return Math.max(1, sampleRate * ms / 1000);
    }

    private int overlapFrames() {
        return Math.max(1, sampleRate * overlapMs / 1000);
    }

    /** The stretcher's tempo: the user tempo with the transposer's rate taken out. */
    private float stretch() {
        return tempo / pitch;
    }

    private void process(boolean flushing) {
        if (Math.abs(stretch() - 1f) < 1e-4f && overlapTail == null) {
            appendMid(input, 0, inputFrames);
            inputFrames = 0;
        } else {
            stretch(flushing);
        }
        transpose();
    }

    private void stretch(boolean flushing) {
        int overlap = overlapFrames();
        int sequence = sequenceFrames();
        int seek = seekFrames();
        double nominalSkip = stretch() * (sequence - overlap);
        int position = 0;
        while (inputFrames - position >= seek + sequence + overlap) {
            int offset = overlapTail == null ? 0 : bestOffset(position, seek, overlap);
            int start = position + offset;
            if (overlapTail != null) {
                float[] mixed = new float[overlap * channels];
                for (int f = 0; f < overlap; f++) {
                    float fadeIn = (float) f / overlap;
                    for (int c = 0; c < channels; c++) {
                        int i = f * channels + c;
                        mixed[i] = overlapTail[i] * (1f - fadeIn) + input[(start + f) * channels + c] * fadeIn;
                    }
                }
                appendMid(mixed, 0, overlap);
            } else {
                appendMid(input, start, overlap);
            }
            appendMid(input, start + overlap, sequence - 2 * overlap);
            overlapTail = Arrays.copyOfRange(input, (start + sequence - overlap) * channels, (start + sequence) * channels);
            skipFraction += nominalSkip;
            int skip = (int) skipFraction;
            skipFraction -= skip;
            position += skip;
        }
        if (flushing && overlapTail != null) {
            appendMid(overlapTail, 0, overlap);
        }
        System.arraycopy(input, position * channels, input, 0, (inputFrames - position) * channels);
        inputFrames -= position;
    }

    private int bestOffset(int position, int seek, int overlap) {
        int best = 0;
        double bestScore = -Double.MAX_VALUE;
        for (int offset = 0; offset < seek; offset++) {
            double corr = 0;
            double norm = 1e-9;
            int base = (position + offset) * channels;
            for (int i = 0; i < overlap * channels; i++) {
                float x = input[base + i];
                corr += overlapTail[i] * x;
                norm += x * x;
            }
            double score = corr / Math.sqrt(norm);
            if (score > bestScore) {
                bestScore = score;
                best = offset;
            }
        }
        return best;
    }

    private void transpose() {
        if (Math.abs(pitch - 1f) < 1e-4f) {
            appendOutput(mid, 0, midFrames);
            midFrames = 0;
            return;
        }
        int produced = 0;
        float[] frames = new float[(int) (midFrames / pitch + 2) * channels];
        while (ratePosition + 1 < midFrames) {
            int i0 = (int) ratePosition;
            float t = (float) (ratePosition - i0);
            for (int c = 0; c < channels; c++) {
                frames[produced * channels + c] =
                    mid[i0 * channels + c] * (1f - t) + mid[(i0 + 1) * channels + c] * t;
            }
            produced++;
            ratePosition += pitch;
        }
        appendOutput(frames, 0, produced);
        int used = (int) ratePosition;
        System.arraycopy(mid, used * channels, mid, 0, (midFrames - used) * channels);
        midFrames -= used;
        ratePosition -= used;
    }

    private void appendMid(float[] source, int startFrame, int frames) {
        mid = ensure(mid, (midFrames + frames) * channels);
        System.arraycopy(source, startFrame * channels, mid, midFrames * channels, frames * channels);
        midFrames += frames;
    }

    private void appendOutput(float[] source, int startFrame, int frames) {
        output = ensure(output, (outputFrames + frames) * channels);
        System.arraycopy(source, startFrame * channels, output, outputFrames * channels, frames * channels);
        outputFrames += frames;
        framesOut += frames;
    }

    private void consume(int frames) {
        System.arraycopy(output, frames * channels, output, 0, (outputFrames - frames) * channels);
        outputFrames -= frames;
    }

    private static float[] ensure(float[] buffer, int size) {
        return buffer.length >= size ? buffer : Arrays.copyOf(buffer, Math.max(size, buffer.length * 2));
    }
}
