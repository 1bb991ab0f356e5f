/*
 * Inflates a VIP label layout into itself and sends clicks on its four controls (renew, close, VIP
 * button and trial area) to a VipLabelListener. The VIP button and the trial area are made
 * invisible when the matching user session flag is off. Only the listener constructor connects
 * clicks to a listener; the XML-style constructors inflate the same layout with no listener.
 */
package com.aldatro.video.ui.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.aldatro.video.R;
import com.aldatro.video.utils.UserSession;

public class VipLabel extends LinearLayout {

    private VipLabelListener listener;

    /**
     * The listener is stored before initView runs, so the click handlers set up there can reach
     * it.
     */
    public VipLabel(Context context, VipLabelListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vip_label, this, true);
        view.findViewById(R.id.vip_appear_again).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRenewClick();
                }
            }
        });
        view.findViewById(R.id.vip_close).setOnClickListener(this::onCloseClick);
        View vip_immediate = view.findViewById(R.id.vip_immediate);
        vip_immediate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVipButtonClick();
                }
            }
        });
        View vip_view = view.findViewById(R.id.vip_view);
        vip_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrialClick();
                }
            }
        });
        // INVISIBLE rather than GONE hides these controls while keeping their space in the layout.
        if (!UserSession.getInstance().isHasShowVipRemoveAds()) {
            vip_view.setVisibility(INVISIBLE);
        }
        if (!UserSession.getInstance().isHasDoubleConfirm()) {
            vip_immediate.setVisibility(INVISIBLE);
        }
    }

    private void onCloseClick(View view) {
        if (listener!=null){
            listener.close();
        }
    }

    /**
     * With this constructor and the next, the listener stays null, so every click is ignored.
     */
    public VipLabel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VipLabel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface VipLabelListener {
        void onVipButtonClick();

        void onRenewClick();

        void onTrialClick();

        void close();
    }
}
