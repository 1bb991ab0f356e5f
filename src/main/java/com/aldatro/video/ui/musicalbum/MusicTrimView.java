/*
 * Draws a two-handle trim slider for a music selection and keeps musicContext.trimRange, a pair of
 * fractions from 0 to 1, in step with the handles. All child views are built in code. initViews
 * creates the track, selected bar, handles and time labels. layoutViews places them once both the
 * view width and musicContext are known, through onSizeChanged or setMusicContext. Dragging a
 * handle moves it, writes the new fraction to trimRange and calls updateLabels to move the labels
 * and the highlighted bar; lifting the finger fires ChangedCallback. Positions are left margins in
 * pixels inside a track inset by sidePadding on each side.
 */
package com.aldatro.video.ui.musicalbum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Range;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.aldatro.video.R;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.utils.TimeFormatUtils;

public class MusicTrimView extends LinearLayout {

    private int viewWidth = 0;
    private int viewHeight = 0;
    private TextView track;
    private TextView selectedRange;
    private TextView lowerHandle;
    private TextView upperHandle;
    private TextView lowerLabel;
    private TextView upperLabel;
    RelativeLayout contentLayout;
    FrameLayout trackContainer;
    FrameLayout labelContainer;
    /**
     * Handle diameter in pixels. Handles are placed by their left edge, so half of this is added
     * or subtracted to centre them on a track position.
     */
    private int handleSize = 50;
    /**
     * Track length in pixels, set in layoutViews as viewWidth minus sidePadding on both sides;
     * every conversion between fractions and pixels multiplies or divides by it. It is 0 until the
     * first layout.
     */
    private int trackWidth = 0;
    /**
     * Pixel inset of the track from each side, which leaves room for handles and labels that reach
     * past the track ends.
     */
    private int sidePadding = 150;
    /**
     * The touch listeners and updateLabels read this without a null check. While it is null,
     * layoutViews attaches no children, so there are no handles to touch.
     */
    public MusicAlbumActivity.MusicSelection musicContext;
    private ChangedCallback changedCallback;

    public MusicTrimView(Context context) {
        this(context, null);
        initViews();
    }

