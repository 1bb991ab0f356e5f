/*
 * Shows a seek bar for a single duration value, with one decimal place and an "s" suffix, and
 * reports the chosen value to the host. A drag starts by stopping template streaming when the edit
 * state is locked. On release, the value is stored and the edit refreshed, an empty SelectedAsset
 * is posted on the event bus, and onDurationChanged is called. The edit is then refreshed again
 * and finished before onDurationConfirmed is called.
 */
package com.aldatro.video.ui.edit.handler.adjust;

import android.view.View;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class DurationHandler<T extends DurationHandler.Callback> extends BaseEditHandler<T> {

    /**
     * Comes from the constructor and is replaced on each release. It is read once to place the
     * thumb when the menu opens.
     */
    private double duration;

    public DurationHandler(EditState editState, RelativeLayout container, double duration, TimelineHandler<T> handler) {
        super(editState, container, handler);
        this.duration = duration;
    }

    /**
     * Does nothing without a host. Otherwise close removes the panel view, and both paths restore
     * the default dismiss listener.
     */
    private void onCloseClick(View view) {
        if (editTarget == null) {
            return;
        }
        finishAction(new PanelCallback() {
            @Override
            public void onApply() {
                setDefaultDismissListener();
            }

            @Override
            public void close() {
                container.removeView(contentView);
                setDefaultDismissListener();
            }
        });
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        contentView.findViewById(R.id.iv_close).setOnClickListener(view -> onCloseClick(view));
        IndicatorSeekBar seekBar = contentView.findViewById(R.id.bubble_seekbar);
        // The bar reports and shows one decimal place, so its progress float carries tenths.
        seekBar.setDecimalScale(1);
        seekBar.setProgress((float) duration);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                if (editState.getTemplateSession() != null && editState.isLockedState()) {
                    editState.getTemplateSession().stopStreaming();
                }
            }

            // Without a host, only the stored value, the refreshes, the event post and finishEdit
            // take effect.
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                duration = indicatorSeekBar.getProgressFloat();
                refreshEdit(false);
                getEventBus().post(SelectedAsset.createEmpty());
                if (editTarget != null) {
                    ((Callback) editTarget).onDurationChanged(duration);
                }
                refreshEdit(false);
                // finishEdit runs before onDurationConfirmed, so the host hears of confirmation
                // only after the edit is finished.
                finishEdit();
                if (editTarget != null) {
                    ((Callback) editTarget).onDurationConfirmed();
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {

            }
        });
        seekBar.setIndicatorTextFormat("${PROGRESS}s");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_duration_container;
    }

    /**
     * Host callbacks: onDurationChanged receives the released value, and onDurationConfirmed
     * follows once the edit has finished.
     */
    public interface Callback extends TimelineHost {
        void onDurationChanged(double progress);

        void onDurationConfirmed();
    }
}
