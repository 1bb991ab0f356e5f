/*
 * Lets the user build a custom colour filter for an image and save it under a name. bindListeners
 * loads imagePath into ivDefFilter and fills a grid with one checkable cell per value of
 * ColorPresets.DEFAULT_MATRIX. Checking a cell makes it selectedItem and shows the seek bar at
 * that value. Moving the seek bar writes the progress back into selectedItem and re-applies every
 * value as a ColorMatrix filter on the image. The reset text restores identity values. The output
 * button opens a name dialog that stores the current values in DataCache under "vev_filters".
 */
package com.aldatro.video.ui.img.views;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.AdapterViewHolder;
import com.base.basemodule.cache.DataCache;
import com.base.basemodule.baseadapter.ListAdapter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.VevFilterBean;
import com.aldatro.video.utils.ColorPresets;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.InputDialogBuilder;
import com.aldatro.video.widget.sign.MoveLayout;
import com.widget.BubbleSeekBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@Route(path = "/ui/img/views/UserFilterActivity")
public class UserFilterActivity extends JFTBaseActivity {

    /**
     * Filled by the ARouter injector from the "imagePath" extra, then handed to loadDefaultImage
     * in bindListeners.
     */
    @Autowired
    public String imagePath;

    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    @BindView(R.id.iv_back)
    ImageView ivClose;
    @BindView(R.id.btn_output)
    Button btnOutput;
    @BindView(R.id.iv_ad_close)
    ImageView ivAdClose;
    @BindView(R.id.iv_def_filter)
    ImageView ivDefFilter;
    @BindView(R.id.moveLayout)
    MoveLayout moveLayout;
    @BindView(R.id.rlMainVideo)
    RelativeLayout rlMainVideo;
    @BindView(R.id.mGridView)
    GridView mGridView;
    @BindView(R.id.bubbleSeekBar)
    BubbleSeekBar bubbleSeekBar;

    @BindView(R.id.tv_reset)
    TextView tvReset;

    /**
     * One entry per matrix value, in matrix index order. applyColorFilter, saveFilter and
     * resetFilters all rely on that order, so position i must stay matrix entry i.
     */
    private List<FilterItem> filterItems = new ArrayList<>();
    private ListAdapter<FilterItem> adapter;
    /**
     * The item the seek bar edits; null means no cell is checked and seek-bar changes are ignored.
     */
    private FilterItem selectedItem;


    /**
     * Replaces filterItems with a fresh list of unselected items and returns that same list. For
     * example, a 20-value preset gives 20 items, and item 3 holds values[3].
     */
    private List<FilterItem> createFilterItems(float[] values) {
        filterItems = new ArrayList<>();
        for (float value : values) {
            FilterItem item = new FilterItem();
            item.value = value;
            item.selected = false;
            filterItems.add(item);
        }
        return filterItems;

    }

