/*
 * Lets the user give the selected media asset a blend mode and an opacity. A horizontal list
 * offers the blend modes and a slider controls opacity. Each time the edit menu is shown, the
 * views are looked up again and both controls are rebuilt. A tap in the list or a drag of the
 * slider writes the value into the asset's videoAdjust and hands the asset back to the editor
 * through reloadAsset. The slider also brackets each drag with recordEdit at its start and
 * finishEdit on every step.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.BlendType;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.meicam.sdk.NvsStreamingContext;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 混合模式和透明度
 */

public class BlendOpacityHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    /**
     * Both views are looked up from contentView again on every showEditMenu call, so they always
     * refer to the panel that is currently shown.
     */
    private RecyclerView blendRecycler;
    private IndicatorSeekBar opacitySeekBar;
    /**
     * Opacity of the selected asset on a 0 to 1 scale, copied from its videoAdjust when the slider
     * is set up; the slider shows this value multiplied by 100.
     */
    private float opacity = 1.0f;

    public BlendOpacityHandler(EditState editState, RelativeLayout editLayout, TimelineHandler<T> target) {
        super(editState, editLayout, target);
    }

    /**
     * Builds the ten blend choices in display order. Entry 0 is the normal mode and has an empty
     * image url; bindItem never loads that url and draws an icon in its place.
     */
    private List<BlendItem> buildBlendItems() {
        List<BlendItem> datas = new ArrayList<>();
        datas.add(new BlendItem(getActivity2().getResources().getString(R.string.blend_default), "", BlendType.normal));
        datas.add(new BlendItem(getActivity2().getResources().getString(R.string.blend_screen), "http://static.blendpack.example/blend/blend_1.jpg", BlendType.screen));
        datas.add(new BlendItem(getActivity2().getResources().getString(R.string.blend_light), "http://static.blendpack.example/blend/blend_3.jpg", BlendType.light));
        datas.add(new BlendItem(getActivity2().getResources().getString(R.string.blend_add), "http://static.blendpack.example/blend/blend_2.jpg", BlendType.add));
        datas.add(new BlendItem(getActivity2().getResources().getString(R.string.blend_dim), "http://static.blendpack.example/blend/blend_4.jpg", BlendType.dim));
        datas.add(new BlendItem(getActivity2().getResources().getString(R.string.blend_soft_light), "http://static.blendpack.example/blend/blend_5.jpg", BlendType.softLight));
        datas.add(new BlendItem(getActivity2().getResources().getString(R.string.blend_hard_light), "http://static.blendpack.example/blend/blend_6.jpg", BlendType.hardLight));
        datas.add(new BlendItem(getActivity2().getResources().getString(R.string.blend_multiply), "http://static.blendpack.example/blend/blend_7.jpg", BlendType.multiply));
        datas.add(new BlendItem(getActivity2().getResources().getString(R.string.blend_color_burn), "http://static.blendpack.example/blend/blend_8.jpg", BlendType.colorBurn));
        datas.add(new BlendItem(getActivity2().getResources().getString(R.string.blend_color_dodge), "http://static.blendpack.example/blend/blend_9.jpg", BlendType.cascolorDodge));
        return datas;
    }

    private void setupBlendList() {
        final List<BlendItem> datas = buildBlendItems();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        blendRecycler.setLayoutManager(layoutManager);
        // selectedPosition belongs to the adapter and starts at -1, so no tick is shown until the
        // user taps an item, whatever blend the asset already has.
        RecyclerAdapter<BlendItem> adapter = new RecyclerAdapter<BlendItem>(getActivity2(), datas, new int[]{R.layout.layout_filter_item}) {
            private int selectedPosition = -1;
            @Override
            protected void bindItem(RecyclerViewHelper holder, BlendItem item) {
                if (holder.getAdapterPosition() == 0) {
                    ImageView iv = (ImageView) holder.getView(R.id.iv_image);
                    iv.setScaleType(ImageView.ScaleType.CENTER);
                    holder.setImageResource2(R.id.iv_image, R.mipmap.del_wenzi);
                } else {
                    getActivity2().loadDefaultImage((ImageView) holder.getView(R.id.iv_image), item.url);
                }
                holder.setText2(R.id.tv_name, item.title);
                holder.setVisible(R.id.iv_selected, selectedPosition == holder.getAdapterPosition());
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onClick(View v) {
                        // The list is refreshed only when the choice changes, but the blend is
                        // applied on every tap, including a repeat tap on the same item. With no
                        // selected asset, the tick still moves but nothing is applied.
                        if (selectedPosition != holder.getAdapterPosition()) {
                            selectedPosition = holder.getAdapterPosition();
                            notifyDataSetChanged();
                        }
                        MediaAsset asset = getSelectedMediaAsset();
                        if (asset == null) {
                            return;
                        }
                        asset.videoAdjust.setBlend(item.blendType);
                        // setBlend only changes the asset model; reloadAsset then passes the
                        // updated asset back to the editor.
                        getEditor().reloadAsset(getSelectedMediaAsset());
                    }
                });
            }
        };
        blendRecycler.setAdapter(adapter);
    }

    /**
     * With no selected asset, the method returns before attaching a listener, so this call leaves
     * the slider without one.
     */
    private void setupOpacitySlider() {
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) {
            return;
        }

        opacity = (float)asset.videoAdjust.getOpacity();
        // Converts the stored 0 to 1 value to slider units; for example, an opacity of 0.35 shows
        // as progress 35.
        opacitySeekBar.setProgress(opacity * 100);
        opacitySeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Playback is stopped through the shared streaming context before each opacity
                // change is applied.
                NvsStreamingContext.getInstance().stop(4);
                MediaAsset asset = getSelectedMediaAsset();
                if (asset == null) {
                    return;
                }
                // Maps the 0 to 100 progress back to 0 to 1, so progress 60 becomes 0.6. Every
                // onSeeking step applies the value, reloads the asset and finishes the edit, so
                // one drag produces many updates.
                float v = seekParams.progressFloat / 100.0f;
                asset.videoAdjust.setOpacity(v);
                getEditor().reloadAsset(getSelectedMediaAsset());
                finishEdit();

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Called once when a drag begins, so recordEdit runs before any onSeeking update
                // from that drag.
                recordEdit("透明度");
            }
        });
    }

    /**
     * One row of the blend list: the label, the preview image url (empty for the default entry)
     * and the blend type applied when the row is tapped.
     */
    private class BlendItem {
        public String url;
        public String title;
        public BlendType blendType;
        public BlendItem(String title, String url, BlendType type) {
            this.url = url;
            this.title = title;
            this.blendType = type;
        }
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        // contentView is read only after super.showEditMenu has run; if it is still null, no views
        // are bound and neither control is set up.
        if (this.contentView == null) {
            return;
        }
        this.blendRecycler = this.contentView.findViewById(R.id.pre_recycler_view);
        this.opacitySeekBar = this.contentView.findViewById(R.id.video_speed_seekbar_view);
        setupBlendList();
        setupOpacitySlider();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layer_content_view_video_preswf_and_transparent;
    }

}