    public MusicTrimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicTrimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyles(attrs, defStyleAttr);
        initViews();
    }

    /**
     * On ACTION_DOWN each handle records the raw screen X and its own left margin. Each move then
     * sets the margin to that start plus the finger's raw offset, so the drag follows the finger
     * even though the handle moves under it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListeners() {
        this.lowerHandle.setOnTouchListener(new OnTouchListener() {
            private float downX;
            private int startMargin;
            public boolean onTouch(View view, MotionEvent event) {
                FrameLayout.LayoutParams lowerParams = (FrameLayout.LayoutParams) MusicTrimView.this.lowerHandle.getLayoutParams();
                FrameLayout.LayoutParams upperParams = (FrameLayout.LayoutParams) MusicTrimView.this.upperHandle.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.downX = event.getRawX();
                        this.startMargin = lowerParams.leftMargin;
                        break;
                    // Release fires the change callback, if one is set, once per drag rather than
                    // on every move.
                    case MotionEvent.ACTION_UP:
                        if (changedCallback!= null) {
                            changedCallback.onChanged();
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = event.getRawX() - this.downX;
                        float newMargin = deltaX + startMargin;
                        // Keeps the lower handle's centre between the track start, margin
                        // -handleSize/2, and the upper handle's margin; it can meet the upper
                        // handle but not pass it. With handleSize 50, a drag to margin -60 stops
                        // at -25.
                        lowerParams.leftMargin = (int) Math.min(Math.max((float) (-MusicTrimView.this.handleSize) / 2.0f, newMargin), (float) upperParams.leftMargin);
                        MusicTrimView.this.lowerHandle.setLayoutParams(lowerParams);
                        // Converts the handle centre back to a fraction: on a 780-pixel track,
                        // margin 170 gives (170 + 25) / 780 = 0.25.
                        float value = ((float) lowerParams.leftMargin + ((float) MusicTrimView.this.handleSize) / 2.0f) / ((float) MusicTrimView.this.trackWidth);
                        // Only the lower bound changes, floored at 0; the upper bound is taken
                        // from the current range.
                        musicContext.trimRange = new Range<>(Math.max(value, 0.0f), musicContext.trimRange.getUpper());
                        MusicTrimView.this.updateLabels();
                }
                return true;
            }
        });
        this.upperHandle.setOnTouchListener(new OnTouchListener() {
            private float downX;
            private int startMargin;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FrameLayout.LayoutParams lowerParams = (FrameLayout.LayoutParams) MusicTrimView.this.lowerHandle.getLayoutParams();
                FrameLayout.LayoutParams upperParams = (FrameLayout.LayoutParams) MusicTrimView.this.upperHandle.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.downX = event.getRawX();
                        this.startMargin = upperParams.leftMargin;
                        break;
                    // Same release handling as the lower handle: one callback per drag.
                    case MotionEvent.ACTION_UP:
                        if (changedCallback!= null) {
                            changedCallback.onChanged();
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = event.getRawX() - this.downX;
                        float newMargin = deltaX + startMargin;
                        // Keeps the upper handle between the lower handle's margin and trackWidth
                        // - handleSize/2, where its centre is at the track end. On a 780-pixel
                        // track the limit is margin 755, which maps to (755 + 25) / 780 = 1.0.
                        upperParams.leftMargin = (int) Math.max(Math.min((float)MusicTrimView.this.trackWidth - (float)MusicTrimView.this.handleSize / 2.0f, newMargin), (float)lowerParams.leftMargin);
                        MusicTrimView.this.upperHandle.setLayoutParams(upperParams);
                        float value = ((float)upperParams.leftMargin + (float)MusicTrimView.this.handleSize / 2.0f) / (float)MusicTrimView.this.trackWidth;
                        // Keeps the lower bound and caps the new upper fraction at 1.
                        musicContext.trimRange = new Range<>(musicContext.trimRange.getLower(), Math.min(value, 1.0f));
                        MusicTrimView.this.updateLabels();
                    default :
                }
                return true;
            }
        });
    }

    private GradientDrawable createHandleBackground(float radius) {
        GradientDrawable background = new GradientDrawable();
        // GradientDrawable.OVAL gives a round handle.
        background.setShape(GradientDrawable.OVAL);
        background.setCornerRadius(radius);
        background.setColor(this.getResources().getColor(R.color.white));
        return background;
    }

    /**
     * Creates the child views without attaching them; layoutViews adds them to containers later. A
     * colour of -1 is opaque white as an ARGB int, and the labels are single-line at 8sp.
     */
    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.track = new TextView(this.getContext());
        this.track.setBackgroundColor(-1);
        this.selectedRange = new TextView(this.getContext());
        this.selectedRange.setBackgroundColor(ColorUtils2.parseColor("#E75863"));
        this.lowerHandle = new TextView(this.getContext());
        this.lowerHandle.setBackgroundColor(-1);
        this.upperHandle = new TextView(this.getContext());
        this.upperHandle.setBackgroundColor(-1);
        this.lowerLabel = new TextView(this.getContext());
        this.lowerLabel.setTextColor(-1);
        this.lowerLabel.setTextSize(8.0f);
        this.lowerLabel.setLines(1);

        this.upperLabel = new TextView(this.getContext());
        this.upperLabel.setTextColor(-1);
        this.upperLabel.setTextSize(8.0f);
        this.upperLabel.setLines(1);
        this.setupTouchListeners();
    }

    /**
     * Rebuilds the whole slider. The old containers are emptied first because the track, bar,
     * handle and label views are reused, and a view that still has a parent cannot be added to
     * another. With no musicContext it stops after clearing, which leaves the view empty.
     */
    private void layoutViews() {
        if (this.trackContainer != null) {
            this.trackContainer.removeAllViews();
        }
        if (labelContainer != null) {
            labelContainer.removeAllViews();
        }
        if (this.contentLayout != null) {
            this.contentLayout.removeAllViews();
        }
        this.removeAllViews();
        
        // Clipping is turned off at every level so that handles and labels extending past the
        // track or their containers stay visible.
        this.setClipChildren(false);
        if (musicContext == null) {
            return;
        }
        this.contentLayout = new RelativeLayout(this.getContext());
        this.contentLayout.setClipChildren(false);
        LinearLayout.LayoutParams contentParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER_VERTICAL;
        this.addView(this.contentLayout, contentParams);
        
        this.trackContainer = new FrameLayout(this.getContext());
        this.trackContainer.setClipChildren(false);
        // Gives the track container an id so the label container can be placed below it.
        this.trackContainer.setId(com.aldatro.video.R.id.container);
        RelativeLayout.LayoutParams trackParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        trackParams.leftMargin = this.sidePadding;
        trackParams.rightMargin = this.sidePadding;
        this.contentLayout.addView(this.trackContainer, trackParams);
        
        FrameLayout.LayoutParams trackLineParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
        trackLineParams.gravity = Gravity.CENTER_VERTICAL;
        this.trackContainer.addView(this.track, trackLineParams);
        
        // Example: a 1080-pixel view gives trackWidth 1080 - 2 * 150 = 780; with trimRange 0.25 to
        // 0.75, the highlighted bar starts at 195 and is 390 wide.
        this.trackWidth = this.viewWidth - this.sidePadding * 2;
        int selectedLeft = (int)((float)(this.trackWidth) * musicContext.trimRange.getLower().floatValue());
        int selectedWidth = (int)((float)(this.trackWidth) * (musicContext.trimRange.getUpper().floatValue() - musicContext.trimRange.getLower().floatValue()));
        // The MATCH_PARENT width is replaced below by the computed bar width.
        FrameLayout.LayoutParams rangeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
        rangeParams.gravity = Gravity.CENTER_VERTICAL;
        rangeParams.leftMargin = selectedLeft;
        rangeParams.width = selectedWidth;
        this.trackContainer.addView(this.selectedRange, rangeParams);

        FrameLayout.LayoutParams lowerParams = new FrameLayout.LayoutParams(this.handleSize, this.handleSize);
        lowerParams.gravity = Gravity.CENTER_VERTICAL;
        // Shifted left by half the handle size so the handle's centre sits on the range start: 195
        // - 25 = 170 in the example.
        lowerParams.leftMargin = (selectedLeft - this.handleSize / 2);
        this.lowerHandle.setBackground(this.createHandleBackground((float)this.handleSize / 2.0F));
        this.trackContainer.addView(this.lowerHandle, lowerParams);
        
        int rightHandleLeft = (int)((float)(this.trackWidth) * musicContext.trimRange.getUpper().floatValue());
        FrameLayout.LayoutParams upperParams = new FrameLayout.LayoutParams(this.handleSize, this.handleSize);
        upperParams.gravity = Gravity.CENTER_VERTICAL;
        // Centred on the range end in the same way: 585 - 25 = 560 in the example.
        upperParams.leftMargin = (rightHandleLeft - this.handleSize / 2);
        this.upperHandle.setBackground(this.createHandleBackground((float)this.handleSize / 2.0F));
        this.trackContainer.addView(this.upperHandle, upperParams);

        this.labelContainer = new FrameLayout(this.getContext());
        this.labelContainer.setClipChildren(false);
        RelativeLayout.LayoutParams labelContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sits 10 pixels below the track container and, unlike the track, has no side margins.
        labelContainerParams.topMargin = 10;
        labelContainerParams.addRule(RelativeLayout.BELOW, com.aldatro.video.R.id.container);
        this.contentLayout.addView(this.labelContainer, labelContainerParams);
        
        FrameLayout.LayoutParams lowerLabelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These starting margins are replaced by updateLabels at the end of this method.
        lowerLabelParams.leftMargin = (int)((float)(this.trackWidth) * musicContext.trimRange.getLower().floatValue());
        this.labelContainer.addView(this.lowerLabel, lowerLabelParams);
        
        FrameLayout.LayoutParams upperLabelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        upperLabelParams.leftMargin = (int)((float)(this.trackWidth) * musicContext.trimRange.getUpper().floatValue());
        this.labelContainer.addView(this.upperLabel, upperLabelParams);
        
        this.updateLabels();
    }

    private void readStyles(AttributeSet attrs, int defStyleAttr) {
        TypedArray styles = this.getContext().getTheme().obtainStyledAttributes(attrs, com.aldatro.video.R.styleable.RulerView, defStyleAttr, 0);
        styles.recycle();
    }
    

    /**
     * Positions the labels and the highlighted bar from trimRange. The labels live in a container
     * without the track's side inset, so sidePadding is added to line them up with the handle
     * centres.
     */
    private void updateLabels() {
        int startMargin = (int)((float)(this.trackWidth) * musicContext.trimRange.getLower().floatValue());
        int endMargin = (int)((float)(this.trackWidth) * musicContext.trimRange.getUpper().floatValue());
        int startMarginWithPadding = startMargin + this.sidePadding;
        int endMarginWithPadding = endMargin + this.sidePadding;
        // Label texts change only when the duration is non-zero; the trim times are divided by
        // 1000 before being formatted as a clock.
        if (musicContext.durationMs != 0L) {
            this.lowerLabel.setText(TimeFormatUtils.formatClock(musicContext.getTrimStartTime() / 1000));
            this.upperLabel.setText(TimeFormatUtils.formatClock(musicContext.getTrimEndTime() / 1000));
        }
        FrameLayout.LayoutParams lowerParams = (FrameLayout.LayoutParams) this.lowerLabel.getLayoutParams();
        FrameLayout.LayoutParams upperParams = (FrameLayout.LayoutParams) this.upperLabel.getLayoutParams();
        float lowerLabelWidth = this.lowerLabel.getPaint().measureText(this.lowerLabel.getText().toString());
        float upperLabelWidth = this.upperLabel.getPaint().measureText(this.upperLabel.getText().toString());
        // If the gap between handle centres is less than half of both label widths added together,
        // centred labels would overlap, so they are set back to back around the midpoint instead.
        // With 60-pixel labels and centres at 300 and 340, the gap of 40 is under 60, so the lower
        // label spans 260 to 320 and the upper one starts at 320. Centres at 300 and 400 give
        // margins 270 and 370.
        if ((float)(endMarginWithPadding - startMarginWithPadding) < lowerLabelWidth / 2.0F + upperLabelWidth / 2.0F) {
            int centerX = startMarginWithPadding + (endMarginWithPadding - startMarginWithPadding) / 2;
            lowerParams.leftMargin = (int)((float)centerX - lowerLabelWidth);
            upperParams.leftMargin = centerX;
        } else {
            lowerParams.leftMargin = (int)((float)startMarginWithPadding - lowerLabelWidth / 2.0F);
            upperParams.leftMargin = (int)((float)endMarginWithPadding - upperLabelWidth / 2.0F);
        }

        this.lowerLabel.setLayoutParams(lowerParams);
        this.upperLabel.setLayoutParams(upperParams);
        // The bar is recomputed in the same way as in layoutViews, so it follows a dragged handle.
        int selectedLeft = (int)((float)(this.trackWidth) * musicContext.trimRange.getLower().floatValue());
        int selectedWidth = (int)((float)(this.trackWidth) * (musicContext.trimRange.getUpper().floatValue() - musicContext.trimRange.getLower().floatValue()));
        FrameLayout.LayoutParams selectedRangeParams = (FrameLayout.LayoutParams) this.selectedRange.getLayoutParams();
        selectedRangeParams.leftMargin = selectedLeft;
        selectedRangeParams.width = selectedWidth;
        this.selectedRange.setLayoutParams(selectedRangeParams);
    }

    /**
     * The slider is rebuilt from the new width whenever the view's size changes, and also when the
     * music context is set after sizing.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.viewWidth = width;
        this.viewHeight = height;
        this.layoutViews();
    }

    public void setChangedCallback(ChangedCallback callback) {
        this.changedCallback = callback;
    }

    /**
     * Before the first size arrives only the field is stored; onSizeChanged does the build then.
     */
    public void setMusicContext(MusicAlbumActivity.MusicSelection musicContext) {

        this.musicContext = musicContext;
        if (this.viewWidth > 0) {
            this.layoutViews();
        }
        this.requestLayout();
    }


    /**
     * Carries no values; read musicContext.trimRange for the new range.
     */
    public interface ChangedCallback {
        public void onChanged();
    }

}
