/*
 * Shows the user's picked media in a RecyclerView in one of two modes. In template mode,
 * selectedMap holds one slot per time string from the config, kept in config order. A slot may be
 * empty (null), and a filled slot's media gets its 1-based slot number as its select position.
 * Otherwise the adapter shows the data list directly. updateData syncs the slots with a new
 * selection, moveItem reorders slots after a drag, and the delete button clears an item and
 * informs the picker activity. Changes end with notifyDataSetChanged and, when a listener is set,
 * a callback to it.
 */
package com.aldatro.video.ui.picselect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.R;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyPictureSelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * This is replaced by config.needFaces and indexed by adapter position to show the face badge.
     */
    private List<Boolean> checkedFlags = new ArrayList<>();
    private List<LocalMedia> data;
    private PictureSelectionConfig config;
    private String[] timeImgs;
    /**
     * True only for templates that are not pag; it decides the item count and whether the time
     * label shows.
     */
    private boolean templateMode = true;
    /**
     * Keys are the time strings, and insertion order keeps index i matched to timeImgs[i]; null
     * values mark empty slots.
     */
    private LinkedHashMap<String,LocalMedia> selectedMap = new LinkedHashMap<>();

    private static final String TAG = "MyPictureSelectedAdapter";
    /**
     * 图片选择事件回调监听对象
     */
    private OnSelectionListener listener;

    /**
     * 构造函数，按时间点初始化待选位置
     */
    public MyPictureSelectedAdapter(Context context, PictureSelectionConfig config, OnSelectionListener listener) {
        // Any failure here is only logged, which can leave later fields unset.
        try {
            this.context = context;
            this.config = config;
            this.data = new ArrayList<>();
            this.timeImgs = config.timeImgsUs;
            if (timeImgs == null){
                // A missing list of time points gives no slots, so the loop below does nothing.
                timeImgs = new String[0];
            }
            this.checkedFlags = config.needFaces;
            this.templateMode = config.isTemplate && !config.isPag ;
            this.listener = listener;

            // Every time point starts as an empty slot.
            for (String timeImg : timeImgs) {
                selectedMap.put(timeImg,null);
            }

        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Zero always gives "0.00" whatever decimalPlace is. Other values go through String.format in
     * the default locale, so 1.5f with 2 places gives "1.50".
     */
    public static String formatDecimal(float score, int decimalPlace){
        String part1 = "0.00";
        if (score != 0){
            part1 = String.format("%." + decimalPlace + "f", score);
        }
        return part1;
    }

    /**
     * 获取图片选择列表
     *
     * @return List<LocalMedia>
     */
    public List<LocalMedia> getData() {
        // A null list yields a fresh empty list that is not stored.
        return data == null ? new ArrayList<LocalMedia>() : data;
    }


    @Override
    public int getItemCount() {
        // In template mode there is one row per slot, filled or empty.
        if (templateMode) {
            return selectedMap.size();
        } else {
            return data.size();
        }
    }

    /**
     * 移动选中的图片项
     *
     * @param fromPosition 初始位置
     * @param toPosition 目标位置
     */
    public void moveItem(int fromPosition, int toPosition) {
        // Equal positions mean nothing moves and no callback is made.
        if (fromPosition == toPosition){
            return;
        }

        String fromTime = timeImgs[fromPosition];
        LocalMedia selectedMedia = selectedMap.get(fromTime);
        String toTime = timeImgs[toPosition];
        LocalMedia replaceMedia = selectedMap.get(toTime);
        // Moving toward the start needs a filled source slot, and moving toward the end needs a
        // filled target slot; otherwise the drag is ignored.
        if (toPosition < fromPosition){
            //前移,源必不为空
            if (selectedMedia == null){
                return;
            }
        }else{
            //后移,目标必不为空
            if (replaceMedia == null){
                return;
            }
        }
        // The slot values are snapshotted before any writes, so shifting reads the original order.
        List<LocalMedia> list = getSelectedMedia();
        if (toPosition < fromPosition) {
            // For example, with slots [A,B,C,D], moving 3 to 1 writes slot1=D, slot2=B and
            // slot3=C, giving [A,D,B,C].
            selectedMap.put(toTime,selectedMedia);
            for (int i=toPosition;i < fromPosition;i++){
                selectedMap.put(timeImgs[i+1],list.get(i));
            }
        }else{
            // For example, with [A,B,C], moving 0 to 2 writes slot0=B and slot1=C, then slot2=A,
            // giving [B,C,A].
            for (int i = fromPosition ; i < toPosition; i++){
                selectedMap.put(timeImgs[i],list.get(i + 1));
            }
            selectedMap.put(toTime,selectedMedia);
        }
       // Renumbering follows slot order, and empty slots still use a number: [A,null,B] gives A=1
       // and B=3.
       int i = 1;
        for (Map.Entry<String, LocalMedia> entry : selectedMap.entrySet()) {
            LocalMedia media = entry.getValue();
            if (media != null){
                media.setSelectPosition(i);
            }
            i++;
        }
        notifyDataSetChanged();

        if (listener != null)
            listener.onSelectionChanged();
    }

    public List<LocalMedia> getSelectedMedia() {
        // In template mode, the list has one entry per slot in slot order, nulls included;
        // otherwise getData's list is returned.
        if (config.isTemplate){

            List<LocalMedia> list = new ArrayList<>();
            for (Map.Entry<String, LocalMedia> entry : selectedMap.entrySet()) {
                list.add(entry.getValue());
            }
            return list;
        }else{
            return getData();
        }
    }

    /**
     * This works like getSelectedMedia but skips empty slots.
     */
    public List<LocalMedia> getSelectedMediaNonNull() {
        if (config.isTemplate){

            List<LocalMedia> list = new ArrayList<>();
            for (Map.Entry<String, LocalMedia> entry : selectedMap.entrySet()) {
                if (entry.getValue() != null) {
                    list.add(entry.getValue());
                }
            }
            return list;
        }else{
            return getData();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        try {
            final ViewHolder viewHolder = (ViewHolder) holder;
            LocalMedia mData = null;
            // The source is chosen by config.isTemplate, not templateMode.
            if (config.isTemplate) {
                String timeImg = timeImgs[position];
                mData = selectedMap.get(timeImg);
            } else {
                mData = data.get(position);
            }

            // A null or empty flag list hides the badge.
            if (checkedFlags != null && !checkedFlags.isEmpty()) {
                ((ViewHolder) holder).faceBadge.setVisibility(checkedFlags.get(position) ? View.VISIBLE : View.GONE);
            } else {
                ((ViewHolder) holder).faceBadge.setVisibility(View.GONE);
            }
            // An empty slot hides the delete button while keeping its layout space, and clears any
            // recycled image.
            if (mData == null) {
                viewHolder.deleteButton.setVisibility(View.INVISIBLE);
                viewHolder.image.setImageDrawable(null);
            } else {
                if (PictureSelectionConfig.imageEngine != null) {
                    PictureSelectionConfig.imageEngine.loadGridImage(context, mData.getRealPath(), viewHolder.image);
                }
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The position is read at click time, because items may have moved
                            // since binding.
                            int adapterPosition = holder.getAdapterPosition();
                            LocalMedia mData = null;
                            if (config.isTemplate) {
                                String timeImg = timeImgs[adapterPosition];
                                mData = selectedMap.get(timeImg);
                                // The slot is emptied at once; the media is then also removed from
                                // data below.
                                selectedMap.put(timeImg,null);
                            } else {
                                mData = data.get(adapterPosition);
                            }

                            if (mData != null) {
                                data.remove(mData);
                                // A select position of -1 marks the media as unselected before the
                                // activity and listener are told.
                                mData.setSelectPosition(-1);
                                MyCustomPic2SelectActivity.updateSelectedMedia(mData, false,!config.isTemplate);

                                if (listener != null) {
                                    listener.onItemRemoved(data, mData);
                                }
                            }
                            // Refreshes even when the slot was already empty.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            LogUtils.exception(TAG, e);
                        }
                    }
                });
            }
            if (templateMode){
                viewHolder.timeText.setVisibility(View.VISIBLE);
                // ASCII letters are stripped, the rest is parsed as a float and shown with two
                // decimals, so "1.5s" becomes "1.50"; a parse failure is logged by the catch.
                viewHolder.timeText.setText(formatDecimal(Float.parseFloat(timeImgs[position].replaceAll("[a-zA-Z]","")),2));
            }else{
                viewHolder.timeText.setVisibility(View.GONE);
            }
        }catch (Exception e){
          LogUtils.exception(TAG,e);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.custompic_item_selected_image, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 更新选择的图片
     *
     * @param selectedData 已选的图片列表
     */
    public void updateData(List<LocalMedia> selectedData) {
        try {
            // A null selection becomes an empty list, which empties every slot below.
            if (selectedData == null){
                selectedData = new ArrayList<>();
            }
            this.data = selectedData;
            //去除已删除的
            Collection<LocalMedia> values = selectedMap.values();
            // First pass: any slot whose media is no longer selected is emptied, and that media's
            // position is reset to -1.
            for (Map.Entry<String, LocalMedia> entry : selectedMap.entrySet()) {
                if (!selectedData.contains(entry.getValue())){
                    if (entry.getValue() != null){
                        entry.getValue().setSelectPosition(-1);
                    }
                    entry.setValue(null);
                }
            }
            //添加选择的
            for (LocalMedia media : selectedData) {
                // Media already in a slot keep it, and new media take the first empty slot in time
                // order. With slots [A,null,C] and selection [A,C,D], the result is [A,D,C]; media
                // left over when no slot is free get no slot.
                if (values.contains(media)) {
                    continue;
                }
                for (Map.Entry<String, LocalMedia> entry : selectedMap.entrySet()) {
                    if (entry.getValue() == null){
                        entry.setValue(media);
                        break;
                    }
                }
            }
            //更新选择序号
            int i = 1;
            // Positions are renumbered by slot index, as in moveItem.
            for (Map.Entry<String, LocalMedia> entry : selectedMap.entrySet()) {
                LocalMedia media = entry.getValue();
                if (media != null){
                    media.setSelectPosition(i);
                }
                i++;
            }
            notifyDataSetChanged();

            if (listener != null){
                // A sync reports through refresh, not onSelectionChanged.
                listener.refresh();
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 选择图片事件回调
     */
    public interface OnSelectionListener {
        /**
         * 删除图片
         *
         * @param list 剩余的已选图片
         * @param media 被删除的图片
         */
        void onItemRemoved(List<LocalMedia> list, LocalMedia media);

        /**
         * 位置交换
         */
        void onSelectionChanged();

        void refresh();
    }

    /**
     * Looks up the item's child views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundAngleImageView image;
        View deleteButton;
        TextView timeText;
        View faceBadge;
        View rootView;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            image = view.findViewById(R.id.iv_image);
            deleteButton = view.findViewById(R.id.iv_delete);
            timeText = view.findViewById(R.id.time_text);
            // 人脸标识视图
            faceBadge = view.findViewById(2131297183);
        }
    }
}
