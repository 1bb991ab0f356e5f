/*
 * Collapsible caption-template picker: a header row shows the title, the selected template's name
 * and an arrow, and tapping it toggles a horizontal strip holding one tile per CaptionTemplate
 * value, built in enum order. Selecting a tile updates the header text, highlights that tile's
 * label and border, scrolls it into view and tells the listener. Each tile other than NONE loads
 * an animated GIF preview with Glide only while the strip is visible and the tile is on screen,
 * and clears it otherwise. updatePreviews is rerun from visibility callbacks, from pre-draw and
 * scroll listeners registered while attached, and from posted updates.
 */
package com.aldatro.video.ui.edit.neweditor.handler.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.aldatro.video.R;

import caption.CaptionTemplate;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.target.Target;

public final class CaptionTemplateSelectorView extends LinearLayout {

    /**
     * Called only from a tile click; setSelectedTemplate called from code does not notify it.
     */
    public interface SelectionListener {
        void onTemplateSelected(CaptionTemplate template);
    }

    private final HorizontalScrollView scrollView;
    private final LinearLayout headerLayout;
    private final TextView arrowView;
    private final TextView valueText;
    /**
     * These three lists run in parallel: index i holds the views for CaptionTemplate.values()[i],
     * so a template's ordinal is its index.
     */
    private final List<LinearLayout> itemLayouts = new ArrayList<>();
    private final List<TextView> labelViews = new ArrayList<>();
    private final List<TemplatePreview> previewViews = new ArrayList<>();
    private final int highlightColor;
    /**
     * Kept as a single instance so removeCallbacks can cancel a pending post before a new one is
     * posted.
     */
    private final Runnable updateRunnable = this::updatePreviews;
    private final ViewTreeObserver.OnPreDrawListener preDrawListener =
            () -> onPreDrawUpdate();
    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener =
            this::updatePreviews;

    /**
     * Runs before every frame is drawn, but reloads previews only while the strip and the view are
     * both visible; it returns true so drawing always goes ahead.
     */
    private boolean onPreDrawUpdate() {
        if (scrollView != null
                && scrollView.getVisibility() == VISIBLE
                && isShown()
                && getWindowVisibility() == VISIBLE) {
            updatePreviews();
        }
        return true;
    }

    private CaptionTemplate selectedTemplate = CaptionTemplate.NONE;
    private SelectionListener selectionListener;

    public CaptionTemplateSelectorView(Context context) {
        this(context, null);
    }

    public CaptionTemplateSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        highlightColor = context.getResources().getColor(R.color.primaryColor);

