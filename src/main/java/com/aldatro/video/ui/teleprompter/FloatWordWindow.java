/*
 * Shows a word item in a draggable, resizable, rotatable overlay window and plays it by moving the
 * lyric view forward on a timer. The constructor inflates the layout and prepares square overlay
 * parameters. showWindow adds the root view to the WindowManager, binds the word once the inner
 * view attaches, and installs listeners that send play taps to togglePlayback and move, drag,
 * expand and rotate gestures into windowParams and the inner view's FrameLayout params. playing,
 * countDownTimer and lyricView are shared by togglePlayback, pause, resume and removeFromWindow,
 * and lyricView is set only by bindWord, so playback does nothing until a word is bound.
 */
package com.aldatro.video.ui.teleprompter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.WordsBean.WordItem;

public class FloatWordWindow {
    private final String TAG = FloatWordWindow.class.getSimpleName();
    private final Application appContext;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams windowParams;
    private final int screenWidth;
    private final int screenHeight;

    /**
     * rootView is what gets added to and removed from the WindowManager. floatWordView lives
     * inside it, and its window id is what showWindow checks to tell whether the window is already
     * shown.
     */
    private View rootView;
    /**
     * True while the countdown is running; it is changed only by togglePlayback and by the timer's
     * onFinish.
     */
    private boolean playing = false;
    private CountDownTimer countDownTimer;
    private LyricView lyricView;
    private FloatWordView floatWordView;
    /**
     * Side length of the square window, kept so onRotate can return to the starting size.
     */
    private int floatWidth = 0;
    /**
     * Last word passed to bindWord; the onStop callback sends it along with the intent.
     */
    private WordItem currentWordItem;

