/*
 * Panel for choosing export resolution and frame rate. Two BubbleSeekBars are labelled with fixed
 * sections, and shortcut buttons set their progress. When a change finishes, the progress is
 * bucketed into a resolution and bitrate, or an fps value, on paramsBean. The callback is then
 * told, and the estimated file size is recomputed from the bitrate and the timeline duration.
 * showPanel, hidePanel and toggleWithTimeline switch visibility and notify the callback.
 */
package com.aldatro.video.ui.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aldatro.video.R;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.widget.InputDialog;
import com.meicam.sdk.NvsTimeline;
import com.widget.BubbleSeekBar;

/**
 * 编辑设置分辨率
 */
public class ResolutionView extends LinearLayout implements View.OnClickListener{
    private LinearLayout tipButton;
    private TextView titleView;
    private BubbleSeekBar resolutionSeekBar;
    private BubbleSeekBar fpsSeekBar;
    private TextView sizeText;
    private View res480Button;
    private View res720Button;
    private View res1080Button;
    private View res2kButton;
    private View fps24Button;
    private View fps25Button;
    private View fps30Button;
    private View fps50Button;
    private View fps60Button;
    private View contentLayout;
    /**
     * Used only for its duration in the size estimate. It stays null until setNvsTimeline,
     * showPanel or toggleWithTimeline provides one.
     */
    private NvsTimeline timeline;

    // 分辨率和帧率参数
    private ParamsSettingBean paramsBean;
    private ResolutionCallback callback;

    /**
     * hide/show follow panel visibility; the other two report the bucketed choice after a seek bar
     * change finishes.
     */
    public interface ResolutionCallback {
        void hide();
        void show();
        void onResolutionChanged(String value);
        void onFpsChanged(int fps);
    }

    public ResolutionView(Context context) {
        super(context);
        initViews();
    }


    /**
     * The size is bitrate times duration divided by 1000000, divided by 8, then truncated to int.
     * Bitrate 15 with a duration of 20000000 gives 37.5, shown as 37.
     */
    @SuppressLint("SetTextI18n")
    private void updateFileSize(){
        // Returns silently until the text view, bean and timeline all exist, so no size appears
        // until a timeline is supplied.
        if (sizeText == null || paramsBean == null || timeline == null) return;
        float fileSize = paramsBean.compileBitrate * (timeline.getDuration() / 1000000f) / 8;
        sizeText.setText("文件大小约为"+(int)fileSize+"M");
    }


