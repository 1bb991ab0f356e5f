/*
 * Builds and drives a horizontally scrolling video-editing timeline: a time ruler, a row of
 * per-asset thumbnail strips with separator icons between them, overlays for cover, volume, key
 * frames, trim slider and progress points, and below them the tool rows for music, text, effects
 * and sticker layers. bindComposition must run first, because it stores the composition, asset
 * list, left padding and TimelineDataProvider that most other methods read, then builds asset
 * views, separators and tool rows. Time and pixels are converted with pixelsPerMicrosecond, offset
 * by leftPadding where separators and the slider are placed. A scroll change passes the new
 * position to the PositionChangeListeners, then refreshes markers, thumbnail loading ranges and
 * which tool items are shown. Asset views are kept in assetLayouts, keyed by MediaAsset, in the
 * order they were added.
 */
package com.aldatro.video.ui.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Range;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.ItemViewLayoutChangeEvent;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.timeline.TimelineItemView;
import com.aldatro.video.ui.edit.timeline.TimelineRulerView;
import com.aldatro.video.ui.edit.view.subtrack.EffectSubToolItemView;
import com.aldatro.video.ui.edit.view.subtrack.LayerSubToolItemView;
import com.aldatro.video.ui.edit.view.subtrack.MusicSubToolItemView;
import com.aldatro.video.ui.edit.view.subtrack.SubToolItemView;
import com.aldatro.video.ui.edit.view.subtrack.TxtSubToolItemView;
import com.aldatro.video.ui.template.model.CompositionType;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.ProgressLayer;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.DimensionUtils;
import com.aldatro.video.utils.TimeFormatUtils;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every row is stacked inside one RelativeLayout built in initViews, and rows that share the asset
 * row's band use height rowHeight and topMargin rulerHeight so that they overlap exactly.
 */
public class TimelineEditorLayout extends ObservableScrollView {

    /**
     * Ranges and times here are in microseconds on the output timeline, since getDuration()
     * multiplied by pixelsPerMicrosecond gives pixels; getAssetTimes is read at indexes 0 and 2 by
     * updateSlideView.
     */
    public interface TimelineDataProvider {
        TimeRange getAssetRange(MediaAsset asset);

        long getDuration();

        long getCurrentTime();

        long[] getAssetTimes(MediaAsset asset);

        TimeRange getTextRange(VideoTextEntity text);

        boolean isSeparatorActive(int index);
    }
    /**
     * Receives the time derived from the horizontal scroll offset together with that raw offset in
     * pixels.
     */
    public interface PositionChangeListener {
        void onPositionChanged(long time, int position);
    }
    private static final String TAG = TimelineEditorLayout.class.getSimpleName();
    private LinearLayout assetContainer;
    private RelativeLayout assetHolder;
    private LinearLayout contentView;
    private RelativeLayout separatorLayer;
    private RelativeLayout coverView;
    private ImageView coverImage;
    private View editToolsView;
    private RelativeLayout volumeLayout;
    private ImageView volumeIcon;
    private TextView volumeText;
    private TimelineItemView timelineItemView;
    private TimelineDataProvider timelineDataProvider;
    private ThumbSlideView thumbSlideView;
    private ProgressPointView progressPointView;
    /**
     * Notified from onScrollChanged in the order they were added; null entries are skipped rather
     * than removed.
     */
    private final List<PositionChangeListener> positionChangeListeners = new ArrayList<>();
    private TimelineRulerView rulerView;
    /**
     * Stays -1 until initScreenMetrics or setPixelPerMicrosecond sets it, and
     * refreshThumbnailRanges does nothing while it is zero or below.
     */
    private double pixelsPerMicrosecond = -1.0;
    /**
     * List passed to bindComposition; separators, containsAsset and updateSeparatorPositions index
     * into it, while container rebuilding walks composition.getAssets() instead.
     */
    private List<MediaAsset> assets = new ArrayList<>();
    /**
     * Asset to the FrameLayout that holds its thumbnail strip, duration label and speed badge; the
     * map's insertion order is the order frames were created, not necessarily the composition
     * order.
     */
    private final LinkedHashMap<MediaAsset, FrameLayout> assetLayouts = new LinkedHashMap<>();
    private final LinkedHashMap<MediaAsset, Boolean> assetSelections = new LinkedHashMap<>();
    /**
     * X offset, in pixels, of time zero in separator and slider coordinates; set from the
     * leftPadding argument of bindComposition.
     */
    private int leftPadding;
    private EditToolClickListener editToolClickListener;
    private TemplateMediaAssetsComposition composition;
    private EditToolChangeListener editToolItemChangeListener;
    private int screenWidth;
    private KeyFrameView.KeyFrameCallback keyFrameCallback;
    /**
     * Filled by rebuildSeparators so that list index i holds the separator after asset i, which
     * updateSeparatorImages relies on.
     */
    private final List<ImageView> separatorViews = new ArrayList<>();
    private TransitionClickListener transitionClickListener;
    private View insertButtonView;
    private RelativeLayout insertButtonLayer;
    /**
     * initScreenMetrics sets both paddings to half the screen width; refreshThumbnailRanges treats
     * twice the left one as the visible width.
     */
    private int sequenceLeftPadding = 0;
    private int sequenceRightPadding = 0;
    private KeyFrameView keyFrameView;
    /**
     * Point at the labels inside the currently selected asset's frame; updateSelectionState
     * assigns them and updateSlideView writes to them.
     */
    private TextView durationText;
    private TextView speedText;
    private int rowHeight;
    private int separatorSpacing;

    private int rulerHeight;

    /**
     * Separator icon size is read from dimension resources while the field is initialised, so the
     * application instance must exist before this view is constructed.
     */
    private int separatorWidth = (int) JFTBaseApplication.instance.getResources().getDimension(2131168828);
    private int separatorHeight = (int) JFTBaseApplication.instance.getResources().getDimension(2131168639);

    private VolumeListener volumeListener;

    public interface TailClickListener {
        void onClick(View view);
    }

    private TailClickListener tailClickListener;
    private View.OnTouchListener thumbnailTouchListener;
    private LinearLayout contentLayout;
    /**
     * Passed as the scale of each new thumbnail description, so it only affects strips created or
     * rebuilt after it is set.
     */
    private float thumbnailAspectRatio = 1.0F;
    /**
     * Every music, effect, text and layer item view created by the sync methods;
     * updateItemVisibility walks it, and the removal helpers take views out of it and out of their
     * container together.
     */
    private final List<SubToolItemView> subToolItems = new ArrayList<>();
    /**
     * Both constructors build the full view tree immediately; data arrives later through
     * bindComposition.
     */
    public TimelineEditorLayout(Context context) {
        super(context);
        initViews();
    }

    public TimelineEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Item containers inside the tool rows, looked up by bindEditToolButtons; refreshEditTools
     * cannot run until they are set.
     */
    private FrameLayout musicContainer, effectContainer, textContainer;
    private LinearLayout firstToolRow, secondToolRow, thirdToolRow, fourthToolRow;

    public interface VolumeListener {
        void onVolumeToggled();
        boolean isVolumeOn();
    }

    /**
     * 实例化时间线各行
     */
    private void initViews() {
        // Sizes in pixels: 1 dp gaps between strips, 45 dp rows and a 15 dp ruler, so rows and
        // margins follow screen density.
        screenWidth = DimensionUtils.getScreenWidth(getContext());
        separatorSpacing = DensityUtils.dpToPx(getContext(), 1f);
        rowHeight = DensityUtils.dpToPx(getContext(), 45f);
        rulerHeight = DensityUtils.dpToPx(getContext(), 15f);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // Children are added in drawing order, so later rows draw on top: ruler, asset strips,
        // separators, cover, volume button, key frames, slider, progress points, edit tools and
        // finally the timeline item view.
        RelativeLayout mixedLayout = new RelativeLayout(getContext());
        addView(mixedLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        rulerView = new TimelineRulerView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rulerHeight);
        mixedLayout.addView(rulerView, layoutParams);

        contentView = new LinearLayout(getContext());
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
        layoutParams.topMargin = rulerHeight;
        mixedLayout.addView(contentView, layoutParams);

        separatorLayer = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
        layoutParams.topMargin = rulerHeight;
        mixedLayout.addView(separatorLayer, layoutParams);

        // Cover, volume and slider layers share the asset row's band; their own left margins place
        // them within it.
        coverView = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
        layoutParams.topMargin = rulerHeight;
        mixedLayout.addView(coverView, layoutParams);
        /*
        封面
         */
        initCoverView();
        volumeLayout = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
        layoutParams.topMargin = rulerHeight;
        mixedLayout.addView(volumeLayout, layoutParams);

        initVolumeButton();

        addKeyFrameRow(mixedLayout);

        thumbSlideView = new ThumbSlideView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
        layoutParams.topMargin = rulerHeight;
        // The slider starts hidden and is shown only when updateSlideView selects an asset.
        thumbSlideView.setVisibility(View.GONE);
        mixedLayout.addView(thumbSlideView, layoutParams);

        addProgressRow(mixedLayout);

        initEditTools(mixedLayout);

        initTimelineItemView(mixedLayout);

        // Turning off clipping on both this view and the root layout lets children draw outside
        // their own bounds instead of being cut at the row edges.
        mixedLayout.setClipChildren(false);

        setClipChildren(false);
    }

    private TextView musicPlaceholder, textPlaceholder, effectPlaceholder, layerPlaceholder;

    private FrameLayout layerContainer;

    /**
     * 增加封面
     *
     */
    public void initCoverView() {
        // Sets the cover tile to a square of rowHeight placed 2.5 rows left of screen centre; with
        // a 1080 px screen and 135 px rows that is 540 - 337.5, truncated to 202.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        layoutParams.width = rowHeight;
        layoutParams.topMargin = rulerHeight;
        layoutParams.leftMargin = (int) (DensityUtils.getScreenWidth(getContext()) / 2 - rowHeight * 2.5);
        coverView.setLayoutParams(layoutParams);
        // Inflated without a parent and then added to the container, so the layout's own root
        // parameters are not applied.
        View coverView = LayoutInflater.from(getContext()).inflate(2131493044, null);
        coverImage = coverView.findViewById(2131297160);
        this.coverView.addView(coverView);
    }

