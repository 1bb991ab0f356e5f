/*
 * Draws a horizontally scrolling strip of thumbnails for one media clip described by a
 * SequenceDesc. rebuild() must run after setSequenceDesc. It attaches a content layout, lets
 * refreshLayout() place a thumbnail container shifted left by the trimmed in-point under a time
 * label, then lets createThumbnailViews() build a fixed pool of image views sized to the screen
 * width rather than the clip length. updateRange() recycles that pool for the visible time range.
 * It gives each slot an x position and a clip time and asks the view to load its thumbnail through
 * VideoThumbnailLoader.
 */
package com.aldatro.video.ui.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class JYThumbnailSequenceView extends HorizontalScrollView {
    /**
     * Stays null until setSequenceDesc; rebuild() then only clears the view and returns.
     */
    private SequenceDesc sequenceDesc;

    private FrameLayout thumbnailContainer;//缩略图容器
    /**
     * Created once and kept across rebuilds; rebuild's removeAllViews detaches it so
     * addContentLayout can attach the same instance again.
     */
    private FrameLayout contentLayout;//内容layout（包括时间的layout）
    private TextView timeLabel;//时间label

    private final List<LazyLoadVideoThumbnailImageView> imageViews = new ArrayList<>();//缩略图imageView列表
    private final List<LayoutInfo> layoutInfos = new ArrayList<>();//缩略图imageView布局信息列表
    /**
     * The default is replaced on every successful createThumbnailViews by height multiplied by
     * scale.
     */
    private int thumbnailWidth = 20;//imageView宽度
    /**
     * Source duration divided by thumbnail count, e.g. 4,500,000 / 3 gives 1,500,000.
     */
    private long eachThumbnailImageViewTime = 0;
    /**
     * Timeline time covered by one thumbnail width. It stays 0 until createThumbnailViews gets
     * that far, and updateRange returns early while it is 0.
     */
    private long thumbnailTimeSpan;


    /**
     * Only this constructor hides the scroll bars; the attribute-set constructors keep the
     * defaults.
     */
    public JYThumbnailSequenceView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    public JYThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JYThumbnailSequenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The first call creates the layout with WRAP_CONTENT width and MATCH_PARENT height. Later
     * calls re-add the same instance, which only works after removeAllViews has detached it, since
     * addView throws for a child that still has a parent.
     */
    private void addContentLayout() {
        if (contentLayout == null) {
            contentLayout = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(contentLayout, params);
        } else {
            addView(contentLayout);
        }
    }

    //创建缩略图列表
    private void createThumbnailViews() {
        try {
            // getIndex() is read as the image height; the thumbnail width and the whole pool
            // depend on it.
            int height = sequenceDesc.getIndex(); //image view的高度
            // A non-positive height returns before the loader views are released or the pool lists
            // are cleared.
            if (height <= 0) {
                LogUtils.error("JYThumbnailView", "you must set view height");
                return;
            }
            // Loader views are released before the lists are cleared, so no stale pooled view
            // keeps a pending request.
            VideoThumbnailLoader.instance.releaseViews();
            layoutInfos.clear();
            imageViews.clear();
            // Worked example: height 60 and scale 1 give width 60. If pixelsToTime(60) is
            // 1,000,000 and the source lasts 4,500,000, then insCount is 4, the remainder makes 5,
            // and speed 2 gives ceil(5 / 2.0f) = 3 thumbnails.
            thumbnailWidth = (int) (height * sequenceDesc.getScale());//image view宽度
            thumbnailTimeSpan = MediaFileUtils.pixelsToTime(thumbnailWidth, getContext());//imageview间隔的真实时间
            // A zero span here, or a zero count below, throws ArithmeticException. The catch at
            // the end logs it and leaves the pool empty.
            long insCount = sequenceDesc.getSourceDuration() / thumbnailTimeSpan;
            int thumbnailCount = (int) (sequenceDesc.getSourceDuration() % thumbnailTimeSpan > 0 ? insCount + 1 : insCount);
            thumbnailCount = (int) Math.ceil(thumbnailCount / sequenceDesc.getSpeed());//由于倍速的存在，要获取真实的图片数
            boolean isStatic = FileUtils.isStaticImageFile(sequenceDesc.path);
            eachThumbnailImageViewTime = sequenceDesc.getSourceDuration() / thumbnailCount;

            //根据屏幕宽度获取需要复用的imageView个数
            int latticeCount = (getResources().getDisplayMetrics().widthPixels / thumbnailWidth) + 4;
            // The pool is screen width / thumbnail width + 4 views, e.g. 1080 / 60 + 4 = 22,
            // however long the clip is.
            for (int i = 0; i < latticeCount; i++) {
                // Static images pass true as the view's accurate flag, which updateRange uses to
                // always request time 0.
                LazyLoadVideoThumbnailImageView imageView = new LazyLoadVideoThumbnailImageView(getContext(), sequenceDesc.asset.getId(), sequenceDesc.path, isStatic);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbnailContainer.addView(imageView);
                this.imageViews.add(imageView);
                //布局
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(thumbnailWidth, height);
                // The params are only stored here; updateRange later moves them and sets them on
                // whichever view it picks.
                params.leftMargin = i * thumbnailWidth;
                layoutInfos.add(new LayoutInfo(params));
            }
        } catch (Exception e) {
            LogUtils.exception("JYThumbnailView", e);
        }
    }

    /**
     * Clears old thumbnails and shifts the container left by the in-point converted to playback
     * time, e.g. in-point 2,000,000 at speed 2 gives the pixels for 1,000,000. The trimmed head is
     * thus scrolled out of view.
     */
    private void refreshLayout() {
        if (thumbnailContainer == null) {
            thumbnailContainer = new FrameLayout(getContext());
        }
        thumbnailContainer.removeAllViews();//移除所有之前的缩略图
        //缩略图容器位置处理
        int leftMargin = MediaFileUtils.timeToPixels((long) (sequenceDesc.inPoint / sequenceDesc.speed), getContext());
        if (thumbnailContainer.getParent() == null) {
            //缩略图容器还未添加到内容layout
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = -leftMargin;//根据是否裁剪设置缩略图的偏移量
            contentLayout.addView(thumbnailContainer, layoutParams);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbnailContainer.getLayoutParams();
            params.leftMargin = -leftMargin;
            thumbnailContainer.setLayoutParams(params);
            // Clearing and re-adding puts the container first and the label last, so the label
            // draws on top of the thumbnails.
            contentLayout.removeAllViews();
            contentLayout.addView(thumbnailContainer);
            if (timeLabel != null) {
                contentLayout.addView(timeLabel);
            }
        }
        //content layout中要创建和展示时间view
        if (timeLabel == null) {
            timeLabel = new TextView(getContext());
            timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            timeLabel.setTextColor(Color.WHITE);
            float radius = 2;
            timeLabel.setShadowLayer(radius, radius, radius, getResources().getColor(R.color.tran30));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            params.topMargin = DensityUtils.dpToPx(getContext(), 4);
            params.leftMargin = DensityUtils.dpToPx(getContext(), 6);
            this.contentLayout.addView(timeLabel, params);
        }
        // The text is refreshed only here, so showing the label later through setSelected(true)
        // keeps the text from the last refresh made while selected.
        if (isSelected()) {
            timeLabel.setText(TimeFormatUtils.formatElapsed(sequenceDesc.getPlaybackDuration() / 1000));
        }
    }

    /**
     * The order matters: removeAllViews frees contentLayout for re-adding, refreshLayout needs
     * contentLayout, and createThumbnailViews fills the thumbnailContainer that refreshLayout
     * creates.
     */
    public void rebuild() {
        removeAllViews();
        if (sequenceDesc == null) {
            return;
        }
        addContentLayout();
        refreshLayout();
        createThumbnailViews();
    }

    /**
     * 根据裁剪和时间范围来更新显示的缩略图
     */
    public void updateRange(TimeRange range) {
        // The caller's range object itself gets its start clamped to 0; the copy below is
        // converted from source time to playback time by dividing by speed.
        range.startTime = Math.max(0, range.startTime);
        range = new TimeRange((range.getStartTime()) / sequenceDesc.speed, (range.getDuration()) / sequenceDesc.speed);
        // Holds the views not yet reused in this pass; whatever remains at the end is hidden.
        List<LazyLoadVideoThumbnailImageView> temp = new ArrayList<>(imageViews);
        if (thumbnailTimeSpan == 0)
            return;
        // Example: a span of 1,000,000 and a start of 3,000,000 give fromIndex 3. Pool slot 0 then
        // maps to index 3 at x = 3 * width and time 3,000,000.
        int fromIndex = (int) (range.getStartTimeL() / thumbnailTimeSpan);
        for (int i = 0; i < layoutInfos.size(); i++) {
            LayoutInfo layoutInfo = layoutInfos.get(i);
            int index = i + fromIndex;//当前下标
            float containerX = index * thumbnailWidth;//当前x坐标
            long currentGlobalTime = index * thumbnailTimeSpan;//当前时间
            if (!range.contains(currentGlobalTime))
                continue;
            //重新设置布局信息
            layoutInfo.params.leftMargin = (int) containerX;
            LazyLoadVideoThumbnailImageView imageView = null;
            //获取缓存的imageview
            for (LazyLoadVideoThumbnailImageView img : temp) {
                if (img.getTime() == currentGlobalTime) {
                    temp.remove(img);
                    imageView = img;
                    break;
                }
            }
            //如果没有，就取第一条
            if (imageView == null && !temp.isEmpty()) {
                imageView = temp.get(0);
                temp.remove(0);
            }

            // With the pool used up, the whole pass ends here and the hiding loop below does not
            // run.
            if (imageView == null)
                return;
            imageView.setLayoutParams(layoutInfo.params);
            imageView.setVisibility(View.VISIBLE);
            //重置数据
            if (imageView.isAccurate())
                imageView.setTime(0);
            else
                imageView.setTime(currentGlobalTime);
            // requestThumbnail does nothing if a request is outstanding or a bitmap is already
            // loaded.
            imageView.requestThumbnail();
        }
        for (LazyLoadVideoThumbnailImageView imageView : temp) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The margin is applied only when layout is true; thumbnailContainer must already exist, so
     * rebuild() has to have run.
     */
    public void setOffset(long time, boolean layout) {
        int leftMargin = MediaFileUtils.timeToPixels(time, getContext());
        if (layout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbnailContainer.getLayoutParams();
            params.leftMargin = -leftMargin;
            thumbnailContainer.setLayoutParams(params);
        }
    }

    /**
     * Wraps a params object so updateRange can change its leftMargin in place and hand it to
     * whichever pooled view fills that slot.
     */
    private static class LayoutInfo {
        FrameLayout.LayoutParams params;

        public LayoutInfo(FrameLayout.LayoutParams params) {
            this.params = params;
        }

        @Override
        public String toString() {
            return "LayoutInfo{" +
                    "params.leftMargin=" + params.leftMargin +
                    '}';
        }
    }

    public long getEachThumbnailImageViewTime() {
        return eachThumbnailImageViewTime;
    }

    public SequenceDesc getSequenceDesc() {
        return sequenceDesc;
    }

    /**
     * The label is set INVISIBLE rather than GONE, so it keeps its place in the layout.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (timeLabel != null) {
            timeLabel.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setSequenceDesc(SequenceDesc sequenceDesc) {
        this.sequenceDesc = sequenceDesc;
    }


    /**
     * Plain holder for one clip's trim points, speed, thumbnail scale and height, path and asset,
     * as read by the enclosing view.
     */
    public static class SequenceDesc {
        private long inPoint;//媒体文件的裁剪起点
        private long outPoint;//媒体文件的裁剪终点
        private float speed;//媒体文件的播放速速
        private float scale;//缩放系数
        private int index;//图片高度
        private String path;//媒体文件的路径
        private long sourceDuration;//媒体文件的源时长
        private double rate;
        private MediaAsset asset;//媒体文件对象

        /**
         * Example: outPoint 6,000,000, inPoint 2,000,000 and speed 2 give 2,000,000. The division
         * is in float, so speed 0 yields Infinity and the cast gives Long.MAX_VALUE.
         */
        public long getPlaybackDuration() {
            //获取播放时长
            return (long) ((outPoint - inPoint) / speed);
        }

        public String getPath() {
            return path;
        }

        public MediaAsset getAsset() {
            return asset;
        }

        public long getSourceDuration() {
            return sourceDuration;
        }

        public float getSpeed() {
            return speed;
        }

        public float getScale() {
            return scale;
        }

        public int getIndex() {
            return index;
        }

        public void setPath(String videoPath) {
            this.path = videoPath;
        }

        public void setAsset(MediaAsset asset) {
            this.asset = asset;
        }

        public void setSourceDuration(long sourceDuration) {
            this.sourceDuration = sourceDuration;
        }

        /**
         * Only positive values are stored; zero or negative rates leave the old value.
         */
        public void setRate(double rate) {
            if (rate > 0 && rate != this.rate)
                this.rate = rate;
        }

        /**
         * Unchecked here; the enclosing view divides by this value, so it must be non-zero.
         */
        public void setSpeed(float speed) {
            this.speed = speed;
        }

        /**
         * Clamps to the range 0.1 to 10, e.g. 12 becomes 10 and 0.05 becomes 0.1, and ignores
         * changes smaller than 0.001.
         */
        public void setScale(float scale) {
            if (scale < 0.1f)
                scale = 0.1f;
            else if (scale > 10)
                scale = 10;
            if (Math.abs(this.scale - scale) >= 0.001f)
                this.scale = scale;
        }

        public void setInPoint(long inPoint) {
            this.inPoint = inPoint;
        }


        public void setOutPoint(long outPoint) {
            this.outPoint = outPoint;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
