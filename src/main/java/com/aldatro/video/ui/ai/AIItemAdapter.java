/*
 * Shows a chat list in a RecyclerView. Answers use the left-hand layout and other messages use the
 * right-hand one. Each bind sets the text, switches the loading, stop and action views according
 * to whether the item is still being built, and wires their clicks to the listener. Views missing
 * from a layout are skipped, so one holder class serves both layouts.
 */
package com.aldatro.video.ui.ai;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.AIEditChatBean;

import java.util.List;

public class AIItemAdapter extends RecyclerView.Adapter<AIItemAdapter.AIItemViewHolder> {
    private JFTBaseActivity activity;
    private List<AIEditChatBean.AIChatItem> items;
    private OnItemActionListener listener;

    public AIItemAdapter(JFTBaseActivity activity, List<AIEditChatBean.AIChatItem> items, OnItemActionListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Takes the value from getItemViewType: 1 selects the left layout and any other value selects
     * the right layout.
     */
    public int getItemLayout(int type) {
        return type == 1 ? R.layout.ai_edit_chat_item_left_layout: R.layout.ai_edit_chat_item_right_layout;
    }

    @Override
    public int getItemViewType(int position) {
        AIEditChatBean.AIChatItem item = items.get(position);
        // For example, an item with isAnswer true returns 1, and onCreateViewHolder then inflates
        // the left layout for it.
        return item.isAnswer ? 1: 0;
    }

    @Override
    public void onBindViewHolder(@NonNull AIItemViewHolder holder, int position) {
        AIEditChatBean.AIChatItem item = items.get(position);

        //显示文本内容
        holder.contentView.setVisibility(TextUtils.isEmpty(item.text) ? View.GONE : View.VISIBLE);
        if (item.images != null && !item.images.isEmpty()) {
        }
        if (!TextUtils.isEmpty(item.text)) {
            holder.contentView.setText(item.text);
            // White text marks a successful item; any other item uses primaryColor.
            holder.contentView.setTextColor(activity.getResources().getColor(item.success ? R.color.white : R.color.primaryColor));
        }

        //显示加载中
        if (holder.loadingView != null) {
            // findViewById returns null when the inflated layout lacks that id, so each optional
            // view is null-checked before use.
            holder.loadingView.setVisibility(item.isBuild ? View.VISIBLE : View.GONE);
        }
        //显示停止
        if (holder.closeView != null) {
            // The stop button is shown only while the item is building, the same condition that
            // shows the loading animation.
            holder.closeView.setVisibility(item.isBuild ? View.VISIBLE : View.GONE);
            // Listeners are set again on every bind because holders are recycled, so each lambda
            // captures the item now at this position.
            holder.closeView.setOnClickListener(v -> handleClose(item, v));
        }
        //显示AI回答后的操作
        if (holder.funcLayout != null) {
            // The action row is the reverse of the loading view and appears only after building
            // ends.
            holder.funcLayout.setVisibility(item.isBuild ? View.GONE : View.VISIBLE);
        }
        //输出
        if (holder.outputView != null) {
            holder.outputView.setOnClickListener(v -> handleOutput(item, v));
        }
        //反馈
        if (holder.feedbackView != null) {
            holder.feedbackView.setOnClickListener(v -> handleFeedback(item, v));
        }
    }

    /**
     * The clicked view is unused. When no listener was supplied the click is dropped.
     */
    private void handleOutput(AIEditChatBean.AIChatItem chatItem, View view) {
        if (listener != null) listener.onOutput(chatItem);
    }

    private void handleFeedback(AIEditChatBean.AIChatItem chatItem, View view) {
        if (listener != null) listener.onFeedback(chatItem);
    }

    private void handleClose(AIEditChatBean.AIChatItem chatItem, View view) {
        if (listener != null) listener.onClose(chatItem);
    }

    @NonNull
    @Override
    public AIItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new AIItemViewHolder(LayoutInflater.from(activity).inflate(getItemLayout(viewType), parent, false));
    }

    public interface OnItemActionListener{
        void onOutput(AIEditChatBean.AIChatItem chatItem);
        void onFeedback(AIEditChatBean.AIChatItem chatItem);
        void onClose(AIEditChatBean.AIChatItem chatItem);
    }

    public class AIItemViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public TextView feedbackView;
        public TextView outputView;
        public ImageView closeView;
        public LottieAnimationView loadingView;
        public View funcLayout;


        /**
         * Looks up every optional view once. Ids absent from this layout leave their field null.
         */
        public AIItemViewHolder(@NonNull View itemView) {
            super(itemView);
            closeView = itemView.findViewById(R.id.iv_close);
            contentView = itemView.findViewById(R.id.tv_content);
            feedbackView = itemView.findViewById(R.id.tv_feedback);
            outputView = itemView.findViewById(R.id.tv_output);
            funcLayout = itemView.findViewById(R.id.ll_func);
            loadingView = itemView.findViewById(R.id.v_loading);
        }

    }
}
