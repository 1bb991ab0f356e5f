/*
 * Maps five buttons to the integer levels 4 down to 0 and reports the tapped level through
 * LevelListener after closing the sheet; cancel only closes. Each button has its own handler, so
 * its level is a constant and is not read from the view.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class LevelPopWindow extends BasePopWindow {

    public interface LevelListener {
        void onLevelSelected(int level);
    }

    private LevelListener listener;
    private Button btnLevel4, btnLevel3, btnLevel2, btnLevel1, btnLevel0, btnCancel;

    public LevelPopWindow(Context context, LevelListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.widget_level_ui;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {
        // btnLevelN reports N: btnLevel4 sends 4 and btnLevel0 sends 0.
        btnLevel4.setOnClickListener(view -> onLevel4Click(view));
        btnLevel3.setOnClickListener(view -> onLevel3Click(view));
        btnLevel2.setOnClickListener(view -> onLevel2Click(view));
        btnLevel1.setOnClickListener(view -> onLevel1Click(view));
        btnLevel0.setOnClickListener(view -> onLevel0Click(view));
        btnCancel.setOnClickListener(view -> onCancelClick(view));
    }

    @Override
    protected void findViews(View contentView) {
        btnLevel4 = contentView.findViewById(R.id.btnLevel4);
        btnLevel3 = contentView.findViewById(R.id.btnLevel3);
        btnLevel2 = contentView.findViewById(R.id.btnLevel2);
        btnLevel1 = contentView.findViewById(R.id.btnLevel1);
        btnLevel0 = contentView.findViewById(R.id.btnLevel0);
        btnCancel = contentView.findViewById(R.id.btnCancel);
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    /**
     * Dismisses before notifying, so the window is already closing when the listener runs. A null
     * listener makes the tap only close the sheet.
     */
    private void onLevel4Click(View view) {
        dismiss();
        if (listener != null) {
            listener.onLevelSelected(4);
        }
    }

    private void onLevel3Click(View view) {
        dismiss();
        if (listener != null) {
            listener.onLevelSelected(3);
        }
    }

    private void onLevel2Click(View view) {
        dismiss();
        if (listener != null) {
            listener.onLevelSelected(2);
        }
    }

    private void onLevel1Click(View view) {
        dismiss();
        if (listener != null) {
            listener.onLevelSelected(1);
        }
    }

    private void onLevel0Click(View view) {
        dismiss();
        if (listener != null) {
            listener.onLevelSelected(0);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }
}
