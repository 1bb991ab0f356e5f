/*
 * Lets the user pick a clip transition and set two slider values, and stores them as one
 * TransitionSettings object in the application's DataCache, keyed by the class name. initViews
 * finds the views that bindListeners then uses. bindListeners builds the horizontal list, with the
 * random entry first and then the base and shape categories, and restores the stored values and
 * selection. Each tap or slider release calls saveSettings, which rewrites the whole object. The
 * static applyTransitions reads the same stored object and writes matching transition pairs
 * between consecutive MediaAssets.
 */
package com.aldatro.video.ui.picselect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.template.transition.TransitionUtils;
import com.aldatro.video.ui.template.model.ClipTransInfo;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.utils.StatusBarUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.Collections;
import java.util.List;
import java.util.Random;

@Route(path = "/com/aldatro/video/ui/picselect/CustomTranslationActivity")
@SuppressLint("NonConstantResourceId")
public class CustomTranslationActivity extends JFTBaseActivity {
    private IndicatorSeekBar durationSeekBar;
    private RecyclerView transitionList;
    private List<ClipTransInfo> transitionItems;
    /**
     * Index into transitionItems, where -1 means nothing is selected and 0 is the random entry.
     */
    private int selectedIndex = -1;
    private IndicatorSeekBar strengthSeekBar;


    /**
     * Stored whole in DataCache; the field defaults apply only when saveSettings finds nothing
     * stored and creates a new instance.
     */
    public static class TransitionSettings {
        public float durationValue = 3.0f;
        public float strengthValue = 0.5f;
        public ClipTransInfo selectedTransition;
    }

    /**
     * Marker entry whose type is random; applyTransitions draws a new type for each gap when this
     * is the stored selection.
     */
    public static ClipTransInfo RANDOM_TRANSITION = new ClipTransInfo(MediaAsset.ClipTranslationType.random, MediaAsset.ClipTranslationType.random, Collections.emptyList(), "", "");

    /**
     * Gives null when nothing has been stored yet, which both callers check.
     */
    public static TransitionSettings loadSettings() {
        return JFTBaseApplication.instance.getSettings().get(TransitionSettings.class.getName(), TransitionSettings.class);
    }

