/*
 * Plays the user's picked clips in an LSOEditPlayer through a ClipEditor at 9:16, with a timeline
 * view that scrubs and trims them. initData hands the clip paths to ClipEditor and then builds the
 * TimelineController. When ClipEditor reports its layers, addLayers swaps a new timeline view into
 * mPreviewView. Progress updates the two time labels, and timeline progress also seeks the player.
 * addLayers uses timelineController, so onLayersReady must not arrive before setupTimeline has
 * run.
 */
package com.aldatro.video.ui.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.editor.clip.ClipEditor;
import com.aldatro.video.ui.editor.factory.TimelineController;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/ui/other/MEDoodleActivity")
public class MEDoodleActivity extends JFTBaseActivity {
    LSOEditPlayer concatCompView;
    ImageView ivAdd;
    Button btnOutput;
    /**
     * Filled by the ARouter injector from the intent; setupConcatPreview loops over it without a
     * null check, so it must be set before initData.
     */
    public @Autowired
    ArrayList<LocalMedia> localMedias;
    RelativeLayout videoView, mPreviewView, rlMainVideo;
    ImageView ivVideoPlay, ivVideoBack, ivClose;
    private TimelineController timelineController;
    RecyclerView rlBottomAction;
    TextView tvCurrentTime, tvCurrentTotal, tvSplit;
    LinearLayout llBottom, llEditContainer;
    RelativeLayout rlEditParent;
    /**
     * Written only by addLayers: staleView is the earlier preview found by its "old" tag and keeps
     * its last value when none is found, while currentPreview is the view just added.
     */
    private View staleView, currentPreview;
    View viewCenterPosition;

    @Override
    public void initData() {
        super.initData();
        setupConcatPreview();
        setupTimeline();

    }

    private void setupTimeline() {
        timelineController = new TimelineController<>(this, concatCompView, new TimelineController.TimelineListener() {
            @Override
            public void seekTo(long currentPositionUs) {
                // Scrubbing the timeline moves the player to the same microsecond position.
                concatCompView.seekToTimeUs(currentPositionUs);
            }

            @Override
            public void onProgress(long durationTimeUs, long totalDurationUs) {
                // Positions arrive in microseconds and dividing by 1000 gives milliseconds for
                // TimeFormatUtils, e.g. 2,500,000 us becomes 2,500 ms.
                tvCurrentTime.setText(TimeFormatUtils.formatClock(durationTimeUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDurationUs / 1000));
                // After the labels change, the player is moved to the reported position, so
                // timeline progress and the preview stay together.
                this.seekTo(durationTimeUs);
            }

            @Override
            public void onCutChanged(LSOLayer layer, long timePoint, long curDuration) {
                // Applies the trim chosen on the timeline directly to that layer, passing
                // timePoint and curDuration unchanged.
                layer.setCutDurationUs(timePoint, curDuration);
            }

            @Override
            public void onStopped(String key) {
                // Stopping only resets the play icon.
                ivVideoPlay.setImageResource(R.drawable.ic_video_play);
            }

            @Override
            public void onLayerSelected(LSOLayer layer) {

            }
        });
    }

    private void setupConcatPreview() {
        List<String> paths = new ArrayList<>();
        // Paths follow the order of localMedias; an empty list is handed to ClipEditor as is.
        for (LocalMedia localMedia : localMedias) {
            paths.add(localMedia.getLocalPath());
        }
        new ClipEditor(concatCompView, this, paths, AspectRatio.RADIO_9_16, new ClipEditor.ConcatListener() {
            @Override
            public void onLayersReady(final List<LSOLayer> layerList) {
                MEDoodleActivity.this.addLayers(layerList);

            }

            @Override
            public void onProgress(long currentPositionUs, long durationUs) {
                // Same microsecond-to-millisecond conversion as the timeline's onProgress, but
                // this path only updates the labels and does not seek.
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentPositionUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(durationUs / 1000));
            }

        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_e_doodle);
        // The layout must be set before binding, because each required view lookup throws
        // IllegalStateException when its id is absent.
        ButterKnife.bind(this);
    }

    /**
     * Replaces the previous timeline preview (tagged "old") with a new one built for the given layers.
     *
     * @param colorMattingLayerList
     */
    private void addLayers(List<LSOLayer> colorMattingLayerList) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // New previews are centred vertically and span the full width of mPreviewView.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Every preview this method adds is tagged "old", and the newest sits at index 0, so the
        // first match is the one currently shown.
        for (int i = 0; i < mPreviewView.getChildCount(); i++) {
            View childView = mPreviewView.getChildAt(i);
            Object tag = childView.getTag(R.id.tag_temp);
            if (tag != null && "old".equals(tag.toString())) {
                staleView = childView;
                break;
            }
        }
        currentPreview = timelineController.createTimelineView(this, concatCompView, colorMattingLayerList);
        currentPreview.setTag(R.id.tag_temp, "old");
        // The new view stays invisible until the old one is removed, so the two never show at
        // once.
        currentPreview.setVisibility(View.INVISIBLE);
        // Index 0 draws it beneath the other children of mPreviewView.
        mPreviewView.addView(currentPreview, 0, layoutParams);
        final View oldView = staleView;
        final View newView = currentPreview;
        // After 100 ms the old preview is removed, the new one gets the player's current position
        // and duration, and only then becomes visible.
        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                mPreviewView.removeView(oldView);
                timelineController.updateProgress(concatCompView.getCurrentPositionUs(),
                        concatCompView.getDurationUs());
                newView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here finishes at once, with no confirmation dialog.
                finish();
            }
        });
    }

}
