/*
 * Shows one waveform strip per attached music clip inside a container, placing each strip by its
 * clip's start time and tracking at most one selected strip. setAudioList builds strips for clips
 * that already exist, loading their samples asynchronously and cropping them to each clip's trim
 * range. appendRecording grows a strip as raw recording bytes arrive, recomputes the clip's
 * duration from the byte count and reports it. Both paths go through obtainItemView, which matches
 * strips to clips by the clip id stored in each view's tag. Taps, selectItem and clearSelection
 * change the selection, recolor the strips and notify the listener.
 */
package com.aldatro.video.ui.edit.videorecorder.widget;

import android.content.Context;
import android.media.AudioFormat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.DimensionUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordService;
import com.zlw.main.recorderlib.recorder.wav.WavUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioRecorderContentView extends FrameLayout {
    private FrameLayout waveformContainer;
    private View topView;
    private View bottomView;
    /**
     * Strip currently shown in the highlight colors, or null. Taps, selectItem and clearSelection
     * change it; a tap on another strip first restores the old strip's colors before replacing
     * this field.
     */
    private AudioRecorderItemWaveformView selectedItemView; // 选中状态
    private ItemViewClickListener itemClickListener; // 点击事件
    /**
     * Set by setAudioList. obtainItemView reads its music list to flag a new strip as first or
     * last; while it is null, each new strip is flagged first only.
     */
    private TemplateMediaAssetsComposition composition; // 草稿

    public AudioRecorderContentView(@NonNull Context context) {
        super(context);
        init();
    }


    public AudioRecorderContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioRecorderContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns the existing strip whose tagged clip has the same id, otherwise creates a strip
     * tagged with this clip. The lookup expects every strip child to carry a clip tag. A strip
     * that is found returns early, so only newly created strips receive the touch callback below.
     */
    private AudioRecorderItemWaveformView obtainItemView(MediaAssetsComposition.AttachedMusic attachedMusic) {
        // 已添加到集合的，数量不会太多，暴力查找
        final int childCount = waveformContainer.getChildCount();
        for (int idx = 0; idx < childCount; idx++) {
            final View v = waveformContainer.getChildAt(idx);
            if (v instanceof AudioRecorderItemWaveformView) {
                MediaAssetsComposition.AttachedMusic attachedMusicTemp = (MediaAssetsComposition.AttachedMusic) v.getTag();
                if (TextUtils.equals(attachedMusicTemp.id, attachedMusic.id)) {
                    return (AudioRecorderItemWaveformView) v;
                }
            }
        }
        // 未添加过的
        final AudioRecorderItemWaveformView v = new AudioRecorderItemWaveformView(getContext());
        v.setTag(attachedMusic);
        if (composition != null) {
            List<MediaAssetsComposition.AttachedMusic> audioList = composition.getAttachedMusic();
            // indexOf relies on the clip's equals; in a non-empty list, a clip that is not found
            // gives -1, so it is flagged neither first nor last.
            int index = audioList.indexOf(attachedMusic);
            v.setLastView(index == audioList.size() - 1);
            v.setFirstView(index == 0);
        } else {
            v.setFirstView(true);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only a non-null clip is added to the container; otherwise the view is still created and
        // returned but never attached.
        if (attachedMusic != null) {
            // startTime is multiplied by 1 000 000 before pixel conversion, e.g. 1.5 becomes 1 500
            // 000.
            params.leftMargin = DimensionUtils.timeToPixels((long) (attachedMusic.startTime * 1000000.0), getContext());
            waveformContainer.addView(v, params);
        }

        v.setCallback(new AudioRecorderItemWaveformView.TouchCallback() {
            @Override
            public void onClick(View waveformView) {
                // Taps are handled only while a listener is set. Tapping the selected strip
                // deselects it; tapping another strip restores the old strip's colors and
                // highlights this one. The listener receives the new selection, which is null
                // after a deselect, together with this strip's clip.
                if (itemClickListener != null) {
                    if (selectedItemView == v) {
                        selectedItemView = null;
                        v.setDrawColor(getResources().getColor(2131099691));
                        v.setBgColor(getResources().getColor(2131099692));
                        v.updatePath();
                    } else {
                        if (selectedItemView == null) {
                            selectedItemView = v;
                        } else {
                            selectedItemView.setDrawColor(getResources().getColor(2131099691));
                            selectedItemView.setBgColor(getResources().getColor(2131099692));
                            selectedItemView.updatePath();
                            selectedItemView = v;

                        }
                        v.setDrawColor(getResources().getColor(2131100252));
                        v.setBgColor(getResources().getColor(2131099693));
                        v.updatePath();
                    }
                    itemClickListener.onItemSelected(selectedItemView, attachedMusic);
                }
            }

            @Override
            public void onDrag(float deltaX) {
                // Reports the current selection, which need not be the strip being dragged,
                // together with this strip's clip and the offset from the strip's touch listener.
                if (itemClickListener != null) {
                    itemClickListener.onItemDragged(selectedItemView, attachedMusic, deltaX);
                }

            }
        });
        return v;
    }

    private void init() {
        // Inflates the layout into this view, then sizes the top and bottom views to half the
        // screen width each. waveformContainer must be resolved here because every other method
        // uses it.
        inflate(getContext(), 2131493630, this);
        topView = this.findViewById(R.id.top_view);
        bottomView = this.findViewById(R.id.bottom_view);
        ViewGroup.LayoutParams topViewLayoutParams = topView.getLayoutParams();
        topViewLayoutParams.width = (int) (DimensionUtils.getScreenWidth(getContext()) / 2f);
        topView.setLayoutParams(topViewLayoutParams);
        ViewGroup.LayoutParams bottomViewLayoutParams = bottomView.getLayoutParams();
        bottomViewLayoutParams.width = (int) (DimensionUtils.getScreenWidth(getContext()) / 2f);
        bottomView.setLayoutParams(bottomViewLayoutParams);
        waveformContainer = (FrameLayout) this.findViewById(R.id.waveform_container);
    }

    /**
     * Crops the samples of the whole file to the clip's trim range and gives them to the strip in
     * the unselected color pair. Any exception is only logged.
     */
    private void loadWaveform(AudioRecorderItemWaveformView waveformView, MediaAssetsComposition.AttachedMusic attachedMusic,
                              TemplateMediaAssetsComposition mediaAssetsConfig, int[] samples) {
        try {
            waveformView.reset();
            waveformView.setDrawColor(getResources().getColor(2131099691));
            waveformView.setBgColor(getResources().getColor(2131099692));
            TimeRange tr = attachedMusic.getMusicTrimRange();
            NvsAVFileInfo info = attachedMusic.getFileInfo(mediaAssetsConfig.getUrl(attachedMusic));
            // Indices scale the trim times by the file duration. Example: 1000 samples, a file 10
            // s long and a trim from 2 s to 5 s give s = 200 and e = 500.
            int s = (int) ((float) tr.getStartTimeL() / info.getDuration() * samples.length);
            int e = (int) ((float) tr.getEndTimeL() / info.getDuration() * samples.length);
            // e becomes a length, capped at what remains after s and kept at least 1; in the
            // example above, 300 samples are copied.
            e = Math.min(e - s, samples.length - s);
            e = Math.max(1, e);
            int[] rcSamples = new int[e];
            System.arraycopy(samples, s, rcSamples, 0, rcSamples.length);
            // The byte argument is a zero-filled buffer as long as the full sample array, so
            // getDataBytesCount is non-zero and updatePath, which returns early on null bytes,
            // builds the path.
            waveformView.setData(attachedMusic, rcSamples, new byte[samples.length]);
        } catch (Exception e) {
            LogUtils.error("VideoRecorderContentView", e.getMessage());
        }
    }

    /**
     * A null or empty list returns before the composition is stored. getContext() must be a
     * JFTBaseActivity for the cast below.
     */
    public void setAudioList(TemplateMediaAssetsComposition mediaAssetsConfig, List<MediaAssetsComposition.AttachedMusic> audioList) {
        if (audioList == null || audioList.isEmpty()) return;
        this.composition = mediaAssetsConfig;
        for (int i = 0; i < audioList.size(); i++) {
            MediaAssetsComposition.AttachedMusic itemData = audioList.get(i);
            AudioRecorderItemWaveformView v = obtainItemView(itemData);
            // Strips are created synchronously in list order, so their flags and margins are set
            // before any samples arrive. Each callback fills its own strip, either at once from
            // the cache or later on the main thread.
            AudioRecorderItemWaveformView.loadSamples((JFTBaseActivity) getContext(), mediaAssetsConfig.getUrl(itemData), samples -> {
                loadWaveform(v, itemData, mediaAssetsConfig, samples);
            });
        }
    }

    /**
     * Appends a chunk of raw PCM to the clip's strip; recordBytes must be non-null. The duration
     * and the WAV header count all bytes so far, old and new. Only the new chunk is wrapped in the
     * header and decoded, and its samples are appended to the strip's existing ones.
     */
    public void appendRecording(MediaAssetsComposition.AttachedMusic attachedMusic, final byte[] recordBytes, DurationListener listener) {
        if (attachedMusic == null) return;
        AudioRecorderItemWaveformView v = obtainItemView(attachedMusic);
        RecordConfig recordConfig = RecordService.getRecordConfig();
        // 根据bytes长度计算当前时长
        final int byteSizeAll = recordBytes.length + v.getDataBytesCount();
        // Bytes per second are the sample rate times 2 for 16-bit PCM, otherwise times 1.
        // Example: with a sample rate of 16000 and 16-bit audio this gives 32000. A 64000-byte total then
        // gives 2 s, stored as 2 000 000.
        double audioBytesOnceSecond = recordConfig.getSampleRate() * (recordConfig.getEncodingConfig() == AudioFormat.ENCODING_PCM_16BIT ? 2.0d : 1.0d); // 1s音频的大小
        final long duration = (long) ((double) byteSizeAll / audioBytesOnceSecond * 1000000.0);
        // 设置新的裁切时长
        attachedMusic.getMusicTrimRange().setDuration(duration);
        // The header's size field is the total byte count, not just this chunk's length.
        byte[] headerBytes = WavUtils.generateHeader(byteSizeAll, recordConfig.getSampleRate(), recordConfig.getChannelCount(), recordConfig.getEncoding());
        byte[] newBytes = new byte[headerBytes.length + recordBytes.length];
        System.arraycopy(headerBytes, 0, newBytes, 0, headerBytes.length);
        System.arraycopy(recordBytes, 0, newBytes, headerBytes.length, recordBytes.length);

        AudioRecorderItemWaveformView.processSamples((JFTBaseActivity) getContext(), newBytes, new AudioRecorderItemWaveformView.ProcessCallback() {
            @Override
            public void onProcessed(byte[] bytes, int[] samples) {
                v.setDrawColor(getResources().getColor(2131100252));
                v.setBgColor(getResources().getColor(2131099693));
                // A strip with no bytes yet takes the decoded samples and the chunk directly.
                // Otherwise old and new samples, and old and new bytes, are joined in order. The
                // stored bytes are the raw chunks, without the header.
                if (v.getDataBytesCount() <= 0) {
                    v.setData(attachedMusic, samples, recordBytes);
                } else {
                    int[] allSamples = v.getAllSamples();
                    int[] newAllSamples = new int[allSamples.length + samples.length];
                    System.arraycopy(allSamples, 0, newAllSamples, 0, allSamples.length);
                    System.arraycopy(samples, 0, newAllSamples, allSamples.length, samples.length);
                    byte[] oldBytes = v.getDataBytes();
                    byte[] newBytesAll = new byte[oldBytes.length + recordBytes.length];
                    System.arraycopy(oldBytes, 0, newBytesAll, 0, oldBytes.length);
                    System.arraycopy(recordBytes, 0, newBytesAll, oldBytes.length, recordBytes.length);
                    v.setData(attachedMusic, newAllSamples, newBytesAll);
                }
                if (listener != null) {
                    listener.onDurationChanged(duration);
                }
            }
        });
    }

    public void removeItemView(AudioRecorderItemWaveformView view) {
        waveformContainer.removeView(view);
    }

    public AudioRecorderItemWaveformView getSelectedAudioItemView() {
        return this.selectedItemView;
    }

    /**
     * Removes each tagged strip whose clip id is absent from the given list.
     */
    public void removeStaleItemViews(List<MediaAssetsComposition.AttachedMusic> audioList) {
        // An empty list returns early and removes nothing, so this can never clear every strip.
        if (audioList.isEmpty()) return;
        final int childCount = waveformContainer.getChildCount();
        if (childCount == 0) return;
        // Strips to remove are collected during the scan and removed afterwards, because removing
        // inside the loop would shift child indices.
        List<View> removedList = new ArrayList<>();
        for (int idx = 0; idx < childCount; idx++) {
            final View v = waveformContainer.getChildAt(idx);
            Object obj = v.getTag();
            if (obj instanceof MediaAssetsComposition.AttachedMusic) {
                MediaAssetsComposition.AttachedMusic attachedMusic = (MediaAssetsComposition.AttachedMusic) obj;
                boolean removeFlag = true;
                for (MediaAssetsComposition.AttachedMusic music : audioList) {
                    if (TextUtils.equals(attachedMusic.id, music.id)) {
                        removeFlag = false;
                        break;
                    }
                }
                if (removeFlag) {
                    removedList.add(v);
                }
            }
        }
        for (View v : removedList) {
            waveformContainer.removeView(v);
        }

    }


    /**
     * Restores the unselected colors on the current strip, if there is one. The listener is
     * notified with nulls even when nothing was selected.
     */
    public void clearSelection() {
        if (selectedItemView != null) {
            selectedItemView.setDrawColor(getResources().getColor(2131099691));
            selectedItemView.setBgColor(getResources().getColor(2131099692));
            selectedItemView.updatePath();
            selectedItemView = null;
        }
        if (itemClickListener != null) {
            itemClickListener.onItemSelected(null, null);
        }
    }

    /**
     * Highlights the strip whose clip id matches, after restoring the previous strip's colors when
     * it is a different strip. It then notifies the listener with the strip and its tagged clip.
     * An id with no matching strip changes nothing and sends no notification.
     */
    public void selectItem(MediaAssetsComposition.AttachedMusic attachedMusic) {
        // A null clip clears the field and notifies with nulls, but it does not recolor the
        // previously selected strip.
        if (attachedMusic == null) {
            selectedItemView = null;
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(null, null);
            }
            return;
        }
        final int childCount = waveformContainer.getChildCount();
        for (int idx = 0; idx < childCount; idx++) {
            final View v = waveformContainer.getChildAt(idx);
            if (v instanceof AudioRecorderItemWaveformView) {
                AudioRecorderItemWaveformView v2 = (AudioRecorderItemWaveformView) v;
                MediaAssetsComposition.AttachedMusic attached = (MediaAssetsComposition.AttachedMusic) v2.getTag();
                if (TextUtils.equals(attached.id, attachedMusic.id)) {
                    if (selectedItemView != null && selectedItemView != v2) {
                        selectedItemView.setDrawColor(getResources().getColor(2131099691));
                        selectedItemView.setBgColor(getResources().getColor(2131099692));
                        selectedItemView.updatePath();
                    }
                    v2.setDrawColor(getResources().getColor(2131100252));
                    v2.setBgColor(getResources().getColor(2131099693));
                    v2.updatePath();
                    selectedItemView = v2;
                    if (itemClickListener != null) {
                        itemClickListener.onItemSelected(v2, attached);
                    }
                    break;
                }
            }
        }
    }

    public void setOnItemViewClick(ItemViewClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives selection changes and drag offsets from the strips.
     */
    public interface ItemViewClickListener {
        void onItemSelected(AudioRecorderItemWaveformView selectedView, MediaAssetsComposition.AttachedMusic musicItem);

        void onItemDragged(AudioRecorderItemWaveformView draggedView, MediaAssetsComposition.AttachedMusic musicItem, float deltaX);
    }

    /**
     * Receives the clip's duration in microseconds after each appended chunk is decoded.
     */
    public interface DurationListener {
        void onDurationChanged(long duration);
    }
}
