/*
 * Lets the user mark parts of an image and replaces them with results from an ImageFixProcessor,
 * with undo/redo, then exports the image. A horizontal list picks the function type. The type
 * decides whether the fix button runs a region fix, an async region fix or a doodle fix, or
 * whether choosing type 126 runs a whole-image enhance at once. Every result is applied on the
 * main thread the same way: a history snapshot first, then the consumed marks are cleared, the
 * returned image and rect are appended to the composition, and the view is reloaded. Non-VIP users
 * get a trial count that is persisted across launches.
 */
package com.aldatro.video.ui.edit.func;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.ImageFixComposition;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistory;
import com.aldatro.video.ui.edit.imagefix.ImageFixProcessor;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.view.ImageFixView;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.RoundAngleImageView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.List;

/**
 * Opened through ARouter at this path. The generated injector fills imagePath and fromEdit from
 * the intent before they are read in initViews.
 */
@Route(path = "/ui/edit/func/ImageFixActivity")
public class NewImageFixActivity extends JFTBaseActivity {
    @BindView(R.id.blur_size)
    ViewGroup blurSize;
    @BindView(R.id.btn_eye)
    ImageView btnEye;
    @BindView(R.id.btn_fix)
    ImageView btnFix;
    @BindView(R.id.btn_redo)
    ImageView btnRedo;
    @BindView(R.id.btn_undo)
    ImageView btnUndo;

    /**
     * Undo/redo snapshots of the composition. Created in initViews, so it is null before that,
     * which onDestroy checks for.
     */
    private CompositionHistory history;
    @BindView(R.id.fl_preview_doodle)
    ViewGroup flPreviewDoodle;
    @BindView(R.id.image_fix_doodle_view)
    ImageFixDoodleView imageFixDoodleView;
    @BindView(R.id.video_view)
    ImageFixView imageFixView;

    // Number of fixes already used by a non-VIP user
    private int tryCount = 0;

