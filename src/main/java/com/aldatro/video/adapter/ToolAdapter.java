/*
 * Grid adapter that shows one page of a shared tool list, where a page holds three times an
 * integer resource value. getView binds each cell's icon and label. A label whose name splits into
 * two parts gets two font sizes. Tools flagged showNewTool get a corner badge. A touch listener
 * set on each cell dims it while pressed. On release it stores true under the tool's key in app
 * settings for flagged tools, notifies the click listener and removes the badge.
 */
package com.aldatro.video.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.ToolCell;
import com.aldatro.video.widget.badge.BadgeFactory;
import com.aldatro.video.widget.badge.BadgeView;

import java.util.List;

public class ToolAdapter extends BaseAdapter {
    private final String TAG = ToolAdapter.class.getSimpleName();
    private List<ToolCell> items;
    private LayoutInflater inflater;
    private OnToolClickListener listener;
    /**
     * Zero-based page index; page times pageSize is the offset from a cell position into items.
     */
    private int page;
    private int pageSize;

    public interface OnToolClickListener {
        void onToolClick(View view, ToolCell item);
    }

    public ToolAdapter(Context c, List<ToolCell> items, int page, OnToolClickListener listener) {
        this.items = items;
        this.inflater = LayoutInflater.from(c);
        this.listener = listener;
        this.page = page;
        // For example, a resource value of 4 gives pageSize 12, so page 1 covers items 12 to 23.
        this.pageSize = c.getResources().getInteger(R.integer.base_footer_icon) * 3;
    }

    @Override
    public int getCount() {
        // Full pages report pageSize and the last page reports the remainder: 30 items with
        // pageSize 12 give 12 on pages 0 and 1, and 30 - 24 = 6 on page 2.
        return items.size() <= ((page + 1) * pageSize) ? items.size() - (page * pageSize) : pageSize;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position + (page * pageSize));
    }

    @Override
    public long getItemId(int position) {
        return position + (page * pageSize);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_tool_item_view, parent, false);
            holder = new ViewHolder();
            holder.label = convertView.findViewById(R.id.label);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.container = convertView.findViewById(R.id.container);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // From here position is the absolute index into items, matching getItem and getItemId.
            position += (page * pageSize);
            ToolCell item = items.get(position);
            holder.label.setText(item.name);
            holder.icon.setImageResource(item.resId);

            // Only a name split by a newline into exactly two parts gets the two-size label; every
            // other name uses a flat 12sp.
            String[] result = item.name.split("\n");
            if (result.length != 2) {
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                SpannableString spannableString = new SpannableString(item.name);
                spannableString.setSpan(new AbsoluteSizeSpan(11, true), 0, result[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second span starts one past the first part, so it skips the newline
                // character itself.
                spannableString.setSpan(new AbsoluteSizeSpan(7, true), result[0].length() + 1, item.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.label.setText(spannableString);
            }

            // Set on every bind, so a recycled view reacts with the item it now shows.
            convertView.setOnTouchListener((view, motionEvent) -> onItemTouch(item, holder, view, motionEvent));


            // A recycled view may still carry the previous item's badge, so that badge is hidden
            // before deciding whether this item needs one.
            if (holder.badge != null) {
                holder.badge.hide();
                holder.badge = null;
            }

            if (item.showNewTool) {
                holder.badge = BadgeFactory.create(inflater.getContext())
                        .setStyle(1).setGravity(Gravity.END | Gravity.TOP)
                        .setSize(10, 10)
                        .bind(holder.container);
            }
        } catch (Exception e) {
            // Any failure while binding is logged and the view is still returned, possibly only
            // partly bound.
            LogUtils.exception(TAG, e);
        }

        return convertView;
    }

    /**
     * Returns true for every event, so the view consumes the whole gesture. A click fires only on
     * ACTION_UP when a listener is set; ACTION_CANCEL only restores full opacity.
     */
    private boolean onItemTouch(ToolCell item, ViewHolder holder, View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.setAlpha(0.5f);
            }
            break;
            case MotionEvent.ACTION_UP:
                view.setAlpha(1f);
                if (listener != null) {
                    if (item.showNewTool) {
                        // The badge on this cell is removed only after the listener has run.
                        JFTBaseApplication.instance.getSettings().putBoolean(item.key(), true);
                    }
                    listener.onToolClick(view, item);

                    if (holder.badge != null) {
                        holder.badge.hide();
                        holder.badge = null;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(1f);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * badge is the badge currently bound to this cell, or null when it has none.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView label;
        public LinearLayout container;
        public BadgeView badge;
    }
}
