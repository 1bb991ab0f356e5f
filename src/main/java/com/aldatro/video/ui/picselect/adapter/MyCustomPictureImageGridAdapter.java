package com.aldatro.video.ui.picselect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.ui.picselect.listener.ProgressCallback;
import com.aldatro.video.ui.picselect.widget.CompletedView;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnPhotoSelectChangedListener;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid: local media, or online materials (materialMode) that are downloaded before they
 * can be picked. The selection is the picker's shared list ({@link MyCustomPic2SelectActivity#selectedMedia}),
 * so every grid of the picker shows the same picks and numbers.
 */
public class MyCustomPictureImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final PictureSelectionConfig config;
    private List<LocalMedia> data = new ArrayList<>();
    private boolean showCamera;
    private boolean materialMode;
    private OnPhotoSelectChangedListener listener;
    private ProgressCallback progressCallback;
    public AdapterDataListener dataChangeListener;

    public interface AdapterDataListener {
        void onDataChanged();
    }

    public MyCustomPictureImageGridAdapter(Context context, PictureSelectionConfig config) {
        this.context = context;
        this.config = config;
        this.showCamera = config.isCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setMaterialMode(boolean materialMode) {
        this.materialMode = materialMode;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setAdapterDataListener(AdapterDataListener listener) {
        this.dataChangeListener = listener;
    }

    public void setOnPhotoSelectChangedListener(OnPhotoSelectChangedListener listener) {
        this.listener = listener;
    }

    public void bindData(List<LocalMedia> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /**
     * Adds the items to the picker's selection (an item already there by real path stays as it is).
     */
    public void bindSelectData(List<LocalMedia> images) {
        if (images != null) {
            for (LocalMedia media : new ArrayList<>(images)) {
                media.setChecked(true);
                MyCustomPic2SelectActivity.updateSelectedMedia(media, true, !config.isTemplate);
            }
        }
        notifyDataSetChanged();
    }

    public List<LocalMedia> getSelectedData() {
        return MyCustomPic2SelectActivity.selectedMedia;
    }

    public List<LocalMedia> getData() {
        return data;
    }

    public boolean isDataEmpty() {
        return data.size() == 0;
    }

    public void clear() {
        if (getSize() > 0) {
            data.clear();
        }
    }

    public int getSize() {
        return data.size();
    }

    public LocalMedia getItem(int position) {
        return getSize() > 0 && position < getSize() ? data.get(position) : null;
    }

    /**
     * Selected when the shared selection holds an item with the same real path.
     */
    public static boolean isSelected(LocalMedia media) {
        for (LocalMedia m : MyCustomPic2SelectActivity.selectedMedia) {
            if (TextUtils.equals(m.getRealPath(), media.getRealPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? PictureConfig.TYPE_CAMERA : PictureConfig.TYPE_PICTURE;
    }

    @Override
    public int getItemCount() {
        return showCamera ? data.size() + 1 : data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == PictureConfig.TYPE_CAMERA) {
            View view = LayoutInflater.from(context).inflate(R.layout.picture_item_camera, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.picture_image_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == PictureConfig.TYPE_CAMERA) {
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTakePhoto();
                }
            });
            return;
        }
        ViewHolder itemHolder = (ViewHolder) holder;
        int index = showCamera ? position - 1 : position;
        LocalMedia media = data.get(index);
        media.position = itemHolder.getAdapterPosition();
        String mimeType = media.getMimeType();
        boolean checked = isSelected(media) || isAlreadyChosen(media);
        itemHolder.tvCheck.setSelected(checked);
        itemHolder.tvCheck.setText(isSelected(media) ? String.valueOf(MyCustomPic2SelectActivity.findSelectPosition(media)) : "");
        boolean timed = PictureMimeType.isHasVideo(mimeType) || PictureMimeType.isHasAudio(mimeType);
        itemHolder.tvDuration.setVisibility(timed ? View.VISIBLE : View.GONE);
        if (timed) {
            itemHolder.tvDuration.setText(DateUtils.formatDurationTime(media.getDuration()));
        }
        // Materials show their online thumbnail until they are picked.
        String cover = materialMode && !TextUtils.isEmpty(media.getPreViewUrl()) ? media.getPreViewUrl() : media.getPath();
        if (PictureSelectionConfig.imageEngine != null) {
            PictureSelectionConfig.imageEngine.loadGridImage(context, cover, itemHolder.ivPicture);
        }
        // The ring shows while a material is on its way (progress set, no local file yet).
        boolean downloading = needsDownload(media) && media.getProgress() > 0;
        itemHolder.progressView.setVisibility(downloading ? View.VISIBLE : View.GONE);
        itemHolder.progressView.setProgress((int) media.getProgress());
        itemHolder.btnCheck.setOnClickListener(v -> onCheckClick(itemHolder, media, index));
        itemHolder.itemView.setOnClickListener(v -> {
            boolean preview = PictureMimeType.isHasVideo(mimeType) ? config.enPreviewVideo
                    : PictureMimeType.isHasAudio(mimeType) ? config.enablePreviewAudio : config.enablePreview;
            if (preview && !needsDownload(media) && listener != null) {
                listener.onPictureClick(media, index);
            } else {
                onCheckClick(itemHolder, media, index);
            }
        });
        itemHolder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onLongClick(media, index);
            }
            return true;
        });
    }

    private boolean needsDownload(LocalMedia media) {
        return materialMode && TextUtils.isEmpty(media.getRealPath());
    }

    /**
     * A path the caller already uses (config.selectedPaths) shows as chosen and is not picked again.
     */
    private boolean isAlreadyChosen(LocalMedia media) {
        return config.selectedPaths != null && config.selectedPaths.contains(media.getRealPath());
    }

    private void onCheckClick(ViewHolder holder, LocalMedia media, int index) {
        if (isAlreadyChosen(media)) {
            return;
        }
        // A material that is not on the device yet is downloaded first; the next tap picks it.
        if (needsDownload(media) && progressCallback != null) {
            progressCallback.onMediaProgress(data, index, media, holder.progressView);
            return;
        }
        if (isSelected(media)) {
            MyCustomPic2SelectActivity.updateSelectedMedia(media, false, !config.isTemplate);
        } else {
            String refusal = checkSelectable(media);
            if (refusal != null) {
                ToastUtils.s(context, refusal);
                return;
            }
            if (config.selectionMode == PictureConfig.SINGLE) {
                for (LocalMedia selected : new ArrayList<>(MyCustomPic2SelectActivity.selectedMedia)) {
                    MyCustomPic2SelectActivity.updateSelectedMedia(selected, false, false);
                }
            }
            media.setChecked(true);
            MyCustomPic2SelectActivity.updateSelectedMedia(media, true, !config.isTemplate);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onChange(MyCustomPic2SelectActivity.selectedMedia);
        }
    }

    /**
     * The selection rules: the counts (maxSelectNum, and maxVideoSelectNum for videos), images and videos not mixed
     * unless isWithVideoImage, and a video's length within videoMinSecond..videoMaxSecond (ms) and not shorter than the
     * clip it replaces (videoDuration, µs). Gives the message to show, or null when the item may be picked.
     */
    public String checkSelectable(LocalMedia media) {
        // Single selection replaces the pick, so only the length rules apply.
        List<LocalMedia> selected = config.selectionMode == PictureConfig.SINGLE ? new ArrayList<>() : MyCustomPic2SelectActivity.selectedMedia;
        int count = selected.size();
        String mimeType = media.getMimeType();
        boolean isVideo = PictureMimeType.isHasVideo(mimeType);
        if (config.isWithVideoImage) {
            int videos = 0;
            for (LocalMedia m : selected) {
                if (PictureMimeType.isHasVideo(m.getMimeType())) {
                    videos++;
                }
            }
            if (isVideo && config.maxVideoSelectNum <= 0) {
                return context.getString(R.string.picture_rule);
            }
            if (count >= config.maxSelectNum) {
                return context.getString(R.string.picture_message_max_num, config.maxSelectNum);
            }
            if (isVideo && videos >= config.maxVideoSelectNum) {
                return StringUtils.getMsg(context, mimeType, config.maxVideoSelectNum);
            }
        } else {
            String firstType = count > 0 ? selected.get(0).getMimeType() : "";
            if (!TextUtils.isEmpty(firstType) && !PictureMimeType.isMimeTypeSame(firstType, mimeType)) {
                return context.getString(R.string.picture_rule);
            }
            // A template takes as many items as it has slots, videos too.
            int max = isVideo && config.maxVideoSelectNum > 0 && !config.isTemplate ? config.maxVideoSelectNum : config.maxSelectNum;
            if (count >= max) {
                return StringUtils.getMsg(context, mimeType, max);
            }
        }
        if (isVideo) {
            if (config.videoMinSecond > 0 && media.getDuration() < config.videoMinSecond) {
                return context.getString(R.string.picture_choose_min_seconds, config.videoMinSecond / 1000);
            }
            if (config.videoMaxSecond > 0 && media.getDuration() > config.videoMaxSecond) {
                return context.getString(R.string.picture_choose_max_seconds, config.videoMaxSecond / 1000);
            }
            if (config.videoDuration > 0 && media.getDuration() * 1000 < config.videoDuration) {
                return context.getString(R.string.picture_choose_min_seconds, (int) Math.ceil(config.videoDuration / 1000000.0));
            }
        }
        return null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;
        TextView tvCheck;
        TextView tvDuration;
        View btnCheck;
        CompletedView progressView;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPicture = itemView.findViewById(R.id.ivPicture);
            tvCheck = itemView.findViewById(R.id.tvCheck);
            btnCheck = itemView.findViewById(R.id.btnCheck);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            // The download ring sits in the middle of the cell.
            progressView = new CompletedView(itemView.getContext(), null);
            int size = ScreenUtils.dip2px(itemView.getContext(), 40);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressView.setVisibility(View.GONE);
            ((ViewGroup) itemView).addView(progressView, params);
        }
    }
}
