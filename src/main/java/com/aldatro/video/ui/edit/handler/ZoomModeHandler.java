/*
 * Panel for choosing a zoom mode for the selected media asset from none, push and pull in a
 * horizontal list. showEditMenu copies the asset's current mode into currentZoomMode, binds the
 * views, rebuilds the mode list and then calls setupZoomList. A tap on the active mode only
 * replays the asset's time range through a PreviewTimelineEvent; a tap on another mode records an
 * edit, stores the mode on the asset, reloads the asset in the editor, replays its range and
 * rebinds the list so the highlight moves.
 */
package com.aldatro.video.ui.edit.handler;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.model.PreviewTimelineEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAsset.ZoomMode;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.widget.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 变焦
 *
 * @param <T> 回调接口类型
 */
public class ZoomModeHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    ImageView zoomButton;
    RecyclerView zoomList;
    private RecyclerAdapter<ZoomMode> zoomAdapter;
    private CenterLayoutManager zoomLayoutManager;
    private List<ZoomMode> zoomModes = new ArrayList<>();
    /**
     * Drives which row shows the selected marker and white label; it starts as none and is
     * overwritten from the asset each time the menu opens.
     */
    private ZoomMode currentZoomMode = ZoomMode.none;

    public ZoomModeHandler(EditState editState, RelativeLayout panelContainer, TimelineHandler<T> editTarget) {
        super(editState, panelContainer, editTarget);
    }

    /**
     * 初始化变焦模式列表，把可选的变焦效果展示给用户。
     */
    private void setupZoomList() {
        zoomLayoutManager = new CenterLayoutManager(getActivity2(), LinearLayoutManager.HORIZONTAL, false);
        zoomList.setLayoutManager(zoomLayoutManager);
        zoomList.setLayoutManager(zoomLayoutManager);
        // The adapter is handed the zoomModes list built in showEditMenu, so that list has to be
        // filled before this runs.
        zoomList.setAdapter(zoomAdapter = new RecyclerAdapter<ZoomMode>(getActivity2(), zoomModes, new int[]{R.layout.list_item_asset_zoommode}) {
            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            @Override
            protected void bindItem(RecyclerViewHelper vh, ZoomMode item) {
                ImageView statusImageIv = (ImageView) vh.getView(R.id.statusImageIv);
                ImageView iconImageView = (ImageView) vh.getView(R.id.iconImageView);
                TextView tipTv = (TextView) vh.getView(R.id.tipTv);
                // Enum constants compare by identity, so at most one row matches currentZoomMode.
                boolean selected = currentZoomMode == item;
                statusImageIv.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                int icon = 0;
                String tip = null;
                // default covers none and any mode other than push and pull, all shown with the
                // normal icon.
                switch (item) {
                    default:
                        icon = R.drawable.ic_zoom_normal;
                        tip = "无";
                        break;
                    case pull:
                        icon = R.drawable.ic_zoom_pull;
                        tip = "拉远";
                        break;
                    case push:
                        icon = R.drawable.ic_zoom_push;
                        tip = "推近";
                        break;
                }
                iconImageView.setImageResource(icon);
                int tipColorRes = selected ? R.color.white : R.color.colorLabel;
                tipTv.setTextColor(getActivity2().getResources().getColor(tipColorRes));
                tipTv.setText(tip);
                vh.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback stops before any change, whether or not an asset is selected.
                        getEditor().stopStreaming();
                        MediaAsset activeMediaAsset = getSelectedMediaAsset();
                        if (activeMediaAsset == null) {
                            return;
                        }
                        // Picking the active mode again only previews the asset's range and
                        // records no edit.
                        if (currentZoomMode == item) {
                            TimeRange range = getEditor().getAssetTimeRange(activeMediaAsset);
                            getEventBus().post(new PreviewTimelineEvent(range.getStartTimeL(), range.getDurationL()));
                        } else {
                            // The handler's mode is set first, then recordEdit runs before the
                            // asset's zoomMode field is changed.
                            currentZoomMode = item;
                            recordEdit("变焦");
                            activeMediaAsset.zoomMode = item;
                            // reloadAsset runs before getAssetTimeRange, so the preview uses the
                            // range read after the reload.
                            getEditor().reloadAsset(activeMediaAsset);
                            TimeRange range = getEditor().getAssetTimeRange(activeMediaAsset);
                            getEventBus().post(new PreviewTimelineEvent(range.getStartTimeL(), range.getDurationL()));
                            notifyDataSetChanged();

                        }
                    }
                });
            }
        });
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        MediaAsset mediaAsset = selectedAsset.selectedMediaAsset;
        // Without an asset or editor the method returns after the base call, leaving the list
        // unbuilt.
        if (mediaAsset == null || getEditor() == null) {
            return;
        }
        currentZoomMode = mediaAsset.zoomMode;
        zoomButton = (ImageView) contentView.findViewById(R.id.zoomButton);
        zoomList = (RecyclerView) contentView.findViewById(R.id.zoomList);
        // A new list is built each time the menu opens, ordered none, push, pull, which is the
        // display order.
        zoomModes = new ArrayList<>();
        zoomModes.add(ZoomMode.none);
        zoomModes.add(ZoomMode.push);
        zoomModes.add(ZoomMode.pull);
        setupZoomList();
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.panel_clip_zoom_menu;
    }
}
