/*
 * Builds one long stitched picture from the image paths left in the static hand-off. Each path
 * becomes a PuzzleLongEntity in one list, and that list feeds the vertical PuzzleLongView, the
 * horizontal one and the draggable thumbnail strip. Selecting a piece in a puzzle view swaps the
 * bottom bar from the function radio group to an action menu. That menu deletes, flips, replaces
 * or crops the piece, changing the list or the entity before refreshPuzzle redraws whichever view
 * layoutMode points at. The next button renders the active view to a bitmap on a background
 * thread, saves it as a JPEG and hands it to the share helper.
 */
package com.aldatro.video.ui.edit.puzzle2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.PuzzleLongEntity;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.ImageCropper;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.puzzle2.view.PuzzleLongView;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Route(path = "/ui/func/PuzzleLongActivity")
public class PuzzleLongActivity extends JFTBaseActivity implements PuzzleLongView.SelectionListener {

    @BindView(2131297150)
    ImageView ivClose; // 关闭按钮
    @BindView(2131296601)
    TextView nextButton;
    @BindView(2131297834)
    PuzzleLongView puzzleLongView;
    @BindView(2131297835)
    PuzzleLongView puzzleLongViewH;

    @BindView(2131297661)
    RecyclerView menuView;
    @BindView(2131297924)
    RadioGroup rgFunction;
    @BindView(2131296988)
    ViewGroup flV;
    @BindView(2131296969)
    ViewGroup flH;
    @BindView(2131297509)
    ViewGroup llOffset;

    @BindView(2131296658)
    IndicatorSeekBar bubbleSeekBar;

    @BindView(2131298099)
    RecyclerView rvImgs;

    @BindView(2131297565)
    ViewGroup llSwip;
    @BindView(2131297566)
    ViewGroup llSwitch; // 横竖切换
    @BindView(2131298266)
    Switch stSwitch;

    private RecyclerAdapter<PuzzleLongEntity> imageAdapter;

    /**
     * Chooses the active puzzle view: 1 means puzzleLongView inside flV, 0 means puzzleLongViewH
     * inside flH. The seek bar, refreshPuzzle and saveResult all test for 1 and treat any other
     * value as horizontal.
     */
    private int layoutMode = 1;//0-horizon 1-vertical
    /**
     * The list handed to both puzzle views and to the thumbnail adapter. Deletes, swaps and path
     * changes are made here first and then pushed out again with setEntities or replaceData.
     */
    private List<PuzzleLongEntity> entities = new ArrayList<>();
    /**
     * Null while no piece is selected. onMenuItemClick returns early on null, so every menu action
     * needs a current selection.
     */
    private PuzzleLongEntity currentEntity; // 当前长图选中
    /**
     * Static hand-off read in onCreate. onDestroy clears it in place once the screen finishes, so
     * any holder of the same list sees it emptied.
     */
    public static ArrayList<String> selectedImagePaths = null;