    public static void applyTransitions(List<MediaAsset> mediaAssets) {
        // With fewer than two assets there is no gap between clips to fill.
        if (mediaAssets.size() <= 1) {
            return;
        }
        TransitionSettings settings = loadSettings();
        // Does nothing when no settings are stored, no transition is selected (the user tapped the
        // selected item again) or the strength slider is at zero or below.
        if (settings == null || settings.selectedTransition == null || settings.strengthValue <= 0) {
            return;
        }
        // Pool for random draws, built from the same two categories as the list; it does not
        // contain the random entry, so a draw always yields a concrete type.
        List<ClipTransInfo> transitions = TransitionUtils.listTransitionsByCategory(JFTBaseApplication.instance, TransitionUtils.TransitionCategory.base);
        transitions.addAll(TransitionUtils.listTransitionsByCategory(JFTBaseApplication.instance, TransitionUtils.TransitionCategory.shape));

        // Walks the n-1 gaps; the tail of asset i and the header of asset i+1 get the same type
        // and length, so both sides of a cut agree.
        for (int i = 0; i < mediaAssets.size() - 1; i++) {
            MediaAsset mediaAsset = mediaAssets.get(i);
            MediaAsset nextAsset = mediaAssets.get(i + 1);
            if (mediaAsset.videoTranslationPair == null) {
                mediaAsset.videoTranslationPair = new MediaAsset.ClipTranslationPair();
            }
            if (settings.selectedTransition.translationType != MediaAsset.ClipTranslationType.random) {
                mediaAsset.videoTranslationPair.tail = settings.selectedTransition.translationType;
            } else {
                // Each gap draws on its own, so neighbouring gaps can get different or equal
                // types.
                Random random1 = new Random();
                mediaAsset.videoTranslationPair.tail = transitions.get(random1.nextInt(transitions.size())).translationType;
            }
            mediaAsset.videoTranslationPair.tailId = mediaAsset.videoTranslationPair.tail.value;
            // Half the strength value, capped at half the clip's own duration; e.g. strength 0.5
            // and a clip duration of 0.4 give min(0.25, 0.2) = 0.2. durationValue is not read
            // here.
            mediaAsset.videoTranslationPair.tailDuration = Math.min(settings.strengthValue / 2.0f, mediaAsset.range.duration / 2.0);
            if (nextAsset.videoTranslationPair == null) {
                nextAsset.videoTranslationPair = new MediaAsset.ClipTranslationPair();
            }
            nextAsset.videoTranslationPair.header = mediaAsset.videoTranslationPair.tail;
            nextAsset.videoTranslationPair.headerId = nextAsset.videoTranslationPair.header.value;
            nextAsset.videoTranslationPair.headerDuration = mediaAsset.videoTranslationPair.tailDuration;
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        transitionList.setLayoutManager(layoutManager);
        transitionItems = TransitionUtils.listTransitionsByCategory(this, TransitionUtils.TransitionCategory.base);
        transitionItems.addAll(TransitionUtils.listTransitionsByCategory(this, TransitionUtils.TransitionCategory.shape));
        // Putting random at index 0 is what makes selectedIndex 0 mean random.
        transitionItems.add(0,RANDOM_TRANSITION);
        transitionList.setAdapter(new RecyclerAdapter<ClipTransInfo>(this, transitionItems, new int[]{R.layout.cell_reverse_effect}) {
            @SuppressLint("NotifyDataSetChanged")
            private void onItemClick(RecyclerViewHelper holder, View v) {
                // Tapping the selected item again clears the selection, which saveSettings stores
                // as a null transition.
                if (selectedIndex == holder.getAdapterPosition()) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = holder.getAdapterPosition();

                }
                saveSettings();
                // A full refresh is needed so the previously selected cell also hides its check
                // mark.
                notifyDataSetChanged();
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper holder, ClipTransInfo item) {
                loadDefaultImage((ImageView) holder.getView(R.id.gifView), item.getPreviewUrl());
                holder.setVisible(R.id.selectedImgView, selectedIndex == holder.getAdapterPosition());
                holder.setText2(R.id.titleView, item.getName());
                holder.getRootView().setOnClickListener(v -> onItemClick(holder, v));
            }
        });
        // Defaults shown before the listeners are attached; the stored values below replace them
        // when present.
        durationSeekBar.setProgress(3);
        durationSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Settings are written only when the finger is released, not while dragging.
                saveSettings();
            }
        });
        strengthSeekBar.setProgress(0.5f);
        strengthSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                saveSettings();
            }
        });

        // With nothing stored, the default slider values stay and no item is selected.
        TransitionSettings settings = loadSettings();
        if (settings == null) {
            return;
        }
        durationSeekBar.setProgress(settings.durationValue);
        strengthSeekBar.setProgress(settings.strengthValue);
        if (settings.selectedTransition != null) {
            for (int i = 0; i < transitionItems.size(); i++) {
                ClipTransInfo transition = transitionItems.get(i);
                // Matched by translationType, so the first list item of the stored type becomes
                // selected.
                if (transition.translationType == settings.selectedTransition.translationType) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    public void saveSettings() {
        DataCache dataCache = JFTBaseApplication.instance.getSettings();
        // Reads the stored object and overwrites all three fields, creating one with defaults if
        // none exists yet.
        TransitionSettings settings = dataCache.get(TransitionSettings.class.getName(), TransitionSettings.class);
        if (settings == null) {
            settings = new TransitionSettings();
        }
        settings.durationValue = durationSeekBar.getProgressFloat();
        if (selectedIndex >= 0) {
            settings.selectedTransition = transitionItems.get(selectedIndex);
        } else {
            settings.selectedTransition = null;
        }
        settings.strengthValue = strengthSeekBar.getProgressFloat();
        dataCache.put(TransitionSettings.class.getName(), settings);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setAppBarColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2("转场设置");
        transitionList = findViewById(R.id.transitionList);
        durationSeekBar = findViewById(R.id.durationSeekBar);
        strengthSeekBar = findViewById(R.id.strengthSeekBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_translation_setting);
        ButterKnife.bind(this);
    }
}
