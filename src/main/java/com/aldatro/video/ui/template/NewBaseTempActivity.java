/*
 * Lets template editing screens pick, move, rotate and scale the text entities drawn over the
 * video preview. A tap goes to selectTextAtPoint, which finds the text under the finger at the
 * presenter's current time and shows the transform frame around it. Drag and scale-rotate gestures
 * from DragLayout and TransformView go to TextEntityEditor, which changes the selected entity; the
 * frame is then laid out again through updateEntityRect and the presenter refreshes. Subclasses
 * must set presenter, composition and toolPanel before any listener fires, because most paths use
 * them without a null check. Views are looked up through the binding on each use.
 */
package com.aldatro.video.ui.template;

import android.graphics.PointF;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.pribelio.sdk.preview.VideoPreviewView;

import com.base.basetoolutilsmodule.log.LogUtils;
import presenter.TemplatePresenter;

import panel.TextToolPanel;

import java.util.List;

import helper.TextEntityEditor;

import com.aldatro.video.utils.MainThreadHelper;

public class NewBaseTempActivity <V extends ViewBinding> extends JFTBaseActivity<V> {
    protected VideoTextEntity selectedEntity;
    /**
     * Set when a drag snaps the angle to zero. While it is true, applyDragDelta ignores all input
     * until the delayed resetAngleSnap clears it.
     */
    protected boolean angleSnapped;
    protected TemplatePresenter presenter;
    protected TemplateMediaAssetsComposition composition;
    /**
     * Used by findTextAt to limit hits to text visible at the playhead. For a VideoTextEntity it
     * uses the presenter's time range for that entity. Any other object is checked against a
     * default-constructed TimeRange.
     */
    protected TextEntityEditor.TimeFilter timeFilter = new TextEntityEditor.TimeFilter() {
        @Override
        public boolean accept(Object obj) {
            TimeRange timeRange = new TimeRange();
            if (obj instanceof VideoTextEntity) {
                timeRange = presenter.getTimeRange((VideoTextEntity) obj);
            }
            long currentTime = presenter.getCurrentTime();
            // Both bounds are inclusive. With a range of 1000 to 3000, a current time of 3000 is
            // accepted and 3001 is not.
            return timeRange.getStartTimeL() <= currentTime && timeRange.getEndTimeL() >= currentTime;
        }
    };
    protected TextToolPanel toolPanel;

    private void resetAngleSnap() {
        angleSnapped = false;
    }

    /**
     * Shared by DragLayout.onTransform and TransformView.onScaleRotate, so both gestures reach
     * scaleRotateText with the same raw deltas. It does nothing while a snap pause is active or
     * when the presenter, preview or selection is missing.
     */
    private void applyDragDelta(float dx, float dy) {
        if (angleSnapped) {
            return;
        }

        VideoPreviewView previewView = getPreviewView();
        if (presenter == null || previewView == null || selectedEntity == null) {
            return;
        }
        float translateDeltaX = dx;
        float translateDeltaY = dy;
        // Snap the angle to 0 when it is within 3 degrees of it and moving towards it
        if (Math.abs(translateDeltaY) <= 3.0f &&
                ((translateDeltaY > 0 && selectedEntity.getAngleDegree() < 3.0f
                        && selectedEntity.getAngleDegree() > 0) ||
                        (translateDeltaY < 0 && selectedEntity.getAngleDegree() > -3.0f
                                && selectedEntity.getAngleDegree() < 0))
        ) {
            // Example: dy = 2 with the angle at 1.5 degrees sets the angle to 0 and drops dy. dy =
            // 4, or an angle of 3.5, skips this branch and rotates normally.
            selectedEntity.setAngle(0.0f);
            // The pause is raised only when TextEntityEditor reports 0 as a snap angle. The
            // delayed reset ends it 500 ms later on the main thread.
            angleSnapped = TextEntityEditor.isSnapAngle(0.0f);
            if (angleSnapped) {
                MainThreadHelper.getInstance().runOnMainDelayed(() -> resetAngleSnap(), 500L);
            }
            // Only the vertical delta is cleared, so the horizontal delta still reaches
            // scaleRotateText.
            translateDeltaY = 0.0f;
        }
        // The entity is changed first, then its on-screen frame is laid out from the new values,
        // and only then is the preview redrawn, so the frame and the video show the same state.
        TextEntityEditor.scaleRotateText(presenter.getCurrentTime(), selectedEntity, composition, translateDeltaX, translateDeltaY);
        updateEntityRect(selectedEntity);
        presenter.refresh();
    }