    private void initScreenMetrics() {
        // Called first in bindComposition, so any earlier setPixelPerMicrosecond or padding setter
        // value is overwritten here.
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        pixelsPerMicrosecond = DimensionUtils.getPixelPerMicrosecond(getContext());

        //左右padding均为半个屏宽
        sequenceLeftPadding = sequenceRightPadding = widthPixels / 2;
    }

    private float minSplitSeconds;
    private final List<View.OnTouchListener> touchListeners = new ArrayList<>();

    /**
     * 增加音量
     */
    protected void initVolumeButton() {
        // Places the volume square so its right edge meets screen centre; with a 1080 px screen
        // and 135 px rows it spans 405 to 540, right of the cover tile.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) volumeLayout.getLayoutParams();
        layoutParams.width = rowHeight;
        layoutParams.leftMargin = DensityUtils.getScreenWidth(getContext()) / 2 - rowHeight;
        layoutParams.topMargin = rulerHeight;
        volumeLayout.setLayoutParams(layoutParams);
        View volumeView = LayoutInflater.from(getContext()).inflate(2131493269, null);
        volumeIcon = volumeView.findViewById(2131297318);
        volumeText = volumeView.findViewById(2131298693);

        // Clicking toggles through volumeListener and then redraws the icon and label from the
        // listener's new state.
        volumeLayout.setOnClickListener(this::onVolumeClick);

        volumeLayout.addView(volumeView);
    }

