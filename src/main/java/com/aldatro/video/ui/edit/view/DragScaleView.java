/*
 * A box view for a RelativeLayout that can be resized and rotated. It draws a dashed rectangle of
 * contentWidth by contentHeight with handle icons. On touch, where the first finger lands decides
 * whether the view moves, stretches its right or bottom edge, or, once a second finger lands,
 * rotates and pinch-scales. Moves go through left/top margins, while edge drags change only the
 * content size. Every touch event ends with invalidate(), and onDraw then resizes the layout to
 * match the content. State is kept in fields set on ACTION_DOWN and ACTION_POINTER_DOWN and read
 * on ACTION_MOVE and ACTION_UP.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.aldatro.video.R;

public class DragScaleView extends View implements View.OnTouchListener {

	/**
	 * Width in pixels of the strip along each edge that detectHandle treats as a handle; touches
	 * deeper than this count as HANDLE_INSIDE.
	 */
	private int handleHitSize = 40;

	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Codes returned by detectHandle and kept in handleType; during a move only HANDLE_INSIDE,
	 * HANDLE_RIGHT and HANDLE_BOTTOM lead to any action.
	 */
	private static final int HANDLE_TOP = 33;
	private static final int HANDLE_TOP_LEFT = 23;
	private static final int HANDLE_TOP_RIGHT = 24;
	private static final int HANDLE_BOTTOM_LEFT = 25;
	private static final int HANDLE_BOTTOM_RIGHT = 32;
	private static final int HANDLE_LEFT = 34;
	private static final int HANDLE_NONE = 0;
	private static final int HANDLE_RIGHT = 36;
	private static final int HANDLE_BOTTOM = 35;
	private static final int HANDLE_INSIDE = 37;

	/**
	 * Size in pixels of the dashed box; onDraw derives the layout size from these, so changing
	 * them resizes the view on the next draw.
	 */
	private int contentWidth = 0;
	private int contentHeight = 0;
	private Rect contentRect;
	private Paint paint;
	private Paint.Style paintStyle;
	private int strokeWidth = 6;

	/**
	 * Side length of each drawn handle icon; applySize also adds half of it to the layout size.
	 */
	private int handleDiameter = 50;
	private Bitmap rightBitmap;
	private Rect rightRect;
	private Bitmap bottomBitmap;
	private Rect bottomRect;
	private Bitmap cornerBitmap;
	private Rect cornerRect;
	private Bitmap sideBitmap;
	private Rect sideRect;

	/**
	 * isDragMode turns false when a second finger lands and only the next ACTION_DOWN sets it true
	 * again, so a finger left after a pinch neither drags nor resizes.
	 */
	private int pointerCount = 0;
	/**
	 * Baselines taken when the second finger lands, against which rotation and pinch scale are
	 * measured.
	 */
	private double startPinchDistance = 0;
	private float startRotation = 0;
	private double startWidth = 0;
	private double startHeight = 0;
	/**
	 * View center in parent coordinates, from margins plus half the layout size; scaleView keeps
	 * this point fixed.
	 */
	private float centerX = 0;
	private float centerY = 0;
	private boolean isDragMode = true;
	private DragScaleView.ClickCallback clickCallback;
	/**
	 * Content size at ACTION_DOWN and at ACTION_UP; applySize runs only if they differ by more
	 * than 5 px on either axis.
	 */
	private int downWidth;
	private int downHeight;
	private int lastWidth;
	private int lastHeight;

	public DragScaleView(Context context) {
		this(context, null);
	}

	public DragScaleView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragScaleView(Context context,
			@Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initResources();
	}

	private void initResources() {
		setBackground(getResources().getDrawable(R.drawable.shap_scale_border));
		setOnTouchListener(this);

		paint = new Paint();
		paintStyle = Paint.Style.STROKE;
		paint.setPathEffect(new DashPathEffect(new float[] {20, 20}, 5));
		paint.setColor(getResources().getColor(R.color.color_pink));//变虚线颜色
		paint.setAntiAlias(true);
		ViewTreeObserver vto = getViewTreeObserver();
		// After the first layout pass the content becomes 1080 by 1080 and the layout params are
		// cached for onDraw, which writes into them; the listener removes itself so this runs
		// once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				contentWidth = 1080;
				contentHeight = 1080;
				layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
				invalidate();
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scale_left);
		bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scale_bottom);
		sideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scale_right_top);
		cornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scale_bottom_right);

		rightRect = new Rect();
		bottomRect = new Rect();
		cornerRect = new Rect();
		sideRect= new Rect();
		contentRect = new Rect();

	}

	public void setMyTouchListener(DragScaleView.ClickCallback clickCallback) {
		this.clickCallback = clickCallback;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		view.getParent().requestDisallowInterceptTouchEvent(true);

		// The callback fires on every touch event, each move included, not only on a tap.
		if (clickCallback != null) {
			clickCallback.onClick();
		}

		// Masking strips the pointer index so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
		// whichever finger changed.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				viewLeft = view.getLeft();
				viewRight = view.getRight();
				viewTop = view.getTop();
				viewBottom = view.getBottom();
				downRawX = (int) event.getRawX();
				downRawY = (int) event.getRawY();

				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();

				downWidth = contentWidth;
				downHeight = contentHeight;

				// handleType stays fixed for the whole gesture, chosen from where the first finger
				// lands in view-local coordinates.
				handleType = detectHandle(view, (int) event.getX(), (int) event.getY());

				pointerCount = 1;
				isDragMode = true;
				cacheCenter(view);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				pointerCount++;

				RelativeLayout.LayoutParams currentParams = layoutParams;

				// Pinch scaling multiplies these sizes, so they are captured before the first
				// two-finger move.
				startWidth = currentParams.width;
				startHeight = currentParams.height;

				isDragMode = false;
				startPinchDistance = getPinchDistance(event);
				startRotation = calculateAngle(event);

				cacheCenter(view);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				pointerCount--;
				cacheCenter(view);
				break;
		}

		handleTouchAction(view, event, action);

		invalidate();
		return false;
	}

	private void cacheCenter(View view) {
		layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

		int width = layoutParams.width;
		int height = layoutParams.height;

		// Example: leftMargin 100 and width 400 give centerX 300.
		centerY = layoutParams.topMargin + height / 2.0f;
		centerX = layoutParams.leftMargin + width / 2.0f;
	}

	private double getPinchDistance(MotionEvent event) {
		// Any pointer count other than two yields 0.
		if (event.getPointerCount() == 2) {
			float dx = event.getX(0) - event.getX(1);
			float dy = event.getY(0) - event.getY(1);
			return Math.sqrt((dx * dx + dy * dy));
		}

		return 0.0d;
	}

	private int viewLeft;
	private int viewRight;
	private int viewTop;
	private int viewBottom;
	private int downRawX;
	private int downRawY;
	private int handleType = 0;

	private int detectHandle(View view, int touchX, int touchY) {

		int viewLeft = view.getLeft();
		int viewRight = view.getRight();
		int viewBottom = view.getBottom();
		int viewTop = view.getTop();

		int viewWidth = viewRight - viewLeft;
		int viewHeight = viewBottom - viewTop;

		// Corners are tested before edges, so a touch within 40 px of two edges picks the corner.
		// Example: in a 400x300 view a touch at (390, 150) misses every corner and the left and
		// top strips, and 400 - 390 = 10 < 40, so it is HANDLE_RIGHT.
		if ((touchX) < handleHitSize && (touchY) < handleHitSize) {
			return HANDLE_TOP_LEFT;

		} else if (touchY < handleHitSize && (viewWidth - touchX) < handleHitSize) {
			return HANDLE_TOP_RIGHT;

		} else if (touchX < handleHitSize && (viewHeight - touchY) < handleHitSize) {
			return HANDLE_BOTTOM_LEFT;

		} else if ((viewWidth - touchX) < handleHitSize && (viewHeight - touchY) < handleHitSize) {
			return HANDLE_BOTTOM_RIGHT;

		} else if ((touchX) < handleHitSize) {
			return HANDLE_LEFT;

		} else if (touchY < handleHitSize) {
			return HANDLE_TOP;

		} else if ((viewWidth - touchX) < handleHitSize) {
			return HANDLE_RIGHT;

		} else if ((viewHeight - touchY) < handleHitSize) {
			
			return HANDLE_BOTTOM;
		} else {
			return HANDLE_INSIDE;
		}

	}

	// 根据手势获取角度
	private float calculateAngle(MotionEvent event) {
		double deltaX = event.getX(0) - event.getX(1);
		double deltaY = event.getY(0) - event.getY(1);

		// Direction of the line from the second finger to the first, in degrees between -180 and
		// 180; only differences between calls are used.
		double radians = Math.atan2(deltaY, deltaX);
		return ((float) Math.toDegrees(radians));
	}


	private void handleTouchAction(View view, MotionEvent event, int action) {
		if (action == MotionEvent.ACTION_UP) {
			lastWidth = contentWidth;
			lastHeight = contentHeight;
			if(handleType == HANDLE_INSIDE){
				// lastRawX/Y hold the last move position, so this compares total travel from the
				// down point; more than 10 px turns the current placement into plain margins.
				if(Math.abs(lastRawX - downRawX)>10 || Math.abs(lastRawY - downRawY)>10 ){
					resetPosition(view);
				}
			}else {
				if (Math.abs(lastWidth - downWidth)>5 || Math.abs(lastHeight - downHeight)>5){
					applySize(view);
				}
			}
			handleType = HANDLE_NONE;
		}else if(action == MotionEvent.ACTION_MOVE){
			if(pointerCount == 1&& isDragMode){
				// Per-event offsets from the previous move, in screen coordinates, so the view's
				// own movement does not distort them.
				int offsetX = (int) event.getRawX() - lastRawX;
				int offsetY = (int) event.getRawY() - lastRawY;
				switch (handleType) {
					case HANDLE_INSIDE:
						moveView(view, offsetX, offsetY);
						break;
					case HANDLE_TOP:
						break;
					case HANDLE_BOTTOM:
						adjustHeight(view,offsetX,offsetY);
						break;
					case HANDLE_LEFT:
						break;
					case HANDLE_RIGHT:
						adjustWidth(view,offsetX,offsetY);
						break;
					case HANDLE_TOP_LEFT:
						break;
					case HANDLE_TOP_RIGHT:
						break;
					case HANDLE_BOTTOM_LEFT:
						break;
					case HANDLE_BOTTOM_RIGHT:
						break;
					default:
						break;
				}
			}else if(pointerCount == 2 && !isDragMode){
				// Adds the finger angle's change since the second finger landed to the current
				// rotation, and startRotation is not updated here.
				float newRotation = getRotation() + calculateAngle(event) - startRotation;

				// At most one wrap is applied when the angle leaves -360..360.
				if (newRotation > 360){
					newRotation = newRotation - 360;
				}
				if (newRotation < -360){
					newRotation = newRotation + 360;
				}
				setRotation(newRotation);
				int deltaX = (int) event.getRawX() - lastRawX;
				int deltaY = (int) event.getRawY() - lastRawY;
				double currentPinchDistance = getPinchDistance(event) - startPinchDistance;
				// Returning here skips the lastRawX/Y update below, so small motions of the first
				// finger add up until it has moved 10 px; rotation above still runs on every move.
				if(Math.abs(deltaX)<10 && Math.abs(deltaY)<=10){
					return;
				}
				// Example: scaleX 1, width 500 and fingers 100 px further apart than at the start
				// give 1 + 100/500 = 1.2. A value of exactly 0.2 or 8 matches no branch and leaves
				// the size unchanged.
				float pinchScale = (float) (getScaleX() + currentPinchDistance / getWidth());
				if(pinchScale < 0.2f){
					scaleView(view,0.2f);
				}else if(pinchScale>0.2f && pinchScale< 8){
					scaleView(view, pinchScale);
				}else if(pinchScale>8){
					scaleView(view, 8.0f);
				}
			}


			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
		}
	}
	private void applySize(View view) {

		layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// The layout gets half a handle extra on each axis while the content takes the released
		// size; onDraw then rewrites the layout to content plus 20.
		layoutParams.width = lastWidth + handleDiameter/2;
		layoutParams.height = lastHeight + handleDiameter/2;
		setHeights((float) (lastHeight));
		setWidths((float) (lastWidth));
		view.setLayoutParams(layoutParams);
	}

	private int lastRawX;
	private int lastRawY;
	private void adjustWidth(View view, int offsetX, int offsetY) {
		// The step is the full length of the move, signed only by its horizontal direction.
		// Example: offset (-3, 4) has length 5 and shrinks the width by 5, never below 50.
		double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
		if(offsetX>0){
			contentWidth += distance;
		}else {
			contentWidth -= distance;
		}
		if(contentWidth<50){
			contentWidth=50;
		}
	}

	private void resetPosition(View view){
		layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		int leftMargin = view.getLeft();
		int topMargin = view.getTop();
		// Clearing centering and alignment rules leaves the current left/top margins as the only
		// thing that positions the view.
		clearLayoutRules(layoutParams);
		layoutParams.setMargins(leftMargin, topMargin,  -1000, -1000);
		setLayoutParams(layoutParams);
	}

	private void adjustHeight(View view, int offsetX, int offsetY) {
		double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);

		// Works as adjustWidth does, but the sign comes from the vertical offset.
		if(offsetY>0){
			contentHeight += distance;
		}else {
			contentHeight -= distance;
		}
		if(contentHeight<50){
			contentHeight=50;
		}
	}

	private void moveView(View view, int deltaX, int deltaY) {
		// New left/top come from getLeft/getTop plus the offset and are written into the cached
		// layoutParams, which cacheCenter refreshed at ACTION_DOWN.
		int leftMargin = view.getLeft() + deltaX;
		int topMargin = view.getTop() + deltaY;
		int rightMargin = view.getRight();
		int bottomMargin = view.getBottom();
		clearLayoutRules(layoutParams);
		layoutParams.setMargins(leftMargin, topMargin, -(1000), -(1000));
		setLayoutParams(layoutParams);
	}

	private void scaleView(View view, float scale) {
		layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Sizes scale from the layout size captured at the second finger down, not the current
		// size, so the factor is absolute for the gesture.
		contentWidth = (int) (startWidth * scale);
		if(contentWidth<50){
			contentWidth=50;
		}
		if(contentHeight<50){
			contentHeight=50;
		}
		contentHeight = (int) (startHeight * scale);

		layoutParams.width = contentWidth;
		layoutParams.height = contentHeight;

		// Margins are recomputed around the cached center. Example: centerX 300 and a new width of
		// 480 give leftMargin 60.
		layoutParams.setMargins((int) (centerX - contentWidth / 2), (int) (centerY - contentHeight / 2), -(1000), -(1000));

		setLayoutParams(layoutParams);
	}

	public void clearLayoutRules(RelativeLayout.LayoutParams params){
		// An anchor of 0 turns each boolean rule off; any rule left on would override the margin
		// placement.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);

		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
		params.addRule(RelativeLayout.CENTER_VERTICAL,0);

		params.addRule(RelativeLayout.CENTER_HORIZONTAL,0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		paint.setStyle(paintStyle);
		paint.setStrokeWidth(strokeWidth);
		// The dashed box starts 15 px in and ends at the content size. The layout is then set 20
		// px larger, and setLayoutParams requests a new layout pass, which is how size changes
		// from touch handling reach the screen.
		contentRect.set(15,15, contentWidth, contentHeight);
		canvas.drawRect(contentRect, paint);
		layoutParams.width = (contentWidth+20);
		layoutParams.height = (contentHeight+20);
		setLayoutParams(layoutParams);
		canvas.restore();
		// Handles are drawn only while the view is selected; the corner icon is centred on the
		// right edge, so half of it lies past getWidth().
		if(isSelected()){
			rightRect.set(getWidth() - handleDiameter, getHeight()/2 - handleDiameter/2, getWidth(), getHeight()/2 + handleDiameter/2);
			canvas.drawBitmap(rightBitmap, null, rightRect, paint);
			bottomRect.set(getWidth()/2 - handleDiameter/2, getHeight() - handleDiameter, getWidth()/2 + handleDiameter/2, getHeight());
			canvas.drawBitmap(bottomBitmap, null, bottomRect, paint);
			cornerRect.set(getWidth() - handleDiameter/2, getHeight() - handleDiameter, getWidth() + handleDiameter/2, getHeight());
			canvas.drawBitmap(cornerBitmap, null, cornerRect, paint);
		}
	}
	public void setWidths(float width) {
		// Rounds to the nearest int for non-negative input, for example 99.6 becomes 100.
		contentWidth = (int) (width + 0.5f);
	}

	public void setHeights(float height) {
		contentHeight = (int) (height + 0.5f);
	}
	/**
	 * Notified by onTouch on every touch event this view receives.
	 */
	public interface ClickCallback {
		void onClick();
	}
}
