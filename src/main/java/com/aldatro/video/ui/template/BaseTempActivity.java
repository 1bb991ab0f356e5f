/*
 * Lets the user select a replaceable text entity on a live preview and then move, scale or rotate
 * it. Taps reach selectEntityAt from the container listener and from LayoutTouchListener through
 * TapGestureListener; it hit-tests only entities that entityFilter shows as visible at the current
 * playback time. Gestures from dragLayout and rlDragParent go to applyTransform or the move
 * handler, which change the entity's timeline effect through KeyframeEditor, call
 * refreshEntityRect to reposition the overlay, then redraw the timeline. Subclasses must assign
 * player, mediaComposition and timelinePanel before touches or events arrive, because several
 * paths dereference them without checks.
 */
package com.aldatro.video.ui.template;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.TemplateEditHandlerHost;
import com.aldatro.video.utils.MainThreadHelper;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsTimelineVideoFx;

import java.util.List;

public class BaseTempActivity extends JFTBaseActivity {
    @BindView(R.id.liveWindow)
    NvsLiveWindowExt mLiveWindow;
    @BindView(R.id.rlYCenter)
    View rlYCenter;
    @BindView(R.id.rlXCenter)
    View rlXCenter;
    @BindView(R.id.rlDragParent)
    TransformView rlDragParent;
    @BindView(R.id.dragLayout)
    DragLayout dragLayout;

    /**
     * While true, applyTransform drops all input; it is set only by the snap-to-zero branch and
     * cleared 500 ms later on the main thread.
     */
    protected boolean transforming;
    /**
     * The entity gestures act on; null means no selection, and in that case the tap and clear
     * paths hide rlDragParent.
     */
    protected VideoTextEntity selectedTextEntity;
    protected TemplateMediaAssetsComposition mediaComposition;
    protected TemplateEditHandlerHost timelinePanel;
    protected TemplatePlayer player;

    /**
     * Accepts a text entity only while the current position lies inside its time range, with both
     * ends inclusive: a range of 1000 to 2000 accepts position 2000. Any other object is tested
     * against a newly constructed TimeRange.
     */
    protected KeyframeEditor.ItemFilter entityFilter = new KeyframeEditor.ItemFilter() {
        @Override
        public boolean accept(Object object) {
            TimeRange timeRange = new TimeRange();
            if (object instanceof VideoTextEntity) {
                timeRange = player.getTextTimeRange((VideoTextEntity) object);
            }
            long currentTime = player.getCurrentPosition();
            return timeRange.getStartTimeL() <= currentTime && timeRange.getEndTimeL() >= currentTime;
        }
    };

    /**
     * left and top shift the tap into live-window coordinates. Tapping the entity that is already
     * selected shows the overlay again and passes the entity to timelinePanel. Tapping a different
     * entity only switches the selection. Tapping empty space clears the selection and stops the
     * timeline handlers.
     */
    final void selectEntityAt(MotionEvent event, int left, int top) {
        List<VideoTextEntity> fonts = mediaComposition.getReplaceableTextEntity();
        // With no replaceable text the tap is ignored and any current selection stays as it is.
        if (fonts.isEmpty()) {
            return;
        }
        Point point = new Point(event.getX() - left, event.getY() - top);
        // The hit test uses the live window's current size, so it only gives sensible results
        // after the window has been laid out.
        VideoTextEntity entity = KeyframeEditor.findTextEntityAt(fonts, point,
                new Size(mLiveWindow.getWidth(), mLiveWindow.getHeight()), mediaComposition.editorDirectory, entityFilter);
        // The entity != null check keeps a miss from counting as "same entity" while nothing is
        // selected.
        if (entity != null && entity == this.selectedTextEntity) {
            // 是同一个
            rlDragParent.setVisibility(View.VISIBLE);
            refreshEntityRect(this.selectedTextEntity);
            timelinePanel.applyTextEntity(this.selectedTextEntity);
        } else {
            if (entity != null) {
                // 改变选择的图层
                rlDragParent.setVisibility(View.VISIBLE);
                selectedTextEntity = entity;
                refreshEntityRect(selectedTextEntity);
            } else {
                selectedTextEntity = null;
                rlDragParent.setVisibility(View.GONE);
                timelinePanel.stopActiveHandlers();
            }
        }
    }