    @Override
    public void bindListeners() {
        super.bindListeners();
        setTitleVisible(true);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    /**
     * Horizontal action list shown only while a piece is selected. Its items come from
     * VevEditBean, and each click passes the item's type to onMenuItemClick. Any exception from
     * the action is logged, not thrown.
     */
    public void initMenu(RecyclerView menuView) {
        LinearLayoutManager menuLayout = new LinearLayoutManager(this);
        menuLayout.setOrientation(RecyclerView.HORIZONTAL);
        menuView.setLayoutManager(menuLayout);
        RecyclerAdapter<VevEditorBean> recyclerAdapter = new RecyclerAdapter<VevEditorBean>(this, VevEditBean.getInstance().getSelectedPuzzleLongImg(this), new int[]{R.layout.item_vev_editor}) {

            @Override
            protected void bindItem(RecyclerViewHelper helper, VevEditorBean item) {
                helper.setText2(R.id.config_items_txt, item.getName());
                ImageView itemImage = helper.getView(R.id.config_items_img);
                MediaUtils2.setVectorImageWithColorRes(PuzzleLongActivity.this, itemImage, item.getResId(), R.color.white);
                helper.setImageResource2(R.id.config_items_img, item.getResId());
                helper.getRootView().setOnClickListener(v -> {
                    onItemClick(item, v);
                });
                KeyframeEditor.setPressFeedback(helper.getRootView());
            }

            private void onItemClick(VevEditorBean item, View v) {
                // The base activity's click handling runs first, then the action picked by item
                // type.
                PuzzleLongActivity.this.onViewClick(v);
                try {
                    onMenuItemClick(item.getType());
                } catch (Exception e) {
                    LogUtils.error("PuzzleLongActivity",e.getMessage());
                }
            }
        };
        menuView.setAdapter(recyclerAdapter);
    }

    /**
     * 选中长图
     */
    @Override
    public void onSelected(PuzzleLongEntity selected) {
        // The bottom bar swaps on selection: the action menu replaces the function radio group,
        // and the offset panel hides even when the offset tab is checked.
        currentEntity = selected;

        menuView.setVisibility(View.VISIBLE);
        rgFunction.setVisibility(View.GONE);
        llOffset.setVisibility(View.GONE);
    }

    /**
     * 取消选中长图
     */
    @Override
    public void onDeselected(PuzzleLongEntity entity) {
        currentEntity = null;

        menuView.setVisibility(View.GONE);
        rgFunction.setVisibility(View.VISIBLE);
        // The offset panel returns only if the offset tab is still the checked choice, matching
        // what onFunctionChanged shows for that tab.
        if (rgFunction.getCheckedRadioButtonId() == R.id.rb_offset) {
            llOffset.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_long);
        ButterKnife.bind(this);

        ivClose.setOnClickListener(this::onCloseClick);

        // Entities are rebuilt from the static paths on every create. A null or empty path list
        // leaves entities empty, and the vertical view is then bound with no pieces.
        entities.clear();
        if (selectedImagePaths != null && !selectedImagePaths.isEmpty()) {
            for (String selectedImagePath : selectedImagePaths) {
                PuzzleLongEntity entity = new PuzzleLongEntity();
                entity.filePath = selectedImagePath;
                entities.add(entity);
            }
        }
        // Only the vertical view gets entities here because layoutMode starts at 1. The horizontal
        // view is bound when the user first switches to it.
        puzzleLongView.setEntities(entities, layoutMode);
        puzzleLongView.setCallback(this);
        // Both views report selection and deselection to this activity, so the bottom bar follows
        // whichever view the user taps.
        puzzleLongViewH.setCallback(this);

        rgFunction.setOnCheckedChangeListener(this::onFunctionChanged);
        stSwitch.setOnCheckedChangeListener(this::onFlipChanged);
        bubbleSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // layoutMode is read on every progress change, so the bar always moves the offset
                // of the orientation now on screen.
                if (layoutMode == 1) {
                    puzzleLongView.setOffsetPercent(seekParams.progress);
                } else {
                    puzzleLongViewH.setOffsetPercent(seekParams.progress);
                }
            }
        });

        // Both lists are built after entities is filled, so the thumbnail strip starts with one
        // item per loaded path.
        initMenu(menuView);
        initImageList(rvImgs);

        KeyframeEditor.setPressFeedback(nextButton);
        nextButton.setOnClickListener(this::onNextClick);
    }


    // 预览图列表
    private void initImageList(RecyclerView recyclerView) {
        // 使用线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // 拖拽回调
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback();
        // Long-press drag on the thumbnail strip reorders entities through
        // SimpleItemTouchHelperCallback.
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        // The adapter reads the same entities list, so swaps made in onMove are already in its
        // data before notifyItemMoved.
        imageAdapter = new RecyclerAdapter<PuzzleLongEntity>(this, entities, new int[]{R.layout.item_select_image}) {

            @Override
            protected void bindItem(RecyclerViewHelper helper, PuzzleLongEntity item) {
                ImageView imageView = helper.getView(R.id.iv_select);

                // 显示图片
                PuzzleLongActivity.this.loadDefaultImage(imageView, item.filePath);
            }
        };
        recyclerView.setAdapter(imageAdapter);
    }

    /**
     * 长图拖动交换数据源顺序
     */
    public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        /**
         * fromPosition is set when a drag starts and toPosition on each move. Comparing them when
         * the drag ends decides whether the puzzle is rebuilt. Example: dragging item 0 past items
         * 1 and 2 swaps 0↔1 and then 1↔2, leaving from=0 and to=2, so the list is pushed and the
         * view rebound.
         */
        private int fromPosition = -1;
        private int toPosition = -1;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            // 允许图片上下左右拖动
            final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            // Setting toPosition to the holder's own position means a drag that never crosses
            // another item ends with to equal to from, and no rebuild happens.
            toPosition = viewHolder.getAdapterPosition();
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            toPosition = target.getAdapterPosition();
            try {
                // 当前位置
                int dragPosition = viewHolder.getAdapterPosition();
                // 交换位置
                int swapPosition = target.getAdapterPosition();
                // Both positions are checked against the list size before swapping. The data swap
                // and notifyItemMoved use the same pair, so the list and the adapter stay in the
                // same order.
                if (dragPosition < entities.size() && swapPosition < entities.size()) {
                    // 更新底层数据源
                    Collections.swap(entities, dragPosition, swapPosition);
                    imageAdapter.notifyItemMoved(dragPosition, swapPosition);
                    // 恢复原始大小
                    viewHolder.itemView.setScaleX(1.0f);
                    viewHolder.itemView.setScaleY(1.0f);
                }
            } catch (Exception e) {
                LogUtils.exception(logTag, e);
            }

            // Returning true tells ItemTouchHelper the move was accepted, even when the size check
            // skipped the swap.
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Dragging starts on long press. Swiping is turned off here and the swipe flags are 0,
            // so onSwiped is never reached.
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int i) {

        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            try {
                // At drag start the item grows to 1.2x, vibrates and records its start position.
                // At idle, which is drag end, the reordered list goes to the adapter and the
                // active puzzle view is rebound, but only if the item landed somewhere else.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder.itemView.setScaleX(1.2f);
                    viewHolder.itemView.setScaleY(1.2f);
                    MediaUtils2.vibrateWithDelay(PuzzleLongActivity.this);
                    fromPosition = viewHolder.getAdapterPosition();
                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    if (toPosition != fromPosition && imageAdapter != null) {
                        imageAdapter.replaceData(entities);
                        refreshPuzzle(true);
                    }
                }
            } catch (Exception e) {
                LogUtils.error("Order", e.getMessage());
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Scale goes back to 1.0 here as well as in onMove. This reset is skipped while
            // RecyclerView is computing a layout.
            if (!recyclerView.isComputingLayout()) {
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
            }
        }
    }

    /**
     * Acts on the selected piece by menu type: 6 deletes it, 29 toggles flipY, 30 toggles flipX,
     * 74 replaces its image from the gallery, and 88 crops it. Any other type does nothing. Flips
     * only redraw, because the entity is already in the bound list.
     */
    private void onMenuItemClick(int itemId) {
        if (currentEntity == null) {
            return;
        }
        switch (itemId) {
            case 6:
                // 删除当前选中图片
                if (entities.size() <= 1) {
                    showToast("至少保留一张");
                    return;
                }
                entities.remove(currentEntity);

                refreshPuzzle(true);
                if (this.imageAdapter != null) {
                    this.imageAdapter.replaceData(entities);
                }
                break;
            case 29:
                currentEntity.flipY = !currentEntity.flipY;
                refreshPuzzle(false);
                break;
            case 30:
                currentEntity.flipX = !currentEntity.flipX;
                refreshPuzzle(false);
                break;
            case 74:
                this.selectFromPhotoGallery();
                break;

            case 88:
                // The crop file name comes from a hash of the source path, so cropping the same
                // file again writes to the same target. The result comes back in onActivityResult
                // under request code 10091, which also dismisses the loading shown here.
                String cropPath = FileUtils.getTmpDownloadDir() + "imgs/" + HashUtils.md5Lower16(currentEntity.filePath) + "_crop.jpg";
                ImageCropper.Companion.startCrop(PuzzleLongActivity.this, currentEntity.filePath, cropPath, 10091);
                showLoadingDelayed(BaseEditHandler.LoadingType.NONE);

                break;
        }
    }

    /**
     * 从相册选择
     */
    private void selectFromPhotoGallery() {
        // Picks one image with cropping enabled. The first result replaces the selected piece's
        // file and clears its cropPath, so the entity no longer points at a crop of the old file.
        // A null or empty result is ignored.
        MediaFileUtils.pickImagesWithConfig(this, 1, true, builder -> builder.setEnableCrop(true), new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result == null || result.size() <= 0) {
                    return;
                }
                currentEntity.filePath = result.get(0).getLocalPath();
                currentEntity.cropPath = "";
                refreshPuzzle(true);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * 拼图模式修改
     */
    private void onFunctionChanged(RadioGroup group, int checkedId) {
        // Each radio choice shows only its own panel. The switch row belongs to the offset tab.
        llSwip.setVisibility(checkedId == R.id.rb_swip ? View.VISIBLE : View.GONE);
        llOffset.setVisibility(checkedId == R.id.rb_offset ? View.VISIBLE : View.GONE);
        llSwitch.setVisibility(checkedId == R.id.rb_offset ? View.VISIBLE : View.GONE);
        switch (checkedId) {
            // Horizontal choice: shows flH, sets mode 0 and binds entities into puzzleLongViewH.
            case R.id.rb_h:
                flH.setVisibility(View.VISIBLE);
                flV.setVisibility(View.GONE);
                layoutMode = 0;
                puzzleLongViewH.setEntities(entities, layoutMode);
                puzzleLongView.postInvalidate();
                break;
            // This branch is the vertical counterpart: it shows flV, sets mode 1 and rebinds
            // puzzleLongView.
            case 2131297897:
                flH.setVisibility(View.GONE);
                flV.setVisibility(View.VISIBLE);
                layoutMode = 1;
                puzzleLongView.setEntities(entities, layoutMode);
                puzzleLongView.postInvalidate();
                break;
            case R.id.rb_offset:
                // Opening the offset tab loads the active view's current percent into the seek
                // bar. It also sets the switch to match layoutMode, where checked means
                // horizontal.
                if (layoutMode == 1) {
                    bubbleSeekBar.setProgress(puzzleLongView.getOffsetPercent());
                } else {
                    bubbleSeekBar.setProgress(puzzleLongViewH.getOffsetPercent());
                }
                stSwitch.setChecked(layoutMode == 0);
                break;
        }
    }

    private void onFlipChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user presses are handled. Without this check, the programmatic setChecked in
        // onFunctionChanged would also flip the layout.
        if (!buttonView.isPressed()) {
            return;
        }
        if (isChecked) {
            flH.setVisibility(View.VISIBLE);
            flV.setVisibility(View.GONE);
            layoutMode = 0;
        } else {
            flH.setVisibility(View.GONE);
            flV.setVisibility(View.VISIBLE);
            layoutMode = 1;
        }
        puzzleLongViewH.setEntities(entities, layoutMode);
        puzzleLongView.requestLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Loading is dismissed first, so it also goes away on cancel. The crop applies only when a
        // path comes back, the file exists and a piece is still selected. The old bitmap is
        // evicted from the vertical view before cropPath is set and the active view is rebound.
        if (requestCode == 10091) {
            dismissLoadingLater();
            if (data == null || resultCode != RESULT_OK) {
                return;
            }
            String cropPath = data.getStringExtra("crop_filePath");
            if (TextUtils.isEmpty(cropPath)) {
                return;
            }
            if (this.currentEntity != null && FileUtils.fileExists(cropPath)) {
                puzzleLongView.evictBitmap(currentEntity);
                currentEntity.cropPath = cropPath;
                refreshPuzzle(true);
            }
        }
    }

    /**
     * Touches only the view for the current layoutMode. Callers pass true after list or path
     * changes, which pushes entities again, and false after flip toggles, which only redraw.
     */
    private void refreshPuzzle(boolean rebind) {
        if (layoutMode == 1) {
            if (rebind) {
                puzzleLongView.setEntities(entities, layoutMode);
            }
            puzzleLongView.postInvalidate();
        } else {
            if (rebind) {
                puzzleLongViewH.setEntities(entities, layoutMode);
            }
            puzzleLongViewH.postInvalidate();
        }
    }

    /**
     * Rendering and saving run off the main thread. The loading stays up until saveResult posts
     * its dismissal, also when there is no picture to render.
     */
    private void onNextClick(View v) {
        showLoadingDelayed(BaseEditHandler.LoadingType.EXPORT_IMG);
        MainThreadHelper.getInstance().runOnBackground(this::saveResult);
    }


    private void saveResult() {
        // The name is a hash of the current time plus _result.jpg, so each export gets its own
        // file under the temp imgs folder.
        String toFileName = HashUtils.md5Lower16("" + System.currentTimeMillis()) + "_result.jpg";
        String toDir = FileUtils.getTmpDownloadDir() + "imgs/";

        Bitmap srcBitmap;
        // Runs on the background thread and renders from the view layoutMode selects. A null
        // bitmap skips saving, but the loading dismissal is still posted to the main thread.
        if (layoutMode == 1) {
            srcBitmap = puzzleLongView.renderToBitmap();
        } else {
            srcBitmap = puzzleLongViewH.renderToBitmap();
        }
        if (srcBitmap == null) {
            MainThreadHelper.getInstance().runOnMain(this::dismissLoadingLater);
            return;
        }
        MediaFileUtils.saveBitmap(this, srcBitmap, toDir, toFileName);
        // The saved file's path is rebuilt with joinPaths for sharing. The dismissal is posted to
        // the main thread because this method runs in the background.
        MediaSaveHelper.saveJpgAndShare(FileUtils.joinPaths(toDir, toFileName), this);
        MainThreadHelper.getInstance().runOnMain(this::dismissLoadingLater);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is cleared only when the activity is really finishing, so a destroy for a
        // configuration change keeps the paths for the recreated screen.
        if (selectedImagePaths != null && isFinishing()) {
            selectedImagePaths.clear();
        }
    }
}
