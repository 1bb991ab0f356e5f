/*
 * Shows an app-update prompt. Its title and description come from the bundle given to newInstance,
 * under the keys "title" and "desc". The fragment lifecycle sets the order: onCreate picks a
 * no-title style, onCreateView inflates the layout, onViewCreated finds the views and wires the
 * buttons, onActivityCreated fills in the texts, and onStart sizes the window. The ignore button
 * dismisses the dialog; the update button hands off to AppUpdateHelper.
 */
package com.aldatro.video.widget;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.aldatro.video.R;

import helper.AppUpdateHelper;

public class UpdateDialogFragment extends DialogFragment {

    private TextView descView;
    private TextView titleView;
    private TextView ignoreView;
    private TextView updateView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the views found in bindViews are already set.
        bindArguments();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.UpdateAppDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ua_dialog, container);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tapping outside the window dismisses it, just as the ignore button does.
        getDialog().setCanceledOnTouchOutside(true);

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // 70% of the screen in each direction; a 1080x2340 screen gives a 756x1638 window.
        lp.width = (int) (dm.widthPixels * 0.7f);
        lp.height = (int) (dm.heightPixels * 0.7f);
        window.setAttributes(lp);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    private void bindArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            String title = bundle.getString("title");
            String desc = bundle.getString("desc");

            // A missing key gives null, which a TextView shows as empty text.
            if (null != descView) {
                descView.setText(desc);
            }

            if (null != titleView) {
                titleView.setText(title);
            }
        }
    }

    private void bindViews(View view) {
        descView = view.findViewById(R.id.tv_update_dsc);
        titleView = view.findViewById(R.id.tv_title);
        ignoreView = view.findViewById(R.id.tv_ignore);
        updateView = view.findViewById(R.id.tv_update);

        ignoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler does not dismiss the dialog.
                AppUpdateHelper.startUpdate(getContext());
            }
        });
    }

    public static UpdateDialogFragment newInstance(Bundle bundle) {
        UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();
        // A null bundle leaves the fragment with no arguments, so bindArguments changes nothing
        // and the layout's own texts remain.
        if (null != bundle) {
            updateDialogFragment.setArguments(bundle);
        }
        return updateDialogFragment;
    }
}