    /**
     * Creates a new ParamsSettingBean, so any previous settings are discarded. Each seek bar's
     * starting position is then taken from that bean's default values.
     */
    private void initSeekBars(){
        paramsBean = new ParamsSettingBean();

        resolutionSeekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> onCustomize(int sectionCount,
                                         SparseArray<String> array) {
                // Replaces the seek bar's default section labels with one label per key 0 to 3.
                array.clear();
                array.put(0, "480P");
                array.put(1, "720P");
                array.put(2, "1080P");
                array.put(3, "2K/4K");
                return array;
            }
        });

        resolutionSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onChangeFinished(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {

                // The thresholds 20, 45 and 75 fall between the button positions 0, 33, 66 and
                // 100. For example, progress 50 selects 1080P with compileVideoRes 1920 and
                // bitrate 15.
                if (paramsBean != null) {
                    String videoRes = "";
                    if (progress < 20) {
                        videoRes = "480P";
                        paramsBean.compileVideoRes = 960;
                        paramsBean.compileBitrate = 3;
                    } else if (progress < 45) {
                        videoRes = "720P";
                        paramsBean.compileVideoRes = 1280;
                        paramsBean.compileBitrate = 7;
                    } else if (progress < 75) {
                        videoRes = "1080P";
                        paramsBean.compileVideoRes = 1920;
                        paramsBean.compileBitrate = 15;
                    } else {
                        videoRes = "2k/4k";
                        paramsBean.compileVideoRes = 4096;
                        paramsBean.compileBitrate = 45;
                    }
                    if (callback != null) {
                        callback.onResolutionChanged(videoRes);
                    }
                    updateFileSize();
                }
            }

            @Override
            public void onProgressChanged(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar seekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });


        fpsSeekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> onCustomize(int sectionCount,
                                         SparseArray<String> array) {
                array.clear();
                array.put(0, "24");
                array.put(1, "25");
                array.put(2, "30");
                array.put(3, "50");
                array.put(4, "60");
                return array;
            }
        });

        // Any value other than 960, 1280 or 4096 maps to 66, since 100/3 is 33 in integer
        // arithmetic.
        switch (paramsBean.compileVideoRes){
            case 960:
                resolutionSeekBar.setProgress(0);
                break;
            case 1280:
                resolutionSeekBar.setProgress(33);
                break;
            case 4096:
                resolutionSeekBar.setProgress(100);
                break;
            default:
                resolutionSeekBar.setProgress(100/3*2);
        }

        // The default branch, which also covers 30, sets 50. Case 60 still matches exactly, even
        // though it comes after default.
        switch (paramsBean.compileFps){
            case 24:
                fpsSeekBar.setProgress(0);
                break;
            case 25:
                fpsSeekBar.setProgress(25);
                break;
            case 50:
                fpsSeekBar.setProgress(75);
                break;
            default:
                fpsSeekBar.setProgress(50);
                break;
            case 60:
                fpsSeekBar.setProgress(100);
                break;
        }


        fpsSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onChangeFinished(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                if (paramsBean != null) {
                    // The thresholds lie between the positions 0, 25, 50, 75 and 100. Progress 40,
                    // for example, gives 30 fps.
                    if (progress < 10) paramsBean.compileFps = 24;
                    else if (progress < 30) paramsBean.compileFps = 25;
                    else if (progress < 60) paramsBean.compileFps = 30;
                    else if (progress < 80) paramsBean.compileFps = 50;
                    else paramsBean.compileFps = 60;
                    if (callback != null) {
                        callback.onFpsChanged(paramsBean.compileFps);
                    }
                    updateFileSize();
                }
            }

            @Override
            public void onProgressChanged(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar seekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

        // In a constructor the timeline is still null, so this call does not change the text.
        updateFileSize();
    }


    /**
     * Both dialog callbacks are empty; the dialog only shows the message until it is dismissed.
     */
    private void showTip(String message) {
        InputDialog inputDialog = new InputDialog(getContext(), new InputDialog.InputCallback() {

            @Override
            public void cancel() {
            }

            @Override
            public void sure(String inputText) {
            }
        }, InputDialog.DialogType.EXIT, false, false);
        inputDialog.setHeadingText("注意事项？").setMessageText(message).setCancelText("我知道了");
        inputDialog.show();
    }

    /**
     * The timeline is stored before branching, so a later showPanel or size update uses it.
     */
    public void toggleWithTimeline(NvsTimeline timeline){
        this.timeline = timeline;
        if (getVisibility() == View.VISIBLE) {
            hidePanel();
        } else {
            showPanel(timeline);
        }
    }


    public void hidePanel() {
        this.setVisibility(View.GONE);
        if (callback != null) {
            callback.hide();
        }
    }

    /**
     * The object returned is replaced if initSeekBars runs again.
     */
    public ParamsSettingBean getParamsSettingBean() {
        return paramsBean;
    }



    /**
     * The constructors call this once. Inflating with this view as root attaches the layout, so
     * another call would add a second copy and a new paramsBean.
     */
    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_setting_video, this);
        contentLayout = view.findViewById(R.id.ll_content);
        tipButton = view.findViewById(R.id.ll_tip);
        titleView = view.findViewById(R.id.tv_title);
        resolutionSeekBar = view.findViewById(R.id.sb_resolution);
        fpsSeekBar = view.findViewById(R.id.sb_fps);
        sizeText = view.findViewById(R.id.tv_size);
        res480Button = view.findViewById(R.id.ll_480);
        res720Button = view.findViewById(R.id.ll_720);
        res1080Button = view.findViewById(R.id.ll_1080);
        res2kButton = view.findViewById(R.id.ll_2k);
        fps24Button = view.findViewById(R.id.ll_24);
        fps25Button = view.findViewById(R.id.ll_25);
        fps30Button = view.findViewById(R.id.ll_30);
        fps50Button = view.findViewById(R.id.ll_50);
        fps60Button = view.findViewById(R.id.ll_60);

        // Must follow the findViewById calls, because initSeekBars uses both seek bars.
        initSeekBars();

        tipButton.setOnClickListener(this);
        // A tap on the content area hides the panel, through onClick.
        contentLayout.setOnClickListener(this);
        res480Button.setOnClickListener(this);
        res720Button.setOnClickListener(this);
        res1080Button.setOnClickListener(this);
        res2kButton.setOnClickListener(this);
        fps24Button.setOnClickListener(this);
        fps25Button.setOnClickListener(this);
        fps30Button.setOnClickListener(this);
        fps50Button.setOnClickListener(this);
        fps60Button.setOnClickListener(this);
    }

    /**
     * Shows the panel without recomputing the size text.
     */
    public void showPanel( NvsTimeline timeline) {
        this.timeline = timeline;
        this.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.show();
        }
    }


    @Override
    public void onClick(View v) {
        // Each shortcut button sets the progress to a position inside its bucket's thresholds. Any
        // bucketing happens only through the seek bar listeners.
        int id = v.getId();
        if (id == R.id.ll_tip){
            showTip("不同的分辨率导出后的时长及大小会有一定差别，默认使用当前选中的第一个视频的比例导出1080P的视频。选择其他分辨率也会使用第一个视频对应的比例导出。");
        }else if (id == R.id.ll_content){
            hidePanel();
        }else if (id == R.id.ll_480){
            resolutionSeekBar.setProgress(0);
        }else if (id == R.id.ll_720){
            resolutionSeekBar.setProgress(33);
        }else if (id == R.id.ll_1080){
            // 100/3*2 evaluates to 66, which falls in the 1080P bucket (45 to 74).
            resolutionSeekBar.setProgress(100/3*2);
        }else if (id == R.id.ll_2k){
            resolutionSeekBar.setProgress(100);
        }else if (id == R.id.ll_24){
            fpsSeekBar.setProgress(0);
        }else if (id == R.id.ll_25){
            fpsSeekBar.setProgress(25);
        }else if (id == R.id.ll_30){
            fpsSeekBar.setProgress(50);
        }else if (id == R.id.ll_50){
            fpsSeekBar.setProgress(75);
        }else if (id == R.id.ll_60){
            fpsSeekBar.setProgress(100);
        }
    }

    public void setISelectedCallback(ResolutionCallback callback) {
        this.callback = callback;
    }

    /**
     * The usual path by which the size text first appears, because updateFileSize needs a
     * timeline.
     */
    public void setNvsTimeline(NvsTimeline timeline) {
        this.timeline = timeline;
        updateFileSize();
    }




    public ResolutionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Each constructor ends in initViews, so the layout and seek bars are ready as soon as the
     * view exists.
     */
    public ResolutionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

}
