/*
 * Edit-menu handler that opens the curve speed panel for the selected asset and links its edits to
 * undo recording and playback. setupCurve shows the menu, stores the curve data and binds the
 * panel. It then installs its own callback on the panel. That callback records an edit when a
 * speed change starts and, when one finishes, forwards it to the callback set with setCallback or
 * else replays the asset's range. playSelectedRange looks up the asset's time range on the
 * timeline controller and plays it. It runs once at setup and after each change when no outside
 * callback is set.
 */
package com.aldatro.video.ui.edit.helper.Speed;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;

import java.util.List;

public class CurveSpeedEditHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    private EditChangeSpeedCurveView curveView;
    private List<CurvePoint> points;
    private List<CurvePoint> originalPoints;
    private String name;
    private int speedStyle;
    private EditChangeSpeedCurveView.ChangeSpeedCallback changeSpeedCallback;

    public CurveSpeedEditHandler(EditState editState, RelativeLayout editMenuContainer, TimelineHandler<T> handler) {
        super(editState, editMenuContainer, handler);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_open_change_speed_curve_view;
    }

    @SuppressLint("SetTextI18n")
    public void setupCurve(SelectedAsset selectedAsset, List<CurvePoint> points, List<CurvePoint> originalCurves, String name, int speedStyle) {
        // The menu is shown before the checks below, so it still opens when the content view or
        // the selected asset is missing; the panel is then left unbound.
        super.showEditMenu(selectedAsset);
        this.points = points;
        originalPoints = originalCurves;
        this.name = name;
        this.speedStyle = speedStyle;
        if (contentView == null) {
            return;
        }
        MediaAsset currentSelectedAsset = getSelectedMediaAsset();
        if (currentSelectedAsset == null) {
            return;
        }
        curveView = contentView.findViewById(R.id.editChangeSpeedCurveView);

        // The points list is handed over by reference, so edits made in the panel change the
        // caller's list.
        curveView.bindData(editState, speedStyle, selectedAsset.selectedMediaAsset, points, originalCurves, name);
        curveView.setChangeSpeedCallback(new EditChangeSpeedCurveView.ChangeSpeedCallback() {
            @Override
            public void onSpeedChangeStart() {
                // Runs before the panel writes the new speed into the asset, so the recorded edit
                // comes before the change.
                recordEdit("速度");

            }

            @Override
            public void onSpeedChanged() {
                // This callback replaces the view's own replay, so with no outside callback the
                // range is replayed here.
                if (changeSpeedCallback != null) {
                    changeSpeedCallback.onSpeedChanged();
                } else {
                    playSelectedRange();
                }
            }
        });
        playSelectedRange();
    }

    /**
     * The field is read each time a change finishes, so this can be called before or after
     * setupCurve.
     */
    public void setCallback(EditChangeSpeedCurveView.ChangeSpeedCallback changSpeedCallback) {
        changeSpeedCallback = changSpeedCallback;
    }

    private void playSelectedRange() {
        TemplateTimelineController templateHelper = editState.getTemplateSession();
        MediaAsset currentSelectedAsset = getSelectedMediaAsset();
        // Either the timeline controller or the selected asset may be missing; in that case
        // nothing plays.
        if (templateHelper == null || currentSelectedAsset == null) {
            return;
        }
        TimeRange range = templateHelper.getAssetTimeRange(currentSelectedAsset);
        templateHelper.playRange(range.getStartTimeL(), range.getEndTimeL());
    }
}