    private void resetTransforming() {
        transforming = false;
    }

    /**
     * offsetX and offsetY arrive as the scale and rotation deltas from either gesture source and
     * go straight to scaleTextRotation.
     */
    private void applyTransform(float offsetX, float offsetY) {
        if (transforming) {
            return;
        }
        if (player == null || mLiveWindow == null || selectedTextEntity == null) {
            return;
        }
        // Snap small rotations back to zero degrees
        if (Math.abs(offsetY) <= 3 && ((offsetY > 0 && selectedTextEntity.getAngleDegree() < 3 && selectedTextEntity.getAngleDegree() > 0)
                || (offsetY < 0 && selectedTextEntity.getAngleDegree() > -3 && selectedTextEntity.getAngleDegree() < 0))) {
            selectedTextEntity.setAngle(0);
            offsetY = 0;
            // When isAxisAligned returns true, later transforms are ignored for 500 ms, so jitter
            // cannot pull the angle straight off zero.
            transforming = KeyframeEditor.isAxisAligned(0);
            if (transforming) {
                MainThreadHelper.getInstance().runOnMainDelayed(() -> {
                    resetTransforming();
                }, 500);
            }
        }
        NvsTimelineVideoFx fx = player.getTextFx(selectedTextEntity);
        // If no effect exists, the angle may already have been zeroed by the snap above, but
        // nothing is redrawn.
        if (fx == null) {
            return;
        }
        KeyframeEditor.scaleTextRotation(fx, player.getCurrentPosition(), selectedTextEntity, mediaComposition,
                offsetX, offsetY);
        refreshEntityRect(selectedTextEntity);
        player.refreshTimeline();
    }

    protected void clearSelection() {
        selectedTextEntity = null;
        rlDragParent.setVisibility(View.GONE);
        timelinePanel.stopActiveHandlers();
    }


