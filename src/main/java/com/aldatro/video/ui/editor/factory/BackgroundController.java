package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.Toast;

import com.aldatro.video.utils.MediaFileUtils;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The background behind a clip's picture: a colour or a picture, for the given clip or, with none
 * given, for every clip of the track.
 */
public class BackgroundController extends EditorCallback {
    private static final String[] NAMES = {"黑色", "白色", "灰色", "红色", "黄色", "绿色", "蓝色"};
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, Color.YELLOW, Color.GREEN,
            Color.BLUE};

    public interface BackgroundListener {
    }

    public BackgroundController(Activity activity, LSOEditPlayer player, BackgroundListener listener) {
        super(activity, player);
    }

    public void showColorBackground(LSOLayer layer) {
        new AlertDialog.Builder(activity)
                .setItems(NAMES, (dialog, which) -> {
                    for (LSOLayer target : targets(layer)) {
                        target.setBackGroundColor(COLORS[which]);
                    }
                })
                .show();
    }

    public void showPictureBackground(LSOLayer layer) {
        MediaFileUtils.pickImage(activity, 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result != null && !result.isEmpty()) {
                    setPicture(layer, result.get(0).getLocalPath());
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    void setPicture(LSOLayer layer, String path) {
        boolean failed = false;
        for (LSOLayer target : targets(layer)) {
            try {
                target.setBackGroundBitmap(new LSOAsset(path));
            } catch (Exception e) {
                failed = true;
            }
        }
        if (failed) {
            Toast.makeText(activity, "背景图片设置失败", Toast.LENGTH_SHORT).show();
        }
    }

    private List<LSOLayer> targets(LSOLayer layer) {
        if (layer != null) {
            List<LSOLayer> one = new ArrayList<>();
            one.add(layer);
            return one;
        }
        return player.getAllConcatLayers();
    }
}
