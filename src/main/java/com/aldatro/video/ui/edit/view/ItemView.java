/*
 * Draws one clip on an editing timeline as a horizontal strip made of five parts in order: a left
 * spacer, a left trim handle, the visible body, a right handle and a right spacer. setItemConfig
 * and updateLayoutWidths turn the times in an ItemConfig into those widths. The handle and body
 * touch listeners do the reverse: they turn finger movement into width changes, write startTime,
 * duration and trim points back into the same ItemConfig, and then call its callback. Drags snap
 * to the screen centre and to the playhead reported by CurrentPlayPositionListener. A long press
 * on the body starts a vertical drag that ItemLongClickListener handles. setItemConfig must run
 * before selection or touch handling, because those read config without a null check.
 */
package com.aldatro.video.ui.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.TempoPointView;
import com.aldatro.video.widget.WaveformView;
import com.meicam.sdk.NvsAVFileInfo;

/**
 * Timeline item view that supports click/drag/trim gestures for individual clips.
 *
 * The view renders a wrapper with left/middle/right regions and draggable handles.
 * It is reusable for multiple track types while using {@link ItemConfig} payloads
 * to keep track-specific metadata.
 */
public class ItemView extends FrameLayout {

    private final int defaultPadding = 5;
    /**
     * Chooses which layout initViews inflates and switches the music, mosaic and text specific
     * behaviour. Only the two-argument constructor sets it.
     */
    private EditItemType trackType;

    /**
     * Shared with the caller. Touch handling writes startTime, duration, trimInTime and
     * trimOutTime straight into this object, so the caller sees each edit through the same
     * reference.
     */
    private ItemConfig config;
    private CurrentPlayPositionListener positionListener;
    private ItemLongClickListener longClickListener;

    private int snapDistance; // Magnetic snap threshold in px.
    /**
     * Starts at 9 dp in initViews. setItemConfig then resets it to 22 dp when the item can slide,
     * or 0 when it cannot. Every width formula subtracts it so the handles sit inside the spacers.
     */
    private int handleWidth; // Width of a trim handle in px.
    /**
     * Each spacer carries this much extra width, so the clip body is preceded and followed by half
     * a screen of empty track.
     */
    private int halfWidth; // Half of screen width used for centering.
    private int minWidth; // Minimum clip width in px.
    private int edgeMargin; // Margin offset in px.
    private int trackHeight; // Track height in px.

    private View rootView; // Root container.
    private TextView titleView; // Clip title.
    private TextView numberView; // Clip index number.
    private ImageView thumbnailView; // Thumbnail.
    private View colorBar; // Color indicator.
    private View badgeView; // Status badge.
    private ViewGroup contentLayout; // Middle content layout.
    private View leftContent; // Left trim area.
    private View rightContent; // Right trim area.
    private View leftHandle; // Left trim handle.
    private View bodyView; // Clip body container.
    private View rightHandle; // Right trim handle.
    private boolean selected = false; // Selection state.
    private KeyFrameView keyFrameView; // Key frame overlay.
    private TextView speedText; // Speed value label.
    private ImageView speedIcon; // Speed icon.
    /**
     * When false, both touch listeners consume move events without changing any width.
     */
    private boolean inController; // Controller mode.
    private WaveformView waveformView; // Waveform overlay for audio.
    private FrameLayout tempoContainer; // Container for tempo markers.
    /**
     * Both tempo values are set at the end of initViews, after inflation.
     */
    private int tempoTopOffset = 0; // Top offset for tempo markers.
    private int tempoSize = 0; // Size for tempo markers.

    /**
     * Only this constructor inflates the clip layout and wires the touch listeners. The
     * attribute-set constructors create no child views.
     */
    public ItemView(Context context, EditItemType trackType) {
        super(context);
        inController = true;
        this.trackType = trackType;
        initViews();
    }