    /**
     * The view size is pushed to dragLayout once, after the first layout pass; the listener
     * removes itself so later layouts do not call it again.
     */
    protected void setupDragLayout(Size size) {
        rlDragParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    rlDragParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    dragLayout.setViewSize(size);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        });
        dragLayout.hideTopLeftIcon();
        // Only onTransform and onDeleteClicked do any work; the other callbacks are left empty.
        dragLayout.setOnTransformCallback(new DragLayout.TransformCallback() {
            @Override
            public void onTransform(float deltaX, float deltaY) {
                applyTransform(deltaX, deltaY);
            }

            @Override
            public void onStretch(float width, float height) {

            }

            @Override
            public void onTransformEnd() {

            }

            @Override
            public void onDrag(float x, float y) {

            }

            @Override
            public void onDeleteClicked() {
                // selectedTextEntity is passed as it is and may be null at this point.
                if (timelinePanel != null) {
                    timelinePanel.applyTextEntity(selectedTextEntity);
                }
            }

            @Override
            public void onEditClicked() {

            }
        });
        rlDragParent.setOnPipTouchListener(new TransformView.PipTouchListener() {
            // Holds the last result of snapToCenter and is used to damp the next move. It starts
            // at 0, so the first move is never damped.
            private int axisMode;

            @Override
            public void onDown() {

            }

            @Override
            public void onUp() {

            }

            @Override
            public void onScaleRotate(float scale, float rotate) {
                try {
                    // The gesture's scale maps to applyTransform's offsetX and the rotation to
                    // offsetY.
                    applyTransform(scale, rotate);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void onMove(PointF start, PointF end) {
                try {
                    float offsetX = end.x - start.x;
                    float offsetY = end.y - start.y;
                    if (offsetX == 0 && offsetY == 0) {
                        return;
                    }
                    // Mode 1 zeroes both components of 3 or less, mode 2 zeroes only X and mode 3
                    // zeroes only Y. For example, in mode 2 a move of (2.5, 10) becomes (0, 10).
                    // In mode 1 a move of (2, -1) becomes (0, 0) and returns below, so the text
                    // stays centred until the drag goes past 3.
                    if (axisMode == 1) {
                        if (Math.abs(offsetX) <= 3) {
                            offsetX = 0;
                        }
                        if (Math.abs(offsetY) <= 3) {
                            offsetY = 0;
                        }
                    }
                    if (axisMode == 2 && Math.abs(offsetX) <= 3) {
                        offsetX = 0;
                    }
                    if (axisMode == 3 && Math.abs(offsetY) <= 3) {
                        offsetY = 0;
                    }
                    if (offsetX == 0 && offsetY == 0) {
                        return;
                    }
                    // With nothing selected the timeline is still refreshed, but no entity
                    // changes.
                    if (selectedTextEntity != null) {
                        NvsTimelineVideoFx fx = player.getTextFx(selectedTextEntity);
                        if (fx == null) {
                            return;
                        }
                        long currentTime = player.getCurrentPosition();
                        KeyframeEditor.moveTextByOffset(fx, currentTime, selectedTextEntity, mediaComposition, offsetX, offsetY,
                                new Size(mLiveWindow.getWidth(), mLiveWindow.getHeight()));
                        player.updateTextEntity(selectedTextEntity, false);
                        // The new position decides the snap mode, which drives both the guide
                        // lines and the damping of the next onMove.
                        axisMode = KeyframeEditor.snapToCenter(selectedTextEntity.getPosition(), new Size(mLiveWindow.getWidth(), mLiveWindow.getHeight()));
                        showCenterGuides(axisMode);
                        refreshEntityRect(selectedTextEntity);
                    }
                    player.refreshTimeline();
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }

            }

            @Override
            public void onGestureEnd() {

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setupTouchListeners(RelativeLayout rlContainer) {
        rlContainer.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(BaseTempActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            selectEntityAt(e, 0, 0);
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    showCenterGuides(-1);
                }
                return true;
            }
        });
        // The overlay gets its own listener, which returns false so the overlay's own touch
        // handling still runs.
        rlDragParent.setOnTouchListener(new LayoutTouchListener(this, rlContainer));
    }

    /**
     * Lays dragLayout out from the effect's state at the current position; it requires player to
     * be non-null and does nothing if the entity has no effect.
     */
    protected void refreshEntityRect(VideoTextEntity selectedTextEntity) {
        NvsTimelineVideoFx fx = player.getTextFx(selectedTextEntity);
        if (fx == null) {
            return;
        }
        KeyframeEditor.applyTextLayout(fx, player.getCurrentPosition(), mediaComposition.editorDirectory,
                selectedTextEntity, dragLayout, new Size(mLiveWindow.getWidth(), mLiveWindow.getHeight()));
    }

    /**
     * 1 shows both guides, 2 only rlXCenter, 3 only rlYCenter; -1 or any other value hides both.
     */
    public void showCenterGuides(int mode) {
        try {
            switch (mode) {
                case 1:
                    rlYCenter.setVisibility(View.VISIBLE);
                    rlXCenter.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    rlYCenter.setVisibility(View.GONE);
                    rlXCenter.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    rlYCenter.setVisibility(View.VISIBLE);
                    rlXCenter.setVisibility(View.GONE);
                    break;
                default:
                    rlYCenter.setVisibility(View.GONE);
                    rlXCenter.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * RefreshRectPositionEvent re-lays out the current selection. SelectedAsset shows or hides
     * dragLayout depending on whether its entity is still in the composition, without changing
     * selectedTextEntity. A null entity is ignored.
     */
    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        try {
            if (event instanceof RefreshRectPositionEvent) {
                if (selectedTextEntity != null) {
                    refreshEntityRect(selectedTextEntity);
                }
            } else if (event instanceof SelectedAsset) {
                VideoTextEntity videoTextEntity = ((SelectedAsset) event).entity;
                if (videoTextEntity != null) {
                    if (mediaComposition.checkVideoTextIsExist(videoTextEntity)) {
                        dragLayout.setVisibility(View.VISIBLE);
                        refreshEntityRect(videoTextEntity);
                    } else {
                        dragLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

}