    /**
     * Hides the frame and closes the tool panel. Unlike selectTextAtPoint, it needs toolPanel to
     * be non-null.
     */
    protected void clearSelection() {
        selectedEntity = null;

        TransformView transformView = getTransformView();
        if (transformView != null) {
            transformView.setVisibility(View.GONE);
        }
        toolPanel.closeEditing();
    }

    /**
     * There are three outcomes. Tapping the text that is already selected reopens it in the tool
     * panel. Tapping other text selects it and shows the frame, but does not open the panel.
     * Tapping empty space clears the selection and closes the panel.
     */
    final void selectTextAtPoint(MotionEvent motionEvent, int offsetX, int offsetY) {
        List<VideoTextEntity> sources = composition.getReplaceableTextEntity();
        if (sources.isEmpty()) return;
        View previewView = getPreviewView();
        TransformView transformView = getTransformView();
        if (previewView == null || transformView == null) return;

        // The offsets move the touch point from the listening view's coordinates into the
        // preview's coordinates before hit testing.
        Point rawPoint = new Point(motionEvent.getX() - offsetX, motionEvent.getY() - offsetY);
        VideoTextEntity matched = TextEntityEditor.findTextAt(sources, rawPoint,
                new Size(previewView.getWidth(), previewView.getHeight()),
                composition.editorDirectory, presenter.getCurrentTime(), timeFilter);
        // Identity comparison: a second tap on the same entity is what opens editing, while the
        // first tap on it only selects.
        if (matched == selectedEntity && selectedEntity != null) {
            transformView.setVisibility(View.VISIBLE);
            updateEntityRect(selectedEntity);
            toolPanel.editEntity(selectedEntity);
            return;
        }
        if (matched != null) {
            transformView.setVisibility(View.VISIBLE);
            selectedEntity = matched;
            updateEntityRect(selectedEntity);
            return;
        }
        selectedEntity = null;
        transformView.setVisibility(View.GONE);
        toolPanel.closeEditing();
    }

    /**
     * Each of these getters returns null until binding is set, so callers check the result before
     * using it.
     */
    protected DragLayout getDragLayout() {
        if (binding != null) {
            return binding.getRoot().findViewById(R.id.dragLayout);
        }
        return null;
    }

    protected VideoPreviewView getPreviewView() {
        if (binding != null) {
            return binding.getRoot().findViewById(R.id.liveWindow);
        }
        return null;
    }

    protected TransformView getTransformView() {
        if (binding != null) {
            return binding.getRoot().findViewById(R.id.rl_drag_parent);
        }
        return null;
    }

    protected View getXGuideLine() {
        if (binding != null) {
            return binding.getRoot().findViewById(R.id.rl_x_center);
        }
        return null;
    }

    protected View getYGuideLine() {
        if (binding != null) {
            return binding.getRoot().findViewById(R.id.rl_y_center);
        }
        return null;
    }