    public FloatWordWindow(Application context) {
        this.appContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.lay_word_float, null);
        floatWordView = rootView.findViewById(R.id.av_float_view);
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // The window starts as a square 80% of the screen width, e.g. 864 by 864 px on a 1080 px
        // wide display.
        floatWidth = (int) (screenWidth * 0.8f);
        // Only the width and height given here last; type, format and flags are all reassigned
        // below.
        windowParams = new WindowManager.LayoutParams(floatWidth, floatWidth,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Overlay type by API level: 26 and up require TYPE_APPLICATION_OVERLAY for app overlays,
        // 24–25 use TYPE_PHONE, 19–23 use TYPE_TOAST, and older releases use TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0新特性
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            }
        }
        // With no gravity, x and y offset the window's centre from the screen centre. That is why
        // the resize handlers shift x or y by half the size change to keep one edge in place.
        windowParams.gravity = Gravity.NO_GRAVITY;
        windowParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // NOT_FOCUSABLE leaves keyboard focus with the app underneath, and LAYOUT_NO_LIMITS lets
        // the window be dragged partly off screen.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL //  窗口之外的事件会发送给后面的窗口
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    }


    /**
     * Starts or stops playback and flips playing. Starting builds a new CountDownTimer for the
     * remaining time (total minus current), and every 10 ms it seeks the lyric view to the elapsed
     * time in seconds. For example, total 60000 and current 15000 give a 45000 ms timer, and at
     * millisUntilFinished 40000 it seeks to (60000 - 40000) / 1000 = 20. Stopping only cancels the
     * timer, so the lyric position stays and the next start continues from it.
     */
    private void togglePlayback() {
        // With no bound word this returns before playing is flipped, so the play button state
        // stays unchanged.
        if (lyricView == null) return;
        if (!playing) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            final long totalTime = lyricView.getTotalTime();
            long currentTime = lyricView.getCurrentTime();
            // A finished view is rewound to 0 first; otherwise the remaining time would be zero
            // and play would end at once.
            if (lyricView.isFinished()) {
                lyricView.seekTo(0, false);
                currentTime = 0;
            }
            countDownTimer = new CountDownTimer(totalTime - currentTime, 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    lyricView.seekTo((totalTime - millisUntilFinished) / 1000f, false);
                }

                @Override
                public void onFinish() {
                    // onFinish clears playing directly rather than through togglePlayback, so the
                    // next tap goes through the start branch again.
                    playing = false;
                    floatWordView.setPlaying(playing);
                }
            };
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
        // The flip comes after the branch, and the start below depends on the new value.
        playing = !playing;
        floatWordView.setPlaying(playing);
        if (playing) {
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        }
    }


    /**
     * Pauses first so the timer stops seeking a view that is leaving the window. The non-null
     * window id means the view is attached, which keeps removeView from being called on a view the
     * WindowManager does not hold, where it would throw.
     */
    public void removeFromWindow() {
        pause();
        if (windowManager != null && rootView != null && rootView.getWindowId() != null) {
            windowManager.removeView(rootView);
        }
    }

    /**
     * Stores the word for onStop and gives it to the view. It then fetches the lyric view from
     * floatWordView before refreshLyrics, because that call takes the lyric view and
     * togglePlayback reads it afterwards.
     */
    public void bindWord(WordItem wordItem) {
        this.currentWordItem = wordItem;
        floatWordView.setWordItem(wordItem);
        this.lyricView = this.floatWordView.getLvWords();
        floatWordView.refreshLyrics(lyricView, wordItem, true);
    }

    /**
     * The view receives the word here and again inside bindWord, which also refreshes the lyrics
     * and the cached lyric view.
     */
    public void updateWord(WordItem wordItem) {
        floatWordView.setWordItem(wordItem);
        bindWord(wordItem);
    }

    public void showWindow(WordItem wordItem) {
        try {
            // The view is added only while detached. Listeners are installed on each add, and
            // onStop opens the word that was bound last.
            if (windowManager != null && floatWordView != null && floatWordView.getWindowId() == null) {
                windowManager.addView(rootView, windowParams);
                // bindWord runs from the attach callback rather than straight after addView. The
                // listener removes itself, so it acts for this add only and later attaches do not
                // rebind the word this closure captured.
                floatWordView.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        bindWord(wordItem);
                        floatWordView.removeOnAttachStateChangeListener(this);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                floatWordView.setOnPlayClickListener(new FloatWordView.PlaybackListener() {
                    @Override
                    public void onPlay() {
                        togglePlayback();
                    }

                    @Override
                    public void onStop() {
                        Intent intent = new Intent(appContext, AddWordActivity.class);
                        // NEW_TASK is needed to start an activity from the Application context,
                        // and SINGLE_TOP reuses AddWordActivity when it is already on top rather
                        // than stacking another copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tag_word_refresh", true);
                        intent.putExtra("tag_word_item", currentWordItem);
                        appContext.startActivity(intent);
                    }
                });
                floatWordView.setOnControlListener(new FloatWordView.ControlListener() {
                    @Override
                    public void onMove(float offsetX, float offsetY) {
                        // Each move adds the finger offset to the position, and the int cast drops
                        // any fraction on every call.
                        windowParams.x = (int) (windowParams.x + offsetX);
                        windowParams.y = (int) (windowParams.y + offsetY);
                        windowManager.updateViewLayout(rootView, windowParams);
                    }

                    @Override
                    public void onOptionsToggled(boolean expand, float offset) {
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) floatWordView.getLayoutParams();
                        if (!expand) {
                            switch (floatWordView.getControlRotation()) {
                                case 90:
                                    windowParams.width = (int) (windowParams.width - offset);
                                    windowParams.x = (int) (windowParams.x + offset / 2);
                                    break;
                                case 180:
                                    windowParams.height = (int) (windowParams.height - offset);
                                    windowParams.y = (int) (windowParams.y + offset / 2);
                                    flp.height = (int) (flp.height - offset);
                                    break;
                                case 270:
                                    windowParams.width = (int) (windowParams.width - offset);
                                    windowParams.x = (int) (windowParams.x - offset / 2);
                                    break;
                                case 0:
                                default:
                                    windowParams.height = (int) (windowParams.height - offset);
                                    flp.height = (int) (flp.height - offset);
                                    windowParams.y = (int) (windowParams.y - offset / 2);
                                    break;
                            }
                        } else {
                            switch (floatWordView.getControlRotation()) {
                                case 90:
                                    windowParams.width = (int) (windowParams.width + offset);
                                    windowParams.x = (int) (windowParams.x - offset / 2);
                                    break;
                                case 180:
                                    windowParams.height = (int) (windowParams.height + offset);
                                    windowParams.y = (int) (windowParams.y - offset / 2);
                                    flp.height = (int) (flp.height + offset);
                                    break;
                                case 270:
                                    windowParams.width = (int) (windowParams.width + offset);
                                    windowParams.x = (int) (windowParams.x + offset / 2);
                                    break;
                                case 0:
                                default:
                                    windowParams.height = (int) (windowParams.height + offset);
                                    flp.height = (int) (flp.height + offset);
                                    windowParams.y = (int) (windowParams.y + offset / 2);
                                    break;
                            }
                        }
                        floatWordView.setLayoutParams(flp);
                        windowManager.updateViewLayout(rootView, windowParams);
                        // For 90 and 270 this call is what resizes the inner view, since the
                        // branches above changed only the window width.
                        onDrag(0, 0);//按当前旋转角度重新同步控件尺寸
                    }

                    @Override
                    public void onDrag(float offsetX, float offsetY) {
                        int oldWidth = windowParams.width;
                        int oldHeight = windowParams.height;
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) floatWordView.getLayoutParams();
                        switch (floatWordView.getControlRotation()) {
                            case 90:
                                windowParams.width = (int) (windowParams.width - offsetX);
                                windowParams.height = (int) (windowParams.height + offsetY);
                                windowParams.x = (int) (windowParams.x + (oldWidth - windowParams.width) / 2f);
                                windowParams.y = (int) (windowParams.y - (oldHeight - windowParams.height) / 2f);
                                flp.height = windowParams.width;
                                flp.width = windowParams.height;
                                flp.leftMargin = (int) ((windowParams.width - flp.width) / 2f);
                                flp.topMargin = (int) ((windowParams.height - flp.height) / 2f);
                                floatWordView.setLayoutParams(flp);
                                windowManager.updateViewLayout(rootView, windowParams);
                                break;
                            case 180:
                                windowParams.width = (int) (windowParams.width - offsetX);
                                windowParams.height = (int) (windowParams.height - offsetY);
                                windowParams.x = (int) (windowParams.x + (oldWidth - windowParams.width) / 2f);
                                windowParams.y = (int) (windowParams.y + (oldHeight - windowParams.height) / 2f);
                                flp.height = windowParams.height;
                                flp.width = windowParams.width;
                                flp.leftMargin = 0;
                                flp.topMargin = 0;
                                floatWordView.setLayoutParams(flp);
                                windowManager.updateViewLayout(rootView, windowParams);
                                break;
                            case 270:
                                windowParams.width = (int) (windowParams.width + offsetX);
                                windowParams.height = (int) (windowParams.height - offsetY);
                                windowParams.x = (int) (windowParams.x - (oldWidth - windowParams.width) / 2f);
                                windowParams.y = (int) (windowParams.y + (oldHeight - windowParams.height) / 2f);
                                flp.height = windowParams.width;
                                flp.width = windowParams.height;
                                flp.leftMargin = (int) ((windowParams.width - flp.width) / 2f);
                                flp.topMargin = (int) ((windowParams.height - flp.height) / 2f);
                                floatWordView.setLayoutParams(flp);
                                windowManager.updateViewLayout(rootView, windowParams);
                                break;
                            case 0:
                            default:
                                windowParams.width = (int) (windowParams.width + offsetX);
                                windowParams.height = (int) (windowParams.height + offsetY);
                                windowParams.x = (int) (windowParams.x - (oldWidth - windowParams.width) / 2f);
                                windowParams.y = (int) (windowParams.y - (oldHeight - windowParams.height) / 2f);
                                flp.height = windowParams.height;
                                flp.width = windowParams.width;
                                flp.leftMargin = 0;
                                flp.topMargin = 0;
                                floatWordView.setLayoutParams(flp);
                                windowManager.updateViewLayout(rootView, windowParams);
                                break;
                        }
                    }

                    @Override
                    public void onRotate(int progress) {
                        // Resets the window and inner view to the starting square and clears the
                        // margins, so each rotation starts from the same size regardless of
                        // earlier drags or expands.
                        windowParams.width = floatWidth;
                        windowParams.height = floatWidth;
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) floatWordView.getLayoutParams();
                        flp.leftMargin = 0;
                        flp.topMargin = 0;
                        flp.width = floatWidth;
                        flp.height = floatWidth;
                        floatWordView.setLayoutParams(flp);
                        windowManager.updateViewLayout(rootView, windowParams);
                        floatWordView.setRotation(progress);//控件自己转
                    }
                });
            } else if (floatWordView != null) {
                // When the view is already attached, only the word is rebound. The listeners keep
                // those from the earlier add.
                floatWordView.setWordItem(wordItem);
                updateWord(wordItem);
            }
        } catch (Exception e) {
            // If adding or updating the window throws, for example when overlay permission is
            // missing, the error is only logged.
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Toggles only when stopped, so repeated calls do nothing more.
     */
    public void resume() {
        if(!playing){
            togglePlayback();
        }
    }

    /**
     * Toggles only while playing; removeFromWindow relies on this to stop the timer.
     */
    public void pause() {
        if(playing){
            togglePlayback();
        }
    }
}