    private void updateToolItemWidths(int width) {
        // Walks each tool row in ll_content: LinearLayout children, the tool buttons, get width
        // rowHeight and a left margin of half the screen minus one row, lining them up under the
        // volume button; FrameLayout children, the item containers, get the timeline width passed
        // in.
        LinearLayout toolItemLayout = (LinearLayout) editToolsView.findViewById(R.id.ll_content);
        int itemWidth = DensityUtils.getScreenWidth(getContext()) / 2 - rowHeight;
        for (int i = 0; i < toolItemLayout.getChildCount(); i++) {
            LinearLayout rowLayout = (LinearLayout) toolItemLayout.getChildAt(i);
            for (int j = 0; j < rowLayout.getChildCount(); j++) {
                View view = rowLayout.getChildAt(j);
                if (view instanceof LinearLayout) {
                    LinearLayout toolItem = ((LinearLayout) view);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toolItem.getLayoutParams();
                    layoutParams.leftMargin = itemWidth;
                    layoutParams.width = rowHeight;
                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    toolItem.setLayoutParams(layoutParams);
                } else if (view instanceof FrameLayout) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.width = width;
                    view.setLayoutParams(layoutParams);
                }
            }
        }
    }

    private void onVolumeClick(View view) {
        // The toggle runs before the state is read, so the icon reflects the state after the
        // click; without a listener nothing changes.
        if (volumeListener != null) {
            volumeListener.onVolumeToggled();
            updateVolumeButton(volumeListener.isVolumeOn());
        }
    }

    private void updateVolumeButton(boolean isVolumeOn) {
        // Picks one of two icons and one of two labels by isVolumeOn.
        if (volumeIcon != null) volumeIcon.setImageResource(isVolumeOn ? 2131231411 : 2131231412);
        if (volumeText != null) volumeText.setText(isVolumeOn ? "打开原声" : "关闭原声");
    }

    public void hideVolumeLayout() {
        if (volumeLayout != null) {
            volumeLayout.setVisibility(View.GONE);
        }
    }

    //内部滚动回调
    public interface InternalScrollListener {

        void onScrolled(int scrollY);
    }

    private InternalScrollListener internalScrollListener;

    /**
     * 将屏幕横坐标换算为时间（微秒）
     *
     * @param xWidth 屏幕横坐标
     */
    public long xToTime(int xWidth) {
        // Adds the scroll offset and removes leftPadding to get a pixel distance from time zero,
        // then divides and rounds half up with floor(x + 0.5); x = 540, scrollX = 300, leftPadding
        // = 540 and 0.0001 px per µs give 3,000,000. Points left of time zero give negative times.
        long startTimeMicroseconds = (long) Math.floor(((long) xWidth + getScrollX() - leftPadding) / pixelsPerMicrosecond + 0.5);
        return startTimeMicroseconds;
    }

    /**
     * 只显示第一行工具
     */
    public void showToolRowsWithoutMusic() {
        // Unlike showEditTools this does not call refreshEditTools, so items in the visible row
        // keep their current state.
        if (editToolsView != null) {
            editToolsView.setVisibility(View.VISIBLE);
            if (firstToolRow != null) firstToolRow.setVisibility(LinearLayout.VISIBLE);
            if (secondToolRow != null) secondToolRow.setVisibility(LinearLayout.GONE);
            if (thirdToolRow != null) thirdToolRow.setVisibility(LinearLayout.GONE);
            if (fourthToolRow != null) fourthToolRow.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * 显示全部工具行并刷新
     */
    public void showEditTools() {
        // Items are synced only after the rows are visible, through refreshEditTools.
        if (editToolsView != null) {
            editToolsView.setVisibility(View.VISIBLE);
            if (firstToolRow != null) firstToolRow.setVisibility(LinearLayout.VISIBLE);
            if (thirdToolRow != null) thirdToolRow.setVisibility(LinearLayout.VISIBLE);
            if (secondToolRow != null) secondToolRow.setVisibility(LinearLayout.VISIBLE);
            if (fourthToolRow != null) fourthToolRow.setVisibility(LinearLayout.VISIBLE);
            refreshEditTools();
        }
    }

    /**
     * Registers an additional touch listener that will receive every touch event.
     */
    public void addTouchListener(View.OnTouchListener listener) {
        // The list is read on every event by the listener installed in setupTouchDispatch, so
        // listeners added before or after bindComposition are both called.
        touchListeners.add(listener);
    }

    /**
     * 更新资产关联关键帧行
     */
    public void updateKeyFrameForAsset(MediaAsset asset) {
        // Needs composition and provider; an asset not present in the composition leaves the
        // key-frame row unchanged. Key frames are laid out from the asset's start time on the
        // output timeline.
        if (composition == null || timelineDataProvider == null) {
            return;
        }

        TimeRange timeRange = timelineDataProvider.getAssetRange(asset);
        if (!composition.getAssets().contains(asset)) return;

        //更新关键帧视图
        keyFrameView.showAssetKeyframes(timeRange.getStartTimeL() , asset);
        keyFrameView.updateSelection(timelineDataProvider.getCurrentTime());
    }

    public interface TransitionClickListener {
        void onTransitionSelected(View view, MediaAsset asset, int transitionType);
    }

    private void onTailClick(View view) {
        // Forwards clicks on the insert button created in addInsertButton.
        if ( tailClickListener != null) {
            tailClickListener.onClick(view);
        }
    }

    private void onLayerToolClick(View view) {
        // Each tool-row click handler passes its own fixed tool id to editToolClickListener and
        // does nothing when no listener is set.
        if (editToolClickListener != null) {
            editToolClickListener.onToolSelected(8);
        }
    }

    private void onMusicToolClick(View view) {
        if (editToolClickListener != null) {
            editToolClickListener.onToolSelected(4);
        }
    }

    private void onTextToolClick(View view) {
        if (editToolClickListener != null) {
            editToolClickListener.onToolSelected(3);
        }
    }

    private void onEffectToolClick(View view) {
        if (editToolClickListener != null) {
            editToolClickListener.onToolSelected(12);
        }
    }

    private void onTransitionClick(MediaAsset asset, View view) {
        // The tag is the separator's index, set in rebuildSeparators; views without a tag are
        // ignored before the listener is consulted.
        Object o = view.getTag();
        if (o == null) return;

        if (transitionClickListener != null) {
            transitionClickListener.onTransitionSelected(view, asset , (Integer) o);
        }
    }

    public interface EditToolClickListener {
        void onToolSelected(int toolId);
    }

    public void hideEditTools() {
        if (editToolsView != null) editToolsView.setVisibility(View.GONE);
    }

    public void setOnEditToolClick(EditToolClickListener listener) {
        editToolClickListener = listener;
    }


    public void setOnInternalScrollChangeListener(InternalScrollListener listener) {
        this.internalScrollListener = listener;
    }

    public void setOnTailViewClick(TailClickListener listener) {
        this.tailClickListener = listener;
    }

    public void setOnTransViewClick(TransitionClickListener listener) {
        this.transitionClickListener = listener;
    }

    public void setOnVolumeClick(VolumeListener listener) {
        this.volumeListener = listener;
    }

    /**
     * Scrolls the vertical tool-row scroller, not the timeline, so it can mirror an offset
     * reported through InternalScrollListener.
     */
    public void scrollToPosition(int scrollY) {
        if (editToolsScrollView  != null) {
            editToolsScrollView.scrollTo(0, scrollY);
        }
    }

    /**
     * When false, updateSlideView returns at once and leaves the slider as it is.
     */
    private boolean canShowSlideView = true;

    public void setCanShowSlideView(boolean canShowSlideView) {
        this.canShowSlideView = canShowSlideView;
    }

    private NestedScrollView editToolsScrollView;

    /**
     * Passes on only the vertical offset of the tool-row scroller.
     */
    private void onEditToolsScroll(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (internalScrollListener != null) {
            internalScrollListener.onScrolled(scrollY);
        }
    }

    public KeyFrameView.KeyFrameCallback getKeyFrameCallback() {
        return keyFrameCallback;
    }

    /**
     * 隐藏滑块与关键帧视图并取消选中
     */
    public void hideSlideViewAndKeyFrames() {
        // Besides hiding both views it clears selection: passing null to updateSelectionState
        // hides the duration label in every frame, since no frame equals null, while speed badges
        // keep their visibility.
        if (null == thumbSlideView) {
            return;
        }
        keyFrameView.setVisibility(View.GONE);
        thumbSlideView.setVisibility(View.GONE);
        deselectAllThumbnails();
        updateSelectionState(null, null);
    }

    public void hideSlideViewOnly() {
        // Hides the same views as hideSlideViewAndKeyFrames but leaves the thumbnail selection and
        // labels untouched.
        if (null == thumbSlideView) {
            return;
        }
        keyFrameView.setVisibility(View.GONE);
        thumbSlideView.setVisibility(View.GONE);
    }

    public LinearLayout getContentView() {
        return contentView;
    }

    public RelativeLayout getCoverView() {
        return coverView;
    }

    public View getEditToolsView() {
        return editToolsView;
    }

    public int getEditToolsViewVisibility() {
        // Requires initViews to have created the tool view, which the constructors do.
        return editToolsView.getVisibility();
    }

    public EditToolClickListener getOnEditToolClick() {
        return editToolClickListener;
    }

    public long getVideoRawDurationOrDefault(MediaAsset asset) {
        // Falls back to 1000000 when no asset is given.
        return (asset != null) ? asset.getVideoRawDuration() : 1000000L;
    }

    public TimelineItemView getTimelineItemView() {
        return timelineItemView;
    }

    private void rebuildAssetContainer() {
        // removeAllViews detaches every frame first, so the same frames can be added back without
        // a parent conflict; they are re-added in composition order, and assets with no frame are
        // skipped.
        if (assetContainer != null) {
            assetContainer.removeAllViews();
        }
        for (MediaAsset asset : composition.getAssets()) {
            FrameLayout itemLayout = assetLayouts.get(asset);
            if (itemLayout != null) {
                assetContainer.addView(itemLayout);
            }
        }
    }

    /**
     * 为素材列表创建缩略图视图，并计算素材容器的总宽度。
     */
    private void layoutAssets(List<MediaAsset> assets) {

        //清除现有布局并初始化资产容器
        assetLayouts.clear();
        // Builds a new container on each call and replaces everything in assetHolder; RIGHT
        // gravity packs frames against the right edge, and updateAssetDuration switches it to keep
        // the edge opposite a trim handle fixed.
        assetContainer = new LinearLayout(getContext());
        assetContainer.setOrientation(LinearLayout.HORIZONTAL);
        assetContainer.setGravity(Gravity.RIGHT);

        RelativeLayout.LayoutParams assetContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );

        assetHolder.removeAllViews();
        assetHolder.addView(assetContainer, 0, assetContainerParams);

        if (contentLayout != null) {
            ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
            // contentLayout is resized only when it has been set; its width is the whole timeline
            // in pixels, rounded half up.
            layoutParams.width = (int) Math.floor(timelineDataProvider.getDuration() * pixelsPerMicrosecond + 0.5);
            contentLayout.setLayoutParams(layoutParams);
        }

        final int lastIndex = assets.size() - 1;
        int totalWidth = 0;

        for (int index = 0; index < assets.size(); index++) {
            int leftGap, rightGap;
            // Gap rules: a lone asset gets no gaps, the first only a right gap, the last only a
            // left gap and middle ones both; for three assets that is (0, 1 dp), (1 dp, 1 dp), (1
            // dp, 0).
            if (index == lastIndex && index == 0) {
                leftGap = 0;
                rightGap = 0;
            } else if (index > 0 && index < lastIndex) {
                leftGap = separatorSpacing;
                rightGap = separatorSpacing;
            } else if (index == 0) {
                leftGap = 0;
                rightGap = separatorSpacing;
            } else if (index == lastIndex) {
                leftGap = separatorSpacing;
                rightGap = 0;
            } else {
                leftGap = 0;
                rightGap = 0;
            }

            TimeRange timeRange = timelineDataProvider.getAssetRange(assets.get(index));
            // Each frame's width comes from the asset's timeline duration; the gaps are margins
            // inside the frame, so they do not add to totalWidth.
            int durationPx = DimensionUtils.timeToPixels(timeRange.getDurationL(), getContext());
            addAssetView(assets.get(index), index, assetContainer, durationPx, leftGap, rightGap);

            totalWidth += durationPx;
        }

        // 更新资产容器的总宽度
        RelativeLayout.LayoutParams updatedParams = (RelativeLayout.LayoutParams) assetContainer.getLayoutParams();
        updatedParams.width = totalWidth;
        assetContainer.setLayoutParams(updatedParams);
    }

    /**
     * 时间线总宽度
     *
     * @return 宽度，单位为像素
     */
    public int getSequenceWidth() {
        // Returns 0 before a provider is bound; otherwise the rounded duration in pixels, e.g.
        // 12,000,000 µs at 0.0001 px per µs gives 1200.
        if (timelineDataProvider == null) {
            return 0;
        }
        return (int) Math.floor(timelineDataProvider.getDuration() * pixelsPerMicrosecond + 0.5);
    }

    /**
     * 更新编辑工具布局并绑定工具按钮
     */
    protected void updateEditToolsAndLayout() {
        // The tool area is one screen wider than the timeline and starts below the ruler and asset
        // row; this also binds the tool buttons, which refreshEditTools depends on.
        int width = (int) Math.floor(timelineDataProvider.getDuration() * pixelsPerMicrosecond + 0.5);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editToolsView.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.width = DensityUtils.getScreenWidth(getContext()) + width;
        layoutParams.setMargins(0, rowHeight + rulerHeight, 0, 0);
        editToolsView.setLayoutParams(layoutParams);

        updateToolItemWidths(width);
        bindEditToolButtons();
    }

    private void updateEditToolsLayout() {
        // Same sizing as updateEditToolsAndLayout without rebinding the buttons, for use after
        // durations change.
        if (editToolsView == null) {
            return;
        }
        int width = (int) Math.floor(timelineDataProvider.getDuration() * pixelsPerMicrosecond + 0.5);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editToolsView.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.width = DensityUtils.getScreenWidth(getContext()) + width;
        layoutParams.setMargins(0, rowHeight + rulerHeight, 0, 0);
        editToolsView.setLayoutParams(layoutParams);

        updateToolItemWidths(width);
    }

    private void bindEditToolButtons() {
        // refreshEditTools reads these four containers, so this must run first; bindComposition
        // calls it through updateEditToolsAndLayout.
        musicContainer = editToolsView.findViewById(2131298016);
        musicContainer.setOnClickListener(this::onMusicToolClick);
        textContainer = editToolsView.findViewById(2131298047);
        textContainer.setOnClickListener(this::onTextToolClick);
        layerContainer = editToolsView.findViewById(2131298040);
        layerContainer.setOnClickListener(this::onLayerToolClick);
        effectContainer = editToolsView.findViewById(2131297994);
        effectContainer.setOnClickListener(this::onEffectToolClick);
    }

    public void showProgressPoint() {
        if (progressPointView != null) {
            progressPointView.setVisibility(View.VISIBLE);
        }
    }

    private View leftSpacer;

    public void hideProgressPoint() {
        if (progressPointView != null) {
            progressPointView.setVisibility(View.GONE);
        }
    }

    public void hideCoverView() {
        if (coverView != null) coverView.setVisibility(View.GONE);
    }

    public void addPositionChangeListener(PositionChangeListener listener) {
        positionChangeListeners.add(listener);
    }

    /**
     * The reported time comes from scrollX alone, without leftPadding, so offset 0 is time 0 and
     * offset 500 at 0.0001 px per µs is 5,000,000; the markers below use the provider's current
     * time instead.
     */
    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        for (PositionChangeListener listener : positionChangeListeners) {
            if (listener != null) {
                long positionMicroseconds = (long) Math.floor(scrollX / pixelsPerMicrosecond + 0.5);
                listener.onPositionChanged(positionMicroseconds, scrollX);
            }
        }
        if (timelineDataProvider != null) {
            if (thumbSlideView != null) {
                thumbSlideView.setCurrentPosition(timelineDataProvider.getCurrentTime());
            }
            if (keyFrameView != null) {
                keyFrameView.updateSelection(timelineDataProvider.getCurrentTime());
            }
            if (progressPointView != null) {
                progressPointView.highlightAt(timelineDataProvider.getCurrentTime());
            }
        }
        // Each scroll then narrows thumbnail loading to the visible window and hides tool items
        // outside it.
        refreshThumbnailRanges();
        updateItemVisibility();
    }

    public void updateProgressLayer(ProgressLayer progressLayer) {
        // Needs both composition and provider; the layer is drawn against the current time and
        // total duration.
        if (composition == null) return;
        if (timelineDataProvider == null) return;
        progressPointView.setLayer(
                progressLayer,
                timelineDataProvider.getCurrentTime(),
                timelineDataProvider.getDuration()
        );
    }

    /**
     * 是否存在贴纸图层
     */
    private boolean hasStickerLayer(List<LayerAssetComposition> layers) {
        // Returns true as soon as one layer of the composition is a sticker.
        for (LayerAssetComposition layerAssetComposition : composition.layers) {
            if (layerAssetComposition.isSticker) {
                return true;
            }
        }
        return false;
    }

    private void updateItemVisibility() {
        // Visible window is the current time plus or minus half the screen width in time, clamped
        // at 0; at 10 s with half a screen worth 5.4 s, items ending before 4.6 s or starting
        // after 15.4 s are hidden. An item touching an edge stays visible.
        if (subToolItems.isEmpty()) {
            return;
        }
        Iterator<SubToolItemView> iterator = subToolItems.iterator();
        long startTime = timelineDataProvider.getCurrentTime() - DimensionUtils.pixelsToTime(
                screenWidth / 2f, getContext());
        long endTime = timelineDataProvider.getCurrentTime() + DimensionUtils.pixelsToTime(
                screenWidth / 2f, getContext());
        if (startTime < 0) startTime = 0;
        while (iterator.hasNext()) {
            SubToolItemView itemView = iterator.next();
            if (startTime > itemView.endTime) {
                itemView.setVisibility(View.GONE);
                continue;
            }
            if (endTime < itemView.startTime) {
                itemView.setVisibility(View.GONE);
                continue;
            }
            itemView.setVisibility(View.VISIBLE);
        }
    }

    public void setProgressPointCallback(ProgressPointView.ProgressPointCallback callback) {
        if (progressPointView != null) {
            progressPointView.setProgressPointCallback(callback);
        }
    }

    public void setKeyFrameCallback(KeyFrameView.KeyFrameCallback callback) {
        // Kept in a field as well so getKeyFrameCallback can return it.
        this.keyFrameCallback = callback;
        if (keyFrameView != null) {
            keyFrameView.setKeyFrameCallback(callback);
        }
    }

    /**
     * Compares by identity, not equals, so an equal but different MediaAsset object counts as
     * absent.
     */
    private boolean containsAsset(MediaAsset asset) {
        if (assets == null) {
            return false;
        }
        for (MediaAsset a : assets) {
            if (a == asset) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化编辑工具
     */
    protected void initEditTools(RelativeLayout rootLayout) {
        // The tool view starts INVISIBLE and bindComposition's one-shot layout listener shows it
        // after the first layout pass.
        editToolsView = LayoutInflater.from(getContext()).inflate(2131493092, null);
        editToolsScrollView = editToolsView.findViewById(2131297743);
        editToolsScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onEditToolsScroll);
        editToolsView.setVisibility(INVISIBLE);
        rootLayout.addView(editToolsView);
        firstToolRow = editToolsView.findViewById(2131297442);
        thirdToolRow = editToolsView.findViewById(2131297444);
        secondToolRow = editToolsView.findViewById(2131297443);
        fourthToolRow = editToolsView.findViewById(2131297441);
        musicPlaceholder = editToolsView.findViewById(2131298429);
        textPlaceholder = editToolsView.findViewById(2131298431);
        effectPlaceholder = editToolsView.findViewById(2131298428); // 效果占位符
        layerPlaceholder = editToolsView.findViewById(2131298430);
    }

    /**
     * With effects present: one item per effect, found by identity or created hidden until
     * updateItemVisibility places it, then refreshed; items whose effect is gone are removed, and
     * the listener learns whether the container has children. With none: the placeholder is shown
     * and every other child removed.
     */
    private void effect_items_ignore_placeholder(FrameLayout container) {
        if (composition != null
                && composition.getEffects() != null
                && composition.getEffects().size() != 0) {
            effectPlaceholder.setVisibility(View.GONE); //占位符设置不可见
            for (VideoEffects effect : composition.getEffects()) {
                SubToolItemView itemView = findSubToolItem(container, effect);
                if (itemView == null) {
                    itemView = new EffectSubToolItemView<>(getContext(), effect);
                    itemView.setVisibility(View.GONE);
                    subToolItems.add(itemView);
                    addSubToolItem(container, itemView);
                }
                itemView.refresh();
            }
            removeUnlistedItems(container, composition.getEffects());
            if (editToolItemChangeListener != null) {
                if (container.getChildCount() == 0) {
                    editToolItemChangeListener.onEffectChanged(false);
                } else {
                    editToolItemChangeListener.onEffectChanged(true); //向上反馈
                }
            }
        } else {
            if (editToolItemChangeListener != null) {
                editToolItemChangeListener.onEffectChanged(false); //向上反馈
            }
            effectPlaceholder.setVisibility(View.VISIBLE);
            removeOtherViews(container, effectPlaceholder);
        }
    }

    private void addSubToolItem(FrameLayout container, SubToolItemView itemView) {
        // Items fill the whole container and overlap in the FrameLayout.
        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        if (itemView != null) {
            container.addView(itemView, itemParams);
        }
    }

    /**
     * Matches on the identity of the item's tag object; returns null for an empty container or no
     * match.
     */
    private SubToolItemView findSubToolItem(FrameLayout container, Object data) {
        int childCount = container.getChildCount();
        if (childCount <= 0) return null;
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (view instanceof SubToolItemView) {
                if (((SubToolItemView<?>) view).getTagObject() == data) {
                    return (SubToolItemView) view;
                }
            }
        }
        return null;
    }

    /**
     * Same sync pattern as effects, and each music item is also brought to the front, so the last
     * music in the list draws on top.
     */
    private void music_items_ignore_placeholder(FrameLayout container) {
        if (composition != null && composition.getAttachedMusic() != null && composition.getAttachedMusic().size() != 0) {
            musicPlaceholder.setVisibility(View.GONE); //占位符设置不可见
            for (MediaAssetsComposition.AttachedMusic music : composition.getAttachedMusic()) {
                SubToolItemView itemView = findSubToolItem(container, music);
                if (itemView == null) {
                    itemView = new MusicSubToolItemView<>(getContext(), music, composition);
                    itemView.setVisibility(View.GONE);
                    subToolItems.add(itemView);
                    addSubToolItem(container, itemView);
                }
                itemView.bringToFront();
                itemView.refresh();
            }
            removeUnlistedItems(container, composition.getAttachedMusic());
            if (editToolItemChangeListener != null) {
                editToolItemChangeListener.onMusicChanged(container.getChildCount() == 0 ? false : true); //向上反馈
            }
        } else {
            if (editToolItemChangeListener != null) {
                editToolItemChangeListener.onMusicChanged(false); //向上反馈
            }
            musicPlaceholder.setVisibility(View.VISIBLE);
            //音乐为空，则显示占位符，移除其他视图
            removeOtherViews(container, musicPlaceholder);
        }
    }

    /**
     * Only sticker layers get items; non-sticker layers are skipped, and removal checks against
     * the full layer list.
     */
    private void layer_items_ignore_placeholder(FrameLayout container) {
        if (composition != null && composition.layers != null && composition.layers.size() != 0 && hasStickerLayer(composition.layers)) {
            layerPlaceholder.setVisibility(View.GONE); //占位符设置不可见
            for (LayerAssetComposition layer : composition.layers) {
                if (!layer.isSticker) continue;
                SubToolItemView itemView = findSubToolItem(container, layer);
                if (itemView == null) {
                    itemView = new LayerSubToolItemView<>(getContext(), layer);
                    itemView.setVisibility(View.GONE);
                    subToolItems.add(itemView);
                    addSubToolItem(container, itemView);
                }
                itemView.refresh();
            }
            removeUnlistedItems(container, composition.layers);
            if (editToolItemChangeListener != null) {
                if (container.getChildCount() == 0) {
                    editToolItemChangeListener.onLayerChanged(false); //向上反馈
                } else {
                    editToolItemChangeListener.onLayerChanged(true); //向上反馈
                }
            }
        } else {
            if (editToolItemChangeListener != null) {
                editToolItemChangeListener.onLayerChanged(false); //向上反馈
            }
            layerPlaceholder.setVisibility(View.VISIBLE);
            removeOtherViews(container, layerPlaceholder);
        }
    }

    /**
     * Uses List.contains, so equals decides membership; doomed views are collected first so that
     * removing them does not shift indexes during the scan. Children that are not item views, such
     * as the placeholder, are left alone.
     */
    private <T> void removeUnlistedItems(FrameLayout container, List<T> dataList) {
        if (container == null || dataList == null) return;
        int childCount = container.getChildCount();
        List<View> viewsToRemove = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (!(view instanceof SubToolItemView)) continue;
            SubToolItemView itemView = (SubToolItemView) view;
            if (!dataList.contains(itemView.getTagObject())) {
                viewsToRemove.add(view);
            }
        }
        for (View view : viewsToRemove) {
            container.removeView(view);
            subToolItems.remove(view);
        }
    }


    private void text_items_ignore_placeholder(FrameLayout container) {
        // Same pattern for text entities; the boolean reported is whether the container still has
        // children after stale items are removed.
        if (composition != null && composition.videoTextEntities != null && composition.videoTextEntities.size() != 0) {
            textPlaceholder.setVisibility(View.GONE); //占位符设置不可见
            for (VideoTextEntity entity : composition.videoTextEntities) {
                SubToolItemView itemView = findSubToolItem(container, entity);
                if (itemView == null) {
                    itemView = new TxtSubToolItemView<>(getContext(), entity);
                    itemView.setVisibility(View.GONE);
                    subToolItems.add(itemView);
                    addSubToolItem(container, itemView);
                }
                itemView.refresh();
            }
            removeUnlistedItems(container, composition.videoTextEntities );
            if (editToolItemChangeListener != null) {
                editToolItemChangeListener.onTextChanged(container.getChildCount() == 0 ? false : true); //向上反馈
            }
        } else {
            if (editToolItemChangeListener != null) {
                editToolItemChangeListener.onTextChanged(false); //向上反馈
            }
            textPlaceholder.setVisibility(View.VISIBLE);
            //文字为空，则显示占位符，移除其他视图
            removeOtherViews(container, textPlaceholder);
        }
    }

    /**
     * Keeps only the given view; collecting first avoids skipping children as indexes shift during
     * removal.
     */
    private void removeOtherViews(FrameLayout parent, View view) {
        int childCount = parent.getChildCount();
        if (childCount <= 0) return;
        List<View> viewsToRemove = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child != view) {
                viewsToRemove.add(child);
            }
        }
        for (View viewToRemove : viewsToRemove) {
            parent.removeView(viewToRemove);
            subToolItems.remove(viewToRemove);
        }
    }

    /**
     * 创建素材的缩略图序列视图
     *
     * @param asset 素材
     * @return 缩略图序列视图
     */
    public JYThumbnailSequenceView createThumbnailView(MediaAsset asset) {
        // Needs a bound composition for the preview URL; the description takes the asset's source
        // in and out points, speed and pixel rate, and the source duration only when the asset has
        // one.
        JYThumbnailSequenceView thumbnailSequenceView = new JYThumbnailSequenceView(getContext());
        JYThumbnailSequenceView.SequenceDesc sequenceDesc = new JYThumbnailSequenceView.SequenceDesc();
        sequenceDesc.setPath(composition.getPreviewUrl(asset));
        TimeRange assetRange = asset.getRange();
        if (asset.getVideoRawDuration() != null) {
            sequenceDesc.setSourceDuration(asset.getVideoRawDuration());
        }
        sequenceDesc.setSpeed(asset.speed);
        sequenceDesc.setIndex(rowHeight);
        sequenceDesc.setInPoint(assetRange.getStartTimeL());
        sequenceDesc.setOutPoint(assetRange.getEndTimeL());
        sequenceDesc.setScale(thumbnailAspectRatio);
        sequenceDesc.setRate(pixelsPerMicrosecond);
        sequenceDesc.setAsset(asset);
        thumbnailSequenceView.setSequenceDesc(sequenceDesc);
        return thumbnailSequenceView;
    }


    /**
     * A half-screen spacer on each side of the key-frame view offsets key frames by half a screen,
     * matching the timeline's half-screen padding.
     */
    private void addKeyFrameRow(RelativeLayout rootLayout) {
        LinearLayout layout = new LinearLayout(getContext());
        View topView = new View(getContext());
        LinearLayout.LayoutParams topViewParams = new LinearLayout.LayoutParams(
                DimensionUtils.getScreenWidth(getContext()) / 2,
                rowHeight
        );
        topViewParams.topMargin = rulerHeight;
        layout.addView(topView, topViewParams);
        keyFrameView = new KeyFrameView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight);
        layout.addView(keyFrameView, layoutParams);
        View view = new View(getContext());
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                DimensionUtils.getScreenWidth(getContext()) / 2,
                rowHeight
        );
        viewParams.topMargin = rulerHeight;
        layout.addView(view, viewParams);
        RelativeLayout.LayoutParams mixedLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
        mixedLP.topMargin = rulerHeight;
        rootLayout.addView(layout, mixedLP);
    }

    /**
     * A 10 dp strip directly under the asset row, using the same half-screen spacer layout as the
     * key-frame row; clipping is off so markers can extend beyond it.
     */
    private void addProgressRow(RelativeLayout mixedLayout) {
        LinearLayout progressRowLayout = new LinearLayout(getContext());
        progressRowLayout.setClipChildren(false);
        View topView = new View(getContext());
        int height = DensityUtils.dpToPxBySystem(10.0F);
        progressRowLayout.addView(topView, new LinearLayout.LayoutParams(DimensionUtils.getScreenWidth(getContext()) / 2, height));
        progressPointView = new ProgressPointView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        progressRowLayout.addView(progressPointView, layoutParams);
        View view = new View(getContext());
        progressRowLayout.addView(view, new LinearLayout.LayoutParams(DimensionUtils.getScreenWidth(getContext()) / 2, height));
        RelativeLayout.LayoutParams mixedLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        mixedLP.topMargin = rulerHeight + rowHeight;
        mixedLayout.addView(progressRowLayout, mixedLP);
    }

    /**
     * Fills everything below the asset row and is added last, so it draws above the edit tools.
     */
    public void initTimelineItemView(RelativeLayout mixedLayout) {
        timelineItemView = new TimelineItemView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = rowHeight + rulerHeight;
        mixedLayout.addView(timelineItemView, layoutParams);
    }

    /**
     * Each callback reports whether the matching container still has children after a sync.
     */
    public interface EditToolChangeListener {
        void onMusicChanged(boolean isContains);

        void onTextChanged(boolean isContains);

        void onEffectChanged(boolean isContains);

        void onLayerChanged(boolean isContains);
    }

    public void setOnEditToolItemChangeListener(EditToolChangeListener listener) {
        this.editToolItemChangeListener = listener;
    }

    public void refreshEditTools() {
        // Syncs the four item groups, then sets visibility for items just created hidden, then
        // redraws the ruler.
        music_items_ignore_placeholder(musicContainer);
        effect_items_ignore_placeholder(effectContainer);
        text_items_ignore_placeholder(textContainer);
        layer_items_ignore_placeholder(layerContainer);
        updateItemVisibility();
        refreshRuler();
    }

    /**
     * Does nothing until the key-frame view exists and a provider is bound.
     */
    public void refreshKeyFrameView() {
        // 刷新关键帧视图
        if (keyFrameView == null || timelineDataProvider == null) return;
        keyFrameView.updateSelection(timelineDataProvider.getCurrentTime());
    }

    public void refreshRuler() {
        // Skips when the ruler, provider or a positive duration is missing; otherwise reads the
        // frame rate from the composition, so one must be bound.
        if (rulerView == null) {
            return;
        }

        if (timelineDataProvider == null) {
            return;
        }

        if (timelineDataProvider.getDuration() <= 0) {
            return;
        }

        rulerView.setTimeRange(new Range<Long>(
                0L, timelineDataProvider.getDuration()
        ), composition.getCompileFPS());
    }

    //移除投射视图
    public void removeAsset(MediaAsset asset) {
        // When the asset has a frame it clears the slider and selection and drops the frame from
        // assetLayouts; separators are rebuilt either way.
        if (asset == null) {
            return;
        }
        FrameLayout layout = assetLayouts.get(asset);
        if (layout != null) {
            hideSlideViewAndKeyFrames();
            if (contentLayout != null) {
                contentLayout.removeView(layout);
            }
            assetLayouts.remove(asset);
        }
        rebuildSeparators();
    }

    /**
     * Used during a trim: a left-handle drag keeps RIGHT gravity and the container width, so the
     * right end stays fixed; a right-handle drag switches to LEFT and recomputes the container
     * width with the new duration.
     */
    public void updateAssetDuration(MediaAsset asset, long startTimeL, TimeRange timeRange, boolean assertIsLeft, boolean updateAllAssets) {
        long duration = timeRange.getDurationL();
         if (assertIsLeft) {
             assetContainer.setGravity(Gravity.RIGHT);
         } else {
             assetContainer.setGravity(Gravity.LEFT);
             updateAssetContainerWidth(asset, duration);
         }
        if (assetLayouts != null) {
            FrameLayout frameLayout = assetLayouts.get(asset);

            if (frameLayout != null) {
                // Only thumbnail strip children act: the frame takes the new width, then either
                // the whole strip is refreshed or just the separators are moved, and the strip is
                // offset to the new start.
                for (int i = 0; i < frameLayout.getChildCount(); i ++ ) {
                    View view = frameLayout.getChildAt(i);
                    if (view instanceof JYThumbnailSequenceView) {
                        setLayoutDuration(frameLayout, duration);
                        if (updateAllAssets) {
                            refreshThumbnails(asset);
                        } else {
                            updateSeparatorPositions(asset, startTimeL, duration, assertIsLeft);
                        }
                        ((JYThumbnailSequenceView) view).setOffset(timeRange.getStartTimeL(), assertIsLeft);
                    }
                }
            }
        }
    }

    private void setLayoutDuration(FrameLayout layout, long duration) {
        // The frame's layout params must be LinearLayout ones, which holds for frames placed in
        // the asset container.
        int width = DimensionUtils.timeToPixels(duration, getContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = width;
        layout.setLayoutParams(layoutParams);
    }

    private void addMissingAssets() {
        // Assumes the assets lacking frames form one run starting at the first gap: with [A, B, C,
        // D] and frames for A and B, two are missing, the gap is at index 2, and C and D are added
        // at positions 2 and 3.
        int remainingAssetsCount = composition.getAssets().size() - assetLayouts.size();
        if (remainingAssetsCount <= 0) {
            return;
        }

        // 找到第一个尚未创建视图的素材位置
        int assetIndex = 0;
        for (int j = 0; j < composition.getAssets().size(); j ++) {
            if (assetLayouts.get(composition.getAssets().get(j)) == null) {
                assetIndex = j;
                break;
            }
        }

        int lastAssetIndex = composition.getAssets().size() - 1;
        for (int k = 0; k < remainingAssetsCount; k ++) {
            addAssetItem(composition.getAssets().get(assetIndex + k), assetIndex + k, lastAssetIndex);
        }
    }

    /**
     * Adds two overlays to a frame: a bottom-left duration label that starts INVISIBLE and is
     * shown when the asset is selected, and a top-left speed badge with icon and text. Both use 3
     * dp horizontal and 1 dp vertical padding for the label, 4 dp and 1.5 dp for the badge.
     */
    @SuppressLint("SetTextI18n")
    private void addSpeedLabel(FrameLayout parent, MediaAsset asset) {
        TextView cornerText = new TextView(getContext());
        cornerText.setBackgroundResource(2131232146);
        cornerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0F);
        cornerText.setTextColor(Color.WHITE);
        int leftAndRight = DensityUtils.dpToPx(getContext(), 1f);
        int topAndBottom = DensityUtils.dpToPx(getContext(), 3f);
        cornerText.setPadding(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
        cornerText.setShadowLayer(2f, 2f, 2f, getResources().getColor(2131099769));
        FrameLayout.LayoutParams cornerTextParams = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        cornerTextParams.bottomMargin = DensityUtils.dpToPx(getContext(), 4f);
        cornerTextParams.leftMargin = DensityUtils.dpToPx(getContext(), 6f);
        cornerTextParams.gravity = Gravity.BOTTOM;
        cornerText.setVisibility(View.INVISIBLE);
        parent.addView(cornerText, cornerTextParams);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundResource(2131232076);
        linearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        int leftAndRight2 = DensityUtils.dpToPx(getContext(), 1.5f);
        int topAndBottom2 = DensityUtils.dpToPx(getContext(), 4f);
        linearLayout.setPadding(topAndBottom2, leftAndRight2, topAndBottom2, leftAndRight2);
        FrameLayout.LayoutParams cornerLabelParams = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        cornerLabelParams.topMargin = DensityUtils.dpToPx(getContext(), 4f);
        cornerLabelParams.leftMargin = DensityUtils.dpToPx(getContext(), 6f);
        parent.addView(linearLayout, cornerLabelParams);

        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = layoutParams.height = DensityUtils.dpToPx(getContext(), 10f);
        imageView.setImageResource(2131231499);
        linearLayout.addView(imageView, layoutParams);

        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0F);
        textView.setTextColor(Color.WHITE);
        textView.setLines(1);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.leftMargin = leftAndRight;
        linearLayout.addView(textView, layoutParams1);

        // Badge text is the bezier speed's name when valid, else the rounded speed with an "x"
        // when speed is not 1, else the badge is hidden; a null asset also hides it.
        if (asset != null) {
            MediaAsset.BezierSpeed bezierSpeed = asset.getBezierSpeed();
            if (bezierSpeed != null && bezierSpeed.isValid()) {
                textView.setText(bezierSpeed.name);
                linearLayout.setVisibility(View.VISIBLE);
            } else if (asset.speed.floatValue() != 1.0f) {
                textView.setText(roundSpeed(asset.speed.floatValue()) + "x");
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            linearLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected void addInsertButton() {
        // Creates the button only once, as a rowHeight square half a row from the layer's left
        // edge; insertButtonLayer must already exist, which setupAssets ensures only for a
        // positive left offset.
        if (insertButtonView != null) {
            volumeLayout.removeView(insertButtonView);
        } else {
            int layerWidth = rowHeight;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layerWidth, layerWidth);
            layoutParams.leftMargin = rowHeight / 2;
            insertButtonView = LayoutInflater.from(getContext()).inflate(2131493284, null);
            KeyframeEditor.setPressFeedback(insertButtonView);
            insertButtonLayer.addView(insertButtonView, layoutParams);
            insertButtonView.setOnClickListener(this::onTailClick);
        }

    }

    /**
     * Installs one listener that passes each event to every registered listener, ignores their
     * results and returns false so the scroll view still handles the event; it replaces any
     * earlier OnTouchListener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchDispatch() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                for (OnTouchListener listener : touchListeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onTouch(v, event);
                }
                return false;
            }
        });
    }

    private void setupAssets(List<MediaAsset> assets, int leftOffset) {
        if (assets == null) {
            return;
        }

        // Spacer and holder are made once and reused on later binds; the spacer exists only for a
        // positive offset and is not resized afterwards.
        if (leftSpacer == null && leftOffset > 0) {
            leftSpacer = new View(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(leftOffset, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentView.addView(leftSpacer, layoutParams);
        }

        if (assetHolder == null) {
            assetHolder = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams assetHolderParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            contentView.addView(assetHolder, assetHolderParams);
        }

        layoutAssets(assets);

        // A trailing layer of the same width as the left spacer follows the assets and hosts the
        // insert button.
        if (insertButtonLayer == null && leftOffset > 0) {
            insertButtonLayer = new RelativeLayout(getContext());
            LinearLayout.LayoutParams layerParams = new LinearLayout.LayoutParams(leftOffset, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentView.addView(insertButtonLayer, layerParams);
        }

        refreshThumbnailRanges();
    }

    /**
     * Posts the layout-change event, then works through a fixed order: stale frames first, so the
     * missing-asset count in addMissingAssets is right; widths and container size; the given
     * asset's strip; separators; new frames; container order; tool width; loading ranges. An
     * exception is logged and the remaining steps are skipped.
     */
    public void updateAssetLayoutWithoutCover(MediaAsset asset) {
        try {
            EventBus.getDefault().post(new ItemViewLayoutChangeEvent());
            removeMissingAssets();
            updateAssetLayoutWidths();
            resetAssetContainerWidth();
            refreshThumbnails(asset);

            refreshAssetLayout();
            addMissingAssets();
            rebuildAssetContainer();
            updateEditToolsLayout();
            refreshThumbnailRanges();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 根据其在时间线上的开始和持续时间更新现有资产视图的位置和宽度。
     * 它还会在资产之间重新定位分隔符。
     *
     * @param asset 要更新的asset
     */
    private void refreshThumbnails(MediaAsset asset) {

        // With an unchanged preview URL the frame is resized and the following separators moved,
        // and the strip is rebuilt only for a valid bezier speed or a changed speed; with a new
        // URL every description field is reset and the strip rebuilt without touching the frame
        // width.
        if (asset == null) return;

        FrameLayout container = assetLayouts.get(asset);
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i ++) {
                View view = container.getChildAt(i);
                if (view instanceof JYThumbnailSequenceView) {
                    JYThumbnailSequenceView thumbnailView = (JYThumbnailSequenceView) view;
                    // The preview URL must not be null, because equals is called on it.
                    String previewUrl = composition.getPreviewUrl(asset);

                    if (previewUrl.equals(thumbnailView.getSequenceDesc().getPath())) {
                        TimeRange timeRange = timelineDataProvider.getAssetRange(asset);
                        int durationPx = DimensionUtils.timeToPixels(timeRange.getDurationL(), getContext());
                        updateSeparatorPositions(asset, asset.getRange().getStartTimeL(), timeRange.getDurationL(), false);

                        //更新资产容器视图宽度
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
                        layoutParams.width = durationPx;
                        container.setLayoutParams(layoutParams);

                        MediaAsset.BezierSpeed bezierSpeed = asset.getBezierSpeed();
                        if (bezierSpeed != null && bezierSpeed.isValid()) {
                            TimeRange assetRange = asset.getRange();
                            thumbnailView.getSequenceDesc().setSourceDuration(asset.getVideoRawDuration());
                            thumbnailView.getSequenceDesc().setSpeed(asset.speed);
                            thumbnailView.getSequenceDesc().setInPoint(assetRange.getStartTimeL() );
                            thumbnailView.getSequenceDesc().setOutPoint(assetRange.getEndTimeL() );
                            refreshThumbnailView(thumbnailView);
                        } else if (asset.speed.floatValue() != thumbnailView.getSequenceDesc().getSpeed()) {
                            thumbnailView.getSequenceDesc().setSpeed(asset.speed);
                            refreshThumbnailView(thumbnailView);
                        }
                    } else {
                        TimeRange assetRange = asset.getRange();
                        thumbnailView.getSequenceDesc().setSourceDuration(asset.getVideoRawDuration());
                        thumbnailView.getSequenceDesc().setSpeed(asset.speed);
                        thumbnailView.getSequenceDesc().setIndex(rowHeight);
                        thumbnailView.getSequenceDesc().setInPoint(assetRange.getStartTimeL() );
                        thumbnailView.getSequenceDesc().setOutPoint(assetRange.getEndTimeL() );
                        thumbnailView.getSequenceDesc().setScale(thumbnailAspectRatio);
                        thumbnailView.getSequenceDesc().setRate(pixelsPerMicrosecond);
                        thumbnailView.getSequenceDesc().setPath(previewUrl);
                        thumbnailView.rebuild();
                    }
                }
            }
        }
    }

    public void hideInsertButton() {
        if (insertButtonView != null) {
            insertButtonView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks only at the first child, which addAssetView always makes the thumbnail strip.
     */
    private void deselectAllThumbnails() {
        for (Map.Entry<MediaAsset, FrameLayout> layoutEntry : assetLayouts.entrySet()) {
            FrameLayout frameLayout = layoutEntry.getValue();
            if (frameLayout.getChildCount() < 1) {
                continue;
            }

            View view = frameLayout.getChildAt(0);
            if (view instanceof JYThumbnailSequenceView) {
                ((JYThumbnailSequenceView) view).setSelected(false);
            }
        }
    }

    /**
     * Both paddings are overwritten with half the screen width by initScreenMetrics, so values set
     * before bindComposition do not survive it.
     */
    public void setSequencLeftPadding(int sequencLeftPadding) {
        this.sequenceLeftPadding = sequencLeftPadding;
    }

    public void setSequencRightPadding(int sequencRightPadding) {
        this.sequenceRightPadding = sequencRightPadding;
    }

    public void addTextKeyFrame(VideoTextEntity videoTextEntity) {
        // Needs composition and provider; places the text's key frames from its timeline start.
        if (composition == null) {
            return;
        }
        if (timelineDataProvider == null) {
            return;
        }

        TimeRange timeRange = timelineDataProvider.getTextRange(videoTextEntity);
        keyFrameView.showTextKeyframes(timeRange.getStartTimeL(), 0L, videoTextEntity);
        keyFrameView.updateSelection(timelineDataProvider.getCurrentTime());
    }

    /**
     * 重算素材容器宽度，可用指定时长替换某个素材的时长
     */
    private void updateAssetContainerWidth(MediaAsset asset, long replacementDurationMicros) {
        // Sums the pixel width of every composition asset, using the replacement duration for the
        // identity-matched asset; with 2 s, 3 s and 4 s at 0.0001 px per µs that is 200 + 300 +
        // 400, and replacing the 3 s asset with 1.5 s gives 750.
        int newWidth = 0;
        for (int i = 0; i < composition.getAssets().size(); i ++) {
            MediaAsset currentAsset = composition.getAssets().get(i);
            boolean isAtAsset = asset != null && currentAsset == asset;

            newWidth += isAtAsset ?
                    DimensionUtils.timeToPixels(replacementDurationMicros, getContext()) :
                    DimensionUtils.timeToPixels(timelineDataProvider.getAssetRange(currentAsset).getDurationL(), getContext());
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) assetContainer.getLayoutParams();
        layoutParams.width = newWidth;
        assetContainer.setLayoutParams(layoutParams);
    }

    private void addAssetItem(MediaAsset asset, int position, int lastIndex) {
        // Width is the source duration divided by speed, so a 4 s clip at speed 2 takes 2 s of
        // pixels; the gap rules are the same as in layoutAssets.
        int width = DimensionUtils.timeToPixels((long) (asset.getRange().getDurationL() / asset.speed), getContext());
        int left, right;
        if (position == lastIndex && position == 0) {
            left = right = 0;
        } else if (position > 0 && position < lastIndex) {
            left = separatorSpacing;
            right = separatorSpacing;
        } else if (position == 0) {
            left = 0;
            right = separatorSpacing;
        } else if (position == lastIndex) {
            left = separatorSpacing;
            right = 0;
        } else {
            left = right = 0;
        }
        addAssetView(asset, position, assetContainer, width, left, right);
    }

    /**
     * 按当前时长更新各素材视图的宽度
     */
    private void updateAssetLayoutWidths() {
        // Re-reads each framed asset's timeline duration from the provider and applies it as the
        // frame's width.
        for (Map.Entry<MediaAsset, FrameLayout> entry : assetLayouts.entrySet()) {
            MediaAsset asset = entry.getKey();
            TimeRange timeRange = timelineDataProvider.getAssetRange(asset);
            setLayoutDuration(entry.getValue(), timeRange.getDurationL());
        }
    }

    /**
     * 设置缩略图宽高比
     *
     * @param ratio
     */
    public void setThumbnailAspectRatio(float ratio) {
        // Only strips created or rebuilt with a new path afterwards pick up the ratio.
        this.thumbnailAspectRatio = ratio;
    }

    /**
     * Stored for strips created later by addAssetView, and applied now to every child of existing
     * frames, including their labels.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setThumbnailTouchListener(View.OnTouchListener onTouchListener) {
        thumbnailTouchListener = onTouchListener;
        for (Map.Entry<MediaAsset, FrameLayout> stringViewEntry : assetLayouts.entrySet()) {
            FrameLayout frameLayout = stringViewEntry.getValue();
            int childCount = frameLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                frameLayout.getChildAt(i).setOnTouchListener(onTouchListener);
            }
        }
    }

    public void refreshScrollState() {
        refreshThumbnailRanges();
    }

    /**
     * 根据素材的新起点与新时长调整分隔图标的位置
     *
     * @param asset        正在调整的素材
     * @param newStartTime 新的起始时间
     * @param newDuration  新的时长
     * @param isRightMode  为 true 时调整该素材之前的分隔图标，否则调整其后的
     */
    private void updateSeparatorPositions(MediaAsset asset, long newStartTime, long newDuration, boolean isRightMode) {

        // Separator i sits at the end of asset i. Right mode shifts earlier separators by the
        // change in source start: trimming 1 s off the head moves them 1 s to the right. Otherwise
        // this asset's separator moves to start plus newDuration and later ones move by
        // newDuration minus the old duration; 2 s becoming 3 s moves them 1 s right.
        int index = composition.getAssets().indexOf(asset);
        if (isRightMode) {
            for (int i = 0; i < index; i++) {
                View view = separatorLayer.getChildAt(i);
                if (view instanceof ImageView) {
                    MediaAsset tempAsset = assets.get(i);
                    TimeRange timeRange = timelineDataProvider.getAssetRange(tempAsset);
                    double endTime = timeRange.getStartTimeL() + timeRange.getDurationL() + newStartTime - asset.range.getStartTimeL();
                    double xPos = leftPadding + (endTime) * pixelsPerMicrosecond;
                    // Subtracting half the icon width centres it on the boundary; the integer
                    // division drops any odd pixel.
                    int newX = (int) (xPos - separatorWidth / 2);
                    view.setX(newX);
                }
            }
        } else {
            for (int j = index; j < separatorLayer.getChildCount(); j++) {
                View view = separatorLayer.getChildAt(j);
                if (view instanceof ImageView) {
                    MediaAsset tempAsset = assets.get(j);
                    TimeRange timeRange = timelineDataProvider.getAssetRange(tempAsset);
                    double endTime;
                    double xPos;
                    int newX;
                    if (j == index) {
                        endTime = timeRange.getStartTimeL() + newDuration;
                        xPos = leftPadding + (endTime) * pixelsPerMicrosecond;
                        newX = (int) (xPos - separatorWidth / 2);
                    } else {
                        // The old duration is the provider's range when a bezier speed is set,
                        // otherwise the source duration divided by speed.
                        if (asset.hasBezierSpeed()) {
                            TimeRange assetRange = timelineDataProvider.getAssetRange(asset);
                            endTime = timeRange.getStartTimeL() + timeRange.getDurationL() - assetRange.getDurationL() + newDuration;
                            xPos = leftPadding + (endTime) * pixelsPerMicrosecond;
                            newX = (int) (xPos - separatorWidth / 2);
                        } else {
                            endTime = timeRange.getStartTimeL() + timeRange.getDurationL() - asset.range.getDurationL() / asset.speed + newDuration;
                            xPos = leftPadding + (endTime) * pixelsPerMicrosecond;
                            newX = (int) (xPos - separatorWidth / 2);
                        }
                    }
                    view.setX(newX);
                }
            }
        }
    }

    private void removeMissingAssets() {
        // Keys are collected first because removeAsset edits assetLayouts, which would break this
        // iterator.
        Iterator<Map.Entry<MediaAsset, FrameLayout>> iterator = assetLayouts.entrySet().iterator();
        List<MediaAsset> assetsToRemove = new ArrayList<>();

        while (iterator.hasNext()) {
            Map.Entry<MediaAsset, FrameLayout> entry = iterator.next();
            MediaAsset asset = entry.getKey();
            if (!containsAsset(asset)) {
                assetsToRemove.add(asset);
            }
        }

        for (MediaAsset asset : assetsToRemove) {
            removeAsset(asset);
        }
    }

    public void refreshAssetLayout() {
        // Only the separators are rebuilt; frame widths and strips are left as they are.
        rebuildSeparators();
    }

    /** A trim handle was let go: separators and thumbnails follow the asset's new range. */
    public void onTrimEnd() {
        // The ruler is also redrawn, at the end of refreshThumbnailRanges.
        refreshAssetLayout();
        refreshThumbnailRanges();
    }

    /**
     * 按当前时长重算素材容器宽度
     */
    private void resetAssetContainerWidth() {
        // A null asset means no duration is substituted, so every width comes from the provider.
        updateAssetContainerWidth(null, 0L);
    }

    /**
     * Rebuilds the strip from its current sequence description.
     */
    private void refreshThumbnailView(JYThumbnailSequenceView value) {
        value.rebuild();
    }

    public void addEffectKeyFrame(VideoEffects videoEffects) {
        // Places key frames from the effect's showing time rather than from a provider range; a
        // provider is still needed for the current time.
        if (composition == null) {
            return;
        }
        if (timelineDataProvider == null) {
            return;
        }

        keyFrameView.showEffectKeyframes(videoEffects.getShowingTimeL(), 0L, videoEffects);
        keyFrameView.updateSelection(timelineDataProvider.getCurrentTime());
    }
    public void bindComposition(TemplateMediaAssetsComposition composition, List<MediaAsset> assets, int leftPadding, float minSplitSeconds, TimelineDataProvider dataProvider) {
        // Metrics are set before any width is computed, and the fields are stored before
        // rebuilding reads them; a null asset list keeps the stored fields but builds nothing.
        initScreenMetrics();

        this.composition = composition;
        this.timelineDataProvider = dataProvider;
        this.assets = assets;
        this.leftPadding = leftPadding;
        this.minSplitSeconds = minSplitSeconds;

        if (assets == null) {
            return;
        }

        removeMissingAssets();
        setupAssets(this.assets, leftPadding);
        rebuildSeparators();
        setupTouchDispatch();
        updateEditToolsAndLayout();
        refreshEditTools();
        // One-shot listener shown after the first layout pass; it shows the tools only if still
        // INVISIBLE, so a GONE set meanwhile by hideEditTools or setCompositionType is kept.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (editToolsView != null && editToolsView.getVisibility() == INVISIBLE) {
                    editToolsView.setVisibility(View.VISIBLE);
                }
            }
        });
        refreshRuler();
        timelineItemView.releaseItems();
        // Cover compositions get no insert button.
        if (!composition.isCover) {
            addInsertButton();
        }
    }

    /**
     * Acts only for the two listed type values, hiding tools, volume, cover and insert button;
     * expects the insert button to have been created during binding.
     */
    public void setCompositionType(@CompositionType int compositionType) {
        if (compositionType != 2 && compositionType != 5) {
            return;
        }
        editToolsView.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        insertButtonView.setVisibility(View.GONE);
    }

    public void setCoverImage(String path) {
        // An empty path clears the image; otherwise a signature from the current time and no disk
        // cache make Glide reload the path on each call instead of reusing a cached result.
        if (coverImage != null) {
            if (StringUtils2.isEmpty(path)) {
                coverImage.setImageBitmap(null);
                return;
            }
            RequestOptions options = new RequestOptions().placeholder(2131231727).error(2131231727)
                    .signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(getContext()).load(path).apply(options).into(coverImage);
        }
    }

    /**
     * 只为可见区域附近的素材更新缩略图范围，其余素材取消加载
     */
    public void refreshThumbnailRanges() {
        // Window width is twice the left padding in time: 540 px at 0.0001 px per µs gives
        // 10,800,000 µs, centred on the current time. A provider must be bound once the pixel rate
        // is positive.
        if (pixelsPerMicrosecond <= 0) {
            return;
        }

        long curPos = timelineDataProvider.getCurrentTime();
        long length = (long) (sequenceLeftPadding * 2 / pixelsPerMicrosecond);
        TimeRange positionRange = TimeRange.fromMicrosecond(curPos - length / 2L, length);

        for (FrameLayout layout : assetLayouts.values()) {
            for (int i = 0; i < layout.getChildCount(); i ++) {
                View view = layout.getChildAt(i);
                if (view instanceof JYThumbnailSequenceView) {
                    JYThumbnailSequenceView thumbnailSequenceView = (JYThumbnailSequenceView) view;
                    MediaAsset asset = thumbnailSequenceView.getSequenceDesc().getAsset();
                    if (asset != null) {
                        TimeRange assetTimeRange = timelineDataProvider.getAssetRange(asset);

                        if (assetTimeRange == null) {
                            continue;
                        }

                        // Assets fully outside the window have their pending thumbnail loads
                        // cancelled by id.
                        if (assetTimeRange.getEndTimeL() < positionRange.getStartTimeL()
                                || assetTimeRange.getStartTimeL() > positionRange.getEndTimeL() ) {
                            VideoThumbnailLoader.instance.cancelForAsset(thumbnailSequenceView.getSequenceDesc().getAsset().getId() );
                            continue;
                        }

                        // The overlap is mapped to source time: with speed 2, a timeline range of
                        // 10 to 14 s, source start 3 s and window 12 to 20 s, the overlap 12 to 14
                        // s becomes source 7 s for 4 s.
                        float speed = asset.getSpeed();
                        TimeRange intersectRange = assetTimeRange.intersect(positionRange);
                        if (intersectRange.duration > 0.0) {
                            TimeRange assetRange = new TimeRange(
                                    asset.getRange().getStartTime() + (intersectRange.getStartTime() - assetTimeRange.getStartTime()) * speed,
                                    intersectRange.getDuration() * speed
                            );
                            // Widened by two thumbnail spans on each side, scaled by 1E06 into the
                            // units of getStartTime, so strips just off-screen are ready when
                            // scrolled in.
                            assetRange.setStartTime(assetRange.getStartTime() - thumbnailSequenceView.getEachThumbnailImageViewTime() * 2L / 1E06F);
                            assetRange.setDuration(assetRange.getDuration() + 4L * thumbnailSequenceView.getEachThumbnailImageViewTime() / 1E06F);
                            thumbnailSequenceView.updateRange(assetRange);
                        }
                        // Only the first strip in each frame is updated.
                        break;
                    }
                }
            }
        }

        refreshRuler();
    }

    /**
     * initScreenMetrics overwrites this in bindComposition, so set it after binding for it to
     * last.
     */
    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelsPerMicrosecond = pixelPerMicrosecond;
    }

    /**
     * TextView children are duration labels, visible only in the selected frame, whose label
     * becomes durationText; LinearLayout children are speed badges, whose text becomes speedText
     * and whose visibility is set only for the selected frame. A null selection leaves both fields
     * pointing at the last selected frame.
     */
    private void updateSelectionState(FrameLayout selectedLayout, MediaAsset selectedAsset) {
        // 更新容器选中效果
        for (Map.Entry<MediaAsset, FrameLayout> assetFrameLayoutEntry : assetLayouts.entrySet()) {
            FrameLayout frameLayout = assetFrameLayoutEntry.getValue();
            if (frameLayout.getChildCount() < 1) {
                continue;
            }

            for (int i = 0; i < frameLayout.getChildCount(); i ++) {
                View v = frameLayout.getChildAt(i);
                if (v instanceof TextView) {
                    if (frameLayout == selectedLayout) {
                        durationText = (TextView) v;
                    }
                    v.setVisibility(frameLayout == selectedLayout ? View.VISIBLE : View.INVISIBLE);
                } else if (v instanceof LinearLayout) {
                    if (frameLayout == selectedLayout) {
                        LinearLayout linearLayout = (LinearLayout) v;
                        for (int j = 0; j < linearLayout.getChildCount(); j ++) {
                            View v2 = linearLayout.getChildAt(j);
                            if (v2 instanceof TextView) {
                                speedText = (TextView) v2;
                            }
                        }
                    }
                    if (selectedAsset != null && frameLayout == selectedLayout) {
                        MediaAsset.BezierSpeed bezierSpeed = selectedAsset.getBezierSpeed();
                        boolean isVisible = (bezierSpeed != null && bezierSpeed.isValid()) || selectedAsset.speed.floatValue() != 1.0F;
                        v.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE); // 速度标签
                    }
                }
            }
        }
    }

    /**
     * 添加单个素材的缩略图容器
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addAssetView(MediaAsset asset, int position, LinearLayout parent, int width, int left, int right) {
        // The strip goes in first, so it is child 0, with its gap margins; labels are added only
        // when the asset has a range. The frame is inserted at the given position, so it must not
        // exceed the container's child count.
        JYThumbnailSequenceView sequenceView = createThumbnailView(asset);
        LinearLayout.LayoutParams sequenceParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        sequenceParams.width = width;
        FrameLayout frameBox = new FrameLayout(getContext());
        FrameLayout.LayoutParams alignParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        alignParams.leftMargin = left;
        alignParams.rightMargin = right;
        frameBox.addView(sequenceView, alignParams);
        if (asset.range != null) {
            addSpeedLabel(frameBox, asset);
        }
        parent.addView(frameBox, position, sequenceParams);
        assetLayouts.put(asset, frameBox);
        assetSelections.put(asset, Boolean.FALSE);
        // The strip is rebuilt after it is in the view tree, and the stored thumbnail touch
        // listener is set on the strip only, not on the labels.
        sequenceView.rebuild();
        OnTouchListener touchListener = thumbnailTouchListener;
        if (touchListener != null) {
            sequenceView.setOnTouchListener(touchListener);
        }
    }

    /**
     * 重建素材之间的分隔图标
     */
    protected void rebuildSeparators() {
        // Needs assets and provider, else nothing changes; the layer's width is twice leftPadding
        // plus all durations in pixels.
        if (assets != null && timelineDataProvider != null) {
            separatorLayer.removeAllViews();
            int width = separatorWidth;
            int height = separatorHeight;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) separatorLayer.getLayoutParams();
            layoutParams.width = leftPadding * 2;
            for (MediaAsset asset : assets) {
                TimeRange timeRange = timelineDataProvider.getAssetRange(asset);
                layoutParams.width = (int) (layoutParams.width + timeRange.getDurationL() * pixelsPerMicrosecond);
            }
            separatorLayer.setLayoutParams(layoutParams);
            separatorViews.clear();
            for (int i = 0; i < assets.size(); i++) {
                MediaAsset asset = assets.get(i);
                if (i != assets.size() - 1) {
                    TimeRange timeRange = timelineDataProvider.getAssetRange(asset);
                    ImageView separator = new ImageView(getContext());
                    separator.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (!timelineDataProvider.isSeparatorActive(i)) {
                        separator.setImageResource(2131231696);
                    } else {
                        separator.setImageResource(2131231695);
                    }
                    // Each separator except after the last asset is centred on the asset's end:
                    // leftPadding 540, an end at 3 s, 0.0001 px per µs and a 30 px icon give 540 +
                    // 300 - 15 = 825.
                    separator.setX((int) (leftPadding + (timeRange.getStartTimeL() + timeRange.getDurationL()) * pixelsPerMicrosecond - width / 2));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    separatorLayer.addView(separator, params);
                    // The index tag is what onTransitionClick passes on as the transition type.
                    separator.setTag(Integer.valueOf(i));
                    separator.setOnClickListener(view -> onTransitionClick(asset, view));
                    separatorViews.add(separator);
                }
            }
        }
    }

    /**
     * 根据转场状态刷新分隔图标
     */
    public void updateSeparatorImages() {
        // Re-picks icons in place by index, with the same rule as rebuildSeparators and without
        // repositioning anything.
        for (int i = 0; i < separatorViews.size(); i ++) {
            ImageView separator = separatorViews.get(i);
            if (!timelineDataProvider.isSeparatorActive(i)) {
                separator.setImageResource(2131231696);
            } else {
                separator.setImageResource(2131231695);
            }
        }
    }

    /**
     * 显示所选素材的裁剪滑块及关键帧
     */
    public ThumbSlideView updateSlideView(MediaAsset mediaAsset) {
        // Returns the slider when disabled, given no asset or given no provider, and null when the
        // asset has no frame; a range with a negative end or start at or after end leaves the
        // slider visible but unpositioned.
        if (!canShowSlideView) {
            return thumbSlideView;
        }

        if (mediaAsset == null) {
            return thumbSlideView;
        }

        if (thumbSlideView == null) {
            hideSlideViewAndKeyFrames();
            return thumbSlideView;
        } else {
            FrameLayout layout = assetLayouts.get(mediaAsset);
            if (layout == null) {
                hideSlideViewAndKeyFrames();
                return null;
            }

            //显示
            thumbSlideView.setVisibility(View.VISIBLE);
            thumbSlideView.setBitmap(mediaAsset.getMediaType() != MediaAsset.MediaType.VIDEO
            );
            if (timelineDataProvider == null) {
                return thumbSlideView;
            }
            TimeRange frameTimeRange = timelineDataProvider.getAssetRange(mediaAsset);
            TimeRange sourceTimeRange = mediaAsset.getRange();
            long startTime = frameTimeRange.getStartTimeL();
            long endTime = frameTimeRange.getEndTimeL();

            if (startTime < 0 || endTime < 0 || startTime >= endTime) {
                return thumbSlideView;
            }

            long[] cutTimes = timelineDataProvider.getAssetTimes(mediaAsset);
            int[] locationWindow = new int[2];
            layout.getLocationInWindow(locationWindow);

            // The slider's left edge sits one handle width before the frame, measured from time
            // zero plus leftPadding.
            int leftMargin = (int) (Math.floor(startTime * pixelsPerMicrosecond + 0.5) - thumbSlideView.getSlideViewWidth() + leftPadding);

            int frameWidth = layout.getLayoutParams().width;

            thumbSlideView.setLeftMargin(leftMargin);
            thumbSlideView.setCenterWith(frameWidth);

            thumbSlideView.setmPixelPerMicrosecond(pixelsPerMicrosecond);
            // Minimum split width in pixels: 0.1 s at 0.0001 px per µs is 10 px.
            thumbSlideView.setMinSplitWith((int) Math.floor(minSplitSeconds * 1E06F * pixelsPerMicrosecond + 0.5));
            thumbSlideView.setRightMargin(leftMargin + frameWidth);
            int sourceStartMargin = (int) Math.floor(sourceTimeRange.getStartTimeL() * pixelsPerMicrosecond + 0.5);

            // The left handle may extend back to the asset's source start, and the right one
            // forward to the end reported in cutTimes, counting from the source end or from
            // cutTimes[2] for a bezier speed; a negative right allowance is clamped to 0.
            thumbSlideView.setLeftMinMargin(leftMargin - sourceStartMargin);
            float sourceEndTime = sourceTimeRange.getDurationL() / mediaAsset.speed + sourceTimeRange.getStartTimeL();
            int rightMaxMargin = (int) Math.floor((cutTimes[0] - sourceEndTime) * pixelsPerMicrosecond + 0.5);
            if (mediaAsset.hasBezierSpeed()) {
                rightMaxMargin = (int) Math.floor((cutTimes[0] - cutTimes[2]) * pixelsPerMicrosecond + 0.5);
            }
            // ensure the max right
            if (rightMaxMargin < 0) {
                rightMaxMargin = 0;
            }
            thumbSlideView.setRightMaxMargin(leftMargin + frameWidth + rightMaxMargin);

            // Labels are found by updateSelectionState before the duration, converted from µs to
            // ms, and the speed are written into them.
            deselectAllThumbnails();
            updateSelectionState(layout, mediaAsset);
            if (null != durationText)
                durationText.setText(TimeFormatUtils.formatElapsed(timelineDataProvider.getAssetRange(mediaAsset).getDurationL() / 1000L));

            if (null != speedText) {
                MediaAsset.BezierSpeed bezierSpeed = mediaAsset.getBezierSpeed();
                if (bezierSpeed != null && bezierSpeed.isValid()) {
                    speedText.setText(bezierSpeed.name);
                } else {
                    speedText.setText(roundSpeed(mediaAsset.speed) + "x");
                }
            }
            thumbSlideView.setThumbnailView(durationText);
            thumbSlideView.updateLayout();

            //更新关键帧
            keyFrameView.setVisibility(View.VISIBLE);
            keyFrameView.updateSelection(timelineDataProvider.getCurrentTime());
            updateKeyFrameForAsset(mediaAsset);

            return thumbSlideView;
        }
    }

    /**
     * Rounds half up to one decimal at speed 1 or more and two decimals below: 1.25 gives 1.3 and
     * 2 gives 2.0, so the label reads "2.0x".
     */
    private double roundSpeed(float speed) {
        return new BigDecimal(speed).setScale(speed >= 1 ? 1 : 2, RoundingMode.HALF_UP).doubleValue();
    }
}
