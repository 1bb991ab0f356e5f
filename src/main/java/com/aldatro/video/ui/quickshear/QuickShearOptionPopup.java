/*
 * Shows a pop-up with two toggle options and a close button. Tapping an option flips its selected
 * state, swaps its icon and reports the new state to an optional OptionChangeListener. It
 * overrides the base window's hooks for the layout id, view lookup and listener setup. The
 * constructor then applies the passed enabled and selected states. The OptionState objects are
 * stored, not copied, so the caller sees every flip.
 */
package com.aldatro.video.ui.quickshear;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldatro.video.widget.popwindow.BasePopWindow;

public class QuickShearOptionPopup extends BasePopWindow {
    /**
     * Mutable state shared with the caller; the click handlers flip selected in place.
     */
    public static class OptionState {
        int index;
        boolean selected;
        boolean enabled;

        OptionState(int index, boolean selected, boolean enabled) {
            this.index = index;
            this.selected = selected;
            this.enabled = enabled;
        }
    }

    public interface OptionChangeListener {
        void onFirstOptionChanged(boolean selected);

        void onSecondOptionChanged(boolean selected);
    }

    private final OptionState firstOption;
    private final OptionState secondOption;
    private OptionChangeListener listener;

    private RelativeLayout firstOptionLayout;
    private RelativeLayout secondOptionLayout;
    private ImageView closeButton;
    private ImageView firstOptionIcon;
    private ImageView secondOptionIcon;

    /**
     * Relies on super(activity) having already run findViews, because the option layouts and icons
     * are used right after it.
     */
    public QuickShearOptionPopup(Context activity, OptionState firstOption, OptionState secondOption) {
        super(activity);

        this.firstOption = firstOption;
        this.secondOption = secondOption;
        setOptionEnabled(firstOptionLayout, firstOption.enabled);
        setOptionEnabled(secondOptionLayout, secondOption.enabled);
        updateFirstIcon(firstOption.selected);
        updateSecondIcon(secondOption.selected);
    }


    /**
     * Both icon updaters use the same pair of drawables: the first id when on, the second when
     * off.
     */
    private void updateFirstIcon(boolean on) {
        if (on) {
            firstOptionIcon.setImageResource(2131231981);
        } else {
            firstOptionIcon.setImageResource(2131231982);
        }
    }

    private void updateSecondIcon(boolean on) {
        if (on) {
            secondOptionIcon.setImageResource(2131231981);
        } else {
            secondOptionIcon.setImageResource(2131231982);
        }
    }

    /**
     * A disabled option is drawn at half opacity, and as a disabled View it does not deliver
     * clicks to its listener.
     */
    private void setOptionEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected int getContentLayoutRes() {
        return 2131493465;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        firstOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flip the state, redraw the icons, then notify. The listener stays null until
                // setListener is called, and notification is skipped in that case.
                firstOption.selected = !firstOption.selected;
                updateFirstIcon(firstOption.selected);
                updateSecondIcon(secondOption.selected);
                if (listener != null) {
                    listener.onFirstOptionChanged(firstOption.selected);
                }
            }
        });
        secondOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second option only redraws its own icon before notifying.
                secondOption.selected = !secondOption.selected;
                updateSecondIcon(secondOption.selected);
                if (listener != null) {
                    listener.onSecondOptionChanged(secondOption.selected);
                }
            }
        });
    }

    @Override
    protected void findViews(View view) {
        // findViewById returns null for an id missing from the layout, which would then fail in
        // the constructor or in bindListeners.
        firstOptionLayout = view.findViewById(2131297506);
        secondOptionLayout = view.findViewById(2131297532);
        firstOptionIcon = view.findViewById(2131297231);
        secondOptionIcon = view.findViewById(2131297267);
        closeButton = view.findViewById(2131297237);
        // An ARGB colour whose alpha byte 7F is 127 of 255, so the mask is black at about half
        // opacity.
        setMaskColor(Color.parseColor("#7F000000"));
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    /**
     * May be set after construction; taps made before then are not reported.
     */
    public void setListener(OptionChangeListener listener) {
        this.listener = listener;
    }
}
