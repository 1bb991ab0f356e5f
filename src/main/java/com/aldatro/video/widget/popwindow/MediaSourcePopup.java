/*
 * Lets the user pick one or more of the three AudioSource values and reports the chosen list when
 * the confirm button is pressed. The constructor inflates one checkable row per source into
 * optionContainer and wires each row to toggle membership in selectedSources. It then hides the
 * rows behind an empty-state tip when the controller's composition has neither attached music nor
 * a video asset. Toggling edits the caller's list in place and refuses to remove the last entry.
 * Toasts go through a Handler created with this popup as its callback.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import base.toast.ToastUtils;

import com.aldatro.video.R;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaSourcePopup extends BasePopWindow implements Handler.Callback {

    public enum AudioSource {
        video("视频原声", 0),
        record("已添加的录音", 1),
        music("音乐与歌曲", 2);

        /**
         * The label is the display text for the option row. value is an integer code for the
         * source, 0 to 2 in declaration order.
         */
        final String label;
        final int value;

        AudioSource(String label, int value) {
            this.label = label;
            this.value = value;
        }

        /**
         * Returns a fresh mutable list in the fixed order video, record, music, which is also the
         * row order built in buildOptions.
         */
        public static List<AudioSource> all() {
            List<AudioSource> list = new ArrayList<>();
            list.add(video);
            list.add(record);
            list.add(music);
            return list;
        }

        public String getLabel() {
            return label;
        }

        public int getValue() {
            return value;
        }
    }

    public interface AudioSourceListener {
        void onSourcesSelected(List<AudioSource> sources);
    }

    private LinearLayout optionContainer;
    /**
     * The constructor replaces this with the caller's list, so toggles below change that same list
     * object, and the listener later receives it.
     */
    List<AudioSource> selectedSources = new ArrayList<>();
    List<AudioSource> allSources = AudioSource.all();
    private List<LinearLayout> itemViews = new ArrayList<>();
    private ImageView confirmButton;
    private TextView emptyTip;
    private final AudioSourceListener listener;
    /**
     * Built with the one-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the popup.
     */
    public Handler handler = new Handler(this);

    TemplateTimelineController controller;

    // Options are shown only when the template has attached music or at least one video asset
    private void updateEmptyState() {
        boolean hasSourceItem = false;
        if (controller != null && controller.composition != null) {
            List<MediaAsset> videoItems = new ArrayList<>();
            // Only VIDEO assets count. For example, a composition holding just images and no
            // attached music yields the empty tip.
            for (MediaAsset asset : controller.composition.getAssets()) {
                if (asset.getMediaType() == MediaAsset.MediaType.VIDEO) {
                    videoItems.add(asset);
                }
            }
            hasSourceItem = controller.composition.getAttachedMusic().size() > 0 || !videoItems.isEmpty();
        }
        // INVISIBLE rather than GONE keeps both views occupying their space in the layout
        // whichever one is shown.
        optionContainer.setVisibility(hasSourceItem ? View.VISIBLE : View.INVISIBLE);
        emptyTip.setVisibility(hasSourceItem ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.pop_select_audio_dialog_sub_layout;
    }


    @Override
    protected void findViews(View contentView) {
        confirmButton = contentView.findViewById(R.id.option_check);
        optionContainer = contentView.findViewById(R.id.option_container);
        emptyTip = contentView.findViewById(R.id.empty_tip);
        // An alpha of 0x7F over black gives a roughly half-transparent mask.
        setMaskColor(Color.parseColor("#7F000000"));
    }

    @Override
    protected void initContent() {
        // Background taps leave the popup open, so the selection is reported through the confirm
        // button.
        setDismissOnBackgroundClick(false);
    }

    @Override
    protected void bindListeners() {
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    public MediaSourcePopup(Context context, List<AudioSource> selectedSources, TemplateTimelineController controller, AudioSourceListener listener) {
        super(context);
        this.selectedSources = selectedSources;
        this.controller = controller;
        this.listener = listener;
        // buildOptions and updateEmptyState both touch optionContainer, so they rely on findViews
        // having stored it before this point.
        buildOptions();
        updateEmptyState();
    }

    private void buildOptions() {
        itemViews = new ArrayList<>();
        for (int i = 0; i < allSources.size(); i++) {
            AudioSource source = allSources.get(i);
            // Inflated with no parent, so the row's size and spacing come from the params passed
            // to addView below.
            LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.checkable_item, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dpToPx(context,50.0));
            // Every row but the last gets a 15dp gap beneath it. With three sources, rows 0 and 1
            // get the gap.
            if (i < allSources.size() - 1) {
                params.bottomMargin = DimensionUtils.dpToPx(context,15.0);
            }
            itemViews.add(item);
            bindOption(item, source);
            optionContainer.addView(item, params);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle the source, but never leave the selection empty
                    if (selectedSources.contains(source)) {
                        // For example, with only music selected, tapping music shows the toast and
                        // returns before bindOption, so the row stays checked.
                        if (selectedSources.size() <= 1) {
                            showToast("至少选择一个来源");
                            return;
                        }
                        selectedSources.remove(source);
                    } else {
                        selectedSources.add(source);
                    }
                    bindOption(item, source);
                }
            });
        }
    }

    private void bindOption(LinearLayout layout, AudioSource source) {
        TextView label = layout.findViewById(R.id.option_label);
        ImageView check = layout.findViewById(R.id.option_check);
        // Styling is derived from the current list each time, so calling this after a toggle is
        // enough to refresh the row.
        boolean isSelected = selectedSources.contains(source);
        label.setText(source.label);
        if(isSelected) {
            label.setTextColor(ContextCompat.getColor(context, R.color.colorChoose));
        } else {
            label.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        check.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    private void onConfirmClick(View view) {
        // Passes the live list itself, then dismisses even when no listener is set.
        if (listener != null) {
            listener.onSourcesSelected(selectedSources);
        }
        dismiss();
    }

    public void showToast(String msg) {
        // Empty or null messages are dropped. Others are posted so that ToastUtils.show runs on
        // the handler's thread.
        if (TextUtils.isEmpty(msg)) return;
        handler.post(() -> ToastUtils.show(msg));
    }

    @Override
    public boolean handleMessage(Message msg) {

        // No messages are handled here; returning false lets the Handler fall back to its own
        // handleMessage.
        return false;
    }
}
