package com.aldatro.video.ui.edit.helper.Speed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.aldatro.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The curve speed presets of the speed panel. Each option holds its curve in name (the form the
 * clip takes, "(position,speed)" for each point followed by its two handles) and the preset's own
 * curve in description, which "restore" goes back to; index 0 is the plain, uncurved speed.
 */
public class SpeedPresets {

    private static final String[][] PRESETS = {
            // label, points (position, speed) of the curve
            {"无", ""},
            {"蒙太奇", "0,1;0.3,3;0.5,0.8;0.7,3;1,1"},
            {"英雄时刻", "0,1;0.3,1.5;0.5,0.3;0.7,1.5;1,1"},
            {"子弹时间", "0,3;0.3,1;0.5,0.3;0.7,1;1,3"},
            {"跳接", "0,1;0.4,1;0.5,5;0.6,1;1,1"},
            {"闪进", "0,5;0.3,5;0.5,1;1,1"},
            {"闪出", "0,1;0.5,1;0.7,5;1,5"},
    };

    private static final int[] ICONS = {
            R.drawable.icon_curve_none,
            R.drawable.icon_curve_speed_montage,
            R.drawable.icon_curve_speed_hero,
            R.drawable.icon_curve_speed_cartridge,
            R.drawable.icon_curve_speed_jump,
            R.drawable.icon_curve_speed_in,
            R.drawable.icon_curve_speed_out,
    };

    public static List<SpeedOption> loadPresets(Context context) {
        List<SpeedOption> options = new ArrayList<>();
        for (int i = 0; i < PRESETS.length; i++) {
            SpeedOption option = new SpeedOption();
            option.label = PRESETS[i][0];
            option.name = formatCurve(PRESETS[i][1]);
            option.description = option.name;
            option.hint = i == 0 ? "" : "点击编辑";
            option.icon = ContextCompat.getDrawable(context, ICONS[i]);
            option.type = i;
            options.add(option);
        }
        return options;
    }

    /**
     * "x,y;x,y" to the clip's curve form: each point, then its handles a third of the way towards
     * its neighbours at the point's own speed.
     */
    static String formatCurve(String points) {
        StringBuilder builder = new StringBuilder();
        if (points.isEmpty()) {
            return "";
        }
        String[] items = points.split(";");
        double[] x = new double[items.length];
        double[] y = new double[items.length];
        for (int i = 0; i < items.length; i++) {
            String[] xy = items[i].split(",");
            x[i] = Double.parseDouble(xy[0]);
            y[i] = Double.parseDouble(xy[1]);
        }
        for (int i = 0; i < items.length; i++) {
            double before = i > 0 ? (x[i] - x[i - 1]) / 3 : (i + 1 < items.length ? (x[i + 1] - x[i]) / 3 : 0);
            double after = i + 1 < items.length ? (x[i + 1] - x[i]) / 3 : before;
            BezierMath.appendPoint(builder, x[i], y[i]);
            BezierMath.appendPoint(builder, x[i] - before, y[i]);
            BezierMath.appendPoint(builder, x[i] + after, y[i]);
        }
        return builder.toString();
    }
}
