// Stand-in for ZlwAudioRecorder (com.github.zhaolewei, served only by JitPack), a microphone
// recorder. There is no microphone here: recording captures silence for the elapsed time, writes it
// as a valid WAV file and reports through the listeners as the device recorder does.
package com.zlw.main.recorderlib.recorder;

import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.recorder.wav.WavUtils;
import com.zlw.main.recorderlib.utils.FileUtils;
import com.zlw.main.recorderlib.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The recording engine. A capture thread reads the input every {@link #READ_MS} ms, as a device
 * read blocks until a buffer is full; here the input is silence, as much as the elapsed time holds.
 * The samples go straight to the WAV file, whose header is written on stop. Listeners are called on
 * the main thread.
 */
public class RecordHelper {
    private static final String TAG = "RecordHelper";
    private static final int READ_MS = 100;
    private static final int FFT_SIZE = 128;
    private static final RecordHelper instance = new RecordHelper();

    private volatile RecordState state = RecordState.IDLE;
    private RecordConfig config;
    private File resultFile;
    private RandomAccessFile out;
    private Thread captureThread;
    private RecordStateListener stateListener;
    private RecordDataListener dataListener;
    private RecordFftDataListener fftListener;
    private RecordSoundSizeListener soundSizeListener;
    private RecordResultListener resultListener;

    public static RecordHelper getInstance() {
        return instance;
    }

    public synchronized boolean isIdle() {
        return state == RecordState.IDLE;
    }

    public synchronized void start(RecordConfig config) {
        if (state != RecordState.IDLE) {
            Logger.e(TAG, "start refused, state: %s", state.name());
            return;
        }
        File dir = config.getRecordDir() == null ? null : new File(config.getRecordDir());
        if (!FileUtils.createOrExistsDir(dir)) {
            notifyError("can't create record folder " + dir);
            return;
        }
        this.config = config;
        resultFile = new File(config.newRecordFile());
        try {
            out = new RandomAccessFile(resultFile, "rw");
            out.setLength(0);
            out.write(new byte[WavUtils.HEADER_SIZE]);
        } catch (IOException e) {
            notifyError("can't write " + resultFile + ": " + e.getMessage());
            return;
        }
        startCapture();
    }

    public synchronized void pause() {
        if (state != RecordState.RECORDING) {
            Logger.e(TAG, "pause refused, state: %s", state.name());
            return;
        }
        setState(RecordState.PAUSE);
        joinCapture();
    }

    public synchronized void resume() {
        if (state != RecordState.PAUSE) {
            Logger.e(TAG, "resume refused, state: %s", state.name());
            return;
        }
        startCapture();
    }

    public synchronized void stop() {
        if (state == RecordState.IDLE) {
            Logger.e(TAG, "stop refused, state: %s", state.name());
            return;
        }
        setState(RecordState.STOP);
        joinCapture();
        writeResult();
    }

    private void startCapture() {
        setState(RecordState.RECORDING);
        RecordConfig cfg = config;
        RandomAccessFile file = out;
        captureThread = new Thread(() -> capture(cfg, file), "RecordHelper");
        captureThread.start();
    }

    private void joinCapture() {
        Thread thread = captureThread;
        captureThread = null;
        if (thread == null) {
            return;
        }
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Captures until the state leaves RECORDING; the last read takes what the time since held. */
    private void capture(RecordConfig cfg, RandomAccessFile file) {
        int frameBytes = cfg.getChannelCount() * cfg.getEncoding() / 8;
        long startNanos = System.nanoTime();
        long framesRead = 0;
        boolean running = true;
        while (running) {
            try {
                Thread.sleep(READ_MS);
            } catch (InterruptedException e) {
                running = false;
            }
            running &= state == RecordState.RECORDING;
            long due = (System.nanoTime() - startNanos) * cfg.getSampleRate() / 1_000_000_000L;
            byte[] buffer = new byte[(int) (due - framesRead) * frameBytes];
            framesRead = due;
            if (cfg.getEncoding() == 8) {
                Arrays.fill(buffer, (byte) 0x80);
            }
            try {
                file.write(buffer);
            } catch (IOException e) {
                notifyError("can't write " + resultFile + ": " + e.getMessage());
                return;
            }
            notifyData(buffer, cfg);
        }
    }

    private void notifyData(byte[] buffer, RecordConfig cfg) {
        RecordDataListener data = dataListener;
        RecordFftDataListener fft = fftListener;
        RecordSoundSizeListener soundSize = soundSizeListener;
        if (data == null && fft == null && soundSize == null) {
            return;
        }
        byte[] fftData = fft == null ? null : fft(buffer, cfg);
        int db = soundSize == null ? 0 : soundSizeDb(buffer, cfg);
        post(() -> {
            if (data != null) {
                data.onData(buffer);
            }
            if (fft != null) {
                fft.onFftData(fftData);
            }
            if (soundSize != null) {
                soundSize.onSoundSize(db);
            }
        });
    }

    private void writeResult() {
        File file = resultFile;
        try (RandomAccessFile wav = out) {
            int dataLength = (int) (wav.length() - WavUtils.HEADER_SIZE);
            wav.seek(0);
            wav.write(WavUtils.generateHeader(dataLength, config.getSampleRate(), config.getChannelCount(),
                    config.getEncoding()));
        } catch (IOException e) {
            out = null;
            setState(RecordState.IDLE);
            notifyError("can't write " + file + ": " + e.getMessage());
            return;
        }
        out = null;
        setState(RecordState.FINISH);
        RecordResultListener result = resultListener;
        post(() -> {
            if (result != null) {
                result.onResult(file);
            }
        });
        setState(RecordState.IDLE);
    }

    private void setState(RecordState newState) {
        state = newState;
        RecordStateListener listener = stateListener;
        post(() -> {
            if (listener != null) {
                listener.onStateChange(newState);
            }
        });
    }

    private void notifyError(String error) {
        Logger.e(TAG, "%s", error);
        RecordStateListener listener = stateListener;
        post(() -> {
            if (listener != null) {
                listener.onError(error);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Level of a buffer in dB, from the root mean square of its samples (0 for silence). */
    private static int soundSizeDb(byte[] buffer, RecordConfig cfg) {
        double[] samples = samples(buffer, cfg, Integer.MAX_VALUE);
        if (samples.length == 0) {
            return 0;
        }
        double sum = 0;
        for (double s : samples) {
            sum += s * s;
        }
        double rms = Math.sqrt(sum / samples.length) * 32768;
        return rms > 1 ? (int) (20 * Math.log10(rms)) : 0;
    }

    /** Magnitude spectrum of the buffer's first samples, each bin scaled to 0..127. */
    private static byte[] fft(byte[] buffer, RecordConfig cfg) {
        double[] x = samples(buffer, cfg, FFT_SIZE);
        byte[] bins = new byte[FFT_SIZE / 2];
        if (x.length == 0) {
            return bins;
        }
        for (int k = 0; k < bins.length; k++) {
            double re = 0;
            double im = 0;
            for (int n = 0; n < x.length; n++) {
                double angle = 2 * Math.PI * k * n / x.length;
                re += x[n] * Math.cos(angle);
                im -= x[n] * Math.sin(angle);
            }
            bins[k] = (byte) Math.min(127, Math.round(Math.hypot(re, im) * 2 / x.length * 127));
        }
        return bins;
    }

    /** The first channel's samples as -1..1, at most max of them. */
    private static double[] samples(byte[] buffer, RecordConfig cfg, int max) {
        int bytes = cfg.getEncoding() / 8;
        int frameBytes = bytes * cfg.getChannelCount();
        double[] samples = new double[Math.min(max, buffer.length / frameBytes)];
        for (int i = 0; i < samples.length; i++) {
            int at = i * frameBytes;
            samples[i] = bytes == 2
                    ? (short) ((buffer[at] & 0xff) | (buffer[at + 1] << 8)) / 32768.0
                    : ((buffer[at] & 0xff) - 128) / 128.0;
        }
        return samples;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    public void setRecordDataListener(RecordDataListener listener) {
        dataListener = listener;
    }

    public void setRecordFftDataListener(RecordFftDataListener listener) {
        fftListener = listener;
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        soundSizeListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public enum RecordState {
        IDLE,
        RECORDING,
        PAUSE,
        STOP,
        FINISH
    }
}
