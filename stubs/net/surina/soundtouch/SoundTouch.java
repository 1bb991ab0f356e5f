/*
 * Stand-in for net.surina.soundtouch.SoundTouch, the JNI wrapper of the SoundTouch library (native
 * libsoundtouch, served by no registry). It does the work in plain Java on 16-bit PCM (interleaved
 * frames): a pitch change resamples the sound (linear interpolation) and the tempo is set by a
 * time-stretch that lays sequences of the input over each other, each placed where it matches the
 * previous one best (overlap-add with a correlation search). Settings 3, 4 and 5 (sequence, seek window
 * and overlap, in ms; 0: automatic) and 2 (quick seek) are used; the anti-alias settings (0, 1) are taken
 * and not applied.
 */
package net.surina.soundtouch;

public class SoundTouch {
    private static final int SETTING_USE_QUICKSEEK = 2;
    private static final int SETTING_SEQUENCE_MS = 3;
    private static final int SETTING_SEEKWINDOW_MS = 4;
    private static final int SETTING_OVERLAP_MS = 5;

    private int channels = 1;
    private int sampleRate = 44100;
    private float tempo = 1f;
    private float pitchSemiTones;
    private int sequenceMs;
    private int seekWindowMs;
    private int overlapMs = 8;
    private boolean quickSeek;

    private final Fifo resampleInput = new Fifo();
    private final Fifo stretchInput = new Fifo();
    private final Fifo output = new Fifo();
    private double resamplePos;
    private short[] overlapTail;
    private double skipFraction;
    private long stretchFramesIn;
    private long stretchFramesOut;

    public void setSampleRate(int sampleRate) {
        this.sampleRate = Math.max(1, sampleRate);
    }

    public void setChannels(int channels) {
        this.channels = Math.max(1, channels);
        clear();
    }

    /** Playback speed without pitch change: 2 plays twice as fast. */
    public void setTempo(float tempo) {
        if (tempo > 0) {
            this.tempo = tempo;
        }
    }

    /** Pitch change in semitones, without speed change. */
    public void setPitchSemiTones(float semiTones) {
        pitchSemiTones = semiTones;
    }

    public void setSetting(int id, int value) {
        switch (id) {
            case SETTING_USE_QUICKSEEK:
                quickSeek = value != 0;
                break;
            case SETTING_SEQUENCE_MS:
                sequenceMs = value;
                break;
            case SETTING_SEEKWINDOW_MS:
                seekWindowMs = value;
                break;
            case SETTING_OVERLAP_MS:
                overlapMs = value;
                break;
            default:
                break;
        }
    }

    /** Takes frames (interleaved samples of all channels) of input. */
    public void putSamples(short[] samples, int frames) {
        resampleInput.put(samples, 0, Math.min(frames * channels, samples.length));
        process(false);
    }

    /** Gives up to maxFrames frames of output; how many were given (0: none ready). */
    public int receiveSamples(short[] out, int maxFrames) {
        int frames = Math.min(Math.min(maxFrames, out.length / channels), output.size() / channels);
        output.take(out, frames * channels);
        return frames;
    }

    /** Processes what input is left, so all of it can be received. */
    public void flush() {
        process(true);
    }

    /** Drops all input and output not yet received. */
    public void clear() {
        resampleInput.clear();
        stretchInput.clear();
        output.clear();
        resamplePos = 0;
        overlapTail = null;
        skipFraction = 0;
        stretchFramesIn = 0;
        stretchFramesOut = 0;
    }

    public void close() {
        clear();
    }

    private void process(boolean flush) {
        double rate = Math.pow(2, pitchSemiTones / 12.0);
        int before = stretchInput.size();
        resample(rate, flush);
        stretchFramesIn += (stretchInput.size() - before) / channels;
        stretch(tempo / rate, flush);
    }

    /** Reads the input rate times as fast (linear interpolation) into the stretch input. */
    private void resample(double rate, boolean flush) {
        if (Math.abs(rate - 1) < 1e-6) {
            stretchInput.moveFrom(resampleInput);
            return;
        }
        int frames = resampleInput.size() / channels;
        if (flush && frames > 0) {
            for (int c = 0; c < channels; c++) {
                resampleInput.add(resampleInput.get((frames - 1) * channels + c));
            }
            frames++;
        }
        while (resamplePos + 1 < frames) {
            int i = (int) resamplePos;
            double f = resamplePos - i;
            for (int c = 0; c < channels; c++) {
                double a = resampleInput.get(i * channels + c);
                double b = resampleInput.get((i + 1) * channels + c);
                stretchInput.add((short) Math.round(a + (b - a) * f));
            }
            resamplePos += rate;
        }
        int used = Math.min((int) resamplePos, frames);
        resampleInput.drop(used * channels);
        resamplePos -= used;
        if (flush) {
            resampleInput.clear();
            resamplePos = 0;
        }
    }

