/*
 * Plays a GIF decoded into an android.graphics.Movie, scaled to the view's width and centered.
 * onMeasure sets the scale and height from the movie's aspect ratio, and onLayout computes the
 * centering offsets. onDraw picks the current frame from elapsed uptime and re-invalidates the
 * view each frame while it is running and visible. The visibility, window and screen-state
 * callbacks update the visible flag that gates this redraw loop, and setPaused freezes playback or
 * resumes it from the frame shown.
 */
package com.base.uimondule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gif 图片展示控件
 *
 */
public class MyGifView extends View {
    /**
     * 图片
     */
    private Movie movie;
    /**
     * 图片流的资源id
     */
    private int movieResId = R.raw.loading_gif;

    /**
     * 动画开始时间
     */
    private long startTime;

    /**
     * 动画执行的时间
     */
    private int movieTime = 0;

    /**
     * X坐标偏移量
     */
    private float offsetX;

    /**
     * y坐标偏移量
     */
    private float offsetY;

    /**
     * 缩放比
     */
    private float scale;
    /**
     * 是否可见
     */
    private boolean visible = true;

    /**
     * 是否暂停
     */
    private volatile boolean paused = false;

    /**
     * 控件宽度
     */
    private int viewWidth;
    /**
     * 控件高度
     */
    private int viewHeight;

    public MyGifView(Context context) {
        this(context, null);
    }

    public MyGifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * 获取图片
     *
     * @return
     */
    public Movie getMovie() {
        return movie;
    }

    @SuppressLint("NewApi")
    private void initView(
            Context context,
            AttributeSet attrs,
            int defStyle
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Movie frames are drawn on a software layer, and the version check skips the call on
            // platforms that lack setLayerType.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.gif_view);
        // Without the attribute the bundled loading animation is used, so a movie is decoded even
        // when attrs is null.
        movieResId = typedArray.getResourceId(R.styleable.gif_view_gir_resource, R.raw.loading_gif);
        typedArray.recycle();
        paused = false;

        if (movieResId != -1) {
            movie = Movie.decodeStream(getResources().openRawResource(movieResId));
        }
    }

    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();
        // A startTime of 0 means playback has not started, so the first drawn frame becomes time
        // zero.
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        if (duration == 0) {
            // A duration of 0 is replaced with 1000 ms so the modulo below never divides by zero.
            duration = 1000;
        }

        // Elapsed time wraps around the loop; for example, a duration of 800 ms with 2000 ms
        // elapsed gives a frame time of 400.
        movieTime = (int) ((now - startTime) % duration);
    }

    private void drawMovie(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save();
        canvas.scale(scale, scale);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Offsets are in view pixels, so dividing by scale keeps them correct after the canvas is
        // scaled; for example, offsetX 20 at scale 2 is drawn at 10 movie units, which is 20
        // pixels on screen.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                updateMovieTime();
                drawMovie(canvas);
                invalidateView();
            } else {
                drawMovie(canvas);
            }
        }
    }

    @SuppressLint("NewApi")
    private void invalidateView() {
        // A hidden view schedules no further frames, so the loop stops until a visibility callback
        // or setPaused asks for a redraw.
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centers the drawing when the assigned size exceeds the measured one. Normally the widths
        // match, so only a taller assigned height gives a nonzero offsetY.
        offsetX = (getWidth() - viewWidth) / 2f;
        offsetY = (getHeight() - viewHeight) / 2f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            final int movieWidth = movie.width();
            final int movieHeight = movie.height();
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // The scale maps the movie's width to the spec's width whatever its mode, and the
            // height spec is ignored; for example, a 200x100 movie in 400 px gets scale 2 and
            // height 200.
            scale = 1f / ((float) movieWidth / width);
            viewWidth = width;
            viewHeight = (int) (movieHeight * scale);
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        invalidateView();
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    /**
     * 设置图片
     *
     * @param movie
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
        // requestLayout makes onMeasure recompute the scale and size for the new movie.
        requestLayout();
    }

    /**
     * 设置图片资源
     *
     * @param movieResId
     */
    public void setMovieResource(int movieResId) {
        this.movieResId = movieResId;
        movie = Movie.decodeStream(getResources().openRawResource(this.movieResId));
        requestLayout();
    }

    /**
     * 设置动画执行的时间
     */
    public void setMovieTime(int movieTime) {
        // While running, the next onDraw overwrites this value from the clock, so it only takes
        // effect while paused.
        this.movieTime = movieTime;
        invalidate();
    }

    /**
     * 是否暂停
     *
     * @param paused
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!this.paused) {
            // Backdates startTime so playback resumes at the frame it paused on; for example,
            // pausing at 300 ms and resuming at uptime 10000 gives a startTime of 9700.
            startTime = SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }
}