    /**
     * Rebuilds the beat markers for an attached-music payload; any other payload leaves the
     * container untouched. Each tempo point is multiplied by 1000, made relative to the music trim
     * start, and skipped when it falls before that start or after the trim end. Example: a point
     * of 2.5 gives 2500, and with a trim range starting at 1000 the marker goes at
     * timeToPixels(1500), shifted left by half its size so it is centred on that x.
     */
    private void updateTempoPoints() {
        if (config.payload instanceof MediaAssetsComposition.AttachedMusic == false) {
            return;
        }
        tempoContainer.setVisibility(View.VISIBLE);
        // Cleared first so that repeated calls from setItemConfig and updateLayoutWidths do not
        // stack duplicate markers.
        tempoContainer.removeAllViews();
        MediaAssetsComposition.AttachedMusic attachedMusic = (MediaAssetsComposition.AttachedMusic) config.payload;
        for (Double tempoPoint : attachedMusic.getTempoPoints()) {
            long beatTime = (long) (tempoPoint * 1000);
            long local = beatTime - attachedMusic.musicTrimRange.getStartTimeL();
            if (local < 0 || beatTime > attachedMusic.musicTrimRange.getEndTimeL()) {
                continue;
            }
            int x = MediaFileUtils.timeToPixels(local, getContext());
            TempoPointView point = new TempoPointView(getContext(), tempoPoint, x);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tempoSize, tempoSize);
            params.leftMargin = x - tempoSize / 2;
            // With offset and size both 3 dp this works out to 0, so the markers sit at the top
            // edge of the container.
            params.topMargin = (tempoTopOffset - tempoSize) / 2;
            tempoContainer.addView(point, params);
        }
    }

    /**
     * Attempt to retrieve a {@link LayerAssetComposition} payload stored on the item.
     */
    private LayerAssetComposition getLayerAsset() {
        // Returns null for any other payload type, including a null payload; setItemConfig then
        // skips the speed label.
        if (config.payload instanceof LayerAssetComposition) {
            return (LayerAssetComposition) config.payload;
        }
        return null;
    }

    /**
     * Creates no child views, so any method that touches them needs an instance built with the
     * (Context, EditItemType) constructor.
     */
    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inController = true;
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inController = true;
    }

    /**
     * Called when a handle or body drag ends. It first recomputes startTime and duration from the
     * current widths, so the callback sees final values. The boolean passed is true when the net
     * finger movement went left; it does not say which handle was used.
     */
    private void notifyTrimStart(float deltaPx) {
        if (config == null || config.callback == null) {
            return;
        }
        updateTrimTimes();
        config.callback.onTrimStart(config, deltaPx < 0);
    }

    /**
     * Sent on every move with the same recompute step. It does nothing when there is no config or
     * callback, which leaves the config times unchanged.
     */
    private void notifyTrimChanged(float deltaPx) {
        if (config == null || config.callback == null) {
            return;
        }
        updateTrimTimes();
        config.callback.onTrimChanged(config, deltaPx < 0);
    }

    /**
     * Inverts the layout formula. The left spacer is halfWidth + start px − handleWidth, so start
     * px = width − halfWidth + handleWidth. Example: width 631, halfWidth 540 and handleWidth 22
     * give 113 px, which is then converted back to time. The duration comes from the body width.
     */
    private void updateTrimTimes() {
        int left = leftContent.getLayoutParams().width;
        int start = left - halfWidth + handleWidth;
        config.startTime = MediaFileUtils.pixelsToTime(start, getContext());
        config.duration = MediaFileUtils.pixelsToTime(contentLayout.getLayoutParams().width, getContext());
        // A zero or negative body width falls back to 1000, so callbacks never receive a
        // non-positive duration.
        if (config.duration <= 0) {
            config.duration = 1000;
        }
    }

    /**
     * Body drags move the whole clip. Each handle gets its own listener instance so that
     * per-gesture state stays separate.
     */
    private void bindTouchListeners() {
        contentLayout.setOnTouchListener(new BodyTouchListener());
        leftHandle.setOnTouchListener(new HandleTouchListener(true));
        rightHandle.setOnTouchListener(new HandleTouchListener(false));
    }

    /**
     * Computes pixel sizes from dp, inflates the text or generic clip layout, looks up the
     * children and attaches the result. It must run before any config is applied.
     */
    private void initViews() {
        snapDistance = DensityUtils.dpToPx(getContext(), 8);
        minWidth = DensityUtils.dpToPx(getContext(), 8);
        halfWidth = MediaFileUtils.getScreenWidth(getContext()) / 2;
        edgeMargin = (int) getResources().getDimension(R.dimen.dp_2);
        handleWidth = DensityUtils.dpToPx(getContext(), 9);
        trackHeight = DensityUtils.dpToPx(getContext(), 35);
        if (trackType == EditItemType.TEXT) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_clip_text, null);
        } else {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_clip, null);
        }
        leftContent = rootView.findViewById(R.id.view_clip_left);
        leftHandle = rootView.findViewById(R.id.view_clip_left_handle);
        bodyView = rootView.findViewById(R.id.body);
        contentLayout = rootView.findViewById(R.id.layout_clip_content);
        rightContent = rootView.findViewById(R.id.view_clip_right);
        rightHandle = rootView.findViewById(R.id.view_clip_right_handle);
        titleView = rootView.findViewById(R.id.tv_clip_title);
        thumbnailView = rootView.findViewById(R.id.iv_clip_cover);
        colorBar = rootView.findViewById(R.id.view_clip_color_bar);
        badgeView = rootView.findViewById(R.id.view_clip_badge);
        numberView = rootView.findViewById(R.id.tv_clip_number);
        speedIcon = rootView.findViewById(R.id.iv_speed);
        speedText = rootView.findViewById(R.id.tv_speed);
        waveformView = rootView.findViewById(R.id.item_waveform);
        tempoContainer = rootView.findViewById(R.id.item_tempo_points);

        // Handles start at the 9 dp width here; setItemConfig overrides it later.
        ViewGroup.LayoutParams leftHandleLp = leftHandle.getLayoutParams();
        leftHandleLp.width = handleWidth;
        leftHandle.setLayoutParams(leftHandleLp);

        ViewGroup.LayoutParams rightHandleLp = rightHandle.getLayoutParams();
        rightHandleLp.width = handleWidth;
        rightHandle.setLayoutParams(rightHandleLp);

        bodyView.setBackgroundResource(R.drawable.item_bg_selected);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        // The height is the track height plus one margin, with a double margin below to space out
        // stacked tracks.
        lp.height = trackHeight + edgeMargin;
        lp.setMargins(0, 0, 0, edgeMargin * 2);
        rootView.setPadding(0, 0, 0, 0);
        addView(rootView, lp);
        // Must come after the lookups above, because it calls setOnTouchListener on the views
        // found there.
        bindTouchListeners();
        tempoTopOffset = MediaFileUtils.dpToPx(getContext(), 3);
        tempoSize = MediaFileUtils.dpToPx(getContext(), 3);
    }

    /**
     * Reapplies the visuals for the current selected flag. Handles are visible only when the item
     * can slide and is selected. INVISIBLE keeps their layout space, so the widths do not shift
     * when selection changes.
     */
    private void refreshSelectionState() {
        if (config.canSlide) {
            rightHandle.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            leftHandle.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        } else {
            rightHandle.setVisibility(View.INVISIBLE);
            leftHandle.setVisibility(View.INVISIBLE);
        }
        bodyView.setBackgroundResource(selected ? R.drawable.item_bg_selected : R.drawable.item_bg_unselected);
        // Non-music tracks swap the colour bar between the two resources in config. Music tracks
        // instead pick the body colour by whether the waveform already holds data.
        if (trackType != EditItemType.MUSIC) {
            contentLayout.setBackgroundColor(selected ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.color_40));
            colorBar.setBackgroundResource(selected ? config.normalBackgroundRes : config.selectedBackgroundRes);
        } else {
            if (waveformView != null && waveformView.hasMusic()) {
                contentLayout.setBackgroundColor(selected ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.color_40));
            } else {
                contentLayout.setBackgroundColor(selected ? ContextCompat.getColor(getContext(), R.color.color_26) : ContextCompat.getColor(getContext(), R.color.color_40));
            }
        }
        // Key frames are shown only on the selected item.
        if (keyFrameView != null) {
            keyFrameView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Apply layout parameters using current configuration values.
     */
    public void refreshItemConfig(){
        // Recomputes handle width, region widths, thumbnail, labels and selection visuals from the
        // stored config. It does nothing before a config is set, because setItemConfig returns on
        // null.
        setItemConfig(this.config);
    }

    /**
     * Sizes the whole strip and its regions from config times. The strip is 2*halfWidth +
     * clipLength px. Example: halfWidth 540, handle 22, and times mapping to 100, 300 and 500 px
     * for start, duration and clipLength give left 618, body 300 and right 618. The total
     * 618+22+300+22+618 = 1580 equals 1080+500.
     */
    public void updateLayoutWidths() {
        ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
        rootParams.width = halfWidth * 2 + MediaFileUtils.timeToPixels(config.clipLength, getContext());
        rootView.setLayoutParams(rootParams);

        // The item's own params come from its parent, so the item must already be added to one.
        ViewGroup.LayoutParams selfLp = getLayoutParams();
        selfLp.width = halfWidth * 2 + MediaFileUtils.timeToPixels(config.clipLength, getContext());
        setLayoutParams(selfLp);

        int handleLeft = halfWidth + MediaFileUtils.timeToPixels(config.startTime, getContext());
        int leftWidth = handleLeft - handleWidth;

        int middleWidth = MediaFileUtils.timeToPixels(config.duration, getContext());

        long clipRemain = config.clipLength - config.duration - config.startTime;
        // Clamped so that a start plus duration past the clip length cannot shrink the right
        // spacer below halfWidth minus the handle.
        if (clipRemain < 0) clipRemain = 0;
        int rightWidth = halfWidth + MediaFileUtils.timeToPixels(clipRemain, getContext()) - handleWidth;

        LinearLayout.LayoutParams leftLp = (LinearLayout.LayoutParams) leftContent.getLayoutParams();
        leftLp.width = leftWidth;
        leftContent.setLayoutParams(leftLp);

        LinearLayout.LayoutParams middleLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        middleLp.width = middleWidth;
        contentLayout.setLayoutParams(middleLp);

        LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) rightContent.getLayoutParams();
        rightLp.width = rightWidth;
        rightContent.setLayoutParams(rightLp);

        // Markers are rebuilt after the widths change because their x positions use the same
        // time-to-pixel conversion.
        updateTempoPoints();
    }

    /**
     * Refreshes the label during trimming. It skips null, empty and quoted-null titles and keeps
     * the previous text in those cases.
     */
    public void updateTitle() {
        if (titleView != null && config != null && !TextUtils.equals("\"null\"", config.title)
                && !TextUtils.isEmpty(config.title)) {
            titleView.setText(config.title);
        }
    }

    /**
     * Forwards the playhead time so the overlay can update its selection. It is ignored until
     * setItemConfig has created the overlay.
     */
    public void updateKeyFramePosition(long time) {
        if (keyFrameView != null) {
            keyFrameView.updateSelection(time);
        }
    }

    /**
     * Stores the colours on the config as well as on the view. The body turns white when selected
     * and uses the unselected colour otherwise.
     */
    public void showWaveform(MediaAssetsComposition.AttachedMusic attachedMusic, int[] colors) {
        config.waveformColors = colors;
        if (waveformView != null) {
            waveformView.setVisibility(VISIBLE);
            waveformView.setWaveformData(attachedMusic, colors);
        }
        contentLayout.setBackgroundColor(selected ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.color_40));
    }

    public ItemConfig getItemConfig() {
        return config;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Uses GONE, which removes the handles from layout, while refreshSelectionState later uses
     * INVISIBLE. handleWidth is not changed here, so the widths keep the old handle size until
     * setItemConfig runs again.
     */
    public void setCanSlide(boolean canSlide) {
        config.canSlide = canSlide;
        leftHandle.setVisibility(GONE);
        rightHandle.setVisibility(GONE);
    }

    /**
     * Clears the title text but leaves the title visible, unlike setImage(String), which hides it.
     */
    public void setDrawable(Drawable coverBitmap) {
        if (thumbnailView != null) {
            titleView.setText("");
            thumbnailView.setImageDrawable(coverBitmap);
        }
    }

    public void setICurrentPlayPositionListener(CurrentPlayPositionListener newListener) {
        positionListener = newListener;
    }

    public void setIItemLongClick(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Loads the thumbnail asynchronously through Glide, caching all variants on disk and allowing
     * the memory cache. Music tracks never show a thumbnail. The title is hidden as soon as
     * loading starts; the bitmap and the empty title are applied only when Glide delivers a
     * result. Exceptions are logged rather than thrown.
     */
    public void setImage(String url) {
        try {
            if (trackType == EditItemType.MUSIC) {
                return;
            }
            if (getContext() == null) {
                return;
            }
            if (thumbnailView != null && StringUtils2.isValid(url)) {
                titleView.setVisibility(GONE);
                ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(getContext()).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL)).skipMemoryCache(false))
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                titleView.setText("");
                                thumbnailView.setImageBitmap(bitmap);
                            }
                        });
            }
        } catch (Exception e) {
            LogUtils.exception("ItemView", e);
        }
    }

    /**
     * Passing false freezes horizontal movement: both listeners then consume move events without
     * resizing anything.
     */
    public void setInController(boolean newController) {
        this.inController = newController;
    }

    /**
     * Has no effect until setItemConfig has created the overlay.
     */
    public void setKeyFrameCallback(KeyFrameView.KeyFrameCallback callback) {
        if (keyFrameView != null) {
            keyFrameView.setKeyFrameCallback(callback);
        }
    }

    /**
     * Toggle selection without touching other item state.
     */
    @Override
    public void setSelected(boolean isSelected) {
        // Passing true when already selected clears the selection, so repeated taps toggle it. The
        // z-order follows the argument, not the final flag, so the item is raised to 100 even when
        // it is being toggled off.
        if (this.selected && isSelected) {
            this.selected = false;
        } else {
            this.selected = isSelected;
        }
        if (isSelected) {
            setZ(100);
        } else {
            setZ(40);
        }
        refreshSelectionState();
    }

    @SuppressLint("SetTextI18n")
    public void setText(String text) {
        if (titleView != null) {
            if (thumbnailView != null) {
                thumbnailView.setVisibility(GONE);
            }
            titleView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(text)) {
                titleView.setText(text);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void setItemConfig(ItemConfig config) {
        if (config == null) {
            return;
        }
        this.config = config;
        // Sliding items get 22 dp handles and a white body. Fixed items get zero-width handles, so
        // the spacers take up the full halfWidth.
        if (config.canSlide) {
            handleWidth = DensityUtils.dpToPx(getContext(), 22);
            contentLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            handleWidth = 0;
            contentLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_40));
        }
        ViewGroup.LayoutParams leftHandleLp = leftHandle.getLayoutParams();
        leftHandleLp.width = handleWidth;
        leftHandle.setLayoutParams(leftHandleLp);

        ViewGroup.LayoutParams rightHandleLp = rightHandle.getLayoutParams();
        rightHandleLp.width = handleWidth;
        rightHandle.setLayoutParams(rightHandleLp);

        int handleLeft = halfWidth + MediaFileUtils.timeToPixels(config.startTime, getContext());
        int leftWidth = handleLeft - handleWidth;

        int middleWidth = MediaFileUtils.timeToPixels(config.duration, getContext());

        long clipRemain = config.clipLength - config.duration - config.startTime;
        if (clipRemain < 0) clipRemain = 0;
        int rightWidth = halfWidth + MediaFileUtils.timeToPixels(clipRemain, getContext()) - handleWidth;

        LinearLayout.LayoutParams leftLp = (LinearLayout.LayoutParams) leftContent.getLayoutParams();
        leftLp.width = leftWidth;
        leftContent.setLayoutParams(leftLp);

        LinearLayout.LayoutParams middleLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        middleLp.width = middleWidth;
        contentLayout.setLayoutParams(middleLp);

        // Created once and reused on later calls, so refreshItemConfig never adds a second
        // overlay. The overlay fills the body.
        if (keyFrameView == null) {
            keyFrameView = new KeyFrameView(getContext());
            FrameLayout.LayoutParams keyFrameParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            contentLayout.addView(keyFrameView, keyFrameParams);
        }

        LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) rightContent.getLayoutParams();
        rightLp.width = rightWidth;
        rightContent.setLayoutParams(rightLp);

        if (!TextUtils.isEmpty(config.title)) {
            titleView.setText(config.title);
        }
        titleView.setLines(1);

        if (numberView != null) {
            numberView.setText("" + config.index);
        }
        // The initial bar colour uses selectedBackgroundRes; refreshSelectionState at the end
        // replaces it according to the selection flag.
        colorBar.setBackgroundResource(config.selectedBackgroundRes);

        // File info comes from the editing SDK. A null result or an empty path skips the thumbnail
        // entirely.
        NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(config.path);

        // Compact items use an 8 sp top-aligned title and show the badge; other items use 12 sp
        // and hide it. Setting the same params again asks for a new layout pass.
        if (this.config.compact) {
            FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams) titleView.getLayoutParams();
            titleView.setLayoutParams(lparam);
            titleView.setGravity(Gravity.TOP);
            badgeView.setVisibility(View.VISIBLE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        } else {
            FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams) titleView.getLayoutParams();
            titleView.setLayoutParams(lparam);
            if (badgeView != null) {
                badgeView.setVisibility(GONE);
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        if (avFileInfo != null && !TextUtils.isEmpty(config.path)) {
            // File type 2 is an image, 0 is audio/video.
            if (avFileInfo.getAVFileType() == 2) {
                setImage(config.path);
            } else {
                // Types other than image or audio/video still load a thumbnail when the path looks
                // like an image file.
                if (FileUtils.isImageFile(config.path)) {
                    setImage(config.path);
                } else if (avFileInfo.getAVFileType() == 0) {
                    setImage(config.path);
                }
            }
        }
        // A valid Bezier speed curve shows its name. Otherwise a constant speed above 1.0 shows
        // as, for example, 2.0x, and speeds of 1.0 or below hide both views. Items without a layer
        // payload leave the label as it was.
        LayerAssetComposition as = getLayerAsset();
        if (as != null) {
            MediaAsset asset = as.asset;
            MediaAsset.BezierSpeed bezierSpeed = asset.getBezierSpeed();
            if (bezierSpeed != null && bezierSpeed.isValid()) {
                speedText.setVisibility(VISIBLE);
                speedIcon.setVisibility(VISIBLE);
                speedText.setText(bezierSpeed.name);
            } else {
                if (asset.speed > 1.0f) {
                    speedText.setVisibility(VISIBLE);
                    speedIcon.setVisibility(VISIBLE);
                    speedText.setText(asset.speed + "x");
                } else {
                    speedText.setVisibility(INVISIBLE);
                    speedIcon.setVisibility(INVISIBLE);
                }
            }
        }
        // Mosaic items put the fixed mosaic icon into the thumbnail view.
        if (trackType == EditItemType.MOSAIC) {
            setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_mosaic_clip));
        }
        // Runs last so handle visibility and colours reflect the new canSlide value and resources.
        refreshSelectionState();
        updateTempoPoints();
    }

    /**
     * Bind key frames for a media asset to the key frame overlay.
     */
    public void setAssetKeyFrames(MediaAsset asset, long pixelsPerMillisecond, TimeRange trimRange, long playheadTime) {
        // Key frames are placed relative to the trim start so they line up with the visible body,
        // and the overlay selection is then synced to the playhead. trimRange must be non-null
        // whenever asset is.
        if (keyFrameView != null && asset != null) {
            keyFrameView.showAssetKeyframesWithOffset(trimRange.getStartTimeL(), pixelsPerMillisecond, asset);
            keyFrameView.updateSelection(playheadTime);
        }
    }

    /**
     * Bind key frames for video effects to the key frame overlay.
     */
    public void setEffectKeyFrames(VideoEffects effect, long pixelsPerMillisecond, TimeRange trimRange, long playheadTime) {
        // Effect counterpart of the asset binder, with the same trim-start offset, the same
        // playhead sync and the same non-null trimRange requirement.
        if (keyFrameView != null && effect != null) {
            keyFrameView.showEffectKeyframes(trimRange.getStartTimeL(), pixelsPerMillisecond, effect);
            keyFrameView.updateSelection(playheadTime);
        }
    }

    /**
     * Text-entity counterpart of the asset and effect binders, with the same offset and the same
     * requirement.
     */
    public void setTextKeyFrames(VideoTextEntity videoTextEntity, long pixelsPerMillisecond, TimeRange trimRange, long playheadTime) {
        if (keyFrameView != null && videoTextEntity != null) {
            keyFrameView.showTextKeyframes(trimRange.getStartTimeL(), pixelsPerMillisecond, videoTextEntity);
            keyFrameView.updateSelection(playheadTime);
        }
    }

    /**
     * Synchronous variant. Unlike the URL version, it leaves the title visible and only clears its
     * text.
     */
    public void setImage(Bitmap bitmap) {
        if (thumbnailView != null) {
            titleView.setText("");
            thumbnailView.setImageBitmap(bitmap);
        }
    }

    /**
     * Trims one edge of the clip. Each move starts again from values captured at touch down
     * instead of adding to the last result, so offsets do not drift. The raw finger offset is
     * clamped by the limits, snapped to the playhead and the centre, and kept above the minimum
     * width. It is then applied to the spacer and body widths and converted into a new trim point.
     */
    private class HandleTouchListener implements OnTouchListener {
        private float lastX; // Raw X where the left edge last reached the snap range.
        private float lastRawX; // Raw X where the right edge last reached the snap range.
        private float dragThreshold = 10; // Sensitivity threshold.
        private float downX = 0; // Touch-down X coordinate.
        private boolean isLeftHandle; // Whether the touched side is the left handle.
        private int startContentWidth; // Width of the left trim area at touch time.
        private int startRightWidth; // Width of the right trim area at touch time.
        private int startMidWidth; // Width of the main clip content at touch time.
        private int leftOffset; // Alignment offset based on center split.
        private long initialTrimIn; // Trim-in value at touch down.
        private int startPosition; // Playhead position in px when trimming starts.
        private long anchorOffset; // Reset to zero on touch down.
        private long startTrimIn; // Current trim-in value at the start.
        private long startTrimOut; // Current trim-out value at the start.
        private long trimOutAtDown; // Snapshot used to restrict left-handle drag range.
        private long maxTrimOut; // Maximum allowed trim-out value.

        /**
         * @param isLeft true for the left handle, false for the right handle.
         */
        public HandleTouchListener(boolean isLeft) {
            isLeftHandle = isLeft;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops the scrolling parent from taking over the gesture while trimming. It
                    // is released on up, on cancel and on other actions.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    downX = event.getRawX();
                    // Measured widths come from the last layout pass and serve as the baseline for
                    // every move in this gesture.
                    startContentWidth = leftContent.getMeasuredWidth();
                    startRightWidth = rightContent.getMeasuredWidth();
                    startMidWidth = contentLayout.getMeasuredWidth();
                    startTrimIn = config.trimInTime;
                    startTrimOut = config.trimOutTime;
                    trimOutAtDown = config.trimOutTime;
                    anchorOffset = 0;
                    maxTrimOut = config.rawDuration;
                    initialTrimIn = config.trimInTime;
                    // The left spacer width when the clip start is at time zero, so
                    // startContentWidth − leftOffset is the start in px.
                    leftOffset = halfWidth - handleWidth;
                    lastRawX = event.getRawX();
                    lastX = lastRawX;

                    // Without a listener, startPosition keeps its previous value, which is 0 on
                    // first use.
                    if (positionListener != null) {
                        startPosition = MediaFileUtils.timeToPixels(positionListener.getPlayPosition(), getContext());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!inController) {
                        return true;
                    }
                    // Unselected items do not trim; returning false lets the event go elsewhere.
                    if (selected == false) {
                        return false;
                    }
                    float currentX = event.getRawX();
                    float tmpDeltaPx1 = currentX - downX;
                    Math.floor(tmpDeltaPx1 + 0.5);
                    float absDeltaPx = Math.abs(tmpDeltaPx1);
                    // Limits below zero mean unlimited. The left limit caps only leftward motion
                    // of the left handle, while the right limit caps rightward motion of either
                    // handle. Example: with rightLimit 40, a drag of +55 becomes +40.
                    if (tmpDeltaPx1 < 0) {
                        if (isLeftHandle) {
                            if (config.leftLimit >= 0 && absDeltaPx >= config.leftLimit) {
                                tmpDeltaPx1 = -config.leftLimit;
                            }
                        }
                    } else {
                        if (config.rightLimit >= 0 && absDeltaPx >= config.rightLimit) {
                            tmpDeltaPx1 = (float) config.rightLimit;
                        }
                    }
                    if (isLeftHandle) { // Left side adjustment.
                        // With limitDrag, the left edge may not move right past the trim-out
                        // captured at touch down, nor left past trim-in 0. Example: a trim-in that
                        // maps to 30 px caps a −50 drag at −30.
                        if (config.limitDrag == true) {
                            if (tmpDeltaPx1 > 0) { // Moving right.
                                float l = MediaFileUtils.timeToPixels(trimOutAtDown - startTrimIn, getContext());
                                if (tmpDeltaPx1 > l) {
                                    tmpDeltaPx1 = l;
                                }
                            } else { // Moving left.
                                int pixelsTrimIn = MediaFileUtils.timeToPixels(startTrimIn, getContext());
                                if (Math.abs(tmpDeltaPx1) > pixelsTrimIn) {
                                    tmpDeltaPx1 = -pixelsTrimIn;
                                }
                            }
                        }
                        ViewGroup.LayoutParams lfpl = leftContent.getLayoutParams();
                        // Position of the new left edge in px from clip time zero. deltaPos is its
                        // distance to the playhead.
                        int deltaPx2 = (int) (startContentWidth + tmpDeltaPx1) - leftOffset; // Target width after translation.
                        int deltaPos = (startPosition - deltaPx2); // Distance from the playhead.
                        // Within snapDistance on either side, the offset is adjusted so the edge
                        // lands exactly on the playhead, with a vibration. Example: snapDistance
                        // 20, playhead at 300 and edge at 288 give deltaPos 12, so the offset
                        // grows by 12.
                        if (deltaPos > 0) {
                            if (deltaPos <= snapDistance) {
                                if (deltaPos == snapDistance) {
                                    lastX = currentX;
                                }
                                tmpDeltaPx1 = tmpDeltaPx1 + deltaPos;  // Snap to the playhead.
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        } else if (deltaPos == 0) {
                            float deltaPos1 = currentX - lastX;
                            if (Math.abs(deltaPos1) < dragThreshold) {
                                tmpDeltaPx1 = 0;
                            } else {
                                if (deltaPos1 < 0) {
                                    tmpDeltaPx1 = (tmpDeltaPx1 - 1);
                                } else {
                                    tmpDeltaPx1 = (tmpDeltaPx1 + 1);
                                }
                            }

                        } else {
                            if (deltaPos >= -snapDistance) {
                                if (deltaPos == -snapDistance) {
                                    lastX = currentX;
                                }
                                tmpDeltaPx1 = tmpDeltaPx1 + deltaPos;  // Snap to the playhead.
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        }

                        // Keeps the body at least minWidth wide by clamping the offset. Example:
                        // body 120, minWidth 20 and offset 110 give a new offset of 100, leaving a
                        // 20 px body.
                        if ((startMidWidth - tmpDeltaPx1 <= minWidth)) {
                            tmpDeltaPx1 = startMidWidth - minWidth;
                        }
                        lfpl.width = (int) (startContentWidth + tmpDeltaPx1);
                        leftContent.setLayoutParams(lfpl);
                        ViewGroup.LayoutParams midLpm = contentLayout.getLayoutParams();
                        // A further 5 px floor applies to the body width after the int cast.
                        midLpm.width = (((int) (startMidWidth - tmpDeltaPx1) < 5) ? 5 : (int) (startMidWidth - tmpDeltaPx1));
                        contentLayout.setLayoutParams(midLpm);
                        // Unless noSnap is set, a left edge just right of screen centre (within
                        // snapDistance) is pulled onto the centre, and the body is resized to
                        // match.
                        if (!config.noSnap) {
                            int centerOffset = lfpl.width + handleWidth - halfWidth; // Distance from halfWidth.
                            if (centerOffset > 0) {
                                if (Math.abs(centerOffset) < snapDistance) {
                                    tmpDeltaPx1 = halfWidth - handleWidth - startContentWidth;
                                    if (config.canSlide) {
                                        lfpl.width = halfWidth - handleWidth;
                                    } else {
                                        lfpl.width = halfWidth;
                                    }
                                    MediaUtils2.vibrateWithDelay(getContext());
                                    leftContent.setLayoutParams(lfpl);
                                    midLpm.width = (int) (startMidWidth - tmpDeltaPx1);
                                    contentLayout.setLayoutParams(midLpm);
                                }
                            }
                        }
                        // Trim-in moves from its touch-down value by the converted offset and is
                        // clamped at 0. The notification then derives startTime and duration from
                        // the new widths.
                        if (config != null && config.callback != null) {
                            config.trimInTime = startTrimIn + MediaFileUtils.pixelsToTime(tmpDeltaPx1, getContext());
                            if (config.trimInTime < 0) {
                                config.trimInTime = 0;
                            }
                            notifyTrimChanged(tmpDeltaPx1);
                        }
                    } else {
                        // With limitDrag, the right edge may not extend past rawDuration from the
                        // trim-out at touch down, nor move left past the trim-in point.
                        if (config.limitDrag == true) {
                            if (tmpDeltaPx1 > 0) { // Moving right.
                                float l = MediaFileUtils.timeToPixels(maxTrimOut - startTrimOut, getContext());
                                if (tmpDeltaPx1 > l) {
                                    tmpDeltaPx1 = l;
                                }
                            } else { // Moving left.
                                int pixelsTrimIn = MediaFileUtils.timeToPixels(startTrimOut - startTrimIn, getContext());
                                if (Math.abs(tmpDeltaPx1) > pixelsTrimIn) {
                                    tmpDeltaPx1 = -pixelsTrimIn;
                                }
                            }
                        }
                        LinearLayout.LayoutParams lfpm = (LinearLayout.LayoutParams) leftContent.getLayoutParams();
                        LinearLayout.LayoutParams rigpm = (LinearLayout.LayoutParams) rightContent.getLayoutParams();
                        // Right edge position in px from clip time zero: current left spacer plus
                        // handle plus the new body width, minus halfWidth. The snapping below
                        // mirrors the left handle but uses lastRawX as its anchor.
                        int deltaPx3 = (int) (lfpm.width + handleWidth + startMidWidth + tmpDeltaPx1 - halfWidth);
                        int deltaPos = (startPosition - deltaPx3);
                        if (deltaPos > 0) {
                            if (deltaPos <= snapDistance) {
                                if (deltaPos == snapDistance) {
                                    lastRawX = currentX;
                                }
                                tmpDeltaPx1 = tmpDeltaPx1 + deltaPos;  // Snap to the playhead.
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        } else if (deltaPos == 0) {
                            float deltaPos1 = currentX - lastRawX;
                            if (Math.abs(deltaPos1) < dragThreshold) {
                                tmpDeltaPx1 = 0;
                            } else {
                                if (deltaPos1 < 0) {
                                    tmpDeltaPx1 = (tmpDeltaPx1 - 1);
                                } else {
                                    tmpDeltaPx1 = (tmpDeltaPx1 + 1);
                                }
                            }
                        } else {
                            if (deltaPos >= -snapDistance) {
                                if (deltaPos == -snapDistance) {
                                    lastRawX = currentX;
                                }
                                tmpDeltaPx1 = tmpDeltaPx1 + deltaPos;  // Snap to the playhead.
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        }
                        // Keeps the body at least minWidth wide by raising an offset that is too
                        // negative.
                        if ((startMidWidth + tmpDeltaPx1 <= minWidth)) {
                            tmpDeltaPx1 = minWidth - startMidWidth;
                        }
                        // The right spacer shrinks by exactly the amount the body grows, so the
                        // strip width stays constant.
                        rigpm.width = (int) (startRightWidth - tmpDeltaPx1);
                        rightContent.setLayoutParams(rigpm);
                        LinearLayout.LayoutParams midLpm = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                        midLpm.width = (((int) (startMidWidth + tmpDeltaPx1) < 5) ? 5 : (int) (startMidWidth + tmpDeltaPx1));
                        contentLayout.setLayoutParams(midLpm);

                        if (config != null && config.callback != null) {
                            // After adding the converted offset, trim-out is clamped to the range
                            // from 0 to rawDuration.
                            config.trimOutTime = startTrimOut + MediaFileUtils.pixelsToTime(tmpDeltaPx1, getContext());
                            if (config.trimOutTime > config.rawDuration) {
                                config.trimOutTime = config.rawDuration;
                            }
                            if (config.trimOutTime < 0) {
                                config.trimOutTime = 0;
                            }
                            notifyTrimChanged(tmpDeltaPx1);
                        }
                    }
                    // Refreshes the label after each move.
                    updateTitle();
                    break;

                // Release and cancel both report the final state, with the direction taken from
                // the total offset since touch down.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    float deltaPx = event.getRawX() - downX;
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    notifyTrimStart(deltaPx);
                    break;

                default:
                    // Other actions, such as extra pointers, hand the gesture back to the parent.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return true;
        }
    }

    /**
     * Moves the whole clip along the timeline or, after a 200 ms hold, starts a vertical reorder
     * drag. Horizontal moves change the left and right spacers by opposite amounts, so the body
     * and strip widths stay the same while startTime shifts. A short tap reports onItemClick.
     */
    private class BodyTouchListener implements OnTouchListener {
        /**
         * Read once from resources through the application instance. Movement within this distance
         * counts as a tap and does not cancel the pending long press.
         */
        private final int touchSlop = (int) JFTBaseApplication.instance.getResources().getDimension(R.dimen.px_20);
        private float downX = 0;
        private float downY = 0;
        private int startLeftWidth = 0;
        private int startRightWidth = 0;
        private int startPosition;
        private int contentWidth;
        private float downRawX = 0;
        private float lastLeftRawX = 0;
        private float lastRightRawX = 0;
        private float dragThreshold = 10;
        /**
         * pendingLongPress is armed on down and cleared by horizontal movement past the slop or by
         * the end of the gesture. dragging is set only when the delayed check finds it still
         * armed.
         */
        private boolean pendingLongPress = false;
        private boolean dragging = false;

        /**
         * Runs 200 ms after touch down. If the finger has neither slid past the slop nor lifted,
         * it enters drag mode with a vibration and half opacity.
         */
        private void startLongPress() {
            if (pendingLongPress) {
                dragging = true;
                MediaUtils2.vibrateWithDelay(getContext());
                ItemView.this.setAlpha(0.5f);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downRawX = event.getRawX();
                    startLeftWidth = leftContent.getMeasuredWidth();
                    startRightWidth = rightContent.getMeasuredWidth();
                    contentWidth = contentLayout.getMeasuredWidth();
                    if (positionListener != null) {
                        startPosition = MediaFileUtils.timeToPixels(positionListener.getPlayPosition(), getContext());
                    }
                    pendingLongPress = true;
                    dragging = false;
                    // The posted runnable is not removed on up; clearing pendingLongPress there is
                    // what stops a late run from starting a drag.
                    ItemView.this.postDelayed(() -> startLongPress(), 200);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!inController) {
                        return true;
                    }
                    float yDiff = event.getRawY() - downY;
                    float moveX = event.getRawX();
                    float xDiff = moveX - downX;
                    float absXDiff = Math.abs(xDiff);
                    if (absXDiff > touchSlop && pendingLongPress && !dragging) {
                        pendingLongPress = false;
                    }
                    // While dragging, the vertical offset goes to the long-click listener. If it
                    // accepts, the item follows the finger vertically and horizontal handling is
                    // skipped for this event.
                    if (dragging && longClickListener != null && longClickListener.onItemDrag(ItemView.this, yDiff)) {
                        setTranslationY(yDiff);
                        break;
                    }
                    // An unselected item with no press pending gives the gesture back to the
                    // parent so the timeline can scroll.
                    if (!selected && !dragging && !pendingLongPress) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    // Keeps the parent out unless the move is clearly vertical beyond the slop.
                    if (!(Math.abs(yDiff) > Math.abs(xDiff) && Math.abs(yDiff) > touchSlop)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Same limit rule as the handles, and negative limits are ignored. Example:
                    // leftLimit 30 turns a −45 move into −30.
                    if (xDiff < 0) {
                        if (config.leftLimit >= 0 && absXDiff >= config.leftLimit) {
                            xDiff = (float) -config.leftLimit;
                        }
                    } else {
                        if (config.rightLimit >= 0 && absXDiff >= config.rightLimit) {
                            xDiff = (float) config.rightLimit;
                        }
                    }
                    ViewGroup.LayoutParams lfpl = leftContent.getLayoutParams();
                    lfpl.width = (int) (startLeftWidth + xDiff);
                    boolean snapped = false;
                    // If the clip's left edge lands just right of halfWidth, the offset is reset
                    // so the edge sits on the centre, and the playhead snapping below is skipped.
                    if (!config.noSnap) {
                        int deltaPx1 = lfpl.width + handleWidth - halfWidth; // Distance from halfWidth.
                        if (deltaPx1 > 0) {
                            if (Math.abs(deltaPx1) < snapDistance) { // Snap the left edge toward center.
                                xDiff = halfWidth - handleWidth - startLeftWidth;
                                if (config.canSlide) {
                                    lfpl.width = halfWidth - handleWidth;
                                } else {
                                    lfpl.width = halfWidth;
                                }
                                MediaUtils2.vibrateWithDelay(getContext());
                                snapped = true;
                            }
                        }
                    }
                    // A second pass pulls the edge onto the centre from whichever side it comes
                    // within snapDistance. It changes only the spacer width, not xDiff; when no
                    // centre snap happened, the width is recomputed from xDiff further down.
                    if (xDiff < 0) { // Moving left; snap the left edge if near center.
                        int deltaPx1 = lfpl.width + handleWidth - halfWidth;
                        if (deltaPx1 > 0) {
                            if (Math.abs(deltaPx1) < snapDistance) {
                                lfpl.width = halfWidth - handleWidth;
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        }
                    } else {
                        int deltaPx1 = lfpl.width + handleWidth - halfWidth;
                        if (deltaPx1 < 0) {
                            if (Math.abs(deltaPx1) < snapDistance) {
                                lfpl.width = halfWidth - handleWidth;
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        }
                    }
                    if (!snapped) {
                        // deltaPx1 is the new left edge and deltaPx2 the new right edge, both in
                        // px from clip time zero. Each is compared with the playhead so either end
                        // can snap. The hold-and-break rule is the same as for the handles, with
                        // separate anchors lastLeftRawX and lastRightRawX.
                        int deltaPx1 = (int) (startLeftWidth + handleWidth + xDiff - halfWidth); // Distance from halfWidth.
                        int deltaPx2 = contentWidth +
                                deltaPx1;
                        int deltaPos = startPosition - deltaPx1;
                        int deltaPos1 = startPosition - deltaPx2;
                        if (deltaPos > 0) { // Left edge is before the playhead.
                            if (deltaPos <= snapDistance) { // Snap the left edge to the playhead.
                                if (deltaPos == snapDistance) {
                                    lastLeftRawX = moveX;
                                }
                                xDiff = xDiff + deltaPos;
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        } else if (deltaPos == 0) {
                            float deltaPos2 = moveX - lastLeftRawX;
                            if (Math.abs(deltaPos2) < dragThreshold) {
                                xDiff = 0;
                            } else {
                                if (deltaPos2 < 0) {
                                    xDiff = (xDiff - 1);
                                } else {
                                    xDiff = (xDiff + 1);
                                }
                            }
                        } else {
                            if (deltaPos >= -snapDistance) {
                                if (deltaPos == -snapDistance) {
                                    lastLeftRawX = moveX;
                                }
                                xDiff = xDiff + deltaPos;
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        }
                        // The right-edge snap is applied after the left one and adds to the offset
                        // already adjusted. Example: playhead 300, right edge at 295 and
                        // snapDistance 20 add 5.
                        if (deltaPos1 > 0) {
                            if (deltaPos1 <= snapDistance) {
                                if (deltaPos1 == snapDistance) {
                                    lastRightRawX = moveX;
                                }
                                xDiff = xDiff + deltaPos1;
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        } else if (deltaPos1 == 0) {
                            float deltaPos2 = moveX - lastRightRawX;
                            if (Math.abs(deltaPos2) < dragThreshold) {
                                xDiff = 0;
                            } else {
                                if (deltaPos2 < 0) {
                                    xDiff = (xDiff - 1);
                                } else {
                                    xDiff = (xDiff + 1);
                                }
                            }
                        } else {
                            if (deltaPos1 >= -snapDistance) {
                                if (deltaPos1 == -snapDistance) {
                                    lastRightRawX = moveX;
                                }
                                xDiff = xDiff + deltaPos1;
                                MediaUtils2.vibrateWithDelay(getContext());
                            }
                        }
                        // Final spacer width, taken from the snapped offset.
                        lfpl.width = (int) (startLeftWidth + xDiff);
                    }
                    leftContent.setLayoutParams(lfpl);
                    ViewGroup.LayoutParams rigpm = rightContent.getLayoutParams();
                    // The right spacer shrinks by the same amount so the strip keeps its width.
                    rigpm.width = (int) (startRightWidth - xDiff);
                    rightContent.setLayoutParams(rigpm);
                    // Only startTime is set here; notifyTrimChanged then recomputes it, together
                    // with duration, from the widths before the callback.
                    int start = leftContent.getMeasuredWidth() - halfWidth + handleWidth;
                    config.startTime = MediaFileUtils.pixelsToTime((start), getContext());
                    notifyTrimChanged(xDiff);
                    break;

                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    float dragOffset = event.getRawY() - downY;
                    float deltaPx = event.getRawX() - downX;

                    // Tap versus move is judged by horizontal travel only. A tap calls
                    // onItemClick; anything longer reports the final position.
                    if (Math.abs(event.getRawX() - downRawX) <= touchSlop) {
                        if (config != null && config.callback != null) {
                            config.callback.onItemClick(ItemView.this);
                        }
                    } else {
                        notifyTrimStart(deltaPx);
                    }
                    ItemView.this.setAlpha(1.0f);
                    // When the drag listener rejects the drop, the item snaps back vertically.
                    // When it accepts, the translation is left as it is.
                    if (longClickListener != null && dragging) {
                        if (!longClickListener.onItemDragEnd(ItemView.this, dragOffset, getItemConfig())) {
                            setTranslationY(0);
                        }
                    }
                    pendingLongPress = false;
                    dragging = false;
                    break;

                default:
                    // ACTION_CANCEL and other actions land here. They reset translation, opacity
                    // and the press state without reporting a position.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    setTranslationY(0);
                    setAlpha(1.0f);
                    pendingLongPress = false;
                    dragging = false;
                    break;
            }
            return true;
        }
    }

    /**
     * Listener for trim interactions.
     */
    public interface ItemTrimListener {
        /**
         * Called when a trim or move gesture is released. The flag is true when the net movement
         * was leftward.
         */
        void onTrimStart(ItemConfig itemConfig, boolean isLeft);

        /**
         * Called on every move, with startTime and duration already recomputed from the widths.
         */
        void onTrimChanged(ItemConfig itemConfig, boolean isLeft);

        /**
         * Called when a body touch ends within the slop horizontally.
         */
        void onItemClick(ItemView itemView);
    }

    /**
     * Vertical drag hooks for long-pressed items. onItemDrag returning true lets the item follow
     * the finger; onItemDragEnd returning false resets its translation.
     */
    public interface ItemLongClickListener {
        boolean onItemDrag(ItemView itemView, float yDiff);

        boolean onItemDragEnd(ItemView itemView, float yDiff, ItemConfig itemConfig);
    }

    /**
     * Listener for playhead updates.
     */
    public interface CurrentPlayPositionListener {
        /**
         * Playhead time, converted to px at touch down so edges can snap to it.
         */
        long getPlayPosition();
    }

    /**
     * Configuration for rendering an {@link ItemView}.
     */
    public static class ItemConfig {
        public long index;
        public String title;
        public String path;
        /**
         * Clip start on the track, written back on every move from the left spacer width.
         */
        public long startTime;
        /**
         * Visible length. It sets the body width and falls back to 1000 when a drag would make it
         * non-positive.
         */
        public long duration;
        /**
         * Total track span, used to size the strip and the right spacer.
         */
        public long clipLength;
        /**
         * Source trim points, updated during handle drags only while a callback is set. Trim-out
         * is capped at rawDuration.
         */
        public long trimInTime;
        public long trimOutTime;
        public long rawDuration;
        /**
         * Colour bar resources. In refreshSelectionState the selected state uses
         * normalBackgroundRes and the unselected state uses selectedBackgroundRes.
         */
        public int selectedBackgroundRes;
        public int normalBackgroundRes;
        /**
         * Controls the handle width (22 dp or 0) and whether handles appear when the item is
         * selected.
         */
        public boolean canSlide = true;
        /**
         * Turns off snapping to the screen centre; snapping to the playhead still applies.
         */
        public boolean noSnap = false;
        public EditItemType mode;
        public boolean compact;
        /**
         * Music payloads get tempo markers; layer compositions get the speed label.
         */
        public Object payload;
        public ItemView owner;
        public ItemTrimListener callback;
        public ItemTrimListener secondaryCallback;
        /**
         * When true, handle drags are bounded by the trim points and rawDuration.
         */
        public boolean limitDrag = false;
        /**
         * Maximum drag in px to the left and to the right; -1 turns the limit off.
         */
        public int leftLimit = -1;
        public int rightLimit = -1;
        public boolean fixedLength = false;
        /**
         * Set by showWaveform.
         */
        public int[] waveformColors;
        public boolean hidden = false;

        @Override
        public String toString() {
            return "ItemConfig{" +
                    ", startTime=" + startTime +
                    ", duration=" + duration +
                    ", trimInTime=" + trimInTime +
                    ", trimOutTime=" + trimOutTime +
                    ", rawDuration=" + rawDuration +
                    '}';
        }
    }
}
