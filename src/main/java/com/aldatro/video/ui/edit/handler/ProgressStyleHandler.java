/*
 * Edits the style of a progress layer. A seek bar sets the font size of the layer's text, one list
 * picks a color and another picks a pendant image, and each change calls finishEdit.
 * bindProgressLayer stores the layer and finds the views, then bindProgressStyle fills them from
 * the layer's ProgressStyleBean. The lists change that bean's colorIndex and pendantIndex in
 * place. A selection event that carries neither a media asset nor music resets the panel.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.ProgressLayer;
import com.aldatro.video.ui.template.model.ProgressStyleBean;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class ProgressStyleHandler<T extends TimelineHost> extends BaseEditHandler<T> {

    private ProgressLayer progressLayer;
    private RecyclerView colorRecycler;

    private ViewGroup pendantContainer;
    private RecyclerView pendantRecycler;
    private IndicatorSeekBar fontSizeSeekBar;

    public ProgressStyleHandler(EditState session, RelativeLayout rootView, TimelineHandler<T> owner) {
        super(session, rootView, owner);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_progress_style;

    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        //未选中任何素材或音乐
        if (event instanceof SelectedAsset) {
            SelectedAsset ev = (SelectedAsset) event;
            if (ev.selectedMediaAsset == null && ev.selectedAttachedMusic == null) {
                resetView();
            }
        }
    }


    /**
     * Returns before touching any view when the layer or its style is missing, so no listeners are
     * attached in that case.
     */
    protected void bindProgressStyle() {
        if (progressLayer == null) {
            return;
        }
        ProgressStyleBean styleBean = progressLayer.getStyleBean();
        if (styleBean == null) {
            return;
        }

        // Only the first range with a text entity sets the starting value. Font size is kept as a
        // fraction of the preview width, so 0.05 on a 720-wide preview shows 36.
        List<ProgressLayer.ProgressRange> progressRanges = progressLayer.getProgressRanges();
        for (ProgressLayer.ProgressRange range : progressRanges) {
            VideoTextEntity textEntity = range.getEntity();
            if (textEntity != null) {
                fontSizeSeekBar.setProgress(textEntity.getFontSizeInPercent() * getComposition2().getVideoPreviewSize().getWidth());
                break;
            }
        }
        // Each move writes the reverse, progress divided by width, to every range with a text
        // entity, so 36 on 720 stores 0.05 again. Ranges without an entity are skipped.
        fontSizeSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                List<ProgressLayer.ProgressRange> progressRanges = progressLayer.getProgressRanges();
                for (ProgressLayer.ProgressRange range : progressRanges) {
                    VideoTextEntity textEntity = range.getEntity();
                    if (textEntity == null) {
                        continue;
                    }
                    textEntity.setFontSizeInPercent(seekParams.progressFloat / getComposition2().getVideoPreviewSize().getWidth());
                }
                finishEdit();
            }
        });


        // The color list is bound only when present. Each item's first value must be a string that
        // Color.parseColor accepts, since it throws on anything else.
        List<ProgressStyleBean.ProgressColor> colorList = styleBean.colorList;
        if (colorList != null) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        colorRecycler.setLayoutManager(layoutManager);
        RecyclerAdapter<ProgressStyleBean.ProgressColor> colorsAdapter = new RecyclerAdapter<ProgressStyleBean.ProgressColor>(getActivity2(), colorList, new int[]{R.layout.item_progress_color_layout}) {
            @Override
            protected void bindItem(RecyclerViewHelper viewHolder, ProgressStyleBean.ProgressColor item) {
                viewHolder.setBackgroundColor2(R.id.color_view, Color.parseColor(item.first));
                // The check mark appears only on the row whose position equals colorIndex.
                viewHolder.getView(R.id.select_iv).setVisibility(viewHolder.getAdapterPosition() == styleBean.colorIndex ? View.VISIBLE : View.GONE);

                viewHolder.getRootView().setOnClickListener(view -> onColorClicked(styleBean, viewHolder, view));
            }

            private void onColorClicked(ProgressStyleBean styleBean, RecyclerViewHelper viewHolder, View view) {
                // notifyDataSetChanged redraws every row, so the old check mark disappears and the
                // new one appears.
                styleBean.colorIndex = viewHolder.getAdapterPosition();
                notifyDataSetChanged();
                finishEdit();
            }
        };
        colorRecycler.setAdapter(colorsAdapter);
        }


        List<ProgressStyleBean.PendantItem> pendantList = styleBean.pendantList;
        // The pendant section is made visible only for a non-empty list; otherwise its visibility
        // is left as it was.
        if (pendantList != null && !pendantList.isEmpty()) {
            pendantContainer.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity2());
            layoutManager1.setOrientation(RecyclerView.HORIZONTAL);
            pendantRecycler.setLayoutManager(layoutManager1);

            RecyclerAdapter<ProgressStyleBean.PendantItem> pendantsAdapter = new RecyclerAdapter<ProgressStyleBean.PendantItem>(getActivity2(), pendantList, new int[]{R.layout.item_progress_pendant_layout}) {

                @Override
                protected void bindItem(RecyclerViewHelper viewHolder, ProgressStyleBean.PendantItem item) {
                    ProgressStyleHandler.this.getActivity2().loadDefaultImage((ImageView) viewHolder.getView(R.id.img_iv), item.url);
                    // Same marker rule as for the colors, matched against pendantIndex.
                    viewHolder.getView(R.id.select_iv).setVisibility(viewHolder.getAdapterPosition() == styleBean.pendantIndex ? View.VISIBLE : View.GONE);

                    viewHolder.getRootView().setOnClickListener(view -> onPendantClicked(styleBean, viewHolder, view));
                }

                private void onPendantClicked(ProgressStyleBean styleBean, RecyclerViewHelper viewHolder, View view) {
                    styleBean.pendantIndex = viewHolder.getAdapterPosition();
                    notifyDataSetChanged();
                    finishEdit();
                }
            };
            pendantRecycler.setAdapter(pendantsAdapter);

        }
    }

    public void bindProgressLayer(SelectedAsset selectedAsset, ProgressLayer progressLayer) {
        // Must run first, because it sets contentView, which the lookups below and
        // bindProgressStyle depend on.
        super.showEditMenu(selectedAsset);
        this.progressLayer = progressLayer;

        fontSizeSeekBar = contentView.findViewById(R.id.font_size_seek_bar);
        pendantContainer = contentView.findViewById(R.id.pendant_container);
        colorRecycler = contentView.findViewById(R.id.color_recycler_view);
        pendantRecycler = contentView.findViewById(R.id.pendant_recycler_view);
        bindProgressStyle();
        // Applying records an edit labelled "删除进度点"; closing does nothing.
        setDismissListener(new PanelCallback() {
            @Override
            public void onApply() {
                recordEdit("删除进度点");
            }

            @Override
            public void close() {

            }
        });
    }


}
