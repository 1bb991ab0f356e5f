/*
 * Panel for editing a clip's speed curve. After bindData it holds the caller's list of curve
 * points and the target MediaAsset. Drags in CustomCurveSpeedView replace points in that list.
 * When an edit ends, applySpeed stores the points as the asset's BezierSpeed and sends them to the
 * NvsClip. It then refreshes the original and resulting durations and either notifies the callback
 * or replays the clip. The add/delete button adds a point at the current position or removes the
 * selected inner point. The first and last points are kept. A subscription to the playback time
 * keeps the curve's progress marker and relativePosition in step with playback.
 */
package com.aldatro.video.ui.edit.helper.Speed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.ui.template.timeline.TemplateTimelineEditor;
import com.aldatro.video.utils.MainThreadHelper;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsVideoClip;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EditChangeSpeedCurveView extends RelativeLayout {
    TextView speedTypeText;
    private TextView applyButton;//应用
    private TextView timeText;//原时长
    private TextView durationText;//变速后时长
    private ImageView actionIcon;//+-
    private TextView actionHint;
    private EditState editState;
    private List<CurvePoint> points;
    private List<CurvePoint> originalPoints;
    private String name;
    private CurveAction curveAction = CurveAction.NO;//添加 删除 无动作
    /**
     * A fraction of the clip, set by curve selection, progress dragging and playback, and used
     * both as the seek target and as the time of an added point.
     */
    private float relativePosition = 0; //当前点在片断时间上所在的百分比
    private CustomCurveSpeedView curveSpeedView;
    private MediaAsset mediaAsset;
    /**
     * -1 means the current position lies on no existing point. The first and last indexes are the
     * fixed ends of the curve.
     */
    private int selectedIndex = 0;//当前选中点的index
    private int speedStyle;
    private ConstraintLayout.LayoutParams startLayoutParams;
    private ConstraintLayout.LayoutParams endLayoutParams;
    private ConstraintLayout actionLayout;

    private ChangeSpeedCallback changeSpeedCallback;


    protected CompositeDisposable disposables = new CompositeDisposable();
    //拖动进度时只定位画面，不应用变速
    private boolean isSeeking = false;

    public EditChangeSpeedCurveView(Context context) {
        this(context, null);
    }

    public EditChangeSpeedCurveView(Context context, @Nullable AttributeSet attrs) {
        // Views must be inflated before initEvent attaches listeners to them.
        super(context, attrs);
        initAttrs(context);
        initEvent();
    }

    public interface ChangeSpeedCallback {
        void onSpeedChangeStart();

        void onSpeedChanged();
    }


    /**
     * Drops clicks that arrive less than 500 ms after the last accepted one. The time is stored
     * after the wrapped listener runs, and the first click always passes because lastClickTime
     * starts at 0.
     */
    public static class ThrottledClickListener implements View.OnClickListener {
        private long lastClickTime = 0;
        private long minInterval = 500;

        private final View.OnClickListener clickListener;

        public ThrottledClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            //判断点击时间间隔
            if (System.currentTimeMillis() - lastClickTime >= minInterval) {
                clickListener.onClick(v);
                lastClickTime = System.currentTimeMillis();
            }
        }
    }

    public void bindData(EditState editState, int speedStyle, MediaAsset loadedSegment, List<CurvePoint> points, List<CurvePoint> originalCurves, String name) {
        this.editState = editState;
        // The original curve is copied into a list owned by this view, so clearing points later
        // does not empty the snapshot. The CurvePoint objects themselves are shared.
        if (originalPoints == null) {
            originalPoints = new ArrayList<>();
        } else {
            originalPoints.clear();
        }

        originalPoints.addAll(originalCurves);
        this.points = points;
        this.name = name;
        this.speedStyle = speedStyle;
        mediaAsset = loadedSegment;
        speedTypeText.setText(name);
        initCurveView();
        updateDurationText();
        // Adds a new play-time subscription on each bind; all of them are dropped when the view
        // leaves the window.
        listenPlayPosition();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposables.clear();
    }

    public void setChangeSpeedCallback(ChangeSpeedCallback changeSpeedCallback) {
        this.changeSpeedCallback = changeSpeedCallback;
    }

    private enum CurveAction {
        //0添加 1删除 2无
        ADD, DELETE, NO
    }


    protected void initEvent() {
        applyButton.setOnClickListener(new ThrottledClickListener(v -> restoreOriginalCurve(v)));
        actionLayout.setOnClickListener(new ThrottledClickListener(v -> {
            // The action is chosen by updateActionButton from the last selected index.
            switch (curveAction) {
                case ADD:
                    //点位
                    addPoint();
                    break;
                case DELETE:
                    //删除
                    deletePoint();
                    break;
                default:
                    break;
            }

        }));

    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initCurveView() {
        curveSpeedView.setPoints(points);

        curveSpeedView.setCustomCurveCallBack(new CustomCurveSpeedView.CustomCurveCallBack() {
            @Override
            public void onEditStart() {
                // Playback stops at the start of an edit so it does not move the progress marker
                // during the drag.
                stopPlayback();
            }

            @Override
            public void onPositionSelected(float seekToRelativePos) {
                relativePosition = seekToRelativePos;
                isSeeking = false;
            }

            @Override
            public void onSelectedIndexChanged(int selectedCurveIndex) {
                if (selectedIndex != selectedCurveIndex) {
                    selectedIndex = selectedCurveIndex;
                    updateActionButton();
                }
            }

            @Override
            public void onEditFinished() {
                // A drag of the progress marker only seeks, so the flag is cleared and nothing is
                // applied.
                if (isSeeking) {
                    isSeeking = false;
                    return;
                }
                applySpeed();
                curveSpeedView.refreshPoints(points);
            }

            @Override
            public void onPointChanged(int index, float relativePosInSegment, float speed) {
                LogUtils.info("EditChangeSpeedCurveView", "time: " + relativePosInSegment + "  speed: " + speed);
                // The index is checked against the list size; an out-of-range index is ignored.
                // The point is replaced by a new object, with its speed clamped, so original
                // points stay unchanged.
                if (points.size() > index) {
                    points.set(index, new CurvePoint(relativePosInSegment, speed));
                }
                isSeeking = false;
            }

            @Override
            public void onPositionDragged(float relativePosInAsset) {
                relativePosition = relativePosInAsset;
                isSeeking = true;
                TemplateTimelineController helper = editState.getTemplateSession();
                if (helper != null && mediaAsset != null) {
                    NvsVideoClip videoClip = helper.getClipOfAsset(mediaAsset);
                    if (videoClip == null) {
                        return;
                    }
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // Maps the fraction to a clip position and then to a timeline position
                            // with the curve applied, e.g. start 2,000,000, duration 4,000,000 and
                            // fraction 0.25 give clip position 3,000,000 before conversion.
                            long seekTime = (long) (mediaAsset.range.getStartTimeL() + mediaAsset.range.getDurationL() * relativePosition);
                            seekTime = videoClip.GetTimelinePosByClipPosCurvesVariableSpeed(seekTime);
                            helper.seekTo(seekTime);
                            editState.setCurrentTime(seekTime);
                        }
                    });
                }
            }
        });
        curveSpeedView.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.customCurveSpeedView) {
                // Stops the parent from taking over the gesture while the curve is touched, and
                // releases it on ACTION_UP. Returning false leaves the event to the curve view
                // itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });

    }

    protected void initAttrs(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.edit_change_speed_curve_part, this);

        timeText = contentView.findViewById(R.id.time);
        durationText = contentView.findViewById(R.id.duration);
        actionIcon = contentView.findViewById(R.id.icon);
        actionHint = contentView.findViewById(R.id.edit_curve_add_delete_hint);
        curveSpeedView = contentView.findViewById(R.id.customCurveSpeedView);
        speedTypeText = contentView.findViewById(R.id.select_speed_type);
        applyButton = contentView.findViewById(R.id.apply);
        bottomContainer = contentView.findViewById(R.id.ll_bottom_container);
        actionLayout = contentView.findViewById(R.id.edit_curve_add_delete);
        speedTypeText.setText("自定义");
        // Wrap-content params pinned to the parent's start and to its end.
        startLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        startLayoutParams.startToStart = ConstraintSet.PARENT_ID;
        endLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        endLayoutParams.endToEnd = ConstraintSet.PARENT_ID;

    }

    private LinearLayout bottomContainer;


    //恢复为原始曲线
    private void restoreOriginalCurve(View v) {
        if (points == null) {
            return;
        }
        // Refills the caller's list in place with the original points, then applies and redraws
        // them.
        points.clear();
        points.addAll(originalPoints);
        applySpeed();
        curveSpeedView.refreshPoints(points);
    }

    /**
     * Rounds half up to one decimal, e.g. 3.25 gives 3.3.
     */
    private double roundOneDecimal(Double v) {
        //保留一位小数
        return BigDecimal.valueOf(v).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }


    private void addPoint() {
        //查找在哪两点中间
        int afterIndex = -1;//在目标点位series中所在位置，在谁后出现
        // Finds the first segment whose ends enclose the position, both ends inclusive. Example:
        // times [0, 0.5, 1] and position 0.7 give afterIndex 2, so the new point goes between 0.5
        // and 1. With fewer than two points, or a position outside the curve, afterIndex stays -1.
        for (int i = 0; i < points.size() - 1; i++) {
            if (relativePosition >= points.get(i).time && relativePosition <= points.get(i + 1).time) {
                afterIndex = i + 1;
                break;
            }
        }
        if (afterIndex < 1) {
            return;
        }
        //找到前一个点和后一个点，计算该位置在曲线上的速度
        CurvePoint a = points.get(afterIndex - 1);
        CurvePoint b = points.get(afterIndex);
        double slope = BezierMath.speedAt(relativePosition, a, b);
        // A segment whose two ends share one time makes the Newton step divide by zero, giving NaN
        // or infinity; no point is added then.
        if (Double.isNaN(slope)) {
            return;
        }
        if (Double.isInfinite(slope)) {
            return;
        }
        float curveSpeed = BezierMath.roundTwoDecimals(slope);
        // Speed is rounded to two decimals, then clamped by the CurvePoint constructor.
        points.add(afterIndex, new CurvePoint(relativePosition, curveSpeed));
        curveSpeedView.refreshPoints(points);
        applySpeed();

    }

    private void applySpeed() {
        TemplateTimelineController helper = editState.getTemplateSession();
        if (helper == null || mediaAsset == null) {
            return;
        }
        // Streaming is stopped before the clip is seeked or its speed changed.
        helper.stopStreaming();

        NvsClip videoClip = helper.getClipOfAsset(mediaAsset);
        if (videoClip == null) {
            return;
        }
        if (isSeeking) {
            //只定位到对应画面
            TimeRange range = mediaAsset.range;
            long seekTime = (long) (range.getStartTimeL() + range.getDurationL() * relativePosition);
            seekTime = videoClip.GetTimelinePosByClipPosCurvesVariableSpeed(seekTime);
            helper.seekTo(seekTime);
            editState.setCurrentTime(seekTime);
            return;
        }
        if (changeSpeedCallback != null) {
            // In the edit handler this records an edit before the asset changes.
            changeSpeedCallback.onSpeedChangeStart();
        }


        // An empty list clears the asset's curve. The clip then gets an empty curve string.
        if (points.isEmpty()) {
            mediaAsset.setBezierSpeed(null);
        } else {
            MediaAsset.BezierSpeed bezierSpeed = new MediaAsset.BezierSpeed();
            bezierSpeed.update(points);
            bezierSpeed.index = speedStyle;
            bezierSpeed.name = name;
            mediaAsset.setBezierSpeed(bezierSpeed);
        }


        // Passes the curve text from formatPoints; the boolean argument is the negation of the
        // asset's isChangVoice flag.
        videoClip.changeCurvesVariableSpeed(mediaAsset.getBezierSpeed() != null ? mediaAsset.getBezierSpeed().formatPoints() : "", !mediaAsset.isChangVoice);


        updateDurationText();

        // With no callback, the view replays the clip's full range itself on the main thread.
        if (changeSpeedCallback != null) {
            changeSpeedCallback.onSpeedChanged();
        } else {
            TimeRange range = helper.getAssetTimeRange(mediaAsset);
            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    helper.playRange(range.getStartTimeL(), range.getEndTimeL());
                }
            });
        }

    }

    private void updateDurationText() {
        if (mediaAsset == null) {
            return;
        }
        if (timeText == null || durationText == null) {
            return;
        }

        double duration = roundOneDecimal(mediaAsset.range.getDuration());
        // Both values are rounded to one decimal and formatted by the default-locale NumberFormat,
        // so a whole value such as 3.0 shows without decimals.
        double compositedTime = roundOneDecimal(mediaAsset.getCompositedTime(editState.getTemplateSession()));

        timeText.setText("时长" + NumberFormat.getInstance().format(duration) + "s");
        durationText.setText(NumberFormat.getInstance().format(compositedTime) + "s");


        // A one-shot listener: it removes itself on the first layout pass and then calls
        // updateActionLayout.
        actionLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                actionLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                updateActionLayout();
            }
        });
    }

    private void updateActionLayout() {
    }

    private void updateActionButton() {
        // The end check runs first. With an empty list, size - 1 is -1, so an index of -1 then
        // also gives no action.
        if (selectedIndex == 0 || selectedIndex == points.size() - 1) {
            curveAction = CurveAction.NO;
            actionLayout.setAlpha(1);
            return;
        }
        //对比当前所选点位，更新底部动作按钮-图标+文案
        if (selectedIndex == -1) {
            //添加点位
            curveAction = CurveAction.ADD;
            actionLayout.setAlpha(1);
            actionIcon.setImageResource(R.drawable.icon_add_mini);
            actionHint.setText("添加点");
            return;
        }
        curveAction = CurveAction.DELETE;
        actionLayout.setAlpha(1);
        actionIcon.setImageResource(R.drawable.icon_remove);
        actionHint.setText("删除点");

    }

    private void deletePoint() {
        //删除当前所选点位
        if (selectedIndex == 0 || selectedIndex == -1 || selectedIndex == points.size() - 1) {
            return;
        }
        points.remove(selectedIndex);
        curveSpeedView.refreshPoints(points);
        applySpeed();
    }

    private void listenPlayPosition() {
        disposables.add(editState.subscribeCurrentTime(this::onPlayPositionChanged));
    }

    private void onPlayPositionChanged(Long aLong) {
        try {
            TemplateTimelineEditor helper = editState.getTemplateSession();
            if (helper == null) {
                return;
            }
            MediaAsset asset = mediaAsset;
            if (asset == null) {
                return;
            }
            NvsClip videoClip = helper.getClipOfAsset(asset);
            if (videoClip == null) {
                return;
            }
            // Turns the timeline time back into a clip position, subtracts the trim-in and divides
            // by the range duration to get a fraction of the clip. The curve view returns the
            // position that relativePosition then takes.
            long seekTime = videoClip.GetClipPosByTimelinePosCurvesVariableSpeed(aLong);
            float progress = (seekTime - videoClip.getTrimIn()) * 1.0F / mediaAsset.range.getDurationL();
            relativePosition = curveSpeedView.updateProgress(progress);
        } catch (Exception e) {
            LogUtils.error("EditChangeSpeedCurveView", e);
        }
    }

    private void stopPlayback() {
        TemplateTimelineController helper = editState.getTemplateSession();
        if (helper == null) {
            return;
        }
        helper.stopStreaming();
    }
}
