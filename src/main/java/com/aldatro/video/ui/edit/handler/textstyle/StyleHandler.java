/*
 * Applies predefined colour styles to text, chosen from a seven-column grid of basic presets and a
 * five-column grid of rich presets. Selection across both grids is exclusive: a click clears the
 * other grid, marks only the clicked item and hands it to onStyleSelected. That method prefers
 * attached music subtitles and restyles every entry; otherwise it restyles the selected text and
 * either updates the editor and posts a SelectedAsset, or for emphasized text posts an
 * EmphasizeTextEvent, then refreshes the host. bindAsset must run first, as it builds the lists,
 * finds the views and creates the adapters the clear methods use.
 */
package com.aldatro.video.ui.edit.handler.textstyle;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.EmphasizeTextEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetPredefinedModel;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.StrokeMoreFunTextView;
import com.aldatro.video.widget.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本样式编辑器
 */
public class StyleHandler<T extends StyleHandler.StyleHost> extends BaseEditHandler<T> {
    /**
     * Set by bindAsset; in emphasized mode the rich grid gets an empty list and is hidden, and
     * style changes go out as an EmphasizeTextEvent.
     */
    private boolean emphasize = false;
    private LinearLayout styleContainer;
    private RecyclerView presetRecycler;
    private RecyclerView textRecycler;
    private RecyclerAdapter<VEditorStyleSetPredefinedModel> presetAdapter;
    private RecyclerAdapter<VEditorStyleSetPredefinedModel> textAdapter;
    /**
     * Both lists are rebuilt on each bindAsset, so selection flags from an earlier opening are not
     * reused.
     */
    private List<VEditorStyleSetPredefinedModel> presets;
    private List<VEditorStyleSetPredefinedModel> textPresets;

    public StyleHandler(EditState editState, RelativeLayout parent, TimelineHandler<T> parentHandler) {
        super(editState, parent, parentHandler);
        showLoadingAnimation = false;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.edit_menu_text_style_v2;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void clearPresetSelection() {
        for (VEditorStyleSetPredefinedModel preset : presets) {
            preset.setSelect(false);
        }
        presetAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void clearTextSelection() {
        for (VEditorStyleSetPredefinedModel preset : textPresets) {
            preset.setSelect(false);
        }
        textAdapter.notifyDataSetChanged();
    }

    /**
     * 应用样式到文本实体
     */
    private void applyStyle(VideoTextEntity entity, VEditorStyleSetPredefinedModel style) {
        if (entity != null) {
            entity.setColorTextConfig(new VideoTextEntity.ColorTextConfig());

            entity.setStrokeOutColor(style.getTextBorderColor2());
            entity.imageName = style.getImageName();
            entity.setStrokeColor(style.getTextBorderColor());
            entity.setBackgroundColor(style.getTextBackgroundColor());
            entity.setColor(style.getTextColor());
            entity.setStrokeWidth(0.1f);
            entity.setStrokeAlpha(1f);
            // A preset with a shadow colour gets distance 10; one without resets the shadow to
            // white at distance 0, so an earlier preset's shadow does not carry over.
            if (!TextUtils.isEmpty(style.getShadowColor())) {
                entity.getShadowConfig().color = style.getShadowColor();
                entity.getShadowConfig().distance = 10;
            } else {
                entity.getShadowConfig().color = "#ffffff";
                entity.getShadowConfig().distance = 0;
            }
        }
    }

    /**
     * 设置预设基础样式网格
     */
    private void setupPresetGrid() {
        presetRecycler.addItemDecoration(new GridSpacingItemDecoration(7, ScreenUtils.dip2px(getActivity2(), 10), false));
        // Vertical scrolling is turned off, so the grid does not scroll vertically on its own.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity2(), 7) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        presetRecycler.setLayoutManager(layoutManager);
        presetAdapter = new RecyclerAdapter<VEditorStyleSetPredefinedModel>(getActivity2(), new int[]{R.layout.item_style_text}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, VEditorStyleSetPredefinedModel presetModel) {
                // A model with an empty name is a placeholder: its cell stays invisible and gets
                // no click listener, leaving a gap in the grid.
                if (TextUtils.isEmpty(presetModel.getName())) {
                    helper.getRootView().setVisibility(View.INVISIBLE);
                } else {
                    StrokeTextView name = helper.getView(R.id.item_style_name);
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "SHRIMP.ttf");
                    name.setTypeface(typeface);
                    name.setStrokeColor(presetModel.getTextBorderColor());
                    if (!TextUtils.isEmpty(presetModel.getTextColor())) {
                        name.setTextColor(ColorUtils2.parseColor(presetModel.getTextColor()));
                    }
                    if (!TextUtils.isEmpty(presetModel.getTextBackgroundColor())) {
                        helper.setBackgroundColor2(R.id.item_style_container, ColorUtils2.parseColor(presetModel.getTextBackgroundColor()));
                    } else {
                        // Presets without a background colour fall back to a fixed dark
                        // background.
                        helper.setBackgroundColor2(R.id.item_style_container, ColorUtils2.parseColor("#131313"));
                    }
                    ImageView selectImage = helper.getView(R.id.item_style_image);
                    selectImage.setSelected(presetModel.isSelect());
                    helper.setText2(R.id.item_style_name, presetModel.getName() + "");
                    ViewGroup.LayoutParams rootLayoutParams = helper.getRootView().getLayoutParams();
                    // Square cell side is (screen width − 8 gaps of 10dp) / 7, counting six inner
                    // and two outer gaps; a 1080px screen with 30px gaps gives (1080 − 240) / 7 =
                    // 120px.
                    rootLayoutParams.height = rootLayoutParams.width = (MediaFileUtils.getScreenWidth(getActivity2()) - (ScreenUtils.dip2px(getActivity2(), 10) * 8)) / 7;
                    helper.getRootView().setLayoutParams(rootLayoutParams);
                    helper.getRootView().setOnClickListener(v -> onItemClick(presetModel, v));
                }
            }

            private void onItemClick(VEditorStyleSetPredefinedModel model, View view) {
                // Clearing the rich grid first keeps at most one item marked across both grids.
                clearTextSelection();
                for (VEditorStyleSetPredefinedModel preset : presets) {
                    preset.setSelect(false);
                }
                model.setSelect(true);
                // Redraws this grid to show the new mark; the other grid was already redrawn
                // inside clearTextSelection.
                notifyDataSetChanged();
                onStyleSelected(model);
            }
        };
        presetRecycler.setAdapter(presetAdapter);
        presetAdapter.replaceData(presets);
        presetRecycler.setNestedScrollingEnabled(false);
        presetRecycler.setHasFixedSize(true);
        presetRecycler.setFocusable(false);
    }