        headerLayout = new LinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(52));
        addView(headerLayout, headerParams);

        TextView titleText = createTextView(context.getString(R.string.caption_template_title), 15, Color.WHITE);
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        headerLayout.addView(titleText, titleParams);

        valueText = createTextView("", 14, 0xFFAAAAAA);
        headerLayout.addView(valueText);

        // This arrow is rotated 90 degrees by setExpanded while the strip is open.
        arrowView = createTextView("›", 26, 0xFFAAAAAA);
        LayoutParams arrowParams = new LayoutParams(dpToPx(22), LayoutParams.WRAP_CONTENT);
        arrowParams.setMarginStart(dpToPx(5));
        headerLayout.addView(arrowView, arrowParams);
        headerLayout.setContentDescription(context.getString(R.string.caption_template_title));

        scrollView = new HorizontalScrollView(context);
        headerLayout.setOnClickListener(this::onHeaderClick);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Without fill-viewport, the row keeps its wrapped width and can scroll past the visible
        // width.
        scrollView.setFillViewport(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(102));
        addView(scrollView, scrollParams);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        scrollView.addView(row, rowParams);

        for (CaptionTemplate template : CaptionTemplate.values()) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            // Tiles are 100 by 94 dp with a 12 dp gap from the second tile on, so their left edges
            // fall at 0, 112, 224 dp and so on.
            LayoutParams itemParams = new LayoutParams(dpToPx(100), dpToPx(94));
            if (!itemLayouts.isEmpty()) {
                itemParams.setMarginStart(dpToPx(12));
            }
            row.addView(item, itemParams);

            TemplatePreview preview = new TemplatePreview(context, template);
            item.addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(70)));

            TextView label = createTextView(getTemplateName(context, template), 12, Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setSingleLine(true);
            label.setHorizontallyScrolling(false);
            // Names are kept to one line and shrink in 1 sp steps from 12 sp down to 9 sp instead
            // of being cut off.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    label,
                    9,
                    12,
                    1,
                    TypedValue.COMPLEX_UNIT_SP
            );
            item.addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(24)));

            item.setContentDescription(getTemplateName(context, template));
            item.setFocusable(true);
            item.setOnClickListener(v -> onTemplateClick(template, v));

            itemLayouts.add(item);
            labelViews.add(label);
            previewViews.add(preview);
        }

        // Applies the default NONE selection so the header text and highlights are set before the
        // first display.
        setSelectedTemplate(selectedTemplate);
        setExpanded(false);
    }

    /**
     * Scroll and preview work depend on the strip's new visibility, so it is set first.
     */
    public void setExpanded(boolean expanded) {
        scrollView.setVisibility(expanded ? VISIBLE : GONE);
        arrowView.setRotation(expanded ? 90 : 0);
        if (expanded) {
            scheduleScrollToSelected();
        }
        // Collapsing releases every preview at once. Right after expanding, the tiles may not be
        // measured yet, so the posted update and the pre-draw listener try again later.
        updatePreviews();
        if (expanded) {
            scheduleUpdate();
        }
    }

    /**
     * Hiding the header removes the only toggle, so the strip is forced open; showing the header
     * collapses it.
     */
    public void setShowsDisclosure(boolean showsDisclosure) {
        headerLayout.setVisibility(showsDisclosure ? VISIBLE : GONE);
        setExpanded(!showsDisclosure);
    }

    public void setOnSelectionChanged(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelectedTemplate(CaptionTemplate template) {
        selectedTemplate = template;
        valueText.setText(getTemplateName(getContext(), template));
        headerLayout.setContentDescription(
                getContext().getString(R.string.caption_template_title) + "，" + valueText.getText()
        );
        CaptionTemplate[] templates = CaptionTemplate.values();
        for (int index = 0; index < itemLayouts.size(); index++) {
            // Matching by position works because the lists were filled from the same values()
            // array in the same order.
            boolean selected = templates[index] == template;
            itemLayouts.get(index).setSelected(selected);
            labelViews.get(index).setTextColor(selected ? highlightColor : Color.WHITE);
            previewViews.get(index).setSelected(selected);
            // The tile border is drawn from isSelected() in dispatchDraw, so it has to be redrawn
            // here.
            previewViews.get(index).invalidate();
        }
        scheduleScrollToSelected();
    }

    public CaptionTemplate getSelectedTemplate() {
        return selectedTemplate;
    }

    private void onHeaderClick(View view) {
        setExpanded(scrollView.getVisibility() != VISIBLE);
    }

    private void onTemplateClick(CaptionTemplate template, View view) {
        // The selection is stored before the listener runs, so getSelectedTemplate already returns
        // the new template inside the callback.
        setSelectedTemplate(template);
        if (selectionListener != null) {
            selectionListener.onTemplateSelected(template);
        }
    }

    private void scheduleScrollToSelected() {
        // Posted so the scroll runs after layout, when the tiles have real positions; the strip's
        // width is also known by then.
        scrollView.post(this::scrollToSelected);
    }

    // Scrolls just enough to bring the selected item fully into view
    private void scrollToSelected() {
        if (scrollView.getVisibility() != VISIBLE || itemLayouts.isEmpty()) {
            return;
        }
        View selected = itemLayouts.get(selectedTemplate.ordinal());
        // Example with the strip 300 px wide at scroll 0 and the selected tile spanning 224 to
        // 324: the left edge is in view but the right one is not, so it scrolls to 324 - 300 = 24.
        // With scroll at 250 and a tile at 0 to 100, the left edge is hidden, so it scrolls to 0.
        int targetScrollX = Math.max(0, selected.getRight() - scrollView.getWidth());
        if (selected.getLeft() < scrollView.getScrollX()) {
            targetScrollX = selected.getLeft();
        } else if (selected.getRight() <= scrollView.getScrollX() + scrollView.getWidth()) {
            return;
        }
        scrollView.scrollTo(targetScrollX, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both listeners exist only while attached; onDetachedFromWindow removes them.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        scheduleUpdate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updateRunnable);
        ViewTreeObserver observer = getViewTreeObserver();
        // A ViewTreeObserver that is no longer alive throws when it is used, so removal is skipped
        // in that case.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(preDrawListener);
            observer.removeOnScrollChangedListener(scrollChangedListener);
        }
        // Cancels every GIF request so no Glide load stays tied to a detached view.
        for (TemplatePreview preview : previewViews) {
            preview.release();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        updatePreviews();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updatePreviews();
        if (visibility == VISIBLE) {
            scheduleUpdate();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updatePreviews();
    }

    private void scheduleUpdate() {
        // The field initialiser has not run yet if this is reached during the LinearLayout
        // constructor, the same case the updatePreviews guard handles.
        if (updateRunnable == null) {
            return;
        }
        removeCallbacks(updateRunnable);
        post(updateRunnable);
    }

    // May run from the super constructor before the fields are set, hence the null checks
    private void updatePreviews() {
        if (previewViews == null || scrollView == null) {
            return;
        }
        // isShown also checks every ancestor's visibility, so a hidden parent stops all loading.
        boolean visibleOnScreen = isAttachedToWindow()
                && isShown()
                && getWindowVisibility() == VISIBLE
                && scrollView.getVisibility() == VISIBLE;
        for (TemplatePreview preview : previewViews) {
            preview.loadIfVisible(visibleOnScreen);
        }
    }

    private int dpToPx(int dp) {
        // Rounded to the nearest pixel; for example 52 dp at density 2.75 gives 143 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private TextView createTextView(String value, int size, int color) {
        TextView textView = new TextView(getContext());
        textView.setText(value);
        // setTextSize with no unit argument uses sp.
        textView.setTextSize(size);
        textView.setTextColor(color);
        return textView;
    }

    public static String getTemplateName(Context context, CaptionTemplate template) {
        // Any value without its own case, including NONE, gets the "none" name.
        switch (template) {
            case FLIP_HEADLINE:
                return context.getString(R.string.caption_template_flip);
            case NEON_KARAOKE:
                return context.getString(R.string.caption_template_neon);
            case KTV_KARAOKE:
                return context.getString(R.string.caption_template_ktv);
            case YELLOW_WHITE_SPLIT:
                return context.getString(R.string.caption_template_split);
            case SPOTLIGHT_RELAY:
                return context.getString(R.string.caption_template_spotlight);
            case SCROLLING_EMPHASIS:
                return context.getString(R.string.text_scrolling_emphasis);
            case NONE:
            default:
                return context.getString(R.string.caption_template_none);
        }
    }

    /**
     * One preview tile: a dark rounded card clipped to a 9 dp radius with a border, showing a GIF
     * for real templates or a crossed-out circle for NONE.
     */
    private final class TemplatePreview extends FrameLayout {
        private final CaptionTemplate template;
        private final ImageView imageView;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect visibleRect = new Rect();
        /**
         * Non-null while a Glide request is active; requestManager is kept so the same manager
         * clears it.
         */
        private Target glideTarget;
        private RequestManager requestManager;

        TemplatePreview(Context context, CaptionTemplate template) {
            super(context);
            this.template = template;
            // FrameLayout skips onDraw by default, and onDraw is needed for the card fill and the
            // NONE icon.
            setWillNotDraw(false);
            // Clipping to the rounded outline keeps the GIF's corners inside the card.
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dpToPx(9));
                }
            });

            // NONE has no image; a null imageView is what loadIfVisible checks to skip it.
            if (template == CaptionTemplate.NONE) {
                imageView = null;
                return;
            }

            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        void release() {
            // Returns right away when nothing is loaded, so calling it repeatedly is harmless.
            if (glideTarget == null) {
                return;
            }
            requestManager.clear(glideTarget);
            glideTarget = null;
            requestManager = null;
        }

        // Loads the animated preview only while it is actually visible on screen
        void loadIfVisible(boolean visibleOnScreen) {
            if (imageView == null) {
                return;
            }
            // getGlobalVisibleRect returns false for a tile that is fully clipped, for example
            // scrolled out of the strip, so off-screen tiles drop their GIF and reload when
            // scrolled back.
            boolean shouldLoad = visibleOnScreen
                    && getWidth() > 0
                    && getHeight() > 0
                    && getGlobalVisibleRect(visibleRect)
                    && !visibleRect.isEmpty();
            if (!shouldLoad) {
                release();
            } else if (glideTarget == null) {
                // The GIF address is built from the template's resource name.
                String url = "https://file.app-host.example/animation/text/"
                        + template.getResourceName() + ".gif";
                requestManager = Glide.with(this);
                RequestBuilder request =
                        (RequestBuilder) requestManager.asGif()
                                .load(url)
                                .fitCenter();
                glideTarget = request.into(imageView);
            }
        }

        // Border drawn in a 200x140 design space scaled to the view size
        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The border is drawn after the children, so it sits on top of the GIF.
            super.dispatchDraw(canvas);
            canvas.save();
            // Example: a 100 by 70 dp tile at density 2 is 200 by 140 px, so the scale is 1 and a
            // selected border is 4 px wide; at density 1 the scale is 0.5 and it is 2 px.
            canvas.scale(getWidth() / 200f, getHeight() / 140f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(isSelected() ? 4f : 2f);
            paint.setColor(isSelected() ? highlightColor : 0xFF35353A);
            canvas.drawRoundRect(2f, 2f, 198f, 138f, 18f, 18f, paint);
            canvas.restore();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // onDraw runs before the children are drawn, so this dark fill sits behind the GIF.
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF19191C);
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), dpToPx(9), dpToPx(9), paint);

            if (template != CaptionTemplate.NONE) {
                return;
            }

            // "None" icon: a crossed-out circle
            canvas.save();
            // The icon uses the same 200x140 design space: a circle of radius 19 centered at (100,
            // 70) and a diagonal line through that center.
            canvas.scale(getWidth() / 200f, getHeight() / 140f);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(100f, 70f, 19f, paint);
            canvas.drawLine(87f, 57f, 113f, 83f, paint);
            canvas.restore();
        }
    }
}
