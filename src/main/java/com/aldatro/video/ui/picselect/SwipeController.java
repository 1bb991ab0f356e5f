/*
 * Lets RecyclerView rows be swiped left or right without ItemTouchHelper removing them, and
 * reports the swiped position to an OnSwipeListener when the finger lifts. While a swipe is drawn,
 * onChildDraw installs a touch listener on the RecyclerView. On ACTION_UP or ACTION_CANCEL that
 * listener sets the shared swiping flag and notifies the listener field, which has no setter here.
 * convertToAbsoluteDirection then sees the flag and returns 0 once, so the swipe is not completed.
 */
package com.aldatro.video.ui.picselect;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeController extends ItemTouchHelper.Callback{
    /**
     * Written by the touch listener on finger up or cancel and cleared by the first
     * convertToAbsoluteDirection call that reads it.
     */
    boolean swiping = false;
    OnSwipeListener listener;

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Dragging is not supported, and getMovementFlags gives no drag flags either.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface OnSwipeListener {
        void onSwiped2(int index);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // A new listener replaces the previous one on every swipe frame, capturing that
            // frame's dX and dY, and it also replaces any other touch listener set on the
            // RecyclerView.
            attachTouchListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachTouchListener(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // True only on up or cancel; any other event, such as a move, sets it back to
                // false.
                swiping = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                // dX and dY come from the frame that installed this listener; an item drawn at 0,0
                // produces no callback. Returning false lets the RecyclerView still handle the
                // event.
                if(listener != null && swiping && Math.abs(dX - dY) > 0){
                    listener.onSwiped2(viewHolder.getAdapterPosition());
                }
                return false;
            }
        });
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // once the finger is lifted, return 0 so the item is not swiped away
        if(swiping){
            // Cleared so that only one direction query after the lift returns 0.
            swiping=false;
            return 0;
        }

        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }
}
