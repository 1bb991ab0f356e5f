/*
 * Lets the user pick one of five preset entries from a horizontal list, toggle an audio flag, and
 * confirm. Confirming hands the chosen CompressPopBean and the flag to CompressListener and closes
 * the sheet. initContent builds the list, and the adapter tracks the highlighted row. The same tap
 * handler also stores the picked entry in selectedItem, which onClick reads on confirm. Confirm
 * and the audio toggle go through this class's onClick, which first runs the base class's backdrop
 * handling.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.model.CompressPopBean;

import java.util.ArrayList;
import java.util.List;

public class CompressPopWindow extends BasePopWindow {

    private CompressListener listener;
    private TextView titleView, subtitleView;
    private RecyclerView listView;
    private View toggleView;
    private ImageView btnConfirm, toggleIcon;

    private RecyclerAdapter<CompressPopBean> adapter;

    /**
     * Stays null until a row is tapped; confirming before any tap passes null to the listener.
     */
    private CompressPopBean selectedItem;

    /**
     * Flipped by each tap on toggleView and false at start.
     */
    private boolean keepAudio = false;

    public CompressPopWindow(Context context, CompressListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.popwindow_compress;
    }

    @Override
    protected void initContent() {
        // List order is display order, left to right. Each item shows only its title and subTitle.
        List<CompressPopBean> list = new ArrayList<>();
        list.add(new CompressPopBean("超高清","4K",60,3840,2160, 45000000));
        list.add(new CompressPopBean("超清","1080P",45,1920,1080, 15000000));
        list.add(new CompressPopBean("高清","720P",30,1280,720, 7000000));
        list.add(new CompressPopBean("标清","480P",24,720,480, 3000000));
        list.add(new CompressPopBean("流畅","320P",15,640,320, 3000000));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
        adapter =new RecyclerAdapter<CompressPopBean>(context,list ,new int[]{R.layout.widget_compress_item_ui}) {
            // -1 means no row is highlighted. This position lives in the adapter, separate from
            // selectedItem.
            private int selectedPosition = -1;
            @Override
            protected void bindItem(RecyclerViewHelper holder, CompressPopBean item) {
                holder.setText2(R.id.titleView, item.title);
                holder.setText2(R.id.subTitleView, item.subTitle);
                // Recomputed on every bind, so after notifyDataSetChanged only the tapped row
                // keeps the selected state.
                holder.getView(R.id.selectView).setSelected(selectedPosition == holder.getAdapterPosition());
                holder.getRootView().setOnClickListener(view -> {
                    // Position is read from the holder at tap time rather than captured at bind
                    // time, so it matches the row as currently laid out.
                    selectedPosition = holder.getAdapterPosition();
                    selectedItem = item;
                    notifyDataSetChanged();

                });
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        btnConfirm.setOnClickListener(this);
        toggleView.setOnClickListener(this);
    }

    @Override
    protected void findViews(View contentView) {
        btnConfirm = contentView.findViewById(R.id.btnConfirm);
        titleView = contentView.findViewById(R.id.titleView);
        subtitleView = contentView.findViewById(R.id.tvSubTitle);
        listView = contentView.findViewById(R.id.listView);
        toggleView = contentView.findViewById(R.id.toggleAudioView);
        toggleIcon = contentView.findViewById(R.id.toggleAudioIcon);
    }

    @Override
    public void onClick(View view) {
        // The base class handles backdrop taps. The ids below never match the backdrop, so at most
        // one branch acts.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btnConfirm) {
            if (listener != null) {
                listener.onCompressSelected(selectedItem, keepAudio);
            }
            dismiss();
        } else if (id == R.id.toggleAudioView) {
            keepAudio = ! keepAudio;
            // The icon follows the new value: true shows icon_yes, false shows icon_no.
            toggleIcon.setImageResource(keepAudio ? R.drawable.icon_yes : R.drawable.icon_no);
        }
    }

    public interface CompressListener {
        void onCompressSelected(CompressPopBean item, boolean keepAudio);
    }
}
