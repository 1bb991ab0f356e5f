package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.app.AlertDialog;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOScaleType;
import com.lansosdk.videoeditor.LSOEditPlayer;

/** How a clip fills the picture: kept in proportion, cropped to fill, or stretched. */
public class LayerManager extends EditorCallback {
    private static final String[] NAMES = {"原比例", "裁剪填充", "拉伸填充"};
    private static final LSOScaleType[] TYPES = {LSOScaleType.VIDEO_SCALE_TYPE, LSOScaleType.CROP_FILL_COMPOSITION,
            LSOScaleType.FILL_COMPOSITION};

    private final LayerListener listener;

    public interface LayerListener {
        void onLayerChanged(LSOLayer layer);
    }

    public LayerManager(Activity activity, LSOEditPlayer player, LayerListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    public void show(LSOLayer layer) {
        if (layer == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(NAMES, (dialog, which) -> {
                    layer.setScaleType(TYPES[which]);
                    listener.onLayerChanged(layer);
                })
                .show();
    }
}