    private int frames(int ms) {
        return Math.max(1, sampleRate * ms / 1000);
    }

    /** Makes the stretch input last 1/ratio as long. */
    private void stretch(double ratio, boolean flush) {
        if (Math.abs(ratio - 1) < 1e-6 && overlapTail == null) {
            stretchInput.moveTo(output);
            stretchFramesIn = 0;
            return;
        }
        int overlap = frames(overlapMs > 0 ? overlapMs : 8);
        int sequence = Math.max(frames(sequenceMs > 0 ? sequenceMs : 40), 2 * overlap + 1);
        int seek = frames(seekWindowMs > 0 ? seekWindowMs : 15);
        double nominalSkip = ratio * (sequence - overlap);
        int required = Math.max((int) nominalSkip + overlap, sequence) + seek;

        if (flush) {
            for (int i = 0; i < required * channels; i++) {
                stretchInput.add((short) 0);
            }
        }
        while (stretchInput.size() / channels >= required) {
            int offset = 0;
            if (overlapTail == null) {
                overlapTail = new short[overlap * channels];
                stretchInput.copy(0, overlapTail, overlapTail.length);
            } else {
                offset = bestOffset(seek, overlap);
            }
            for (int i = 0; i < overlap; i++) {
                double w = i / (double) overlap;
                for (int c = 0; c < channels; c++) {
                    int k = i * channels + c;
                    output.add((short) Math.round(overlapTail[k] * (1 - w) + stretchInput.get(offset * channels + k) * w));
                }
            }
            for (int i = (offset + overlap) * channels; i < (offset + sequence - overlap) * channels; i++) {
                output.add(stretchInput.get(i));
            }
            stretchInput.copy((offset + sequence - overlap) * channels, overlapTail, overlapTail.length);
            stretchFramesOut += sequence - overlap;
            skipFraction += nominalSkip;
            int skip = (int) skipFraction;
            skipFraction -= skip;
            stretchInput.drop(skip * channels);
        }
        if (flush) {
            long target = Math.round(stretchFramesIn / ratio);
            if (stretchFramesOut > target) {
                output.dropLast((int) (stretchFramesOut - target) * channels);
            }
            stretchInput.clear();
            overlapTail = null;
            skipFraction = 0;
            stretchFramesIn = 0;
            stretchFramesOut = 0;
        }
    }

    /** Where in the seek window the input matches the overlap tail best (normalised correlation). */
    private int bestOffset(int seek, int overlap) {
        int step = quickSeek ? 8 : 1;
        int best = 0;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int o = 0; o < seek; o += step) {
            double score = correlation(o, overlap);
            if (score > bestScore) {
                bestScore = score;
                best = o;
            }
        }
        if (step > 1) {
            int from = Math.max(0, best - step + 1);
            int to = Math.min(seek - 1, best + step - 1);
            for (int o = from; o <= to; o++) {
                double score = correlation(o, overlap);
                if (score > bestScore) {
                    bestScore = score;
                    best = o;
                }
            }
        }
        return best;
    }

    private double correlation(int offset, int overlap) {
        double corr = 0;
        double norm = 1e-9;
        int base = offset * channels;
        for (int i = 0; i < overlap * channels; i++) {
            double b = stretchInput.get(base + i);
            corr += overlapTail[i] * b;
            norm += b * b;
        }
        return corr / Math.sqrt(norm);
    }

    /** A growable first-in first-out buffer of samples. */
    private static final class Fifo {
        private short[] data = new short[4096];
        private int start;
        private int end;

        int size() {
            return end - start;
        }

        short get(int index) {
            return data[start + index];
        }

        void add(short value) {
            ensure(1);
            data[end++] = value;
        }

        void copy(int index, short[] dst, int length) {
            System.arraycopy(data, start + index, dst, 0, length);
        }

        void take(short[] dst, int length) {
            copy(0, dst, length);
            drop(length);
        }

        void drop(int length) {
            start += Math.min(length, size());
        }

        void dropLast(int length) {
            end -= Math.min(length, size());
        }

        void moveFrom(Fifo other) {
            put(other.data, other.start, other.size());
            other.clear();
        }

        void moveTo(Fifo other) {
            other.moveFrom(this);
        }

        void clear() {
            start = 0;
            end = 0;
        }

        void put(short[] samples, int offset, int length) {
            ensure(length);
            System.arraycopy(samples, offset, data, end, length);
            end += length;
        }

        private void ensure(int more) {
            if (end + more <= data.length) {
                return;
            }
            int size = size();
            short[] target = size + more <= data.length / 2 ? data : new short[Math.max(data.length * 2, size + more)];
            System.arraycopy(data, start, target, 0, size);
            data = target;
            start = 0;
            end = size;
        }
    }
}
