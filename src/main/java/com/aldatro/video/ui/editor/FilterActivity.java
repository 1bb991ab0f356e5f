/*
 * Filter preview screen for a single video. The route-injected videoUrl becomes a one-item list,
 * which ClipEditor loads into the LSOEditPlayer. When the layers are ready, a read-only
 * TimelineController strip is created and swapped in. A horizontal list of library filter names
 * applies the tapped filter to every concatenated layer, either replacing or stacking on earlier
 * filters depending on the use-for-all checkbox. Position 0 clears all filters. Playback state
 * lives in the playing flag, which the play button, the controller's stop callback and the icon
 * all keep in step. Export goes through the ClipEditor.
 */
package com.aldatro.video.ui.editor;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.lansosdk.videoeditor.oldVersion.FilterLibrary;
import com.lansosdk.videoeditor.oldVersion.FilterList;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.editor.clip.ClipEditor;
import com.aldatro.video.ui.editor.factory.TimelineController;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.StatusBarUtils;

import media.gl.filter.ImageFilter;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/ui/other/FilterActivity")
public class FilterActivity extends JFTBaseActivity {
    FrameLayout bannerContainer;
    AdView bottomAdView;
    RecyclerView rvFilter;
    RelativeLayout mPreviewView;
    ImageView ivClose;
    Button btnOutput;
    RelativeLayout videoView;
    LSOEditPlayer concatCompView;
    RelativeLayout rlMainVideo;
    TextView tvCurrentTotal;
    TextView tvSplit;
    TextView tvCurrentTime;
    ImageView ivVideoPlay, ivVideoBack;
    View viewCenterPosition;
    /**
     * Injected from the intent extra of the same name by the generated Autowired class. It must be
     * set before initData builds the video list from it.
     */
    @Autowired
    public String videoUrl;
    LinearLayout llBottom;
    LinearLayout llEditContainer;
    RelativeLayout rlEditParent;
    CheckBox rbUseForAll;
    /**
     * Owns playback and export of the loaded clip; created in initEditController.
     */
    private ClipEditor editController;
    private TimelineController previewController;
    /**
     * The timeline view currently shown and its replacement. showPreview uses these to swap strips
     * without leaving the area empty.
     */
    private View oldPreview;
    private View newPreview;
    /**
     * True while playback has been started from the play button. onStopped resets it so the next
     * tap starts playback again.
     */
    private boolean playing = false;
    /**
     * Row of the filter list that is highlighted. 0 is the entry that clears filters rather than
     * applying one.
     */
    private int selectedFilterIndex = 0;
    private RecyclerAdapter filterAdapter;
    /**
     * Changed only by user touches on rbUseForAll. When true, filters stack on each layer instead
     * of replacing the existing ones.
     */
    private boolean applyToAll = false;

