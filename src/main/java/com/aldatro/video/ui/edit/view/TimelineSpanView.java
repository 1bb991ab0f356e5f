package com.aldatro.video.ui.edit.view;

/**
 * Listeners of a trimmed span on the timeline (the two handles of {@link ThumbSlideView}). Times
 * are microseconds; the end flag is true once, when the finger lifts.
 */
public final class TimelineSpanView {

    private TimelineSpanView() {
    }

    /** Left handle: the new start of the span. */
    public interface OnTrimInChangeListener {
        void onTrimChange(long timeStamp, boolean isDragEnd);

        void onTrimStart();
    }

    /** Right handle: the new end of the span. */
    public interface OnTrimOutChangeListener {
        void onTrimChange(long timeStamp, boolean isDragEnd);

        void onTrimStart();
    }

    /** A left-handle listener told of each change and, after the last one, of the end. */
    public interface OnSpanChangeListener extends OnTrimInChangeListener {
        void onChange(long timeStamp, boolean isDragEnd);

        void onEnd();

        @Override
        default void onTrimChange(long timeStamp, boolean isDragEnd) {
            onChange(timeStamp, isDragEnd);
            if (isDragEnd) {
                onEnd();
            }
        }

        @Override
        default void onTrimStart() {
        }
    }

    /** The right-handle form of {@link OnSpanChangeListener}. */
    public interface OnSpanTrimListener extends OnTrimOutChangeListener {
        void onChange(long timeStamp, boolean isDragEnd);

        void onEnd();

        @Override
        default void onTrimChange(long timeStamp, boolean isDragEnd) {
            onChange(timeStamp, isDragEnd);
            if (isDragEnd) {
                onEnd();
            }
        }

        @Override
        default void onTrimStart() {
        }
    }

    /** A left-handle listener told of each change and, after the last one, of the trim's end. */
    public interface TrimInChangeListener extends OnTrimInChangeListener {
        void onTrimChanged(long start, boolean isFinished);

        void onTrimEnd();

        @Override
        default void onTrimChange(long timeStamp, boolean isDragEnd) {
            onTrimChanged(timeStamp, isDragEnd);
            if (isDragEnd) {
                onTrimEnd();
            }
        }

        @Override
        default void onTrimStart() {
        }
    }

    /** The right-handle form of {@link TrimInChangeListener}. */
    public interface TrimOutChangeListener extends OnTrimOutChangeListener {
        void onTrimChanged(long end, boolean isFinished);

        void onTrimEnd();

        @Override
        default void onTrimChange(long timeStamp, boolean isDragEnd) {
            onTrimChanged(timeStamp, isDragEnd);
            if (isDragEnd) {
                onTrimEnd();
            }
        }

        @Override
        default void onTrimStart() {
        }
    }
}
