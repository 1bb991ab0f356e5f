/*
 * A panel view that lets the user pick an export resolution and frame rate on two BubbleSeekBars,
 * and shows an estimated output file size. The seek bars' progress listeners map progress bands
 * onto fields of one ParamsSettingBean, report each choice through SelectedCallback, and recompute
 * the size text. Shortcut views only move a seek bar to a progress value inside the matching band.
 * showAt stores the duration that the size estimate uses, then makes the panel visible and
 * notifies the callback.
 */
package com.aldatro.video.ui.edit.view;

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
import com.widget.BubbleSeekBar;

public class NewResolutionView extends LinearLayout implements View.OnClickListener {

    private LinearLayout resolutionLayout;
    private TextView tipsText;
    private BubbleSeekBar resolutionSeekBar;
    private BubbleSeekBar fpsSeekBar;
    private TextView fileSizeText;
    /**
     * Created in setupSeekBars; the seek bar listeners change its fields in place, so
     * getParamsSettingBean returns the current selection.
     */
    private ParamsSettingBean paramsSettingBean;

    /**
     * Duration passed to showAt; updateFileSizeText divides it by 1,000,000 before multiplying by
     * the bitrate. It is 0 until showAt is first called.
     */
    private long currentTime;

    public ParamsSettingBean getParamsSettingBean() {
        return paramsSettingBean;
    }

    private View contentView;