    @Override
    public void initData() {
        super.initData();

        // The timeline reports the position shown while it moves; the callbacks below mirror it
        // into the time labels and the player.
        previewController = new TimelineController<LSOLayer>(this, concatCompView, new TimelineController.TimelineListener<LSOLayer>() {

            @Override
            public void onProgress(long currentTimeUs, long totalTimeUs) {
                // Times arrive in microseconds and formatClock is given milliseconds, e.g.
                // 2,500,000 µs becomes 2500 ms.
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentTimeUs / 1000L));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalTimeUs / 1000L));
                // Moving the timeline seeks the player, so the frame shown follows the strip.
                seekTo(currentTimeUs);
            }

            @Override
            public void seekTo(long targetTimeUs) {
                concatCompView.seekToTimeUs(targetTimeUs);
            }

            // Layer selection and cut changes are ignored on this screen; the controller is also
            // set non-editable below.
            @Override
            public void onLayerSelected(LSOLayer dataSource) {

            }

            @Override
            public void onCutChanged(LSOLayer layer, long startTimeUs, long endTimeUs) {

            }

            @Override
            public void onStopped(String urlSource) {
                playing = false;
                ivVideoPlay.setImageResource(R.mipmap.icon_clip_play);
            }
        });
        // Filters are the only edit here, so the strip only displays and seeks.
        previewController.setEditable(false);
        ArrayList<String> videoList = new ArrayList<>();
        // The editor takes a list; this screen always passes exactly one path.
        videoList.add(videoUrl);
        initEditController(videoList);
        setupFilterList();
    }

    private void setupFilterList() {
        // Names and filter descriptors come from the same list, so a row position indexes both
        // filterList.names and filterList.filters.
        final FilterList filterList = FilterLibrary.getFilterList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // 设置布局管理器
        rvFilter.setLayoutManager(layoutManager);
        filterAdapter = new RecyclerAdapter<String>(this, filterList.names, new int[]{R.layout.item_filter}) {
            @Override
            protected void convert(RecyclerViewHelper holder, String s) {
                holder.setText(R.id.tvTxt, "" + s);
                // Only the selected row gets the primary color; every other row is reset to white,
                // because rows are recycled.
                if (holder.getPosition() == selectedFilterIndex) {
                    holder.setTextColor(R.id.tvTxt, getResources().getColor(R.color.text_primary));
                } else {
                    holder.setTextColor(R.id.tvTxt, getResources().getColor(R.color.white));
                }
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // An exception raised while looking up or applying a filter is caught
                            // below, which also skips the list refresh for that tap.
                            selectedFilterIndex = holder.getPosition();
                            if (selectedFilterIndex == 0) {
                                clearFilters();
                            } else {
                                applyFilter(FilterLibrary.getFilterObject(FilterActivity.this, filterList.filters.get(holder.getPosition())));
                            }
                            // Redraws every row so the previously selected row loses its
                            // highlight.
                            filterAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        rvFilter.setAdapter(filterAdapter);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_filter);
        // Must follow setContentView, because binding looks up views in the inflated layout and
        // throws when they are missing.
        ButterKnife.bind(this);
        setTitleText2(getResources().getString(R.string.filter));
        loadBannerAd(bannerContainer, getResources().getString(R.string.ad_animation), 300, 45);
        hideAd(bannerContainer);
    }

    @Override
    public void onViewClick(View clickedView) {
        // Only the output button and the play toggle are wired to this method by the view binding.
        switch (clickedView.getId()) {
            case R.id.btn_output:
                editController.export(getResources().getString(R.string.filter));
                break;
            case R.id.iv_video_play:
                // The flag flips first; the helpers then set the icon again and drive the editor
                // and the timeline together.
                playing = !playing;
                ivVideoPlay.setImageResource(playing ? R.mipmap.icon_clip_stop : R.mipmap.icon_clip_play);
                if (playing) {
                    startPlayback();
                } else {
                    pausePlayback();
                }
                break;
        }
    }

    private void initEditController(List<String> selectList) {
        // Loads the clip list at a 9:16 aspect ratio. Layers arrive later through onLayersReady,
        // and playback position through onProgress.
        editController = new ClipEditor(concatCompView, this, selectList, AspectRatio.RADIO_9_16, new ClipEditor.ConcatListener() {
            @Override
            public void onLayersReady(List<LSOLayer> layers) {
                showPreview(layers);

            }

            @Override
            public void onProgress(long position, long duration) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(position / 1000L));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(duration / 1000L));
                // Pushes the player's progress into the timeline so the strip scrolls with
                // playback.
                previewController.updateProgress(position, duration);
            }
        });
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        AdRequest adRequest = new AdRequest.Builder().build();
        bottomAdView.loadAd(adRequest);
    }

    @Override
    public void initViews(View... view) {
        super.initViews(view);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // View.setZ exists only from API 21; it lifts the center marker above its sibling views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewCenterPosition.setZ(10);
        }
        rbUseForAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed filters out programmatic checks, so only a user touch changes
                // applyToAll.
                if (buttonView.isPressed()) {
                    applyToAll = isChecked;
                }
            }
        });
        setTitleText2(getResources().getString(R.string.filter_title));
        loadBannerAd(bannerContainer, getResources().getString(R.string.filter_tip), 300, 45);
    }

    private void pausePlayback() {
        ivVideoPlay.setImageResource(R.mipmap.icon_clip_play);
        editController.pause();
        // Editor and timeline are paused together so the strip stops following a paused player.
        previewController.setPlaying(false);
    }

    private void startPlayback() {
        ivVideoPlay.setImageResource(R.mipmap.icon_clip_stop);
        editController.play();
        previewController.setPlaying(true);
    }

    private void applyFilter(ImageFilter filter) {
        // A null filter leaves every layer untouched.
        if (filter == null) {
            return;
        }
        List<LSOLayer> concatLayers = concatCompView.getAllConcatLayers();
        if (concatLayers == null)
            return;
        for (LSOLayer layer : concatLayers) {
            // With applyToAll the new filter is added on top of what each layer already has.
            // Otherwise existing filters are removed first, so the layer ends up with just this
            // filter.
            if (applyToAll) {
                layer.addFilter(filter);
            } else {
                layer.removeAllFilter();
                layer.setFilter(filter);
            }
        }
    }


    /**
     * Called for list position 0; removes filters from all concatenated layers, doing nothing if
     * the player returns no layer list.
     */
    private void clearFilters() {
        List<LSOLayer> concatLayers = concatCompView.getAllConcatLayers();
        if (concatLayers == null)
            return;
        for (LSOLayer layer : concatLayers) {
            layer.removeAllFilter();
        }
    }

    private void showPreview(List<LSOLayer> layers) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Finds the strip added by the previous call, since every new strip is tagged "old" for
        // exactly this lookup. If none is found, oldPreview keeps its earlier value.
        for (int i = 0; i < mPreviewView.getChildCount(); i++) {
            View view = mPreviewView.getChildAt(i);
            Object obj = view.getTag(R.id.tag_preview);
            if (obj != null) {
                if ("old".equals(obj.toString())) {
                    oldPreview = view;
                    break;
                }
            }
        }
        newPreview = previewController.createTimelineView(this, concatCompView, layers);
        newPreview.setTag(R.id.tag_preview, "old");
        newPreview.setVisibility(View.INVISIBLE);
        // Inserted at index 0 and hidden, so it sits beneath the other children until the swap.
        mPreviewView.addView(newPreview, 0, layoutParams);
        // Final copies fix which views the delayed task handles, even if another showPreview call
        // reassigns the fields first.
        final View staleView = oldPreview;
        final View freshView = newPreview;
        // After 100 ms, with the new strip already attached, the old strip is removed, the new one
        // is synced to the player position and only then shown.
        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                mPreviewView.removeView(staleView);
                previewController.updateProgress(concatCompView.getCurrentPositionUs(), concatCompView.getDurationUs());
                freshView.setVisibility(View.VISIBLE);
            }
        }, 100L);
    }
}
