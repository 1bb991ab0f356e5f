package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

/** The speed panel: a clip (or, ticked, every clip) plays at the chosen speed. */
public class LayerSpeedEditor extends EditorCallback {
    private static final float[] SPEEDS = {0.25f, 0.5f, 1f, 1.5f, 2f, 3f};

    private final SpeedListener listener;

    public interface SpeedListener {
        void onSpeedChanged(float speed, boolean applyToAll);
    }

    public LayerSpeedEditor(Activity activity, LSOEditPlayer player, SpeedListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    public void show(ViewGroup container, LSOLayer layer) {
        LinearLayout panel = newPanel(container);
        CheckBox all = new CheckBox(activity);
        all.setText("应用到全部");
        all.setTextColor(Color.WHITE);
        panel.addView(all);
        LinearLayout speeds = row(panel);
        for (float speed : SPEEDS) {
            button(speeds, speed + "x", v -> listener.onSpeedChanged(speed, all.isChecked()));
        }
        button(panel, "完成", v -> hidePanel());
    }
}