    /**
     * Set when a region fix succeeds. onDestroy reads it to decide whether to persist a higher
     * trial count.
     */
    private boolean usedTrial = false;
    /**
     * Source image, handed to the composition in initViews.
     */
    @Autowired
    public String imagePath;
    /**
     * When true, export returns the result to the caller instead of saving it to the album.
     */
    @Autowired
    public boolean fromEdit = false;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_doodle_preview)
    ImageView ivDoodlePreview;
    @BindView(R.id.paint_size_preview)
    RoundAngleImageView paintSizePreview;

    /**
     * Current editing state shown by imageFixView. Undo and redo replace it with the object the
     * history returns, so other code must re-read this field rather than keep a reference.
     */
    private ImageFixComposition composition;

    /**
     * Function chosen in the list. It stays null until an item is clicked, and until then the fix
     * button does nothing.
     */
    private VevEditorBean currentFunction;
    @BindView(R.id.pen_bar)
    ViewGroup penBar;

    private ImageFixProcessor fixProcessor;

    /**
     * Exit dialog callback: confirming closes the screen, and cancelling leaves the user in the
     * editor.
     */
    private InputDialog.InputCallback exitCallback = new InputDialog.InputCallback() {
        @Override
        public void sure(String s) {
            NewImageFixActivity.this.finish();
        }

        @Override
        public void cancel() {
        }
    };

    /**
     * Shared by the async region fix and the whole-image enhance. applyResult reads
     * currentFunction, which both callers have set before starting.
     */
    private final ImageFixProcessor.ResultCallback fixResultCallback = new ImageFixProcessor.ResultCallback() {

        // Must run on the main thread, because it touches views and reloads the composition.
        private void applyResult(Rect rect, String imageUrl) {
            NewImageFixActivity.this.dismissLoadingLater();
            NewImageFixActivity.this.btnFix.setVisibility(View.GONE);
            // The snapshot is taken before the composition changes, so undo returns to the state
            // with the marks and without this result.
            NewImageFixActivity.this.history.save(NewImageFixActivity.this.composition, NewImageFixActivity.this.createUndoRedoCallback());
            // The strokes this result has consumed are dropped, so they are neither drawn nor sent
            // again with the next fix.
            NewImageFixActivity.this.composition.getLineFixPaths().clear();
            List<ImageFixComposition.ImageFixRect> imageFixRects = NewImageFixActivity.this.composition.getImageFixRects();
            ImageFixComposition.ImageFixRect imageFixRect = new ImageFixComposition.ImageFixRect();
            imageFixRect.rect = rect;
            imageFixRect.imageUrl = imageUrl;
            // The whole-image result goes underneath the other fixed regions
            if (NewImageFixActivity.this.currentFunction.getType() == 126) {
                imageFixRects.add(0, imageFixRect);
            } else {
                imageFixRects.add(imageFixRect);
            }
            NewImageFixActivity.this.imageFixView.loadComposition(NewImageFixActivity.this, NewImageFixActivity.this.composition);
        }

        @Override
        public void onResult(String imageUrl, Rect rect) {
            // runOnMain moves the work to the main thread whatever thread the processor calls back
            // on.
            MainThreadHelper.getInstance().runOnMain(() -> applyResult(rect, imageUrl));
        }

        @Override
        public void onFailure() {
            // On failure only the loading indicator is removed. The marks and the composition stay
            // as they were, so the user can retry.
            MainThreadHelper.getInstance().runOnMain(() -> NewImageFixActivity.this.dismissLoadingLater());
        }
    };
    @BindView(R.id.rv_funcs)
    RecyclerView rvFuncs;
    @BindView(R.id.seekbar_blur)
    IndicatorSeekBar seekbarBlur;
    @BindView(R.id.seekbar_stroke)
    IndicatorSeekBar seekbarStroke;

    /**
     * Fills the function list from VevEditBean's image-fix entries, with one layout per item.
     * Selection state lives in the anonymous adapter.
     */
    private void initFunctionList(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new RecyclerAdapter<VevEditorBean>(this, VevEditBean.getInstance().getImageFix(this), new int[]{R.layout.layout_edit_function_item}) {

            // Adapter position drawn as selected. It starts at 0, so the first item is highlighted
            // before any click.
            private int selectedPosition = 0;

            // Forwards the click to onViewClick, which acts only on the ids in its switch. It then
            // switches the function and moves the highlight.
            private void onItemClick(VevEditorBean vevEditorBean, RecyclerViewHelper recyclerViewHelper, View view) {
                NewImageFixActivity.this.onViewClick(view);
                try {
                    // Type 98 shows the doodle overlay and links it to the view's draw layer on
                    // every click, even when 98 is already selected.
                    if (vevEditorBean.getType() == 98) {
                        NewImageFixActivity.this.imageFixDoodleView.setVisibility(View.VISIBLE);
                        NewImageFixActivity.this.imageFixDoodleView.setDrawView(NewImageFixActivity.this.imageFixView.getImageFixDoodleDrawView());
                    }
                    // Clicking the already selected function returns here, before selectedPosition
                    // and the refresh, so nothing is redrawn.
                    if (NewImageFixActivity.this.currentFunction == vevEditorBean) {
                        return;
                    }
                    NewImageFixActivity.this.currentFunction = vevEditorBean;
                    NewImageFixActivity.this.selectFunction(vevEditorBean.getType());
                } catch (Exception ex) {
                    LogUtils.error("NewImageFixActivity", ex.getMessage());
                }
                // notifyDataSetChanged rebinds every item, so the old selection turns white and
                // the new one pink.
                selectedPosition = recyclerViewHelper.getAdapterPosition();
                notifyDataSetChanged();
            }

            @Override
            @SuppressLint({"NotifyDataSetChanged"})
            protected void bindItem(RecyclerViewHelper recyclerViewHelper, VevEditorBean vevEditorBean) {
                recyclerViewHelper.setText(2131298427, vevEditorBean.getName());
                recyclerViewHelper.setTextColor(2131298427, NewImageFixActivity.this.getColor(this.selectedPosition == recyclerViewHelper.getAdapterPosition() ? R.color.pink : R.color.white));
                recyclerViewHelper.setImageResource(2131297121, vevEditorBean.getResId());
                MediaUtils2.setVectorImageWithColorRes(NewImageFixActivity.this, (ImageView) recyclerViewHelper.getView(2131297121), vevEditorBean.getResId(), this.selectedPosition != recyclerViewHelper.getAdapterPosition() ? R.color.white : R.color.pink);
                recyclerViewHelper.getRootView().setOnClickListener(view -> onItemClick(vevEditorBean, recyclerViewHelper, view));
                KeyframeEditor.setPressFeedback(recyclerViewHelper.getRootView());
            }
        });
    }

    /**
     * Chooses the fix path by the current type. Types 122, 123 and 125 go through the login and
     * trial gate. Type 124 calls fixRegionAsync directly with the shared callback. Type 98 runs
     * the doodle fix. Any other type does nothing.
     */
    private void onFixClick() {
        if (this.currentFunction == null) {
            return;
        }
        int type = this.currentFunction.getType();
        if (type == 122 || type == 123 || type == 125) {
            fixSelectedRegion();
        } else if (type == 124) {
            this.fixProcessor.fixRegionAsync(this, this.composition, this.fixResultCallback);
        }
        // A separate if rather than else-if. Type 98 matches none of the branches above, so at
        // most one path runs.
        if (type == 98) {
            this.fixProcessor.fixDoodleView(this, this.imageFixView.getImageFixDoodleDrawView(), this.composition, new ImageFixProcessor.ResultCallback() {

                private void applyResult(Rect rect, String imageUrl) {
                    NewImageFixActivity.this.dismissLoadingLater();
                    NewImageFixActivity.this.btnFix.setVisibility(View.GONE);
                    NewImageFixActivity.this.history.save(NewImageFixActivity.this.composition, NewImageFixActivity.this.createUndoRedoCallback());
                    // The doodle fix consumes the doodle paint list, not the line paths, so that
                    // list is what gets cleared. The result is always appended on top.
                    NewImageFixActivity.this.composition.getDoodlePaintBeanList().clear();
                    List<ImageFixComposition.ImageFixRect> imageFixRects = NewImageFixActivity.this.composition.getImageFixRects();
                    ImageFixComposition.ImageFixRect imageFixRect = new ImageFixComposition.ImageFixRect();
                    imageFixRect.rect = rect;
                    imageFixRect.imageUrl = imageUrl;
                    imageFixRects.add(imageFixRect);
                    NewImageFixActivity.this.imageFixView.loadComposition(NewImageFixActivity.this, NewImageFixActivity.this.composition);
                }

                @Override
                public void onResult(String imageUrl, Rect rect) {
                    MainThreadHelper.getInstance().runOnMain(() -> applyResult(rect, imageUrl));
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Shows the export loading state and moves rendering and saving off the main thread.
     * saveResult then posts the outcome back to the main thread.
     */
    private void exportImage() {
        showLoadingDelayed(BaseEditHandler.LoadingType.EXPORT_IMG);
        MainThreadHelper.getInstance().runOnBackground(() -> saveResult());
    }

    /**
     * Gate: no login asks the user to log in. A non-VIP user with tryCount above 0 sees a toast
     * and the VIP page. Otherwise the fix runs. For example, a non-VIP user with tryCount 0 may
     * fix once, onResult raises tryCount to 1, and the next attempt opens the VIP page.
     */
    private void fixSelectedRegion() {
        if (!isLoggedIn()) {
            requestLogin(true);
        } else if (!UserSession.getInstance().isReady() && this.tryCount > 0) {
            showToast("非VIP试用次数已用完");
            showVipPage("消除笔");
        } else {
            showLoadingDelayed(BaseEditHandler.LoadingType.Image_Fix);
            this.fixProcessor.fixRegion(this, this.composition, new ImageFixProcessor.ResultCallback() {

                private void applyResult(Rect rect, String imageUrl) {
                    NewImageFixActivity.this.dismissLoadingLater();
                    NewImageFixActivity.this.btnFix.setVisibility(8);
                    NewImageFixActivity.this.history.save(NewImageFixActivity.this.composition, NewImageFixActivity.this.createUndoRedoCallback());
                    NewImageFixActivity.this.composition.getLineFixPaths().clear();
                    List<ImageFixComposition.ImageFixRect> imageFixRects = NewImageFixActivity.this.composition.getImageFixRects();
                    ImageFixComposition.ImageFixRect imageFixRect = new ImageFixComposition.ImageFixRect();
                    imageFixRect.rect = rect;
                    imageFixRect.imageUrl = imageUrl;
                    imageFixRects.add(imageFixRect);
                    NewImageFixActivity newImageFixActivity = NewImageFixActivity.this;
                    newImageFixActivity.imageFixView.loadComposition(newImageFixActivity, newImageFixActivity.composition);
                }

                @Override
                public void onFailure() {
                    MainThreadHelper.getInstance().runOnMain(() -> NewImageFixActivity.this.dismissLoadingLater());
                }

                // The counters change on the callback's thread before the view work is posted, so
                // a second click made after this point is already gated.
                @Override
                public void onResult(String str, Rect rect) {
                    NewImageFixActivity.this.tryCount++;
                    NewImageFixActivity.this.usedTrial = true;
                    MainThreadHelper.getInstance().runOnMain(() -> applyResult(rect, str));
                }
            });
        }
    }

    /**
     * Hands the saved file path back to the caller under "fix_img_path" with result code 10011,
     * then closes.
     */
    private void returnResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("fix_img_path", path);
        setResult(10011, intent);
        showToast("修复完成");
        dismissLoadingLater();
        finish();
    }

    /**
     * Copies the cached PNG into the media store and leaves the screen open.
     */
    private void saveToAlbum(String path) {
        MediaSaveHelper.saveMediaFile(path, this, "png");
        dismissLoadingLater();
    }

    /**
     * Runs on a background thread: it renders the result view to a cache file, then posts either
     * returnResult or saveToAlbum to the main thread, depending on fromEdit.
     */
    private void saveResult() {
        final String resultPath = FileUtils.saveCacheBitmap(this.imageFixView.getResultView());
        if (this.fromEdit) {
            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    NewImageFixActivity.this.returnResult(resultPath);
                }
            });
        } else {
            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    NewImageFixActivity.this.saveToAlbum(resultPath);
                }
            });
        }
    }

    /**
     * History callback. A disabled button is drawn at alpha 0.5 and an enabled one at 1.0. The
     * null checks cover calls that arrive when a button field is not bound.
     */
    Unit onUndoRedoChanged(Boolean canUndo, Boolean canRedo) {
        float redoAlpha = 1.0f;
        if (this.btnUndo != null) {
            this.btnUndo.setEnabled(canUndo.booleanValue());
            this.btnUndo.setAlpha(canUndo.booleanValue() ? 1.0f : 0.5f);
        }
        if (this.btnRedo != null) {
            this.btnRedo.setEnabled(canRedo.booleanValue());
            if (!canRedo.booleanValue()) {
                redoAlpha = 0.5f;
            }
            this.btnRedo.setAlpha(redoAlpha);
            return null;
        }
        return null;
    }

    @NonNull
    private Function2<Boolean, Boolean, Unit> createUndoRedoCallback() {
        return (canUndo, canRedo) -> onUndoRedoChanged(canUndo, canRedo);
    }

    @Override
    public void initData() {
        super.initData();
        int savedCount = DataCache.getInstance().getInt("FUN_IMAGE_FIX_TRY_COUNT");
        this.tryCount = savedCount;
        // A negative stored count is raised to 0, so it is never less than 0.
        this.tryCount = Math.max(savedCount, 0);
        if (!DataCache.getInstance().getBoolean("FUN_IMAGE_FIX_TIPS")) {
            showToast("涂抹需要修复的区域");
            DataCache.getInstance().putBoolean("FUN_IMAGE_FIX_TIPS", true);
        }
        initFunctionList(this.rvFuncs);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void initViews(View... viewArr) {
        super.initViews(viewArr);
        setSwipeBackEnable(false);
        StatusBarUtils.setLightStatusBar(false, this);
        // Undo and redo start disabled, because the new history is empty.
        this.btnUndo.setEnabled(false);
        this.btnUndo.setAlpha(0.5f);
        this.btnRedo.setEnabled(false);
        this.btnRedo.setAlpha(0.5f);
        this.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewImageFixActivity.this.showCustomExitDialog(NewImageFixActivity.this.exitCallback);
            }
        });
        // history, fixProcessor and composition are created here, so no fix, undo or redo can work
        // before initViews has run.
        this.history = new CompositionHistory();
        this.fixProcessor = new ImageFixProcessor();
        this.composition = new ImageFixComposition();
        this.composition.setOriginFilePath(this.imagePath);
        this.history.setCurrentComposition(this.composition);
        this.paintSizePreview.setBackgroundColor(-16776961);
        this.imageFixView.loadComposition(this, this.composition);
        this.imageFixView.setCallback(new ImageFixView.EditCallback() {
            @Override
            public void onEditEnd(ImageFixComposition editedComposition) {
                NewImageFixActivity.this.btnFix.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEditStart(ImageFixComposition editedComposition) {
                // The snapshot is saved when a stroke starts, so undo removes the whole stroke.
                // The fix button appears once the stroke ends.
                NewImageFixActivity.this.history.save(editedComposition, NewImageFixActivity.this.createUndoRedoCallback());
            }
        });
        this.imageFixView.setPreviewCallback(new ImageFixView.PreviewCallback() {
            @Override
            public void onPreviewEnd() {
                NewImageFixActivity.this.flPreviewDoodle.setVisibility(View.GONE);
            }

            @Override
            public void onPreviewStart() {
                NewImageFixActivity.this.flPreviewDoodle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPreviewUpdate(Bitmap bitmap, PointF pointF) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) NewImageFixActivity.this.flPreviewDoodle.getLayoutParams();
                // Move the magnifier to the other side when the touch point is under it
                if (pointF.x < DensityUtils.getScreenWidth(NewImageFixActivity.this.getBaseContext()) / 2.0f && pointF.y < DensityUtils.dp2px(NewImageFixActivity.this.getBaseContext(), 150.0f)) {
                    // Example: on a 1080 px wide screen, a touch at x 300 (below 540) and above
                    // the 150 dp line moves the magnifier to the END side. Any other touch puts it
                    // at START.
                    layoutParams.gravity = Gravity.END;
                } else {
                    layoutParams.gravity = Gravity.START;
                }
                NewImageFixActivity.this.flPreviewDoodle.setLayoutParams(layoutParams);
                NewImageFixActivity.this.ivDoodlePreview.setImageBitmap(bitmap);
            }
        });
        // The slider starts from the composition's width, so the two agree before any drag.
        this.seekbarStroke.setProgress(this.composition.getPaintWidth());
        this.seekbarStroke.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                super.onStartTrackingTouch(indicatorSeekBar);
                NewImageFixActivity.this.paintSizePreview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                super.onStopTrackingTouch(indicatorSeekBar);
                NewImageFixActivity.this.paintSizePreview.setVisibility(View.GONE);
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // The width goes to both the composition, which is kept for undo and fixes, and
                // the view, which is used for drawing.
                NewImageFixActivity.this.composition.setPaintWidth(seekParams.progress);
                NewImageFixActivity.this.imageFixView.setPaintWidth(seekParams.progress);
                ViewGroup.LayoutParams layoutParams = NewImageFixActivity.this.paintSizePreview.getLayoutParams();
                layoutParams.width = seekParams.progress;
                layoutParams.height = seekParams.progress;
                NewImageFixActivity.this.paintSizePreview.setLayoutParams(layoutParams);
                // The preview is a square progress pixels wide with a corner radius of half that,
                // so it draws as a circle. For example, progress 40 gives 40x40 with radius 20.
                NewImageFixActivity.this.paintSizePreview.setRoundSize(seekParams.progress / 2);
            }
        });
        this.seekbarBlur.setProgress(this.composition.getBlurSize());
        this.seekbarBlur.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Blur only updates the composition. It is used by whichever later fix reads it.
                NewImageFixActivity.this.composition.setBlurSize(seekParams.progress);
            }
        });
        this.imageFixDoodleView.setDoodleStickerCallback(new ImageFixDoodleListener(this));
        KeyframeEditor.setPressFeedback(this.btnFix);
        // Holding the eye button shows the picture without the drawn strokes
        this.btnEye.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Cancel restores the normal view too, so the button cannot stay pressed.
                // Returning true keeps the whole gesture on this button.
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    NewImageFixActivity.this.btnEye.setAlpha(1.0f);
                    NewImageFixActivity.this.imageFixView.toggleDrawMode(false);
                    return true;
                }
                // ACTION_DOWN dims the button and switches the view's draw mode. Up or cancel
                // undoes both changes.
                NewImageFixActivity.this.btnEye.setAlpha(0.5f);
                NewImageFixActivity.this.imageFixView.toggleDrawMode(true);
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_image_fix);
        ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!UserSession.getInstance().isReady() && this.usedTrial) {
            this.tryCount++;
            DataCache.getInstance().putInt("FUN_IMAGE_FIX_TRY_COUNT", this.tryCount);
        }
        CompositionHistory compositionHistory = this.history;
        if (compositionHistory != null) {
            compositionHistory.clear();
        }
    }

    @Override
    @OnClick({R.id.iv_close, R.id.btn_undo, R.id.btn_redo, R.id.btn_fix, R.id.btn_ok})
    @SuppressLint({"NonConstantResourceId"})
    public void onViewClick(View view) {
        ImageFixComposition restored;
        switch (view.getId()) {
            case R.id.btn_fix:
                onFixClick();
                return;
            case R.id.btn_ok:
                exportImage();
                return;
            case R.id.btn_redo:
                if (this.composition == null) {
                    return;
                }
                // The history returns the composition to show. It replaces the field and is
                // reloaded into the view, and the history also updates the button states through
                // the callback.
                restored = this.history.redo(this.composition, createUndoRedoCallback());
                this.composition = restored;
                this.imageFixView.loadComposition(this, restored);
                return;
            case R.id.btn_undo:
                if (this.composition == null) {
                    return;
                }
                restored = this.history.undo(this.composition, createUndoRedoCallback());
                this.composition = restored;
                this.imageFixView.loadComposition(this, restored);
                return;
            default:
                return;
        }
    }

    /**
     * Tells the view which tool is active and shows the blur panel only for type 124 (0 and 8 are
     * View.VISIBLE and View.GONE). Only type 126 does more: selecting it starts the whole-image
     * enhance at once.
     */
    private void selectFunction(int type) {
        this.imageFixView.setCurrentType(type);
        this.blurSize.setVisibility(type == 124 ? 0 : 8);
        if (type != 126) {
            return;
        }
        // Unlike fixSelectedRegion, this gate allows no trial, so any non-VIP user is sent to the
        // VIP page whatever tryCount holds.
        if (!isLoggedIn()) {
            requestLogin(true);
        } else if (!UserSession.getInstance().isReady()) {
            showToast("非VIP试用次数已用完");
            showVipPage("消除笔");
        } else {
            showLoadingDelayed(BaseEditHandler.LoadingType.Image_Fix);
            this.fixProcessor.enhanceWhole(this, this.composition, this.fixResultCallback);
        }
    }
}
