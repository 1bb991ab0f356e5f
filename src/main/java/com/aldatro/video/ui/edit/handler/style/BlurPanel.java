/*
 * Lets the user set how strongly the canvas background is blurred, using a seek bar that runs from
 * 0 to 100. initViews reads the stored factor, which is a fraction from 0 to 1, from the
 * composition's background environment and shows it as a percentage. While the user drags, only
 * the labels change. On release, the listener gets the percentage, the environment stores percent
 * / 100, and a debounced runnable on the main thread applies the background and ends the edit.
 * initViews must run before anything else, because the view fields stay null until then.
 */
package com.aldatro.video.ui.edit.handler.style;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.handler.CanvasBackgroundHandler;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.utils.MainThreadHelper;
import com.widget.BubbleSeekBar;

/**
 * 自定义模糊效果面板：
 * <p>
 * 提供针对画布背景的模糊程度调节功能。
 */
public class BlurPanel {

  protected JFTBaseActivity activity;
  protected View view;
  private BubbleSeekBar seekBar;
  private TextView leftText;
  private TextView rightText;
  private TextView valueText;
  private BlurChangeListener listener;
  private com.aldatro.video.ui.edit.handler.CanvasBackgroundHandler editor;

  public BlurPanel(JFTBaseActivity activity, View view,
      com.aldatro.video.ui.edit.handler.CanvasBackgroundHandler editor,
      BlurChangeListener listener) {
    this.activity = activity;
    this.view = view;
    this.editor = editor;
    this.listener = listener;
    this.editor = editor;
  }

  @SuppressLint("SetTextI18n")
  /**
   * 根据模糊值更新文字标签的权重与展示。
   *
   * @param value 当前模糊百分比
   */
  private void updateWeights(float value) {
    // The two side labels share the row by weight, and their weights always add up to 100. For
    // example, 30 gives the left label 30 and the right label 70. The cast cuts off the fraction,
    // so 45.7 shows as "45%".
    LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftText.getLayoutParams();
    leftParams.weight = value;
    leftText.setLayoutParams(leftParams);
    LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightText.getLayoutParams();
    rightParams.weight = (100 - value);
    rightText.setLayoutParams(rightParams);
    valueText.setText((int) value + "%");
  }

  /**
   * One shared instance, so that the cancel call in the release handler can find and drop a
   * pending post. applyBackground must run before finishEdit so the edit ends with the new factor
   * in place.
   */
  private Runnable applyRunnable = new Runnable() {
    @Override
    public void run() {
      editor.getEditor().applyBackground();
      editor.finishEdit();
    }
  };

  /**
   * 初始化模糊强度控件并绑定监听器。
   */
  public void initViews() {
    leftText = view.findViewById(R.id.left_text_view);
    valueText = view.findViewById(R.id.value_text_view);
    rightText = view.findViewById(R.id.right_text_view);
    seekBar = view.findViewById(R.id.seek_bar);
    // The listener below captures this environment object and writes its new factor into it. The
    // stored factor is scaled by 100 for display, so 0.25 shows as 25.
    MediaAssetsComposition.BackgroundEnv backgroundEnv = editor.getComposition2().getBackgroundEnv();
    seekBar.setProgress(backgroundEnv.getFactor() * 100);
    valueText.setText(backgroundEnv.getFactor() * 100 + "");
    updateWeights(backgroundEnv.getFactor() * 100);
    // Turned on when the panel opens, before the listener is attached. Nothing in this class turns
    // it off.
    backgroundEnv.realtimeBlur = true;
    seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
      @SuppressLint("SetTextI18n")
      @Override
      /**
       * 实时拖动过程中的数值展示处理。
       *
       * @param bubbleSeekBar 拖动条组件
       * @param progress      当前整数进度
       * @param progressFloat 当前浮点进度
       * @param fromUser      是否由用户触发
       */
      public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat,
          boolean fromUser) {
        super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
        // updateWeights on the next line replaces this raw float text with a whole-number
        // percentage.
        valueText.setText(progressFloat + "");
        updateWeights(progressFloat);
      }

      @Override
      public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        super.getProgressOnActionUp(bubbleSeekBar, progress, progressFloat);
        // The listener gets the percentage (0 to 100), but the environment stores a fraction.
        // Releasing at 40 reports 40 and stores 0.4.
        if (listener != null) {
          listener.onBlurChanged(progressFloat);
        }
        backgroundEnv.factor = progressFloat / 100;
        // Cancelling before posting with a 10 ms delay means several releases close together lead
        // to a single applyBackground.
        MainThreadHelper.getInstance().cancel(applyRunnable);
        MainThreadHelper.getInstance().runOnMainDelayed(applyRunnable, 10);
      }

      @Override
      public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat,
          boolean fromUser) {
        super.getProgressOnFinally(bubbleSeekBar, progress, progressFloat, fromUser);
      }
    });
    // Runs once at setup, separately from the finishEdit call in the debounced apply.
    editor.finishEdit();
  }

  /**
   * 模糊值变更监听器。
   */
  public interface BlurChangeListener {
    /**
     * 模糊百分比回调。
     *
     * @param percent 模糊百分比
     */
    void onBlurChanged(float percent);
  }
}
