/*
 * Edits color keying for the selected media asset through two modes that share one Chroma object
 * on the asset. The chroma key mode removes a color delivered through GBData and is tuned by
 * threshold and smoothing sliders; the green screen mode is driven by an on/off switch and a
 * sensitivity slider. A null chroma means no keying, and greenChroma records which mode produced
 * the current settings. User changes write into chroma, then have the editor apply it and call
 * finishEdit. Color picking is a toggled state: while it is on, a GBData callback feeds each color
 * to onColorPicked, and PickColorEvent posts announce the state. Reset and both dismiss callbacks
 * turn picking off.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.model.PickColorEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.data.GBData;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.utils.MediaUtils2;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

/**
 * The view fields are filled in showEditMenu, and the handlers below use them, so they rely on
 * showEditMenu having run with an asset selected.
 */
public class ChromaKeyHandler<T extends TimelineHost> extends BaseEditHandler<T> {

    private View chromaKeyLayout;
    private View greenScreenLayout;
    private RadioGroup modeGroup;
    private CheckBox greenScreenSwitch;
    private IndicatorSeekBar greenScreenSeekBar, thresholdSeekBar, smoothingSeekBar;
    private View resetView, pickColorView;

    /**
     * True while color picking is on. The icon and label tint, the last PickColorEvent posted and
     * the GBData callback registration all follow this value.
     */
    private boolean pickingColor = false;

    private ImageView pickColorIcon;

    private TextView pickColorText;

    private ImageView colorPreview;

    public ChromaKeyHandler(EditState editState, RelativeLayout handleView, TimelineHandler<T> timelineHandler) {
        super(editState, handleView, timelineHandler);
    }

    /**
     * Shows the layout for the checked mode and loads its slider. Both modes read the same
     * thresholdSensitivity field, so the value carries across a mode switch. An id that matches
     * neither case changes nothing.
     */
    private void onModeChanged(RadioGroup group, int checkedId) {
        if (getSelectedMediaAsset() == null) {
            return;
        }
        switch (checkedId) {
            // chroma key mode
            case 2131297882:
                chromaKeyLayout.setVisibility(View.VISIBLE);
                greenScreenLayout.setVisibility(View.GONE);
                if(getSelectedMediaAsset().chroma != null){
                    thresholdSeekBar.setProgress(getSelectedMediaAsset().chroma.thresholdSensitivity);
                }
                break;
            // green screen mode
            case 2131297868:
                chromaKeyLayout.setVisibility(View.GONE);
                greenScreenLayout.setVisibility(View.VISIBLE);
                if(getSelectedMediaAsset().chroma != null){
                    greenScreenSeekBar.setProgress(getSelectedMediaAsset().chroma.thresholdSensitivity);
                }
                break;
        }
    }


    /**
     * Needs a selected asset, because it reads chroma without checking the asset for null. When
     * chroma is null, the switch keeps its current state and label.
     */
    private void refreshGreenScreenSwitch() {
        if (getSelectedMediaAsset().chroma != null) {
            greenScreenSwitch.setChecked(getSelectedMediaAsset().chroma.greenChroma);
            greenScreenSwitch.setText(greenScreenSwitch.isChecked() ? "开启" : "关闭");
        }
    }

