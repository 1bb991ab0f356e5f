/*
 * An editing view for touching up an image: it loads a picture, overlays a line/lasso path layer,
 * a doodle layer and a layer of placed patch images, and sizes all of them to the picture. Touches
 * on the move layout go to the path view, the doodle view or neither, depending on the current
 * type. While a stroke is in progress, a small crop around the finger is taken from the result
 * layer and handed to PreviewCallback. When a stroke completes, the mask, a capture of the origin
 * layer, the new path or doodle entries and the canvas size are written into the shared
 * ImageFixComposition between onEditStart and onEditEnd. The composition stays null until
 * loadComposition runs, yet the finish handlers use it whenever an EditCallback is set, so
 * loadComposition has to come first.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.DoodlePaintBean;
import com.aldatro.video.model.ImageFixComposition;
import com.aldatro.video.ui.editor.bitmap.BitmapUtil;
import com.aldatro.video.widget.sign.ImageFixLinePathView;
import com.aldatro.video.widget.sign.ImageFixMoveLayout;

import java.util.List;

public class ImageFixView extends FrameLayout {

    private ImageView imageView;

    private EditCallback callback;

    private ImageFixMoveLayout moveLayout;

    private ImageFixLinePathView linePathView;

    private ImageFixComposition composition;

    private PreviewCallback previewCallback;

    /**
     * Starts at 121, a type that enables neither overlay, so touches draw nothing until
     * setCurrentType chooses a drawing type.
     */
    private int currentType = 121;

    /**
     * Side length in pixels of the square preview crop, set in init from 40dp.
     */
    private int cropSize;

    /**
     * Last point reported by the path or doodle callbacks and read by previewRunnable. Each
     * callback replaces the reference with the reported PointF.
     */
    private PointF touchPoint = new PointF();

    /**
     * One-shot flag: the fit-to-height scale of moveLayout is applied at most once per view
     * instance, even across several loadComposition calls.
     */
    private boolean needsScale = true;

    private ViewGroup container;

    private FrameLayout originLayout;

    private FrameLayout resultLayout;

    private FrameLayout rectLayout;

    private ImageFixDoodleDrawView doodleDrawView;

    /**
     * Every caller removes any pending run before posting this with a 5 ms delay. A burst of move
     * events therefore yields one capture, for the latest touchPoint.
     */
    private Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            if (previewCallback != null) {
                previewCallback.onPreviewStart();
                previewCallback.onPreviewUpdate(getBitmapByPoint(), touchPoint);
            }
        }
    };

    public interface EditCallback {
        void onEditStart(ImageFixComposition composition);

        void onEditEnd(ImageFixComposition composition);
    }

    public interface PreviewCallback {
        void onPreviewStart();

        void onPreviewUpdate(Bitmap bitmap, PointF point);

        void onPreviewEnd();
    }


    public ImageFixView(@NonNull Context context) {
        super(context);
        init();
    }

    public ImageFixView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageFixView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Cuts a cropSize square around touchPoint out of a capture of resultLayout. Left and top are
     * clamped to 0, so near those edges the square shifts instead of staying centred. With
     * cropSize 120 and a touch at (50, 300) on a 1080x1500 capture, left = 0, top = 240, width =
     * 120, height = 120.
     */
    private Bitmap getBitmapByPoint() {
        Bitmap bitmap = BitmapUtil.captureView(resultLayout);
        int left = Math.max((int) (touchPoint.x - cropSize / 2f), 0);
        int top = Math.max((int) (touchPoint.y - cropSize / 2f), 0);
        // Near the right or bottom edge the size shrinks to what is left, but never below 1. If
        // the point lies past the edge, the crop call below throws and the catch returns the whole
        // capture instead.
        int width = Math.min(cropSize, Math.max(bitmap.getWidth() - left, 1));
        int height = Math.min(cropSize, Math.max(bitmap.getHeight() - top, 1));
        bitmap = Bitmap.createBitmap(bitmap);
        try {
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        } catch (Exception ignored) {
            return bitmap;
        }
    }

    private void init() {
        View.inflate(getContext(), R.layout.sub_view_image_fix, this);
        cropSize = DensityUtils.dip2px(getContext(), 40.0F);
        imageView = findViewById(R.id.image);
        container = findViewById(R.id.container);
        moveLayout = findViewById(R.id.move_layout);
        linePathView = findViewById(R.id.line_path_view);
        resultLayout = findViewById(R.id.layout_height_result);
        originLayout = findViewById(R.id.layout_origin);
        rectLayout = findViewById(R.id.root);
        doodleDrawView = findViewById(R.id.view_doodle_draw);

        linePathView.setPenColor(Color.BLUE);
        linePathView.setPaintWidth(60);
        // Runs on the first layout pass only, since it unregisters itself at once. It copies
        // imageView's layout width and height onto the path view, the doodle view and the origin
        // layout so those layers line up with the picture.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
                ViewGroup.LayoutParams linePathLayoutParams = linePathView.getLayoutParams();
                linePathLayoutParams.width = imageLayoutParams.width;
                linePathLayoutParams.height = imageLayoutParams.height;
                linePathView.setLayoutParams(linePathLayoutParams);

                ViewGroup.LayoutParams linePathLayoutParams2 = doodleDrawView.getLayoutParams();
                linePathLayoutParams2.width = imageLayoutParams.width;
                linePathLayoutParams2.height = imageLayoutParams.height;
                doodleDrawView.setLayoutParams(linePathLayoutParams2);

                ViewGroup.LayoutParams originLayoutParams = originLayout.getLayoutParams();
                originLayoutParams.width = imageLayoutParams.width;
                originLayoutParams.height = imageLayoutParams.height;
                originLayout.setLayoutParams(originLayoutParams);
            }
        });
        // Both overlays start disabled. The ACTION_DOWN case below enables one of them per stroke.
        linePathView.setCanDrawLine(false);
        doodleDrawView.setCanDrawLine(false);
        moveLayout.setCanDegree(false);
        moveLayout.setOnTouchListener(new ImageFixMoveLayout.GestureListener() {
            @Override
            public void onRotation(float rx) {
                linePathView.setCanDrawLine(false);
            }

            @Override
            public void onLongClick(View view) {

            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // On ACTION_UP the event is first forwarded to whichever overlay is active so it
                // can finish its stroke. Then both overlays are disabled, so the next stroke needs
                // a fresh ACTION_DOWN, and any pending preview is cancelled and ended.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // types 121, 126 and 98 do not draw on the line path view; 98 draws on the doodle view
                        if (currentType != 121 && currentType != 126 && currentType != 98) {
                            linePathView.setCanDrawLine(true);

                        } else {
                            linePathView.setCanDrawLine(false);
                        }
                        if (currentType == 98) {
                            doodleDrawView.setCanDrawLine(true);
                        } else {
                            doodleDrawView.setCanDrawLine(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        if (linePathView.isCanDrawLine()) {
                            linePathView.onTouchEvent(event);
                        }
                        linePathView.setCanDrawLine(false);
                        if (doodleDrawView.isCanDrawLine()) {
                            doodleDrawView.onTouchEvent(event);
                        }
                        doodleDrawView.setCanDrawLine(false);
                        if (previewCallback != null) {
                            removeCallbacks(previewRunnable);
                            previewCallback.onPreviewEnd();
                        }
                        break;
                    // A second finger disables both overlays mid-stroke. Every later event of that
                    // gesture falls through to return false, so neither overlay receives it.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        linePathView.setCanDrawLine(false);
                        doodleDrawView.setCanDrawLine(false);
                        if (previewCallback != null) {
                            removeCallbacks(previewRunnable);
                            previewCallback.onPreviewEnd();
                        }
                        break;
                }
                // After the switch, the event goes to whichever overlay is enabled, checking the
                // path view first. The returned value tells the move layout whether the event was
                // consumed. On up events both overlays were just disabled, so the result is false.
                if (linePathView.isCanDrawLine()) {
                    return linePathView.onTouchEvent(event);
                } else if (doodleDrawView.isCanDrawLine()) {
                    return doodleDrawView.onTouchEvent(event);
                } else {
                    return false;
                }
            }
        });
        // Acts only when the path reports finished and an EditCallback is set. The listener gets
        // the composition before the mask, origin capture, new path and canvas size are written,
        // and again afterwards.
        linePathView.setOnDrawCallback(new ImageFixLinePathView.PathCallback() {
            @Override
            public void onPathFinished(Boolean finished, Path path, Size canvasSize) {
                if (finished) {
                    if (callback != null) {
                        callback.onEditStart(composition);
                        composition.setMaskBitmap(linePathView.getCacheBitmap());
                        composition.setOriginBitmap(BitmapUtil.captureView(originLayout));
                        composition.getLineFixPaths().add(path);
                        composition.setCanvasSize(canvasSize);
                        callback.onEditEnd(composition);
                    }
                }
            }

            @Override
            public void onPathEnd() {
                if (previewCallback != null) {
                    removeCallbacks(previewRunnable);
                    previewCallback.onPreviewEnd();
                }
            }

            // Starts the preview and records the point. The capture runs through previewRunnable
            // after 5 ms instead of immediately.
            @Override
            public void onPathStart(PointF point) {
                if (previewCallback != null) {
                    previewCallback.onPreviewStart();
                    touchPoint = point;
                    removeCallbacks(previewRunnable);
                    postDelayed(previewRunnable, 5);
                }


            }

            @Override
            public void onPathMove(PointF point) {
                if (previewCallback != null) {
                    touchPoint = point;
                    removeCallbacks(previewRunnable);
                    postDelayed(previewRunnable, 5);
                }
            }
        });
        // Same sequence as the path finish handler, except the new doodle entries are appended.
        // The mask is still taken from the path view's cache bitmap.
        doodleDrawView.setOnDrawEndCallback((aBoolean, list, canvasSize) -> {
            if (aBoolean) {
                if (callback != null) {
                    callback.onEditStart(composition);
                    composition.setMaskBitmap(linePathView.getCacheBitmap());
                    composition.setOriginBitmap(BitmapUtil.captureView(originLayout));
                    composition.getDoodlePaintBeanList().addAll(list);
                    composition.setCanvasSize(canvasSize);
                    callback.onEditEnd(composition);
                }
            }
        });

        // Mirrors the path preview: down and move schedule a capture, and onArrowsUpdated cancels
        // it and ends the preview. Finished doodle data arrives through setOnDrawEndCallback
        // above, so onStrokeFinished and onHistoryChanged do nothing here.
        doodleDrawView.setOnDrawCallback(new ImageFixDoodleDrawView.DrawCallback() {
            @Override
            public void onTouchDown(PointF point) {
                if (previewCallback != null) {
                    previewCallback.onPreviewStart();
                    touchPoint = point;
                    removeCallbacks(previewRunnable);
                    postDelayed(previewRunnable, 5);
                }
            }

            @Override
            public void onTouchMove(PointF point) {
                if (previewCallback != null) {
                    touchPoint = point;
                    removeCallbacks(previewRunnable);
                    postDelayed(previewRunnable, 5);
                }
            }

            @Override
            public void onStrokeFinished(Boolean finished, List<DoodlePaintBean> paintBeans, Size canvasSize) {

            }

            @Override
            public void onArrowsUpdated() {
                if (previewCallback != null) {
                    removeCallbacks(previewRunnable);
                    previewCallback.onPreviewEnd();
                }
            }

            @Override
            public void onHistoryChanged(boolean canUndo, boolean canRedo) {
            }
        });

    }

    public ImageFixDoodleDrawView getImageFixDoodleDrawView() {
        return doodleDrawView;
    }

    public float getPaintWidth() {
        return linePathView.getPaintWidth();
    }

    public ViewGroup getParentView() {
        return rectLayout;
    }

    /**
     * Draws resultLayout at its current size through captureView below.
     */
    public Bitmap getResultView() {
        return captureView(resultLayout);
    }

    /**
     * When isDoodle is true, all three layers (patch rectangles, path view and doodle view) are
     * hidden. When it is false, all three are shown.
     */
    public void toggleDrawMode(boolean isDoodle) {
        rectLayout.setVisibility(isDoodle ? GONE : VISIBLE);
        linePathView.setVisibility(isDoodle ? GONE : VISIBLE);
        doodleDrawView.setVisibility(isDoodle ? GONE : VISIBLE);
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    /**
     * Type 123 turns on lasso mode and 125 turns on line mode on the path view. Each flag is
     * switched off for any other type. Choosing 98 clears the doodle canvas every time it is set.
     */
    public void setCurrentType(int currentType) {
        this.currentType = currentType;
        if (currentType == 123) {
            linePathView.setLasso(true);
        } else {
            linePathView.setLasso(false);
        }
        if (currentType == 125) {
            linePathView.setLine(true);
        } else {
            linePathView.setLine(false);
        }

        if (currentType == 98) {
            doodleDrawView.clearCanvas();
        }
    }

    public void setPaintWidth(int width) {
        linePathView.setPaintWidth(width);
    }

    public void setPreviewCallback(PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * A null composition is ignored and keeps the previous one. The bitmap loads asynchronously
     * through Glide. Saved paths, patch images and doodle entries are restored synchronously
     * below, before the picture arrives.
     */
    public void loadComposition(JFTBaseActivity activity, ImageFixComposition composition) {
        if (composition == null) {
            return;
        }
        this.composition = composition;
        Glide
            .with(getContext())
                .asBitmap()
            .load(composition
                        .getOriginFilePath())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                        int width = DensityUtils.getScreenWidth(getContext());
                        // Fits the picture to screen width and keeps its aspect ratio. A 2000x3000
                        // bitmap on a 1080-wide screen gets height 3000 * 1080 / 2000 = 1620.
                        int height = (int) (resource.getHeight() * width / (float) resource.getWidth());

                        ViewGroup.LayoutParams originLayoutParams = resultLayout.getLayoutParams();
                        originLayoutParams.width = width;
                        originLayoutParams.height = height;
                        resultLayout.setLayoutParams(originLayoutParams);

                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        imageView.setLayoutParams(layoutParams);

                        ViewGroup.LayoutParams layoutParams1 = moveLayout.getLayoutParams();
                        layoutParams1.width = width;
                        layoutParams1.height = height;
                        moveLayout.setLayoutParams(layoutParams1);

                        // The origin bitmap is captured from imageView 500 ms later, after the new
                        // layout params have taken effect. It overwrites any origin bitmap the
                        // composition already held.
                        postDelayed(() -> {
                            applyOriginBitmap(composition);
                        }, 500);

                        // If the fitted height is taller than this view, moveLayout is shrunk by
                        // the ratio. For example, 1620 against a measured 1200 gives a scale of
                        // about 0.74. The step is skipped while this view is still unmeasured
                        // (height 0) and after needsScale has been cleared.
                        if (height > getMeasuredHeight() && getMeasuredHeight() > 0 && needsScale) {
                            needsScale = false;
                            float scale = (float) getMeasuredHeight() / height;
                            moveLayout.setScaleX(scale);
                            moveLayout.setScaleY(scale);
                        }
                    }

                    private void applyOriginBitmap(ImageFixComposition composition) {
                        composition.setOriginBitmap(BitmapUtil.captureView(imageView));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        linePathView.drawPaths(composition.getLineFixPaths());
        List<ImageFixComposition.ImageFixRect> imageFixRects = composition.getImageFixRects();
        // The patch layer is rebuilt from scratch on each load, so repeated loads do not stack
        // duplicate patches.
        rectLayout.removeAllViews();
        if (!imageFixRects.isEmpty()) {
            for (ImageFixComposition.ImageFixRect imageFixRect : imageFixRects) {
                ImageView imageView = new ImageView(getContext());
                activity.loadImage(imageView, imageFixRect.imageUrl, 2131232153);
                // Each patch image takes the rect's size and is placed at the rect's left and top
                // through margins inside the FrameLayout.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageFixRect.rect.width(), imageFixRect.rect.height());
                layoutParams.setMargins(imageFixRect.rect.left, imageFixRect.rect.top, 0, 0);
                rectLayout.addView(imageView, layoutParams);
            }
        }
        doodleDrawView.setPaintBeans(composition.getDoodlePaintBeanList());
    }

    /**
     * The view must already be laid out, because a zero width or height makes createBitmap throw.
     * ARGB_8888 uses 4 bytes per pixel, so a 1080x1620 view needs about 7 MB.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
