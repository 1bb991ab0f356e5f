/*
 * Shows a horizontal list of every AspectRatio value. Each item is drawn as a border box sized
 * from its ratio, with a check mark on the selected position. Tapping an item records its adapter
 * position in selectedIndex, reports the ratio and position to the listener, and redraws every row
 * so only one row keeps the mark. The ratio field is used only to size the preview box of the
 * RADIO_NONE item. initViews builds the list and then posts a RecallEvent(true) on the activity's
 * event bus.
 */
package com.aldatro.video.ui.edit.handler.style;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.RecallEvent;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

import java.util.Arrays;
import java.util.List;

/**
 * 样式面板：
 * <p>
 * 提供视频比例选择列表。
 */
public class StylePanel {

  protected JFTBaseActivity activity;
  protected RecyclerView recyclerView;
  /**
   * -1 means no row shows the check mark.
   */
  private int selectedIndex = -1;
  private RecyclerAdapter adapter;
  private StyleSelectListener listener;
  /**
   * Used only for the RADIO_NONE box. A value above 1 draws a box wider than it is tall.
   */
  private double ratio;

  public StylePanel(JFTBaseActivity activity, TemplateMediaAssetsComposition composition,
      RecyclerView recyclerView, int selectedIndex, double ratio, StyleSelectListener listener) {
    this.activity = activity;
    this.ratio = ratio;
    this.recyclerView = recyclerView;
    this.selectedIndex = selectedIndex;
    this.listener = listener;
  }

  private void setupRecycler(RecyclerView recyclerView) {
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new RecyclerAdapter<AspectRatio>(activity, Arrays.asList(AspectRatio.values()),
        new int[] { R.layout.item_video_ratio }) {
      /**
       * 处理比例项点击：通知监听器并刷新选中状态。
       *
       * @param helper   列表项辅助对象
       * @param data     当前比例项数据
       * @param itemView 被点击的列表项视图
       */
      private void onItemClick(RecyclerViewHelper helper, AspectRatio data, View itemView) {
        // The position is read at click time from the holder, so it matches the row that was
        // tapped.
        selectedIndex = helper.getAdapterPosition();
        if (listener != null) {
          listener.onStyleSelected(data, selectedIndex);
        }
        notifyDataSetChanged();
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
          @NonNull List<Object> payloads) {
        // Every bound holder is marked as not recyclable, here and in the other overload of this
        // method.
        holder.setIsRecyclable(false);
        super.onBindViewHolder(holder, position, payloads);
      }

      @Override
      protected void bindItem(RecyclerViewHelper helper, AspectRatio data) {
        View borderView = helper.getView(R.id.video_border_view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) borderView.getLayoutParams();
        // Fixed ratios use twice their reported numbers in pixels. A ratio reporting 16 and 9
        // gives a box of 32 by 18.
        if (data != AspectRatio.RADIO_NONE) {
          params.width = data.getRatioWidth() * 2;
          params.height = data.getRatioHeight() * 2;
        } else {
          // RADIO_NONE sets the longer side to 60. A ratio of 1.5 gives 60 by 40, a ratio of 0.5
          // gives 30 by 60, and a ratio of exactly 1 takes the else branch and gives 60 by 60.
          if (ratio > 1.f) {
            params.width = 60;
            params.height = (int) (60 / ratio);
          } else {
            params.width = (int) (60 * ratio);
            params.height = 60;
          }
        }
        borderView.setLayoutParams(params);
        TextView titleTextView = (TextView) helper.getView(R.id.title_text_view);
        titleTextView.setText(data.getLabel());
        titleTextView.setTextColor(activity.getResources().getColor(R.color.white));
        (helper.getView(R.id.selected_icon_image_view))
                .setVisibility(selectedIndex == helper.getAdapterPosition() ? View.VISIBLE : View.INVISIBLE);
        // The click handler is set again on each bind, so it captures this row's helper and data.
        helper.getRootView().setOnClickListener(v -> onItemClick(helper, data, v));
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.setIsRecyclable(false);
        super.onBindViewHolder(holder, position);
      }
    };
    // Up to 10 off-screen item views are kept without rebinding.
    recyclerView.setItemViewCacheSize(10);
    recyclerView.setAdapter(adapter);
  }

  public void initViews() {
    setupRecycler(recyclerView);
    // Posted only after the adapter is attached to the list.
    activity.getEventBus().post(new RecallEvent(true));
  }

  /**
   * Does nothing before initViews, because the adapter is created in setupRecycler.
   */
  public void setItems(List<AspectRatio> items) {
    if (adapter != null) {
      adapter.replaceData(items);
    }
  }

  /**
   * 比例选择监听器。
   */
  public interface StyleSelectListener {
    /**
     * 比例选择回调。
     *
     * @param aspectRatio 选中的比例枚举
     * @param position    选中的位置索引
     */
    void onStyleSelected(AspectRatio aspectRatio, int position);
  }
}