    private void setupGridAdapter() {

        // The list given to the adapter is the one just stored in filterItems, so the items the
        // listeners mutate are the ones the other methods read.
        adapter = new ListAdapter<FilterItem>(this, createFilterItems(ColorPresets.DEFAULT_MATRIX), R.layout.item_video_effect) {
            @Override
            protected void convert(AdapterViewHolder adapterViewHolder, final FilterItem item) {

                // The cell label is the float printed as text, so the value 1 shows as "1.0".
                adapterViewHolder.setText(R.id.tvName, item.value + "");
                adapterViewHolder.setChecked(R.id.tvName, item.selected);
                adapterViewHolder.setOnCheckedChangeListener(R.id.tvName, new android.widget.CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only touch-driven changes get through; the setChecked call above also
                        // fires listeners during rebinding, which would otherwise clear selections
                        // and loop through notifyDataSetChanged.
                        if (!buttonView.isPressed()) return;
                        // Clearing every flag before setting this one keeps at most one cell
                        // selected, radio-button style.
                        clearSelection();
                        item.selected = isChecked;
                        adapter.notifyDataSetChanged();
                        if (isChecked) {
                            selectedItem = item;
                            // The seek bar starts at the cell's current value, so the first drag
                            // edits from there rather than from a stale position.
                            bubbleSeekBar.setProgress(item.value);
                            bubbleSeekBar.setVisibility(View.VISIBLE);
                        } else {
                            selectedItem = null;
                            bubbleSeekBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };

        mGridView.setAdapter(adapter);

    }

    /**
     * Copies the values in list order into an array and loads it into a ColorMatrix, which reads
     * it row by row as a 4x5 matrix. For example, index 0 scales red from red and index 4 adds an
     * offset to red. The filter is rebuilt from every value on each call.
     */
    private void applyColorFilter() {

        float[] a = new float[filterItems.size()];
        for (int i = 0; i < filterItems.size(); i++) {
            a[i] = filterItems.get(i).value;
        }

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(a);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        ivDefFilter.setColorFilter(colorMatrixColorFilter);

    }

    /**
     * Puts an identity filter on the image and rewrites the values to match, then refreshes the
     * grid. selectedItem and the seek bar are left as they are, so a later drag edits the reset
     * value. Exceptions are only logged.
     */
    private void resetFilters() {
        try {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.reset();
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
            ivDefFilter.setColorFilter(colorMatrixColorFilter);

            // identity matrix: diagonal entries of the 4x5 color matrix are 1
            for (int i = 0; i < filterItems.size(); i++) {
                // With 20 entries, indices 0, 6, 12 and 18 get 1 and the other 16 get 0.
                if (i % 6 == 0) {
                    filterItems.get(i).value = 1f;
                } else {
                    filterItems.get(i).value = 0f;
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }

    }

    /**
     * Only clears the flags; the caller must notify the adapter for the grid to show it.
     */
    private void clearSelection() {
        for (FilterItem item : filterItems) {
            item.selected = false;
        }
    }

    /**
     * One matrix entry plus its checked state in the grid.
     */
    public class FilterItem {
        public float value;
        //true: selected, else not selected
        public boolean selected;

    }

    /**
     * Kept as a field so the button listeners can read the typed name and dismiss this same
     * dialog.
     */
    private InputDialogBuilder saveDialog;

    /**
     * Loads the cached VevFilterBean, or creates it and its map when missing. It then snapshots
     * the current values into a new array and writes the whole bean back. A name already present
     * is overwritten in place, because LinkedHashMap keeps the first insertion position.
     */
    private void saveFilter(String name) {

        VevFilterBean filterBean = DataCache.getInstance().getObject("vev_filters", VevFilterBean.class);

        if (filterBean == null) {
            filterBean = new VevFilterBean();
        }

        if (filterBean.filters == null) {
            filterBean.filters = new LinkedHashMap<>();
        }

        float[] a = new float[filterItems.size()];
        for (int i = 0; i < filterItems.size(); i++) {
            a[i] = filterItems.get(i).value;
        }

        filterBean.filters.put(name, a);
        DataCache.getInstance().putObject("vev_filters", filterBean);
    }

    /**
     * Builds a new dialog on each call; it can't be cancelled by back or an outside touch, so only
     * its two buttons close it.
     */
    private void showSaveDialog() {
        saveDialog = new InputDialogBuilder(UserFilterActivity.this);
        saveDialog.create();
        saveDialog.setCancelable(false);

        saveDialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
        saveDialog.setPositiveButton(getResources().getString(R.string.base_task_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows a toast and returns with the dialog still open.
                if (TextUtils.isEmpty(saveDialog.getInputText())) {
                    showToast("请输入滤镜名称");
                    return;
                }
                saveDialog.dismiss();
                saveFilter(saveDialog.getInputText());
                showToast("保存成功");
            }
        });
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.setTitle(getResources().getString(R.string.editor_custom_filter_name));
        saveDialog.setInputHint(getResources().getString(R.string.editor_input_filter_name_prompt));
        saveDialog.show();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        loadDefaultImage(ivDefFilter, imagePath);
        setupGridAdapter();
        bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                // Progress is stored only while a cell is selected; each change relabels the grid
                // and re-applies the whole filter.
                if (selectedItem != null) {
                    selectedItem.value = progressFloat;
                    adapter.notifyDataSetChanged();
                    applyColorFilter();
                }
            }
        });
    }


    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the annotated views up in
        // it.
        setContentView(R.layout.activity_user_filter);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.iv_back, R.id.btn_output, R.id.tv_reset})
    public void onViewClicked(View view) {
        // Routes the three clicks bound in the view binding: back finishes, output opens the save
        // dialog, and reset restores identity values.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_output:
                showSaveDialog();
                break;
            case R.id.tv_reset:
                resetFilters();
                break;
            default:
                break;
        }
    }


}