    /**
     * 设置富文本预设网格
     */
    private void setupTextGrid() {
        textRecycler.addItemDecoration(new GridSpacingItemDecoration(5, ScreenUtils.dip2px(getActivity2(), 10), false));
        textRecycler.setLayoutManager(new GridLayoutManager(getActivity2(), 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        textAdapter = new RecyclerAdapter<VEditorStyleSetPredefinedModel>(getActivity2(), new int[]{R.layout.item_style_text_more}) {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            protected void bindItem(RecyclerViewHelper helper, VEditorStyleSetPredefinedModel presetModel) {
                if (TextUtils.isEmpty(presetModel.getName())) {
                    helper.getRootView().setVisibility(View.INVISIBLE);
                } else {
                    ViewGroup.LayoutParams rootLayoutParams = helper.getRootView().getLayoutParams();
                    // Same sizing rule for five columns and six gaps: 1080px with 30px gaps gives
                    // (1080 − 180) / 5 = 180px per cell.
                    rootLayoutParams.height = rootLayoutParams.width = (MediaFileUtils.getScreenWidth(getActivity2()) - (ScreenUtils.dip2px(getActivity2(), 10) * 6)) / 5;
                    helper.getRootView().setLayoutParams(rootLayoutParams);
                    helper.getRootView().setOnClickListener(v -> onItemClick(presetModel, v));
                    if (!TextUtils.isEmpty(presetModel.getTextBackgroundColor())) {
                        helper.setBackgroundColor2(R.id.item_style_container, ColorUtils2.parseColor(presetModel.getTextBackgroundColor()));
                    } else {
                        helper.setBackgroundColor2(R.id.item_style_container, ColorUtils2.parseColor("#131313"));
                    }
                    ImageView selectImage = helper.getView(R.id.item_style_image);
                    selectImage.setSelected(presetModel.isSelect());

                    StrokeMoreFunTextView view = helper.getView(R.id.item_style_name);
                    view.setTextSize(DensityUtils.dp2px(getActivity2(), 55));
                    view.setText(presetModel.getName());
                    view.setOutlineColor1(presetModel.getTextBorderColor());
                    view.setOutlineColor2(presetModel.getTextBorderColor2());
                    view.setTextColor(presetModel.getTextColor());
                    view.setBackgroundColor(presetModel.getTextBackgroundColor());
                    view.setImgName(presetModel.getImageName());
                    view.setShadowColor(presetModel.getShadowColor());
                }
            }

            private void onItemClick(VEditorStyleSetPredefinedModel model, View view) {
                // Mirror of the basic grid's click: clears the basic grid, then marks only this
                // item.
                clearPresetSelection();
                for (VEditorStyleSetPredefinedModel preset : textPresets) {
                    preset.setSelect(false);
                }
                model.setSelect(true);
                notifyDataSetChanged();
                onStyleSelected(model);
            }
        };
        textRecycler.setAdapter(textAdapter);
        textAdapter.replaceData(textPresets);
        textRecycler.setNestedScrollingEnabled(false);
        textRecycler.setHasFixedSize(true);
        textRecycler.setFocusable(false);
    }

    /**
     * 处理样式选择回调
     */
    private void onStyleSelected(VEditorStyleSetPredefinedModel model) {
        MediaAssetsComposition.AttachedMusic value = getAttachedMusic2();
        if (null != value) {
            List<VideoTextEntity> videoTextEntities = value.musicText.videoTextEntities;
            if (videoTextEntities.isEmpty()) {
                return;
            }
            // The edit is recorded before any entity changes, in both branches.
            recordEdit("预定义");
            for (VideoTextEntity textEntity : videoTextEntities) {
                applyStyle(textEntity, model);
            }
            getEditor().updateAttachedMusic(value);
            return;
        }

        // Without music and without selected text nothing is recorded or changed.
        VideoTextEntity textEntity = getSelectedTextEntity();
        if (null == textEntity) {
            return;
        }

        recordEdit("预定义");
        applyStyle(textEntity, model);
        if (!emphasize) {
            getEditor().updateTextEntity(textEntity, false);
            getEventBus().post(new SelectedAsset(textEntity));
        } else {
            getEventBus().post(new EmphasizeTextEvent(textEntity));
        }

        // Only the selected-text path refreshes the host; the music path returns earlier without
        // it.
        if (null != editTarget) {
            editTarget.refresh();
        }
    }

    /**
     * Both adapters must exist, so this is only usable after bindAsset.
     */
    public void clearSelections() {
        clearPresetSelection();
        clearTextSelection();
    }

    public void bindAsset(SelectedAsset asset, boolean emphasize) {
        // The base menu is shown before any view lookup from contentView below.
        super.showEditMenu(asset);
        this.emphasize = emphasize;
        presets = StylePresets.basicPresets();
        if (!emphasize) {
            textPresets = StylePresets.richPresets();
        } else {
            // Emphasized text gets an empty rich list, so its grid has no items; the grid is also
            // hidden below.
            textPresets = new ArrayList<>();
        }

        styleContainer = contentView.findViewById(R.id.edit_menu_text_style_container);
        presetRecycler = contentView.findViewById(R.id.edit_menu_text_style_preset_recycle);
        textRecycler = contentView.findViewById(R.id.edit_menu_text_style_text_recycle);
        setupPresetGrid();
        setupTextGrid();

        if (emphasize) { // 强调文本菜单只有基础预设颜色，所以RecyclerView隐藏
            textRecycler.setVisibility(View.GONE);
            // The cast requires the container's parent to use FrameLayout params; other params
            // would throw ClassCastException.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) styleContainer.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            styleContainer.setLayoutParams(lp);
            // Replaces the content view's params with full width, wrap-content height, pinned to
            // the top of its RelativeLayout parent.
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentView.setLayoutParams(lp2);
        }
    }

    /**
     * Host contract for this handler; refresh is called after a style is applied to selected text.
     */
    public interface StyleHost extends TimelineHost {
        void refresh();
    }
}
