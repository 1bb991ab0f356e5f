package timeline;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.aldatro.video.model.EnumCenterItemType;

/**
 * What an editor presenter on the in-repo SDK asks of its screen: the containers it lays its views
 * into, and the play state and time it reports back (times in µs).
 */
public interface TimelineCallback {
    RelativeLayout getPreviewLayout();

    RelativeLayout getTimelineLayout();

    RelativeLayout getKeyframeLayout();

    ViewGroup getCenterView(EnumCenterItemType itemType);

    ScrollView getScrollView();

    /** The play head is at currentTime of duration. */
    void onTimeChanged(long currentTime, long duration);

    /** The user drags the timeline. */
    void onTimeDragging(long duration, long currentTime);

    void onPlayStart();

    void onPreviewStop();

    void onPreviewEnd();

    void onKeyframeChanged();

    void onToolSelected(int type);
}