    /**
     * The size passed in is given to DragLayout only after the first layout pass, because before
     * that the views have no measured size. The callbacks then route gestures into applyDragDelta
     * and the move logic below.
     */
    protected void setupTransformListeners(Size size) {
        final TransformView transformView = getTransformView();
        final DragLayout dragLayout = getDragLayout();
        if (transformView == null || dragLayout == null) return;
        transformView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener removes itself first, so the size is set only once even though
                    // global layout fires again later.
                    transformView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    dragLayout.setViewSize(size);
                } catch (Exception e) {
                    LogUtils.error(logTag, e);
                }
            }
        });
        dragLayout.hideTopLeftIcon();
        dragLayout.setOnTransformCallback(new DragLayout.TransformCallback() {
            @Override
            public void onDrag(float dX, float dY) {

            }

            @Override
            public void onStretch(float scaleX, float scaleY) {

            }

            @Override
            public void onTransform(float dx, float dy) {
                applyDragDelta(dx, dy);
            }

            // With a panel and a selection, the entity is opened in the tool panel; otherwise the
            // selection is cleared.
            @Override
            public void onDeleteClicked() {
                if (toolPanel != null && selectedEntity != null) {
                    toolPanel.editEntity(selectedEntity);
                } else {
                    clearSelection();
                }
            }

            @Override
            public void onTransformEnd() {

            }

            @Override
            public void onEditClicked() {

            }
        });
        transformView.setOnPipTouchListener(new TransformView.PipTouchListener() {
            // Holds the centre-guide mode found after the last move, so it governs the next
            // onMove. It starts at 0, which locks nothing. Values 1, 2 and 3 match the modes that
            // updateGuideLines shows.
            private int lockMode;

            @Override
            public void onScaleRotate(float dx, float dy) {
                try {
                    applyDragDelta(dx, dy);
                } catch (Exception e) {
                    LogUtils.error(logTag, e);
                }
            }

            @Override
            public void onMove(PointF startPoint, PointF endPoint) {
                try {
                    float deltaX = endPoint.x - startPoint.x;
                    float deltaY = endPoint.y - startPoint.y;
                    if (deltaX == 0 && deltaY == 0) return;
                    // Hold the entity on the centre lines it is aligned to for small moves
                    if (lockMode == 1) {
                        // Deltas of 3 pixels or less are cleared per axis. For example, in mode 2
                        // a move of (2.5, 10) becomes (0, 10), and in mode 1 a move of (2, 1)
                        // becomes (0, 0) and returns without moving.
                        if (Math.abs(deltaX) <= 3.0f) deltaX = 0;
                        if (Math.abs(deltaY) <= 3.0f) deltaY = 0;
                    }
                    if (lockMode == 2 && Math.abs(deltaX) <= 3.0f) {
                        deltaX = 0;
                    }
                    if (lockMode == 3 && Math.abs(deltaY) <= 3.0f) {
                        deltaY = 0;
                    }
                    // Checked again because the lock may have cleared both axes.
                    if (deltaX == 0 && deltaY == 0) return;
                    if (selectedEntity != null) {
                        View previewView = getPreviewView();
                        if (previewView != null) {
                            TextEntityEditor.moveText(presenter.getCurrentTime(), selectedEntity, composition, deltaX, deltaY,
                                    new Size(previewView.getWidth(), previewView.getHeight()));
                            // The false flag is passed as-is to the presenter; the entity is
                            // updated in place before the new guide mode is read from its
                            // position.
                            presenter.updateTextEntity(selectedEntity, false);
                            // The mode is computed from the position after the move, so the next
                            // small move holds the entity on the guide just reached.
                            lockMode = TextEntityEditor.getCenterGuideMode(selectedEntity.getPosition(),
                                    new Size(previewView.getWidth(), previewView.getHeight()));
                            updateGuideLines(lockMode);
                            updateEntityRect(selectedEntity);
                        }
                    }
                    presenter.refresh();
                } catch (Exception e) {
                    LogUtils.error(logTag, e);
                }
            }

            @Override
            public void onDown() {

            }

            @Override
            public void onUp() {

            }

            @Override
            public void onGestureEnd() {

            }
        });
    }

    /**
     * Two listeners are set. The outer layout listener consumes every event and hit tests taps
     * with no offset. The transform view listener returns false, so its events still reach the
     * view's own handling, and it shifts taps into preview coordinates.
     */
    protected void setupTouchListeners(RelativeLayout relativeLayout) {
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each detector is created on the first touch and then reused, so it keeps its
                // gesture state across events.
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(NewBaseTempActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            selectTextAtPoint(event, 0, 0);
                            return super.onSingleTapUp(event);
                        }
                    });
                }
                gestureDetector.onTouchEvent(motionEvent);
                int action = motionEvent.getAction();
                // Lifting or cancelling a touch on the layout hides both guide lines, because -1
                // matches no mode.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    updateGuideLines(-1);
                }
                return true;
            }
        });
        View transformView = getTransformView();
        if (transformView == null) return;
        transformView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(NewBaseTempActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            try {
                                View dragParent = getTransformView();
                                View previewView = getPreviewView();
                                if (dragParent != null && previewView != null) {
                                    // This assumes the preview is centred vertically inside the
                                    // frame parent. With a parent 1000 high and a preview 800
                                    // high, yOffset is 100.
                                    int yOffset = (dragParent.getHeight() - previewView.getHeight()) / 2;
                                    selectTextAtPoint(event, relativeLayout.getLeft(), yOffset);
                                }
                            } catch (Exception e) {
                                LogUtils.error(logTag, e);
                            }
                            return super.onSingleTapUp(event);
                        }
                    });
                }
                gestureDetector.onTouchEvent(motionEvent);
                // Returning false leaves the event unconsumed, so TransformView can still see it
                // for its own moves.
                return false;
            }
        });
    }

    /**
     * 更新屏幕上文本框的位置
     */
    protected void updateEntityRect(VideoTextEntity entity) {
        DragLayout dragLayout = getDragLayout();
        View previewView = getPreviewView();
        // Needs presenter and composition to be set. When either view is missing, the frame is
        // left where it was.
        if (dragLayout != null && previewView != null) {
            TextEntityEditor.layoutTextFrame(presenter.getCurrentTime(), composition.editorDirectory, entity, dragLayout,
                    new Size(previewView.getWidth(), previewView.getHeight()));
        }
    }

    /**
     * Entities chosen from elsewhere are shown in the frame only while the composition still
     * contains them. Otherwise the drag layout becomes INVISIBLE, which keeps its layout space.
     * Errors are logged, not thrown.
     */
    @Override
    public void handEvent(BaseEvent baseEvent) {
        super.handEvent(baseEvent);
        try {
            if (baseEvent instanceof RefreshRectPositionEvent) {
                if (selectedEntity != null) {
                    updateEntityRect(selectedEntity);
                }
            } else if (baseEvent instanceof SelectedAsset) {
                VideoTextEntity videoTextEntity = ((SelectedAsset) baseEvent).entity;
                if (videoTextEntity != null) {
                    DragLayout dragLayout = getDragLayout();
                    if (dragLayout != null) {
                        if (composition.checkVideoTextIsExist(videoTextEntity)) {
                            dragLayout.setVisibility(View.VISIBLE);
                            updateEntityRect(videoTextEntity);
                        } else {
                            dragLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(logTag, e);
        }
    }

    /**
     * Mode 1 shows both guide lines, 2 shows only the x line, 3 shows only the y line, and any
     * other value hides both.
     */
    public void updateGuideLines(int lockMode) {
        try {
            View yLine = getYGuideLine();
            View xLine = getXGuideLine();
            if (yLine == null || xLine == null) return;
            if (lockMode == 1) {
                yLine.setVisibility(View.VISIBLE);
                xLine.setVisibility(View.VISIBLE);
            } else if (lockMode == 2) {
                yLine.setVisibility(View.GONE);
                xLine.setVisibility(View.VISIBLE);
            } else if (lockMode == 3) {
                yLine.setVisibility(View.VISIBLE);
                xLine.setVisibility(View.GONE);
            } else {
                yLine.setVisibility(View.GONE);
                xLine.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.error(logTag, e);
        }
    }
}