    public NewResolutionView(Context context) {
        super(context);
        initViews();
    }
    public NewResolutionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewResolutionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private View radio480View, radio720View, radio1080View, radio2kView;
    private View fps0View, fps25View, fps50View, fps75View, fps100View;
    /**
     * The views must be looked up before setupSeekBars runs, because that method uses the two seek
     * bar fields and fileSizeText.
     */
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.resolution_pop_layout, this);

        contentView = findViewById(R.id.ll_content);
        resolutionLayout = findViewById(R.id.ll_resolution);
        tipsText = findViewById(R.id.tv_tips);
        resolutionSeekBar = findViewById(R.id.bb_resolution);
        fpsSeekBar = findViewById(R.id.bb_frame);
        fileSizeText = findViewById(R.id.tv_file_size);

        radio480View = findViewById(R.id.radio_v_480);
        radio720View = findViewById(R.id.radio_v_720);
        radio1080View = findViewById(R.id.radio_v_1080);
        radio2kView = findViewById(R.id.radio_v_2k);

        fps0View = findViewById(R.id.fps_v_0);
        fps25View = findViewById(R.id.fps_v_25);
        fps50View = findViewById(R.id.fps_v_50);
        fps75View = findViewById(R.id.fps_v_75);
        fps100View = findViewById(R.id.fps_v_100);

        setupSeekBars();

        resolutionLayout.setOnClickListener(this);
        contentView.setOnClickListener(this);
        radio480View.setOnClickListener(this);
        radio720View.setOnClickListener(this);
        radio1080View.setOnClickListener(this);
        radio2kView.setOnClickListener(this);

        fps0View.setOnClickListener(this);
        fps25View.setOnClickListener(this);
        fps50View.setOnClickListener(this);
        fps75View.setOnClickListener(this);
        fps100View.setOnClickListener(this);
    }

    /**
     * The duration is stored before updateFileSizeText so the shown estimate uses the new value;
     * the callback's show runs after the panel becomes visible.
     */
    public void showAt(long currentTime) {
        this.currentTime = currentTime;
        updateFileSizeText();
        setVisibility(VISIBLE);
        if (selectedCallback != null) {
            selectedCallback.show();
        }
    }

    public void hidePanel() {
        setVisibility(GONE);
        if (selectedCallback != null) {
            selectedCallback.hide();
        }
    }

    /**
     * Uses the current visibility to choose between hidePanel and showAt, so the duration is only
     * updated when the panel is being shown.
     */
    public void toggleVisibility(long currentTime) {
        if (getVisibility() == VISIBLE) {
            hidePanel();
        } else {
            showAt(currentTime);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The resolution row only opens an information dialog and does not change any setting.
        if (id == R.id.ll_resolution) {
            showNoticeDialog("不同的分辨率导出后的时长及大小会有一定差别，默认使用当前选中的第一个视频的比例导出1080P的视频。选择其他分辨率也会使用第一个视频对应的比例导出。");
        } else if (id == R.id.ll_content) {
            // A tap on the content container closes the panel.
            hidePanel();
        } else if (id == R.id.fps_v_0) {
            // The fps shortcut values fall inside the listener's bands: 0 gives 24, 25 gives 25,
            // 50 gives 30, 75 gives 50 and 100 gives 60 fps.
            fpsSeekBar.setProgress(0);
        } else if (id == R.id.fps_v_25) {
            fpsSeekBar.setProgress(25);
        } else if (id == R.id.fps_v_50) {
            fpsSeekBar.setProgress(50);
        } else if (id == R.id.fps_v_75) {
            fpsSeekBar.setProgress(75);
        } else if (id == R.id.fps_v_100) {
            fpsSeekBar.setProgress(100);
        } else if (id == R.id.radio_v_2k) {
            // The resolution shortcut values fall inside the listener's bands: 100 gives 2K/4K, 66
            // gives 1080P, 33 gives 720P and 0 gives 480P.
            resolutionSeekBar.setProgress(100);
        } else if (id == R.id.radio_v_1080) {
            resolutionSeekBar.setProgress(66);
        } else if (id == R.id.radio_v_720) {
            resolutionSeekBar.setProgress(33);
        } else if (id == R.id.radio_v_480) {
            resolutionSeekBar.setProgress(0);
        }
    }


    private void setupSeekBars() {
        // The bean exists before any listener is attached, and the listeners skip all work if it
        // is null.
        paramsSettingBean = new ParamsSettingBean();

        // 设置分辨率SeekBar
        resolutionSeekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray onCustomize(int sectionCount, SparseArray array) {
                // The array is cleared first, so the seek bar shows only these four section
                // labels.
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
            public void onProgressChanged(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                if (paramsSettingBean != null) {
                    String resolution;

                    // Progress bands are 0 to 19, 20 to 44, 45 to 74 and 75 and up. For example,
                    // progress 33 is not below 20 but is below 45, so it sets 1280 with bitrate 7
                    // and reports "720P".
                    if (progress < 20) {
                        paramsSettingBean.compileVideoRes = 960;
                        paramsSettingBean.compileBitrate = 3;
                        resolution = "480P";
                    } else if (progress < 45) {
                        paramsSettingBean.compileVideoRes = 1280;
                        paramsSettingBean.compileBitrate = 7;
                        resolution = "720P";
                    } else if (progress < 75) {
                        paramsSettingBean.compileVideoRes = 1920;
                        paramsSettingBean.compileBitrate = 15;
                        resolution = "1080P";
                    } else {
                        paramsSettingBean.compileVideoRes = 4096;
                        paramsSettingBean.compileBitrate = 45;
                        resolution = "2k/4k";
                    }

                    if (selectedCallback != null) {
                        selectedCallback.onResolutionSelected(resolution);
                    }

                    // The bitrate has just changed, so the size estimate is recomputed.
                    updateFileSizeText();
                }
            }

            @Override
            public void onActionUp(BubbleSeekBar seekBar, int progress, float progressFloat) {
            }

            @Override
            public void onProgressFinished(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
            }
        });

        // 设置帧率SeekBar
        fpsSeekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray onCustomize(int sectionCount, SparseArray array) {
                array.clear();
                array.put(0, "24");
                array.put(1, "25");
                array.put(2, "30");
                array.put(3, "50");
                array.put(4, "60");
                return array;
            }
        });

        // 设置默认分辨率
        switch (paramsSettingBean.compileVideoRes) {
            // The starting position follows the bean's initial compileVideoRes. Any value other
            // than 960, 1280 or 4096 falls to 66, which lies in the 1080P band.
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
                resolutionSeekBar.setProgress(66);
                break;
        }


        // 设置默认帧率
        switch (paramsSettingBean.compileFps) {
            // Any fps other than 24, 25, 50 or 60 falls to 50, which the listener's band maps to
            // 30 fps. The fps listener is attached only after this starting position is set.
            case 24:
                fpsSeekBar.setProgress(0);
                break;
            case 25:
                fpsSeekBar.setProgress(25);
                break;
            case 50:
                fpsSeekBar.setProgress(75);
                break;
            case 60:
                fpsSeekBar.setProgress(100);
                break;
            default:
                fpsSeekBar.setProgress(50);
                break;
        }

        fpsSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                if (paramsSettingBean != null) {
                    // Progress bands are 0 to 9, 10 to 29, 30 to 59, 60 to 79 and 80 and up. For
                    // example, progress 50 is not below 30 but is below 60, so it sets 30 fps.
                    if (progress < 10) {
                        paramsSettingBean.compileFps = 24;
                    } else if (progress < 30) {
                        paramsSettingBean.compileFps = 25;
                    } else if (progress < 60) {
                        paramsSettingBean.compileFps = 30;
                    } else if (progress < 80) {
                        paramsSettingBean.compileFps = 50;
                    } else {
                        paramsSettingBean.compileFps = 60;
                    }

                    if (selectedCallback != null) {
                        selectedCallback.onFpsSelected(paramsSettingBean.compileFps);
                    }

                    updateFileSizeText();
                }
            }

            @Override
            public void onActionUp(BubbleSeekBar seekBar, int progress, float progressFloat) {
            }

            @Override
            public void onProgressFinished(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
            }
        });

        // At this point currentTime is still 0, so the text reads 0M until showAt supplies a
        // duration.
        updateFileSizeText();
    }

    private void updateFileSizeText() {
        if (fileSizeText != null && paramsSettingBean != null) {
            // Bitrate times the scaled duration, divided by 8. For example, bitrate 15 with
            // currentTime 10,000,000 gives 15 * 10 / 8 = 18.75, and the int cast shows "18M".
            float size = paramsSettingBean.compileBitrate * (currentTime / 1000000f) / 8;
            fileSizeText.setText("文件大小约为" + (int)size + "M");
        }
    }

    private void showNoticeDialog(String content) {
        // Both callbacks are empty, so closing the dialog has no effect on the panel or its
        // settings.
        InputDialog dialog = new InputDialog(getContext(), new InputDialog.InputCallback() {
            @Override
            public void cancel() {
            }

            @Override
            public void sure(String inputStr) {
            }
        }, InputDialog.DialogType.EXIT, false, false);

        dialog.setTitleText("注意事项？")
               .setMessageText(content)
               .setCancelText("我知道了");
        dialog.show();
    }

    // 回调接口定义
    public interface SelectedCallback {
        /**
         * Receives the label string chosen in the resolution listener, not the pixel value stored
         * in the bean.
         */
        void onResolutionSelected(String resolution);
        void onFpsSelected(int fps);
        /**
         * show and hide are called by showAt and hidePanel after the visibility has changed.
         */
        void show();
        void hide();
    }

    /**
     * May stay null; every call site checks it before use.
     */
    private SelectedCallback selectedCallback;
    public void setISelectedCallback(SelectedCallback callback) {
        this.selectedCallback = callback;
    }
}
