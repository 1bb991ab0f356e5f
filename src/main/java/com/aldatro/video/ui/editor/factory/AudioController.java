package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The music panel: the clips' own sound on or off, music from the audio picker (it comes back in the
 * screen's result for request 10081), sound effects, and the music's volume.
 */
public class AudioController extends EditorCallback {
    /** The screen's request code for the audio picker. */
    public static final int REQUEST_AUDIO = 10081;

    private final AudioListener listener;
    private final List<LSOLayer> audioLayers = new ArrayList<>();
    private boolean originalSound = true;
    private float volume = 1f;

    public interface AudioListener {
        default void onVolumeSwitch(boolean on) {
        }

        default void seekTo(long timeUs) {
        }

        default void onProgress(long currentUs, long totalUs) {
        }

        /** The user asked for sound effects. */
        default void onShowEffect() {
        }

        default void onStopped(String path) {
        }
    }

    public AudioController(Activity activity, LSOEditPlayer player, AudioListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    public void show(ViewGroup container, LSOLayer layer) {
        LinearLayout panel = newPanel(container);
        LinearLayout buttons = row(panel);
        TextView sound = button(buttons, soundLabel(), null);
        sound.setOnClickListener(v -> {
            originalSound = !originalSound;
            sound.setText(soundLabel());
            listener.onVolumeSwitch(originalSound);
        });
        button(buttons, "添加音乐", v -> ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                .withInt("selectFrom", 1)
                .navigation(activity, REQUEST_AUDIO));
        button(buttons, "音效", v -> listener.onShowEffect());
        button(buttons, "删除音乐", v -> {
            for (LSOLayer audio : audioLayers) {
                player.removeLayerAsync(audio);
            }
            audioLayers.clear();
        });
        slider(panel, 100, (int) (volume * 100), value -> {
            volume = value / 100f;
            for (LSOLayer audio : audioLayers) {
                audio.setAudioVolume(volume);
            }
        });
        button(panel, "完成", v -> hidePanel());
    }

    private String soundLabel() {
        return originalSound ? "原声：开" : "原声：关";
    }

    /** Music from the start: it takes the place of the music added before. */
    public void setAudio(MediaFileHelper.FileInfo info) {
        for (LSOLayer audio : audioLayers) {
            player.removeLayerAsync(audio);
        }
        audioLayers.clear();
        addAudio(info, 0);
    }

    /** A sound from startUs on. */
    public void addAudio(MediaFileHelper.FileInfo info, long startUs) {
        if (info == null) {
            return;
        }
        LSOLayer layer = player.addAudioLayer(info.path, startUs);
        if (layer != null) {
            layer.setAudioVolume(volume);
            audioLayers.add(layer);
        }
    }
}