    private void onGreenScreenToggled(CompoundButton bt, boolean checked) {
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) {
            return;
        }
        // Turning the switch on reuses any existing chroma but marks it as green screen. A stored
        // sensitivity of exactly 0.0 is replaced by 1.5 and the slider is moved to match;
        // otherwise the slider's current value is adopted.
        if (checked) {
            greenScreenSwitch.setText("开启");
            if (asset.chroma == null) {
                asset.chroma = new MediaAsset.Chroma();
            }
            asset.chroma.greenChroma = true;
            if (asset.chroma.thresholdSensitivity == 0.0f) {
                asset.chroma.thresholdSensitivity = 1.5f;
                greenScreenSeekBar.setProgress(1.5f);
            } else {
                asset.chroma.thresholdSensitivity = greenScreenSeekBar.getProgressFloat();
            }

        } else {
            // Turning the switch off drops the whole chroma, including any picked color, smoothing
            // and threshold, not just the green screen flag.
            greenScreenSwitch.setText("关闭");
            asset.chroma = null;
            greenScreenSeekBar.setProgress(0);
        }
        getEditor().applyChroma(asset);
        finishEdit();
    }

    private void onColorPicked() {
        // The color is read from GBData before the asset check; with no selection, nothing is
        // changed.
        int pickColor = GBData.getColor();
        if (getSelectedMediaAsset() == null) {
            return;
        }
        if (getSelectedMediaAsset().chroma == null) {
            getSelectedMediaAsset().chroma = new MediaAsset.Chroma();
        }
        // A pick always switches the chroma to picked-color mode and copies both chroma key
        // sliders, so their current positions take effect with the new color.
        getSelectedMediaAsset().chroma.greenChroma = false;
        getSelectedMediaAsset().chroma.smoothing = smoothingSeekBar.getProgressFloat();
        getSelectedMediaAsset().chroma.thresholdSensitivity = thresholdSeekBar.getProgressFloat();
        getSelectedMediaAsset().chroma.colorToReplace = ColorUtils2.toHexColor(pickColor);
        colorPreview.setBackgroundColor(pickColor);
        getEditor().applyChroma(getSelectedMediaAsset());
        finishEdit();
        // The switch listener is detached while the switch is synced. With greenChroma now false,
        // the refresh unchecks a checked switch, and an attached handler would then set chroma to
        // null and erase the pick just made.
        greenScreenSwitch.setOnCheckedChangeListener(null);
        refreshGreenScreenSwitch();
        greenScreenSwitch.setOnCheckedChangeListener(this::onGreenScreenToggled);
    }

    private void updatePickColorState() {
        // The icon and label share one color resource while picking is on, and white otherwise.
        MediaUtils2.setVectorImageWithColorRes(getActivity2(), pickColorIcon, 2131231286, pickingColor ? 2131100252 : R.color.white);
        pickColorText.setTextColor(getActivity2().getResources().getColor(pickingColor ? 2131100252 : R.color.white));
    }

    private void onPickColorClick(View bt) {
        pickingColor = !pickingColor;
        updatePickColorState();
        getEventBus().post(new PickColorEvent(pickingColor));
        // While picking is on, each point reported through GBData calls onColorPicked; clearing
        // the callback stops further picks from reaching this handler.
        if (pickingColor) {
            GBData.setiPointChange(()->{onColorPicked();});
        } else {
            GBData.setiPointChange(null);
        }
    }

    private void onResetClick(View bt) {
        if (getSelectedMediaAsset() == null) {
            return;
        }
        // Reset clears the model and every control, and it also ends color picking the same way
        // the dismiss callbacks do.
        getSelectedMediaAsset().chroma = null;
        pickingColor = false;
        colorPreview.setBackgroundColor(Color.WHITE);
        smoothingSeekBar.setProgress(0);
        thresholdSeekBar.setProgress(0);
        // Detaching the listener keeps setChecked(false) from running onGreenScreenToggled, which
        // would apply the chroma and finish the edit a second time.
        greenScreenSwitch.setOnCheckedChangeListener(null);
        greenScreenSwitch.setChecked(false);
        greenScreenSwitch.setText("关闭");
        greenScreenSwitch.setOnCheckedChangeListener(this::onGreenScreenToggled);
        greenScreenSeekBar.setProgress(0);
        updatePickColorState();
        getEventBus().post(new PickColorEvent(false));
        GBData.setiPointChange(null);
        getEditor().applyChromaEffect(getSelectedMediaAsset());
        finishEdit();
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        // With no selection, the method returns after the base setup, before any view is looked up
        // or any listener is attached.
        if (getSelectedMediaAsset() == null) {
            return;
        }
        chromaKeyLayout = contentView.findViewById(2131297521);
        greenScreenLayout = contentView.findViewById(2131297473);
        modeGroup = contentView.findViewById(2131297924);
        greenScreenSwitch = contentView.findViewById(2131297880);
        greenScreenSeekBar = contentView.findViewById(2131298173);

        thresholdSeekBar = contentView.findViewById(2131298194);
        smoothingSeekBar = contentView.findViewById(2131298192);

        resetView = contentView.findViewById(2131297533);
        pickColorView = contentView.findViewById(2131297520);

        pickColorIcon = contentView.findViewById(2131297246);
        pickColorText = contentView.findViewById(2131298588);

        colorPreview = contentView.findViewById(2131297155);


        modeGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            onModeChanged(group, checkedId);
        });
        greenScreenSwitch.setOnCheckedChangeListener((CompoundButton bt, boolean check) -> {
            onGreenScreenToggled(bt, check);
        });

        greenScreenSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams params) {
                // Each slider handles only changes flagged fromUser.
                if (!params.fromUser)
                    return;
                if (getSelectedMediaAsset() == null) {
                    return;
                }
                // Without a chroma, this slider does not create one. The value is ignored, and a
                // toast is shown only for a value above 0.
                if (getSelectedMediaAsset().chroma == null) {
                    if (params.progressFloat > 0) {
                        getActivity2().showToast("请先开启绿幕");
                    }
                    return;
                }
                // Moving this slider also marks the chroma as green screen.
                getSelectedMediaAsset().chroma.thresholdSensitivity = params.progressFloat;
                getSelectedMediaAsset().chroma.greenChroma = true;
                getEditor().applyChroma(getSelectedMediaAsset());
                finishEdit();
            }
        });

        thresholdSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams params) {
                if (!params.fromUser)
                    return;
                if (getSelectedMediaAsset() == null) {
                    return;
                }
                // Unlike the green screen slider, this one snaps back to 0 and shows a toast when
                // there is no chroma to edit yet.
                if (getSelectedMediaAsset().chroma == null) {
                    if (params.progressFloat != 0) {
                        thresholdSeekBar.setProgress(0);
                        getActivity2().showToast("请先吸色选择滤色");
                    }
                    return;
                }
                getSelectedMediaAsset().chroma.thresholdSensitivity = params.progressFloat;
                if (getSelectedMediaAsset().chroma.greenChroma) {
                    refreshGreenScreenSwitch();
                }
                // Any threshold change puts the chroma in picked-color mode, even if it was in
                // green screen mode before.
                getSelectedMediaAsset().chroma.greenChroma = false;
                getEditor().applyChroma(getSelectedMediaAsset());
                finishEdit();
            }
        });

        smoothingSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams params) {
                if (!params.fromUser)
                    return;
                if (getSelectedMediaAsset() == null) {
                    return;
                }
                // Uses the same guard as the threshold slider: with no chroma, the slider returns
                // to 0.
                if (getSelectedMediaAsset().chroma == null) {
                    if (params.progressFloat != 0) {
                        smoothingSeekBar.setProgress(0);
                        getActivity2().showToast("请先吸色选择滤色");
                    }
                    return;
                }
                getSelectedMediaAsset().chroma.smoothing = params.progressFloat;
                if (getSelectedMediaAsset().chroma.greenChroma) {
                    refreshGreenScreenSwitch();
                }
                getSelectedMediaAsset().chroma.greenChroma = false;
                getEditor().applyChroma(getSelectedMediaAsset());
                finishEdit();
            }
        });
        // Both threshold sliders are loaded from the one thresholdSensitivity value; with no
        // chroma, all three sliders start at 0.
        if (getSelectedMediaAsset().chroma != null) {
            smoothingSeekBar.setProgress(getSelectedMediaAsset().chroma.smoothing);
            thresholdSeekBar.setProgress(getSelectedMediaAsset().chroma.thresholdSensitivity);
            greenScreenSeekBar.setProgress(getSelectedMediaAsset().chroma.thresholdSensitivity);
        }else{
            smoothingSeekBar.setProgress(0);
            thresholdSeekBar.setProgress(0);
            greenScreenSeekBar.setProgress(0);
        }
        resetView.setOnClickListener(this::onResetClick);
        pickColorView.setOnClickListener(this::onPickColorClick);
        // Applying and closing the panel end picking in the same way, so no picked point reaches
        // this handler after dismissal.
        setDismissListener(new PanelCallback() {
            @Override
            public void onApply() {
                pickingColor = false;
                GBData.setiPointChange(null);
                getEventBus().post(new PickColorEvent(false));
            }

            @Override
            public void close() {
                pickingColor = false;
                GBData.setiPointChange(null);
                getEventBus().post(new PickColorEvent(false));
            }
        });
        refreshGreenScreenSwitch();
        // a picked-color chroma opens on the chroma key mode
        if (getSelectedMediaAsset().chroma != null && getSelectedMediaAsset().chroma.valid() && !getSelectedMediaAsset().chroma.greenChroma) {
            // check fires the group's listener when the checked id changes, so onModeChanged shows
            // the chroma key layout and loads its threshold.
            modeGroup.check(2131297882);
        }
    }

    @Override
    protected int getLayoutRes() {
        return 2131493255;
    }
}
