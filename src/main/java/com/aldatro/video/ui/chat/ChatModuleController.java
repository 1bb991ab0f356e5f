package com.aldatro.video.ui.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldatro.video.utils.TimeFormatUtils;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOScaleType;
import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * The chat look of a video for WeChat: a title bar over the video (type 1: a chat, 2: a moments
 * post) that shows the play time; on export the bar goes into the video as a picture layer.
 */
public class ChatModuleController {
    private final Activity activity;
    private final LSOEditPlayer player;
    private TextView bar;
    private int type;
    private boolean running;
    private LSOLayer barLayer;

    public ChatModuleController(Activity activity, LSOEditPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    /** Puts the bar at the top of the video area. */
    public void attach(int type, ViewGroup container) {
        if (bar != null && bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        bar = new TextView(activity);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.BLACK);
        int height = (int) (44 * activity.getResources().getDisplayMetrics().density);
        container.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        setType(type);
    }

    public void setType(int type) {
        this.type = type;
        if (bar != null) {
            bar.setBackgroundColor(type == 1 ? 0xFFEDEDED : Color.WHITE);
            refresh();
        }
    }

    public void start() {
        running = true;
        refresh();
    }

    public void pause() {
        running = false;
    }

    /** The bar shows the title and the play time. */
    public void refresh() {
        if (bar == null) {
            return;
        }
        String title = type == 1 ? "微信聊天" : "朋友圈";
        String time = TimeFormatUtils.formatClock(player.getCurrentPositionUs() / 1000);
        bar.setText(running ? title + "  " + time : title);
    }

    /** The bar, drawn at the video's width, lies over the whole exported video. */
    public void prepareOutput(int type) {
        if (bar == null || bar.getWidth() <= 0 || bar.getHeight() <= 0) {
            return;
        }
        setType(type);
        Bitmap picture = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(picture));
        if (barLayer != null) {
            player.removeLayerAsync(barLayer);
        }
        barLayer = player.addBitmapLayer(picture, 0);
        if (barLayer != null) {
            barLayer.setDisplayDurationUs(player.getDurationUs());
            barLayer.setScaleType(LSOScaleType.NONE);
            barLayer.setPosition(player.getInputCompWidth() / 2f,
                    picture.getHeight() * player.getInputCompWidth() / (2f * picture.getWidth()));
            barLayer.setScaledValue(player.getInputCompWidth(),
                    picture.getHeight() * player.getInputCompWidth() / (float) picture.getWidth());
        }
    }
}
